package ph.talrolor.instasave.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The album name field of the grid maker's dialog.
 */
public class MobEditView extends AppCompatEditText {
    public MobEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
