/*
 * Shows a customer satisfaction survey for one stored ticket, found by the transaction code passed
 * in the intent, and sends the answers back to the server. onCreate closes the screen if the
 * ticket is missing or returned; otherwise it requests the questions through the task handler,
 * unless the view model already holds them. onTaskCompleted stores the questions in the Model, and
 * setupQuestions builds one view per question, tagged with that question, in either the required
 * or the optional container. The answers live only in those views: createAnswersSet reads them
 * back for sending and for saved state, and onRestoreInstanceState writes them back by question
 * id.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer;
import com.bellenor.cd.api.ipws.IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.NotificationsDb;
import com.bellenor.cd.app.fragment.TicketsParamFragment;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.CustSatisActivityBinding;
import cz.cd.mujvlak.an.databinding.CustSatisAnswerBinding;
import cz.cd.mujvlak.an.databinding.CustSatisQuestionStarsBinding;
import cz.cd.mujvlak.an.databinding.CustSatisQuestionWtAnswersBinding;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the task listener so that both server calls, the question fetch and the answer
 * upload, come back through onTaskCompleted and are told apart by task name.
 */
public class CustSatisActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {
	private static final String TASK_GET_QUESTIONS = "TASK_GET_QUESTIONS";
	private static final String TASK_SET_ANSWERS = "TASK_SET_ANSWERS";

	private CustSatisActivityBinding binding;
	private GlobalContext gct;
	private IpwsTickets$IpwsTicketRecord ticket;
	/**
	 * Whether the optional questions are shown. It is kept across recreation through the saved
	 * instance state under the key "expanded".
	 */
	private boolean expanded;

	/**
	 * The transaction code travels as the "transCode" extra, which onCreate uses to look the
	 * ticket up in the local store.
	 */
	public static Intent createIntent(Context context, String transCode) {
		return new Intent(context, CustSatisActivity.class)
			.putExtra("transCode", transCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = CustSatisActivityBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		gct = GlobalContext.get();

		String transCode = (getIntent().getStringExtra("transCode"));
		// A null result or a returned ticket leaves nothing to rate. The activity shows a toast
		// and finishes before any view or request is set up, so later code can rely on ticket
		// being non-null.
		ticket = gct.tryFindTicketInDb(transCode);
		boolean finishNow = false;
		if (ticket == null) {
			finishNow = true;
			Toast.makeText(this, R.string.cust_satis_ticket_not_found, Toast.LENGTH_LONG).show();
		}
		else if (ticket.getBReturned()) {
			finishNow = true;
			Toast.makeText(this, R.string.cust_satis_ticket_returned, Toast.LENGTH_LONG).show();
		}

		if (finishNow) {
			finish();
			return;
		}

		// The ticket summary row is inserted just before the required-questions container, so it
		// appears above the questions.
		binding.rootContent.addView(new TicketsParamFragment.ItemTicket(this, 0, ticket, null, false, true, true).getView(null, binding.rootContent, getLayoutInflater()),
			binding.rootContent.indexOfChild(binding.rootQuestionsRequired));

		binding.btnDetailToggle.setOnClickListener(v -> {
			expanded = !expanded;
			refreshExpanded();
		});

		// Collects every answered question into a JSON array and sends it together with the
		// ticket's original JSON. The result is parsed to null because only success or failure
		// matters to onTaskCompleted.
		binding.btnSend.setOnClickListener(v -> {
			try {
				JSONArray jsonAnswers = new JSONArray();
				for (IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer answer : createAnswersSet()) {
					jsonAnswers.put(answer.createJSON());
				}

				IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(0, "SetCustomerSatisfactionAnswers",
					new JSONObject().put("oTicket", new JSONObject(ticket.origJson)).put("aoAnswer", jsonAnswers)) {
					@Override
					protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject json) {
						return null;
					}
				};

				getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
				getTaskHandler().executeTask(TASK_SET_ANSWERS, param, null, false);

				// The "rate next time" preference is stored as soon as the request starts, so it
				// is kept even if the upload later fails.
				gct.getSharedPrefDb().setNotifCustSatis(binding.switchRateNextTime.isChecked());
			} catch (JSONException ex) {
				throw new RuntimeException(ex);
			}
		});

		// The Model outlives recreation, so questions that were already loaded are rebuilt into
		// views without another request. The request is skipped when a task with that name is
		// already held by the handler or a finish dialog was already shown.
		if (getActivityModel().questions != null) {
			setupQuestions();
		}
		else if (!getTaskHandler().containsTask(TASK_GET_QUESTIONS) && !getSimpleDialogs().getWasShownDialogToFinish()) {
			try {
				IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(0, "GetCustomerSatisfactionQuestions",
					new JSONObject().put("oTicket", new JSONObject(ticket.origJson))
				) {
					@Override
					protected ImmutableList<IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion> parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
						ImmutableList.Builder<IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion> questions = ImmutableList.builder();

						// Questions are read from the "d" array of the response, in server order,
						// which is also the order they are shown within each container.
						JSONArray jsonQuestions = JSONUtils.optJSONArraytNotNull(json, "d");
						for (int i = 0; i < jsonQuestions.length(); i++) {
							questions.add(new IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion(jsonQuestions.getJSONObject(i)));
						}
						return questions.build();
					}
				};
				getTaskHandler().executeTask(TASK_GET_QUESTIONS, param, null, false);
			} catch (JSONException ex) {
				throw new RuntimeException(ex);
			}
		}

