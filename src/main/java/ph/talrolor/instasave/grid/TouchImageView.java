/*
 * Drives the image through one Matrix. fit resets it to a centre-crop scale and offset, one-finger
 * moves post translations, and pinches post scales about the fingers' focus. fit runs on resize,
 * on a new drawable, or when refreshZoom posts it.
 */
package ph.talrolor.instasave.grid;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The grid maker's photo: it starts filling the view (centre crop), pans with one finger and zooms
 * with two, from 1x to 5x of that fit.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * zoom is the pinch factor on top of fitScale; lastX and lastY hold the previous single-finger
     * position.
     */
    private float fitScale = 1f, zoom = 1f, lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new zoom to 1–5 and applies only its ratio to the old one. For
                // example, at zoom 4 a 1.5 pinch would give 6, so the factor becomes 5/4 = 1.25.
                float factor = Math.max(1f, Math.min(5f, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Fits the photo to the view's current size again, after the grid's height changed. */
    public void refreshZoom() {
        // Posted so that fit runs after the pending layout gives the view its new size.
        post(this::fit);
    }

    private void fit() {
        Drawable drawable = getDrawable();
        // With no image, no laid-out size or no positive intrinsic width, there is nothing to fit
        // yet; a later size change or drawable retries.
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0) return;
        // The larger ratio makes the image cover both sides. For example, a 1000×500 photo in a
        // 300×300 view takes max(0.3, 0.6) = 0.6.
        fitScale = Math.max((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        zoom = 1f;
        matrix.setScale(fitScale, fitScale);
        // Splits the overflow evenly; in that example, (300 − 600) / 2 shifts it −150 horizontally
        // and 0 vertically.
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fitScale) / 2f,
                (getHeight() - drawable.getIntrinsicHeight() * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The first touch of a gesture sets the reference point for panning.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            // Pans by the distance moved since the last event, and only with one finger, so
            // pinches don't also pan.
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
            lastX = event.getX();
            lastY = event.getY();
        }
        // Consumes every event so that the view keeps receiving the whole gesture.
        return true;
    }
}
