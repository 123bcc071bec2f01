/*
 * Draws a row of squares, one per page of a ViewPager, with the current page's square in the
 * accent colour and the rest in light grey. setViewPager reads the page count and current page
 * once and registers a listener. From then on, only the selected index follows page changes, and
 * each change forces a redraw. Sizes are fixed in dp, 8 per square and 6 per gap, and are
 * converted to pixels in the constructor.
 */
package com.velroro.dubaidesignweek.utils.slider_indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.velroro.dubaidesignweek.R;

/**
 * Page indicator for an image slider: one small square per page, the current page in the accent colour.
 */
public class SquareIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float size;
    private final float gap;
    /**
     * Set only by setViewPager. If the adapter's item count changes later, setViewPager must be
     * called again for the row to match.
     */
    private int count;
    private int selected;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selected = position;
            invalidate();
        }
    };

    public SquareIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        size = 8 * density;
        gap = 6 * density;
    }

    /**
     * Takes the page count and current page from the pager (its adapter must be set) and follows its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        // With no pager or no adapter, the count is 0, which measures to just the padding and
        // draws nothing.
        count = viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        selected = viewPager != null ? viewPager.getCurrentItem() : 0;
        if (viewPager != null) {
            // Removing before adding keeps the listener registered once, even if the same pager is
            // set twice.
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.addOnPageChangeListener(pageListener);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Worked example: 3 pages at density 2 give squares of 16 px and gaps of 12 px, so the
        // width is 3*16 + 2*12 = 72 plus the horizontal padding. With 0 pages, max() keeps the gap
        // term from going negative.
        int width = (int) Math.ceil(count * size + Math.max(count - 1, 0) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(size) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The row is centred in the view's actual width. With the same 72 px row in a 200 px wide
        // view, the first square starts at x = 64.
        float left = (getWidth() - (count * size + Math.max(count - 1, 0) * gap)) / 2;
        float top = (getHeight() - size) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), i == selected ? R.color.colorAccent : R.color.colorLightGrey));
            canvas.drawRect(left, top, left + size, top + size, paint);
            left += size + gap;
        }
    }
}
