/*
 * Builds the whole screen in its constructor: a vertical layout holding an optional title bar
 * (left button, a weighted title container, right button) above the content. Two hidden ListViews
 * are then stacked over it at start and end, each 80% of the screen width. toggle shows at most
 * one menu at a time and records it in openedMenu. Each open or close calls the listener's start
 * and completed callbacks around a plain visibility change. Row taps go to the MenuListAdapter of
 * the tapped list.
 */
package com.ixdalio.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixdalio.android.menu.MenuListAdapter;

/**
 * The screen of a DoubleSideMenuActivity: a title bar (menu button, title, right button) above
 * the content, and a side menu on each side that opens over them.
 */
public class DoubleSlideHolder extends FrameLayout {

    /**
     * Both callbacks run synchronously from toggle and close, start just before the visibility
     * change and completed just after, with no animation between them.
     */
    public interface OnSlideListener {

        void onSlideStart(boolean isOpening);

        /** openingFinished: true once a menu is open, false once it is closed. */
        void onSlideCompleted(boolean openingFinished);
    }

    private final FrameLayout titleContainer;
    private final Button leftButton;
    private final Button rightButton;
    private final ListView leftMenu;
    private final ListView rightMenu;
    /**
     * Null while both menus are hidden; otherwise leftMenu or rightMenu, the only one that is
     * VISIBLE.
     */
    private ListView openedMenu;
    private OnSlideListener onSlideListener;

    public DoubleSlideHolder(Context context, View content, boolean withTitleBar) {
        super(context);
        // Converts dp to pixels: at density 2 the 56 dp title bar is 112 px high.
        float density = getResources().getDisplayMetrics().density;

        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(0xFF1E4F8A);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        // Tablets swap the sides (DoubleSideMenuActivity): the search opens on the left.
        boolean tablet = getResources().getBoolean(R.bool.isTablet);
        leftButton = new Button(context);
        leftButton.setText(tablet ? "Search" : "Menu");
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLeft();
            }
        });
        titleContainer = new FrameLayout(context);
        rightButton = new Button(context);
        rightButton.setText(tablet ? "Menu" : "Search");
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRight();
            }
        });
        titleBar.addView(leftButton);
        // Zero width with weight 1 lets the title container take all the room between the two
        // buttons.
        titleBar.addView(titleContainer, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(rightButton);
        // Without a title bar the buttons and container are still built, so setTitleView and the
        // button setters work but show nothing.
        if (withTitleBar) {
            main.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (56 * density)));
        }
        // Zero height with weight 1 makes the content fill everything below the bar.
        main.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(main, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // For example, a 1080 px wide screen gives 864 px menus.
        int menuWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        // Added after main, so the menus draw above the content, because a FrameLayout stacks
        // children in the order they are added.
        leftMenu = addMenu(context, menuWidth, Gravity.START);
        rightMenu = addMenu(context, menuWidth, Gravity.END);
    }

    private ListView addMenu(Context context, int width, int gravity) {
        final ListView menu = new ListView(context);
        menu.setBackgroundColor(Color.WHITE);
        // GONE, so the menu neither shows nor takes touches until toggle opens it.
        menu.setVisibility(GONE);
        // The tap handler casts to MenuListAdapter, so only that adapter type may be set on these
        // lists.
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MenuListAdapter) menu.getAdapter()).onItemClick(position);
            }
        });
        addView(menu, new LayoutParams(width, LayoutParams.MATCH_PARENT, gravity));
        return menu;
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public void setTitleView(View titleView) {
        // Holds one title view at a time; the previous one is dropped.
        titleContainer.removeAllViews();
        // A view can have only one parent, and addView throws IllegalStateException for a view
        // that still has one, so it is detached first.
        if (titleView.getParent() != null) {
            ((android.view.ViewGroup) titleView.getParent()).removeView(titleView);
        }
        titleContainer.addView(titleView);
    }

    public void setLeftMenuAdapter(MenuListAdapter adapter) {
        leftMenu.setAdapter(adapter);
    }

    public void setRightMenuAdapter(MenuListAdapter adapter) {
        rightMenu.setAdapter(adapter);
    }

    /** The background of the button that opens the search (the left one on tablets). */
    public void setRightButtonBackgroundResource(int resId) {
        (getResources().getBoolean(R.bool.isTablet) ? leftButton : rightButton).setBackgroundResource(resId);
    }

    public boolean isOpened() {
        return openedMenu != null;
    }

    public void toggleLeft() {
        toggle(leftMenu);
    }

    public void toggleRight() {
        toggle(rightMenu);
    }

    private void toggle(ListView menu) {
        // Toggling the menu that is already open closes it.
        if (openedMenu == menu) {
            close();
        } else {
            // Closing first hides the other menu and notifies in order. With right open,
            // toggleLeft calls onSlideStart(false), onSlideCompleted(false), then
            // onSlideStart(true), onSlideCompleted(true).
            close();
            hideKeyboard();
            if (onSlideListener != null) {
                onSlideListener.onSlideStart(true);
            }
            menu.setVisibility(VISIBLE);
            openedMenu = menu;
            if (onSlideListener != null) {
                onSlideListener.onSlideCompleted(true);
            }
        }
    }

    public void close() {
        // Does nothing when no menu is open, so the listener is not called.
        if (openedMenu != null) {
            hideKeyboard();
            if (onSlideListener != null) {
                onSlideListener.onSlideStart(false);
            }
            openedMenu.setVisibility(GONE);
            openedMenu = null;
            if (onSlideListener != null) {
                onSlideListener.onSlideCompleted(false);
            }
        }
    }

    /**
     * Uses this holder's window token, so the soft keyboard of any focused field in the window is
     * dismissed.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
