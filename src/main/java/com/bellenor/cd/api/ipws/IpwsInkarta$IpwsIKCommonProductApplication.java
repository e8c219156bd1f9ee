/*
 * Represents a general product application with type code 0, parsed from JSON or the binary stream
 * on top of the shared sIdent and sText fields. It adds an immutable list of product categories
 * and the identifier of the default category, and each category in turn carries its periods. Base
 * fields come first in both reading and writing, because the constructors call super before
 * reading their own fields and save() calls super.save() first.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsIKCommonProductApplication extends IpwsInkarta$IpwsIKProductApplication {
        /**
         * Rebuilds an instance of this exact type from the stream through the ApiDataInput
         * constructor.
         */
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsIKCommonProductApplication> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsIKCommonProductApplication>() {
			public IpwsInkarta$IpwsIKCommonProductApplication create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsIKCommonProductApplication(oIn);
			}
			public IpwsInkarta$IpwsIKCommonProductApplication[] newArray(int size) {
				return new IpwsInkarta$IpwsIKCommonProductApplication[size];
			}
        };

        public final ImmutableList<IpwsInkarta$IpwsIKProductCategory> aoCategories;
        public final String sDefaultCategoryIdent;

        public IpwsInkarta$IpwsIKCommonProductApplication(JSONObject o) throws JSONException {
            super(o);
            {
                ImmutableList.Builder<IpwsInkarta$IpwsIKProductCategory> oBuilder = new ImmutableList.Builder<>();
                JSONArray asArr = JSONUtils.optJSONArraytNotNull(o, "aoCategories");
                // getJSONObject throws JSONException when an element is not an object, and that
                // aborts the whole construction rather than skipping one category. An empty array
                // yields an empty list, and categories keep the array's order.
                for (int i = 0; i < asArr.length(); i++) {
                    oBuilder.add(new IpwsInkarta$IpwsIKProductCategory(asArr.getJSONObject(i)));
                }
                aoCategories = oBuilder.build();
            }
            sDefaultCategoryIdent = JSONUtils.optStringNotNull(o, "sDefaultCategoryIdent");
        }
        public IpwsInkarta$IpwsIKCommonProductApplication(ApiDataIO$ApiDataInput oIn) {
            super(oIn);
            aoCategories = oIn.readImmutableList(IpwsInkarta$IpwsIKProductCategory.CREATOR);
            sDefaultCategoryIdent = oIn.readString();
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            super.save(oOut, iFlags);
            oOut.write(aoCategories, iFlags);
            oOut.write(sDefaultCategoryIdent);
        }

        // general (non railway ticket) application type
        @Override public int getAppType() { return 0; }
    }
