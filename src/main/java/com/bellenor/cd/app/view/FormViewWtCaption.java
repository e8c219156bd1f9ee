/*
 * A table row that inflates its own layout into itself and exposes the caption TextView. When it
 * is built from XML, it applies caption text and an optional caption background from styled
 * attributes.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableRow;
import android.widget.TextView;

import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class FormViewWtCaption extends TableRow {
    private final TextView txtCaption;

    public FormViewWtCaption(Context context) {
        this(context, null);
    }

    public FormViewWtCaption(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.form_view_wt_caption, this);
        // Turns off baseline alignment so cells are not shifted to line up their text baselines.
        setBaselineAligned(false);
        
        txtCaption = (TextView) findViewById(R.id.txt_caption);
        
        // This is null when the row is built from code, so the caption keeps whatever the layout
        // sets.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormViewWtCaption);
            
            // attribute 0: caption text, attribute 1: caption background
            txtCaption.setText(a.getText(0));
            Drawable d = a.getDrawable(1);
            if (d != null) {
                ViewUtils.setBackgroundDrawableKeepPadding(txtCaption, d);
            }
            
            a.recycle();
        }
    }

	public TextView getTxtCaption() { return txtCaption; }
}
