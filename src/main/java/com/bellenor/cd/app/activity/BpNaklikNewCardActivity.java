/*
 * Lets the user create a new NaKlik card by typing a card name, choosing its colour from a dialog
 * of fixed swatches, and confirming with the agree-and-pay button. The chosen colour is held in
 * naklikColor. setNaklikColor keeps it in step with the card preview, and it survives recreation
 * through the saved-instance bundle. Confirming sends an "AddNaKlikCard" request through the task
 * handler with the name, the colour and a default flag. onTaskCompleted then either returns the
 * parsed card list to the caller as the activity result and finishes, or shows the error and keeps
 * the screen open.
 */
package com.bellenor.cd.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsNaKlikList;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.drawable.BankCardDrawable;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.ColorUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cz.cd.mujvlak.an.R;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class BpNaklikNewCardActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {

    private GlobalContext gct;
    private EditText editCardName;
    private View rootColor;
    private ImageView imgNaklikCard;
    private Button btnAgreeAndPay;

    /**
     * Colour int currently shown on the card preview. Only setNaklikColor writes it,
     * onSaveInstanceState saves it, and the add request sends it.
     */
    private int naklikColor;

    ///////////////////////
    // Lifecycle methods //
    ///////////////////////

    public static Intent createIntent(Context context) {
        return new Intent(context, BpNaklikNewCardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_naklik_new_card_activity);

        editCardName = findViewById(R.id.edit_card_name);
        rootColor = findViewById(R.id.root_color);
        imgNaklikCard = findViewById(R.id.img_naklik_card);
        btnAgreeAndPay = findViewById(R.id.btn_agree_and_pay);

        gct = GlobalContext.get();

        // Re-evaluates the button after every edit, so it is enabled only while the name field has
        // text.
        editCardName.addTextChangedListener(new ViewUtils.TextWatcherSimple() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshBtnAgreeAndPayEnabled();
            }
        });


        TextView txtNakilkInfo2 = (TextView)findViewById(R.id.txt_naklik_info2);
        // The second info text contains links, and this movement method makes them clickable.
        txtNakilkInfo2.setMovementMethod(BetterLinkMovementMethod.getInstance());

        rootColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the colour picker, whose swatches call setNaklikColor on this activity
                // directly.
                new BpNaklikColorPickerDialog().show(getFragmentManagerForDialogs(), "ColorDialog");
            }
        });

        btnAgreeAndPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while any task is running, so a second tap during the request
                // cannot start a duplicate AddNaKlikCard call.
                if (!getTaskHandler().containsAnyTask()) {
                    try {
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("sName", editCardName.getText().toString());
                        // The colour is sent as its HTML colour string with every '#' removed.
                        jsonParam.put("sColor", ColorUtils.getHtmlColor(naklikColor).replace("#", ""));
                        jsonParam.put("bNewIsDefault", true);

                        IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsNaKlikList> param = new IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsNaKlikList>(
                                3, "AddNaKlikCard", jsonParam) {
                            @Override
                            protected IpwsBuyProcess$IpwsNaKlikList parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject resultJson) throws JSONException {
                                // Builds the returned card list from the reply's "d" object.
                                return new IpwsBuyProcess$IpwsNaKlikList(JSONUtils.optJSONObjectNotNull(resultJson, "d"));
                            }
                        };

                        // The progress dialog is shown before the task starts and is hidden in
                        // onTaskCompleted under the same task key.
                        getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
                        getTaskHandler().executeTask("TASK_ADD_NAKLIK_CARD", param, null, false);
                    } catch (JSONException ex) {
                        throw new RuntimeException();
                    }
                }
            }
        });

        // Ties the preview width to its laid-out height in a 176:112 ratio. A height of 112 px
        // gives width 176, and 200 px gives round(314.29) = 314.
        imgNaklikCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int oldHeight;

            @Override
            public void onGlobalLayout() {
                int curHeight = imgNaklikCard.getHeight();
                // Skips layout passes where the image has not been measured yet (height 0).
                if (curHeight > 0 && curHeight != oldHeight) {
                    // keep the card's 176:112 aspect ratio
                    int width = Math.round(curHeight * 176 / 112.0F);
                    // The width is only changed when it differs, because requestLayout causes
                    // another global layout pass. Setting it every time would keep scheduling
                    // layouts.
                    if (width != imgNaklikCard.getLayoutParams().width) {
                        imgNaklikCard.getLayoutParams().width = width;
                        imgNaklikCard.requestLayout();
                    }
                }
            }
        });


        // After recreation the colour comes back from the saved bundle, and on first start the red
        // swatch is the default. Both paths go through setNaklikColor, so the preview and the
        // colour's spoken name are set too.
        if (savedInstanceState != null) {
            setNaklikColor(savedInstanceState.getInt("naklikColor"));
        }
        else {
            setNaklikColor(ContextCompat.getColor(this, R.color.naklik_red));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Recomputes the button state whenever the screen starts, so it matches whatever text the
        // name field holds before any edit fires the watcher.
        refreshBtnAgreeAndPayEnabled();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt("naklikColor", naklikColor);
    }

    @Override
    public String getOptTrackScreenName() {
        return "AddNaKlik";
    }

    @Override
    public void onTaskCompleted(String taskKey, TaskInterfaces$ITaskResult result, Bundle processObjs) {
        // Only the add-card key is expected here, and any other key throws.
        if (taskKey.equals("TASK_ADD_NAKLIK_CARD")) {
            // Closed for both outcomes, matching the dialog shown when the request started.
            getSimpleDialogs().hideProgressDialog();

            // On success the parsed card list is handed back as a parcelable result with RESULT_OK
            // and the screen closes. On failure the error is shown and the user can retry with the
            // same input.
            if (result.isValidResult()) {
                //noinspection unchecked
                ActivityUtils.setResultParcelable(this, RESULT_OK, ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsNaKlikList>)result).getValue());
                finish();
            }
            else {
                getSimpleDialogs().showErrorMsg(gct, result, false);
            }
        }
        else {
            throw new Exceptions$NotImplementedException();
        }
    }

    // Other methods //

    private void refreshBtnAgreeAndPayEnabled() {
        // The only rule for the button is a non-empty name, so a name of spaces alone still
        // enables it.
        btnAgreeAndPay.setEnabled(editCardName.getText().length() > 0);
    }

    private void setNaklikColor(int colorInt) {
        // A new drawable is built on every change, with an empty string and the given colour.
        BankCardDrawable naklikCard = new BankCardDrawable(this, "", colorInt);
        imgNaklikCard.setImageDrawable(naklikCard);
        // The colour's name becomes the swatch's content description, so screen readers announce
        // the current choice.
        rootColor.setContentDescription(StringUtils.getNaklikColorName(colorInt));
        naklikColor = colorInt;
    }

    /////////////////////
    // Inner dialogs   //
    /////////////////////

    public static class BpNaklikColorPickerDialog extends BaseDialogFragmentExt {

        /**
         * Builds a Material dialog with sixteen swatch buttons, each bound to one colour resource.
         * Cancel only dismisses and leaves the colour unchanged.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());

            // Inflated with no parent because the dialog builder supplies the container through
            // setView.
            View layout = getLayoutInflater().inflate(R.layout.bp_naklik_color_picker_dialog, null, false);
            setupButton(layout, R.id.btn_naklik_red, R.color.naklik_red);
            setupButton(layout, R.id.btn_naklik_pink, R.color.naklik_pink);
            setupButton(layout, R.id.btn_naklik_purple, R.color.naklik_purple);
            setupButton(layout, R.id.btn_naklik_indigo, R.color.naklik_indigo);
            setupButton(layout, R.id.btn_naklik_blue, R.color.naklik_blue);
            setupButton(layout, R.id.btn_naklik_light_blue, R.color.naklik_light_blue);
            setupButton(layout, R.id.btn_naklik_cyan, R.color.naklik_cyan);
            setupButton(layout, R.id.btn_naklik_turquoise, R.color.naklik_turquoise);
            setupButton(layout, R.id.btn_naklik_green, R.color.naklik_green);
            setupButton(layout, R.id.btn_naklik_lime, R.color.naklik_lime);
            setupButton(layout, R.id.btn_naklik_orange, R.color.naklik_orange);
            setupButton(layout, R.id.btn_naklik_brown, R.color.naklik_brown);
            setupButton(layout, R.id.btn_naklik_brown_light, R.color.naklik_brown_light);
            setupButton(layout, R.id.btn_naklik_gray_light, R.color.naklik_gray_light);
            setupButton(layout, R.id.btn_naklik_blue_gray, R.color.naklik_blue_gray);
            setupButton(layout, R.id.btn_naklik_gray, R.color.naklik_gray);

            builder.setView(layout);
            builder.setTitle(R.string.bp_naklik_card_color_prompt);
            builder.setNegativeButton(android.R.string.cancel, (dlg, which) -> dismiss());

            return builder.create();
        }

        /**
         * Wires one swatch: its content description is the colour's name, and a tap passes the
         * resolved colour to the host activity and closes the dialog. The cast means the dialog
         * must be shown from a BpNaklikNewCardActivity. When the fragment is detached and
         * getActivity() is null, a tap does nothing.
         */
        private void setupButton(View layout, int buttonId, int colorId) {
            View btn = layout.findViewById(buttonId);
            btn.setContentDescription(StringUtils.getNaklikColorName(ContextCompat.getColor(layout.getContext(), colorId)));
            btn.setOnClickListener(v -> {
                if (getActivity() != null) {
                    ((BpNaklikNewCardActivity)getActivity()).setNaklikColor(ContextCompat.getColor(v.getContext(), colorId));
                    dismiss();
                }
            });
        }
    }

}
