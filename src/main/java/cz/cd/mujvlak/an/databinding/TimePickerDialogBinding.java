/*
 * Binds the time_picker_dialog layout, a LinearLayout holding two NumberPicker widgets named
 * hourPicker and minutePicker. inflate(inflater) builds the tree without a parent, and bind
 * requires both pickers, throwing with the resource name of whichever is missing first.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.viewbinding.ViewBindings;

import cz.cd.mujvlak.an.R;

public final class TimePickerDialogBinding {
    private final LinearLayout rootView;

    /**
     * This class sets no range or value on either picker; both keep whatever the layout or caller
     * gives them.
     */
    public final NumberPicker hourPicker;

    public final NumberPicker minutePicker;

    private TimePickerDialogBinding(
            LinearLayout rootView, NumberPicker hourPicker, NumberPicker minutePicker) {
        this.rootView = rootView;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for a tree with no parent, so the root is neither given parent layout params nor
     * attached.
     */
    public static TimePickerDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent supplies only layout params during inflation. The root is attached by addView
     * when attachToParent is true, which needs a non-null parent.
     */
    public static TimePickerDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.time_picker_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TimePickerDialogBinding bind(View rootView) {
        int id;
        // hour_picker is checked first, so if both pickers are absent the exception names
        // hour_picker and minute_picker is never searched.
        missingId: {
            id = R.id.hour_picker;
            NumberPicker hourPicker = ViewBindings.findChildViewById(rootView, id);
            if (hourPicker == null) {
                break missingId;
            }

            id = R.id.minute_picker;
            NumberPicker minutePicker = ViewBindings.findChildViewById(rootView, id);
            if (minutePicker == null) {
                break missingId;
            }

            // The cast requires the root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new TimePickerDialogBinding((LinearLayout) rootView, hourPicker, minutePicker);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
