/*
 * Holds one purchased ticket as an immutable value, built either from a server JSON object or from
 * the app's binary stream, and written back by save in the same field order. The JSON constructor
 * also decodes the security mark image and passes the bytes to the context's saveFile, keeping
 * only the returned file ident. Validity start and end are worked out from the ticket dates and
 * from the first and last trains. getType, getCurrentLevel, isVeryOld and the comparators all
 * build on those two values. The cloneWith methods return copies that differ in one of four
 * fields, made through a private copy constructor.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;
import android.util.Base64;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.Set;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ticket of the user (item of aoCreated/aoRestored/aoUser/aoUpdated). The JSON it was made
 * from is kept in origJson, because some requests send the ticket back as "oTicket".
 *
 * iFlags bits read by the app: 0x2 a seat can be bought to it, 0x4 no claim, 0x10 shows the
 * coach schema, 0x20 has a compensation, 0x40/0x80/0x100 kinds of timetable change on the way.
 *
 * getType(): 0 current (validity not over), 1 history (validity over), 2 returned.
 */
public class IpwsTickets$IpwsTicketRecord extends ApiBase$ApiParcelable implements IpwsTickets$IIpwsTicketItemData {
	/**
	 * create delegates to the ApiDataInput constructor, so records read from the stream are built
	 * field by field in the order save wrote them.
	 */
	public static final ApiBase$ApiCreator<IpwsTickets$IpwsTicketRecord> CREATOR = new ApiBase$ApiCreator<IpwsTickets$IpwsTicketRecord>() {
		public IpwsTickets$IpwsTicketRecord create(ApiDataIO$ApiDataInput in) { return new IpwsTickets$IpwsTicketRecord(in); }
		public IpwsTickets$IpwsTicketRecord[] newArray(int size) { return new IpwsTickets$IpwsTicketRecord[size]; }
	};

	/** File type under which the security mark image is kept in the files DB (1 is the Aztec code of IpwsTicketRecordData). */
	public static final int FILE_TYPE_SECURITY_MARK = 2;
	/** Flag bit of iFlags: the ticket has a compensation. */
	public static final int FLAG_HAS_COMPENSATION = 0x20;
	/** Tickets whose validity ended more than this many days ago are dropped. */
	public static final int VERY_OLD_DAYS = 365;

	public final String sTransCode;
	public final String sDocName;
	public final String sDesc;
	public final String sCardName;
	public final String sProductCategory;
	public final int iNumPersons;
	public final boolean bIsCdBike;
	public final boolean bReturned;
	public final int iFlags;
	public final int iDocType;
	public final DateMidnight dtDate;
	public final DateMidnight dtValidToDate;
	public final DateTime dtCreatedDate;
	public final IpwsCommon$IpwsGlobalListItemInfo oFrom;
	public final IpwsCommon$IpwsGlobalListItemInfo oTo;
	public final ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoVia;
	public final ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoChange;
	public final int iSearchConnectionFlags;
	/**
	 * Read with a default of -1, so a missing key gives -1 rather than the 0 that optInt would
	 * give.
	 */
	public final int iMaxChange;
	/** Departure time the ticket was searched for, minutes after midnight; null if none. */
	public final Integer iFromTime;
	public final ImmutableList<IpwsTickets$IpwsTrainData> aoThere;
	public final ImmutableList<IpwsTickets$IpwsTrainData> aoBack;
	public final ImmutableList<IpwsTickets$IpwsTicketRecordData> aoData;
	public final ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassengers;
	public final IpwsBuyProcess$IpwsPriceRequestClass oClass;
	public final IpwsTickets$IpwsECommerceData oCommerce;
	public final String sEmail;
	public final String sAzakID;
	public final String sDeviceId;
	public final String sIkNum;
	public final String sSJTCode;
	public final String sLastChange;
	public final int iSharedType;
	public final String sSharedBaseTransCode;
	public final int iCommuterType;
	/** One character per activation of a commuter ticket of type 3: '0' still available, any other used. */
	public final String sCommuterActivations;
	public final String sCommuterBaseTransCode;
	public final int iVlakPlusActionId;
	public final IpwsTickets$IpwsVlakPlusNotificationTrigger oVlakPlusTrigger;
	public final ImmutableList<IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger> aoTriggers;
	public final IpwsTickets$IpwsCDLoungeEntry oCDLoungeEntry;
	/**
	 * Ident of the stored image in the file store, not the base64 text. It is null when the JSON
	 * had no image or an empty string.
	 */
	public final CmnCommon$FileIdent sSecurityMarkImg;
	public final String sLiftagoCode;
	/**
	 * Text of the whole received object. The copy constructor passes it on unchanged.
	 */
	public final String origJson;
	/**
	 * Set by whoever calls the JSON constructor, and carried through copies and the stream.
	 */
	public final boolean wasCreatedInThisApp;