		refreshGui();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		expanded = savedInstanceState.getBoolean("expanded");
		refreshExpanded();

		ArrayList<IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer> answers = savedInstanceState.getParcelableArrayList("answers");
		SparseArray<IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer> answersMap = new SparseArray<>();
		for (IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer answer : answers) {
			answersMap.put(answer.iId, answer);
		}

		for (int i = 0; i < binding.rootQuestionsRequired.getChildCount() + binding.rootQuestionsOptional.getChildCount(); i++) {
			View view = i < binding.rootQuestionsRequired.getChildCount() ? binding.rootQuestionsRequired.getChildAt(i) : binding.rootQuestionsOptional.getChildAt(i - binding.rootQuestionsRequired.getChildCount());
			IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion question = ((IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion)view.getTag());

			IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer answer = answersMap.get(question.iId);
			if (answer != null) {
				if (question.asAnswer.size() == 0) {
					CustSatisQuestionStarsBinding qb = CustSatisQuestionStarsBinding.bind(view);
					qb.ratingBar.setRating(answer.iAnswer);
				} else {
					CustSatisQuestionWtAnswersBinding qb = CustSatisQuestionWtAnswersBinding.bind(view);
					// Inverts the id scheme used in setupQuestions: answer index 2 checks the
					// radio button with id 3.
					qb.rootAnswers.check(answer.iAnswer + 1);
				}
			}
		}

