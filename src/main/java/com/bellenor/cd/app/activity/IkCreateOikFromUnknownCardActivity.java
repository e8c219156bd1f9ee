/*
 * Takes a typed number and password, then first refreshes the user's account detail using the
 * stored login, which updates the cached IK list. If the typed number is already in the refreshed
 * list, it opens IkCreateOikConfirmActivity directly. Otherwise it runs a pairing task with the
 * number and password, stores the returned list and then opens the confirm screen for the paired
 * number. Both tasks report back through onTaskCompleted, told apart by tag. Request code 510
 * carries the confirm screen's RESULT_OK back, so this activity finishes too.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsPairIKParam;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsPairIKResult;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsGetUserAccountDetailParam;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountDetail;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.view.FormViewWtCaption;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;

import cz.cd.mujvlak.an.R;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class IkCreateOikFromUnknownCardActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {
    private EditText editNumber;
    private EditText editPassword;
    private View btnConfirm;
    private GlobalContext gct;


    public static Intent createIntent(Context packageContext) {
        return new Intent(packageContext, IkCreateOikFromUnknownCardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ik_create_oik_from_unkown_card_activity);
        gct = GlobalContext.get();

        editNumber = (EditText) findViewById(R.id.edit_number);
        editPassword = (EditText) findViewById(R.id.edit_password);
        btnConfirm = findViewById(R.id.btn_confirm);

        TextView txtPasswordHint = (TextView) findViewById(R.id.txt_password_hint);
        // Makes the links inside the password hint text tappable.
        txtPasswordHint.setMovementMethod(BetterLinkMovementMethod.getInstance());

        FormViewWtCaption formPassword = (FormViewWtCaption) findViewById(R.id.form_password);
        formPassword.getTxtCaption().setSingleLine(false);
        formPassword.getTxtCaption().setMaxLines(2);
        // The caption shows two lines: the first string at normal size and the second shrunk to
        // the text_micro dimension.
        formPassword.getTxtCaption().setText(CustomHtml.fromHtml(
            getString(R.string.ik_create_oik_password_1) + "\n" + CustomHtml.getTextSizeTag(getString(R.string.ik_create_oik_password_2),
                    getResources().getDimensionPixelSize(R.dimen.text_micro))));

        // One watcher is shared by both fields; only afterTextChanged does anything.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enabled only while both fields are non-empty; for example, number "123" with an
                // empty password stays disabled. Spaces count as content.
                btnConfirm.setEnabled(editNumber.getText().length() > 0 && editPassword.getText().length() > 0);
            }
        };
        editNumber.addTextChangedListener(textWatcher);
        editPassword.addTextChangedListener(textWatcher);

        btnConfirm.setEnabled(false);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonDb.LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
                // A tap does nothing while a task runs or when no login is stored.
                if (!getTaskHandler().containsAnyTask() && loginInfo != null) {
                    // The avatar argument is an empty string when CommonDb has no avatar file
                    // ident; otherwise it is the stored sAvatarUrl.
                    IpwsSessionAndLogin$IpwsGetUserAccountDetailParam param = new IpwsSessionAndLogin$IpwsGetUserAccountDetailParam(
                            3, loginInfo.getEmail(),
                            loginInfo.getPassword(), gct.getCommonDb().getAvatarFileIdent() == null ? "" : loginInfo.getInfo().sAvatarUrl,
                            gct.getCommonDb().getAgreementInfo().oAgreedVersions);
                    getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
                    getTaskHandler().executeTask("TASK_GET_USER_ACCOUNT_DETAIL", param, null, false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 510) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getOptTrackScreenName() {
        return "IkCreateOikEnterNum";
    }

    @Override
    public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult result, Bundle extras) {
        if (tag.equals("TASK_GET_USER_ACCOUNT_DETAIL")) {
            if (result.isValidResult()) {
                // The request parameters are read back from the result so the rebuilt login uses
                // the email and password that were actually sent.
                IpwsSessionAndLogin$IpwsGetUserAccountDetailParam param = (IpwsSessionAndLogin$IpwsGetUserAccountDetailParam) result.getParam();
                IpwsCommon$IpwsResultSession ipwsResult = (IpwsCommon$IpwsResultSession) result;
                IpwsSessionAndLogin$IpwsUserAccountDetail ipwsValue = (IpwsSessionAndLogin$IpwsUserAccountDetail) ipwsResult.getValue();

                CommonDb.LoginInfo loginInfo = new CommonDb.LoginInfo(param.email, param.password, ipwsValue.oLoginInfo);

                // The refresh is accepted only if the response's login email matches the one sent
                // and CommonDb takes the update; otherwise a toast is shown and the screen closes.
                if (loginInfo.getEmail().equals(ipwsResult.loginEmail) &&
                        gct.getCommonDb().setUserAccountDetailIfCan(ipwsValue.oUserAccountDataInfo, loginInfo, ipwsValue.avatarImgFileIdent,
                                ipwsValue.oIKList, ipwsValue.oAgreementInfo)) {

                    IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
                    // The typed text is matched as-is against the refreshed list.
                    IpwsSessionAndLogin$IpwsUserAccountIK ik = ikList == null ? null : ikList.tryFindIkByNumber(editNumber.getText().toString());

                    if (ik == null) {
                        IpwsInkarta$IpwsPairIKParam pairIkParam = new IpwsInkarta$IpwsPairIKParam(editNumber.getText().toString(), editPassword.getText().toString());
                        getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
                        getTaskHandler().executeTask("TASK_PAIR_IK", pairIkParam, null, false);
                        // Returning early skips the hideProgressDialog below, so the progress
                        // dialog stays up until the pairing task finishes.
                        return;
                    } else {
                        // A number already on the account skips pairing and goes straight to the
                        // confirm screen, using the stored sCardNum.
                        startActivityForResult(IkCreateOikConfirmActivity.createIntent(this, ik.sCardNum), 510);
                    }
                } else {
                    Toast.makeText(this, R.string.err_unknown_error, Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                getSimpleDialogs().showErrorMsg(gct, result, false);
            }

            // Reached after the confirm launch, the error message or the toast-and-finish path.
            getSimpleDialogs().hideProgressDialog();
        } else if (tag.equals("TASK_PAIR_IK")) {
            getSimpleDialogs().hideProgressDialog();

            if (result.isValidResult()) {
                IpwsInkarta$IpwsPairIKParam param = (IpwsInkarta$IpwsPairIKParam) result.getParam();
                IpwsCommon$IpwsResultSession ipwsResult = (IpwsCommon$IpwsResultSession) result;
                IpwsInkarta$IpwsPairIKResult ipwsValue = (IpwsInkarta$IpwsPairIKResult) ipwsResult.getValue();

                // The returned list is stored keyed by the response's login email; whether
                // CommonDb accepts it does not change the flow.
                gct.getCommonDb().setIkListIfCan(ipwsValue.oIKList, ipwsResult.loginEmail);
                int index = ipwsValue.iPairedCardIndex;
                // A non-negative index selects the paired entry's number; for example, 2 uses
                // aoCards.get(2).sCardNum, while -1 falls back to the number that was sent.
                String idk = index >= 0 ? ipwsValue.oIKList.aoCards.get(index).sCardNum : param.sCardNum;
                startActivityForResult(IkCreateOikConfirmActivity.createIntent(this, idk), 510);
            } else {
                getSimpleDialogs().showErrorMsg(gct, result, false);
            }
        } else {
            // Any other tag throws.
            throw new Exceptions$NotImplementedException();
        }
    }
 }
