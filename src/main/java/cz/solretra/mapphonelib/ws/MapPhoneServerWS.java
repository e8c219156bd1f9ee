/*
 * Wraps a Retrofit client for the server API. Each public method builds a request object from its
 * arguments, runs the call synchronously on the calling thread, and turns the JSON reply into a
 * MapPhoneStatus. Reply data is either written into Out holders or converted into this package's
 * own model types. The constructor creates the single API proxy that every method uses, and the
 * date formats held per instance encode outgoing dates and decode incoming ones. Methods report
 * failure in one of three ways: a thrown MapPhoneException, a returned error status, or a false or
 * null result. Callers must check which one a given method uses.
 */
package cz.solretra.mapphonelib.ws;

import android.util.Base64;
import android.util.Log;

import cz.solretra.mapphonelib.api.MapPhoneException;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPackInput;
import cz.solretra.mapphonelib.api.MapPhoneIkInfo;
import cz.solretra.mapphonelib.api.MapPhoneStatus;
import cz.solretra.mapphonelib.db.model.ProductStatus;
import cz.solretra.mapphonelib.db.model.ProductType;
import cz.solretra.mapphonelib.utils.Out;
import cz.solretra.mapphonelib.ws.model.BindAccountInput;
import cz.solretra.mapphonelib.ws.model.BindAccountResult;
import cz.solretra.mapphonelib.ws.model.ChangePINInput;
import cz.solretra.mapphonelib.ws.model.ChangePINResult;
import cz.solretra.mapphonelib.ws.model.CompressPhotoInput;
import cz.solretra.mapphonelib.ws.model.CompressPhotoResult;
import cz.solretra.mapphonelib.ws.model.ComputeJIJFareResult;
import cz.solretra.mapphonelib.ws.model.ComputeJourneyInput;
import cz.solretra.mapphonelib.ws.model.ComputeJourneyResult;
import cz.solretra.mapphonelib.ws.model.ConfirmAccountInput;
import cz.solretra.mapphonelib.ws.model.ConfirmAccountResult;
import cz.solretra.mapphonelib.ws.model.CrashReportInput;
import cz.solretra.mapphonelib.ws.model.CrashReportResult;
import cz.solretra.mapphonelib.ws.model.CrwsGetConnectionPageInput;
import cz.solretra.mapphonelib.ws.model.CrwsGetConnectionPageResult;
import cz.solretra.mapphonelib.ws.model.DeleteAccountInput;
import cz.solretra.mapphonelib.ws.model.DeleteAccountResult;
import cz.solretra.mapphonelib.ws.model.ExternalSortimentItem;
import cz.solretra.mapphonelib.ws.model.FindCrwsJourneyStationsInput;
import cz.solretra.mapphonelib.ws.model.FindCrwsJourneyStationsResult;
import cz.solretra.mapphonelib.ws.model.FindJourneyStationsInput;
import cz.solretra.mapphonelib.ws.model.FindJourneyStationsResult;
import cz.solretra.mapphonelib.ws.model.ForgottenPINInput;
import cz.solretra.mapphonelib.ws.model.ForgottenPINResult;
import cz.solretra.mapphonelib.ws.model.GetExternalSortimentInput;
import cz.solretra.mapphonelib.ws.model.GetExternalSortimentResult;
import cz.solretra.mapphonelib.ws.model.GetIDPTariffsResult;
import cz.solretra.mapphonelib.ws.model.GetIDPZona2ZonaResult;
import cz.solretra.mapphonelib.ws.model.GetJourneyProfilesInput;
import cz.solretra.mapphonelib.ws.model.GetJourneyProfilesResult;
import cz.solretra.mapphonelib.ws.model.GetParkingInfoInput;
import cz.solretra.mapphonelib.ws.model.GetParkingInfoResult;
import cz.solretra.mapphonelib.ws.model.GetSortimentInput;
import cz.solretra.mapphonelib.ws.model.GetSortimentResult;
import cz.solretra.mapphonelib.ws.model.IDPStationItem;
import cz.solretra.mapphonelib.ws.model.IdentityPackInputData;
import cz.solretra.mapphonelib.ws.model.IdpComputeJIJFareInput;
import cz.solretra.mapphonelib.ws.model.IdpComputeJIJFareResult;
import cz.solretra.mapphonelib.ws.model.IdpGetTariffsInput;
import cz.solretra.mapphonelib.ws.model.IdpGetTariffsResult;
import cz.solretra.mapphonelib.ws.model.IdpGetZona2ZonaInput;
import cz.solretra.mapphonelib.ws.model.IdpGetZona2ZonaResult;
import cz.solretra.mapphonelib.ws.model.IdpJIJTicketPurchaseInfo;
import cz.solretra.mapphonelib.ws.model.IdpNewJIJTicketInput;
import cz.solretra.mapphonelib.ws.model.IdpNewJIJTicketResult;
import cz.solretra.mapphonelib.ws.model.IdpSearchStationsInput;
import cz.solretra.mapphonelib.ws.model.IdpSearchStationsResult;
import cz.solretra.mapphonelib.ws.model.IdsokBindExistingInput;
import cz.solretra.mapphonelib.ws.model.IdsokBindExistingResult;
import cz.solretra.mapphonelib.ws.model.IdsokCreateUserInput;
import cz.solretra.mapphonelib.ws.model.IdsokCreateUserResult;
import cz.solretra.mapphonelib.ws.model.IdsokDeleteAccountInput;
import cz.solretra.mapphonelib.ws.model.IdsokDeleteAccountResult;
import cz.solretra.mapphonelib.ws.model.IkBindExistingInput;
import cz.solretra.mapphonelib.ws.model.IkBindExistingResult;
import cz.solretra.mapphonelib.ws.model.IkGetInfoInput;
import cz.solretra.mapphonelib.ws.model.JourneyProfileItem;
import cz.solretra.mapphonelib.ws.model.JourneyStationItem;
import cz.solretra.mapphonelib.ws.model.MobileAppVersion;
import cz.solretra.mapphonelib.ws.model.MobileAppVersionsResult;
import cz.solretra.mapphonelib.ws.model.NewAccountInput;
import cz.solretra.mapphonelib.ws.model.NewAccountResult;
import cz.solretra.mapphonelib.ws.model.NewConfirmedAccountInput;
import cz.solretra.mapphonelib.ws.model.NewConfirmedAccountResult;
import cz.solretra.mapphonelib.ws.model.NewCrwsJourneyTicketInput;
import cz.solretra.mapphonelib.ws.model.NewCrwsJourneyTicketResult;
import cz.solretra.mapphonelib.ws.model.NewExternalProductInput;
import cz.solretra.mapphonelib.ws.model.NewExternalProductResult;
import cz.solretra.mapphonelib.ws.model.NewJourneyTicketInput;
import cz.solretra.mapphonelib.ws.model.NewJourneyTicketResult;
import cz.solretra.mapphonelib.ws.model.NewParkingViaMasterpassInput;
import cz.solretra.mapphonelib.ws.model.NewParkingViaMasterpassResult;
import cz.solretra.mapphonelib.ws.model.NewProductViaMasterPassInput;
import cz.solretra.mapphonelib.ws.model.NewProductViaMasterPassResult;
import cz.solretra.mapphonelib.ws.model.OdisBindExistingInput;
import cz.solretra.mapphonelib.ws.model.OdisBindExistingResult;
import cz.solretra.mapphonelib.ws.model.OdisNewProductInput;
import cz.solretra.mapphonelib.ws.model.OdisNewProductResult;
import cz.solretra.mapphonelib.ws.model.PaymentInfo;
import cz.solretra.mapphonelib.ws.model.PaymentResultInfo;
import cz.solretra.mapphonelib.ws.model.PingResult;
import cz.solretra.mapphonelib.ws.model.PmdpBindExistingInput;
import cz.solretra.mapphonelib.ws.model.PmdpBindExistingResult;
import cz.solretra.mapphonelib.ws.model.PmdpRefreshAccessTokenInput;
import cz.solretra.mapphonelib.ws.model.PmdpRefreshAccessTokenResult;
import cz.solretra.mapphonelib.ws.model.ProductSync;
import cz.solretra.mapphonelib.ws.model.RefundProductInput;
import cz.solretra.mapphonelib.ws.model.RefundProductResult;
import cz.solretra.mapphonelib.ws.model.ResendIdentityPackCardInput;
import cz.solretra.mapphonelib.ws.model.ResendIdentityPackCardResult;
import cz.solretra.mapphonelib.ws.model.SearchCrwsConnectionsInput;
import cz.solretra.mapphonelib.ws.model.SearchCrwsConnectionsResult;
import cz.solretra.mapphonelib.ws.model.SearchIDPStationsResult;
import cz.solretra.mapphonelib.ws.model.SetIdentityPackInput;
import cz.solretra.mapphonelib.ws.model.SetIdentityPackResult;
import cz.solretra.mapphonelib.ws.model.SortimentGroup;
import cz.solretra.mapphonelib.ws.model.SortimentItem;
import cz.solretra.mapphonelib.ws.model.SupportedPaymentMethodsInput;
import cz.solretra.mapphonelib.ws.model.SupportedPaymentMethodsResult;
import cz.solretra.mapphonelib.ws.model.SupportedRozcestnikInput;
import cz.solretra.mapphonelib.ws.model.SupportedRozcestnikResult;
import cz.solretra.mapphonelib.ws.model.SyncProductsInput;
import cz.solretra.mapphonelib.ws.model.SyncProductsResult;
import cz.solretra.mapphonelib.ws.model.TMapyConnectionInfo;
import cz.solretra.mapphonelib.ws.model.TMapyConnectionListInfo;
import cz.solretra.mapphonelib.ws.model.TMapyDiscountClaim;
import cz.solretra.mapphonelib.ws.model.TMapyFillConnectionPricesMessage;
import cz.solretra.mapphonelib.ws.model.TMapyGlobalListItemInfo;
import cz.solretra.mapphonelib.ws.model.TMapyTimetableObjectInfo;
import cz.solretra.mapphonelib.ws.model.UpdatePushDeviceIdInput;
import cz.solretra.mapphonelib.ws.model.UpdatePushDeviceIdResult;
import cz.solretra.mapphonelib.ws.model.VIS;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every public method blocks until the server answers or a timeout fires. Android rejects network
 * I/O on its main thread, so callers must invoke these methods from a background thread.
 */
