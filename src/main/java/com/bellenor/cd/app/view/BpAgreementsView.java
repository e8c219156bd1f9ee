/*
 * Shows a list of agreement checkboxes for the buy process and collects what the user accepted.
 * setup builds the rows, either from the logged-in user's server agreements or from two fixed
 * anonymous agreements, and can add one more row. It reuses existing rows by position and trims
 * the surplus. Each checkbox's tag holds the AgreementData that drives validation, the list of
 * agreement ids sent back, and the documents button. Check states survive state restore keyed by
 * agreement id, so setup must run after inflation because it reads the global context obtained in
 * onFinishInflate.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsAgreement;
import com.bellenor.cd.app.activity.AgreementDocsDialogActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.Collections;

public class BpAgreementsView extends LinearLayout {

    /**
     * Holds the checkboxes in display order, parallel to the item views in rootAgreements, and
     * each one's tag is its AgreementData.
     */
    private final ArrayList<CheckBox> checkboxAgreements = new ArrayList<>();

    private GlobalContext gct;

    private Button btnDocs;
    private ViewGroup rootAgreements;

    public BpAgreementsView(Context context) {
        super(context);
    }

    public BpAgreementsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BpAgreementsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        btnDocs = (Button)findViewById(R.id.btn_docs);
        rootAgreements = (ViewGroup)findViewById(R.id.root_agreements);

        // setup reads gct, so it can only be called once inflation has finished.
        gct = GlobalContext.get();

        // Gathers the documents of every shown agreement, checked or not, and opens the documents
        // dialog only when at least one exists.
        btnDocs.setOnClickListener(v -> {

            ArrayList<AgreementDoc> docsToDownload = new ArrayList<>();
            for (CheckBox check : checkboxAgreements) {
                AgreementData data = (AgreementData)check.getTag();
                docsToDownload.addAll(data.docs);
            }

            if (docsToDownload.size() > 0) {
                // Orders by orderKey, and Collections.sort is stable so equal keys keep agreement
                // order; e.g. anonymous rows plus the extra row give keys 0,2,1,3 and show docs
                // 1a, 2, 1b, then the extra row's doc.
                Collections.sort(docsToDownload, (lhs, rhs) -> lhs.orderKey != rhs.orderKey ? (lhs.orderKey < rhs.orderKey ? -1 : 1) : 0);

                ImmutableList.Builder<AgreementDocsDialogActivity.AgreementDocsItem> docsBuilder = ImmutableList.builder();
                for (AgreementDoc doc : docsToDownload) {
                    docsBuilder.add(new AgreementDocsDialogActivity.AgreementDocsItem(
                            getContext().getString(doc.docRid),
                            getContext().getString(doc.linkRid)
                    ));
                }

                AgreementDocsDialogActivity.AgreementDocsParam param = new AgreementDocsDialogActivity.AgreementDocsParam(docsBuilder.build());

                getContext().startActivity(AgreementDocsDialogActivity.createIntent(v.getContext(), param));
            }
        });
    }


    /**
     * Rows are filled at consecutive positions starting at 0, reusing existing checkboxes, and any
     * rows past the last filled position are removed afterwards.
     */
    public void setup(ImmutableList<IpwsBuyProcess$IpwsAgreement> agreements, boolean showVegaTour) {

        int posNext = 0;

        boolean hasLogin = gct.getCommonDb().getLoginInfo() != null;

        // An id with no entry in addOrReuseCheckboxAgreementIfCan is skipped without using up a
        // position, so rows stay contiguous.
        if (hasLogin && agreements.size() > 0) {
            for (IpwsBuyProcess$IpwsAgreement agreement : agreements) {
                if (addOrReuseCheckboxAgreementIfCan(posNext, agreement.iAgreementTypeID, agreement.bChecked)) {
                    posNext++;
                }
            }
        } else {
            addOrReuseCheckboxAgreementIfCan(posNext++, 1000001, false);
            addOrReuseCheckboxAgreementIfCan(posNext++, 1000002, false);
        }

        if (showVegaTour) {
            addOrReuseCheckboxAgreementIfCan(posNext++, 1000003, false);
        }

        // Removes from the end of both the list and the view group, which works because item views
        // are added to rootAgreements in the same order as the checkboxes; e.g. 4 old rows and
        // posNext 2 remove the last two.
        while (checkboxAgreements.size() > posNext) {
            checkboxAgreements.remove(checkboxAgreements.size() - 1);
            rootAgreements.removeViewAt(rootAgreements.getChildCount() - 1);
        }
    }



    /**
     * Returns the error string resource of the first unchecked required agreement in display
     * order, or 0 when every required one is checked.
     */
    public int getValidationErrMsgRidIfAny() {
        for (CheckBox chbAgr : checkboxAgreements) {
            AgreementData data = (AgreementData)chbAgr.getTag();
            if (!chbAgr.isChecked() && data.required) {
                return data.errTextRid;
            }
        }
        return 0;
    }

    /**
     * Collects ids of checked agreements whose sendStateToIpws is set; with the table below only
     * ids 0, 4 and 5 can ever appear.
     */
    public ImmutableList<Integer> createJsonCheckedAgreementsForIpws() {
        ImmutableList.Builder<Integer> builder = ImmutableList.builder();
        for (CheckBox chbAgr : checkboxAgreements) {
            AgreementData data = (AgreementData)chbAgr.getTag();
            if (chbAgr.isChecked() && data.sendStateToIpws) {
                builder.add(data.id);
            }
        }
        return builder.build();
    }

    /**
     * Maps a known agreement id to its label, error text, documents and flags, then fills the
     * checkbox at pos; unknown ids return false and change nothing.
     */
    private boolean addOrReuseCheckboxAgreementIfCan(int pos, int agreementId, boolean checked) {
        AgreementData data = null;
        switch(agreementId) {
            case 0: data = new AgreementData(agreementId, true, true, R.string.bp_identity_agr_0, R.string.bp_identity_err_agr_0, ImmutableList.of(
                    new AgreementDoc(R.string.bp_identity_agr_doc_0, R.string.bp_identity_agr_link_0, 0)
            )); break;
            case 1000001: data = new AgreementData(agreementId, true, false, R.string.bp_identity_agr_anonymous_1, R.string.bp_identity_err_agr_anonymous_1, ImmutableList.of(
                    new AgreementDoc(R.string.bp_identity_agr_anonymous_doc_1a, R.string.bp_identity_agr_anonymous_link_1a, 0),
                    new AgreementDoc(R.string.bp_identity_agr_anonymous_doc_1b, R.string.bp_identity_agr_anonymous_link_1b, 2)
            )); break;
            case 1000002: data = new AgreementData(agreementId, true, false, R.string.bp_identity_agr_anonymous_2, R.string.bp_identity_err_agr_anonymous_2, ImmutableList.of(
                    new AgreementDoc(R.string.bp_identity_agr_anonymous_doc_2, R.string.bp_identity_agr_anonymous_link_2, 1)
            )); break;
            case 1000003: data = new AgreementData(agreementId, true, false, R.string.bp_identity_agr_vega_tour, R.string.bp_identity_err_agr_vega_tour, ImmutableList.of(
                    new AgreementDoc(R.string.bp_identity_agr_doc_vega_tour, R.string.bp_identity_agr_vega_tour_link, 3)
            )); break;
            case 4: data = new AgreementData(agreementId, false, true, R.string.bp_identity_agr_4, R.string.bp_identity_err_agr_4, ImmutableList.of(
                    new AgreementDoc(R.string.bp_identity_agr_doc_4, R.string.bp_identity_agr_link_4, 2)
            )); break;
            case 5: data = new AgreementData(agreementId, true, true, R.string.bp_identity_agr_5, R.string.bp_identity_err_agr_5, ImmutableList.of(
                    new AgreementDoc(R.string.bp_identity_agr_doc_5, R.string.bp_identity_agr_link_5, 1)
            )); break;
        }

        if (data == null) {
            return false;
        }

        CheckBox chb;
        AgreementData oldData = null;
        // setup only passes a pos that is at most the current size, so the else branch always
        // appends at the end, keeping list and views aligned.
        if (pos < checkboxAgreements.size()) {
            chb = checkboxAgreements.get(pos);
            oldData = (AgreementData)chb.getTag();
        } else {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.bp_agreements_item, rootAgreements, false);
            rootAgreements.addView(v);
            chb = (CheckBox)v.findViewById(R.id.checkbox_agreement);
            // Every item's checkbox has the same id, so its saved state would be restored into all
            // of them; onSaveInstanceState keeps the checked agreements instead.
            chb.setSaveEnabled(false);

            checkboxAgreements.add(pos, chb);
        }


        chb.setTag(data);
        chb.setText(data.textRid);
        // Keep the user's check state when the same agreement is reused at this position
        if (oldData == null || oldData.id != agreementId) {
            chb.setChecked(checked);
        }

        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Stores only the ids of checked agreements.
        SparseBooleanArray checkedAgreementIds = new SparseBooleanArray();
        for (CheckBox checkbox : checkboxAgreements) {
            if (checkbox.isChecked()) {
                AgreementData data = (AgreementData)checkbox.getTag();
                checkedAgreementIds.put(data.id, true);
            }
        }
        return new SavedState(super.onSaveInstanceState(), checkedAgreementIds);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Each existing checkbox is set from its agreement id, and ids not present in the saved
        // array become unchecked; only rows already built at this point are affected.
        for (CheckBox checkbox : checkboxAgreements) {
            AgreementData data = (AgreementData)checkbox.getTag();
            checkbox.setChecked(savedState.checkedAgreementIds.get(data.id, false));
        }
    }

    private static class SavedState extends BaseSavedState {

        /**
         * Keys are agreement ids and every stored value is true.
         */
        final SparseBooleanArray checkedAgreementIds;

        public SavedState(Parcelable superState, SparseBooleanArray checkedAgreementIds) {
            super(superState);
            this.checkedAgreementIds = checkedAgreementIds;
        }

        private SavedState(Parcel in) {
            super(in);
            this.checkedAgreementIds = in.readSparseBooleanArray();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSparseBooleanArray(this.checkedAgreementIds);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }


    private static class AgreementData {
        final int id;
        /**
         * Makes getValidationErrMsgRidIfAny report errTextRid while this agreement is unchecked.
         */
        final boolean required;
        /**
         * Includes the id in createJsonCheckedAgreementsForIpws when checked.
         */
        final boolean sendStateToIpws;
        final int textRid;
        final int errTextRid;
        final ImmutableList<AgreementDoc> docs;

        AgreementData(int id, boolean required, boolean sendStateToIpws, int textRid, int errTextRid, ImmutableList<AgreementDoc> docs) {
            this.id = id;
            this.required = required;
            this.sendStateToIpws = sendStateToIpws;
            this.textRid = textRid;
            this.errTextRid = errTextRid;
            this.docs = docs;
        }
    }

    private static class AgreementDoc {
        final int docRid;
        final int linkRid;
        /**
         * Sort key for the documents dialog; lower keys are listed first.
         */
        final int orderKey;

        public AgreementDoc(int docRid, int linkRid, int orderKey) {
            this.docRid = docRid;
            this.linkRid = linkRid;
            this.orderKey = orderKey;
        }
    }

}
