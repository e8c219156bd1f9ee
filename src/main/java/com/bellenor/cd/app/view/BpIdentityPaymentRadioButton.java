package com.bellenor.cd.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The radio button inside one payment-method row (a checkable layout) of BpPaymentMethodsView.
 * The row takes the clicks and is the one that is checked; this button only shows the row's
 * checked state, so it is neither clickable nor focusable itself. The row sets it checked together
 * with itself; on attach and on drawable-state changes it also takes over the row's state.
 */
public class BpIdentityPaymentRadioButton extends AppCompatRadioButton {

    public BpIdentityPaymentRadioButton(Context context) {
        super(context);
        init();
    }

    public BpIdentityPaymentRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BpIdentityPaymentRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(false);
        setFocusable(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        syncWithRow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        syncWithRow();
    }

    /**
     * Takes over the checked state of the nearest checkable ancestor (the row), if there is one.
     */
    private void syncWithRow() {
        Checkable row = findCheckableRow();
        if (row != null && row.isChecked() != isChecked()) {
            setChecked(row.isChecked());
        }
    }

    private Checkable findCheckableRow() {
        ViewParent p = getParent();
        while (p != null) {
            if (p instanceof Checkable) return (Checkable)p;
            p = p.getParent();
        }
        return null;
    }
}
