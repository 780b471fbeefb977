/*
 * Draws a centred row of dots, one per page of the pager's adapter, and fills the selected page's
 * dot. No dots appear until setViewPager runs: it registers this view as a page-change listener,
 * reads the pager's current item and asks for a new layout, because the measured width depends on
 * the page count. After that, only onPageSelected moves the filled dot, and scroll progress is
 * ignored.
 */
package com.mivalio.plugin.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.mivalio.R;

/**
 * One dot per page of a view pager, the current page's dot filled in.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float gap;
    private ViewPager viewPager;
    private int currentPage;

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and scaled by density; for example, at density 2 the radius is 8px
        // and the gap 24px.
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 4 * density;
        gap = 12 * density;
        unselectedPaint.setColor(ContextCompat.getColor(context, R.color.page_indicator_unselected));
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.page_indicator_selected));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // The width depends on the page count, so a layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // With no pager or no adapter the count is zero, so measuring and drawing still work
        // before setup.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Dot diameters plus the gaps between them: 3 pages at density 2 give 3×16 + 2×24 = 96px
        // plus padding, and zero pages give only the padding.
        int width = (int) (count * dotRadius * 2 + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (dotRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        float dotsWidth = count * dotRadius * 2 + Math.max(0, count - 1) * gap;
        // Starts at the first dot's centre so the row sits centred in whatever width the parent
        // gave.
        float x = (getWidth() - dotsWidth) / 2 + dotRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, dotRadius, i == currentPage ? selectedPaint : unselectedPaint);
            // Each step from one centre to the next is one diameter plus one gap.
            x += dotRadius * 2 + gap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the selected position is kept; offsets from onPageScrolled are not used.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