		refreshBtnSendEnabled();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("expanded", expanded);
		outState.putParcelableArrayList("answers", new ArrayList<>(createAnswersSet()));
	}

	@Override
	public String getOptTrackScreenName() {
		return "CustomerSatisfactionQuestions";
	}

	/**
	 * Holds the fetched questions. A null value means they have not arrived yet, and refreshGui
	 * then shows the loading view.
	 */
	public static class Model extends BaseViewModel {
		ImmutableList<IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion> questions;
	}

	public Model getActivityModel() {
		return (Model)super.getModel();
	}

	@Override
	public Model loadModel() {
		return (Model)(new ViewModelProvider(this)).get(Model.class).attach(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult taskResult, Bundle extras) {
		// On a valid result the questions are stored before setupQuestions runs, because
		// setupQuestions iterates the Model's list. Failures go to the error dialog instead.
		if (taskName.equals(TASK_GET_QUESTIONS)) {
			if (taskResult.isValidResult()) {
				getActivityModel().questions = (ImmutableList<IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion>) ((IpwsCommon$IpwsResult) taskResult).getValue();
				setupQuestions();
				refreshGui();
			}
			else getSimpleDialogs().showErrorMsg(gct, taskResult, true);
		}
		else if (taskName.equals(TASK_SET_ANSWERS)) {
			getSimpleDialogs().hideProgressDialog();
			if (taskResult.isValidResult()) {

				// After a successful upload, the pending survey notification for this ticket,
				// keyed by its transaction code, is removed so it is not offered again.
				gct.getNotificationsDb().removeByTargetId(NotificationsDb.NotifCustSatis.getTargetId(ticket.sTransCode));

				finish();
			} else {
				getSimpleDialogs().showErrorMsg(gct, taskResult, false);
			}
		}
		else throw new Exceptions$NotImplementedException();
	}

	/**
	 * Switches between the loading view and the scroll view. Once questions exist, it also
	 * re-applies the expanded state, since the optional container may just have been filled.
	 */
	private void refreshGui()	{
		if (getActivityModel().questions == null) {
			binding.loadingView.setVisibility(View.VISIBLE);
			binding.scrollView.setVisibility(View.GONE);
		}
		else {
			binding.loadingView.setVisibility(View.GONE);
			binding.scrollView.setVisibility(View.VISIBLE);

			refreshExpanded();
		}
	}

	private void refreshExpanded() {
		// With no optional questions the toggle button is hidden regardless of expanded. Otherwise
		// the arrow icon and the optional container follow the flag.
		if (binding.rootQuestionsOptional.getChildCount() == 0) {
			binding.btnDetailToggle.setVisibility(View.GONE);
			binding.rootQuestionsOptional.setVisibility(View.GONE);
		}
		else if (!expanded) {
			binding.btnDetailToggle.setVisibility(View.VISIBLE);
			binding.btnDetailToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down_grey, 0, 0, 0);
			binding.rootQuestionsOptional.setVisibility(View.GONE);
		}
		else {
			binding.btnDetailToggle.setVisibility(View.VISIBLE);
			binding.btnDetailToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up_grey, 0, 0, 0);
			binding.rootQuestionsOptional.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enables Send only when every required question has an answer. Optional questions are never
	 * checked here.
	 */
	private void refreshBtnSendEnabled() {
		boolean allRequired = true;
		for (int i = 0; i < binding.rootQuestionsRequired.getChildCount(); i++) {
			View view = binding.rootQuestionsRequired.getChildAt(i);
			IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion question = ((IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion)view.getTag());
			if (question.asAnswer.size() == 0) {
				CustSatisQuestionStarsBinding qb = CustSatisQuestionStarsBinding.bind(view);
				if (qb.ratingBar.getRating() < 1) {
					allRequired = false;
					break;
				}
			}
			else {
				CustSatisQuestionWtAnswersBinding qb = CustSatisQuestionWtAnswersBinding.bind(view);
				// getCheckedRadioButtonId returns -1 when nothing is checked, and real ids start
				// at 1, so anything below 1 means unanswered.
				if (qb.rootAnswers.getCheckedRadioButtonId() < 1) {
					allRequired = false;
					break;
				}
			}
		}

		binding.btnSend.setEnabled(allRequired);
	}

	private void setupQuestions()	{
		binding.rootQuestionsRequired.removeAllViews();
		binding.rootQuestionsOptional.removeAllViews();

		// Views are rebuilt from scratch on each call, so calling it again after recreation does
		// not duplicate questions.
		for (IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion question : getActivityModel().questions) {
			LinearLayout root = question.bRequired ? binding.rootQuestionsRequired : binding.rootQuestionsOptional;

			View view;
			// A question with no answer texts is rated with stars; otherwise its answer texts
			// become radio buttons.
			if (question.asAnswer.size() == 0) {
				CustSatisQuestionStarsBinding qb = CustSatisQuestionStarsBinding.inflate(getLayoutInflater(), root, true);
				qb.text.setText(CustomHtml.fromHtml(question.sQuestion));

				qb.ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
					// A rating of 0 is treated as unanswered, so once the user touches the bar the
					// value is clamped to at least one star. An untouched bar stays at 0 and keeps
					// Send disabled.
					if (rating < 1) {
						ratingBar.setRating(1);
					}

					refreshBtnSendEnabled();
				});
				view = qb.getRoot();
			}
			else {
				CustSatisQuestionWtAnswersBinding qb = CustSatisQuestionWtAnswersBinding.inflate(getLayoutInflater(), root, true);
				view = qb.getRoot();
				qb.text.setText(CustomHtml.fromHtml(question.sQuestion));

				// radio button id is the answer index + 1
				for (int i = 0; i < question.asAnswer.size(); i++) {
					CustSatisAnswerBinding ab = CustSatisAnswerBinding.inflate(getLayoutInflater(), qb.rootAnswers, false);
					ab.getRoot().setId(i + 1);
					ab.getRoot().setText(CustomHtml.fromHtml(question.asAnswer.get(i)));
					qb.rootAnswers.addView(ab.getRoot());
				}

				qb.rootAnswers.setOnCheckedChangeListener((group, checkedId) -> refreshBtnSendEnabled());
			}

			// The tag is how refreshBtnSendEnabled, createAnswersSet and onRestoreInstanceState
			// find a view's question.
			view.setTag(question);
		}

		refreshBtnSendEnabled();
	}

	/**
	 * Walks required and then optional views as one index range. For example, with 2 required and
	 * 3 optional views, i = 3 maps to optional child 1. Unanswered questions are left out of the
	 * list.
	 */
	private ImmutableList<IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer> createAnswersSet() {
		ImmutableList.Builder<IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer> answers = ImmutableList.builder();

		for (int i = 0; i < binding.rootQuestionsRequired.getChildCount() + binding.rootQuestionsOptional.getChildCount(); i++) {
			View view = i < binding.rootQuestionsRequired.getChildCount() ? binding.rootQuestionsRequired.getChildAt(i) : binding.rootQuestionsOptional.getChildAt(i - binding.rootQuestionsRequired.getChildCount());
			IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion question = ((IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion)view.getTag());

			if (question.asAnswer.size() == 0) {
				CustSatisQuestionStarsBinding qb = CustSatisQuestionStarsBinding.bind(view);
				// The star value is rounded to a whole number. A radio answer is sent as its
				// zero-based index, which is the button id minus one.
				if (qb.ratingBar.getRating() >= 1)
					answers.add(new IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer(question.iId, question.iVersion, Math.round(qb.ratingBar.getRating())));
			}
			else {
				CustSatisQuestionWtAnswersBinding qb = CustSatisQuestionWtAnswersBinding.bind(view);
				if (qb.rootAnswers.getCheckedRadioButtonId() >= 1)
					answers.add(new IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer(question.iId, question.iVersion, qb.rootAnswers.getCheckedRadioButtonId() - 1));
			}
		}

		return answers.build();
	}
}
