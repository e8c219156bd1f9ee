/*
 * Wraps a MapPhone library status as a task error that can be written to and read back from the
 * API data stream and shown to the user as a localized message. The status is stored as its enum
 * name after the base error's own fields, and the stream constructor reads it back in that same
 * order when CREATOR rebuilds an instance. Success is judged only by the status being OK. getMsg
 * maps each known failure status to its string resource and puts a shared error heading in front
 * of it.
 */
package com.bellenor.cd.app.common;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class MapPhoneTasks$MpError extends TaskErrors$TaskError {
	/**
	 * Lets the API data layer rebuild errors from serialized input; create hands the stream to the
	 * reading constructor.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public MapPhoneTasks$MpError create(ApiDataIO$ApiDataInput src) {
			return new MapPhoneTasks$MpError(src);
		}

		@Override
		public MapPhoneTasks$MpError[] newArray(int size) {
			return new MapPhoneTasks$MpError[size];
		}
	};

	/**
	 * save calls name() on this value, so it must be non-null by the time the error is saved.
	 */
	private final MapPhoneStatus status;

	public MapPhoneTasks$MpError(TaskErrors$TaskErrorDebugInfo debugInfo, MapPhoneStatus status) {
		super(debugInfo);
		this.status = status;
	}

	public MapPhoneTasks$MpError(ApiDataIO$ApiDataInput src) {
		super(src);
		// Read only after super(src) has consumed the base fields. valueOf throws
		// IllegalArgumentException if the stored name is not a constant of the current enum.
		this.status = MapPhoneStatus.valueOf(src.readString());
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput dest, int apiVersionCode) {
		super.save(dest, apiVersionCode);
		// Written after the base fields so the layout matches the order the reading constructor
		// expects.
		dest.write(status.name());
	}

	public MapPhoneStatus getStatus() {
		return status;
	}

	@Override
	public boolean isOk() {
		// Delegates to the static check so an instance and a raw status are judged the same way.
		return isOk(status);
	}

	@Override
	public String getMsg(TaskInterfaces$ITaskContext taskContext) {
		// The unknown message stays for every status without a case below, including OK and
		// UNKNOWN.
		int resid = R.string.error_mp_unknown;
		switch (getStatus()) {
			case WRONG_DATA:
				resid = R.string.error_mp_wrong_data;
				break;
			case ACCOUNT_DOES_NOT_EXIST:
				resid = R.string.error_mp_account_does_not_exist;
				break;
			case DEVICE_UNKNOWN:
				resid = R.string.error_mp_device_unknown;
				break;
			case TANDEM_NOT_BOUND:
				resid = R.string.error_mp_tandem_not_bound;
				break;
			case CONFIG_ERROR:
				resid = R.string.error_mp_config_error;
				break;
			case NETWORK_ERROR:
				resid = R.string.error_mp_network_error;
				break;
			case SERVER_NOT_RESPONDING:
				resid = R.string.error_mp_server_not_responding;
				break;
			case MAX_ACCOUNTS_FOR_EMAIL_REACHED:
				resid = R.string.error_mp_max_accounts_for_email_reached;
				break;
			case WRONG_PIN:
				resid = R.string.error_mp_wrong_pin;
				break;
			case CARD_UNKNOWN_IN_POMK:
				resid = R.string.error_mp_card_unknown_in_pomk;
				break;
			case CARD_NOT_PAIRED_IN_AZAK:
				resid = R.string.error_mp_card_not_paired_in_azak;
				break;
			case POMK_CONNECTOIK_INVALIDTYPE:
				resid = R.string.error_mp_pomk_connectoik_invalidtype;
				break;
			case POMK_CONNECTOIK_ISSET:
				resid = R.string.error_mp_pomk_connectoik_isset;
				break;
			case POMK_CONNECTOIK_ISSUE:
				resid = R.string.error_mp_pomk_connectoik_issue;
				break;
			case POMK_CONNECTOIK_STATUS:
				resid = R.string.error_mp_pomk_connectoik_status;
				break;
			case POMK_CONNECTOIK_TRANSFERTOVIK:
				resid = R.string.error_mp_pomk_connectoik_transfertovik;
				break;
			case POMK_UNKNOWN_ERROR:
				resid = R.string.error_mp_pomk_unknown_error;
				break;
			case ACCOUNT_ALREADY_EXISTS:
				resid = R.string.error_mp_account_already_exists;
				break;
			case INVALID_ACCOUNT_STATUS:
				resid = R.string.error_mp_invalid_account_status;
				break;
			case ACCOUNT_CANNOT_BE_DELETED:
				resid = R.string.error_mp_account_cannot_be_deleted;
				break;
			case IDENTITY_PACK_LOADING_LIMIT_REACHED:
				resid = R.string.error_mp_identity_pack_loading_limit_reached;
				break;
			case EMAIL_SENDING_FAILED:
				resid = R.string.error_mp_email_sending_failed;
				break;
			case INVALID_IDENTITY_PACK_STATUS:
				resid = R.string.error_mp_invalid_identity_pack_status;
				break;
			case PHOTO_INVALID:
				resid = R.string.error_mp_photo_invalid;
				break;
		}

		// Example: WRONG_PIN yields the heading text, then a colon and a line break, then the
		// wrong-PIN text.
		return
				taskContext.getAndroidContext().getString(R.string.error_mp)
						+ ":\n" + taskContext.getAndroidContext().getString(resid);
	}

	/**
	 * A null status counts as not OK.
	 */
	public static boolean isOk(MapPhoneStatus status) {
		return status == MapPhoneStatus.OK;
	}
}
