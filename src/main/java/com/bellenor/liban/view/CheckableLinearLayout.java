package com.bellenor.liban.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A LinearLayout row that is checked as a whole: its checked state shows in its drawable state
 * (state_checked) and is passed down to its direct Checkable children (the row's radio button or
 * check box; checkables nested deeper, e.g. in a footer, keep their own state), and changes are
 * reported to the OnCheckedChangeListener.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean checked = false;
    private boolean broadcasting = false;
    private Common$OnCheckedChangeListener onCheckedChangeListener;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCheckedChangeListener(Common$OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        setCheckedChildren(checked);
        refreshDrawableState();

        // A listener that checks another row may make it call back into this one; the nested
        // call only sets the state.
        if (broadcasting) {
            return;
        }
        broadcasting = true;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
        broadcasting = false;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void setCheckedChildren(boolean checked) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof Checkable) {
                ((Checkable)v).setChecked(checked);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setCheckedChildren(checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putParcelable("superState", super.onSaveInstanceState());
        b.putBoolean("checked", checked);
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle b = (Bundle)state;
            super.onRestoreInstanceState(b.getParcelable("superState"));
            // Restored silently, like the state of the views inside it.
            this.checked = b.getBoolean("checked");
            refreshDrawableState();
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
