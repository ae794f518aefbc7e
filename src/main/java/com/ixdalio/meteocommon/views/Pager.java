/*
 * Shows one page at a time inside a FrameLayout and maps each page position to a day index, with
 * an optional ad page inserted at pagerAdPosition. Positions that map to a day use contentPage,
 * and the ad position uses adPage. populate(), run from onMeasure, creates page views lazily and
 * caches them by position. Leaving a page sets its view GONE rather than removing it.
 * destroyViews() hands every cached view to its page's onDestroyView and clears the cache;
 * setContentPage and setCount both call it. Section open and close events from the content page
 * are recorded, applied to every existing content view, and replayed onto views created later. A
 * horizontal fling calls setCurrentItem, which hides the old view, requests a layout so the new
 * page is populated, and notifies the listener.
 */
package com.ixdalio.meteocommon.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Pages through the days (the content page) with an ad page at NATIVE_AD_POSITION when ad
 * positions are set. Page views are made when the page is first laid out and kept until destroy.
 * A horizontal fling moves to the next or previous page.
 */
public class Pager extends FrameLayout implements Page.OnSectionListener {

    /** The position of the ad page, after the first two days. */
    public static Integer NATIVE_AD_POSITION = 2;

    /** The ad position of the last pager set up, which getPositionForId follows. */
    private static Integer adPosition = null;

    /**
     * One dot per day, the selected one filled.
     */
    public static class Dots extends LinearLayout {

        public Dots(Context context) {
            super(context);
        }

        /**
         * Rebuilds the dots from scratch and marks the first one active, whatever dot was active
         * before.
         */
        public void setCount(int count) {
            removeAllViews();
            // The dot size is 6 dp in pixels. At density 2, each dot is 12 px wide with 6 px
            // margins, so it takes 24 px along the row.
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LayoutParams params = new LayoutParams(size, size);
                params.setMargins(size / 2, size / 2, size / 2, size / 2);
                addView(dot, params);
            }
            setActiveDot(0);
        }

