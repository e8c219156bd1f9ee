/*
 * Holds one answer to a satisfaction question: a question id, its version and an integer answer
 * value. Callers build instances directly, or they are read back from the library stream. Each one
 * can be written to that stream or turned into a JSON object whose keys are the field names.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer extends ApiBase$ApiParcelable {
        public final static ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            @Override
            public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer create(ApiDataIO$ApiDataInput source) {
                return new IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer(source);
            }

            @Override
            public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer[] newArray(int size) {
                return new IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer[size];
            }
        };

        public final int iId;
        public final int iVersion;
        public final int iAnswer;

        /**
         * Builds an answer from the given values, with no range check on any of them.
         */
        public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer(int iId, int iVersion, int iAnswer) {
            this.iId = iId;
            this.iVersion = iVersion;
            this.iAnswer = iAnswer;
        }

        /**
         * Field order here must match save: id, version, then answer.
         */
        public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionAnswer(ApiDataIO$ApiDataInput source) {
            this.iId = source.readInt();
            this.iVersion = source.readInt();
            this.iAnswer = source.readInt();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput target, int flags) {
            target.write(this.iId);
            target.write(this.iVersion);
            target.write(this.iAnswer);
        }

        /**
         * For an answer built with 5, 2 and 3, this produces {"iId":5,"iVersion":2,"iAnswer":3},
         * with keys spelled exactly like the fields.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject res = new JSONObject();
            res.put("iId", this.iId);
            res.put("iVersion", this.iVersion);
            res.put("iAnswer", this.iAnswer);
            return res;
        }
    }
