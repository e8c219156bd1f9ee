/*
 * Holds one rentable item, read from a JSON response or restored from the library's binary stream,
 * and writes itself back to that stream with save. The JSON constructor finds the item's image by
 * index in a list of file idents that the caller has already built, so that list must be complete
 * before any item is parsed. The stream constructor reads the nine fields in the order save writes
 * them, so changing one means changing the other.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import java.util.List;

import org.json.JSONObject;

public class IpwsCdBike$IpwsCdBikeItem extends ApiBase$ApiParcelable {
		public final int iId;
		public final String sName;
		public final int iRentDayPriceHal;
		public final int iRentDayPriceReducedHal;
		public final int iType;
		public final String sTypeName;
		public final CmnCommon$FileIdent OptImageIdent;
		public final String sDesc;
		public final String sModel;
	
		public IpwsCdBike$IpwsCdBikeItem(JSONObject o, List<CmnCommon$FileIdent> aoImageIdents) {
			this.iId = o.optInt("iId");
			this.sName = JSONUtils.optStringNotNull(o, "sName");
			this.iRentDayPriceHal = o.optInt("iRentDayPriceHal");
			this.iRentDayPriceReducedHal = o.optInt("iRentDayPriceReducedHal");
			this.iType = o.optInt("iType");
			this.sTypeName = JSONUtils.optStringNotNull(o, "sTypeName");
			// A missing iImageIndex falls back to -1, which leaves OptImageIdent null. Any value
			// of 0 or more is a position in aoImageIdents: 2 picks the third image, and a position
			// past the end makes List.get throw IndexOutOfBoundsException.
			int iImageIndex = o.optInt("iImageIndex", -1);
			this.OptImageIdent = iImageIndex >= 0 ? aoImageIdents.get(iImageIndex) : null;
			this.sDesc = JSONUtils.optStringNotNull(o, "sDesc");
			this.sModel = JSONUtils.optStringNotNull(o, "sModel");
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeItem> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeItem>() {
			public IpwsCdBike$IpwsCdBikeItem create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikeItem(in); }
			public IpwsCdBike$IpwsCdBikeItem[] newArray(int size) { return new IpwsCdBike$IpwsCdBikeItem[size]; }
		};
		public IpwsCdBike$IpwsCdBikeItem(ApiDataIO$ApiDataInput in) {
			this.iId = in.readInt();
			this.sName = in.readString();
			this.iRentDayPriceHal = in.readInt();
			this.iRentDayPriceReducedHal = in.readInt();
			this.iType = in.readInt();
			this.sTypeName = in.readString();
			// The image is read as an optional object, matching writeOpt in save, so a null
			// OptImageIdent survives a round trip.
			this.OptImageIdent = in.readOptObject(CmnCommon$FileIdent.CREATOR);
			this.sDesc = in.readString();
			this.sModel = in.readString();
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			out.write(iId);
			out.write(sName);
			out.write(iRentDayPriceHal);
			out.write(iRentDayPriceReducedHal);
			out.write(iType);
			out.write(sTypeName);
			out.writeOpt(OptImageIdent, iFlags);
			out.write(sDesc);
			out.write(sModel);
		}
	}