	/**
	 * Keys missing from o get defaults: 0 or false from optInt and optBoolean, -1 for iMaxChange,
	 * null for the optional objects, and DEFAULT for oClass. A present key of the wrong type, such
	 * as a non-number iFromTime or a non-object oClass, makes getInt or getJSONObject throw
	 * JSONException, and no record is built.
	 */
	public IpwsTickets$IpwsTicketRecord(IpwsCommon$IIpwsContext ctx, JSONObject o, boolean wasCreatedInThisApp) throws JSONException {
		this.sTransCode = JSONUtils.optStringNotNull(o, "sTransCode");
		this.sDocName = JSONUtils.optStringNotNull(o, "sDocName");
		this.sDesc = JSONUtils.optStringNotNull(o, "sDesc");
		this.sCardName = JSONUtils.optStringNotNull(o, "sCardName");
		this.sProductCategory = JSONUtils.optStringNotNull(o, "sProductCategory");
		this.iNumPersons = o.optInt("iNumPersons");
		this.bIsCdBike = o.optBoolean("bIsCdBike");
		this.bReturned = o.optBoolean("bReturned");
		this.iFlags = o.optInt("iFlags");
		this.iDocType = o.optInt("iDocType");
		this.dtDate = IpwsUtils.convertJSONToDate(JSONUtils.optStringNotNull(o, "dtDate"));
		this.dtValidToDate = IpwsUtils.convertJSONToDate(JSONUtils.optStringNotNull(o, "dtValidToDate"));
		this.dtCreatedDate = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtCreatedDate"));
		this.oFrom = new IpwsCommon$IpwsGlobalListItemInfo(JSONUtils.optJSONObjectNotNull(o, "oFrom"));
		this.oTo = new IpwsCommon$IpwsGlobalListItemInfo(JSONUtils.optJSONObjectNotNull(o, "oTo"));
		this.aoVia = readPlaces(o, "aoVia");
		this.aoChange = readPlaces(o, "aoChange");
		this.iSearchConnectionFlags = o.optInt("iSearchConnectionFlags");
		this.iMaxChange = o.optInt("iMaxChange", -1);
		// isNull is true both for a missing key and for JSON null, so both give a null iFromTime.
		// getInt runs only on a present value.
		this.iFromTime = o.isNull("iFromTime") ? null : Integer.valueOf(o.getInt("iFromTime"));
		this.aoThere = readTrains(o, "aoThere");
		this.aoBack = readTrains(o, "aoBack");

		final ImmutableList.Builder<IpwsTickets$IpwsTicketRecordData> aoDataBuilder = ImmutableList.builder();
		final JSONArray arrData = JSONUtils.optJSONArraytNotNull(o, "aoData");
		for (int i = 0; i < arrData.length(); i++) {
			// Validity bounds of the ticket are Czech times.
			aoDataBuilder.add(new IpwsTickets$IpwsTicketRecordData(ctx, arrData.getJSONObject(i), true));
		}
		this.aoData = aoDataBuilder.build();

		final ImmutableList.Builder<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassengersBuilder = ImmutableList.builder();
		final JSONArray arrPassengers = JSONUtils.optJSONArraytNotNull(o, "aoPassengers");
		for (int i = 0; i < arrPassengers.length(); i++) {
			aoPassengersBuilder.add(new IpwsBuyProcess$IpwsPriceRequestPassenger(arrPassengers.getJSONObject(i)));
		}
		this.aoPassengers = aoPassengersBuilder.build();
		// A missing or null oClass falls back to the DEFAULT instance instead of null, unlike
		// oVlakPlusTrigger and oCDLoungeEntry.
		this.oClass = o.isNull("oClass") ? IpwsBuyProcess$IpwsPriceRequestClass.DEFAULT : new IpwsBuyProcess$IpwsPriceRequestClass(o.getJSONObject("oClass"));
		this.oCommerce = new IpwsTickets$IpwsECommerceData(JSONUtils.optJSONObjectNotNull(o, "oCommerce"));

		this.sEmail = JSONUtils.optStringNotNull(o, "sEmail");
		this.sAzakID = JSONUtils.optStringNotNull(o, "sAzakID");
		this.sDeviceId = JSONUtils.optStringNotNull(o, "sDeviceId");
		this.sIkNum = JSONUtils.optStringNotNull(o, "sIkNum");
		this.sSJTCode = JSONUtils.optStringNotNull(o, "sSJTCode");
		this.sLastChange = JSONUtils.optStringNotNull(o, "sLastChange");
		this.iSharedType = o.optInt("iSharedType");
		this.sSharedBaseTransCode = JSONUtils.optStringNotNull(o, "sSharedBaseTransCode");
		this.iCommuterType = o.optInt("iCommuterType");
		this.sCommuterActivations = JSONUtils.optStringNotNull(o, "sCommuterActivations");
		this.sCommuterBaseTransCode = JSONUtils.optStringNotNull(o, "sCommuterBaseTransCode");
		this.iVlakPlusActionId = o.optInt("iVlakPlusActionId");
		this.oVlakPlusTrigger = o.isNull("oVlakPlusTrigger") ? null : new IpwsTickets$IpwsVlakPlusNotificationTrigger(o.getJSONObject("oVlakPlusTrigger"));

		final ImmutableList.Builder<IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger> aoTriggersBuilder = ImmutableList.builder();
		final JSONArray arrTriggers = JSONUtils.optJSONArraytNotNull(o, "aoTriggers");
		for (int i = 0; i < arrTriggers.length(); i++) {
			aoTriggersBuilder.add(new IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger(arrTriggers.getJSONObject(i)));
		}
		this.aoTriggers = aoTriggersBuilder.build();

		this.oCDLoungeEntry = o.isNull("oCDLoungeEntry") ? null : new IpwsTickets$IpwsCDLoungeEntry(o.getJSONObject("oCDLoungeEntry"));
		// The image comes as base64 and is kept in the files DB like the Aztec code.
		this.sSecurityMarkImg = o.isNull("sSecurityMarkImg") || TextUtils.isEmpty(o.getString("sSecurityMarkImg")) ? null
				: ctx.saveFile(Base64.decode(o.getString("sSecurityMarkImg"), 0), FILE_TYPE_SECURITY_MARK);
		this.sLiftagoCode = JSONUtils.optStringNotNull(o, "sLiftagoCode");
		// Taken last, from o itself, so it holds every key of the object, including keys this
		// class does not read.
		this.origJson = o.toString();
		this.wasCreatedInThisApp = wasCreatedInThisApp;
	}

