package graphics;

import android.content.Context;
import android.graphics.Bitmap;

public class GraphicsUtil {
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** An ARGB_8888 bitmap, or null when it can't be allocated. */
    public static Bitmap createBitmap(int width, int height) {
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
