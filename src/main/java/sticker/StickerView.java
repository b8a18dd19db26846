/*
 * All placement lives in one Matrix: setBitmap resets it, drags add translations and pinches add
 * scales, and both the frame and the hit tests map the bitmap's rectangle through it, so drawing
 * and touch agree. A press first checks the delete mark, then the bitmap's bounds; outside both,
 * the view declines the gesture so it reaches views underneath. The listener is optional; on each
 * press inside, it is told to bring the sticker to the front and then to select it.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap over the grid that the user drags with one finger and scales with two. In edit mode it
 * is framed, with a delete mark at its top-left corner.
 */
public class StickerView extends View {
    /**
     * In pixels; the same radius is drawn and used as the hit area around the top-left corner.
     */
    private static final float DELETE_RADIUS = 28f;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean inEdit;
    private StickerOperationListener listener;
    /**
     * Last single-finger position and last two-finger distance; each move measures against them
     * and then replaces them.
     */
    private float lastX, lastY, lastSpan;

    public interface StickerOperationListener {
        void onDelete();

        void onBringToFront(StickerView stickerView);

        void onSelect(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        matrix.reset();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public boolean isInEdit() {
        return inEdit;
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /** The bitmap's bounds on the view, as the matrix places it. */
    private RectF getStickerBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            RectF bounds = getStickerBounds();
            canvas.drawRect(bounds, framePaint);
            canvas.drawCircle(bounds.left, bounds.top, DELETE_RADIUS, deletePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        RectF bounds = getStickerBounds();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Checked before the bounds test because the circle reaches outside the bitmap, so
                // a press just above or left of the corner still deletes. The mark works only in
                // edit mode.
                if (inEdit && Math.hypot(event.getX() - bounds.left, event.getY() - bounds.top) <= DELETE_RADIUS) {
                    if (listener != null) listener.onDelete();
                    return true;
                }
                // Returning false on down means no further events of this gesture arrive here.
                if (!bounds.contains(event.getX(), event.getY())) return false;
                if (listener != null) {
                    listener.onBringToFront(this);
                    listener.onSelect(this);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    // Scales by the change in finger distance about the current bounds' centre,
                    // e.g. 100 to 120 pixels gives 1.2; the lastSpan check avoids dividing by
                    // zero.
                    if (lastSpan > 0) matrix.postScale(span / lastSpan, span / lastSpan, bounds.centerX(), bounds.centerY());
                    lastSpan = span;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            // Lifts and other actions are consumed without changing the matrix.
            default:
                return true;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
