/*
 * Collects the data for a new or edited card holder record: a photo, first and last name,
 * birthday, and a parent's name and birthday when the holder is under 15. Starting values come
 * from an IkEditVikActivityParam in the intent, from saved instance state after recreation, or
 * from the login info for a brand-new record. Photos from the camera or a gallery pass through
 * IkEditPhotoActivity, which returns the JPEG bytes kept here. Every change re-runs refreshGui or
 * refreshBtnContinue to decide whether Continue is enabled. Continue builds a fresh
 * IkEditVikActivityParam for IkEditVikConfirmActivity, and an OK result from that screen finishes
 * this one with OK.
 */
package com.bellenor.cd.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.cd.app.dialog.DatePickerSpinnersDialog;
import com.bellenor.cd.app.dialog.PermissionDeniedDialog;
import com.bellenor.cd.app.utils.CameraUtils;
import com.bellenor.cd.app.utils.ContextUtils;
import com.bellenor.cd.app.view.BpStepsView;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPack;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

/**
 * Implements both dialog callbacks so the date pickers and prompt dialogs opened here report back
 * through onDatePickerDialogDone and onPromptDialogDone, which route on each dialog's tag.
 */
public class IkEditVikActivity extends BaseActivityWithActionBar implements DatePickerDialog.OnDatePickerDialogDoneListener,
	PromptDialog.OnPromptDialogDone
{
	private static final String TAG = IkEditVikActivity.class.getSimpleName();

	/**
	 * Carries the record both into this screen and on to the confirm screen; a null param means a
	 * brand-new record is being created.
	 */
	public static class IkEditVikActivityParam extends ApiBase$ApiParcelable
	{
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<IkEditVikActivityParam>() {
			@Override public IkEditVikActivityParam create(final ApiDataIO$ApiDataInput in) {
				return new IkEditVikActivityParam(in);
			}
			@Override public IkEditVikActivityParam[] newArray(final int size) {
				return new IkEditVikActivityParam[size];
			}
		};

		/**
		 * Optional in the serialized form, so it may be null; showConfirmActivity passes null for
		 * a new record.
		 */
		public final String idk;
		public final byte[] photoJpgData;
		public final String firstName;
		public final String lastName;
		public final DateMidnight birthday;
		public final String parentFirstName;
		public final String parentLastName;
		public final DateMidnight parentBirthday;
		public final boolean isOik2vik;
		public final boolean hasEP;
		public final boolean hasZP;
		public final boolean hasISIC;

		/**
		 * Keeps the byte array it is given as is; refreshBtnContinue later compares photoJpgData
		 * against this field by reference to detect a new photo.
		 */
		public IkEditVikActivityParam(String idk, byte[] photoJpgData, String firstName, String lastName, DateMidnight birthday, String parentFirstName, String parentLastName, DateMidnight parentBirthday, boolean isOik2vik, boolean hasEP, boolean hasZP, boolean hasISIC) {
			this.idk = idk;
			this.photoJpgData = photoJpgData;
			this.firstName = firstName;
			this.lastName = lastName;
			this.birthday = birthday;
			this.parentFirstName = parentFirstName;
			this.parentLastName = parentLastName;
			this.parentBirthday = parentBirthday;
			this.isOik2vik = isOik2vik;
			this.hasEP = hasEP;
			this.hasZP = hasZP;
			this.hasISIC = hasISIC;
		}

		/**
		 * Reads fields in exactly the order save writes them, so the two must change together to
		 * keep stored data readable.
		 */
		public IkEditVikActivityParam(final ApiDataIO$ApiDataInput in) {
			idk = in.readOptString();
			photoJpgData = in.readOptBytes();
			firstName = in.readString();
			lastName = in.readString();
			birthday = in.readDateMidnight();
			// save never writes this extra string, so only data with a version code of 300 or
			// lower carries it, and it must be consumed to keep the later reads aligned.
			if (in.getDataAppVersionCode() <= 300) {
				// data of older versions contains one more string, which is skipped
				in.readString();
			}
			parentFirstName = in.readString();
			parentLastName = in.readString();
			parentBirthday = in.readDateMidnight();
			isOik2vik = in.readBoolean();
			hasEP = in.readBoolean();
			hasZP = in.readBoolean();
			hasISIC = in.readBoolean();
		}

		/**
		 * idk and photoJpgData use the optional writers to match readOptString and readOptBytes;
		 * everything else is written as required.
		 */
		@Override
		public void save(final ApiDataIO$ApiDataOutput out, final int flags) {
			out.writeOpt(idk);
			out.writeOpt(photoJpgData);
			out.write(firstName);
			out.write(lastName);
			out.write(birthday);
			out.write(parentFirstName);
			out.write(parentLastName);
			out.write(parentBirthday);
			out.write(isOik2vik);
			out.write(hasEP);
			out.write(hasZP);
			out.write(hasISIC);
		}
	}

	/**
	 * Holds only what the widgets cannot restore for themselves: the last photo editor param, the
	 * JPEG bytes and both birthdays. The name fields are not included and are left to the EditText
	 * views' own state.
	 */
	private static class SavedState extends ApiBase$ApiParcelable
	{
		public final IkEditPhotoActivity.IkEditPhotoActivityParam editPhotoParam;
		public final byte[] photoJpgData;
		public final DateMidnight birthday;
		public final DateMidnight parentBirthday;

		public SavedState(IkEditPhotoActivity.IkEditPhotoActivityParam editPhotoParam, byte[] photoJpgData, DateMidnight birthday, DateMidnight parentBirthday) {
			this.editPhotoParam = editPhotoParam;
			this.photoJpgData = photoJpgData;
			this.birthday = birthday;
			this.parentBirthday = parentBirthday;
		}

		/**
		 * Field order matches save; editPhotoParam and photoJpgData may come back null when no
		 * photo was chosen.
		 */
		public SavedState(final ApiDataIO$ApiDataInput in) {
			editPhotoParam = in.readOptObject(IkEditPhotoActivity.IkEditPhotoActivityParam.CREATOR);
			photoJpgData = in.readOptBytes();
			birthday = in.readDateMidnight();
			parentBirthday = in.readDateMidnight();
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<SavedState>() {
			@Override public SavedState create(final ApiDataIO$ApiDataInput in) {
				return new SavedState(in);
			}
			@Override public SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};

		@Override
		public void save(final ApiDataIO$ApiDataOutput out, final int flags) {
			out.writeOpt(editPhotoParam, flags);
			out.writeOpt(photoJpgData);
			out.write(birthday);
			out.write(parentBirthday);
		}
	}



	/**
	 * The extra key must match the one onCreate reads with getParcelableExtra.
	 */
	public static Intent createIntent(Context context, IkEditVikActivityParam param) {
		return new Intent(context, IkEditVikActivity.class)
				.putExtra("optActivityParam", param)
				;
	}

	/**
	 * Builds the edit intent from an identity pack: the holder name is split on the first '|' into
	 * first and last name, and the optional service provider data is split on '|' into parent
	 * birthday, parent first name and parent last name. Missing parts become "" or the
	 * minimum-date marker.
	 */
	public static Intent createIntentToEditVik(Context context, String idk, MapPhoneIdentityPack identityPack, boolean isOik2vik, boolean hasEP, boolean hasZP, boolean hasISIC) {
		DateMidnight parentBirthday = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
		String[] serviceProviderSpecificData;
		// With no provider data the array is empty, so both parent name lookups below fall back to
		// "".
		if (identityPack.serviceProviderSpecificData != null && identityPack.serviceProviderSpecificData.length > 0) {
			String serviceProviderSpecificDataStr;
			try {
				serviceProviderSpecificDataStr = new String(identityPack.serviceProviderSpecificData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			// Element 0 is the parent birthday as six digits (two-digit year, month, day);
			// elements 1 and 2 are the parent names if present.
			serviceProviderSpecificData = serviceProviderSpecificDataStr.split("\\|");
			if (serviceProviderSpecificData.length > 0) {
				// Joda reads a two-digit year within pivot-50 to pivot+49; with the current year Y
				// the pivot is Y-67, so parsed years fall between Y-117 and Y-18.
				DateTimeFormatter dateTimeFormatter = new DateTimeFormatterBuilder()
						.appendTwoDigitYear(DateTime.now().getYear() - 67)
						.appendMonthOfYear(2)
						.appendDayOfMonth(2)
						.toFormatter();
				try {
					// A parse failure is only logged, so parentBirthday keeps the minimum-date
					// marker and the screen treats it as unset.
					parentBirthday = dateTimeFormatter.parseDateTime(serviceProviderSpecificData[0]).toDateMidnight();
				} catch (Exception ex) {
					LogUtils.e(TAG, "Exception while decoding parent birthday", ex);
				}
			}
		} else {
			serviceProviderSpecificData = new String[0];
		}

		// A '|' counts as a split only when it is neither the first nor the last character: "A|B"
		// gives first "A" and last "B", while "|B" gives first "" and last "|B".
		int splitIndex = identityPack.holderName.indexOf('|');
		boolean containsSplit = splitIndex > 0 && splitIndex + 1 < identityPack.holderName.length();

		IkEditVikActivityParam param = new IkEditVikActivityParam(
				idk,
				identityPack.photoHQ,
				containsSplit ? identityPack.holderName.substring(0, splitIndex) : "",
				containsSplit ? identityPack.holderName.substring(splitIndex + 1) : identityPack.holderName,
				new DateMidnight(identityPack.holderBirth),
				serviceProviderSpecificData.length > 1 ? serviceProviderSpecificData[1] : "",
				serviceProviderSpecificData.length > 2 ? serviceProviderSpecificData[2] : "",
				parentBirthday,
				isOik2vik,
				hasEP,
				hasZP,
				hasISIC
			);
		return createIntent(context, param);
	}

	/**
	 * Receives permission results requested by takeNewPhoto and loadPhotoFromGallery; it is
	 * registered in onStart and unregistered in onStop, so results arriving while stopped are not
	 * handled here.
	 */
	private final BaseActivity.OnRequestPermissionsResultReceiver onRequestPermissionsResultReceiver = new BaseActivity.OnRequestPermissionsResultReceiver() {
		 @Override
		 public void onRequestPermissionsResultReceived(Context context, int requestCode, String[] permissions,
			 int[] grantResults) {
			 // Rechecks each permission rather than reading grantResults; on success takeNewPhoto
			 // runs again, now finds nothing missing and opens the camera.
			 if (requestCode == REQUEST_PERMISSION_CAMERA) {
				 if (!ContextUtils.isPermissionGranted(Manifest.permission.CAMERA)) {
					 PermissionDeniedDialog.show(getFragmentManagerForDialogs(), getString(R.string.permission_denied_camera), false);
				 } else if (Build.VERSION.SDK_INT < 33 && !ContextUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					 PermissionDeniedDialog.show(getFragmentManagerForDialogs(), getString(R.string.permission_denied_external_storage), false);
				 } else {
					 takeNewPhoto();
				 }
			 } else if (requestCode == REQUEST_PERMISSION_EXTERNAL_STORAGE) {
				 // Only reached from the fallback path of loadPhotoFromGallery, which is the only
				 // path that asks for read access.
				 if (!ContextUtils.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					 PermissionDeniedDialog.show(getFragmentManagerForDialogs(), getString(R.string.permission_denied_external_storage), false);
				 } else {
					 loadPhotoFromGallery();
				 }
			 }
    }
	};

	private GlobalContext gct;
	private BpStepsView bpStepsView;
	private ImageView imgPhoto;
	private Button btnEditPhoto;
	private Button btnLoadPhotoFromGallery;
	private Button btnTakeNewPhoto;
	private EditText editFirstName;
	private EditText editLastName;
	private Button btnBirthday;
	private TextView txtParentInfoTitle;
	private ViewGroup rootParentInfo;
	private EditText editParentFirstName;
	private EditText editParentLastName;
	private Button btnParentBirthday;
	private View btnContinue;

	// tmp variables
	private File takeNewPhotoFile;
	/**
	 * Re-fetched by tag in onCreate so a dialog that survived recreation is still tracked; cleared
	 * again when the dialog reports done.
	 */
	private DatePickerSpinnersDialog datePickerDialog;
	/**
	 * Passed back to PromptDialog.show each time, so a prompt already on screen is handed over
	 * with each new request.
	 */
	private PromptDialog promptDialog;

	// params
	private IkEditVikActivityParam optActivityParam;

	// state
	private IkEditPhotoActivity.IkEditPhotoActivityParam editPhotoParam;
	private byte[] photoJpgData;
	private Bitmap photoBitmap;
	/**
	 * The minimum-date marker stands for "not set" throughout; checks compare against it instead
	 * of null.
	 */
	private DateMidnight birthday = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
	private DateMidnight parentBirthday = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;

	// handles photo pick results
	private final ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
			registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
		// A null uri means the user closed the system picker without choosing; nothing changes
		// then.
		if (uri != null) {
			LogUtils.d("PhotoPicker", "Selected URI: " + uri);
			processPictureFromGallery(uri);
		} else {
			LogUtils.d("PhotoPicker", "No media selected");
		}
	});

	/**
	 * Picks the tracking name by mode: oik2vik conversions report one name, new and edited records
	 * the other.
	 */
	@Override
	public String getOptTrackScreenName() {
		return optActivityParam != null && optActivityParam.isOik2vik ? "IkOikToVikParams" : "IkCreateVikParams";
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.ik_edit_vik_activity);

		bpStepsView = (BpStepsView)findViewById(R.id.bp_steps_view);
		imgPhoto = (ImageView)findViewById(R.id.img_photo);
		btnEditPhoto = (Button)findViewById(R.id.btn_edit_photo);
		btnTakeNewPhoto = (Button)findViewById(R.id.btn_take_new_photo);
		btnLoadPhotoFromGallery = (Button)findViewById(R.id.btn_load_photo_from_gallery);
		editFirstName = (EditText)findViewById(R.id.edit_first_name);
		editLastName = (EditText)findViewById(R.id.edit_last_name);
		btnBirthday = (Button)findViewById(R.id.btn_birthday);
		txtParentInfoTitle = (TextView)findViewById(R.id.txt_parent_info_title);
		rootParentInfo = (ViewGroup)findViewById(R.id.root_parent_info);
		editParentFirstName = (EditText)findViewById(R.id.edit_parent_first_name);
		editParentLastName = (EditText)findViewById(R.id.edit_parent_last_name);
		btnParentBirthday = (Button)findViewById(R.id.btn_parent_birthday);
		btnContinue = findViewById(R.id.btn_continue);

        TextWatcher textWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                refreshBtnContinue();
            }
        };

        // The temp file is prepared on every creation; the camera writes into it and onStop
        // deletes it once the activity is finishing.
        gct = GlobalContext.get();
		takeNewPhotoFile = CameraUtils.prepareTakeNewPhotoFile(this, "tmp");
		datePickerDialog = (DatePickerSpinnersDialog) getSupportFragmentManager().findFragmentByTag(DatePickerSpinnersDialog.FRAGMENT_TAG);
		promptDialog = (PromptDialog) getSupportFragmentManager().findFragmentByTag(PromptDialog.DEFAULT_FRAGMENT_TAG);

		btnEditPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor can only be reopened after a photo has gone through it once, because
				// editPhotoParam is set only from its result.
				if (editPhotoParam != null) {
					startActivityForResult(IkEditPhotoActivity.createIntent(v.getContext(), editPhotoParam), REQUEST_CODE_EDIT_PHOTO);
				}
			}
		});
		btnTakeNewPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeNewPhoto();
			}
		});
		btnLoadPhotoFromGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPhotoFromGallery();
			}
		});
		btnBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the picker on the current birthday, or on a fixed default date while the
				// birthday is still the unset marker.
				datePickerDialog = DatePickerSpinnersDialog.newInstance(
						DATE_PICKER_DIALOG_BIRTHDAY_TAG,
						getString(R.string.user_birthday),
						birthday.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) ? new DateMidnight(1980, 1, 1) : birthday);
				datePickerDialog.show(getSupportFragmentManager(), DatePickerSpinnersDialog.FRAGMENT_TAG);
			}
		});
		btnParentBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerDialog = DatePickerSpinnersDialog.newInstance(
						DATE_PICKER_DIALOG_PARENT_BIRTHDAY_TAG,
						getString(R.string.user_birthday),
						parentBirthday.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) ? new DateMidnight(1980, 1, 1) : parentBirthday);
				datePickerDialog.show(getSupportFragmentManager(), DatePickerSpinnersDialog.FRAGMENT_TAG);
			}
		});
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new record first shows a prompt with the birthday filled into the message; the
				// confirm screen opens only from onPromptDialogDone. Existing records go straight
				// to the confirm screen.
				if (validateCharsOrShowErrDialog()) {
					if (optActivityParam == null) {
						promptDialog = PromptDialog.show(getSupportFragmentManager(), promptDialog, null,
								DIALOG_CONFIRM_BIRTHDAY_TAG, "",
								getString(R.string.ik_edit_vik_confirm_birthday).replace("^d^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(v.getContext(), birthday)), true, true, true, null
						);
					} else {
						IkEditVikActivity.this.showConfirmActivity();
					}
				}
			}
		});

		// Read after the listeners are attached, which is fine because none of them runs before
		// onCreate returns.
		optActivityParam = getIntent().getParcelableExtra("optActivityParam");

		// The birthday can only be picked for a new record; for an existing one it stays as passed
		// in.
		btnBirthday.setEnabled(optActivityParam == null);

		if (optActivityParam == null)
			setTitle(R.string.ik_edit_vik_create_new_activity_title);
        else if (optActivityParam.isOik2vik)
			setTitle(R.string.ik_edit_vik_create_new_vik_activity_title);
		else
			setTitle(R.string.ik_edit_vik_edit_existing_activity_title);

		// Editing an existing record shows two steps; a new record or an oik2vik conversion shows
		// three.
		bpStepsView.setStepsCount((optActivityParam != null && !optActivityParam.isOik2vik) ? 2 : 3);

		// Restored state wins over the intent param, so edits survive recreation; names come from
		// the intent or login info only on first creation.
		if (savedInstanceState != null) {
			SavedState ss = savedInstanceState.getParcelable(IkEditVikActivity.class.getName());
			editPhotoParam = ss.editPhotoParam;
			photoJpgData = ss.photoJpgData;
			birthday = ss.birthday;
			parentBirthday = ss.parentBirthday;
		} else if (optActivityParam != null) {
			photoJpgData = optActivityParam.photoJpgData;
			editFirstName.setText(optActivityParam.firstName);
			editLastName.setText(optActivityParam.lastName);
			birthday = optActivityParam.birthday;
			editParentFirstName.setText(optActivityParam.parentFirstName);
			editParentLastName.setText(optActivityParam.parentLastName);
			parentBirthday = optActivityParam.parentBirthday;
		} else {
			CommonDb.LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
			if (loginInfo != null && loginInfo.getInfo() != null) {
				editFirstName.setText(loginInfo.getInfo().sFirstName);
				editLastName.setText(loginInfo.getInfo().sSurname);
			}
		}
		// cannot be null, because it's always inited (min.date)
		if (!birthday.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC))
			btnBirthday.setText(TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, birthday));

		if (!parentBirthday.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC))
			btnParentBirthday.setText(TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, parentBirthday));

		// photoBitmap is derived and not saved, so it is decoded again from the JPEG bytes on each
		// creation.
		if (photoJpgData != null)
			photoBitmap = BitmapFactory.decodeByteArray(photoJpgData, 0, photoJpgData.length);

		// Added after the initial setText calls so filling the fields does not trigger
		// refreshBtnContinue before onStart runs refreshGui.
		editFirstName.addTextChangedListener(textWatcher);
		editLastName.addTextChangedListener(textWatcher);
		editParentFirstName.addTextChangedListener(textWatcher);
		editParentLastName.addTextChangedListener(textWatcher);

		// Only on first creation and only for an existing, non-oik2vik record: the ZP prompt comes
		// first and, if accepted, onPromptDialogDone chains the ISIC prompt; without ZP the ISIC
		// prompt shows directly.
		if (savedInstanceState == null && optActivityParam != null && !optActivityParam.isOik2vik) {
			if (optActivityParam.hasZP) {
				promptDialog = PromptDialog.show(getSupportFragmentManager(), promptDialog, null,
						DIALOG_CONFIRM_ZP_TAG, "", getString(R.string.ik_edit_vik_confirm_zp), true, true, true, null
				);
			} else if (optActivityParam.hasISIC) {
				promptDialog = PromptDialog.show(getSupportFragmentManager(), promptDialog, null,
						DIALOG_CONFIRM_ISIC_TAG, "", getString(R.string.ik_edit_vik_confirm_isic), true, true, true, null
				);
			}
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_TAKE_NEW_PHOTO) {
			if (resultCode == RESULT_OK) {
				// The EXIF orientation is read from the temp file and passed on so the editor can
				// rotate the camera image; gallery images get 0 in processPictureFromGallery.
				int photoOrientation = CameraUtils.tryGetExifOrientation(takeNewPhotoFile);

				startActivityForResult(
						IkEditPhotoActivity.createIntent(this, new IkEditPhotoActivity.IkEditPhotoActivityParam(optActivityParam != null, takeNewPhotoFile.toURI().toString(), photoOrientation)),
						REQUEST_CODE_EDIT_PHOTO
				);
			}
		} else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
			// Fallback gallery result; the system picker result arrives through pickMedia instead,
			// and both paths end in processPictureFromGallery.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				processPictureFromGallery(data.getData());
			}
		} else if (requestCode == REQUEST_CODE_EDIT_PHOTO) {
			if (resultCode == RESULT_OK) {
				// Keeping the editor param lets the edit button reopen the same source image; the
				// new byte array also makes refreshBtnContinue see a changed photo.
				IkEditPhotoActivity.IkEditPhotoActivityResult result = ActivityUtils.getResultParcelable(data);
				this.editPhotoParam = result.activityParam;
				this.photoJpgData = result.photoInJpg;
				this.photoBitmap = BitmapFactory.decodeByteArray(photoJpgData, 0, photoJpgData.length);
				refreshGui();
			}
		} else if (requestCode == REQUEST_CODE_CONFIRM_ACTIVITY) {
			// A cancelled confirm screen leaves this screen open with all input intact.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * refreshGui runs on every start because the photo, birthdays or editor result may have
	 * changed while the activity was stopped.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		onRequestPermissionsResultReceiver.register(this);
		refreshGui();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The temp photo is kept across a plain stop, since the camera app writes into it while
		// this activity is stopped.
		if (isFinishing()) {
			if (takeNewPhotoFile.exists())
				takeNewPhotoFile.delete();
		}

		onRequestPermissionsResultReceiver.unregister(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the class name, the same key onCreate reads from savedInstanceState.
		outState.putParcelable(IkEditVikActivity.class.getName(), new SavedState(editPhotoParam, photoJpgData, birthday, parentBirthday));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDatePickerDialogDone(String tag, DateMidnight selectedDate, boolean isCanceled) {
		// Cleared first so a closed dialog is not tracked, even when the chosen date is rejected
		// below.
		datePickerDialog = null;
		if (tag.equals(DATE_PICKER_DIALOG_BIRTHDAY_TAG)) {
			if (!isCanceled) {
				// check birthday valid
				Period period = new Period(selectedDate, new DateTime(selectedDate.getZone()));
				if (period.getYears() < 0 || period.getYears() > 150) {
					Toast.makeText(this, R.string.ik_edit_vik_wrong_birthday, Toast.LENGTH_LONG).show();
					return;
				}

				// is OK, set the birthday
				this.birthday = selectedDate;
				btnBirthday.setText(TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, selectedDate));
				refreshGui();
			}
		} else if (tag.equals(DATE_PICKER_DIALOG_PARENT_BIRTHDAY_TAG)) {
			if (!isCanceled) {
				// check birthday valid
				Period period = new Period(selectedDate, new DateTime(selectedDate.getZone()));
				if (period.getYears() < 0 || period.getYears() > 150) {
					Toast.makeText(this, R.string.ik_edit_vik_wrong_birthday, Toast.LENGTH_LONG).show();
					return;
				}
				// A parent birthday giving fewer than 18 full years, e.g. 17, is refused and the
				// previous parent birthday stays.
				if (period.getYears() < 18) {
					Toast.makeText(this, R.string.ik_edit_vik_parent_must_be_18, Toast.LENGTH_LONG).show();
					return;
				}

				// is OK, set the birthday
				this.parentBirthday = selectedDate;
				btnParentBirthday.setText(TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, selectedDate));
				refreshGui();
			}
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}

	@Override
	public void onPromptDialogDone(String tag, boolean isCanceled, Bundle params) {
		// Both birthday confirmation paths re-check that Continue is still enabled and the names
		// are valid before opening the confirm screen.
		promptDialog = null;
		if (tag.equals(DIALOG_CONFIRM_BIRTHDAY_TAG)) {
			if (!isCanceled && btnContinue.isEnabled() && validateCharsOrShowErrDialog()) {
				showConfirmActivity();
			}
		} else if (tag.equals(DIALOG_CONFIRM_ZP_TAG)) {
			// Cancelling either startup prompt closes this screen; accepting ZP goes on to the
			// ISIC prompt only when the record also has ISIC.
			if (isCanceled) {
				finish();
			} else if (optActivityParam != null && !optActivityParam.isOik2vik && optActivityParam.hasISIC) {
				promptDialog = PromptDialog.show(getSupportFragmentManager(), promptDialog, null,
						DIALOG_CONFIRM_ISIC_TAG, "", getString(R.string.ik_edit_vik_confirm_isic), true, true, true, null
				);
			}
		} else if (tag.equals(DIALOG_CONFIRM_ISIC_TAG)) {
			if (isCanceled) {
				finish();
			}
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}

	/**
	 * Redraws the photo, the edit button, the parent section and the Continue button from the
	 * current state; callers must run it after changing any of these.
	 */
	private void refreshGui() {
		if (photoBitmap != null) {
			imgPhoto.setImageBitmap(photoBitmap);
			imgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imgPhoto.setImageResource(R.drawable.ic_user_big);
			imgPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		final int topMargin;
		// With a photo from the editor, the take-photo button sits 0.5 dp under the enabled edit
		// button with a middle background; otherwise it gets a top background and a 16 dp margin.
		if (editPhotoParam != null) {
			btnEditPhoto.setEnabled(true);
			ViewUtils.setBackgroundResourceKeepPadding(btnTakeNewPhoto, R.drawable.btn_grey_center_wt_arrow_green);
			topMargin = ViewUtils.getPixelsFromDp(IkEditVikActivity.this, .5f);
		} else {
			btnEditPhoto.setEnabled(false);
			ViewUtils.setBackgroundResourceKeepPadding(btnTakeNewPhoto, R.drawable.btn_grey_top_wt_arrow_green);
			topMargin = ViewUtils.getPixelsFromDp(IkEditVikActivity.this, 16);
		}
		// Layout is requested only when the margin really changes, so repeated refreshes do not
		// relayout.
		if (((ViewGroup.MarginLayoutParams)btnTakeNewPhoto.getLayoutParams()).topMargin != topMargin) {
			((ViewGroup.MarginLayoutParams) btnTakeNewPhoto.getLayoutParams()).topMargin = topMargin;
			btnTakeNewPhoto.requestLayout();
		}

		// The parent section shows only for a set birthday giving fewer than 15 full years, e.g.
		// 14; an unset birthday hides it.
		boolean hasBirthday = !birthday.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC);
		if (hasBirthday && (new Period(birthday, new DateMidnight(birthday.getZone()))).getYears() < 15) {
			txtParentInfoTitle.setVisibility(View.VISIBLE);
			rootParentInfo.setVisibility(View.VISIBLE);
		} else {
			txtParentInfoTitle.setVisibility(View.GONE);
			rootParentInfo.setVisibility(View.GONE);
		}

		refreshBtnContinue();
	}

	private void refreshBtnContinue() {
		// Continue needs a photo, a first name of 1 to 25 chars, a last name of 1 to 35 chars, a
		// set birthday in the past, and either an age of at least 15 or both parent names and a
		// parent birthday.
		boolean enabled = photoJpgData != null
				&& editFirstName.getText().length() > 0 && editFirstName.getText().length() <= 25
				&& editLastName.getText().length() > 0 && editLastName.getText().length() <= 35
				&& !birthday.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) && birthday.isBeforeNow()
				&& ((new Period(birthday, new DateTime(birthday.getZone()))).getYears() >= 15 || (editParentFirstName.getText().length() > 0 && editParentLastName.getText().length() > 0 && !parentBirthday.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC)));
		if (enabled && optActivityParam != null) {
			// For an existing record, oik2vik always passes; otherwise a changed photo reference,
			// name or birthday passes. With nothing changed, a visible parent section needs a
			// changed parent field, and a hidden one passes only when the record had a parent
			// birthday to drop.
			if (optActivityParam.isOik2vik)
				enabled = true;
			else if (photoJpgData != optActivityParam.photoJpgData
				|| !optActivityParam.firstName.contentEquals(editFirstName.getText())
				|| !optActivityParam.lastName.contentEquals(editLastName.getText())
				|| !optActivityParam.birthday.isEqual(birthday))
				enabled = true;
			else if (rootParentInfo.getVisibility() == View.VISIBLE)
				enabled = !optActivityParam.parentBirthday.isEqual(parentBirthday)|| !optActivityParam.parentFirstName.contentEquals(editParentFirstName.getText())|| !optActivityParam.parentLastName.contentEquals(editParentLastName.getText());
			else
				enabled = !optActivityParam.parentBirthday.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC);
		}
		// Both continue paths re-check this enabled flag, through showConfirmActivity and the
		// birthday prompt handler.
		btnContinue.setEnabled(enabled);
	}

	private boolean validateCharsOrShowErrDialog() {
		// Accepts one or more of the listed letters plus space, hyphen and apostrophe,
		// case-insensitively; an empty field never matches, though refreshBtnContinue already
		// keeps Continue disabled in that case.
		Pattern ptr = Pattern.compile("["
				+"A\u00C1BC\u010CD\u010EE\u00C9\u011AFGHI\u00CDJKLMN\u0147O\u00D3PQR\u0158S\u0160T\u0164U\u00DA\u016EVWXY\u00DDZ\u017D" +
				"a\u00E1bc\u010Dd\u010Fe\u00E9\u011Bfghi\u00EDjklmn\u0148o\u00F3pqr\u0159s\u0161t\u0165u\u00FA\u016Fvwxy\u00FDz\u017E"+
				"\u00C4\u00E4\u0104\u0105" + "\u0106\u0107\u00C7\u00E7" + "\u00CB\u00EB\u0118\u0119" + "\u00CE\u00EE\u0139\u013A" + "\u013D\u013E\u0141\u0142\u0143\u0144" + "\u00D6\u00F6\u00D4\u00F4\u0150\u0151" + "\u0154\u0155\u00DC\u00FC\u0170\u0171" + "\u015A\u015B\u00DF\u015E\u015F\u0179\u017A"
				+ " \\-']+", Pattern.CASE_INSENSITIVE);
		// Checks run in order first name, last name, then the parent fields only when the parent
		// section is visible; only the first failure is reported.
		String errStrRes = "";
		if (!ptr.matcher(editFirstName.getText()).matches()) {
			errStrRes = getString(R.string.ik_edit_vik_bad_chars).replace("^d^", getString(R.string.user_first_name));
		} else if (!ptr.matcher(editLastName.getText()).matches()) {
			errStrRes = getString(R.string.ik_edit_vik_bad_chars).replace("^d^", getString(R.string.user_last_name));
		} else if (rootParentInfo.getVisibility() == View.VISIBLE && !ptr.matcher(editParentFirstName.getText()).matches()) {
			errStrRes = getString(R.string.ik_edit_vik_bad_chars_parent).replace("^d^", getString(R.string.user_first_name));
		} else if (rootParentInfo.getVisibility() == View.VISIBLE && !ptr.matcher(editParentLastName.getText()).matches()) {
			errStrRes = getString(R.string.ik_edit_vik_bad_chars_parent).replace("^d^", getString(R.string.user_last_name));
		} else {
			return true;
		}
		getSimpleDialogs().showErrorMsg(errStrRes);

		return false;
	}

 	private void takeNewPhoto() {
		// Collects only the missing permissions, so granting them all opens the camera without a
		// request.
		ArrayList<String> requiredPerms = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			requiredPerms.add(Manifest.permission.CAMERA);
		// External storage write access is demanded only below API level 33.
		if (Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			requiredPerms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// All missing permissions go out in one request under REQUEST_PERMISSION_CAMERA; the
		// receiver then calls this method again once they are granted.
		if (requiredPerms.size() > 0) {
			ActivityCompat.requestPermissions(IkEditVikActivity.this, requiredPerms.toArray(new String[0]), REQUEST_PERMISSION_CAMERA);
			return;
		}
		// A null intent means no camera is available, and the tap does nothing.
		Intent intent = CameraUtils.tryPrepareTakeNewPhotoIntent(this, takeNewPhotoFile, true);

		// is camera available?
		if (intent != null) {
			// show the camera
			startActivityForResult(intent, REQUEST_CODE_TAKE_NEW_PHOTO);
		}
	}

	private void loadPhotoFromGallery() {
		// without the system photo picker, fall back to a gallery pick intent
		if (Build.VERSION.SDK_INT < 33 && !ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(this)) {
			// Only this fallback path needs read access; the photo picker used in the other branch
			// needs none.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(IkEditVikActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_EXTERNAL_STORAGE);
				return;
			}
		} else {
			// The system picker reports back to pickMedia, not to onActivityResult.
			pickMedia.launch(new PickVisualMediaRequest.Builder()
					.setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
					.build());
			return;
		}

		// Create intent to Open Image applications like Gallery, Google Photos
		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		galleryIntent.setType("image/*");
		galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// A failure to start the gallery, for example with no app able to handle the pick, is
		// shown as a toast instead of crashing.
		try {
			startActivityForResult(galleryIntent, REQUEST_CODE_PICK_PHOTO);
		} catch (Exception e) {
			TaskErrors$TaskError.showToast(GlobalContext.get(), TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr("", "", e, "")));
		}
	}

	/**
	 * Every gallery image goes through the photo editor before it is used; the first flag tells
	 * the editor whether an existing record is being edited.
	 */
	private void processPictureFromGallery(Uri uri) {
		// open the picked image in the photo editor
		startActivityForResult(
				IkEditPhotoActivity.createIntent(this, new IkEditPhotoActivity.IkEditPhotoActivityParam(optActivityParam != null, uri.toString(), 0)),
				REQUEST_CODE_EDIT_PHOTO
		);
	}

	/**
	 * Guarded by the Continue state, so a call from a prompt cannot send data that fails the rules
	 * in refreshBtnContinue.
	 */
	private void showConfirmActivity() {
		if (btnContinue.isEnabled()) {
			// Parent data travels only when the section is shown; otherwise blank names and the
			// unset marker are sent, which drops any parent the record had.
			boolean addParent = rootParentInfo.getVisibility() == View.VISIBLE;

			// The mode flags and idk are copied from the incoming param, or default to null and
			// false for a new record.
			String idk = optActivityParam != null ? optActivityParam.idk : null;
			byte[] photoJpgData = this.photoJpgData;
			String firstName = editFirstName.getText().toString();
			String lastName = editLastName.getText().toString();
			DateMidnight birthday = this.birthday;
			String parentFirstName = addParent ? editParentFirstName.getText().toString() : "";
			String parentLastName = addParent ? editParentLastName.getText().toString() : "";
			DateMidnight parentBirthday = addParent ? this.parentBirthday : TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
			boolean isOik2vik = optActivityParam != null && optActivityParam.isOik2vik;
			boolean hasEP = optActivityParam != null && optActivityParam.hasEP;
			boolean hasZP = optActivityParam != null && optActivityParam.hasZP;
			boolean hasISIC = optActivityParam != null && optActivityParam.hasISIC;

			startActivityForResult(
					IkEditVikConfirmActivity.createIntent(this, new IkEditVikActivityParam(idk, photoJpgData, firstName, lastName, birthday, parentFirstName, parentLastName, parentBirthday, isOik2vik, hasEP, hasZP, hasISIC)),
					REQUEST_CODE_CONFIRM_ACTIVITY
			);
		}
	}

	/**
	 * onActivityResult tells these four codes apart, so each must stay distinct; the two
	 * permission codes are matched only by the permission receiver.
	 */
	private static final int REQUEST_CODE_TAKE_NEW_PHOTO = 512;
	private static final int REQUEST_PERMISSION_CAMERA = 103;
	private static final int REQUEST_CODE_PICK_PHOTO = 513;
	private static final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 102;
	private static final int REQUEST_CODE_EDIT_PHOTO = 514;
	private static final int REQUEST_CODE_CONFIRM_ACTIVITY = 515;

	/**
	 * Dialog callbacks dispatch on these tags, and any other tag throws NotImplementedException,
	 * so a new dialog needs its own tag and handler branch.
	 */
	private final static String DATE_PICKER_DIALOG_BIRTHDAY_TAG = "DIALOG_BIRTHDAY";
	private final static String DATE_PICKER_DIALOG_PARENT_BIRTHDAY_TAG = "DIALOG_PARENT_BIRTHDAY";
	private final static String DIALOG_CONFIRM_BIRTHDAY_TAG = "DIALOG_CONFIRM_BIRTHDAY";
	private final static String DIALOG_CONFIRM_ZP_TAG = "DIALOG_CONFIRM_ZP";
	private final static String DIALOG_CONFIRM_ISIC_TAG = "DIALOG_CONFIRM_ISIC";
}
