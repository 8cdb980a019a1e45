/*
 * Draws one marker per ViewPager page and keeps the highlight in step with the pager. setViewPager
 * registers the indicator as the pager's page-change listener and, when an adapter is already set,
 * as its data-set observer. onPageSelected and setCurrentItem update currentPage and invalidate,
 * and onDraw reads the adapter count on every draw. The optional outside listener receives all
 * three page-change events after the indicator's own handling.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One short line per page, centred; the current page's line is blue, the others grey.
 */
public class LinePageIndicator extends View implements PageIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;
    private final float gap;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        lineWidth = 12 * density;
        gap = 4 * density;
        paint.setStrokeWidth(3 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Centres the row. With width 400, count 3, lineWidth 36 and gap 12, the row spans 132 px,
        // so drawing starts at x 134. With count 0 the loop does not run.
        float x = (getWidth() - count * lineWidth - (count - 1) * gap) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += lineWidth + gap) {
            // Only the line whose index equals currentPage is opaque blue; every other line is
            // light grey.
            paint.setColor(i == currentPage ? 0xFF1976D2 : Color.LTGRAY);
            canvas.drawLine(x, y, x + lineWidth, y, paint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        view.addOnPageChangeListener(this);
        if (view.getAdapter() != null) {
            // Redraw when the page count changes
            view.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }
        // Reads the pager's page now, so the first draw highlights the right line before any
        // selection event arrives.
        currentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs setViewPager to have run first, because viewPager is used directly. currentPage is
        // also set here, so the highlight does not depend on the pager calling onPageSelected.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The indicator updates its own page before forwarding, so the outside listener runs after
        // the highlight has moved.
        currentPage = position;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
