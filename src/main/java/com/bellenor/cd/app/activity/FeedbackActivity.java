/*
 * Collects a feedback message plus optional email and phone, checks it when the send menu action
 * is chosen, and sends it through a background task while a progress dialog is shown. A missing
 * category or a short text shows an error. Empty contact fields bring up a prompt, and only a
 * positive answer there leads to sending. The task result comes back through onTaskCompleted,
 * which closes the screen on success. The two nested subclasses supply the layout and the
 * category: the opinion screen uses a fixed value, and the problem screen lets the user pick one
 * from a popup and keeps it across recreation.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsSendFeedbackParam;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.ProgressDialog;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;

import cz.cd.mujvlak.an.R;

/**
 * Subclasses must call setContentView in onCreate with a layout holding edit_email, edit_phone and
 * edit_text, because onPostCreate looks these views up after onCreate has run.
 */
public abstract class FeedbackActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, PromptDialog.OnPromptDialogDone {

    private EditText editEmail, editPhone;
    /**
     * Protected so the problem subclass can change its hint after the base onPostCreate has
     * assigned it.
     */
    protected EditText editText;

    /**
     * Held so onTaskCompleted can dismiss the dialog; it is null whenever no send is in progress.
     */
    private ProgressDialog progressDialog;

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        editEmail = (EditText)findViewById(R.id.edit_email);
        editPhone = (EditText)findViewById(R.id.edit_phone);
        editText = (EditText)findViewById(R.id.edit_text);

        final CommonDb.LoginInfo loginInfo = GlobalContext.get().getCommonDb().getLoginInfo();
        if (loginInfo != null) {
            editEmail.setText(loginInfo.getInfo().sEmail);
            editPhone.setText(loginInfo.getInfo().sPhone);
            // Focus is only set on a fresh start, so focus restored after recreation is not moved.
            if (savedInstanceState == null) editText.requestFocus();
        }
        else {
            if (savedInstanceState == null) editEmail.requestFocus();
        }

