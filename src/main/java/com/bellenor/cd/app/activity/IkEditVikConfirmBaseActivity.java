/*
 * Abstract activity that confirms creating, converting or editing an identity account. A subclass
 * calls startConfirmationProcess, which asks for a password in a text dialog. On confirmation, an
 * identity pack is built from the activity parameter and a background task sends it through
 * MapPhone. onTaskCompleted handles the result: success flags the common database for sync, while
 * face-detection failures show a prompt. Accepting that prompt retries without face detection,
 * using the password and postfix carried back in the task's tag bundle. The open dialog reference
 * and the task handler's busy state stop a second dialog or task from starting.
 */
package com.bellenor.cd.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import com.bellenor.cd.api.base.FirebaseUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MapPhoneTasks$MpError;
import com.bellenor.cd.app.common.MapPhoneTasks$MpParam;
import com.bellenor.cd.app.dialog.EnterTextDialog;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhone;
import cz.solretra.mapphonelib.api.MapPhoneException;
import cz.solretra.mapphonelib.api.MapPhoneHolderSex;
import cz.solretra.mapphonelib.api.MapPhoneHolderType;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPackInput;
import cz.solretra.mapphonelib.api.MapPhoneStatus;

import java.io.UnsupportedEncodingException;

public abstract class IkEditVikConfirmBaseActivity extends BaseActivityWithActionBar implements EnterTextDialog.OnEnterTextDialogDone, TaskInterfaces$ITaskResultListener, PromptDialog.OnPromptDialogDone {
    private static final String DIALOG_AZAK_PWD = "DIALOG_AZAK_PWD";
    private static final String TASK_CREATE_OR_EDIT_ACCOUNT = "TASK_CREATE_OR_EDIT_ACCOUNT";
    private static final String DIALOG_FACE_DETECT_FAILED = "DIALOG_FACE_DETECT_FAILED";

    /**
     * Keys for the Bundle passed as dialog and task tag; they carry the postfix and the password
     * from one step to the next.
     */
    private static final String TASK_ID_tag_MPASSWORD_INFO = "mpAdditionalInfoPostfix";
    private static final String TASK_ID_tag_PASSWORD = "password";

    protected IkEditVikActivity.IkEditVikActivityParam activityParam;

    /**
     * Reference to the open password dialog, or null when none is shown; startConfirmationProcess
     * opens a new one only when it is null.
     */
    private EnterTextDialog enterTextDialog;

    protected GlobalContext gct;

    /**
     * Stores the parameter under the key that onCreate reads back, so subclasses must build their
     * launch intent through this.
     */
    protected static Intent setupIntent(Intent intent, IkEditVikActivity.IkEditVikActivityParam activityParam) {
        intent.putExtra("activityParam", activityParam);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gct = GlobalContext.get();

        activityParam = getIntent().getParcelableExtra("activityParam");

        // An empty idk means a new account; a non-empty idk with isOik2vik means conversion to
        // vik; otherwise an existing account is edited.
        if (TextUtils.isEmpty(activityParam.idk)) {
            setTitle(R.string.ik_edit_vik_create_new_activity_title);
        }
        else if (activityParam.isOik2vik){
            setTitle(R.string.ik_edit_vik_create_new_vik_activity_title);
        }
        else {
            setTitle(R.string.ik_edit_vik_edit_existing_activity_title);
        }

        // After recreation the dialog fragment may still be attached, so it is found again to keep
        // the guard in startConfirmationProcess correct.
        enterTextDialog = (EnterTextDialog) getSupportFragmentManager().findFragmentByTag(EnterTextDialog.DEFAULT_FRAGMENT_TAG);
    }

    @Override
    public void onEnterTextDialogDone(String tag, boolean isCanceled, String enteredText, Bundle tag2) {
        // Cleared first so a later startConfirmationProcess can show the dialog again, even after
        // a cancel.
        enterTextDialog = null;
        if (tag.equals(DIALOG_AZAK_PWD)) {
            if (!isCanceled) {
                // First attempt always runs with face detection on.
                executeCreateOrEditAccountIfCan(enteredText, tag2.getString(TASK_ID_tag_MPASSWORD_INFO), true);
            }
        }
        else throw new Exceptions$NotImplementedException();
    }

    @Override
    public void onPromptDialogDone(String tag, boolean isCanceled, Bundle tag2) {
        if (tag.equals(DIALOG_FACE_DETECT_FAILED)) {
            if (!isCanceled) {
                // Retry after the user accepts the face-detection prompt: same password and
                // postfix taken from the tag, but face detection turned off.
                executeCreateOrEditAccountIfCan(tag2.getString(TASK_ID_tag_PASSWORD), tag2.getString(TASK_ID_tag_MPASSWORD_INFO), false);
            }
        }
        else throw new Exceptions$NotImplementedException();
    }