public class MapPhoneServerWS {
	/**
	 * Assigned once in the constructor and shared by all calls. Each API method returns a Call
	 * object that the methods below run with execute().
	 */
	private MapPhoneServerWSAPI wsApi = null;

	/**
	 * Used only for output: it writes the holder's birth date as year, month and day digits inside
	 * identity pack requests.
	 */
	private SimpleDateFormat holderBirthFormat = new SimpleDateFormat(
			"yyyyMMdd");

	/**
	 * Parses the end-of-validity strings returned by the bind and account-creation calls. It has
	 * the same pattern as holderBirthFormat but is a separate instance.
	 */
	private SimpleDateFormat endOfValidityFormat = new SimpleDateFormat(
			"yyyyMMdd");

	/**
	 * Has second precision. syncProducts uses it to send the end of validity and to parse the
	 * server timestamp and the confirmation time.
	 */
	private SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * Has minute precision and is used only for the validFrom, validTo and overrunTo values of
	 * synced products.
	 */
	private SimpleDateFormat validityFormat = new SimpleDateFormat(
			"yyyyMMddHHmm");

	/**
	 * Has minute precision and encodes the search date sent by searchCrwsConnections.
	 */
	private SimpleDateFormat crwsSearchFormat = new SimpleDateFormat(
			"yyyyMMddHHmm");

	/**
	 * Gives the seconds allowed to open a connection. A slower connect surfaces as
	 * SocketTimeoutException, which every method that catches that type separately reports as
	 * SERVER_NOT_RESPONDING.
	 */
	private static final int TIMEOUT_CONNECT = 5;

	/**
	 * Gives the seconds OkHttp waits for each read of the response. The limit applies per read, so
	 * a reply that keeps arriving in pieces can take longer than this in total.
	 */
	private static final int TIMEOUT_READ = 30;

	/**
	 * Returns null for a null or empty string and also for text that fails to parse, so callers
	 * cannot tell a missing date from a malformed one. For example, "abc" with a yyyyMMdd format
	 * raises ParseException internally and yields null. The method is static, but the format
	 * passed in is an instance field of the caller.
	 */
	private static Date parseNullableDate(String src, SimpleDateFormat format) {
		Date res;

		if (src != null && !src.equals(""))
			try {
				// DateFormat.parse(String) parses from the start of the text and may stop before
				// its end. Extra trailing characters therefore do not make the parse fail.
				res = format.parse(src);
			} catch (ParseException e) {
				res = null;
			}
		else
			res = null;

		return res;
	}

	/**
	 * wsUrl becomes Retrofit's base URL. Retrofit throws IllegalArgumentException if that URL's
	 * path does not end with a slash, so the value must be well formed before construction. Gson
	 * maps the reply JSON onto the ws.model classes by field name.
	 */
	public MapPhoneServerWS(String wsUrl) {
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// request bodies carry PINs and passwords, so only request lines are logged
		logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
		// This one client carries the logging interceptor and both timeouts, so every request made
		// through wsApi gets the same limits.
		OkHttpClient httpClient = new OkHttpClient.Builder()
				.addInterceptor(logging)
				.connectTimeout(TIMEOUT_CONNECT, TimeUnit.SECONDS)
				.readTimeout(TIMEOUT_READ, TimeUnit.SECONDS).build();

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(wsUrl)
				.addConverterFactory(GsonConverterFactory.create())
				.client(httpClient).build();
		// Retrofit builds a dynamic proxy implementing MapPhoneServerWSAPI, and each interface
		// method yields an unexecuted Call.
		wsApi = retrofit.create(MapPhoneServerWSAPI.class);
	}