	/**
	 * Builds one item per array element, in array order. getJSONObject throws JSONException for an
	 * element that is not an object.
	 */
	private static ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> readPlaces(JSONObject o, String key) throws JSONException {
		final ImmutableList.Builder<IpwsCommon$IpwsGlobalListItemInfo> b = ImmutableList.builder();
		final JSONArray arr = JSONUtils.optJSONArraytNotNull(o, key);
		for (int i = 0; i < arr.length(); i++) b.add(new IpwsCommon$IpwsGlobalListItemInfo(arr.getJSONObject(i)));
		return b.build();
	}

	/**
	 * Same pattern as readPlaces, producing train items.
	 */
	private static ImmutableList<IpwsTickets$IpwsTrainData> readTrains(JSONObject o, String key) throws JSONException {
		final ImmutableList.Builder<IpwsTickets$IpwsTrainData> b = ImmutableList.builder();
		final JSONArray arr = JSONUtils.optJSONArraytNotNull(o, key);
		for (int i = 0; i < arr.length(); i++) b.add(new IpwsTickets$IpwsTrainData(arr.getJSONObject(i)));
		return b.build();
	}

	/**
	 * Copy of src with the values that change after the ticket was received.
	 */
	private IpwsTickets$IpwsTicketRecord(IpwsTickets$IpwsTicketRecord src, boolean bReturned, int iFlags, String sCommuterActivations, String sLiftagoCode) {
		// Lists and nested objects are shared with src by reference. Only bReturned, iFlags,
		// sCommuterActivations and the promo code take the passed values.
		this.sTransCode = src.sTransCode;
		this.sDocName = src.sDocName;
		this.sDesc = src.sDesc;
		this.sCardName = src.sCardName;
		this.sProductCategory = src.sProductCategory;
		this.iNumPersons = src.iNumPersons;
		this.bIsCdBike = src.bIsCdBike;
		this.bReturned = bReturned;
		this.iFlags = iFlags;
		this.iDocType = src.iDocType;
		this.dtDate = src.dtDate;
		this.dtValidToDate = src.dtValidToDate;
		this.dtCreatedDate = src.dtCreatedDate;
		this.oFrom = src.oFrom;
		this.oTo = src.oTo;
		this.aoVia = src.aoVia;
		this.aoChange = src.aoChange;
		this.iSearchConnectionFlags = src.iSearchConnectionFlags;
		this.iMaxChange = src.iMaxChange;
		this.iFromTime = src.iFromTime;
		this.aoThere = src.aoThere;
		this.aoBack = src.aoBack;
		this.aoData = src.aoData;
		this.aoPassengers = src.aoPassengers;
		this.oClass = src.oClass;
		this.oCommerce = src.oCommerce;
		this.sEmail = src.sEmail;
		this.sAzakID = src.sAzakID;
		this.sDeviceId = src.sDeviceId;
		this.sIkNum = src.sIkNum;
		this.sSJTCode = src.sSJTCode;
		this.sLastChange = src.sLastChange;
		this.iSharedType = src.iSharedType;
		this.sSharedBaseTransCode = src.sSharedBaseTransCode;
		this.iCommuterType = src.iCommuterType;
		this.sCommuterActivations = sCommuterActivations;
		this.sCommuterBaseTransCode = src.sCommuterBaseTransCode;
		this.iVlakPlusActionId = src.iVlakPlusActionId;
		this.oVlakPlusTrigger = src.oVlakPlusTrigger;
		this.aoTriggers = src.aoTriggers;
		this.oCDLoungeEntry = src.oCDLoungeEntry;
		this.sSecurityMarkImg = src.sSecurityMarkImg;
		this.sLiftagoCode = sLiftagoCode;
		// origJson comes from src unchanged, so it still holds the received values of the four
		// replaced fields, not the new ones.
		this.origJson = src.origJson;
		this.wasCreatedInThisApp = src.wasCreatedInThisApp;
	}