        // After recreation the dialog fragment survives under its tag, so it is found again here
        // and can still be dismissed when the task ends; this gives null if no dialog is showing.
        progressDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag(ProgressDialog.DEFAULT_FRAGMENT_TAG);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FeedbackActivity.class.getSimpleName(), true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send:
                final int feedbackCategoryIfSet = getFeedbackCategoryIfSet();
                if (feedbackCategoryIfSet < 0) {
                    getSimpleDialogs().showErrorMsg(getString(R.string.feedback_category_not_selected));
                } else if (editText.getText().length() <= 6) {
                    getSimpleDialogs().showErrorMsg(getString(R.string.feedback_text_too_short));
                } else if (editEmail.getText().length() == 0 && editPhone.getText().length() == 0) {
                    // The category travels inside the dialog's bundle, so onPromptDialogDone can
                    // send with it without asking the subclass again.
                    final Bundle b = new Bundle();
                    b.putInt("feedbackCategory", feedbackCategoryIfSet);
                    // The tag passed here must match the one checked in onPromptDialogDone, or
                    // that callback throws.
                    PromptDialog.show(getSupportFragmentManager(),
                            null,
                            null,
                            "DIALOG_ENTER_CONTACT_DATA", "",
                            getString(R.string.feedback_enter_contact_data),
                            true,
                            true,
                            true,
                            b,
                            getString(android.R.string.yes),
                            getString(android.R.string.no),
                            true);
                } else {
                    doSendMessage(feedbackCategoryIfSet);
                }
                // The item counts as handled even when a check fails and nothing is sent.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPromptDialogDone(final String tag, final boolean cancelled, final Bundle param) {
        if (tag.equals("DIALOG_ENTER_CONTACT_DATA")) {
            if (!cancelled) {
                doSendMessage(param.getInt("feedbackCategory"));
            }
        } else {
            throw new Exceptions$NotImplementedException();
        }
    }

    @Override
    public void onTaskCompleted(final String tag, final TaskInterfaces$ITaskResult res, final Bundle param) {
        if (tag.equals("TASK_SEND_FEEDBACK")) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (res.isValidResult()) {
                Toast.makeText(this, R.string.feedback_send_succeeded, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                getSimpleDialogs().showErrorMsg(GlobalContext.get(), res, false);
            }
        } else {
            throw new Exceptions$NotImplementedException();
        }
    }

    /**
     * Reads the three text fields at the moment of the call. The result arrives through
     * onTaskCompleted under the tag TASK_SEND_FEEDBACK, so both places must use the same string.
     */
    private void doSendMessage(final int feedbackCategory) {
        // The current dialog reference is passed in and the returned one is stored, so
        // onTaskCompleted dismisses the dialog that is actually showing.
        progressDialog = ProgressDialog.show(getSupportFragmentManager(), progressDialog, ProgressDialog.DEFAULT_FRAGMENT_TAG,
                "DIALOG_PROGRESS",
                getString(R.string.feedback_send_progress),
                false,
                false, null);

        getTaskHandler().executeTask(
                "TASK_SEND_FEEDBACK",
                new IpwsSessionAndLogin$IpwsSendFeedbackParam(
                        0,
                        IpwsUtils.getUserDesc(GlobalContext.get()),
                        editEmail.getText().toString(),
                        editPhone.getText().toString(),
                        editText.getText().toString(),
                        feedbackCategory),
                null, false);
    }

    /**
     * A negative value means no category is chosen, and onOptionsItemSelected then refuses to
     * send.
     */
    protected abstract int getFeedbackCategoryIfSet();


    /**
     * Always returns category 1, so the category check never stops sending from this screen.
     */
    public static class FeedbackOpinionActivity extends FeedbackActivity {

        public static Intent createIntent(Context ctx) {
            return new Intent(ctx, FeedbackOpinionActivity.class);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.feedback_activity_opinion);
        }

        @Override
        public String getOptTrackScreenName() {
            return "Feedback";
        }

        @Override
        protected int getFeedbackCategoryIfSet() {
            return 1;
        }
    }

    /**
     * Starts with no category, and the user must choose one from the button's popup before
     * sending.
     */
    public static class FeedbackProblemActivity extends FeedbackActivity {

        private Button btnCategory;
        /**
         * -1 marks "not chosen"; the popup sets one of 2 to 5.
         */
        private int feedbackCategory = -1;

        public static Intent createIntent(Context ctx) {
            return new Intent(ctx, FeedbackProblemActivity.class);
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.feedback_activity_problem);

            btnCategory = (Button)findViewById(R.id.btn_category);
            // The popup is anchored to the button. Each menu item maps to a code: app_error 3,
            // data_problem 2, ticket_problem 4, ik_problem 5. An unknown item throws.
            btnCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PopupMenu popup = new PopupMenu(view.getContext(), btnCategory);
                    popup.inflate(R.menu.feedback_activity_problem_category_popup);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.app_error: feedbackCategory = 3; break;
                                case R.id.data_problem: feedbackCategory = 2; break;
                                case R.id.ticket_problem: feedbackCategory = 4; break;
                                case R.id.ik_problem: feedbackCategory = 5; break;
                                default: throw new Exceptions$NotImplementedException();
                            }
                            refreshBtnFeedbackCategory();
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            // Restores the code saved in onSaveInstanceState, or -1 on a fresh start.
            feedbackCategory = savedInstanceState != null ? savedInstanceState.getInt("feedbackCategory") : -1;
        }

        @Override
        protected void onPostCreate(final Bundle savedInstanceState) {
            // Must run after the base onPostCreate, because refreshBtnFeedbackCategory sets the
            // hint on editText, which is assigned there.
            super.onPostCreate(savedInstanceState);
            refreshBtnFeedbackCategory();
        }

        @Override
        protected void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("feedbackCategory", feedbackCategory);
        }

        @Override
        public String getOptTrackScreenName() {
            return "BugReport";
        }

        @Override
        protected int getFeedbackCategoryIfSet() {
            return feedbackCategory;
        }

        /**
         * Shows the label for the current code; -1 or any other unknown code leaves the button
         * blank. Only code 5 gets its own text hint.
         */
        private void refreshBtnFeedbackCategory() {
            switch (feedbackCategory) {
                case 2: btnCategory.setText(R.string.feedback_category_data_error); break;
                case 3: btnCategory.setText(R.string.feedback_category_app_error); break;
                case 4: btnCategory.setText(R.string.feedback_category_ticket_problem); break;
                case 5: btnCategory.setText(R.string.feedback_category_ik_problem); break;
                default: btnCategory.setText(""); break;
            }
            editText.setHint(feedbackCategory == 5 ? R.string.feedback_text_problem_inkarta_hint : R.string.feedback_text_problem_hint);
        }
    }
}
