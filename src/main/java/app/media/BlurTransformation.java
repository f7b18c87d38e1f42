/*
 * A Glide bitmap transformation that shrinks the source by the sampling factor and then blurs the
 * small copy with RenderScript's intrinsic blur. The RenderScript context, the blur script and the
 * output allocation are static, so all instances share them. They are created by the first
 * constructor call, and blur serializes their use on the class lock. The output allocation is kept
 * and reused until the bitmap size changes. equals, hashCode and the disk cache key all use radius
 * and sampling, so Glide keeps results with different settings apart.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import app.core.AppContextHolder;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import jp.wasabeef.glide.transformations.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {
  private static int DEFAULT_RADIUS = 25;
  private static int DEFAULT_SAMPLING = 6;

  private static RenderScript renderScript;
  private int radius;
  private int sampling;
  /**
   * Starting at -1 means the first blur never matches, so it always creates the output allocation.
   */
  private static int lastWidth = -1;
  private static int lastHeight = -1;
  private static ScriptIntrinsicBlur blurScript;
  private static Allocation outputAllocation;

  public BlurTransformation() {
    this(DEFAULT_RADIUS, DEFAULT_SAMPLING);
  }

  public BlurTransformation(int radius) {
    this(radius, DEFAULT_SAMPLING);
  }

  public BlurTransformation(int radius, int sampling) {
    this.radius = radius;
    this.sampling = sampling;
    if (renderScript == null) {
      renderScript = RenderScript.create(AppContextHolder.getContext());
    }
    if (blurScript == null) {
      // U8_4 is four 8-bit channels per pixel, the layout of the ARGB_8888 bitmaps that transform
      // requests from the pool.
      blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }
  }

  @Override
  protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool,
                             @NonNull Bitmap toTransform, int outWidth, int outHeight) {
    try {
      int width = toTransform.getWidth();
      int height = toTransform.getHeight();
      // Example: a 1000x600 source with sampling 6 gives 166x100. Math.max keeps each side at
      // least 1 pixel when the source is smaller than the sampling factor.
      int scaledWidth = Math.max(1, width / sampling);
      int scaledHeight = Math.max(1, height / sampling);

      Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
      if (bitmap == null || bitmap.isRecycled()) {
        return null;
      }
      bitmap.setDensity(toTransform.getDensity());

      Canvas canvas = new Canvas(bitmap);
      // Scaling the canvas by 1/sampling lets the full-size source be drawn at 0,0 and fill the
      // small bitmap. The filter flag smooths this downscale.
      canvas.scale(1 / (float) sampling, 1 / (float) sampling);
      Paint paint = new Paint();
      paint.setFlags(Paint.FILTER_BITMAP_FLAG);
      canvas.drawBitmap(toTransform, 0f, 0f, paint);

      // The blurred result keeps the reduced size; outWidth and outHeight are not used here.
      bitmap = blur(bitmap, radius);
      if (bitmap == null || bitmap.isRecycled()) {
        return null;
      }
      return bitmap;

    } catch (Exception e) {
      // Any failure while drawing or blurring makes the transformation return null.
      return null;
    }
  }

  public final Bitmap blur(Bitmap bitmap, float radius) {

    // The class lock is needed because the script and output allocation are static and used by
    // every instance.
    synchronized (BlurTransformation.class) {
      Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
      // Reuse the output allocation while the bitmap size stays the same
      if (!matchesLastSize(bitmap)) {
        // The old allocation is destroyed before it is replaced.
        if (outputAllocation != null) {
          outputAllocation.destroy();
        }
        outputAllocation = Allocation.createTyped(renderScript, input.getType());
        lastWidth = bitmap.getWidth();
        lastHeight = bitmap.getHeight();
      }

      // ScriptIntrinsicBlur takes radii above 0 and up to 25, so the default radius is the largest
      // it accepts.
      blurScript.setRadius(radius);
      blurScript.setInput(input);
      blurScript.forEach(outputAllocation);

      // The blurred pixels are written back into the same bitmap, so blur returns the bitmap it
      // was given.
      outputAllocation.copyTo(bitmap);

      // Only the input allocation is destroyed on each call; the output allocation stays for the
      // next call of the same size.
      input.destroy();
    }

    return bitmap;
  }

  private boolean matchesLastSize(Bitmap imageBitmap) {
    return imageBitmap.getHeight() == lastHeight && imageBitmap.getWidth() == lastWidth;

  }

  @Override public String toString() {
    return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
  }

  @Override public boolean equals(Object o) {
    return o instanceof BlurTransformation &&
            ((BlurTransformation) o).radius == radius &&
            ((BlurTransformation) o).sampling == sampling;
  }

  @Override public int hashCode() {
    // Example: radius 25 and sampling 6 give 737513610 + 25000 + 60 = 737538670. Equal objects
    // under equals get equal codes.
    return 737513610
            + radius * 1000 + sampling * 10;
  }

  @Override public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // The class-name string is followed by radius and then sampling, with no separator between
    // them, and fed into Glide's cache key digest.
    messageDigest.update(
            ("jp.wasabeef.glide.transformations.BlurTransformation.1" + radius + sampling).getBytes(Key.CHARSET));
  }
}
