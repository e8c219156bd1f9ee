/*
 * Serializable pair of a bike item list and its price, both read and written through ApiDataIO.
 * CREATOR rebuilds instances through the stream constructor, which reads items and then price, the
 * same order save uses.
 */
package com.bellenor.cd.app.common;

import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeItem;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikePrice;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

public class CdBikeClasses$CdBikeItemsAndPrice extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public CdBikeClasses$CdBikeItemsAndPrice create(ApiDataIO$ApiDataInput dio) {
            return new CdBikeClasses$CdBikeItemsAndPrice(dio);
        }

        @Override
        public CdBikeClasses$CdBikeItemsAndPrice[] newArray(int size) {
            return new CdBikeClasses$CdBikeItemsAndPrice[size];
        }
    };

    public final ImmutableList<IpwsCdBike$IpwsCdBikeItem> items;
    public final IpwsCdBike$IpwsCdBikePrice price;

    public CdBikeClasses$CdBikeItemsAndPrice(ImmutableList<IpwsCdBike$IpwsCdBikeItem> items, IpwsCdBike$IpwsCdBikePrice price) {
        this.items = items;
        this.price = price;
    }

    /**
     * readImmutableList is untyped here, so the list element type is assumed to match what save
     * wrote; the suppression covers that cast.
     */
    @SuppressWarnings("unchecked")
    public CdBikeClasses$CdBikeItemsAndPrice(ApiDataIO$ApiDataInput dio) {
        items = dio.readImmutableList(IpwsCdBike$IpwsCdBikeItem.CREATOR);
        price = (IpwsCdBike$IpwsCdBikePrice) dio.readObject(IpwsCdBike$IpwsCdBikePrice.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput dio, int flags) {
        // Items must be written before price to match the read order in the stream constructor.
        dio.write(items, flags);
        dio.write(price, flags);
    }
}
