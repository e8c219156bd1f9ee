/*
 * Lets the user bind the IK entry whose number arrives as the "idk" extra, after ticking an EULA
 * checkbox and typing a password. Ticking the box enables the confirm button, which opens a
 * password dialog, and the dialog's callback starts a background task. That task calls MapPhone
 * ikBindExisting and reports back through onTaskCompleted, which returns RESULT_OK and finishes on
 * success. The enterAzakPwdDialog field and the task handler's running-task check together keep a
 * second dialog or a second bind from starting.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.bellenor.cd.api.base.FirebaseUtils;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MapPhoneTasks$MpParam;
import com.bellenor.cd.app.dialog.EnterTextDialog;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhone;
import cz.solretra.mapphonelib.api.MapPhoneException;
import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class IkCreateOikConfirmActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, EnterTextDialog.OnEnterTextDialogDone {
    private Button btnEula, btnConfirm;
    private CheckBox checkboxEula;
    private GlobalContext gct;
    /**
     * Null whenever no password dialog is open; the confirm button uses it to avoid stacking a
     * second dialog.
     */
    private EnterTextDialog enterAzakPwdDialog;

    private String idk;


    /**
     * The "idk" extra key must match the one read in onCreate.
     */
    public static Intent createIntent(Context packageContext, String idk) {
        return new Intent(packageContext, IkCreateOikConfirmActivity.class)
                .putExtra("idk", idk);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ik_create_oik_confirm_activity);

        btnEula = (Button)findViewById(R.id.btn_eula);
        checkboxEula = (CheckBox)findViewById(R.id.checkbox_eula);
        btnConfirm = (Button)findViewById(R.id.btn_confirm);

        gct = GlobalContext.get();
        idk = getIntent().getStringExtra("idk");

        // After the activity is recreated, the fragment manager can still hold the open dialog, so
        // re-fetching it by tag keeps the null check in the confirm handler accurate.
        enterAzakPwdDialog = (EnterTextDialog)getSupportFragmentManager().findFragmentByTag("DIALOG_ENTER_AZAK_PWD");

        btnEula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity throws if nothing can open the link, so any failure shows a
                // generic error instead of crashing.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ik_create_eula_1_link)));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    getSimpleDialogs().showErrorMsg(getString(R.string.err_unknown_error));
                }
            }
        });

        checkboxEula.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The confirm button is enabled exactly while the checkbox is ticked.
                btnConfirm.setEnabled(b);
            }
        });
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap is ignored unless the box is ticked, no dialog is already showing and
                // no task is running, so double taps cannot open two dialogs.
                if (checkboxEula.isChecked() && enterAzakPwdDialog == null && !getTaskHandler().containsAnyTask()) {
                    enterAzakPwdDialog = EnterTextDialog.show(getSupportFragmentManager(), enterAzakPwdDialog, "DIALOG_ENTER_AZAK_PWD",
                            "DIALOG_ENTER_AZAK_PWD", "", getString(R.string.ik_enter_azak_pwd), "", "",
                            false, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null);
                }
            }
        });

    }

    @Override
    public String getOptTrackScreenName() {
        return "IkCreateOikConfirm";
    }

    @Override
    public void onEnterTextDialogDone(String tag, boolean cancelled, final String text, Bundle bundle) {
        // Cleared before any other check so the next tap can open a fresh dialog, whether this one
        // was cancelled or confirmed.
        enterAzakPwdDialog = null;
        if (tag.equals("DIALOG_ENTER_AZAK_PWD")) {
            // The conditions are checked again because the task handler or the checkbox may have
            // changed while the dialog was open.
            if (!cancelled && !getTaskHandler().containsAnyTask() && checkboxEula.isChecked()) {
                final CommonDb.LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
                IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
                // A missing list or a number not found in it both leave ik null, which falls
                // through to the generic error toast.
                final IpwsSessionAndLogin$IpwsUserAccountIK ik = ikList == null ? null : ikList.tryFindIkByNumber(idk);

                if (loginInfo != null && ik != null) {
                    getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);

                    MapPhoneTasks$MpParam param = new MapPhoneTasks$MpParam() {
                        @Override
                        public MapPhoneStatus createResult(GlobalContext gct, TaskInterfaces$ITask task) throws MapPhoneException {
                            // ik, loginInfo and the typed password are final captures taken when
                            // the dialog closed, and the Firebase token is fetched inside the
                            // task.
                            return MapPhone.getInstance().ikBindExisting(ik.sCardNum,
                                    loginInfo.getEmail(), text, FirebaseUtils.getFirebaseTokenSynchronously());
                        }
                    };
                    // The outcome comes back through onTaskCompleted under this same tag.
                    getTaskHandler().executeTask("TASK_IK_BIND_EXISTING", param, null, false);
                } else {
                    Toast.makeText(this, R.string.err_unknown_error, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            throw new Exceptions$NotImplementedException();
        }
    }

    @Override
    public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult result, Bundle extras) {
        if (tag.equals("TASK_IK_BIND_EXISTING")) {
            // Hidden on both success and failure, matching the progress dialog shown before the
            // task started.
            getSimpleDialogs().hideProgressDialog();

            if (result.isValidResult()) {
                // Callers launch this activity with request code 510 and finish themselves on
                // RESULT_OK.
                setResult(RESULT_OK);
                gct.getCommonDb().setIkMustSyncState(true);
                finish();
            } else {
                getSimpleDialogs().showErrorMsg(gct, result, false);
            }
        } else {
            throw new Exceptions$NotImplementedException();
        }
    }
}
