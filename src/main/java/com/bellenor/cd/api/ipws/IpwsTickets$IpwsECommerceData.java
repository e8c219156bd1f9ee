/*
 * Holds an order summary of id, price, user type, logged-in flag, payment method and person count,
 * together with its item list, built from JSON or from the binary stream. Items are parsed one by
 * one into IpwsECommerceItem and kept as an immutable list. In the stream, items are written with
 * dest and read back through the item CREATOR. Missing scalar keys become 0, false or a non-null
 * string, and a missing aoItems gives an empty list.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsECommerceData extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsECommerceData create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsECommerceData(in);
        }

        @Override
        public IpwsTickets$IpwsECommerceData[] newArray(int size) {
            return new IpwsTickets$IpwsECommerceData[size];
        }
    };
    public final ImmutableList<IpwsTickets$IpwsECommerceItem> aoItems;
    public final boolean bLoggedUser;

    public final int iPersons;

    public final int iPrice;
    public final String sOrderID;
    public final String sPaymentMethod;
    public final String sUserType;

    public IpwsTickets$IpwsECommerceData(JSONObject o) throws JSONException {
        this.sOrderID = JSONUtils.optStringNotNull(o, "sOrderID");
        this.iPrice = o.optInt("iPrice");
        this.sUserType = JSONUtils.optStringNotNull(o, "sUserType");
        this.bLoggedUser = o.optBoolean("bLoggedUser");
        this.sPaymentMethod = JSONUtils.optStringNotNull(o, "sPaymentMethod");
        this.iPersons = o.optInt("iPersons");
        ImmutableList.Builder<IpwsTickets$IpwsECommerceItem> builder = new ImmutableList.Builder<>();
        JSONArray arr = JSONUtils.optJSONArraytNotNull(o, "aoItems");
        for (int i = 0; i < arr.length(); i++) {
            // getJSONObject throws JSONException when an element is null or not an object, which
            // aborts the whole parse instead of skipping that item.
            builder.add(new IpwsTickets$IpwsECommerceItem(arr.getJSONObject(i)));
        }
        this.aoItems = builder.build();
    }

    public IpwsTickets$IpwsECommerceData(ApiDataIO$ApiDataInput in) {
        this.sOrderID = in.readString();
        this.iPrice = in.readInt();
        this.sUserType = in.readString();
        this.bLoggedUser = in.readBoolean();
        this.sPaymentMethod = in.readString();
        this.iPersons = in.readInt();
        this.aoItems = in.readImmutableList(IpwsTickets$IpwsECommerceItem.CREATOR);
    }

    /**
     * The field order here must match the stream constructor exactly, with aoItems last; a reorder
     * on one side only would load fields into the wrong slots.
     */
    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.sOrderID);
        output.write(this.iPrice);
        output.write(this.sUserType);
        output.write(this.bLoggedUser);
        output.write(this.sPaymentMethod);
        output.write(this.iPersons);
        output.write(this.aoItems, dest);
    }
}
