/*
 * Collects the consents needed to finish creating a VIK account (or converting from OIK) and hands
 * them on as one encoded string to startConfirmationProcess. Two required checkboxes (VIK terms
 * and privacy policy) block confirmation until checked. The age checkbox gates every optional
 * consent: refreshState clears and disables the newsletter checkbox, the caption checkbox and both
 * identity switches while age is unchecked. The caption checkbox sets both identity switches at
 * once, but its own state is always recomputed from them. All check listeners share the
 * isRefreshingState flag, so programmatic setChecked calls made during an update do not fire
 * further updates.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

public class IkEditVikAgreementsActivity extends IkEditVikConfirmBaseActivity {

    private ScrollView scrollView;
    private CheckBox checkboxVik;
    private CheckBox checkboxPrivacyPolicy;
    private Button btnDocs;
    private CheckBox checkboxAge;
    private CheckBox checkboxNewsletter;
    private CheckBox checkboxIdentityCaption;
    private ViewGroup rootIdentityAnalytics;
    private SwitchCompat switchIdentityAnalytics;
    private ViewGroup rootIdentityNewsletter;
    private SwitchCompat switchIdentityNewsletter;
    private Button btnConfirm;

    /**
     * Set while code changes check states itself. Listeners test it first, so setChecked calls
     * inside refreshState or the age and caption listeners do not start a second refreshState.
     */
    private boolean isRefreshingState = false;

    /**
     * Adds the shared parameter object to the intent through the base class helper. activityParam
     * is read in onCreate, so callers must start this screen with this intent.
     */
    public static Intent createIntent(Context context, IkEditVikActivity.IkEditVikActivityParam p) {
        Intent intent = new Intent(context, IkEditVikAgreementsActivity.class);
        return setupIntent(intent, p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ik_edit_vik_agreements_activity);

        scrollView = findViewById(R.id.scroll_view);
        checkboxVik = findViewById(R.id.checkbox_vik);
        checkboxPrivacyPolicy = findViewById(R.id.checkbox_privacy_policy);
        btnDocs = findViewById(R.id.btn_docs);
        checkboxAge = findViewById(R.id.checkbox_age);
        checkboxNewsletter = findViewById(R.id.checkbox_newsletter);
        checkboxIdentityCaption = findViewById(R.id.checkbox_identity_caption);
        rootIdentityAnalytics = findViewById(R.id.root_identity_analytics);
        switchIdentityAnalytics = findViewById(R.id.switch_identity_analytics);
        rootIdentityNewsletter = findViewById(R.id.root_identity_newsletter);
        switchIdentityNewsletter = findViewById(R.id.switch_identity_newsletter);
        btnConfirm = findViewById(R.id.btn_confirm);


        // The same screen ends both flows, so only the confirm label depends on isOik2vik.
        btnConfirm.setText(activityParam.isOik2vik ? R.string.ik_edit_vik_finish_oik2vik : R.string.ik_edit_vik_create_ik);

        btnDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a dialog that lists two documents, the VIK terms and the privacy policy,
                // each as a title string and a link string from resources.
                AgreementDocsDialogActivity.AgreementDocsParam docsParam = new AgreementDocsDialogActivity.AgreementDocsParam(ImmutableList.of(
                        new AgreementDocsDialogActivity.AgreementDocsItem(getString(R.string.ik_edit_vik_docs_vik), getString(R.string.ik_edit_vik_docs_vik_link)),
                        new AgreementDocsDialogActivity.AgreementDocsItem(getString(R.string.ik_edit_vik_docs_privacy_policy), getString(R.string.ik_edit_vik_docs_privacy_policy_link))
                ));
                startActivity(AgreementDocsDialogActivity.createIntent(v.getContext(), docsParam));
            }
        });

        // Taps on the whole row toggle the switch. The toggle fires the switch's change listener,
        // which runs refreshState.
        rootIdentityAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchIdentityAnalytics.toggle();
            }
        });

        rootIdentityNewsletter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchIdentityNewsletter.toggle();
            }
        });

        // Shared by the checkboxes and switches that have no side effects of their own. It only
        // re-runs refreshState, and skips it when the change came from refreshState itself.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isRefreshingState) {
                    refreshState();
                }
            }
        };

        checkboxVik.setOnCheckedChangeListener(onCheckedChangeListener);
        checkboxPrivacyPolicy.setOnCheckedChangeListener(onCheckedChangeListener);

        // Checking age also pre-checks the newsletter box. The guard is raised around that
        // setChecked so the newsletter listener does not run refreshState first. On uncheck
        // nothing is changed here, and refreshState then clears and disables the optional
        // consents.
        checkboxAge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isRefreshingState) {
                    isRefreshingState = true;
                    if (isChecked)
                        checkboxNewsletter.setChecked(true);
                    isRefreshingState = false;
                    refreshState();
                }
            }
        });

        checkboxNewsletter.setOnCheckedChangeListener(onCheckedChangeListener);

        // Copies the caption state to both identity switches, with the guard raised so each switch
        // change does not trigger its own refresh. The following refreshState sets the caption
        // again from the switches, so the two stay in step.
        checkboxIdentityCaption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isRefreshingState) {
                    isRefreshingState = true;
                    switchIdentityAnalytics.setChecked(isChecked);
                    switchIdentityNewsletter.setChecked(isChecked);
                    isRefreshingState = false;
                    refreshState();
                }
            }
        });


        switchIdentityAnalytics.setOnCheckedChangeListener(onCheckedChangeListener);
        switchIdentityNewsletter.setOnCheckedChangeListener(onCheckedChangeListener);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The required checks are tested in order: VIK terms first, then privacy policy.
                // Only the first missing one is reported, and the form scrolls back to the top.
                if (!checkboxVik.isChecked()) {
                    getSimpleDialogs().showMsgNoTitle(getString(R.string.agreement_err_check_vik));
                    scrollView.smoothScrollTo(0, 0);
                    return;
                }
                if (!checkboxPrivacyPolicy.isChecked()) {
                    getSimpleDialogs().showMsgNoTitle(getString(R.string.agreement_err_check_privacy_policy));
                    scrollView.smoothScrollTo(0, 0);
                    return;
                }

                // Consent flags: 1 = newsletter checkbox, 2 = identity analytics switch, 3 = identity newsletter switch
                String agreeIdPartnersAnalytics = "1:{YesNo}".replace("{YesNo}", checkboxNewsletter.isChecked() ? "1" : "0");
                String agreeIdPartnersNewsletter =  "2:{YesNo}".replace("{YesNo}", switchIdentityAnalytics.isChecked() ? "1" : "0");
                String agreeIdPartnersReachable = "3:{YesNo}".replace("{YesNo}", switchIdentityNewsletter.isChecked() ? "1" : "0");

                // Example: newsletter checked, analytics switch off and identity newsletter switch
                // on give "|1:1,2:0,3:1". The leading "|" and the comma-separated id:value pairs
                // are built here and passed unchanged.
                String agreeIdPartnersValue = "|{agreeIdPartnersAnalytics},{agreeIdPartnersNewsletter},{agreeIdPartnersReachable}"
                        .replace("{agreeIdPartnersAnalytics}", agreeIdPartnersAnalytics)
                        .replace("{agreeIdPartnersNewsletter}", agreeIdPartnersNewsletter)
                        .replace("{agreeIdPartnersReachable}", agreeIdPartnersReachable);
                startConfirmationProcess(agreeIdPartnersValue);
            }
        });

        // Applies the enabled and cleared rules once to the initial layout state, before the user
        // touches anything.
        refreshState();
    }

    @Override
    public String getOptTrackScreenName() {
        return activityParam.isOik2vik ? "IkOikToVikAgreements" : "IkCreateVikAgreements";
    }

    /**
     * Enforces the consent rules after every user change. Without the age checkbox, every optional
     * consent is unchecked and disabled. With it, all of them are enabled and their checked states
     * are kept.
     */
    private void refreshState() {
        isRefreshingState = true;

        if (!checkboxAge.isChecked()) {
            checkboxNewsletter.setChecked(false);
            checkboxIdentityCaption.setChecked(false);
            switchIdentityAnalytics.setChecked(false);
            switchIdentityNewsletter.setChecked(false);
            checkboxNewsletter.setEnabled(false);
            checkboxIdentityCaption.setEnabled(false);
            switchIdentityAnalytics.setEnabled(false);
            switchIdentityNewsletter.setEnabled(false);
        } else {
            checkboxNewsletter.setEnabled(true);
            checkboxIdentityCaption.setEnabled(true);
            switchIdentityAnalytics.setEnabled(true);
            switchIdentityNewsletter.setEnabled(true);
        }

        // The caption is derived, not stored. For example, analytics on and identity newsletter
        // off give a checked caption, and turning the last switch off unchecks it. The raised
        // guard stops this setChecked from pushing the value back into the switches.
        checkboxIdentityCaption.setChecked(switchIdentityAnalytics.isChecked() || switchIdentityNewsletter.isChecked());


        isRefreshingState = false;
    }


}
