/*
 * Registration form that collects first name, last name and email and requires both licence
 * checkboxes to be ticked. refreshBtnContinue enables the continue button from the field lengths
 * and checkbox states, and it runs after every text edit, every checkbox toggle and in onResume. A
 * tap on continue validates the email and name, then runs TASK_REGISTER through the task handler
 * behind a progress dialog. onTaskCompleted saves the submitted data with the current time to the
 * common database and finishes with RESULT_OK, or shows the error and keeps the form open.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsRegisterParam;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsRegistrationInfo;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.CreateAccountActivityBinding;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.joda.time.DateTime;

public class CreateAccountActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, CreateAccountActivity.class);
    }


    // Init in onCreate
    private GlobalContext gct;

    private CreateAccountActivityBinding views;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        views = CreateAccountActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());
        gct = GlobalContext.get();


        // A single watcher is shared by the three fields and re-evaluates the button after each
        // edit.
        TextWatcher txtWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshBtnContinue();
            }
        };
        views.editFirstName.addTextChangedListener(txtWatcher);
        views.editLastName.addTextChangedListener(txtWatcher);
        views.editEmail.addTextChangedListener(txtWatcher);

        views.btnWhyRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting ACTION_VIEW throws when no app can open the link, so the failure is
                // caught and shown as a toast instead of crashing the screen.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.create_account_why_register_link)));
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(v.getContext(), R.string.err_unknown_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        views.checkboxEula1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            refreshBtnContinue();
        });
        // The movement method makes the links in the checkbox's HTML label clickable.
        views.checkboxEula1.setMovementMethod(BetterLinkMovementMethod.getInstance());
        views.checkboxEula1.setText(CustomHtml.fromHtml(getString(R.string.create_account_eula1)));

        views.checkboxEula2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            refreshBtnContinue();
        });
        views.checkboxEula2.setMovementMethod(BetterLinkMovementMethod.getInstance());
        views.checkboxEula2.setText(CustomHtml.fromHtml(getString(R.string.create_account_eula2)));

        views.btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed once, and that trimmed value is both validated and sent in
                // the request.
                String email = views.editEmail.getText().toString().trim();
                if (!StringUtils.isEmailValid(email)) {
                    getSimpleDialogs().showErrorMsg(getString(R.string.create_account_err_email));
                    return;
                }

                // The name check uses the untrimmed fields joined by a space, while the request
                // below sends each field trimmed.
                String fullName = views.editFirstName.getText().toString() + " " + views.editLastName.getText().toString();
                if (!StringUtils.isValidFirstAndLastName(fullName)) {
                    getSimpleDialogs().showErrorMsg(getString(R.string.bp_identity_err_name_invalid));
                    return;
                }

                // While a registration is still pending, further taps start no second request.
                if (!getTaskHandler().containsAnyTask()) {
                    IpwsSessionAndLogin$IpwsRegisterParam param = new IpwsSessionAndLogin$IpwsRegisterParam(
                            new IpwsSessionAndLogin$IpwsRegistrationInfo(views.editFirstName.getText().toString().trim(), views.editLastName.getText().toString().trim(), email)
                    );
                    getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
                    // The result comes back to onTaskCompleted under the same "TASK_REGISTER"
                    // name, which also hides the progress dialog.
                    getTaskHandler().executeTask("TASK_REGISTER", param, null, false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputes the button on every return to the foreground, so its state matches the fields
        // even if no listener has fired since.
        refreshBtnContinue();
    }

    @Override
    public String getOptTrackScreenName() {
        return "CreateAccount";
    }

    @Override
    public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult result, Bundle extras) {
        if (taskName.equals("TASK_REGISTER")) {
            getSimpleDialogs().hideProgressDialog();

            if (result.isValidResult()) {
                IpwsSessionAndLogin$IpwsRegisterParam param = (IpwsSessionAndLogin$IpwsRegisterParam) result.getParam();
                // The stored info is built from the parameters that were sent, not from the server
                // response, and is stamped with the current time.
                gct.getCommonDb().setCreateAccountInfo(new CommonDb.CreateAccountInfo(param.info.sFirstName, param.info.sSurname, param.info.sEmail, new DateTime()));

                setResult(RESULT_OK);
                finish();
            } else {
                getSimpleDialogs().showErrorMsg(gct, result, false);
            }
        } else {
            // This activity starts only TASK_REGISTER, so any other task name throws.
            throw new Exceptions$NotImplementedException();
        }
    }

    /**
     * Enables continue when the trimmed first name has 2 to 64 characters, the trimmed last name
     * has 2 to 128, the email is not empty and both checkboxes are ticked. For example, "Jo"
     * passes and "J" does not. The email length is taken untrimmed, and its format is checked only
     * on click.
     */
    private void refreshBtnContinue() {
        String firstName = views.editFirstName.getText().toString().trim();
        String lastName = views.editLastName.getText().toString().trim();

        views.btnContinue.setEnabled(
                        firstName.length() >= 2 && firstName.length() <= 64
                        && lastName.length() >= 2 && lastName.length() <= 128
                        && views.editEmail.getText().length() > 0
                        && views.checkboxEula1.isChecked()
                        && views.checkboxEula2.isChecked()
        );
    }
}
