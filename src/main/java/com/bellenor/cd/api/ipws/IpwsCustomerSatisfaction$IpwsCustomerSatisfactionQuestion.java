/*
 * Represents a satisfaction survey question: id, version, text, a required flag and the list of
 * answer choices. It is parsed from JSON or restored from the library stream. save writes the
 * fields in the order the stream constructor reads them, with the choices as one string list.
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

public class IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion extends ApiBase$ApiParcelable {
        public final static ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            @Override
            public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion create(ApiDataIO$ApiDataInput source) {
                return new IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion(source);
            }

            @Override
            public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion[] newArray(int size) {
                return new IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion[size];
            }
        };

        public final int iId;
        public final int iVersion;
        public final String sQuestion;
        public final boolean bRequired;
        /**
         * The choices are an ImmutableList, so they cannot be changed through this field after
         * construction.
         */
        public final ImmutableList<String> asAnswer;

        /**
         * Missing scalar keys fall back to 0, false or the non-null string default. asAnswer comes
         * through a not-null helper, so the loop reads its length without a null check.
         */
        public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion(JSONObject json) throws JSONException {
            this.iId = json.optInt("iId");
            this.iVersion = json.optInt("iVersion");
            this.sQuestion = JSONUtils.optStringNotNull(json, "sQuestion");
            this.bRequired = json.optBoolean("bRequired");
            ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
            JSONArray array = JSONUtils.optJSONArraytNotNull(json, "asAnswer");
            // Choices keep array order, so a choice's list index matches its JSON position; a
            // failing getString ends construction with JSONException.
            for (int i = 0, size = array.length(); i < size; i++)
                builder.add(array.getString(i));
            this.asAnswer = builder.build();
        }

        public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionQuestion(ApiDataIO$ApiDataInput source) {
            this.iId = source.readInt();
            this.iVersion = source.readInt();
            this.sQuestion = source.readString();
            this.bRequired = source.readBoolean();
            this.asAnswer = source.readStrings();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput target, int flags) {
            target.write(this.iId);
            target.write(this.iVersion);
            target.write(this.sQuestion);
            target.write(this.bRequired);
            target.writeStrings(this.asAnswer);
        }

    }
