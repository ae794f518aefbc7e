/*
 * Wraps whatever content view a subclass sets in a DoubleSlideHolder, unless setWrapContentView
 * turned that off, and passes the side-menu adapters, the title view, the slide listener and the
 * back key on to that holder. The wrapping flags are read only inside setContentView, so they must
 * be set before it. The menu, title-view, button-background and toggleRight calls use the holder
 * directly, so they need a wrapped setContentView first. setOnSlideListener alone may come
 * earlier, because the listener is stored and handed to each new holder. The four abstract store
 * getters feed getLocalizedMenuItems.
 */
package com.ixdalio.android;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;

import java.util.List;

/**
 * An activity whose content, when wrapped, sits in a DoubleSlideHolder: a title bar and a side
 * menu on each side. The title set with setTitle shows in the title view's text.
 */
public abstract class DoubleSideMenuActivity extends Activity {

    /**
     * Null until setContentView runs with wrapping on; after that it is the holder from the latest
     * such call.
     */
    private DoubleSlideHolder slideHolder;
    private boolean wrapContentView = true;
    private boolean withTitleBar = true;
    /**
     * Kept here so that a holder built after this is set still gets it in setContentView.
     */
    private DoubleSlideHolder.OnSlideListener onSlideListener;
    private MenuListAdapter leftMenuAdapter;
    private MenuListAdapter rightMenuAdapter;
    private View titleView;
    private int titleTextViewId;

    public abstract List<MenuListItem> getGoogleMenuItems();

    public abstract List<MenuListItem> getAmazonMenuItems();

    public abstract List<MenuListItem> getSamsungMenuItems();

    public abstract List<MenuListItem> getHuaweiMenuItems();

    /**
     * The cross-promotion items of a store: 0 Google, 1 Amazon, 2 Samsung, 4 Huawei; null for
     * another.
     */
    public List<MenuListItem> getLocalizedMenuItems(int store) {
        switch (store) {
            case 0:
                return getGoogleMenuItems();
            case 1:
                return getAmazonMenuItems();
            case 2:
                return getSamsungMenuItems();
            case 4:
                return getHuaweiMenuItems();
            default:
                return null;
        }
    }

    public void setWrapContentView(boolean wrap) {
        // One flag drives both settings, so turning wrapping off this way also turns the title bar
        // off.
        setWrapContentView(wrap, wrap);
    }

    /**
     * Whether the next content views go in a slide holder, and whether it has a title bar.
     */
    public void setWrapContentView(boolean wrap, boolean withTitleBar) {
        // Only the next setContentView reads these; a holder that is already built keeps its title
        // bar as it is.
        this.wrapContentView = wrap;
        this.withTitleBar = withTitleBar;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent leaves the view free to be added to a holder, and going
        // through setContentView(View) applies the wrapping.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        if (wrapContentView) {
            // Every wrapped call builds a new holder; adapters and title view given to an earlier
            // holder are not copied onto it.
            slideHolder = new DoubleSlideHolder(this, view, withTitleBar);
            slideHolder.setOnSlideListener(onSlideListener);
            view = slideHolder;
        }
        super.setContentView(view);
    }

    public DoubleSlideHolder getSlideHolder() {
        return slideHolder;
    }

    public void setOnSlideListener(DoubleSlideHolder.OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
        if (slideHolder != null) {
            slideHolder.setOnSlideListener(onSlideListener);
        }
    }

    /** Tablets swap the sides: the right (search) menu opens on the left. */
    public void setLeftSideMenu(MenuListAdapter adapter) {
        // On a tablet isTablet is true, so left is false and the adapter goes to the holder's
        // right menu; on a phone it goes to the left one.
        setSideMenu(adapter, !getResources().getBoolean(R.bool.isTablet));
    }

    public void setRightSideMenu(MenuListAdapter adapter) {
        setSideMenu(adapter, getResources().getBoolean(R.bool.isTablet));
    }

    /**
     * The fields are filled by physical side, so on a tablet getLeftMenuAdapter returns what
     * setRightSideMenu was given; the holder must exist.
     */
    private void setSideMenu(MenuListAdapter adapter, boolean left) {
        if (left) {
            leftMenuAdapter = adapter;
            slideHolder.setLeftMenuAdapter(adapter);
        } else {
            rightMenuAdapter = adapter;
            slideHolder.setRightMenuAdapter(adapter);
        }
    }

    public MenuListAdapter getLeftMenuAdapter() {
        return leftMenuAdapter;
    }

    public MenuListAdapter getRightMenuAdapter() {
        return rightMenuAdapter;
    }

    public void setRightMenuButtonBackgroundResource(int resId) {
        slideHolder.setRightButtonBackgroundResource(resId);
    }

    public void setTitleView(View titleView, int textViewId) {
        // textViewId is looked up inside titleView each time the title changes.
        this.titleView = titleView;
        this.titleTextViewId = textViewId;
        slideHolder.setTitleView(titleView);
        // Pushes the current title at once, so a title set before the title view existed still
        // shows; color 0 is passed on to the superclass.
        onTitleChanged(getTitle(), 0);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Null until setTitleView, so until then only the Activity keeps the title.
        if (titleView != null) {
            ((TextView) titleView.findViewById(titleTextViewId)).setText(title);
        }
    }

    public boolean isOpened() {
        // An unwrapped activity has no holder, so it is never open and isClosed is always true.
        return slideHolder != null && slideHolder.isOpened();
    }

    public boolean isClosed() {
        return !isOpened();
    }

    public void close() {
        if (slideHolder != null) {
            slideHolder.close();
        }
    }

    /** Back closes an open menu; otherwise it does what it always does. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while a menu is open; a second Back then goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && isOpened()) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void toggleRight() {
        // Needs a holder, like the menu setters.
        slideHolder.toggleRight();
    }

    public void hideKeyboard() {
        if (slideHolder != null) {
            slideHolder.hideKeyboard();
        }
    }
}