	/**
	 * Reads fields in exactly the order save writes them. If one side changes without the other,
	 * every field after the first mismatch is read from the wrong bytes.
	 */
	public IpwsTickets$IpwsTicketRecord(ApiDataIO$ApiDataInput in) {
		this.sTransCode = in.readString();
		this.sDocName = in.readString();
		this.sDesc = in.readString();
		this.sCardName = in.readString();
		this.sProductCategory = in.readString();
		this.iNumPersons = in.readInt();
		this.bIsCdBike = in.readBoolean();
		this.bReturned = in.readBoolean();
		this.iFlags = in.readInt();
		this.iDocType = in.readInt();
		this.dtDate = in.readDateMidnight();
		this.dtValidToDate = in.readDateMidnight();
		this.dtCreatedDate = in.readDateTime();
		this.oFrom = (IpwsCommon$IpwsGlobalListItemInfo)in.readObject(IpwsCommon$IpwsGlobalListItemInfo.CREATOR);
		this.oTo = (IpwsCommon$IpwsGlobalListItemInfo)in.readObject(IpwsCommon$IpwsGlobalListItemInfo.CREATOR);
		this.aoVia = in.readImmutableList(IpwsCommon$IpwsGlobalListItemInfo.CREATOR);
		this.aoChange = in.readImmutableList(IpwsCommon$IpwsGlobalListItemInfo.CREATOR);
		this.iSearchConnectionFlags = in.readInt();
		this.iMaxChange = in.readInt();
		// A presence boolean comes before the value, matching the two writes in save. When it is
		// false, no int follows.
		this.iFromTime = in.readBoolean() ? Integer.valueOf(in.readInt()) : null;
		this.aoThere = in.readImmutableList(IpwsTickets$IpwsTrainData.CREATOR);
		this.aoBack = in.readImmutableList(IpwsTickets$IpwsTrainData.CREATOR);
		this.aoData = in.readImmutableList(IpwsTickets$IpwsTicketRecordData.CREATOR);
		this.aoPassengers = in.readImmutableList(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
		this.oClass = (IpwsBuyProcess$IpwsPriceRequestClass)in.readObject(IpwsBuyProcess$IpwsPriceRequestClass.CREATOR);
		this.oCommerce = (IpwsTickets$IpwsECommerceData)in.readObject(IpwsTickets$IpwsECommerceData.CREATOR);
		this.sEmail = in.readString();
		this.sAzakID = in.readString();
		this.sDeviceId = in.readString();
		this.sIkNum = in.readString();
		this.sSJTCode = in.readString();
		this.sLastChange = in.readString();
		this.iSharedType = in.readInt();
		this.sSharedBaseTransCode = in.readString();
		this.iCommuterType = in.readInt();
		this.sCommuterActivations = in.readString();
		this.sCommuterBaseTransCode = in.readString();
		this.iVlakPlusActionId = in.readInt();
		// readOptObject pairs with writeOpt in save for the three fields that may be null.
		this.oVlakPlusTrigger = (IpwsTickets$IpwsVlakPlusNotificationTrigger)in.readOptObject(IpwsTickets$IpwsVlakPlusNotificationTrigger.CREATOR);
		this.aoTriggers = in.readImmutableList(IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger.CREATOR);
		this.oCDLoungeEntry = (IpwsTickets$IpwsCDLoungeEntry)in.readOptObject(IpwsTickets$IpwsCDLoungeEntry.CREATOR);
		this.sSecurityMarkImg = (CmnCommon$FileIdent)in.readOptObject(CmnCommon$FileIdent.CREATOR);
		this.sLiftagoCode = in.readString();
		this.origJson = in.readString();
		this.wasCreatedInThisApp = in.readBoolean();
	}

	/**
	 * The write order must match the ApiDataInput constructor field for field.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(sTransCode);
		out.write(sDocName);
		out.write(sDesc);
		out.write(sCardName);
		out.write(sProductCategory);
		out.write(iNumPersons);
		out.write(bIsCdBike);
		out.write(bReturned);
		out.write(iFlags);
		out.write(iDocType);
		out.write(dtDate);
		out.write(dtValidToDate);
		out.write(dtCreatedDate);
		out.write(oFrom, flags);
		out.write(oTo, flags);
		out.write(aoVia, flags);
		out.write(aoChange, flags);
		out.write(iSearchConnectionFlags);
		out.write(iMaxChange);
		// The presence flag is written first and the int only when present: null gives just false,
		// and 450 (07:30) gives true then 450.
		out.write(iFromTime != null);
		if (iFromTime != null) out.write(iFromTime.intValue());
		out.write(aoThere, flags);
		out.write(aoBack, flags);
		out.write(aoData, flags);
		out.write(aoPassengers, flags);
		out.write(oClass, flags);
		out.write(oCommerce, flags);
		out.write(sEmail);
		out.write(sAzakID);
		out.write(sDeviceId);
		out.write(sIkNum);
		out.write(sSJTCode);
		out.write(sLastChange);
		out.write(iSharedType);
		out.write(sSharedBaseTransCode);
		out.write(iCommuterType);
		out.write(sCommuterActivations);
		out.write(sCommuterBaseTransCode);
		out.write(iVlakPlusActionId);
		out.writeOpt(oVlakPlusTrigger, flags);
		out.write(aoTriggers, flags);
		out.writeOpt(oCDLoungeEntry, flags);
		out.writeOpt(sSecurityMarkImg, flags);
		out.write(sLiftagoCode);
		out.write(origJson);
		out.write(wasCreatedInThisApp);
	}


	// IIpwsTicketItemData
	@Override public boolean getBReturned() { return bReturned; }
	@Override public DateMidnight getDtDate() { return dtDate; }
	@Override public DateMidnight getDtValidToDate() { return dtValidToDate; }
	/**
	 * Tests bit 0x20: iFlags 0x22 gives true, and 0x02 gives false.
	 */
	@Override public boolean getHasCompensation() { return (iFlags & FLAG_HAS_COMPENSATION) != 0; }
	@Override public int getINumPersons() { return iNumPersons; }
	@Override public boolean getIsCdBike() { return bIsCdBike; }
	@Override public String getSCardName() { return sCardName; }
	@Override public String getSDesc() { return sDesc; }
	@Override public String getSDocName() { return sDocName; }
	@Override public String getSProductCategory() { return sProductCategory; }
	@Override public String getSTransCode() { return sTransCode; }


	/**
	 * Start of use: the first departure, else the start of the ticket date.
	 */
	public DateTime getValidityStart() {
		// The first departure's time counts only when it is set and is not the
		// MIN_VALUE_DATE_TIME_UTC marker. Otherwise the start is midnight of dtDate as
		// DateMidnight.toDateTime gives it.
		final IpwsTickets$IpwsTicketStation dep = getFirstTrainDepartureIfAny();
		if (dep != null && dep.dtTime != null && !dep.dtTime.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) return dep.dtTime;
		return dtDate.toDateTime();
	}

	/**
	 * End of validity: the end of the valid-to day (the ticket day when there is none), or the last
	 * arrival when that is later.
	 */
	public DateTime getValidityEnd() {
		// Uses the later of the ticket day and the valid-to day, so a valid-to day before dtDate
		// is ignored. The end is the midnight after that day. Example: ticket day D and valid-to
		// day D+2 give the start of D+3. If the back trip's last train arrives at 00:40 on D+3,
		// that arrival is later and becomes the end.
		DateMidnight lastDay = dtValidToDate.isAfter(dtDate) ? dtValidToDate : dtDate;
		DateTime end = lastDay.plusDays(1).toDateTime();
		// The last arrival comes from the last train of aoBack when there is a back trip, else
		// from the last train of aoThere. A null arrival time keeps the day-based end.
		final ImmutableList<IpwsTickets$IpwsTrainData> lastLeg = aoBack.size() > 0 ? aoBack : aoThere;
		if (lastLeg.size() > 0) {
			final DateTime arr = lastLeg.get(lastLeg.size() - 1).oTo.dtTime;
			if (arr != null && arr.isAfter(end)) end = arr;
		}
		return end;
	}

	public int getType() {
		// Returned takes precedence over the dates, so a returned ticket still within validity
		// gives 2, not 0. Otherwise the ticket stays current until its validity end passes.
		if (bReturned) return 2;
		return getValidityEnd().isAfterNow() ? 0 : 1;
	}

	/**
	 * 0 in use now, 1 not yet started, 2 over. The tickets tab shows the lowest level present.
	 */
	public int getCurrentLevel(DateTime now) {
		// An end equal to now already counts as over (2). After that, a start after now gives 1,
		// and a start at or before now gives 0.
		if (!getValidityEnd().isAfter(now)) return 2;
		return getValidityStart().isAfter(now) ? 1 : 0;
	}

	public boolean isVeryOld() {
		// True once a full VERY_OLD_DAYS (365) days have passed after the validity end, including
		// any late last arrival.
		return getValidityEnd().plusDays(VERY_OLD_DAYS).isBeforeNow();
	}

	public int compareByDepartureTimeTo(IpwsTickets$IpwsTicketRecord other) {
		// Sorts ascending by validity start. Tickets without trains sort by the midnight of their
		// ticket day.
		return getValidityStart().compareTo(other.getValidityStart());
	}

	/**
	 * The newer purchase comes first.
	 */
	public int compareByPurchaseTimeTo(IpwsTickets$IpwsTicketRecord other) {
		// Compares other against this, which reverses the natural order of dtCreatedDate.
		return other.dtCreatedDate.compareTo(dtCreatedDate);
	}

	public IpwsTickets$IpwsTicketStation getFirstTrainDepartureIfAny() {
		// Null when there is no outbound train; getValidityStart handles that case.
		return aoThere.size() > 0 ? aoThere.get(0).oFrom : null;
	}

	public boolean canBeUsedForCommuterIdentity() {
		// Any non-zero iCommuterType qualifies, as long as the ticket is not returned.
		return iCommuterType != 0 && !bReturned;
	}

	public int getCommuterRemainingActivations() {
		int ret = 0;
		// Counts '0' characters: "0100" gives 3, and an empty string gives 0.
		for (int i = 0; i < sCommuterActivations.length(); i++) {
			if (sCommuterActivations.charAt(i) == '0') ret++;
		}
		return ret;
	}

	/**
	 * The Liftago promo code while the ticket is current and not returned, otherwise "".
	 */
	public String getLiftagoCodeIfCanUse() {
		return !TextUtils.isEmpty(sLiftagoCode) && getType() == 0 ? sLiftagoCode : "";
	}

	public ImmutableList<IpwsTickets$IpwsTrainData> generateTrainsWithRebookingTrain() {
		final ImmutableList.Builder<IpwsTickets$IpwsTrainData> b = ImmutableList.builder();
		// Collects outbound trains first, then return trains, each in list order, keeping only
		// those with oRebookingTrain set.
		for (IpwsTickets$IpwsTrainData t : aoThere) if (t.oRebookingTrain != null) b.add(t);
		for (IpwsTickets$IpwsTrainData t : aoBack) if (t.oRebookingTrain != null) b.add(t);
		return b.build();
	}

	/**
	 * A timetable change flag, or a changed time at the first departure or last arrival of a
	 * direction.
	 */
	public boolean hasChangesOnWayExceptRebookingTrain() {
		// The mask 0xC0 tests bits 0x40 and 0x80 of iFlags together; either bit alone gives true.
		if ((iFlags & (0x40 | 0x80)) != 0) return true;
		return hasTimetableChange(aoThere) || hasTimetableChange(aoBack);
	}

	private static boolean hasTimetableChange(ImmutableList<IpwsTickets$IpwsTrainData> trains) {
		// Looks only at the first train's departure change and the last train's arrival change. An
		// empty list gives false.
		return trains.size() > 0 && (trains.get(0).oFromTimetableChange != null || trains.get(trains.size() - 1).oToTimetableChange != null);
	}

	public boolean hasChangesOnWay() {
		// True when any train has a rebooking train, or when hasChangesOnWayExceptRebookingTrain
		// finds a change.
		return generateTrainsWithRebookingTrain().size() > 0 || hasChangesOnWayExceptRebookingTrain();
	}

	public IpwsTickets$IpwsTicketRecord cloneWithReturned(boolean bReturned) {
		// Passes the current values of the other three replaceable fields, so only bReturned
		// differs in the copy.
		return new IpwsTickets$IpwsTicketRecord(this, bReturned, iFlags, sCommuterActivations, sLiftagoCode);
	}

	public IpwsTickets$IpwsTicketRecord cloneWithHasCompensation(boolean hasCompensation) {
		// Sets or clears bit 0x20 and keeps the other bits: 0x02 with true gives 0x22, and 0x22
		// with false gives 0x02.
		return new IpwsTickets$IpwsTicketRecord(this, bReturned, hasCompensation ? (iFlags | FLAG_HAS_COMPENSATION) : (iFlags & ~FLAG_HAS_COMPENSATION), sCommuterActivations, sLiftagoCode);
	}

	public IpwsTickets$IpwsTicketRecord cloneWithCommuterActivations(String sCommuterActivations) {
		// A null argument is stored as an empty string, which getCommuterRemainingActivations
		// counts as 0 activations.
		return new IpwsTickets$IpwsTicketRecord(this, bReturned, iFlags, sCommuterActivations != null ? sCommuterActivations : "", sLiftagoCode);
	}

	public IpwsTickets$IpwsTicketRecord cloneWithoutLiftagoPromoCode() {
		// Stores an empty code, so the promo code getter returns an empty string for this copy
		// whatever the ticket's type.
		return new IpwsTickets$IpwsTicketRecord(this, bReturned, iFlags, sCommuterActivations, "");
	}

	/**
	 * Files of this ticket the files DB must keep.
	 */
	public void addFileIdents(Set<? super CmnCommon$FileIdent> idents) {
		// The record data items add their own file idents first. The security mark ident is added
		// only when an image was stored.
		for (IpwsTickets$IpwsTicketRecordData d : aoData) d.addFileIdents(idents);
		if (sSecurityMarkImg != null) idents.add(sSecurityMarkImg);
	}

	/**
	 * File types owned by tickets; files of these types that no ticket keeps are deleted.
	 */
	public static void addFileTypes(Set<? super Integer> types) {
		// Adds FILE_TYPE_SECURITY_MARK next to the types of IpwsTicketRecordData, matching the
		// kind of ident that addFileIdents adds.
		IpwsTickets$IpwsTicketRecordData.addFileTypes(types);
		types.add(FILE_TYPE_SECURITY_MARK);
	}
}
