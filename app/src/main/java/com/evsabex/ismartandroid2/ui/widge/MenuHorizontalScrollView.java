/*
 * Lets the scroll view follow the finger as usual, then on release or cancel settles it fully open
 * at the menu's width or back at 0. The menu is looked up by id within this view's own subtree.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A row that slides sideways to show its menu (the child named by setMenuId): released past half
 * the menu's width it opens fully, otherwise it closes.
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {
    private int mMenuId;
    private MenuHorizontalScrollViewListener mListener;

    public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setMenuId(int menuId) {
        mMenuId = menuId;
    }

    public void setListener(MenuHorizontalScrollViewListener listener) {
        mListener = listener;
    }

    public void hideMenu() {
        smoothScrollTo(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Super runs first so dragging scrolls as usual; this method only adds the settle step.
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            View menu = findViewById(mMenuId);
            int width = menu == null ? 0 : menu.getWidth();
            // With a 200-pixel menu, a release at scroll 120 opens the menu and tells the
            // listener, while a release at 100 closes it. A missing or 0-wide menu always closes.
            if (width > 0 && getScrollX() > width / 2) {
                smoothScrollTo(width, 0);
                if (mListener != null) {
                    mListener.onShowMenu(this);
                }
            } else {
                hideMenu();
            }
            return true;
        }
        return handled;
    }

    public interface MenuHorizontalScrollViewListener {
        void onShowMenu(MenuHorizontalScrollView view);
    }
}
