package ph.talrolor.instasave.dd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button ringed by its progress, 0 to 100; in indeterminate mode the ring's arc is drawn from
 * the top as the progress moves.
 */
public class CircularProgressButton extends AppCompatButton {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private boolean indeterminate;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(8);
        ring.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0 && progress < 100) {
            RectF bounds = new RectF(8, 8, getWidth() - 8, getHeight() - 8);
            float sweep = 360f * progress / 100f;
            canvas.drawArc(bounds, indeterminate ? sweep * 2 - 90 : -90, indeterminate ? 90 : sweep, false, ring);
        }
    }
}
