/*
 * Produces a blurred, downscaled copy of an image, using this Context wrapper for resources and
 * RenderScript. A setter stores the source as a Bitmap, taken from a resource, a drawn Drawable or
 * a given Bitmap. blur then shrinks it to 40%, runs RenderScript's intrinsic blur at the
 * configured radius and passes the result to applyTint, which darkens it only at radius 7.5. The
 * setters return this so they chain before blur, and one of them must run first.
 */
package com.melvonor.melvonor.utils.image.blur;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlurrer extends ContextWrapper {

    private transient Bitmap bitmap;
    /**
     * The default radius of 7.5 also switches on the gray tint in applyTint.
     */
    private transient float radius = 7.5f;

    public BitmapBlurrer(Context context) {
        super(context);
    }

    public BitmapBlurrer(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    private Bitmap blurBitmap(final Bitmap toBlur) {
        // The blur runs on a 40% copy, e.g. 1000×500 becomes 400×200, and the result stays at that
        // reduced size.
        Bitmap bitmap = Bitmap.createScaledBitmap(toBlur, Math.round(toBlur.getWidth() * 0.4f), Math.round(toBlur.getHeight() * 0.4f), false);

        // An output bitmap of the same size and config for the blur to write into.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);

        RenderScript rs = RenderScript.create(this);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        // RenderScript's blur accepts radii above 0 up to 25, so any other radius passed to the
        // constructor throws here.
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // The RenderScript objects are destroyed once the pixels are copied out, which frees their
        // native resources.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return applyTint(outputBitmap);
    }

    private Bitmap applyTint(Bitmap outputBitmap) {
        // Canvas needs a mutable bitmap, so a mutable copy is made before drawing.
        outputBitmap = outputBitmap.copy(outputBitmap.getConfig(), true);
        // The float comparison is exact: only a radius of exactly 7.5, default or explicit, gets
        // the MULTIPLY gray filter, which darkens every channel.
        if (radius == 7.5f) {
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY));
            Canvas canvas = new Canvas(outputBitmap);
            canvas.drawBitmap(outputBitmap, 0, 0, paint);
        }
        return outputBitmap;
    }

    public BitmapBlurrer setResource(int id) {
        this.bitmap = BitmapFactory.decodeResource(getResources(), id);
        return this;
    }

    public BitmapBlurrer setDrawable(Drawable drawable) {
        // Drawables without an intrinsic size report -1, and createBitmap then throws
        // IllegalArgumentException.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        this.bitmap = bitmap;
        return this;
    }

    public BitmapBlurrer setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public Bitmap blur() {
        return blurBitmap(this.bitmap);
    }
}
