// Stand-in for com.astuetz.PagerSlidingTabStrip (the served 1.0.1 lacks updateText): a scrolling row
// of one tab per page of a support ViewPager. A tab shows the page's icon (when the adapter is an
// IconTabProvider) and its title; the home tab (tab 0) shows the text given to updateText instead.
// A tap on a tab opens its page; the current tab is underlined and kept in view as the pager moves.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private String homeText;
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private final Paint indicatorPaint = new Paint();
    private final float density;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the library, which reads its psts styled attributes (indicator color, tab padding and
     * more) from attrs, this stub only passes attrs on: the indicator color and the 12dp tab
     * padding are fixed, where the library's tab padding defaults to 24dp.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        density = getResources().getDisplayMetrics().density;
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(0xFF666666);
    }

    /** Builds the tabs from the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null)
            this.pager.removeOnPageChangeListener(pageListener);
        this.pager = pager;
        if (pager.getAdapter() == null)
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Told of every page change the strip sees. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /** Shows text on the home tab (tab 0); kept when the tabs are rebuilt. */
    public void updateText(String text) {
        homeText = text;
        if (tabsContainer.getChildCount() > 0)
            ((TextView) tabsContainer.getChildAt(0)).setText(text);
    }

    /** Rebuilds the tabs after the adapter's pages changed. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            int padding = (int) (12 * density);
            tab.setPadding(padding, 0, padding, 0);
            // The library gives an IconTabProvider adapter icon-only ImageButton tabs; this stub
            // puts the icon beside the title in a TextView.
            if (adapter instanceof IconTabProvider) {
                tab.setCompoundDrawablesWithIntrinsicBounds(((IconTabProvider) adapter).getPageIconResId(i), 0, 0, 0);
                tab.setCompoundDrawablePadding((int) (4 * density));
            }
            CharSequence title = i == 0 && homeText != null ? homeText : adapter.getPageTitle(i);
            tab.setText(title);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateSelected();
        invalidate();
    }

    private void updateSelected() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++)
            tabsContainer.getChildAt(i).setSelected(i == currentPosition);
    }

    private void scrollToChild(int position) {
        if (position < tabsContainer.getChildCount())
            smoothScrollTo(tabsContainer.getChildAt(position).getLeft(), 0);
    }

    /** Underlines the current tab, sliding towards the next one while the pager scrolls. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount())
            return;
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        float height = getHeight();
        // Only the indicator is drawn here, 3dp high; the library's indicator defaults to 8dp, and
        // it also draws a thin full-width underline and dividers between the tabs.
        canvas.drawRect(left, height - 3 * density, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null)
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The library also scrolls the strip along in onPageScrolled while the pager moves;
            // this stub scrolls only once the pager has settled.
            if (state == ViewPager.SCROLL_STATE_IDLE)
                scrollToChild(pager.getCurrentItem());
            if (delegatePageListener != null)
                delegatePageListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            updateSelected();
            invalidate();
            if (delegatePageListener != null)
                delegatePageListener.onPageSelected(position);
        }
    }
}
