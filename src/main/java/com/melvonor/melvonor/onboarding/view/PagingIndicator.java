/*
 * Draws page dots whose highlight position is a float, so values in between place the highlight
 * between two dots while it animates. setPageCount changes the measured width and asks for a new
 * layout. setPage either moves the highlight at once or runs a ValueAnimator that redraws on every
 * frame. Sizes scale with screen density: a 4dp radius and 16dp between dot centres.
 */
package com.melvonor.melvonor.onboarding.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred in the view; the dot of the current page is drawn opaque,
 * the others half transparent. With animate the highlight slides from the old page to the new one.
 */
public class PagingIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private int pageCount = 0;
    private float position = 0;
    /**
     * At most one animation drives position, because setPage cancels the previous one before
     * starting another.
     */
    private ValueAnimator animator;

    public PagingIndicator(Context context) {
        this(context, null);
    }

    public PagingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 16 * density;
        paint.setColor(Color.WHITE);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        requestLayout();
        invalidate();
    }

    public void setPage(int page, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            // The animation starts from the current position, which may be mid-slide, so a quick
            // second change continues from where the highlight is.
            animator = ValueAnimator.ofFloat(position, page);
            animator.addUpdateListener(animation -> {
                position = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            position = page;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is one spacing per dot plus padding; for example, 5 pages at density 2 give 5
        // × 32 = 160px plus padding.
        int width = (int) (pageCount * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (spacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This centres the span between the first and last dot centres. For example, width 200, 5
        // dots and spacing 32 give (200 − 128) / 2 = 36, so the dots sit at 36 to 164.
        float startX = (getWidth() - (pageCount - 1) * spacing) / 2f;
        float y = getHeight() / 2f;

        paint.setAlpha(128);
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(startX + i * spacing, y, radius, paint);
        }

        if (pageCount > 0) {
            paint.setAlpha(255);
            // The highlight is 1.25 times the normal radius and is drawn over the dim dot.
            canvas.drawCircle(startX + position * spacing, y, radius * 1.25f, paint);
        }
    }
}
