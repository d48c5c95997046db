/*
 * Tints a bitmap for Glide by redrawing it through a PorterDuff color filter into a pooled bitmap
 * of the same size, and puts the color into the cache key so differently tinted results are cached
 * apart.
 */
package com.melvonor.melvonor.utils.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class ColorFilterTransformation implements Transformation<Bitmap> {
    private transient BitmapPool bitmapPool;
    private transient int color;

    /**
     * Takes the pool from the Glide singleton so the result bitmap can be reused and recycled by
     * Glide.
     */
    public ColorFilterTransformation(final Context context, final int color) {
        this(Glide.get(context).getBitmapPool(), color);
    }

    @Override
    public Resource<Bitmap> transform(final Context context, final Resource<Bitmap> resource, final int outWidth, final int outHeight) {
        final Bitmap source = resource.get();
        final int width = source.getWidth();
        final int height = source.getHeight();

        // getConfig can return null, in which case ARGB_8888 is used.
        final Bitmap.Config config =
                (source.getConfig() != null) ? source.getConfig() : Bitmap.Config.ARGB_8888;

        // The output keeps the source's width and height; outWidth and outHeight play no part.
        final Bitmap result = bitmapPool.get(width, height, config);
        final Canvas canvas = new Canvas(result);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_ATOP paints the color only where the source has alpha and keeps that alpha, so a
        // white icon on a transparent background becomes an icon in the given color on a
        // transparent background.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(source, 0, 0, paint);
        return BitmapResource.obtain(result, bitmapPool);
    }

    private ColorFilterTransformation(final BitmapPool pool, final int color) {
        bitmapPool = pool;
        this.color = color;
    }

    /**
     * The class name and the color are written to the digest, so two instances with different
     * colors get different disk cache keys.
     */
    @Override
    public void updateDiskCacheKey(final MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + color).getBytes(CHARSET));
    }
}