	/**
	 * Returns true only when the HTTP reply is 2xx and the body status is OK. A non-2xx reply, any
	 * other status, or any IOException, including timeouts, gives false. Nothing is thrown for
	 * network trouble.
	 */
	public boolean ping() {
		boolean result = false;
		try {
			Response<PingResult> r = wsApi.ping().execute();
			if (r.isSuccessful())
				result = r.body().status == MapPhoneStatus.OK;
		} catch (IOException e) {
			Log.e("MapPhone", "ping", e);
			result = false;
		}
		return result;
	}

	/**
	 * Returns the versions array only for a 2xx reply whose status is OK. Every other outcome,
	 * IOException included, gives null instead of an exception.
	 */
	public MobileAppVersion[] mobileAppVersions() {
		try {
			Response<MobileAppVersionsResult> r = wsApi.mobileAppVersions()
					.execute();
			if (r.isSuccessful() && r.body().status == MapPhoneStatus.OK)
				return r.body().versions;
			else
				return null;
		} catch (IOException e) {
			Log.e("MapPhone", "mobile app versions", e);
			return null;
		}
	}

	/**
	 * Shows the pattern most account calls follow. A 2xx reply returns whatever status the body
	 * carries, and a non-2xx reply returns NETWORK_ERROR. I/O failures are thrown as
	 * MapPhoneException carrying SERVER_NOT_RESPONDING for a timeout or NETWORK_ERROR otherwise.
	 */
	public MapPhoneStatus crashReport(String type, String message,
			String stackTrace, String userInfo) throws MapPhoneException {
		try {
			Response<CrashReportResult> r = wsApi.crashReport(
					new CrashReportInput(type, message, stackTrace, userInfo))
					.execute();
			if (r.isSuccessful())
				return r.body().status;
			else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is a subclass of IOException, so its catch must come first.
			// Swapping the two catch blocks makes the broader one shadow it, and the code no
			// longer compiles.
			Log.e("MapPhone", "crash report", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "crash report", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Sends the push device ID for the session. Only the status comes back, mapped as in
	 * crashReport.
	 */
	public MapPhoneStatus updatePushDeviceID(String sessionId,
			String pushDeviceID) throws MapPhoneException {
		try {
			Response<UpdatePushDeviceIdResult> r = wsApi
					.updatePushDeviceId(
							new UpdatePushDeviceIdInput(sessionId,
									pushDeviceID)).execute();
			if (r.isSuccessful())
				return r.body().status;
			else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "update pushDeviceID", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "update pushDeviceID", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * On a 2xx reply the server's info object is returned as is. On any other HTTP code the method
	 * builds an info object with NETWORK_ERROR and all four flags false. Callers therefore always
	 * read the status from the returned object unless an I/O exception is thrown.
	 */
	public MapPhoneIkInfo ikGetInfo(String cardNumber, String ikNumber)
			throws MapPhoneException {
		try {
			Response<MapPhoneIkInfo> r = wsApi.ikGetInfo(
					new IkGetInfoInput(cardNumber, ikNumber)).execute();
			if (r.isSuccessful())
				return r.body();
			else
				return new MapPhoneIkInfo(MapPhoneStatus.NETWORK_ERROR, false,
						false, false, false);
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "ikGetInfo", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "ikGetInfo", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * ChangePINInput takes the session, then the new PIN, then appID, with the old PIN last. This
	 * differs from the parameter order here, so changing either call must keep the PINs in their
	 * matching positions.
	 */
	public MapPhoneStatus changePIN(String sessionId, String oldPIN,
			String newPIN, String appID) throws MapPhoneException {
		try {
			Response<ChangePINResult> r = wsApi.changePIN(
					new ChangePINInput(sessionId, newPIN, appID, oldPIN))
					.execute();
			if (r.isSuccessful())
				return r.body().status;
			else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "change PIN", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "change PIN", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * The three outputs are written on any 2xx reply, before the status is checked. On a non-OK
	 * status they can hold whatever the body contained, possibly null. On a non-2xx reply or an
	 * exception they keep the caller's earlier values. A missing or malformed end of validity
	 * becomes null through parseNullableDate.
	 */
	public MapPhoneStatus bindAccount(String cardNumber, String pin,
			String appID, String gprsOperator, String gprsType,
			Out<String> publicKeyOut, Out<Date> endOfValidityOut,
			Out<String> emailOut) throws MapPhoneException {
		try {
			Response<BindAccountResult> r = wsApi.bindAccount(
					new BindAccountInput(cardNumber, pin, appID, gprsOperator,
							gprsType)).execute();
			if (r.isSuccessful()) {
				publicKeyOut.value = r.body().publicKeyXML;
				emailOut.value = r.body().email;
				endOfValidityOut.value = parseNullableDate(
						r.body().endOfValidity, endOfValidityFormat);
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "bind Account", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "bind Account", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Handles outputs and errors as bindAccount does. The only difference is ikNumber, which is
	 * added to the request.
	 */
	public MapPhoneStatus ikBindExisting(String cardNumber, String pin,
			String appID, String gprsOperator, String gprsType, String ikNumber,
			Out<String> publicKeyOut, Out<Date> endOfValidityOut,
			Out<String> emailOut) throws MapPhoneException {
		try {
			Response<IkBindExistingResult> r = wsApi.ikBindExisting(
					new IkBindExistingInput(cardNumber, pin, appID,
							gprsOperator, gprsType, ikNumber)).execute();
			if (r.isSuccessful()) {
				publicKeyOut.value = r.body().publicKeyXML;
				emailOut.value = r.body().email;
				endOfValidityOut.value = parseNullableDate(
						r.body().endOfValidity, endOfValidityFormat);
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "ik Bind Existing", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "ik Bind Existing", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * DeleteAccountInput takes appID before the PIN, the reverse of this method's parameters. Any
	 * change here must keep that mapping.
	 */
	public MapPhoneStatus deleteAccount(String sessionId, String pin,
			String appID) throws MapPhoneException {
		try {
			Response<DeleteAccountResult> r = wsApi.deleteAccount(
					new DeleteAccountInput(sessionId, appID, pin)).execute();
			if (r.isSuccessful())
				return r.body().status;
			else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "delete Account", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "delete Account", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Like deleteAccount, it passes appID ahead of the PIN to its input object and returns only
	 * the status.
	 */
	public MapPhoneStatus idsokDeleteAccount(String sessionId, String pin,
			String appID) throws MapPhoneException {
		try {
			Response<IdsokDeleteAccountResult> r = wsApi.idsokDeleteAccount(
					new IdsokDeleteAccountInput(sessionId, appID, pin))
					.execute();
			if (r.isSuccessful())
				return r.body().status;
			else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "idsok delete Account", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "idsok delete Account", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Sends the session and PIN; the reply status is mapped as in crashReport.
	 */
	public MapPhoneStatus resendIdentityPackCard(String sessionId, String pin)
			throws MapPhoneException {
		try {
			Response<ResendIdentityPackCardResult> r = wsApi
					.resendIdentityPackCard(
							new ResendIdentityPackCardInput(sessionId, pin))
					.execute();
			if (r.isSuccessful())
				return r.body().status;
			else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "delete Account", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "delete Account", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Submits the confirmation code for the session; the returned status is the only result.
	 */
	public MapPhoneStatus confirmAccount(String sessionId,
			String confirmationCode) throws MapPhoneException {
		try {
			Response<ConfirmAccountResult> r = wsApi.confirmAccount(
					new ConfirmAccountInput(sessionId, confirmationCode))
					.execute();
			if (r.isSuccessful())
				return r.body().status;
			else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "confirm Account", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "confirm Account", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Builds the identity pack inline. The HQ photo is Base64-encoded, and the birth date is
	 * formatted with holderBirthFormat or sent as null. Sex is sent as its toString text and
	 * holder type as its toInt code. Provider-specific bytes are encoded only when present.
	 * holderSex and holderType are dereferenced without checks, so a null in either throws
	 * NullPointerException before any request is made.
	 */
	public MapPhoneStatus newConfirmedAccount(String sessionId, String pin,
			MapPhoneIdentityPackInput input, String phone, String email,
			String userName, boolean sendNewsletter, String language,
			Out<String> publicKeyOut, Out<String> userNameOut,
			Out<Date> endOfValidityOut, Out<String> emailOut)
			throws MapPhoneException {
		try {
			Response<NewConfirmedAccountResult> r = wsApi
					.newConfirmedAccount(
							new NewConfirmedAccountInput(sessionId, pin,
									new IdentityPackInputData(Base64.encodeToString(
											input.photoHQ,
											Base64.DEFAULT), input.holderName,
											input.holderBirth != null ? holderBirthFormat
													.format(input.holderBirth)
													: null,
											input.holderSex.toString(),
											input.holderGeoCode,
											input.holderState,
											input.holderType.toInt(),
											input.postalCode,
											input.postalCodeTemp,
											input.additionalInfo,
											input.serviceProviderSpecificData != null ? Base64.encodeToString(
													input.serviceProviderSpecificData,
													Base64.DEFAULT)
													: null), phone, email,
									userName, sendNewsletter, language))
					.execute();
			// All four outputs are filled on any 2xx reply whatever the status, and left untouched
			// on non-2xx replies and exceptions.
			if (r.isSuccessful()) {
				publicKeyOut.value = r.body().publicKeyXML;
				userNameOut.value = r.body().userName;
				emailOut.value = r.body().email;
				endOfValidityOut.value = parseNullableDate(
						r.body().endOfValidity, endOfValidityFormat);
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "newConfirmedAccount", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "newConfirmedAccount", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Registers a user name and password for the app; the status is the only result.
	 */
	public MapPhoneStatus newAccount(String userName, String password,
			String appID) throws MapPhoneException {
		try {
			Response<NewAccountResult> r = wsApi.newAccount(
					new NewAccountInput(userName, password, appID)).execute();
			if (r.isSuccessful())
				return r.body().status;
			else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "new Account", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "new Account", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Sends the photo Base64-encoded and decodes the returned low-quality image. The result is
	 * null for a non-2xx reply or a non-OK status, while I/O failures are thrown as in
	 * crashReport.
	 */
	public byte[] compressPhoto(byte[] photoHQ) throws MapPhoneException {
		byte[] photoLQ = null;
		try {
			Response<CompressPhotoResult> r = wsApi.compressPhoto(
					new CompressPhotoInput(Base64.encodeToString(photoHQ,
							Base64.DEFAULT))).execute();
			if (r.isSuccessful() && r.body().status == MapPhoneStatus.OK)
				photoLQ = Base64.decode(r.body().photoLQ, Base64.DEFAULT);
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "compress photo", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "compress photo", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
		return photoLQ;
	}

	/**
	 * On OK, copies each station item's ID and name into a JourneyStation in server order; an
	 * empty list yields an empty array. Any other status, or a non-2xx reply, sets the output to
	 * null. Exceptions follow crashReport.
	 */
	public MapPhoneStatus findJourneyStations(String appID, String name,
			Out<JourneyStation[]> stationsOut) throws MapPhoneException {
		try {
			Response<FindJourneyStationsResult> r = wsApi
					.findJourneyStations(
							new FindJourneyStationsInput(appID, name))
					.execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK) {
					List<JourneyStation> l = new ArrayList<JourneyStation>();
					for (JourneyStationItem item : r.body().stations)
						l.add(new JourneyStation(item.ID, item.name));
					stationsOut.value = l.toArray(new JourneyStation[0]);
				} else
					stationsOut.value = null;
				return r.body().status;
			} else {
				stationsOut.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "find journey stations", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "find journey stations", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Unlike findJourneyStations, this method never throws. A timeout returns
	 * SERVER_NOT_RESPONDING, other I/O errors return NETWORK_ERROR, and stationsOut is null on
	 * every path except OK. On OK the server array is passed through without conversion.
	 */
	public MapPhoneStatus findCrwsJourneyStations(String appID, String name,
			Out<TMapyTimetableObjectInfo[]> stationsOut) {
		try {
			Response<FindCrwsJourneyStationsResult> r = wsApi
					.findCrwsJourneyStations(
							new FindCrwsJourneyStationsInput(appID, name))
					.execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK)
					stationsOut.value = r.body().stations;
				else
					stationsOut.value = null;
				return r.body().status;
			} else {
				stationsOut.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "find crws journey stations", e);
			stationsOut.value = null;
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.e("MapPhone", "find crws journey stations", e);
			stationsOut.value = null;
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * The date is formatted to the minute with crwsSearchFormat while the request is built, so it
	 * must not be null. Outputs and errors are handled as in findCrwsJourneyStations.
	 */
	public MapPhoneStatus searchCrwsConnections(String appID,
			TMapyGlobalListItemInfo from, TMapyGlobalListItemInfo to, Date date,
			boolean onlyDirect, Out<TMapyFillConnectionPricesMessage> result) {
		try {
			Response<SearchCrwsConnectionsResult> r = wsApi
					.searchCrwsConnections(
							new SearchCrwsConnectionsInput(appID, from, to,
									crwsSearchFormat.format(date), onlyDirect))
					.execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK)
					result.value = r.body().result;
				else
					result.value = null;
				return r.body().status;
			} else {
				result.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "search crws connections", e);
			result.value = null;
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.e("MapPhone", "search crws connections", e);
			result.value = null;
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * posun, odjezd and maxRada go to the server unchanged, and this class keeps no paging state,
	 * so each call depends only on its arguments. The result is set only on OK and is null on
	 * every other path. Failures are returned as statuses.
	 */
	public MapPhoneStatus crwsGetConnectionPage(int posun, boolean odjezd,
			int maxRada, String appID, Out<TMapyConnectionListInfo> result) {
		try {
			Response<CrwsGetConnectionPageResult> r = wsApi
					.crwsGetConnectionPage(
							new CrwsGetConnectionPageInput(posun, odjezd,
									maxRada, appID)).execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK)
					result.value = r.body().result;
				else
					result.value = null;
				return r.body().status;
			} else {
				result.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "crws get connection page", e);
			result.value = null;
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.e("MapPhone", "crws get connection page", e);
			result.value = null;
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * On OK, builds a ComputedJourney from the reply's price, currency code and length, plus the
	 * stations converted as in findJourneyStations. Any other outcome sets journeyOut to null, and
	 * exceptions follow crashReport.
	 */
	public MapPhoneStatus computeJourney(String appID, String stationFrom,
			String stationTo, String stationDestination,
			String transportProfile, Out<ComputedJourney> journeyOut)
			throws MapPhoneException {
		try {
			Response<ComputeJourneyResult> r = wsApi.computeJourney(
					new ComputeJourneyInput(appID, stationFrom, stationTo,
							stationDestination, transportProfile)).execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK) {
					List<JourneyStation> l = new ArrayList<JourneyStation>();
					for (JourneyStationItem item : r.body().stations)
						l.add(new JourneyStation(item.ID, item.name));
					ComputedJourney cj = new ComputedJourney();
					cj.price = r.body().price;
					cj.priceCurrencyCode = r.body().priceCurrencyCode;
					cj.length = r.body().length;
					cj.stations = l.toArray(new JourneyStation[0]);
					journeyOut.value = cj;
				} else
					journeyOut.value = null;
				return r.body().status;
			} else {
				journeyOut.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "compute journey", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "compute journey", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Converts each profile (ID, name, basic price and per-km price) and wraps the array in a
	 * JourneyProfiles holder, not returning it bare. The output is null on non-OK and non-2xx
	 * results.
	 */
	public MapPhoneStatus getJourneyProfiles(String appID,
			Out<JourneyProfiles> profilesOut) throws MapPhoneException {
		try {
			Response<GetJourneyProfilesResult> r = wsApi.getJourneyProfiles(
					new GetJourneyProfilesInput(appID)).execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK) {
					List<JourneyProfile> l = new ArrayList<JourneyProfile>();
					for (JourneyProfileItem item : r.body().profiles)
						l.add(new JourneyProfile(item.ID, item.name,
								item.basicPrice, item.kmPrice));
					JourneyProfiles rs = new JourneyProfiles();
					rs.profiles = l.toArray(new JourneyProfile[0]);
					profilesOut.value = rs;
				} else
					profilesOut.value = null;
				return r.body().status;
			} else {
				profilesOut.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}

		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "get journey profiles", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "get journey profiles", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Only the transaction ID from an OK reply is kept, wrapped in a NewJourneyTicket. The ticket
	 * output is null for any other status or a non-2xx reply, and I/O failures are thrown.
	 */
	public MapPhoneStatus newJourneyTicket(String appID, String stationFrom,
			String stationTo, String stationDestination,
			String transportProfile, String pin,
			Out<NewJourneyTicket> ticketOut) throws MapPhoneException {
		try {
			Response<NewJourneyTicketResult> r = wsApi.newJourneyTickcet(
					new NewJourneyTicketInput(appID, stationFrom, stationTo,
							stationDestination, transportProfile, pin))
					.execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK)
					ticketOut.value = new NewJourneyTicket(
							r.body().transactionID);
				else
					ticketOut.value = null;
				return r.body().status;
			} else {
				ticketOut.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}

		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "new journey ticket", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "new journey ticket", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Although it declares MapPhoneException, every failure comes back as a status. The
	 * transaction output holds the ID only after OK and is null on all other paths, exceptions
	 * included.
	 */
	public MapPhoneStatus newCrwsJourneyTicket(String appID, String pin,
			int count, String email, TMapyConnectionInfo connection,
			TMapyDiscountClaim discount, Out<String> transaction) throws MapPhoneException {
		try {
			Response<NewCrwsJourneyTicketResult> r = wsApi
					.newCrwsJourneyTicket(
							new NewCrwsJourneyTicketInput(appID, pin, count,
									email, connection, discount)).execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK)
					transaction.value = r.body().transactionID;
				else
					transaction.value = null;
				return r.body().status;
			} else {
				transaction.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "new crws journey ticket", e);
			transaction.value = null;
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.e("MapPhone", "new crws journey ticket", e);
			transaction.value = null;
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * tiketyTypes goes into the request unchanged. On OK the server items are passed through
	 * without conversion; otherwise items is null, and I/O failures are thrown.
	 */
	public MapPhoneStatus getExternalSortiment(String appID,
			String[] tiketyTypes, Out<ExternalSortimentItem[]> items)
			throws MapPhoneException {
		try {
			Response<GetExternalSortimentResult> r = wsApi.getExternalSortiment(
					new GetExternalSortimentInput(appID, tiketyTypes))
					.execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK)
					items.value = r.body().items;
				else
					items.value = null;
				return r.body().status;
			} else {
				items.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "getExternalSortiment", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "getExternalSortiment", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Converts every group and each item in it. Price and currency code arrive as strings and pass
	 * through Integer.parseInt, so "25" becomes 25. A non-numeric value throws
	 * NumberFormatException, which is not an IOException, so it reaches the caller uncaught.
	 */
	public MapPhoneStatus getSortiment(String appID, String[] tiketyTypes,
			Out<SortimentProductGroup[]> items) throws MapPhoneException {
		try {
			Response<GetSortimentResult> r = wsApi
					.getSortiment(new GetSortimentInput(appID, tiketyTypes))
					.execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK) {
					List<SortimentProductGroup> l = new ArrayList<SortimentProductGroup>();
					for (SortimentGroup grp : r.body().groups) {
						List<SortimentProduct> itms = new ArrayList<SortimentProduct>();
						for (SortimentItem itm : grp.items)
							itms.add(new SortimentProduct(itm.ID, itm.name,
									itm.description, Integer
											.parseInt(itm.price), Integer
											.parseInt(itm.priceCurrencyCode)));
						l.add(new SortimentProductGroup(grp.name, itms
								.toArray(new SortimentProduct[0])));
					}
					items.value = l.toArray(new SortimentProductGroup[0]);
				} else
					items.value = null;
				return r.body().status;
			} else {
				items.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "get sortiment", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "get sortiment", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Fills up to five outputs from one reply. Which ones change depends on the path: some fields
	 * are written only when present, and each failure branch clears a different subset. Callers
	 * should read the returned status before trusting any output, and should not assume an output
	 * was reset.
	 */
	public MapPhoneStatus syncProducts(String sessionId, String appID,
			Date endOfValidity, int ikNumber, String[] lastSyncs,
			Out<IdentityPackSync> identityPackSync,
			Out<ProductChange[]> productChanges, Out<Date> timestamp,
			Out<VIS[]> vises, Out<String> emailOut) {
		try {
			// The end of validity is sent with second precision from timestampFormat, or as null
			// when the caller has none.
			Response<SyncProductsResult> r = wsApi.syncProducts(
					new SyncProductsInput(sessionId, appID, endOfValidity != null ? timestampFormat
							.format(endOfValidity) : null, lastSyncs, ikNumber))
					.execute();
			if (r.isSuccessful()) {
				// Timestamp and email are overwritten only when the reply contains them. A missing
				// field leaves whatever the caller's Out already held.
				if (r.body().timestamp != null)
					timestamp.value = timestampFormat.parse(r.body().timestamp);
				if (r.body().email != null)
					emailOut.value = r.body().email;
				// The identity pack and photo are Base64-decoded, with the photo optional. A
				// confirmation time is parsed only if present, and identityPackSync is reset to
				// null when the reply has no pack.
				if (r.body().identityPack != null)
					identityPackSync.value = new IdentityPackSync(
							r.body().confirmationMessage,
							r.body().confirmationWhen != null ? timestampFormat
									.parse(r.body().confirmationWhen) : null,
							Base64.decode(r.body().identityPack,
									Base64.DEFAULT), r.body().photoHQ != null ? Base64
									.decode(r.body().photoHQ, Base64.DEFAULT)
									: null, r.body().additionalInfo);
				else
					identityPackSync.value = null;
				// VIS entries from all products are collected into this one flat list, so their
				// link to the product they came from is lost.
				List<VIS> viss = new ArrayList<VIS>();
				if (r.body().productSyncs != null) {
					List<ProductChange> l = new ArrayList<ProductChange>();
					for (ProductSync ps : r.body().productSyncs) {
						// Decodes the product payload and its signature from Base64 before the
						// change object is built.
						byte[] data = Base64.decode(ps.data, Base64.DEFAULT), signature = Base64
								.decode(ps.signature, Base64.DEFAULT);
						// The three validity dates are nullable and parsed with validityFormat;
						// warningPeriod is boxed and may be null. productID goes through
						// Long.parseLong. A ParseException on any item ends the whole loop and
						// jumps to the ParseException catch, so products converted earlier are
						// discarded.
						l.add(new ProductChange(data, signature,
								ps.description, ProductType
										.valueOf(ps.productType),
								ps.validFrom != null ? validityFormat
										.parse(ps.validFrom) : null,
								ps.validTo != null ? validityFormat
										.parse(ps.validTo) : null,
								ps.overrunTo != null ? validityFormat
										.parse(ps.overrunTo) : null,
								Long.parseLong(ps.productID),
								ProductStatus.valueOf(ps.status),
								ps.warningPeriod != null ? Integer
										.parseInt(ps.warningPeriod) : null,
								ps.isTransmitted));
						if (ps.vis != null)
							for (VIS vis : ps.vis)
								viss.add(vis);
					}
					// An empty productSyncs list gives empty arrays for both outputs. Only a
					// missing list sets them to null.
					vises.value = viss.toArray(new VIS[0]);
					productChanges.value = l.toArray(new ProductChange[0]);
				} else {
					productChanges.value = null;
					vises.value = null;
				}
				return r.body().status;
			} else {
				// A non-2xx reply clears timestamp, identity pack and product changes, but leaves
				// vises and emailOut as they were.
				timestamp.value = null;
				identityPackSync.value = null;
				productChanges.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			// A timeout returns at once and leaves every output as it stood before the call,
			// including values set by the caller.
			Log.e("MapPhone", "sync products", e);
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			// Clears the same three outputs as the non-2xx branch does.
			timestamp.value = null;
			identityPackSync.value = null;
			productChanges.value = null;
			Log.e("MapPhone", "sync products", e);
			return MapPhoneStatus.NETWORK_ERROR;
		} catch (ParseException e) {
			// The reply timestamp is parsed first. If a later date fails, for example a product's
			// validTo, the timestamp already written is cleared here together with the other two
			// outputs, and the sync reports NETWORK_ERROR.
			timestamp.value = null;
			identityPackSync.value = null;
			productChanges.value = null;
			Log.e("MapPhone", "sync products", e);
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * Encodes the identity pack exactly as newConfirmedAccount does, with the same required
	 * fields. It sends it with the session, PIN, appID and newsletter flag, and returns only the
	 * status.
	 */
	public MapPhoneStatus setIdentityPack(String sessionId, String pin,
			String appID, MapPhoneIdentityPackInput identityPack,
			boolean sendNewsletter) throws MapPhoneException {
		try {
			Response<SetIdentityPackResult> r = wsApi.setIdentityPack(
					new SetIdentityPackInput(sessionId, pin, appID,
							new IdentityPackInputData(Base64.encodeToString(
									identityPack.photoHQ, Base64.DEFAULT),
									identityPack.holderName,
									identityPack.holderBirth != null ? holderBirthFormat
											.format(identityPack.holderBirth)
											: null,
									identityPack.holderSex.toString(),
									identityPack.holderGeoCode,
									identityPack.holderState,
									identityPack.holderType.toInt(),
									identityPack.postalCode,
									identityPack.postalCodeTemp,
									identityPack.additionalInfo,
									identityPack.serviceProviderSpecificData != null ? Base64
											.encodeToString(
													identityPack.serviceProviderSpecificData,
													Base64.DEFAULT) : null),
							sendNewsletter)).execute();
			if (r.isSuccessful())
				return r.body().status;
			else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "set identity pack", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "set identity pack", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Despite the throws clause, I/O failures come back as statuses and are logged at warning
	 * level. The payment result is set only for an OK reply and cleared on every other path.
	 */
	public MapPhoneStatus odisNewProduct(String sessionId, String pin,
			String account, PaymentInfo info,
			Out<PaymentResultInfo> paymentResultInfo) throws MapPhoneException {
		try {
			Response<OdisNewProductResult> r = wsApi.odisNewProduct(
					new OdisNewProductInput(sessionId, pin, account, info))
					.execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK) {
					paymentResultInfo.value = r.body().paymentResultInfo;
				} else
					paymentResultInfo.value = null;
				return r.body().status;
			} else {
				paymentResultInfo.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			paymentResultInfo.value = null;
			Log.w("MapPhone", "odisNewProduct", e);
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			paymentResultInfo.value = null;
			Log.w("MapPhone", "odisNewProduct", e);
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * Clears paymentResultInfo before rethrowing I/O failures as MapPhoneException, so after a
	 * throw the output is null, not stale.
	 */
	public MapPhoneStatus newProductViaMasterPass(String sessionId, String pin,
			String appID, PaymentInfo info,
			Out<PaymentResultInfo> paymentResultInfo) throws MapPhoneException {
		try {
			Response<NewProductViaMasterPassResult> r = wsApi
					.newProductViaMasterPass(
							new NewProductViaMasterPassInput(sessionId, pin,
									appID, info)).execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK) {
					paymentResultInfo.value = r.body().paymentResultInfo;
				} else
					paymentResultInfo.value = null;
				return r.body().status;
			} else {
				paymentResultInfo.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			paymentResultInfo.value = null;
			Log.e("MapPhone", "newProductViaMasterPass", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			paymentResultInfo.value = null;
			Log.e("MapPhone", "newProductViaMasterPass", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Sends card number, password and appID, and returns only the status; failures are thrown.
	 */
	public MapPhoneStatus forgottenPIN(String cardNumber, String password,
			String appID) throws MapPhoneException {
		try {
			Response<ForgottenPINResult> r = wsApi.forgottenPIN(
					new ForgottenPINInput(cardNumber, password, appID))
					.execute();
			if (r.isSuccessful())
				return r.body().status;
			else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "forgottenPIN", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "forgottenPIN", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Converts three nested levels: zones, their opening hours, and each hour block's tariff
	 * intervals. The server model types share simple names with this package's types, so the fully
	 * qualified names mark the source side of each copy.
	 */
	public MapPhoneStatus getParkingInfo(String appID,
			Out<ParkingZone[]> zonesOut) throws MapPhoneException {
		try {
			Response<GetParkingInfoResult> r = wsApi.getParkingInfo(
					new GetParkingInfoInput(appID)).execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK) {
					List<ParkingZone> l = new ArrayList<ParkingZone>();
					for (cz.solretra.mapphonelib.ws.model.ParkingZone zone : r.body().zones) {
						List<ParkingZoneOpeningHours> l2 = new ArrayList<ParkingZoneOpeningHours>();
						for (cz.solretra.mapphonelib.ws.model.ParkingZoneOpeningHours hours : zone.openingHours) {
							List<ParkingTariffInterval> intvs = new ArrayList<ParkingTariffInterval>();
							for (cz.solretra.mapphonelib.ws.model.ParkingTariffInterval intv : hours.intervals)
								intvs.add(new ParkingTariffInterval(intv.offset,
										intv.len, intv.minutePrice));
							l2.add(new ParkingZoneOpeningHours(hours.dayOfWeek,
									hours.begin, hours.end, hours.minLen,
									intvs.toArray(new ParkingTariffInterval[0])));
						}
						l.add(new ParkingZone(zone.ID, zone.name,
								zone.description, zone.qrID, l2
										.toArray(new ParkingZoneOpeningHours[0])));
					}
					zonesOut.value = l.toArray(new ParkingZone[0]);
				} else
					zonesOut.value = null;
				return r.body().status;
			} else {
				zonesOut.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "get parking info", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "get parking info", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * from and to are passed as strings unchanged, so the caller formats them. The transaction ID
	 * is set only on OK and is null otherwise; I/O failures are thrown.
	 */
	public MapPhoneStatus newParkingViaMasterpass(String appID,
			String zoneID, String spz, String from, String to,
			String paymentMethod, Out<String> transactionIdOut)
			throws MapPhoneException {
		try {
			Response<NewParkingViaMasterpassResult> r = wsApi
					.newParkingViaMasterpass(
							new NewParkingViaMasterpassInput(appID, zoneID,
									spz, from, to, paymentMethod)).execute();
			if (r.isSuccessful()) {
				if (r.body().status == MapPhoneStatus.OK)
					transactionIdOut.value = r.body().transactionID;
				else
					transactionIdOut.value = null;
				return r.body().status;
			} else {
				transactionIdOut.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "get parking info", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "get parking info", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * Creates the user for the app; only the status comes back, and failures are thrown.
	 */
	public MapPhoneStatus idsokCreateUser(String userName, String appID)
			throws MapPhoneException {
		try {
			Response<IdsokCreateUserResult> r = wsApi.idsokCreateUser(
					new IdsokCreateUserInput(userName, appID)).execute();
			if (r.isSuccessful())
				return r.body().status;
			else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "idsok create user", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "idsok create user", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * The public key and user name are written on any 2xx reply, whatever the status, and left
	 * untouched otherwise.
	 */
	public MapPhoneStatus idsokBindExisting(String userName, String password,
			String appID, String netType, String netProvider,
			String cardNumber, String cardPin, Out<String> publicKeyOut,
			Out<String> userNameOut) throws MapPhoneException {
		try {
			Response<IdsokBindExistingResult> r = wsApi.idsokBindExisting(
					new IdsokBindExistingInput(userName, password, appID,
							netType, netProvider, cardNumber, cardPin))
					.execute();
			if (r.isSuccessful()) {
				publicKeyOut.value = r.body().publicKeyXML;
				userNameOut.value = r.body().userName;
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "bind idsok exist", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "bind idsok exist", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * The output parameters are ordered refresh token first, then access token; each receives the
	 * body field of the same name. Outputs change only on a 2xx reply, and failures are returned
	 * as statuses.
	 */
	public MapPhoneStatus pmdpRefreshAccessToken(String userName,
			String accessToken, Out<String> refreshTokenOut,
			Out<String> accessTokenOut) {
		try {
			Response<PmdpRefreshAccessTokenResult> r = wsApi
					.pmdpRefreshAccessToken(
							new PmdpRefreshAccessTokenInput(userName,
									accessToken)).execute();
			if (r.isSuccessful()) {
				accessTokenOut.value = r.body().accessToken;
				refreshTokenOut.value = r.body().refreshToken;
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "bind pmdp existing", e);
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.e("MapPhone", "bind pmdp existing", e);
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * All five outputs are filled from the body on any 2xx reply before the status is checked.
	 * Non-2xx replies leave them unchanged, and I/O failures are thrown.
	 */
	public MapPhoneStatus pmdpBindExisting(String userName, String password,
			String appID, String netType, String netProvider,
			String cardNumber, Out<String> publicKeyOut, Out<String> tokenOut,
			Out<String> accessTokenOut, Out<String> refreshTokenOut,
			Out<String> userNameOut) throws MapPhoneException {
		try {
			Response<PmdpBindExistingResult> r = wsApi.pmdpBindExisting(
					new PmdpBindExistingInput(userName, password, appID, netType, netProvider, cardNumber))
					.execute();
			if (r.isSuccessful()) {
				publicKeyOut.value = r.body().publicKeyXML;
				tokenOut.value = r.body().token;
				accessTokenOut.value = r.body().accessToken;
				refreshTokenOut.value = r.body().refreshToken;
				userNameOut.value = r.body().userName;
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e("MapPhone", "bind pmdp existing", e);
			throw new MapPhoneException(e, MapPhoneStatus.SERVER_NOT_RESPONDING);
		} catch (IOException e) {
			Log.e("MapPhone", "bind pmdp existing", e);
			throw new MapPhoneException(e, MapPhoneStatus.NETWORK_ERROR);
		}
	}

	/**
	 * The public key is written on any 2xx reply. Failures are returned as statuses and logged at
	 * warning level.
	 */
	public MapPhoneStatus odisBindExisting(String userName, String password,
			String appID, String cardNumber, Out<String> publicKeyOut) {
		try {
			Response<OdisBindExistingResult> r = wsApi.odisBindExisting(
					new OdisBindExistingInput(userName, password, appID,
							cardNumber)).execute();
			if (r.isSuccessful()) {
				publicKeyOut.value = r.body().publicKeyXML;
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.w("MapPhone", "bind odis existing", e);
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.w("MapPhone", "bind odis existing", e);
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * The methods array is written on any 2xx reply and left untouched on other paths. The method
	 * never throws.
	 */
	public MapPhoneStatus supportedPaymentMethods(String appID, String sessionID,
												  Out<String[]> methodsOut) {
		try {
			Response<SupportedPaymentMethodsResult> r = wsApi.supportedPaymentMethods(
					new SupportedPaymentMethodsInput(appID, sessionID)).execute();
			if (r.isSuccessful()) {
				methodsOut.value = r.body().methods;
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.w("MapPhone", "supportedPaymentMethods", e);
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.w("MapPhone", "supportedPaymentMethods", e);
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * Sends user name and password. The items array is written only on a 2xx reply, and failures
	 * come back as statuses.
	 */
	public MapPhoneStatus supportedRozcestnik(String userName, String password,
			Out<String[]> itemsOut) {
		try {
			Response<SupportedRozcestnikResult> r = wsApi.supportedRozcestnik(
					new SupportedRozcestnikInput(userName, password)).execute();
			if (r.isSuccessful()) {
				itemsOut.value = r.body().items;
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.w("MapPhone", "supportedRozcestnik", e);
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.w("MapPhone", "supportedRozcestnik", e);
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * NewExternalProductInput takes the password before the user name, the reverse of this
	 * method's parameters. The payment result is written on any 2xx reply.
	 */
	public MapPhoneStatus newExternalProduct(String userName, String password,
			String appID, int ikNumber, PaymentInfo info,
			Out<PaymentResultInfo> paymentResultInfo) {
		try {
			Response<NewExternalProductResult> r = wsApi.newExternalProduct(
					new NewExternalProductInput(password, userName, appID,
							ikNumber, info)).execute();
			if (r.isSuccessful()) {
				paymentResultInfo.value = r.body().paymentResultInfo;
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.w("MapPhone", "newExternalProduct", e);
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.w("MapPhone", "newExternalProduct", e);
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * The input constructor order is password, pageIndex, userName, pageSize. The paging values
	 * are sent as given, with no check on range.
	 */
	public MapPhoneStatus idpSearchStations(String userName,
			String password, int pageIndex, int pageSize,
			Out<SearchIDPStationsResult> resultOut) {
		try {
			Response<IdpSearchStationsResult> r = wsApi.idpSearchStations(
					new IdpSearchStationsInput(password,
							pageIndex, userName, pageSize)).execute();
			if (r.isSuccessful()) {
				resultOut.value = r.body().result;
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.w("MapPhone", "idpSearchStations", e);
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.w("MapPhone", "idpSearchStations", e);
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * IdpGetTariffsInput takes the user name between the two station IDs. The result is written on
	 * any 2xx reply.
	 */
	public MapPhoneStatus idpGetTariffs(String userName,
			int fromStationID, int toStationID,
			Out<GetIDPTariffsResult> resultOut) {
		try {
			Response<IdpGetTariffsResult> r = wsApi.idpGetTariffs(
					new IdpGetTariffsInput(fromStationID,
							userName, toStationID)).execute();
			if (r.isSuccessful()) {
				resultOut.value = r.body().result;
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.w("MapPhone", "idpGetTariffs", e);
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.w("MapPhone", "idpGetTariffs", e);
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * Zone IDs and user name go out as given. The result is written on any 2xx reply, and failures
	 * are returned as statuses.
	 */
	public MapPhoneStatus idpGetZona2Zona(String userName,
			int fromZoneID, int toZoneID,
			Out<GetIDPZona2ZonaResult> resultOut) {
		try {
			Response<IdpGetZona2ZonaResult> r = wsApi.idpGetZona2Zona(
					new IdpGetZona2ZonaInput(userName,
							fromZoneID, toZoneID)).execute();
			if (r.isSuccessful()) {
				resultOut.value = r.body().result;
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.w("MapPhone", "idpGetZona2Zona", e);
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.w("MapPhone", "idpGetZona2Zona", e);
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * The password goes on the outer input, while the user name and route travel inside
	 * IdpJIJTicketPurchaseInfo. That constructor takes from ID, from name, user name, to name, to
	 * ID, then the two optional via stations.
	 */
	public MapPhoneStatus idpComputeJIJFare(String userName,
			String password, int fromStationID, String fromStationName,
			String toStationName, int toStationID,
			IDPStationItem viaStation1, IDPStationItem viaStation2,
			Out<ComputeJIJFareResult> resultOut) {
		try {
			Response<IdpComputeJIJFareResult> r = wsApi.idpComputeJIJFare(
					new IdpComputeJIJFareInput(password,
							new IdpJIJTicketPurchaseInfo(fromStationID,
									fromStationName, userName, toStationName,
									toStationID, viaStation1, viaStation2)))
					.execute();
			if (r.isSuccessful()) {
				resultOut.value = r.body().result;
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.w("MapPhone", "idpComputeJIJFare", e);
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.w("MapPhone", "idpComputeJIJFare", e);
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * Builds the same purchase info as idpComputeJIJFare and adds the payment info. The payment
	 * result is written on any 2xx reply.
	 */
	public MapPhoneStatus idpNewJIJTicket(String userName,
			String password, int fromStationID, String fromStationName,
			String toStationName, int toStationID,
			IDPStationItem viaStation1, IDPStationItem viaStation2,
			PaymentInfo info, Out<PaymentResultInfo> paymentResultInfo) {
		try {
			Response<IdpNewJIJTicketResult> r = wsApi.idpNewJIJTicket(
					new IdpNewJIJTicketInput(password,
							new IdpJIJTicketPurchaseInfo(fromStationID,
									fromStationName, userName, toStationName,
									toStationID, viaStation1, viaStation2),
							info)).execute();
			if (r.isSuccessful()) {
				paymentResultInfo.value = r.body().paymentResultInfo;
				return r.body().status;
			} else
				return MapPhoneStatus.NETWORK_ERROR;
		} catch (SocketTimeoutException e) {
			Log.w("MapPhone", "idpNewJIJTicket", e);
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.w("MapPhone", "idpNewJIJTicket", e);
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}

	/**
	 * Fills both outputs on every path. On a 2xx reply they take the server's error message and
	 * method. Otherwise a fixed Czech message is used, one text for timeouts and another shared by
	 * non-2xx replies and other I/O errors, and the method output is null. RefundProductInput
	 * takes the password before the user name.
	 */
	public MapPhoneStatus refundProduct(String userName, String password,
										long productID, Out<String> errorMessageOut, Out<String> methodOut) {
		try {
			Response<RefundProductResult> r = wsApi.refundProduct(
					new RefundProductInput(password, userName, productID)).execute();
			if (r.isSuccessful()) {
				errorMessageOut.value = r.body().errorMessage;
				methodOut.value = r.body().method;
				return r.body().status;
			} else {
				errorMessageOut.value = "Při komunikaci se serverem došlo k chybě.";
				methodOut.value = null;
				return MapPhoneStatus.NETWORK_ERROR;
			}
		} catch (SocketTimeoutException e) {
			Log.w("MapPhone", "refundProduct", e);
			errorMessageOut.value = "Server není dostupný.";
			methodOut.value = null;
			return MapPhoneStatus.SERVER_NOT_RESPONDING;
		} catch (IOException e) {
			Log.w("MapPhone", "refundProduct", e);
			errorMessageOut.value = "Při komunikaci se serverem došlo k chybě.";
			methodOut.value = null;
			return MapPhoneStatus.NETWORK_ERROR;
		}
	}
}
