/*
 * Describes the setup for a partial ticket refund: per-reason payment and amount setups, plus the
 * list of ticket items that can be picked. It is built from JSON or from the binary ApiDataIO
 * stream, and written back with save. Reason lookups index aoPaymentSetup by the position that
 * findReasonInd returns, so the per-reason lists must stay aligned. calculateOAmount sums the
 * amounts of the items selected in an IpwsReturnTicketPartialRefund; those items are the nested
 * IpwsItemData, each holding IpwsTrainData lists.
 */
package com.bellenor.cd.api.ipws;

import android.content.Context;

import com.bellenor.cd.api.R$string;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateMidnight;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsReturnTicketPartialSetup extends IpwsRefunds$IpwsRefundSetup implements IpwsRefunds$IIpwsRefundSetupWtReason, IpwsRefunds$IIpwsRefundSetupWtPayment {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsRefunds$IpwsReturnTicketPartialSetup create(ApiDataIO$ApiDataInput source) {
			return new IpwsRefunds$IpwsReturnTicketPartialSetup(source);
		}
		public IpwsRefunds$IpwsReturnTicketPartialSetup[] newArray(int size) {
			return new IpwsRefunds$IpwsReturnTicketPartialSetup[size];
		}
	};
	
	public final IpwsRefunds$IpwsRefundReasonsSetups oSetups;
	public final ImmutableList<IpwsItemData> aoItem;
	
	
	public IpwsRefunds$IpwsReturnTicketPartialSetup(JSONObject oSrc) throws JSONException {
		super(oSrc);
		
		// When oSetups is present it is parsed as is; otherwise the per-reason lists are assembled
		// from the flat fields below.
		if(!oSrc.isNull("oSetups")) {
			oSetups = new IpwsRefunds$IpwsRefundReasonsSetups(JSONUtils.optJSONObjectNotNull(oSrc, "oSetups"));
		} 
		else { // no oSetups: every reason gets the common payment setup and the default amount
			// This one payment setup object is shared by reference across all reasons.
			final IpwsRefunds$IpwsRefundPaymentSetup oPaymentSetup = new IpwsRefunds$IpwsRefundPaymentSetup(JSONUtils.optJSONObjectNotNull(oSrc, "oPaymentSetup"));
			final ImmutableList.Builder<IpwsRefunds$IpwsRefundReason> aoRefundReason = new ImmutableList.Builder<IpwsRefunds$IpwsRefundReason>();
			final JSONArray aoSrccRefundReason = JSONUtils.optJSONArraytNotNull(oSrc, "aoRefundReason");
			for(int i = 0; i < aoSrccRefundReason.length(); i++) {
				aoRefundReason.add(new IpwsRefunds$IpwsRefundReason(aoSrccRefundReason.getJSONObject(i)));
			}
			final ImmutableList<IpwsRefunds$IpwsRefundReason> aoRefundReasonBuilded = aoRefundReason.build();
			final ImmutableList.Builder<IpwsRefunds$IpwsRefundAmount> aoAmount = ImmutableList.builder();
			final ImmutableList.Builder<IpwsRefunds$IpwsRefundPaymentSetup> aoPaymentSetup = ImmutableList.builder();
			// One DEFAULT amount and one shared payment setup are added per parsed reason. For
			// three reasons, each list gets three entries, and index i in all three lists refers
			// to the same reason.
			for(int i = 0; i < aoRefundReason.build().size(); i++) {
				aoAmount.add(IpwsRefunds$IpwsRefundAmount.DEFAULT);
				aoPaymentSetup.add(oPaymentSetup);
			}
			oSetups = new IpwsRefunds$IpwsRefundReasonsSetups(aoAmount.build(), aoPaymentSetup.build(), aoRefundReasonBuilded);
		}
		
		final ImmutableList.Builder<IpwsItemData> aoItem = new ImmutableList.Builder<IpwsItemData>();
		// Each array element becomes an IpwsItemData; an element that is not an object makes
		// getJSONObject throw JSONException, which aborts the whole constructor.
		final JSONArray aoSrcItem = JSONUtils.optJSONArraytNotNull(oSrc, "aoItem");
		for(int i = 0; i < aoSrcItem.length(); i++) {
			aoItem.add(new IpwsItemData(aoSrcItem.getJSONObject(i)));
		}
		
		this.aoItem = aoItem.build();
	}
	
	public IpwsRefunds$IpwsReturnTicketPartialSetup(ApiDataIO$ApiDataInput source) {
		super(source);
		
		// Stored data from app version code 278 or below is rejected with
		// ApiIncompatibleDataVersion before any field of this class is read.
		if(source.getDataAppVersionCode() <= 278) throw new ApiBase$ApiIncompatibleDataVersion();
		
		oSetups = (IpwsRefunds$IpwsRefundReasonsSetups)source.readObject(IpwsRefunds$IpwsRefundReasonsSetups.CREATOR);
		// Read after oSetups, matching the write order in save.
		aoItem = source.readImmutableList(IpwsItemData.CREATOR);
	}
	
	@Override 
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
        super.save(out, flags);
        
        out.write(oSetups, flags);
        out.write(aoItem, flags);
	}

	public IpwsRefunds$IpwsRefundPaymentSetup getOPaymentSetup(int iRefundReason) {
		final int iReasonInd = oSetups.findReasonInd(iRefundReason);
		// Relies on aoPaymentSetup being aligned with aoRefundReason, which the JSON fallback
		// above ensures by construction.
		return oSetups.aoPaymentSetup.get(iReasonInd);
	}
	
	public ImmutableList<IpwsRefunds$IpwsRefundReason> getAoRefundReasonIfAny() {
		return oSetups.aoRefundReason;
	}

	public String getReasonTitle(Context context) {
		return context.getString(R$string.bp_refund_reason_ticket_title);
	}
	
	public String getReasonDescTitle(Context context) {
		return context.getString(R$string.bp_refund_reason_desc_title);
	}
	
	public String getReasonDescHint(Context context) {
		return "";
	}
	
	public String getAddAttachmentText(Context context) {
		return context.getString(R$string.bp_refund_reason_add_picture);
	}

	public IpwsRefunds$IpwsRefundAmount calculateOAmount(IpwsRefunds$IIpwsRefundDataWtPayment oRefundData) {
		// The cast means only IpwsReturnTicketPartialRefund data is accepted; any other
		// IIpwsRefundDataWtPayment fails with ClassCastException.
		final IpwsRefunds$IpwsReturnTicketPartialRefund oTicketPartialRefund = (IpwsRefunds$IpwsReturnTicketPartialRefund)oRefundData;
		int iRefundHal = 0;
		int iRefundLP = 0;
		// Starts true so that an empty selection counts as free; each counted item can only clear
		// it.
		boolean bWasFree = true;
		// Walks the refund's items, not this setup's aoItem, so the result depends on the
		// selections stored in the refund data.
		for(IpwsItemData oItem : oTicketPartialRefund.aoPartialItemData) {
			// only selected items without flag bit 1 are counted
			if(oItem.bIsSelected && (oItem.iFlags & 1) == 0) {
				// Returns at once with every numeric field -1 when any counted item has a negative
				// value, discarding sums already made; unselected or flagged items are never
				// checked.
				if(oItem.oAmount.iRefundHal < 0 || oItem.oAmount.iRefundLP < 0) return new IpwsRefunds$IpwsRefundAmount(-1, -1, false, false, -1, -1, -1, -1); // one of the values is bad
				iRefundHal += oItem.oAmount.iRefundHal;
				iRefundLP += oItem.oAmount.iRefundLP;
				bWasFree &= oItem.oAmount.bWasFree;
			}
		}
		// Example: selected items (100, 0, not free) and (50, 20, free), plus one unselected item,
		// give (150, 20, false, false). With nothing selected the result is (0, 0, true, true).
		// The fourth argument is true only when both sums are zero.
		return new IpwsRefunds$IpwsRefundAmount(iRefundHal, iRefundLP, bWasFree, iRefundHal == 0 && iRefundLP == 0, -1, -1, -1, -1);
	}
	
	/**
	 * One refundable ticket item: its refund amount, selection state, flags, ticket details and
	 * the aoThere and aoBack train lists.
	 */
	static public class IpwsItemData extends ApiBase$ApiParcelable implements IpwsTickets$IIpwsTicketItemData {
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public IpwsItemData create(ApiDataIO$ApiDataInput source) {
				return new IpwsItemData(source);
			}
			public IpwsItemData[] newArray(int size) {
				return new IpwsItemData[size];
			}
		};
		
		public final IpwsRefunds$IpwsRefundAmount oAmount;
		public final boolean bIsSelected;
		/**
		 * Having bit 1 set keeps the item out of calculateOAmount's sums even when it is selected.
		 */
		public final int iFlags;
		public final int iTicketNumber;
		public final String sDocName;
		public final DateMidnight dtDate;
		public final String sDesc;
		public final String sCardName;
		public final int iNumPersons;
		public final ImmutableList<IpwsTickets$IpwsTicketTrain> aoThere;
		public final ImmutableList<IpwsTickets$IpwsTicketTrain> aoBack;

		public IpwsItemData(IpwsRefunds$IpwsRefundAmount oAmount, boolean bIsSelected, int iFlags, int iTicketNumber, String sDocName, DateMidnight dtDate, String sDesc, String sCardName, int iNumPersons, ImmutableList<IpwsTickets$IpwsTicketTrain> aoThere, ImmutableList<IpwsTickets$IpwsTicketTrain> aoBack) {
			this.oAmount = oAmount;
			this.bIsSelected = bIsSelected;
			this.iFlags = iFlags;
			this.iTicketNumber = iTicketNumber;
			this.sDocName = sDocName;
			this.dtDate = dtDate;
			this.sDesc = sDesc;
			this.sCardName = sCardName;
			this.iNumPersons = iNumPersons;
			this.aoThere = aoThere;
			this.aoBack = aoBack;
		}

		/**
		 * Missing boolean and int keys default to false and 0 through optBoolean and optInt.
		 */
		public IpwsItemData(JSONObject oSrc) throws JSONException {
			oAmount = new IpwsRefunds$IpwsRefundAmount(JSONUtils.optJSONObjectNotNull(oSrc, "oAmount"));
			bIsSelected = oSrc.optBoolean("bIsSelected");
			iFlags = oSrc.optInt("iFlags");
			iTicketNumber = oSrc.optInt("iTicketNumber");
			sDocName = JSONUtils.optStringNotNull(oSrc, "sDocName");
			dtDate = IpwsUtils.convertJSONToDate(JSONUtils.optStringNotNull(oSrc, "dtDate"));
			sDesc = JSONUtils.optStringNotNull(oSrc, "sDesc");
			sCardName = JSONUtils.optStringNotNull(oSrc, "sCardName");
			iNumPersons = oSrc.optInt("iNumPersons");

			final ImmutableList.Builder<IpwsTickets$IpwsTicketTrain> aoThere = new ImmutableList.Builder<IpwsTickets$IpwsTicketTrain>();
			final JSONArray aoSrcThere = JSONUtils.optJSONArraytNotNull(oSrc, "aoThere");
			for(int i = 0; i < aoSrcThere.length(); i++) {
				// Train entries are built as IpwsTrainData, the same type the stream constructor
				// reads them back as, so parsed and restored items hold the same element class.
				aoThere.add(new IpwsTrainData(aoSrcThere.getJSONObject(i)));
			}
			this.aoThere = aoThere.build();
			
			final ImmutableList.Builder<IpwsTickets$IpwsTicketTrain> aoBack = new ImmutableList.Builder<IpwsTickets$IpwsTicketTrain>();
			final JSONArray aoSrcBack = JSONUtils.optJSONArraytNotNull(oSrc, "aoBack");
			for(int i = 0; i < aoSrcBack.length(); i++) {
				aoBack.add(new IpwsTrainData(aoSrcBack.getJSONObject(i)));
			}
			this.aoBack = aoBack.build();
		}
		
		/**
		 * Read order must match save field by field; unlike the setup classes, there is no version
		 * check here.
		 */
		public IpwsItemData(ApiDataIO$ApiDataInput source) {
			oAmount = (IpwsRefunds$IpwsRefundAmount)source.readObject(IpwsRefunds$IpwsRefundAmount.CREATOR);
			bIsSelected = source.readBoolean();
			iFlags = source.readInt();
			iTicketNumber = source.readInt();
			sDocName = source.readString();
			dtDate = source.readDateMidnight();
			sDesc = source.readString();
			sCardName = source.readString();
			iNumPersons = source.readInt();
			aoThere = source.readImmutableList(IpwsTrainData.CREATOR);
			aoBack = source.readImmutableList(IpwsTrainData.CREATOR);
		}
		
		@Override 
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(oAmount, flags);
			out.write(bIsSelected);
			out.write(iFlags);
			out.write(iTicketNumber);
			out.write(sDocName);
			out.write(dtDate);
			out.write(sDesc);
			out.write(sCardName);
			out.write(iNumPersons);
			out.write(aoThere, flags);
			out.write(aoBack, flags);
		}

		public JSONObject createJSON() throws JSONException {
			final JSONObject oDest = new JSONObject();
			
			oDest.put("oAmount", oAmount.createJSON());
			oDest.put("bIsSelected", bIsSelected);
			oDest.put("iFlags", iFlags);
			oDest.put("iTicketNumber", iTicketNumber);
			oDest.put("sDocName", sDocName);
			oDest.put("dtDate", IpwsUtils.convertDateToJSON(dtDate));
			oDest.put("sDesc", sDesc);
			oDest.put("sCardName", sCardName);
			oDest.put("iNumPersons", iNumPersons);
			
			final JSONArray aoSrcThere = new JSONArray();
			for(IpwsTickets$IpwsTicketTrain oTicketTrain : aoThere) aoSrcThere.put(oTicketTrain.createJSON());
			oDest.put("aoThere", aoSrcThere);
			
			final JSONArray aoSrcBack = new JSONArray();
			for(IpwsTickets$IpwsTicketTrain oTicketTrain : aoBack) aoSrcBack.put(oTicketTrain.createJSON());
			oDest.put("aoBack", aoSrcBack);
			return oDest;
		}
		
		public String getSDocName() { 
			return sDocName; 
		}
		public DateMidnight getDtDate() {
			return dtDate; 
		}
		/**
		 * Returns the minimum date constant, since no validity date is stored for an item.
		 */
		public DateMidnight getDtValidToDate() { 
			return TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
		}
		public String getSDesc() { 
			return sDesc; 
		}
		public String getSCardName() { 
			return sCardName; 
		}
		public String getSProductCategory() { 
			return ""; 
		}
		public int getINumPersons() { 
			return iNumPersons; 
		}
		public boolean getBReturned() { 
			return false; 
		}
		public boolean getHasCompensation() { 
			return false; 
		}
		public boolean getIsCdBike() { 
			return false; 
		}
		/**
		 * No transaction code is stored per item; the refund data carries it through its own
		 * getSTransCode.
		 */
		public String getSTransCode() { 
			return null; 
		}
		/**
		 * Copies every field except the selection. Because calculateOAmount counts only selected
		 * items, a list of such copies passed to the refund's cloneWtItems changes the computed
		 * amount.
		 */
		public IpwsItemData cloneWtSelected(boolean bIsSelected) { 
			return new IpwsItemData(oAmount, bIsSelected, iFlags, iTicketNumber, sDocName, dtDate, sDesc, sCardName, iNumPersons, aoThere, aoBack);
		}
	}
	
	/**
	 * Adds no fields or behavior; its CREATOR is what IpwsItemData uses to read the train lists
	 * back from the stream.
	 */
	static public class IpwsTrainData extends IpwsTickets$IpwsTicketTrain {
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public IpwsTrainData create(ApiDataIO$ApiDataInput source) {
				return new IpwsTrainData(source);
			}
			public IpwsTrainData[] newArray(int size) {
				return new IpwsTrainData[size];
			}
		};
		
		public IpwsTrainData(JSONObject oSrc) {
			super(oSrc);
		}
		
		public IpwsTrainData(ApiDataIO$ApiDataInput source) {
			super(source);
		}
		
		@Override 
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			super.save(out, flags);
		}
	}
}
