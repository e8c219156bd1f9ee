/*
 * Shows a read-only summary of the VIK data before it is committed: the photo, the holder's name
 * and birthday, and optionally a parent block. For an OIK-to-VIK conversion it also lists the paid
 * products that will be transferred. The same activityParam decides several things through
 * isOik2vik and whether idk is empty: the step count, the confirm label, the tracking name and
 * what the confirm button does. Editing an existing VIK (idk set, not conversion) goes straight to
 * startConfirmationProcess with an empty consent string. Every other case first opens
 * IkEditVikAgreementsActivity to collect consents.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.view.BpStepsView;
import com.bellenor.cd.app.view.VerticalButtonsPanel;
import com.bellenor.liban.base.Exceptions$NotImplementedException;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

public class IkEditVikConfirmActivity extends IkEditVikConfirmBaseActivity {

    private BpStepsView bpStepsView;
    private ImageView imgIkPhoto;
    private TextView txtHolderInfo;
    private TextView txtParentInfoTitle;
    private TextView txtParentInfo;
    private VerticalButtonsPanel rootIkButtons;
    private TextView txtOik2vikWarning;
    private Button btnConfirm;

    public static Intent createIntent(Context context, IkEditVikActivity.IkEditVikActivityParam p) {
        Intent intent = new Intent(context, IkEditVikConfirmActivity.class);
        return setupIntent(intent, p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ik_edit_vik_confirm_activity);

        bpStepsView = findViewById(R.id.bp_steps_view);
        imgIkPhoto = findViewById(R.id.img_ik_photo);
        txtHolderInfo = findViewById(R.id.txt_holder_info);
        txtParentInfoTitle = findViewById(R.id.txt_parent_info_title);
        txtParentInfo = findViewById(R.id.txt_parent_info);
        rootIkButtons = findViewById(R.id.root_ik_buttons);
        txtOik2vikWarning = findViewById(R.id.txt_oik2vik_warning);
        btnConfirm = findViewById(R.id.btn_confirm);

        setTitle(activityParam.isOik2vik ? R.string.ik_edit_vik_create_new_vik_activity_title : R.string.ik_edit_vik_create_new_activity_title);

        // A non-empty idk without conversion means editing an existing VIK, which skips the
        // agreements step. That gives 2 steps instead of 3.
        bpStepsView.setStepsCount((!TextUtils.isEmpty(activityParam.idk) && !activityParam.isOik2vik) ? 2 : 3);

        // photoJpgData must be non-null here, because its length is read directly.
        imgIkPhoto.setImageBitmap(BitmapFactory.decodeByteArray(activityParam.photoJpgData, 0, activityParam.photoJpgData.length));

        StringBuilder holderInfo = new StringBuilder();
        appendLine(holderInfo, R.string.user_first_and_last_name, activityParam.firstName + " " + activityParam.lastName);
        appendLine(holderInfo, R.string.user_birthday, TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, activityParam.birthday));
        txtHolderInfo.setText(CustomHtml.fromHtml(holderInfo.toString()));

        // A parent birthday equal to TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC hides both
        // parent views. Any other date fills them with the parent's name and birthday.
        if (activityParam.parentBirthday.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC)) {
            txtParentInfoTitle.setVisibility(View.GONE);
            txtParentInfo.setVisibility(View.GONE);
        } else {
            txtParentInfoTitle.setVisibility(View.VISIBLE);
            txtParentInfo.setVisibility(View.VISIBLE);

            StringBuilder parentInfo = new StringBuilder();
            appendLine(parentInfo, R.string.user_first_and_last_name, activityParam.parentFirstName + " " + activityParam.parentLastName);
            appendLine(parentInfo, R.string.user_birthday, TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, activityParam.parentBirthday));
            txtParentInfo.setText(CustomHtml.fromHtml(parentInfo.toString()));
        }

        if (!activityParam.isOik2vik) {
            rootIkButtons.setVisibility(View.GONE);
            txtOik2vikWarning.setVisibility(View.GONE);
        } else {
            rootIkButtons.setVisibility(View.VISIBLE);
            txtOik2vikWarning.setVisibility(View.VISIBLE);

            // btnIdx counts the rows written to the panel. Row 0 is the header. It is followed by
            // one row per paid product, or a single italic secondary-colour row when there are
            // none, then an optional warning row when hasEP is set. For example, two products with
            // hasEP use rows 0 to 3, leaving btnIdx at 4.
            int btnIdx = 0;

            ArrayList<MP.MpProduct> paidProducts = MP.getProducts(activityParam.idk, true);

            rootIkButtons.addOrSetupTextWtOptWarning(btnIdx, getString(R.string.ik_edit_vik_valid_apps_to_transfer_oik2vik), "", true, false, null);
            btnIdx++;
            if (paidProducts.size() > 0) {
                for (MP.MpProduct mpProduct : paidProducts) {
                    rootIkButtons.addOrSetupTextWtOptWarning(btnIdx, getIkButtonText(mpProduct.description, mpProduct.getTextValidity(this), mpProduct.verificationState), "", false, false, null);
                    btnIdx++;
                }
            } else {
                rootIkButtons.addOrSetupTextWtOptWarning(btnIdx, CustomHtml.fromHtml(CustomHtml.getFontColorTag(CustomHtml.getItalicTag(getString(R.string.ik_edit_vik_valid_apps_to_transfer_oik2vik_empty)), ContextCompat.getColor(this, R.color.text_secondary))), "", false, false, null);
                btnIdx++;
            }

            if (activityParam.hasEP) {
                rootIkButtons.addOrSetupTextWtOptWarning(btnIdx, CustomHtml.fromHtml(CustomHtml.getFontColorTag(getString(R.string.ik_edit_vik_electronic_wallet_not_transferable), ContextCompat.getColor(this, R.color.delay_true))), "", false, true, null);
                btnIdx++;
            }
            // Drops any panel rows at or beyond btnIdx, so the panel holds exactly the rows
            // written above.
            rootIkButtons.removeItemsFromIndex(btnIdx);
            rootIkButtons.setupItemsBg(true, true);
        }
        btnConfirm.setText(!TextUtils.isEmpty(activityParam.idk) && !activityParam.isOik2vik ? R.string.ik_edit_vik_confirm_edit : R.string.text_continue);
        btnConfirm.setEnabled(true);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(activityParam.idk) && !activityParam.isOik2vik) {
                    startConfirmationProcess("");
                } else {
                    // Both new creation and conversion still need consents, so they go through the
                    // agreements screen with request code 515.
                    startActivityForResult(IkEditVikAgreementsActivity.createIntent(v.getContext(), activityParam), 515);
                }

            }
        });

    }

    @Override
    public String getOptTrackScreenName() {
        if (activityParam.isOik2vik)
            return "IkOikToVikConfirm";
        else
            return TextUtils.isEmpty(activityParam.idk) ? "IkCreateVikConfirm" : "IkEditVikConfirm";
    }

    /**
     * Builds an HTML fragment: the product name, then the validity in micro text size and
     * secondary colour, then a verified or unverified label. A "<BR />" is added before a part
     * only when something precedes it. For example, an empty validity with state 2 gives name,
     * "<BR />", and the verified label.
     */
    private CharSequence getIkButtonText(String name, String validity, int verificationState) {
        StringBuilder sb = new StringBuilder(name);
        if (!TextUtils.isEmpty(validity)) {
            if (sb.length() > 0) sb.append("<BR />");
            sb.append(CustomHtml.getFontColorTag(CustomHtml.getTextSizeTag(validity, getResources().getDimensionPixelSize(R.dimen.text_micro)), getResources().getColor(R.color.text_secondary)));
        }

        // 0 = no verification info, 1 = unverified, 2 = verified
        if (verificationState != 0) {
            if (sb.length() > 0) sb.append("<BR />");
            switch (verificationState) {
                case 1:
                    sb.append(CustomHtml.getFontColorTag(CustomHtml.getTextSizeTag(getString(R.string.ikapp_unverified_app), getResources().getDimensionPixelSize(R.dimen.text_micro)), getResources().getColor(R.color.delay_true)));
                    break;
                case 2:
                    sb.append(CustomHtml.getFontColorTag(CustomHtml.getTextSizeTag(getString(R.string.ikapp_verified_app), getResources().getDimensionPixelSize(R.dimen.text_micro)), getResources().getColor(R.color.text_secondary)));
                    break;
                default:
                    // Any state outside 0, 1 and 2 throws instead of showing the product row
                    // without a label.
                    throw new Exceptions$NotImplementedException();
            }
        }

        return CustomHtml.fromHtml(sb.toString());
    }

    /**
     * Appends one "Label:   value" entry, with the label in secondary colour and three hard spaces
     * before the value. A newline is added only between entries, not before the first.
     */
    private void appendLine(StringBuilder sb, int strResId, String value) {
        if (sb.length() > 0) sb.append('\n');
        sb.append(CustomHtml.getFontColorTag(getString(strResId), getResources().getColor(R.color.text_secondary)));
        sb.append(":").append(CustomHtml.getHardSpaces2(3));
        sb.append(value);
    }

}
