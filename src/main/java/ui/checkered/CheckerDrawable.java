/*
 * Draws a two-colour checkerboard whose squares are five density-scaled units wide. When the
 * bounds change, onBoundsChange works out the row and column counts and then paints the board into
 * a cached bitmap the size of the bounds. draw only scales that cached bitmap into the bounds.
 * createPattern builds a separate board bitmap of any requested size and leaves the cache
 * untouched.
 */
package ui.checkered;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import graphics.GraphicsUtil;

public class CheckerDrawable extends Drawable
{
  /**
   * Null until the bounds first have a positive size and bitmap creation succeeds.
   */
  private Bitmap cachedBitmap;
  private int columnCount;
  private final Paint bitmapPaint;
  private final Paint darkPaint;
  private final Paint lightPaint;
  private int rowCount;
  /**
   * Side of one square in pixels, truncated to an int; a density of 2.0 gives 10.
   */
  private final int squareSize;

  public CheckerDrawable(Context context)
  {
    this.bitmapPaint = new Paint();
    this.lightPaint = new Paint();
    this.darkPaint = new Paint();
    this.squareSize = ((int)(GraphicsUtil.getDensity(context) * 5.0F));
    this.lightPaint.setColor(Color.WHITE);
    this.darkPaint.setColor(-3421237);
  }

  /**
   * Depends on rowCount and columnCount already being set for the current bounds. It returns
   * early, keeping any earlier bitmap, when the bounds are empty or bitmap creation fails.
   */
  private void renderPattern()
  {
    if ((getBounds().width() <= 0) || (getBounds().height() <= 0))
      return;
    Bitmap bitmap = GraphicsUtil.createBitmap(getBounds().width(), getBounds().height());
    if (bitmap == null)
      return;
    this.cachedBitmap = bitmap;
    Canvas canvas = new Canvas(this.cachedBitmap);
    Rect rect = new Rect();
    // Squares alternate along a row; each row starts with the opposite colour of the row above.
    boolean rowStartsLight = true;
    // The bounds are inclusive, so one square more than the count is drawn in each direction;
    // squares past the bitmap edge are clipped.
    for (int row = 0; row <= this.rowCount; row++)
    {
      boolean light = rowStartsLight;
      for (int column = 0; column <= this.columnCount; column++)
      {
        rect.top = (row * this.squareSize);
        rect.left = (column * this.squareSize);
        rect.bottom = (row * this.squareSize + this.squareSize);
        rect.right = (column * this.squareSize + this.squareSize);
        canvas.drawRect(rect, light ? this.lightPaint : this.darkPaint);
        light = !light;
      }
      rowStartsLight = !rowStartsLight;
    }
  }

  /**
   * Returns null for a non-positive size or a failed bitmap creation.
   */
  public Bitmap createPattern(int width, int height)
  {
    if ((width <= 0) || (height <= 0))
      return null;
    Bitmap bitmap = GraphicsUtil.createBitmap(width, height);
    if (bitmap == null)
      return null;
    Canvas canvas = new Canvas(bitmap);
    // Width 23 with 10-pixel squares gives ceil(2.3) = 3, so columns 0 to 3 are drawn and the last
    // one is clipped at 23.
    int columns = (int)Math.ceil((double)width / this.squareSize);
    int rows = (int)Math.ceil(height / this.squareSize);
    Rect rect = new Rect();
    boolean rowStartsLight = true;
    for (int row = 0; row <= rows; row++)
    {
      boolean light = rowStartsLight;
      for (int column = 0; column <= columns; column++)
      {
        rect.top = (row * this.squareSize);
        rect.left = (column * this.squareSize);
        rect.bottom = (row * this.squareSize + this.squareSize);
        rect.right = (column * this.squareSize + this.squareSize);
        canvas.drawRect(rect, light ? this.lightPaint : this.darkPaint);
        light = !light;
      }
      rowStartsLight = !rowStartsLight;
    }
    return bitmap;
  }

  @Override
  public void draw(Canvas canvas)
  {
    // Draws nothing until a bitmap has been cached; otherwise the bitmap is stretched to the
    // current bounds.
    if (this.cachedBitmap != null)
      canvas.drawBitmap(this.cachedBitmap, null, getBounds(), this.bitmapPaint);
  }

  @Override
  public int getOpacity()
  {
    // Reports the drawable as fully opaque.
    return PixelFormat.OPAQUE;
  }

  @Override
  protected void onBoundsChange(Rect bounds)
  {
    super.onBoundsChange(bounds);
    // Both counts must be set before renderPattern runs, because it reads them.
    this.columnCount = ((int)Math.ceil((double)bounds.width() / this.squareSize));
    this.rowCount = ((int)Math.ceil(bounds.height() / this.squareSize));
    renderPattern();
  }

  @Override
  public void setAlpha(int alpha)
  {
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter)
  {
  }
}
