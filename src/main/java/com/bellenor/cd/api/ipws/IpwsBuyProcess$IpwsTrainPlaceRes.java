/*
 * Holds one train place reservation: train id, place count, numeric type codes, coach id with
 * place numbers, berth counts with three optional position objects, and a ticket flag with its id.
 * Instances come from a JSON object, from a positional ApiDataInput stream, or from the clone
 * methods. save and createJSON write the same fields back out, and save must keep the stream
 * constructor's order. Each clone method builds a new instance for one selection mode, mostly
 * resetting coach, place list and berth data, while carrying over the train id and both ticket
 * fields. hashCode is computed once and cached in _hash.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsTrainPlaceRes extends ApiBase$ApiParcelable
{
	/**
	 * Lets stream readers rebuild instances through the ApiDataInput constructor, and newArray
	 * supplies correctly typed arrays.
	 */
	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainPlaceRes> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainPlaceRes>() {
		@Override
		public IpwsBuyProcess$IpwsTrainPlaceRes create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsTrainPlaceRes(in); }
		@Override
		public IpwsBuyProcess$IpwsTrainPlaceRes[] newArray(int size) { return new IpwsBuyProcess$IpwsTrainPlaceRes[size]; }
	};

	public final int iTrainId;
	public final int iNumPlaces;
	
	public final int iType;
	public final int iSjtResType;
	public final int iCompartmentType;
	public final int iPlaceType;
	public final String sCoachId;
	public final ImmutableList<Integer> aiPlaceNum;
	
	public final int iBerthMaleCount;
	public final int iBerthFemaleCount;
	public final boolean bBerthTogether;
	
	public final IpwsBuyProcess$IpwsTrainPlaceResPositions oCouchettePositions;
	public final IpwsBuyProcess$IpwsTrainPlaceResPositions oBerthMalePositions;
	public final IpwsBuyProcess$IpwsTrainPlaceResPositions oBerthFemalePositions;
	
	/**
	 * Cache for hashCode; HASHCODE_INVALID means "not computed yet", so hashCode never stores that
	 * value itself.
	 */
	private int _hash = EqualsUtils.HASHCODE_INVALID;
	
	/**
	 * Full-field constructor used only by the clone methods; it keeps the given list and position
	 * objects as they are, without copying them.
	 */
	private IpwsBuyProcess$IpwsTrainPlaceRes(int iTrainId, int iNumPlaces, int iType, int iSjtResType, int iCompartmentType, int iPlaceType, String sCoachId, ImmutableList<Integer> aiPlaceNum,
			int iBerthMaleCount, int iBerthFemaleCount, boolean bBerthTogether,
			IpwsBuyProcess$IpwsTrainPlaceResPositions oCouchettePositions, IpwsBuyProcess$IpwsTrainPlaceResPositions oBerthMalePositions, IpwsBuyProcess$IpwsTrainPlaceResPositions oBerthFemalePositions, boolean bForSjtTicket, String sSjtTicketId)
	{
		this.iTrainId = iTrainId;
		this.iNumPlaces = iNumPlaces;
		
		this.iType = iType;
		this.iSjtResType = iSjtResType;
		this.iCompartmentType = iCompartmentType;
		this.iPlaceType = iPlaceType;
		this.sCoachId = sCoachId;
		this.aiPlaceNum = aiPlaceNum;
		
		this.iBerthMaleCount = iBerthMaleCount;
		this.iBerthFemaleCount = iBerthFemaleCount;
		
		this.bBerthTogether = bBerthTogether;
		
		this.oCouchettePositions = oCouchettePositions;
		this.oBerthMalePositions = oBerthMalePositions;
		this.oBerthFemalePositions = oBerthFemalePositions;
		
		this.bForSjtTicket = bForSjtTicket;
		this.sSjtTicketId = sSjtTicketId;
	}
	
	/**
	 * Declared after the private constructor but, like the other finals, assigned in every
	 * constructor.
	 */
	public final boolean bForSjtTicket;
	public final String sSjtTicketId;
	
	/**
	 * Missing numeric or boolean keys become 0 or false through optInt and optBoolean, and the two
	 * string fields go through optStringNotNull.
	 */
	public IpwsBuyProcess$IpwsTrainPlaceRes(JSONObject input) throws JSONException
	{
		iTrainId = input.optInt("iTrainId");
		iNumPlaces = input.optInt("iNumPlaces");

		iType = input.optInt("iType");
		iSjtResType = input.optInt("iSjtResType");
		iCompartmentType =  input.optInt("iCompartmentType");
		iPlaceType = input.optInt("iPlaceType");
		sCoachId = JSONUtils.optStringNotNull(input, "sCoachId");
		
		{
			ImmutableList.Builder<Integer> builder = new ImmutableList.Builder<Integer>();
			JSONArray dd = JSONUtils.optJSONArraytNotNull(input, "aiPlaceNum");
			for (int i = 0; i < dd.length(); i++){
				// getInt throws JSONException if an element cannot be read as an int, so one bad
				// place number fails the whole object.
				builder.add(dd.getInt(i));
			}
			aiPlaceNum = builder.build();
		}
		
		iBerthMaleCount = input.optInt("iBerthMaleCount");
		iBerthFemaleCount = input.optInt("iBerthFemaleCount");
		
		bBerthTogether = input.optBoolean("bBerthTogether");
		
		// org.json's isNull is true both for an absent key and for an explicit JSON null, and
		// either case leaves the position field null.
		oCouchettePositions = input.isNull("oCouchettePositions") ? null : new IpwsBuyProcess$IpwsTrainPlaceResPositions(JSONUtils.optJSONObjectNotNull(input, "oCouchettePositions"));
		oBerthMalePositions = input.isNull("oBerthMalePositions") ? null : new IpwsBuyProcess$IpwsTrainPlaceResPositions(JSONUtils.optJSONObjectNotNull(input, "oBerthMalePositions"));
		oBerthFemalePositions = input.isNull("oBerthFemalePositions") ? null : new IpwsBuyProcess$IpwsTrainPlaceResPositions(JSONUtils.optJSONObjectNotNull(input, "oBerthFemalePositions"));
		
		bForSjtTicket = input.optBoolean("bForSjtTicket");
		sSjtTicketId = JSONUtils.optStringNotNull(input, "sSjtTicketId");
	}

	/**
	 * The stream is positional, so fields are read in exactly the order save writes them.
	 */
	public IpwsBuyProcess$IpwsTrainPlaceRes(ApiDataIO$ApiDataInput in)
	{
		// Data written by app versions up to 180 use an incompatible layout
		if (in.getDataAppVersionCode() <= 180) {
			throw new ApiBase$ApiIncompatibleDataVersion();
		}
		iTrainId = in.readInt();
		iNumPlaces = in.readInt();
		
		iType = in.readInt();
		iSjtResType = in.readInt();
		iCompartmentType = in.readInt();
		iPlaceType = in.readInt();
		sCoachId = in.readString();
		aiPlaceNum = in.readIntegers();
		
		iBerthMaleCount = in.readInt();
		iBerthFemaleCount = in.readInt();
		
		bBerthTogether = in.readBoolean();
		
		// These three reads pair with the writeOpt calls in save.
		oCouchettePositions = in.readOptObject(IpwsBuyProcess$IpwsTrainPlaceResPositions.CREATOR);
		oBerthMalePositions = in.readOptObject(IpwsBuyProcess$IpwsTrainPlaceResPositions.CREATOR);
		oBerthFemalePositions = in.readOptObject(IpwsBuyProcess$IpwsTrainPlaceResPositions.CREATOR);
		
		bForSjtTicket = in.readBoolean();
		sSjtTicketId = in.readString();
	}

	/**
	 * Write order must stay identical to the stream constructor; any added field has to be
	 * appended in both places at the same position.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{
		out.write(iTrainId);
		out.write(iNumPlaces);
		
		out.write(iType);
		out.write(iSjtResType);
		out.write(iCompartmentType);
		out.write(iPlaceType);
		out.write(sCoachId);
		out.writeIntegers(aiPlaceNum);
		
		out.write(iBerthMaleCount);
		out.write(iBerthFemaleCount);
		
		out.write(bBerthTogether);
		
		out.writeOpt(oCouchettePositions, flags);
		out.writeOpt(oBerthMalePositions, flags);
		out.writeOpt(oBerthFemalePositions, flags);
		
		out.write(bForSjtTicket);
		out.write(sSjtTicketId);
	}
	
	/**
	 * Null position objects are left out of the result, and the JSON constructor turns those
	 * missing keys back into null fields.
	 */
	public JSONObject createJSON() throws JSONException {
		JSONObject dd = new JSONObject();
		dd.put("iTrainId", iTrainId);
		dd.put("iNumPlaces", iNumPlaces);

		dd.put("iType", iType);
		dd.put("iSjtResType", iSjtResType);
		dd.put("iCompartmentType", iCompartmentType);
		dd.put("iPlaceType", iPlaceType);
		dd.put("sCoachId", sCoachId);

		JSONArray aa = new JSONArray();
		for (Integer a : aiPlaceNum) aa.put(a);
		dd.put("aiPlaceNum", aa);
		
		dd.put("iBerthMaleCount", iBerthMaleCount);
		dd.put("iBerthFemaleCount", iBerthFemaleCount);
		
		dd.put("bBerthTogether", bBerthTogether);
		
		if (oCouchettePositions != null) dd.put("oCouchettePositions", oCouchettePositions.createJSON());
		if (oBerthMalePositions != null) dd.put("oBerthMalePositions", oBerthMalePositions.createJSON());
		if (oBerthFemalePositions != null) dd.put("oBerthFemalePositions", oBerthFemalePositions.createJSON());
		
		dd.put("bForSjtTicket", bForSjtTicket);
		dd.put("sSjtTicketId", sSjtTicketId);
		
		return dd;
	}
	
	@Override
	public int hashCode() {
		// The value is computed lazily, and only once, since every field is final. Each step
		// multiplies the running value by 29 and adds one field, covering the same fields that
		// equals compares.
		if (_hash == EqualsUtils.HASHCODE_INVALID) {
			int hash = (((((((((((((((17
					* 29 + iTrainId)
					* 29 + iNumPlaces)
					* 29 + iType)
					* 29 + iSjtResType)
					* 29 + iCompartmentType)
					* 29 + iPlaceType)
					* 29 + EqualsUtils.hashCodeCheckNull(sCoachId))
					* 29 + EqualsUtils.itemsHashCode(aiPlaceNum))
					* 29 + iBerthMaleCount)
					* 29 + iBerthFemaleCount)
					* 29 + (bBerthTogether ? 1 : 0))
					* 29 + EqualsUtils.hashCodeCheckNull(oCouchettePositions))
					* 29 + EqualsUtils.hashCodeCheckNull(oBerthMalePositions))
					* 29 + EqualsUtils.hashCodeCheckNull(oBerthFemalePositions))
					* 29 + (bForSjtTicket ? 1 : 0))
					* 29 + EqualsUtils.hashCodeCheckNull(sSjtTicketId)
					;
			// If the sum happens to equal HASHCODE_INVALID, a replacement is stored so the cache
			// still counts as filled and is not recomputed on every call.
			_hash = hash == EqualsUtils.HASHCODE_INVALID ? EqualsUtils.HASHCODE_INVALID_REPLACEMENT : hash;
		}
		return _hash;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof IpwsBuyProcess$IpwsTrainPlaceRes)) return false;
		IpwsBuyProcess$IpwsTrainPlaceRes o = (IpwsBuyProcess$IpwsTrainPlaceRes)obj;
		// Every field that hashCode folds in is compared here, so equal objects always hash alike.
		return iTrainId == o.iTrainId && iNumPlaces == o.iNumPlaces && iType == o.iType && iSjtResType == o.iSjtResType && iCompartmentType == o.iCompartmentType && iPlaceType == o.iPlaceType && EqualsUtils.equalsCheckNull(sCoachId, o.sCoachId) && EqualsUtils.itemsEqual(aiPlaceNum, o.aiPlaceNum)
				&& iBerthMaleCount == o.iBerthMaleCount && iBerthFemaleCount == o.iBerthFemaleCount && bBerthTogether == o.bBerthTogether && EqualsUtils.equalsCheckNull(oCouchettePositions, o.oCouchettePositions) && EqualsUtils.equalsCheckNull(oBerthMalePositions, o.oBerthMalePositions) && EqualsUtils.equalsCheckNull(oBerthFemalePositions, o.oBerthFemalePositions)
				&& bForSjtTicket == o.bForSjtTicket && EqualsUtils.equalsCheckNull(sSjtTicketId, o.sSjtTicketId);
	}

	/**
	 * If the count is unchanged, the same object is returned, e.g. asking for 2 places on an
	 * instance that already has 2. Otherwise it builds a new instance with type 1, compartment and
	 * place type -1, an empty coach id and place list, zero berths and no positions, keeping
	 * iSjtResType and the ticket fields.
	 */
	public IpwsBuyProcess$IpwsTrainPlaceRes cloneWithNumPlaces(int iNumPlaces)
	{
		if (iNumPlaces != this.iNumPlaces){
			return new IpwsBuyProcess$IpwsTrainPlaceRes(iTrainId, iNumPlaces, 1, iSjtResType, -1, -1, "", ImmutableList.<Integer>of(), 0, 0, false, null, null, null, bForSjtTicket, sSjtTicketId);
		}
		return this;
	}

	public IpwsBuyProcess$IpwsTrainPlaceRes cloneWithSjtTicketInfo(boolean bForSjtTicket, String sSjtTicketId)
	{
		// Only the two ticket fields change; the place list and position objects are shared with
		// this instance.
		return new IpwsBuyProcess$IpwsTrainPlaceRes(iTrainId, iNumPlaces, iType, iSjtResType, iCompartmentType, iPlaceType, sCoachId, aiPlaceNum, iBerthMaleCount, iBerthFemaleCount, bBerthTogether, oCouchettePositions, oBerthMalePositions, oBerthFemalePositions, bForSjtTicket, sSjtTicketId);
	}

	public IpwsBuyProcess$IpwsTrainPlaceRes cloneWithAutoSeatSelection(int iSjtResType)
	{
		// Same reset as a changed cloneWithNumPlaces, but it always creates a new object and uses
		// the caller's iSjtResType.
		return new IpwsBuyProcess$IpwsTrainPlaceRes(iTrainId, iNumPlaces, 1, iSjtResType, -1, -1, "", ImmutableList.<Integer>of(), 0, 0, false, null, null, null, bForSjtTicket, sSjtTicketId);
	}

	public IpwsBuyProcess$IpwsTrainPlaceRes cloneWithCompartment(int iCompartmentType, int iPlaceType)
	{
		// Unlike the other resets, this one sets iSjtResType to 0, and it keeps the caller's
		// compartment and place type.
		return new IpwsBuyProcess$IpwsTrainPlaceRes(iTrainId, iNumPlaces, 1, 0, iCompartmentType, iPlaceType, "", ImmutableList.<Integer>of(), 0, 0, false, null, null, null, bForSjtTicket, sSjtTicketId);
	}

	public IpwsBuyProcess$IpwsTrainPlaceRes cloneWithSelectedSeats(String sCoachId, ImmutableList<Integer> aiPlaceNum, boolean bReserved)
	{
		// The place count is taken from the list size, e.g. three place numbers give iNumPlaces 3.
		// Type is 2 when bReserved is true, else 8, and a null aiPlaceNum would throw here.
		return new IpwsBuyProcess$IpwsTrainPlaceRes(iTrainId, aiPlaceNum.size(), bReserved ? 2 : 8, iSjtResType, -1, -1, sCoachId, aiPlaceNum, 0, 0, false, null, null, null, bForSjtTicket, sSjtTicketId);
	}
	
	public IpwsBuyProcess$IpwsTrainPlaceRes cloneWithAdjacentSeat(String sCoachId, int iPlaceNum, int iNumPlaces)
	{
		// Stores a one-element place list with type 16, while the place count comes separately
		// from the caller, so it can be larger than the list.
		return new IpwsBuyProcess$IpwsTrainPlaceRes(iTrainId, iNumPlaces, 16, iSjtResType, -1, -1, sCoachId, ImmutableList.<Integer>of(iPlaceNum), 0, 0, false, null, null, null, bForSjtTicket, sSjtTicketId);
	}

	public IpwsBuyProcess$IpwsTrainPlaceRes cloneWithBeds(int iType, int iCompartmentType, int iBerthMaleCount, int iBerthFemaleCount, boolean bBerthTogether, IpwsBuyProcess$IpwsTrainPlaceResPositions oCouchettePositions,
			IpwsBuyProcess$IpwsTrainPlaceResPositions oBerthMalePositions, IpwsBuyProcess$IpwsTrainPlaceResPositions oBerthFemalePositions)
	{
		// Keeps this instance's place count but takes the type, compartment, berth counts and
		// positions from the caller. Place type becomes -1, and the coach id and place list are
		// cleared.
		return new IpwsBuyProcess$IpwsTrainPlaceRes(iTrainId, this.iNumPlaces, iType, iSjtResType, iCompartmentType, -1, "", ImmutableList.<Integer>of(), iBerthMaleCount, iBerthFemaleCount,
				bBerthTogether, oCouchettePositions, oBerthMalePositions, oBerthFemalePositions, bForSjtTicket, sSjtTicketId);
	}
}
