/*
 * Draws, as a ViewPager decor view, one text tab per adapter page plus a shadow bar along the
 * bottom, and slides the tabs sideways as the pager scrolls. On attach it must be the direct child
 * of a ViewPager; it registers one observer for page, scroll-state, adapter and data-set events,
 * then builds the tabs. Tab text comes from the adapter's page titles unless a PlanSlide list is
 * set, which supplies text, color and icon, and tabs other than currentIdx are tinted
 * primary_light. layoutTabs centers each tab and then shifts it by a slot width times its index
 * minus the scroll position. The inLayout and suppressRequestLayout flags keep text and measure
 * updates from starting further layout passes.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@ViewPager.DecorView
public class TermiusTabStrip extends ViewGroup {
    /**
     * Only index 0, the text appearance, is read in the constructor.
     */
    private static final int[] TEXT_ATTRS = new int[] {
            android.R.attr.textAppearance,
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.gravity
    };

    /**
     * Set on attach and cleared on detach; tab click listeners and observer callbacks use it.
     */
    ViewPager pager;
    private int currentIdx = 0;
    /**
     * Weak, so the strip does not keep the adapter alive; on attach the stored adapter is
     * unregistered before the current one is registered.
     */
    private WeakReference<PagerAdapter> adapterRef;
    private ArrayList<AppCompatTextView> tabViews = new ArrayList<>();
    private List<PlanSlide> tabModels = new ArrayList<>();
    /**
     * Total width shared among the tabs; stays -1 until populateTabs reads the dimension.
     */
    private int maxTabWidth = -1;
    /**
     * Page index and fraction used by the last layoutTabs; onLayout reuses them and unforced
     * layoutTabs calls compare against scrollOffset.
     */
    private int scrollPosition;
    float scrollOffset;

    private final TabStripObserver observer;
    private int textAppearanceRes;
    private View shadowView;
    /**
     * Height of the shadow bar.
     */
    private int tabStripHeight = 0;
    /**
     * True only while layoutTabs runs, so populateFromAdapter does not start a nested layout.
     */
    private boolean inLayout;
    /**
     * While true, requestLayout does nothing, so setText and measure calls inside an update do not
     * queue layout passes.
     */
    private boolean suppressRequestLayout;

    public int getCurrentIdx() {
        return currentIdx;
    }

    public TermiusTabStrip(Context context) {
        this(context, null);
    }
    public TermiusTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starts laid out at page currentIdx with no fractional offset.
        scrollOffset = scrollPosition = currentIdx;

        observer = new TabStripObserver();
        shadowView = new View(context);

        // Read the text appearance from the XML attributes
        TypedArray ta = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        // 0 when the attribute is absent, in which case populateTabs leaves the tabs unstyled.
        textAppearanceRes = ta.getResourceId(0, 0);
        ta.recycle();
        tabStripHeight = getResources().getDimensionPixelSize(R.dimen.choose_purchase_plans_tabs_elevation);
    }

    /**
     * Height the background drawable asks for, or 0 without a background.
     */
    int getMinHeight() {
        Drawable background = getBackground();
        if (background != null) {
            return background.getIntrinsicHeight();
        }
        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewParent parent = getParent();
        if (!(parent instanceof ViewPager)) {
            throw new IllegalStateException("PagerTitleStrip must be a direct child of a ViewPager.");
        }

        ViewPager pager = (ViewPager) parent;
        final PagerAdapter adapter = pager.getAdapter();
        // One observer object serves both listener interfaces.
        pager.addOnPageChangeListener((ViewPager.OnPageChangeListener) observer);
        pager.addOnAdapterChangeListener((ViewPager.OnAdapterChangeListener) observer);
        TermiusTabStrip.this.pager = pager;

        if (adapter != null) {
            // Tabs are built first so their count matches the adapter and populateFromAdapter,
            // reached from swapAdapters, only refreshes texts instead of rebuilding.
            populateTabs(adapter.getCount());
            swapAdapters(adapterRef != null ? adapterRef.get() : null, adapter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pager != null) {
            pager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) observer);
            pager.removeOnAdapterChangeListener((ViewPager.OnAdapterChangeListener) observer);
            pager = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (pager != null) {
            // A negative stored offset is clamped to 0 and the layout is forced, so tabs are
            // placed even when the offset is unchanged.
            float offset = (scrollOffset >= 0) ? scrollOffset : 0;
            layoutTabs(scrollPosition, offset, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Throws unless the parent gives an exact width.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Must measure with an exact width");
        }

        // The shadow spans the parent width at tabStripHeight tall.
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT);
        final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, tabStripHeight);
        shadowView.measure(childWidthSpec, childHeightSpec);


        final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0,
                LayoutParams.WRAP_CONTENT);
        final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0,
                LayoutParams.WRAP_CONTENT);
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        for (TextView textView: tabViews) {
            textView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        // No tab at currentIdx (no adapter, or an empty one) leaves the height to the background.
        final TextView currentTab = currentIdx < tabViews.size() ? tabViews.get(currentIdx) : null;

        final int textHeight;
        int measuredHeight;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Without an exact height, the strip takes the taller of the background and the
            // current tab.
            textHeight = currentTab != null ? currentTab.getMeasuredHeight() : 0;
            measuredHeight = Math.max(getMinHeight(), textHeight);
        }
        // The current tab's measured state is shifted into the height-state bits so a too-small
        // flag from it reaches the parent.
        final int measuredHeightAndState = resolveSizeAndState(
                measuredHeight,
                heightMeasureSpec,
                currentTab != null ? currentTab.getMeasuredState() << MEASURED_HEIGHT_STATE_SHIFT : 0);
        setMeasuredDimension(width, measuredHeightAndState);
    }

    @Override
    public void requestLayout() {
        if (!suppressRequestLayout) {
            super.requestLayout();
        }
    }

    /**
     * Only stores the index; colors and positions change on the next update or layout.
     */
    public void setCurrentIdx(int currentIdx) {
        this.currentIdx = currentIdx;
    }

    public void setShadowColor(int color) {
        if (shadowView != null) {
            shadowView.setBackgroundColor(color);
        }
    }

    /**
     * Copies the list; model i styles tab i, and tabs beyond the list keep the adapter titles.
     */
    public void setTabModelList(List<PlanSlide> tabList) {
        tabModels.clear();
        tabModels.addAll(tabList);
    }

    /**
     * Replaces the tabs with one clickable tab per page, then adds the shadow as the last child.
     */
    private void populateTabs(int adapterCount) {
        // Also removes the shadow view, which is added back after the tabs so it stays the last
        // child.
        removeAllViews();
        tabViews.clear();

        Typeface font = ResourcesCompat.getFont(getContext(), R.font.circularstd_medium);
        maxTabWidth = getResources().getDimensionPixelSize(R.dimen.choose_purchase_plans_tabs_maximum_width);


        for (int i = 0; i < adapterCount; i++) {
            AppCompatTextView textView = new AppCompatTextView(getContext());
            textView.setCompoundDrawablePadding(getContext()
                    .getResources()
                        .getDimensionPixelSize(R.dimen.choose_purchase_plans_tabs_drawable_padding));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            tabViews.add(textView);
            addView(textView);
            final int finalIdx = i;
            // Each listener captures its own index, so tapping tab 2 selects page 2.
            textView.setOnClickListener(view -> pager.setCurrentItem(finalIdx));
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, tabStripHeight);
        addView(shadowView, layoutParams);

        // Single line, end ellipsis, 20sp size and the font are applied only together with a text
        // appearance; the size is set after the appearance, so it overrides the appearance's size.
        if (textAppearanceRes != 0) {
            for (AppCompatTextView textView: tabViews) {
                TextViewCompat.setTextAppearance(textView, textAppearanceRes);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                textView.setTypeface(font);
            }
        }
    }

    /**
     * Moves the data-set observer from the old adapter to the new one; when attached, the scroll
     * state resets to currentIdx and the tabs are refilled and relaid.
     */
    void swapAdapters(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(observer);
            adapterRef = null;
        }
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(observer);
            this.adapterRef = new WeakReference<>(newAdapter);
        }
        if (pager != null) {
            scrollOffset = scrollPosition = currentIdx;
            populateFromAdapter(newAdapter);
            requestLayout();
        }
    }

    void populateFromAdapter(PagerAdapter adapter) {
        // A null adapter gives a count of 0, so no tab is left.
        final int count = adapter != null ? adapter.getCount() : 0;
        // A new adapter, or one that gained or lost pages, gets its own tabs first.
        if (count != tabViews.size()) {
            populateTabs(count);
        }
        // Set before texts change so each setText and measure below skips requestLayout; cleared
        // at the end.
        suppressRequestLayout = true;
        updateTabTexts(adapter, count);
        // Tabs may take at most 80% of the padded width, for example (500 - 10 - 10) * 0.8 = 384
        // pixels, and at most the padded height.
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * 0.8f)),
                MeasureSpec.AT_MOST);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0,
                        getHeight() - getPaddingTop() - getPaddingBottom()),
                MeasureSpec.AT_MOST);

        for (int i = 0; i < count; i++) {
            TextView child = tabViews.get(i);
            child.measure(childWidthSpec, childHeightSpec);
        }

        if (!inLayout) {
            layoutTabs(scrollPosition, scrollOffset, false);
        }

        suppressRequestLayout = false;
    }

    /**
     * Page titles from the adapter are the default; a PlanSlide at the same index replaces the
     * text and sets color and icon, and the current tab keeps the model colors.
     */
    private void updateTabTexts(final PagerAdapter adapter, final int count) {
        // Count comes from the same adapter, so a null adapter gives 0 iterations and getPageTitle
        // is not reached.
        for (int i = 0; i < count; i++) {
            TextView child = tabViews.get(i);
            CharSequence title = adapter.getPageTitle(i);
            if (tabModels.size() > i) {
                final PlanSlide tabModel = tabModels.get(i);
                title = tabModel.getText();
                child.setTextColor(ContextCompat.getColor(child.getContext(), tabModel.getTitleColor()));

                if (tabModel.getIcon() != 0) {
                    Drawable iconDrawable = ContextCompat.getDrawable(
                            child.getContext(),
                            tabModel.getIcon());
                    if (i != currentIdx && iconDrawable != null) {
                        // mutate() gives this tab its own drawable state, so the tint does not
                        // change other drawables loaded from the same resource.
                        iconDrawable = iconDrawable.mutate();
                        iconDrawable.setColorFilter(
                                ContextCompat.getColor(
                                        child.getContext(),
                                        R.color.primary_light),
                                PorterDuff.Mode.SRC_IN);
                    }
                    child.setCompoundDrawablesWithIntrinsicBounds(
                            iconDrawable,
                            null,
                            null,
                            null);
                }
                // Non-current tabs get primary_light text, replacing the model color set above.
                if (i != currentIdx) {
                    child.setTextColor(
                            ContextCompat.getColor(
                                    child.getContext(),
                                    R.color.primary_light));
                }
            }

            child.setText(title);
        }
    }

    /**
     * Places every tab from the pager position plus fraction. With maxTabWidth 600 and 3 tabs the
     * slot is 200; at width 1000, a 100-wide tab 1 at position 0, offset 0.5 gets left 500 - 50 +
     * 200 - 100 = 550, while at offset 0 tab 0 sits centered at 450.
     */
    void layoutTabs(final int position, final float offset, final boolean force) {
        final float absOffset = position + offset;
        // An unforced call returns early when the fraction equals the stored one; only the offset
        // is compared, not the position.
        if (!force && offset == scrollOffset) {
            return;
        }
        inLayout = true;
        final int width = getWidth();
        final int height = getHeight();
        final int parentMidX = width / 2;

        // Each tab is centered, then shifted by its slot width times (index - scroll position)
        for (int i = 0; i < tabViews.size(); i++) {
            final TextView child = tabViews.get(i);
            final int childMidX = child.getMeasuredWidth() / 2;
            final int childMidY = child.getMeasuredHeight() / 2;
            // Integer division; with no tabs the loop body does not run, so the division by the
            // tab count is never reached.
            final int tabWidth = (maxTabWidth / tabViews.size()) * i;
            final int childLeft = parentMidX - childMidX + tabWidth - (int)(absOffset * (maxTabWidth / tabViews.size()));
            final int childTop = height / 2 - childMidY;
            tabViews.get(i).layout(
                    childLeft,
                    childTop,
                    childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight()
            );
        }
        int shadowHeight = shadowView.getMeasuredHeight();
        int shadowWidth = shadowView.getMeasuredWidth();
        // The shadow sits at the bottom edge with its measured width and height.
        shadowView.layout(
                0,
                height - shadowHeight,
                shadowWidth,
                height
        );
        // Stored for onLayout and the next unforced comparison.
        scrollPosition = position;
        scrollOffset = offset;
        inLayout = false;
    }

    private class TabStripObserver extends DataSetObserver
            implements ViewPager.OnPageChangeListener,
                       ViewPager.OnAdapterChangeListener {
        /**
         * Last state reported by the pager, used to tell a settled selection from one made during
         * a drag.
         */
        private int scrollState;

        TabStripObserver() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Rounds to the nearest page: position 1 with offset 0.6 gives (int) 2.1 = 2, with
            // offset 0.4 gives 1.
            currentIdx =  (int)(position + positionOffset + 0.5);
            layoutTabs(position, positionOffset, false);
            final int count = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
            suppressRequestLayout = true;
            // Recolors on every scroll frame so the highlight follows currentIdx, with layout
            // requests suppressed meanwhile.
            updateTabTexts(pager.getAdapter(), count);
            suppressRequestLayout = false;
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already tracks the index, so a selection is
            // applied here only when the pager is idle.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                currentIdx = position;
                populateFromAdapter(pager.getAdapter());
                float offset = (scrollOffset >= 0) ? scrollOffset : 0;
                layoutTabs(pager.getCurrentItem(), offset, true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onChanged() {
            // The adapter data changed, so the tabs and their texts are refreshed and layout is
            // forced.
            populateFromAdapter(pager.getAdapter());
            float offset = (scrollOffset >= 0) ? scrollOffset : 0;
            layoutTabs(pager.getCurrentItem(), offset, true);
        }

        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            // Routes an adapter swap on the pager to swapAdapters.
            swapAdapters(oldAdapter, newAdapter);
        }
    }
}
