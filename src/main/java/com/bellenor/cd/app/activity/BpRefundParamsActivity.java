/*
 * Collects the refund parameters a user enters before a refund is submitted: a reason picked from
 * a spinner, a free-text description and image attachments from the camera or gallery. onCreate
 * inflates only the sections the subclass's setup asks for, and refreshBtnContinueEnabled keeps
 * the continue button in step with them. On continue, the entered values are folded into a copy of
 * getOrigRefundData, which onBtnContinueClick hands to the payout screen or to a headless process
 * fragment. Attachment rows carry AttachmentTag objects that, with the pending camera file path,
 * survive recreation through SavedState.
 */
package com.bellenor.cd.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundData;
import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundDataWtPayment;
import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundDataWtReason;
import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundSetupWtPayment;
import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundSetupWtReason;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAttachment;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAttachmentSettings;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundReason;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.PermissionDeniedDialog;
import com.bellenor.cd.app.fragment.BpRefundProcessFragment;
import com.bellenor.cd.app.utils.CameraUtils;
import com.bellenor.cd.app.utils.ContextUtils;
import com.bellenor.cd.app.utils.ImageFilePath;
import com.bellenor.cd.app.view.BpStepsView;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Subclasses supply the setup and the original refund data; the attachment limits come from the
 * intent extra written by setupIntent.
 */
public abstract class BpRefundParamsActivity extends BaseActivityWithActionBar implements BpRefundProcessFragment.IBpRefundProcessFragmentOwner {

	/**
	 * Key under which setupIntent stores the attachment settings and onCreate reads them back.
	 */
	private static final String INTENT_EXTRA_ATTACHMENT_SETTINGS = "attachmentSettings";

	/**
	 * Container that the optional sections and attachment rows are appended to, so their on-screen
	 * order follows the order onCreate inflates them.
	 */
	protected ViewGroup contentRoot;
	protected BpStepsView bpStepsView;
	protected Button btnContinue;
	protected GlobalContext gct;
	/**
	 * Read from the intent in onCreate; its iMaxFiles caps how many rows attachmentViews may hold.
	 */
	protected IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings;

	/**
	 * Stays null unless the setup returns a non-empty description title, so every use checks it
	 * first.
	 */
	private ViewGroup rootReasonDesc;
	private TextView txtReasonDescTitle;
	private TextView txtReasonDescSubtitle;
	private EditText editReasonDesc;
	private TextView txtCharsLeft;

	/**
	 * Stays null unless the setup returns non-empty add-attachment text.
	 */
	private ViewGroup rootAttachments;
	private Button btnAddAttachment;
	/**
	 * One row view per attachment in the order added, each tagged with its AttachmentTag;
	 * continue, saving state and cleanup all read this list rather than the view tree.
	 */
	private final ArrayList<View> attachmentViews = new ArrayList<View>();

	private TextView txtReasonTitle;
	/**
	 * Null when the setup has no reason list, in which case getReasonIndBySpinnerPosition yields
	 * -1.
	 */
	private Spinner spinnerReason;

