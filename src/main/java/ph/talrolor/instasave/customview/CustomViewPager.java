/*
 * A plain ViewPager subclass that adds no behaviour and only passes XML attributes through.
 */
package ph.talrolor.instasave.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of My downloads' tabs.
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
