package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that slides to new items and lets its content be pulled past the end by up to maxY.
 */
public class ListViewRebound extends ListView {
    private int lastMaxY;
    private int maxY;

    public ListViewRebound(Context context) {
        super(context);
    }

    public ListViewRebound(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLastMaxY() {
        return lastMaxY;
    }

    public void setLastMaxY(int lastMaxY) {
        this.lastMaxY = lastMaxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    /**
     * Slides the content by dy pixels over |duration| ms.
     */
    public void snapBy(int dy, int duration) {
        smoothScrollBy(dy, Math.abs(duration));
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxY, isTouchEvent);
    }
}
