/*
 * Turns touches on a DragSortListView into drag calls. A down event starts a drag only when it
 * lands inside a row's drag handle. While the list reports a drag in progress, moves go to dragTo,
 * and up or cancel goes to stopDrag. As a FloatViewManager it supplies no float view and ignores
 * float updates.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Drives the drags of a DragSortListView from its touches: a touch down on a row's drag handle
 * (the view with dragHandleId) starts a drag, moves follow it and the release drops it.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    /**
     * Returned when no row, or no handle, lies under the touch.
     */
    public static final int MISS = -1;
    private final DragSortListView mDslv;
    private final int mDragHandleId;

    public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
        mDslv = dslv;
        mDragHandleId = dragHandleId;
    }

    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    public int dragHandleHitPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // pointToPosition gives an adapter position, while getChildAt needs an index among the
        // visible children, hence the subtraction. For example, position 12 with first visible
        // position 10 is child 2.
        int position = mDslv.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return MISS;
        }
        View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(mDragHandleId);
        if (handle == null) {
            return MISS;
        }
        Rect r = new Rect();
        // getDrawingRect is in the handle's own coordinates; the offset moves it into the list's
        // coordinates, the same space as the touch's x and y.
        handle.getDrawingRect(r);
        mDslv.offsetDescendantRectToMyCoords(handle, r);
        return r.contains(x, y) ? position : MISS;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = startDragPosition(ev);
                // True consumes the touch and keeps it from the list's own handling; a miss, or a
                // startDrag that refuses, lets the list handle the touch.
                return position != MISS && mDslv.startDrag(position);
            case MotionEvent.ACTION_MOVE:
                if (mDslv.isDragging()) {
                    mDslv.dragTo((int) ev.getX(), (int) ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDslv.isDragging()) {
                    mDslv.stopDrag((int) ev.getX(), (int) ev.getY());
                    return true;
                }
                break;
        }
        // Events outside a drag fall through to the list.
        return false;
    }

    @Override
    public View onCreateFloatView(int position) {
        // No float view is built here.
        return null;
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
    }
}
