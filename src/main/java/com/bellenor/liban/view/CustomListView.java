package com.bellenor.liban.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that also tells where a visible row stands, so a caller can keep a row in place across
 * a data change (read the offset, change the data, setSelectionFromTop with it).
 */
public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The top of the visible child at childIndex (0 = the first visible position) measured from
     * the list's top padding, in the form setSelectionFromTop takes; 0 when there is no such child.
     */
    public int getVisiblePositionOffset(int childIndex) {
        View v = getChildAt(childIndex);
        return v != null ? v.getTop() - getPaddingTop() : 0;
    }
}