        public void setActiveDot(int index) {
            for (int i = 0; i < getChildCount(); i++) {
                // Each call builds a fresh drawable for every dot, so a dot's colour depends only
                // on whether its index matches.
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                // The active dot is opaque white; the others are partly transparent white.
                dot.setColor(i == index ? Color.WHITE : 0x66FFFFFF);
                getChildAt(i).setBackground(dot);
            }
        }
    }

    private final Activity activity;
    private final Dots dots;
    private final GestureDetector gestureDetector;
    /**
     * Keyed by page position, not by day index, so the ad page has its own entry. A view stays
     * here, hidden when off screen, until destroyViews.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    /**
     * The indices of the sections open now, kept so that views created later open the same
     * sections.
     */
    private final Set<Integer> openSections = new HashSet<Integer>();
    private Page contentPage;
    private Page adPage;
    /**
     * This instance's ad position. Unlike the static adPosition, another pager cannot overwrite
     * it.
     */
    private Integer pagerAdPosition;
    private int dayCount;
    private int currentItem = 0;
    private Page.OnPageReallySelectedListener listener;

    public Pager(Activity activity, Dots dots) {
        super(activity);
        this.activity = activity;
        this.dots = dots;
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only when it is more horizontal than vertical. A negative
                // velocityX, meaning the finger moved left, goes to the next page.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // No range check is needed here: setCurrentItem ignores positions before the
                    // first page or past the last one.
                    setCurrentItem(currentItem + (velocityX < 0 ? 1 : -1));
                    return true;
                }
                return false;
            }
        });
    }

    /** Day index to page position, with the ad page of the last pager set up. */
    public static int getPositionForId(int dayIndex) {
        // With adPosition 2, days 0 and 1 stay at positions 0 and 1, and day 2 moves to position
        // 3, past the ad. With adPosition null, the day index is returned unchanged.
        return adPosition != null && dayIndex >= adPosition ? dayIndex + 1 : dayIndex;
    }

    /** Null for no ad page; the second position is not used. */
    public void setNativeAdPositions(Integer position, Integer secondPosition) {
        pagerAdPosition = position;
        // Copied to the static field so that getPositionForId, which has no instance, follows the
        // pager set up most recently.
        adPosition = position;
    }

    public void setAdPage(Page page) {
        adPage = page;
        // Gives the page a reference back to this pager.
        page.pager = this;
    }

    public void setContentPage(Page page) {
        // Runs before contentPage is replaced, so the old views are destroyed by the page that
        // created them.
        destroyViews();
        contentPage = page;
        page.pager = this;
        page.sectionListener = this;
        // The next measure pass runs populate(), which creates the current view with the new page.
        requestLayout();
    }

    public Page getContentPage() {
        return contentPage;
    }

    public void setCount(int dayCount) {
        // Must run before dayCount changes, because hasAdPage and getDayIndex depend on dayCount.
        // Destroying afterwards could route a view to the wrong page.
        destroyViews();
        this.dayCount = dayCount;
        dots.setCount(dayCount);
        requestLayout();
    }

    public int getCount() {
        // For example, 10 days with the ad at position 2 give 11 pages.
        return hasAdPage() ? dayCount + 1 : dayCount;
    }

    private boolean hasAdPage() {
        // The ad may sit at dayCount, which makes it the last page. A position past that gives no
        // ad page at all.
        return adPage != null && pagerAdPosition != null && pagerAdPosition <= dayCount;
    }

    /** -1 for the ad page. */
    public int getDayIndex(int position) {
        if (!hasAdPage() || position < pagerAdPosition) {
            return position;
        }
        // With the ad at 2: positions 0 and 1 give days 0 and 1, position 2 gives -1, position 3
        // gives day 2, and position 10 gives day 9.
        return position == pagerAdPosition ? -1 : position - 1;
    }

    private Page getPage(int position) {
        // Returns null while the page needed has not been set, so callers check for null.
        return getDayIndex(position) == -1 ? adPage : contentPage;
    }

    public void setOnPageReallySelectedListener(Page.OnPageReallySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Moves to a page; the listener hears of a real change. Out of range positions are ignored.
     */
    public void setCurrentItem(int position) {
        // Ignoring the current position keeps the listener limited to real changes.
        if (position == currentItem || position < 0 || position >= getCount()) {
            return;
        }
        // Animations are stopped before the page is hidden. The view is then set GONE but kept in
        // views, so returning to this page reuses it.
        View old = views.get(currentItem);
        if (old != null && getPage(currentItem) != null) {
            getPage(currentItem).stopAnimations(old, currentItem, getDayIndex(currentItem));
            getPage(currentItem).hidePage(old, currentItem, getDayIndex(currentItem));
            old.setVisibility(GONE);
        }
        currentItem = position;
        // The new page is not shown here; the layout pass runs populate(), which creates or
        // reveals it.
        requestLayout();
        if (listener != null) {
            // For the ad page, the day index passed is -1.
            listener.onPageReallySelected(position, position, getDayIndex(position));
        }
    }

    /** Makes the current page's view when needed and shows it. */
    private void populate() {
        Page page = getPage(currentItem);
        // Also covers a currentItem that a smaller setCount has left out of range.
        if (page == null || currentItem >= getCount()) {
            return;
        }
        int dayIndex = getDayIndex(currentItem);
        View view = views.get(currentItem);
        if (view == null) {
            view = page.onCreateView(activity.getLayoutInflater(), this, currentItem, dayIndex, false);
            views.put(currentItem, view);
            addView(view);
            // Opens on the new view every section already open on the other pages.
            for (int section : openSections) {
                page.openSection(view, currentItem, dayIndex, section);
            }
        } else if (view.getVisibility() == VISIBLE) {
            return;
        }
        // A cached view that was GONE is shown again and its animations restart, without being
        // recreated.
        view.setVisibility(VISIBLE);
        page.showPage(view, currentItem, dayIndex);
        page.startAnimations(view, currentItem, dayIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before super.onMeasure, so a view added here is measured in the same pass.
        populate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Refreshes every content page made so far. */
    public void refreshContentPages() {
        if (contentPage == null) {
            return;
        }
        // Only views created so far are refreshed, and the ad view is skipped. setRefreshDone is
        // called even when no view exists.
        for (int i = 0; i < views.size(); i++) {
            int position = views.keyAt(i);
            if (getDayIndex(position) != -1) {
                contentPage.refresh(views.valueAt(i), position, getDayIndex(position));
            }
        }
        contentPage.setRefreshDone();
    }

    public void startAnimations(int position) {
        View view = views.get(position);
        if (view != null && getPage(position) != null) {
            getPage(position).startAnimations(view, position, getDayIndex(position));
        }
    }

    public void stopAnimations(int position) {
        View view = views.get(position);
        if (view != null && getPage(position) != null) {
            getPage(position).stopAnimations(view, position, getDayIndex(position));
        }
    }

    @Override
    public void onSectionOpened(int index) {
        // A HashSet, so opening the same section twice records it once.
        openSections.add(index);
        forEachContentView(index, true);
    }

    @Override
    public void onSectionClosed(int index) {
        openSections.remove(index);
        forEachContentView(index, false);
    }

    /**
     * Applies the change to every cached content view, including hidden ones, so all pages show
     * the same sections.
     */
    private void forEachContentView(int section, boolean open) {
        for (int i = 0; i < views.size(); i++) {
            int position = views.keyAt(i);
            if (getDayIndex(position) != -1) {
                if (open) {
                    contentPage.openSection(views.valueAt(i), position, getDayIndex(position), section);
                } else {
                    contentPage.closeSection(views.valueAt(i), position, getDayIndex(position), section);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A true result, which here comes from onFling, makes the pager take the rest of the
        // gesture from the child.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Takes the gestures no page takes (the ad page's), so a fling moves from every page. The
     * down event already went to the detector through onInterceptTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the pager receiving the rest of a gesture that no child took, so
        // the up event can reach onFling.
        return true;
    }

    /**
     * Uses getPage and getDayIndex with the current fields, so it must run before contentPage,
     * adPage or dayCount change.
     */
    private void destroyViews() {
        for (int i = 0; i < views.size(); i++) {
            int position = views.keyAt(i);
            Page page = getPage(position);
            if (page != null) {
                page.onDestroyView(views.valueAt(i), position, getDayIndex(position));
            }
        }
        // The map and the children are cleared together, so the next populate() recreates the
        // current view.
        views.clear();
        removeAllViews();
    }

    public void destroy() {
        destroyViews();
    }
}
