package com.ixdalio.meteocommon.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and updates the views of a Pager's pages. One Page serves every page of its kind; the
 * Pager calls it with each page's view, position and day index.
 */
public abstract class Page {

    public interface OnPageReallySelectedListener {

        /** dayIndex is -1 for the ad page. */
        void onPageReallySelected(int position, int pageIndex, int dayIndex);
    }

    /** Told when a page opens or closes one of its sections, so the other pages follow. */
    public interface OnSectionListener {

        void onSectionOpened(int index);

        void onSectionClosed(int index);
    }

    protected OnSectionListener sectionListener;
    protected Pager pager;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup parent, int pageIndex, int dayIndex, boolean withSteering);

    public void showPage(View page, int pageIndex, int dayIndex) {
    }

    public void hidePage(View page, int pageIndex, int dayIndex) {
    }

    public void startAnimations(View page, int pageIndex, int dayIndex) {
    }

    public void stopAnimations(View page, int pageIndex, int dayIndex) {
    }

    public void onDestroyView(View page, int pageIndex, int dayIndex) {
    }

    public void refresh(View page, int pageIndex, int dayIndex) {
    }

    public void openSection(View page, int pageIndex, int dayIndex, int index) {
    }

    public void closeSection(View page, int pageIndex, int dayIndex, int index) {
    }

    /** Called after refresh has run on every page. */
    public void setRefreshDone() {
    }
}