	/**
	 * Non-null while a refund runs; looked up by tag in onCreate so that after recreation a second
	 * fragment is not added.
	 */
	private BpRefundProcessFragment refundProcessFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bp_refund_params_activity);

		contentRoot = (ViewGroup)findViewById(R.id.content_root);
		bpStepsView = (BpStepsView)findViewById(R.id.bp_steps_view);
		btnContinue = (Button)findViewById(R.id.btn_continue);

		gct = GlobalContext.get();
		attachmentSettings = getIntent().getParcelableExtra(INTENT_EXTRA_ATTACHMENT_SETTINGS);
		// Read under the class-name key used by onSaveInstanceState; null on a first launch.
		SavedState prevSavedState = (savedInstanceState != null ? savedInstanceState.<SavedState>getParcelable(BpRefundParamsActivity.class.getName()) : null);

		// Reason, description and attachment sections are built only for setups implementing the
		// with-reason interface; for other setups continue stays enabled and sends the data
		// unchanged.
		if (getSetup() instanceof IpwsRefunds$IIpwsRefundSetupWtReason) {
			final IpwsRefunds$IIpwsRefundSetupWtReason setup = (IpwsRefunds$IIpwsRefundSetupWtReason)getSetup();

			// A null list means no spinner at all; a non-null list, even an empty one, gets a
			// spinner.
			final ImmutableList<IpwsRefunds$IpwsRefundReason> reasons = setup.getAoRefundReasonIfAny();
			if (reasons != null) {
				getLayoutInflater().inflate(R.layout.bp_refund_reason, contentRoot);
				txtReasonTitle = (TextView)findViewById(R.id.txt_reason_title);
				spinnerReason = (Spinner)findViewById(R.id.spinner_reason);

				txtReasonTitle.setText(setup.getReasonTitle(this));

				// with more than one reason, the first item is a "select reason" prompt
				final String[] items;
				// Example: one reason gives items [reason text], so position 0 is reason 0; three
				// reasons give four items, where position 0 is the prompt and position 2 is reason
				// 1.
				if (reasons.size() <= 1) {
					items = new String[reasons.size()];
					for (int i = 0; i < items.length; i++) {
						items[i] = reasons.get(i).sText;
					}
				} else {
					items = new String[reasons.size() + 1];
					items[0] = getString(R.string.bp_refund_select_reason);
					for (int i = 0; i < reasons.size(); i++) {
						items[i + 1] = reasons.get(i).sText;
					}
				}
				final ArrayAdapter<String> reasonDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_multiline, items);
				reasonDataAdapter.setDropDownViewResource(R.layout.spinner_item_multiline_dialog);
				spinnerReason.setAdapter(reasonDataAdapter);

				// Each selection change re-derives which input sections are visible; the prompt
				// position maps to -1 and hides both.
				spinnerReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
						final int reasonInd = getReasonIndBySpinnerPosition(position);
						if (reasonInd >= 0) {
							setupReasonTextAndAttachmentsVisibility(reasonInd, reasons.get(reasonInd).bShowReasonText, reasons.get(reasonInd).bShowAttachment, reasons.get(reasonInd).sNote);
						} else {
							setupReasonTextAndAttachmentsVisibility(reasonInd, false, false, "");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						setupReasonTextAndAttachmentsVisibility(-1, false, false, "");
					}

					// Visibility must be set before refreshBtnContinueEnabled runs, because that
					// method reads the visibility to decide which inputs can satisfy it;
					// subclasses are then told of the new reason index.
					private void setupReasonTextAndAttachmentsVisibility(int reasonInd, boolean bShowReasonText, boolean bShowAttachment, String sNote) {
						if (rootReasonDesc != null) {
							if (bShowReasonText) {
								rootReasonDesc.setVisibility(View.VISIBLE);

								if (!TextUtils.isEmpty(sNote)) {
									txtReasonDescSubtitle.setVisibility(View.VISIBLE);
									txtReasonDescSubtitle.setText(sNote);
								} else {
									txtReasonDescSubtitle.setVisibility(View.GONE);
								}
							} else {
								rootReasonDesc.setVisibility(View.GONE);
							}
						}
						if (rootAttachments != null) {
							rootAttachments.setVisibility(bShowAttachment ? View.VISIBLE : View.GONE);
						}
						refreshBtnContinueEnabled();
						onReasonChanged(reasonInd);
					}
				});
			}

			// Inflated after the spinner, so the description appears below it inside contentRoot.
			final String sReasonDescTitle = setup.getReasonDescTitle(this);
			if (!TextUtils.isEmpty(sReasonDescTitle)) {
				getLayoutInflater().inflate(R.layout.bp_refund_reason_desc, contentRoot);
				rootReasonDesc = (ViewGroup)findViewById(R.id.root_reason_desc);
				txtReasonDescTitle = (TextView)findViewById(R.id.txt_reason_desc_title);
				txtReasonDescSubtitle = (TextView)findViewById(R.id.txt_reason_desc_subtitle);
				editReasonDesc = (EditText)findViewById(R.id.edit_reason_desc);
				txtCharsLeft = (TextView)findViewById(R.id.txt_chars_left);

				// The subtitle stays hidden until a reason carrying a non-empty note is selected.
				txtReasonDescSubtitle.setVisibility(View.GONE);

				txtReasonDescTitle.setText(sReasonDescTitle);
				editReasonDesc.setHint(setup.getReasonDescHint(this));
				editReasonDesc.addTextChangedListener(new ViewUtils.TextWatcherSimple() {
					@Override
					public void afterTextChanged(Editable editable) {
						refreshBtnContinueEnabled();
						// The counter is refreshed only after an edit. Example: with 1150
						// characters typed, "^d^" in the string is replaced by 50.
						txtCharsLeft.setText(getString(R.string.bp_refund_reason_chars_left).replace("^d^", String.valueOf(1200 - editable.length())));
					}
				});
			}

			final String sAddAttachmentText = setup.getAddAttachmentText(this);
			if (!TextUtils.isEmpty(sAddAttachmentText)) {
				getLayoutInflater().inflate(R.layout.bp_refund_reason_attachments, contentRoot);
				rootAttachments = (ViewGroup)findViewById(R.id.root_attachments);
				btnAddAttachment = (Button)findViewById(R.id.btn_add_attachment);

				btnAddAttachment.setText(sAddAttachmentText);

				btnAddAttachment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Example: with iMaxFiles 3 and three rows present, a toast showing 3
						// appears and no menu opens.
						if (attachmentViews.size() >= attachmentSettings.iMaxFiles) {
							Toast.makeText(v.getContext(), getString(R.string.bp_refund_max_num_of_attachments).replace("^d^", String.valueOf(attachmentSettings.iMaxFiles)), Toast.LENGTH_LONG).show();
						} else {
							// The popup needs its anchor attached to a window, so a click on a
							// detached button does nothing.
							if (v.getWindowToken() != null) {
								PopupMenu pm = new PopupMenu(v.getContext(), v);
								pm.getMenuInflater().inflate(R.menu.bp_refund_add_attachment_menu, pm.getMenu());
								pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										final int itemId = item.getItemId();
										if (itemId == R.id.pick_picture_from_gallery) {
											pickPictureFromGallery();
										} else if (itemId == R.id.take_photo) {
											takeNewPhoto();
										} else {
											// Only the gallery and camera items are handled; any
											// other item in the menu throws.
											throw new Exceptions$NotImplementedException();
										}
										return true;
									}
								});
								pm.show();
							}
						}
					}
				});
			}

			// Restored tags go through addAttachment so rows are rebuilt in saved order with
			// duplicates skipped; this must follow the attachment section's inflation because rows
			// are inserted before btnAddAttachment.
			if (prevSavedState != null) {
				for (AttachmentTag att : prevSavedState.attachmentTags) {
					addAttachment(att);
				}
				lastTakeNewPhotoPath = prevSavedState.lastTakeNewPhotoPath;
			}
		}

		refundProcessFragment = (BpRefundProcessFragment)getSupportFragmentManager().findFragmentByTag(BpRefundProcessFragment.FRAGMENT_TAG);

		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts from the subclass's data; for with-reason setups it is replaced by a
				// clone carrying the user's inputs.
				IpwsRefunds$IIpwsRefundData origRefundData = getOrigRefundData();

				if (getSetup() instanceof IpwsRefunds$IIpwsRefundSetupWtReason) {
					final IpwsRefunds$IIpwsRefundSetupWtReason setup = (IpwsRefunds$IIpwsRefundSetupWtReason)getSetup();

					IpwsRefunds$IpwsRefundReason selectedReason = null;
					// selectedReason stays null when there is no reason list or the prompt is
					// selected.
					if (setup.getAoRefundReasonIfAny() != null) {
						final int selectedIndex = getReasonIndBySpinnerPosition(spinnerReason.getSelectedItemPosition());
						if (selectedIndex >= 0) {
							selectedReason = setup.getAoRefundReasonIfAny().get(getReasonIndBySpinnerPosition(spinnerReason.getSelectedItemPosition()));
						}
					}

					final ImmutableList.Builder<IpwsRefunds$IpwsRefundAttachment> attBuilder = ImmutableList.builder();
					// Attachments are sent when no reason is selected or the reason allows them;
					// rows hidden by a reason that disallows them are left out.
					if (selectedReason == null || selectedReason.bShowAttachment) {
						for (View attachmentView : attachmentViews) {
							attBuilder.add(new IpwsRefunds$IpwsRefundAttachment(((AttachmentTag)attachmentView.getTag()).path, ""));
						}
					}
					// Assumes data from a with-reason setup implements the with-reason data
					// interface, otherwise the cast fails. Passes the reason type or -1, the
					// description only when its section exists and the reason allows text, the
					// attachment paths, and the reason's modal info or "".
					origRefundData = ((IpwsRefunds$IIpwsRefundDataWtReason)origRefundData).cloneWtReason(
							(selectedReason != null ? selectedReason.iRefundReasonType : -1),
							(editReasonDesc != null && (selectedReason == null || selectedReason.bShowReasonText) ? editReasonDesc.getText().toString() : ""),
							attBuilder.build(),
							(selectedReason != null ? selectedReason.sModalInfo : "")
					);
				}

				onBtnContinueClick(origRefundData);
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after views have restored their own text and spinner selection, so the enabled
		// state reflects them.
		refreshBtnContinueEnabled();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match those passed to startActivityForResult in takeNewPhoto and
		// pickPictureFromGallery.
		switch (requestCode) {
			case 512: {
				if (resultCode == RESULT_OK) {
					// The path was stored before the camera launched and survives recreation
					// through SavedState; a missing or zero-length file is ignored.
					if (!TextUtils.isEmpty(lastTakeNewPhotoPath)) {
						final File f = new File(lastTakeNewPhotoPath);
						if (f.exists() && f.length() > 0) {
							addAttachment(new AttachmentTag(f.getPath(), true));
							refreshBtnContinueEnabled();
						}
					}
				}
				break;
			}
			case 513: {
				if (resultCode == RESULT_OK) {
					if (data != null && data.getData() != null) {
						processPictureFromGallery(data.getData());
					}
				}
				break;
			}
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Codes 103 and 102 match the requests in takeNewPhoto and pickPictureFromGallery. Permissions
	 * are rechecked instead of reading grantResults, and the original action is retried only when
	 * all needed ones are granted.
	 */
	private final BaseActivity.OnRequestPermissionsResultReceiver onRequestPermissionsResultReceiver = new BaseActivity.OnRequestPermissionsResultReceiver() {
		@Override
		public void onRequestPermissionsResultReceived(Context context, int requestCode, String permissions[], int[] grantResults) {
			if (requestCode == 103) {
				if (!ContextUtils.isPermissionGranted(Manifest.permission.CAMERA)) {
					PermissionDeniedDialog.show(getFragmentManagerForDialogs(), getString(R.string.permission_denied_camera), false);
				} else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && !ContextUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					PermissionDeniedDialog.show(getFragmentManagerForDialogs(), getString(R.string.permission_denied_external_storage), false);
				} else {
					takeNewPhoto();
				}
			} else if (requestCode == 102) {
				if (!ContextUtils.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					PermissionDeniedDialog.show(getFragmentManagerForDialogs(), getString(R.string.permission_denied_external_storage), false);
				} else {
					pickPictureFromGallery();
				}
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so permission results arriving while stopped
		// are not handled here.
		onRequestPermissionsResultReceiver.register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		onRequestPermissionsResultReceiver.unregister(this);
		// Remaining temporary photos are deleted only on a real finish. A configuration change keeps them
		// because the saved state still points to them. Gallery picks are never deleted.
		if (isFinishing()) {
			for (View attachmentView : attachmentViews) {
				final AttachmentTag att = (AttachmentTag)attachmentView.getTag();
				if (att.isNewTempPhoto) {
					final File f = new File(att.path);
					f.delete();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);

		// Tags are saved in row order, so restoring through addAttachment rebuilds the same order.
		final ImmutableList.Builder<AttachmentTag> attBuilder = ImmutableList.builder();
		for (View attachmentView : attachmentViews) {
			attBuilder.add((AttachmentTag)attachmentView.getTag());
		}

		out.putParcelable(BpRefundParamsActivity.class.getName(), new SavedState(attBuilder.build(), lastTakeNewPhotoPath));
	}


	/**
	 * Path of the file last handed to the camera; set before launching and read when the camera
	 * result arrives.
	 */
	private String lastTakeNewPhotoPath;



	/**
	 * Called repeatedly from onCreate, the continue handler and refreshBtnContinueEnabled, so it
	 * should keep returning the same kind of setup.
	 */
	protected abstract IpwsRefunds$IIpwsRefundSetup getSetup();
	protected abstract IpwsRefunds$IIpwsRefundData getOrigRefundData();


	/**
	 * Callers building an intent for a subclass must pass it through here so onCreate finds the
	 * attachment settings.
	 */
	protected static Intent setupIntent(Intent intent, IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings) {
		return intent.putExtra(INTENT_EXTRA_ATTACHMENT_SETTINGS, attachmentSettings);
	}


	/**
	 * Bundle state for this activity; save writes the tag list then the optional path, and the
	 * reading constructor must consume them in that order.
	 */
	private static class SavedState extends ApiBase$ApiParcelable {

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}

			@Override
			public SavedState create(ApiDataIO$ApiDataInput in) {
				return new SavedState(in);
			}
		};

		public final ImmutableList<AttachmentTag> attachmentTags;
		public final String lastTakeNewPhotoPath;

		public SavedState(ImmutableList<AttachmentTag> attachmentTags, String lastTakeNewPhotoPath) {
			this.attachmentTags = attachmentTags;
			this.lastTakeNewPhotoPath = lastTakeNewPhotoPath;
		}


		public SavedState(ApiDataIO$ApiDataInput input) {
			attachmentTags = input.readImmutableList(AttachmentTag.CREATOR);
			lastTakeNewPhotoPath = input.readOptString();
		}


		@Override
		public void save(ApiDataIO$ApiDataOutput output, int parcelableFlags) {
			output.write(attachmentTags, parcelableFlags);
			output.writeOpt(lastTakeNewPhotoPath);
		}


	}


	/**
	 * Setups with payment open the payout activity, casting the data to the with-payment
	 * interface; otherwise a process fragment is added unless one already exists, so repeated
	 * clicks during a refund do nothing.
	 */
	protected void onBtnContinueClick(IpwsRefunds$IIpwsRefundData modifiedOrigRefundData) {
		if ((getSetup() instanceof IpwsRefunds$IIpwsRefundSetupWtPayment)) {
			startActivity(BpRefundPayoutActivity.createIntent(this, (IpwsRefunds$IIpwsRefundSetupWtPayment)getSetup(), (IpwsRefunds$IIpwsRefundDataWtPayment)modifiedOrigRefundData, attachmentSettings));
		} else {
			if (refundProcessFragment == null) {
				refundProcessFragment = BpRefundProcessFragment.newInstance(new BpRefundProcessFragment.BpRefundProcessFragmentParam(getSetup(), modifiedOrigRefundData, attachmentSettings));
				getSupportFragmentManager().beginTransaction()
						.add(refundProcessFragment, BpRefundProcessFragment.FRAGMENT_TAG)
						.commit();
			}
		}
	}


	@Override
	public void onRefundProcessDone(boolean cancelled, IpwsTickets$IpwsTicketRecord failedRefundItem, ArrayList refundResultIfAny, CharSequence errorMsgIfNotSuccessIfAny) {
		if (!TextUtils.isEmpty(errorMsgIfNotSuccessIfAny)) {
			getSimpleDialogs().showErrorMsg(errorMsgIfNotSuccessIfAny);
		}

		if (refundProcessFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.remove(refundProcessFragment)
					.commit();
			refundProcessFragment = null;
		}

		if (!cancelled) {
			finish();

			final ArrayList resultList;
			if (refundResultIfAny != null) {
				resultList = refundResultIfAny;
			} else {
				resultList = new ArrayList();
				resultList.add(failedRefundItem);
			}

			startActivity(MainActivity.createIntent(this, 4, (refundResultIfAny != null ? 2 : 3), resultList));
		}
	}


	/**
	 * Hook for subclasses; receives -1 when no reason is selected.
	 */
	protected void onReasonChanged(int selectedReasonIndex) {

	}


	/**
	 * Example: with one adapter item, position 0 gives 0; with four items, position 0 (prompt)
	 * gives -1 and position 3 gives 2. An invalid position of -1 also yields -1 through Math.max.
	 */
	private int getReasonIndBySpinnerPosition(int position) {
		if (spinnerReason != null) {
			if (spinnerReason.getAdapter().getCount() <= 1) {
				return position;
			} else {
				return Math.max(-1, position - 1);
			}
		}
		return -1;
	}


	/**
	 * For with-reason setups, continue needs a real reason when a list exists, and when the
	 * description or attachment section is visible it needs input in at least one visible section.
	 */
	private void refreshBtnContinueEnabled() {
		boolean enabled;
		if (getSetup() instanceof IpwsRefunds$IIpwsRefundSetupWtReason) {
			enabled = true;

			final IpwsRefunds$IIpwsRefundSetupWtReason setup = (IpwsRefunds$IIpwsRefundSetupWtReason)getSetup();

			if (setup.getAoRefundReasonIfAny() != null) {
				// spinnerReason is non-null here because it is inflated whenever the reason list
				// is non-null.
				if (getReasonIndBySpinnerPosition(spinnerReason.getSelectedItemPosition()) < 0) {
					enabled = false;
				}
			}

			final boolean bReasonDescVisible = (rootReasonDesc != null && rootReasonDesc.getVisibility() == View.VISIBLE);
			final boolean bAttachmentsVisible = (rootAttachments != null && rootAttachments.getVisibility() == View.VISIBLE);

			// either a filled description or at least one attachment is enough
			if (bReasonDescVisible || bAttachmentsVisible) {
				// Example: description visible but empty with one attachment row keeps continue
				// enabled; description empty and no rows disables it; only the description visible
				// and empty also disables it.
				if ((!bReasonDescVisible || editReasonDesc.getText().length() <= 0) && (!bAttachmentsVisible || attachmentViews.size() <= 0)) {
					enabled = false;
				}
			}

		} else {
			enabled = true;
		}
		btnContinue.setEnabled(enabled);
	}


	/**
	 * Missing permissions are requested together under code 103; the permission receiver calls
	 * this method again once all are granted.
	 */
	private void takeNewPhoto() {
		final ArrayList<String> aReqPerm = new ArrayList<String>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			aReqPerm.add(Manifest.permission.CAMERA);
		}
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			aReqPerm.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (aReqPerm.size() > 0) {
			ActivityCompat.requestPermissions(this, aReqPerm.toArray(new String[0]), 103);
		} else {
			// The file is named from the current time; its path is stored before launching so the
			// result handler can find the photo. If no camera intent can be prepared, nothing is
			// launched.
			final File file = CameraUtils.prepareTakeNewPhotoFile(this, DateTime.now().toString("yyyyMMdd_HHmmss"));
			lastTakeNewPhotoPath = file.getPath();
			final Intent intent = CameraUtils.tryPrepareTakeNewPhotoIntent(this, file, true);
			if (intent != null) {
				startActivityForResult(intent, 512);
			}
		}
	}


	private void pickPictureFromGallery() {
		// Below Android 13 without the system photo picker, the legacy pick intent is used and
		// needs read access to storage; otherwise the photo picker is launched, which asks for no
		// permission here.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && !ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(this)) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				try {
					startActivityForResult(intent, 513);
				} catch (Exception ex) {
					// A failure to launch the picker is shown as a toast instead of propagating.
					TaskErrors$TaskError.showToast(GlobalContext.get(), TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr("", "", ex, "")));
				}
			}
		} else {
			pickMedia.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
		}
	}

	/**
	 * Registered during field initialisation, because activity result launchers must be registered
	 * before the activity is started; a null uri means the user picked nothing.
	 */
	private final ActivityResultLauncher pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
		if (uri != null) {
			LogUtils.d("PhotoPicker", "Selected URI: " + uri);
			processPictureFromGallery(uri);
		} else {
			LogUtils.d("PhotoPicker", "No media selected");
		}
	});

	/**
	 * Resolves the uri to a file path, treating any exception as no path and falling back to the
	 * uri string itself. The picture is accepted only if that file exists and is non-empty, and it
	 * is tagged as not temporary so it is never deleted.
	 */
	private void processPictureFromGallery(Uri uri) {
		String filePath = null;
		try {
			filePath = ImageFilePath.getPath(gct.getAndroidContext(), uri);
		} catch (Exception ex) {}
		final File f = new File(TextUtils.isEmpty(filePath) ? uri.toString() : filePath);

		if (f.exists() && f.length() > 0) {
			addAttachment(new AttachmentTag(f.getPath(), false));
			refreshBtnContinueEnabled();
		} else {
			Toast.makeText(this, R.string.bp_refund_cant_load_attachment, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A path already present is ignored, so picking the same image twice or restoring state adds
	 * one row. Each row is inserted just before the add button, so rows stack in insertion order
	 * above it; btnAddAttachment must therefore be inflated.
	 */
	private void addAttachment(AttachmentTag att) {
		for (View attachmentView : attachmentViews) {
			if (((AttachmentTag)attachmentView.getTag()).path.equals(att.path)) {
				return;
			}
		}

		final View attachmentView = getLayoutInflater().inflate(R.layout.bp_refund_reason_attachment_item, contentRoot, false);
		final File f = new File(att.path);
		((TextView)attachmentView.findViewById(R.id.text)).setText(f.getName());
		attachmentView.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is removed at most once, and a temporary camera photo is deleted
				// together with its row.
				if (attachmentViews.remove(attachmentView)) {
					contentRoot.removeView(attachmentView);
					if (att.isNewTempPhoto) {
						new File(att.path).delete();
					}
				}
				fixAttachmentsMargins();
				refreshBtnContinueEnabled();
			}
		});
		attachmentView.setTag(att);
		attachmentViews.add(attachmentView);
		contentRoot.addView(attachmentView, contentRoot.indexOfChild(btnAddAttachment));
		fixAttachmentsMargins();
	}

	/**
	 * Example: with no rows the button gets the small form padding; with two rows the first gets
	 * 12dp, the second 0 and the button 12dp. Margins are changed on the layout params directly,
	 * hence the requestLayout.
	 */
	private void fixAttachmentsMargins() {
		if (attachmentViews.isEmpty()) {
			((ViewGroup.MarginLayoutParams)btnAddAttachment.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.form_padding_vert_small);
		} else {
			final int topMargin = ViewUtils.getPixelsFromDp(this, 12);

			((ViewGroup.MarginLayoutParams)attachmentViews.get(0).getLayoutParams()).topMargin = topMargin;
			for (int i = 1; i < attachmentViews.size(); i++) {
				((ViewGroup.MarginLayoutParams)attachmentViews.get(i).getLayoutParams()).topMargin = 0;
			}
			((ViewGroup.MarginLayoutParams)btnAddAttachment.getLayoutParams()).topMargin = topMargin;
		}

		contentRoot.requestLayout();
	}

	/**
	 * Parcelable tag stored on each attachment row; save writes the path then the flag, and the
	 * reading constructor reads them in the same order.
	 */
	private static class AttachmentTag extends ApiBase$ApiParcelable {
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public AttachmentTag[] newArray(int size) {
				return new AttachmentTag[size];
			}

			@Override
			public AttachmentTag create(ApiDataIO$ApiDataInput in) {
				return new AttachmentTag(in);
			}
		};

		public final String path;
		/**
		 * Set true only where a camera result is added; it decides whether the file is deleted on
		 * removal or when the activity finishes.
		 */
		public final boolean isNewTempPhoto;


		public AttachmentTag(String path, boolean isNewTempPhoto) {
			this.path = path;
			this.isNewTempPhoto = isNewTempPhoto;
		}


		public AttachmentTag(ApiDataIO$ApiDataInput input) {
			path = input.readString();
			isNewTempPhoto = input.readBoolean();
		}


		@Override
		public void save(ApiDataIO$ApiDataOutput output, int parcelableFlags) {
			output.write(path);
			output.write(isNewTempPhoto);
		}
	}

}
