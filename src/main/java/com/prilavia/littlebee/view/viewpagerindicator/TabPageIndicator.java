/*
 * Draws one equal-width tab per page of a ViewPager, colors the selected tab dark and underlines
 * it, and turns a tap on a tab into a page change. setViewPager must come first: it makes the
 * indicator the pager's page listener, copies the current item and builds the tabs. From then on,
 * taps go through the pager, whose onPageSelected callback calls selectTab to recolor the children
 * and redraw the underline. notifyDataSetChanged rebuilds the tabs but keeps the selected index.
 */
package com.prilavia.littlebee.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏: 每页一个等宽标签, 选中的标签加下划线, 点击标签切换页面。
 * Titles and red dots come from the pager's adapter when it implements {@link TabTitleProvider}.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFF999999;

    private ViewPager viewPager;
    /**
     * Index of the colored and underlined tab; an index with no child leaves every tab gray and
     * draws no underline.
     */
    private int selectedIndex;
    private Paint linePaint;
    /**
     * Pixels per dp, read once, so the underline is 2 dp tall: at density 3 it covers the bottom 6
     * px.
     */
    private float density;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(COLOR_SELECTED);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        selectedIndex = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** 按适配器重新生成标签(标题和红点) */
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so their clicks and dots always match the adapter's
        // current count; with no pager or no adapter the bar stays empty.
        removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            boolean showDot = false;
            // The provider's title replaces the adapter's own, and only a dot state of exactly 1
            // shows the red dot.
            if (adapter instanceof TabTitleProvider) {
                title = ((TabTitleProvider) adapter).getPageTitle(i);
                showDot = ((TabTitleProvider) adapter).getDotState(i) == 1;
            }
            TabView tab = new TabView(getContext(), showDot);
            tab.setText(title);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only moves the pager; the color and underline follow through onPageSelected.
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the bar evenly: three tabs in a 900 px bar get 300 px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(selectedIndex);
    }

    private void selectTab(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the underline lies over the bottom edge of the selected
        // tab.
        super.dispatchDraw(canvas);
        View tab = getChildAt(selectedIndex);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - 2 * density, tab.getRight(), getHeight(), linePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** 标签: 文字居中, 需要时在文字右上角画红点 */
    private static class TabView extends TextView {
        private final boolean showDot;
        private final Paint dotPaint;

        TabView(Context context, boolean showDot) {
            super(context);
            this.showDot = showDot;
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dotPaint.setColor(Color.RED);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (showDot) {
                float radius = 3 * getResources().getDisplayMetrics().density;
                float textWidth = getPaint().measureText(getText().toString());
                // The text is centered, so its right edge is at (width + textWidth) / 2 and the
                // dot's center is two radii past it: width 300, text 60, radius 9 gives 180 + 18 =
                // 198.
                float x = (getWidth() + textWidth) / 2 + radius * 2;
                // Half a text size above the middle, near the top of the text.
                float y = getHeight() / 2f - getTextSize() / 2;
                canvas.drawCircle(x, y, radius, dotPaint);
            }
        }
    }
}
