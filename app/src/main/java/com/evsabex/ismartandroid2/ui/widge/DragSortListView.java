/*
 * Lets a controller move one row at a time. startDrag records the source row and gets a view from
 * the FloatViewManager. dragTo moves that view, and stopDrag finds the row under the drop point
 * and hands both positions to the DropListener. mFrom doubles as the drag flag, and dispatchDraw
 * draws mFloatView over the rows only while it is set.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are dragged to a new place: a controller starts the drag (startDrag), moves
 * it (dragTo) and drops it (stopDrag) over the row that takes its place; the drop listener moves
 * the data. While dragging, the float view manager's view is drawn under the finger.
 */
public class DragSortListView extends ListView {
    private FloatViewManager mFloatViewManager;
    private DropListener mDropListener;
    private View mFloatView;
    /**
     * INVALID_POSITION here means no drag is running; isDragging reads nothing else.
     */
    private int mFrom = INVALID_POSITION;
    private final Point mFloatPoint = new Point();
    private final Point mTouchPoint = new Point();

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public boolean isDragging() {
        return mFrom != INVALID_POSITION;
    }

    public boolean startDrag(int position) {
        // A second drag is refused while one runs, so the first drag's view is never replaced.
        if (mFloatViewManager == null || isDragging()) {
            return false;
        }
        mFrom = position;
        mFloatView = mFloatViewManager.onCreateFloatView(position);
        return true;
    }

    public void dragTo(int x, int y) {
        mTouchPoint.set(x, y);
        // Each move restarts the float point at x 0 and the finger's y, and the manager may shift
        // it before dispatchDraw uses it.
        mFloatPoint.set(0, y);
        mFloatViewManager.onDragFloatView(mFloatView, mFloatPoint, mTouchPoint);
        invalidate();
    }

    public void stopDrag(int x, int y) {
        int to = pointToPosition(x, y);
        int from = mFrom;
        // The drag ends before the listener runs, so isDragging is already false inside drop.
        mFrom = INVALID_POSITION;
        mFloatViewManager.onDestroyFloatView(mFloatView);
        mFloatView = null;
        invalidate();
        // A drop over no row, such as the empty space under the last one, calls nothing, and
        // neither does a drop back onto the source row.
        if (to != INVALID_POSITION && to != from && mDropListener != null) {
            mDropListener.drop(from, to);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatView != null) {
            // Sizes the view to the list's width at its natural height whenever the widths differ,
            // which includes the first draw, when it is still 0 wide.
            if (mFloatView.getWidth() != getWidth()) {
                mFloatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mFloatView.layout(0, 0, mFloatView.getMeasuredWidth(), mFloatView.getMeasuredHeight());
            }
            canvas.save();
            // Centres the view vertically on the float point: y 300 with a height of 80 puts its
            // top at 260.
            canvas.translate(mFloatPoint.x, mFloatPoint.y - mFloatView.getHeight() / 2);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

        void onDestroyFloatView(View floatView);
    }

    public interface DropListener {
        void drop(int from, int to);
    }
}