    @Override
    public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult result, Bundle tag) {
        if (taskId.equals(TASK_CREATE_OR_EDIT_ACCOUNT)) {
            // Hides the progress dialog opened just before the task was executed.
            getSimpleDialogs().hideProgressDialog();

            if (result.isValidResult()) {
                setResult(RESULT_OK);
                gct.getCommonDb().setIkMustSyncState(true);

                // Editing an existing account just finishes; creation and conversion open
                // MainActivity, passing 7 for conversion and 6 otherwise as the last argument.
                if (!TextUtils.isEmpty(activityParam.idk) && !activityParam.isOik2vik) {
                    finish();
                }
                else {
                    startActivity(MainActivity.createIntent(this, 4, 0, null, activityParam.isOik2vik ? 7 : 6));
                }
            }
            else if (result.getError() instanceof MapPhoneTasks$MpError && ((MapPhoneTasks$MpError)result.getError()).getStatus() == MapPhoneStatus.MULTIPLE_FACES) {
                // The task tag is forwarded as the prompt's tag so onPromptDialogDone gets back
                // the password and postfix.
                PromptDialog.show(getFragmentManagerForDialogs(), null, null, DIALOG_FACE_DETECT_FAILED, "", getString(R.string.mp_multiple_faces), true, true, true, tag);
            }
            else if (result.getError() instanceof MapPhoneTasks$MpError && ((MapPhoneTasks$MpError)result.getError()).getStatus() == MapPhoneStatus.NO_FACE) {
                PromptDialog.show(getFragmentManagerForDialogs(), null, null, DIALOG_FACE_DETECT_FAILED, "", getString(R.string.mp_no_face), true, true, true, tag);
            }
            else if (result.getError() instanceof MapPhoneTasks$MpError && ((MapPhoneTasks$MpError)result.getError()).getStatus() == MapPhoneStatus.FACE_WRONG_POSITION) {
                PromptDialog.show(getFragmentManagerForDialogs(), null, null, DIALOG_FACE_DETECT_FAILED, "", getString(R.string.mp_face_wrong_position), true, true, true, tag);
            }
            else if (result.getError() instanceof MapPhoneTasks$MpError && ((MapPhoneTasks$MpError)result.getError()).getStatus() == MapPhoneStatus.IDENTITY_PACK_LOADING_LIMIT_REACHED) {
                // This status still reports RESULT_OK to the caller, and the error is shown with
                // true as the last argument, unlike the generic branch below.
                setResult(RESULT_OK);
                getSimpleDialogs().showErrorMsg(gct, result, true);
            }
            else getSimpleDialogs().showErrorMsg(gct, result, false);
        }
        else throw new Exceptions$NotImplementedException();
    }





    protected void startConfirmationProcess(String mpAdditionalInfoPostfix) {
        // Nothing happens while any task is running or a password dialog is already open.
        if (!getTaskHandler().containsAnyTask() && enterTextDialog == null) {
            Bundle tag2 = new Bundle();
            tag2.putString(TASK_ID_tag_MPASSWORD_INFO, mpAdditionalInfoPostfix);
            enterTextDialog = EnterTextDialog.show(getSupportFragmentManager(), enterTextDialog, null, DIALOG_AZAK_PWD, "", getString(R.string.ik_enter_azak_pwd), "", "", false, InputType.TYPE_CLASS_TEXT |  InputType.TYPE_TEXT_VARIATION_PASSWORD, tag2);
        }
    }

    private void executeCreateOrEditAccountIfCan(final String password, final String mpAdditionalInfoPostfix, final boolean detectFace) {
        final CommonDb.LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
        // Without stored login info, or while a task runs, the call silently does nothing and no
        // progress dialog appears.
        if (!getTaskHandler().containsAnyTask() && loginInfo != null) {
            final MapPhoneIdentityPackInput packInput;
            // The parent part is empty when parentBirthday equals the minimum-date value;
            // otherwise it is the date in pattern YYMMdd, then the first name, then the
            // upper-cased last name, joined by "|", e.g. "Jana" and "Novak" give
            // "<date>|Jana|NOVAK".
            final String parentInfo = activityParam.parentBirthday.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) ?
                                      "" :
                                      activityParam.parentBirthday.toString("YYMMdd") + "|" + activityParam.parentFirstName + "|" + activityParam.parentLastName.toUpperCase();
            byte[] parentInfoBytes;
            // An empty parent string becomes a zero-length array rather than encoded bytes; UTF-8
            // is always available, so the checked exception is only rethrown unchecked.
            try { parentInfoBytes = parentInfo.length() > 0 ? parentInfo.getBytes("UTF-8") : new byte[0]; } catch (UnsupportedEncodingException e) { throw new RuntimeException(e); }
            // Holder name is "first|LAST" with the last name upper-cased; sex is Unknown, the
            // numeric and text fields are zero or empty, and the type is Personalized.
            packInput = new MapPhoneIdentityPackInput(activityParam.photoJpgData, activityParam.firstName + "|" + activityParam.lastName.toUpperCase(),  activityParam.birthday.toDate(), MapPhoneHolderSex.Unknown, 0, 0,
                "", "", MapPhoneHolderType.Personalized, mpAdditionalInfoPostfix, parentInfoBytes);

            // createResult runs inside the task, so the Firebase token is fetched synchronously
            // off the caller; creation and conversion call newConfirmedAccount (passing idk only
            // for conversion), editing calls setIdentityPack on the existing idk.
            final MapPhoneTasks$MpParam mpParam = new MapPhoneTasks$MpParam() {
                public MapPhoneStatus createResult(GlobalContext gct, TaskInterfaces$ITask taskRef) throws MapPhoneException {
                    if (activityParam.isOik2vik || TextUtils.isEmpty(activityParam.idk)) {
                        return MapPhone.getInstance().newConfirmedAccount(loginInfo.getEmail(), password, packInput, FirebaseUtils.getFirebaseTokenSynchronously(), detectFace, activityParam.isOik2vik ? activityParam.idk : null);
                    } else {
                        return MapPhone.getInstance().setIdentityPack(activityParam.idk, packInput, password, detectFace);
                    }
                }
            };

            // Password and postfix are kept in the tag so a face-detection retry can resend them
            // without asking again.
            Bundle taskTag = new Bundle();
            taskTag.putString(TASK_ID_tag_MPASSWORD_INFO, mpAdditionalInfoPostfix);
            taskTag.putString(TASK_ID_tag_PASSWORD, password);

            // The progress dialog stays up until onTaskCompleted hides it for this task id.
            getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
            getTaskHandler().executeTask(TASK_CREATE_OR_EDIT_ACCOUNT, mpParam, taskTag, false);
        }
    }



}
