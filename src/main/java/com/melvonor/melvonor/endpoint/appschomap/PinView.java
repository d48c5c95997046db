/*
 * Zoomable image view that draws a tinted marker at a point given in source image pixels. The
 * marker bitmap is built from a drawable tinted with the theme's primary colour and scaled for
 * screen density. Each draw converts the stored point to view coordinates, so the marker follows
 * pan and zoom.
 */
package com.melvonor.melvonor.endpoint.appschomap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.melvonor.appschov2.escrennes.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import androidx.core.content.ContextCompat;

public class PinView extends SubsamplingScaleImageView {

    private Paint paint;
    private PointF pin;
    private Bitmap pinBitmap;

    public PinView(Context context) {
        this(context, null);
    }

    /**
     * Scales by densityDpi/420: on a 210 dpi screen a 48 px marker becomes 24 px. This runs from
     * the constructor and again on every setPin call, rebuilding the bitmap each time.
     */
    private void initPin() {
        float density = getResources().getDisplayMetrics().densityDpi;
        paint = new Paint();
        pinBitmap = createPinBitmap(getContext(), R.drawable.ic_location_inner_map);
        float w = (density / 420f) * pinBitmap.getWidth();
        float h = (density / 420f) * pinBitmap.getHeight();
        pinBitmap = Bitmap.createScaledBitmap(pinBitmap, (int)w, (int)h, true);
    }

    public PointF getPin() {
        return pin;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);

        // Until an image is loaded there is no source-to-view mapping, so nothing is drawn.
        if (!isReady()) {
            return;
        }

        paint.reset();
        paint.setAntiAlias(true);
        if (pin != null && pinBitmap != null) {
            PointF vPin = sourceToViewCoord(pin);

            // The marker's bottom centre sits on the point: a 24×24 marker at view (100, 200) is
            // drawn from (88, 176).
            float vX = vPin.x - pinBitmap.getWidth()/2;
            float vY = vPin.y - pinBitmap.getHeight();
            canvas.drawBitmap(pinBitmap, vX, vY, paint);
        }
    }

    /**
     * Sets the position of the pin, relative to the source image bounds. Pass null to remove the pin.
     */
    public void setPin(PointF sPin) {
        this.pin = sPin;
        initPin();
        invalidate();
    }

    public PinView(Context context, AttributeSet attr) {
        super(context, attr);
        initPin();
    }

    private Bitmap createPinBitmap(Context context, int pinResId) {
        Drawable drawable = ContextCompat.getDrawable(context, pinResId);
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.colorAppThemePrimary));
        // The bitmap is rendered at the drawable's intrinsic size, before any density scaling.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
