/*
 * Draws a rounded grey track and a coloured fill whose width is the shown fraction of the view's
 * width. setProgress either jumps there or animates from the value on screen.
 */
package ph.talrolor.instasave.customview.progressview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled to its progress, 0 to 100.
 */
public class HorizontalProgressView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Progress as drawn, 0 to 100; a float so that animation can step between integers.
     */
    private float shown;

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.parseColor("#E0E0E0"));
        fill.setColor(Color.parseColor("#C13584"));
    }

    public void setProgress(int progress) {
        shown = progress;
        invalidate();
    }

    /** With animate, the bar moves to the new progress over a short time. */
    public void setProgress(int progress, boolean animate) {
        if (!animate) {
            setProgress(progress);
            return;
        }
        // Starts from the value on screen, so a call made mid-animation continues from where the
        // bar is.
        ValueAnimator animator = ValueAnimator.ofFloat(shown, progress);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            shown = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height rounds both ends into semicircles.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, track);
        // The fill width is width × shown / 100; for example, 50 on a 300-pixel bar gives 150.
        canvas.drawRoundRect(0, 0, getWidth() * shown / 100f, getHeight(), radius, radius, fill);
    }
}
