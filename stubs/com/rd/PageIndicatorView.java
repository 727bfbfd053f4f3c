package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview, not served by any registry):
 * a row of dots, one per page of the nearest ViewPager in the surrounding layout, with the current
 * page's dot drawn solid. It follows the pager's adapter, page count and selection by itself.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int count;
    private int selection;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selection = position;
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterChangeListener =
            (pager, oldAdapter, newAdapter) -> setAdapter(newAdapter);

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are ignored here: the dot radius is fixed at 3dp and the spacing at 8dp, where
     * the library reads its piv_ attributes for size, spacing and colours.
     */
    public PageIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first ViewPager found in the surrounding layout is taken here; the library looks up
        // the pager whose id its piv_viewPager attribute names.
        ViewPager pager = findNearestPager();
        if (pager != null) {
            viewPager = pager;
            pager.addOnPageChangeListener(pageChangeListener);
            pager.addOnAdapterChangeListener(adapterChangeListener);
            setAdapter(pager.getAdapter());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
            setAdapter(null);
            viewPager = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Looks through the parent's subtree first, then each further ancestor's.
     */
    private ViewPager findNearestPager() {
        ViewParent parent = getParent();
        while (parent instanceof ViewGroup) {
            ViewPager pager = findPager((ViewGroup) parent);
            if (pager != null) {
                return pager;
            }
            parent = parent.getParent();
        }
        return null;
    }

    private static ViewPager findPager(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewPager) {
                return (ViewPager) child;
            }
            if (child instanceof ViewGroup) {
                ViewPager pager = findPager((ViewGroup) child);
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    private void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        updateCount();
    }

    private void updateCount() {
        count = adapter != null ? adapter.getCount() : 0;
        selection = viewPager != null ? viewPager.getCurrentItem() : 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dotsWidth = count > 0 ? (int) Math.ceil(count * 2 * radius + (count - 1) * spacing) : 0;
        int width = dotsWidth + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float dotsWidth = count * 2 * radius + (count - 1) * spacing;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + (contentWidth - dotsWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Colours are fixed and there is no transition animation here, unlike the library's
            // configurable colours and animations.
            paint.setColor(i == selection ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
