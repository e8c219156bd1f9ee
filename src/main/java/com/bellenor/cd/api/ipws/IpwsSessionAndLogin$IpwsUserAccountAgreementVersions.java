/*
 * Represents agreement versions as two parallel immutable lists, where the entries at each index
 * pair a type id with its version. The JSON constructor sorts the pairs by type id, createJSON
 * writes the lists back as two arrays, and save with the reading constructor stores them as binary
 * data. equals compares the lists item by item, and hashCode computes once and caches in _hash.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsUserAccountAgreementVersions extends ApiBase$ApiParcelable {
        /**
         * Parallel to aiVersions by index. The ImmutableList and binary constructors take the
         * lists as given and check neither their lengths nor their order.
         */
        public final ImmutableList<Integer> aiTypeIds;
        public final ImmutableList<Integer> aiVersions;

        /**
         * Holds the sentinel until hashCode first runs, then keeps the computed value; caching
         * holds because both lists are final and immutable.
         */
        private int _hash = EqualsUtils.HASHCODE_INVALID;


        public IpwsSessionAndLogin$IpwsUserAccountAgreementVersions(ImmutableList<Integer> aiTypeIds, ImmutableList<Integer> aiVersions) {
            this.aiTypeIds = aiTypeIds;
            this.aiVersions = aiVersions;
        }

        /**
         * Pairs entries by index and then sorts by type id, so the same pairs arriving in a
         * different server order give equal lists. For example, aiTypeIds [3, 1] with aiVersions
         * [7, 5] yields aiTypeIds [1, 3] and aiVersions [5, 7].
         */
        public IpwsSessionAndLogin$IpwsUserAccountAgreementVersions(JSONObject json) throws JSONException {
            final ArrayList<CommonClasses$Couple<Integer, Integer>> lst = new ArrayList<CommonClasses$Couple<Integer, Integer>>();
            JSONArray jarrT = JSONUtils.optJSONArraytNotNull(json, "aiTypeIds");
            JSONArray jarrV = JSONUtils.optJSONArraytNotNull(json, "aiVersions");
            // The type-id array drives the loop: extra version entries are ignored, and a shorter
            // version array makes getInt throw JSONException.
            for (int i = 0; i < jarrT.length(); i++) {
                lst.add(new CommonClasses$Couple<Integer, Integer>(jarrT.getInt(i), jarrV.getInt(i)));
            }
            // Collections.sort is stable, so pairs with the same type id keep their server order.
            Collections.sort(lst, new Comparator<CommonClasses$Couple<Integer, Integer>>() {
                @Override
                public int compare(CommonClasses$Couple<Integer, Integer> lhs, CommonClasses$Couple<Integer, Integer> rhs) {
                    return lhs.getFirst() - rhs.getFirst();
                }
            });

            ImmutableList.Builder<Integer> aiTypeIdsTmp = new ImmutableList.Builder<Integer>();
            ImmutableList.Builder<Integer> aiVersionsTmp = new ImmutableList.Builder<Integer>();
            for (CommonClasses$Couple<Integer, Integer> item : lst) {
                aiTypeIdsTmp.add(item.getFirst());
                aiVersionsTmp.add(item.getSecond());
            }
            aiTypeIds = aiTypeIdsTmp.build();
            aiVersions = aiVersionsTmp.build();
        }

        public IpwsSessionAndLogin$IpwsUserAccountAgreementVersions(ApiDataIO$ApiDataInput in) {
            aiTypeIds = in.readIntegers();
            aiVersions = in.readIntegers();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput out, int flags) {
            out.writeIntegers(aiTypeIds);
            out.writeIntegers(aiVersions);
        }

        /**
         * Writes the lists in their stored order, so a value built from JSON goes back out sorted
         * by type id.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            {
                JSONArray jarrT = new JSONArray();
                for (int iVersion : aiTypeIds) jarrT.put(iVersion);
                json.put("aiTypeIds", jarrT);
            }
            {
                JSONArray jarrV = new JSONArray();
                for (int iVersion : aiVersions) jarrV.put(iVersion);
                json.put("aiVersions", jarrV);
            }
            return json;
        }

        @Override
        public int hashCode() {
            // Computes only while _hash holds the sentinel. A computed value equal to the sentinel
            // is swapped for HASHCODE_INVALID_REPLACEMENT, so it is not recomputed on every call.
            if (_hash == EqualsUtils.HASHCODE_INVALID) {
                int tmp = 17;
                tmp = 29 * tmp + EqualsUtils.itemsHashCode(aiTypeIds);
                tmp = 29 * tmp + EqualsUtils.itemsHashCode(aiVersions);
                _hash = tmp == EqualsUtils.HASHCODE_INVALID ? EqualsUtils.HASHCODE_INVALID_REPLACEMENT : tmp;
            }
            return _hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            else if (!(obj instanceof IpwsSessionAndLogin$IpwsUserAccountAgreementVersions)) return false;
            else {
                IpwsSessionAndLogin$IpwsUserAccountAgreementVersions x = (IpwsSessionAndLogin$IpwsUserAccountAgreementVersions)obj;
                // Compares contents item by item and does not consult the cached hash.
                return EqualsUtils.itemsEqual(aiTypeIds, x.aiTypeIds)
                        && EqualsUtils.itemsEqual(aiVersions, x.aiVersions);
            }
        }


        /**
         * Both lists are empty; IpwsUserAccountAgreementInfo.DEFAULT uses this instance for its
         * agreed and latest versions.
         */
        public static final IpwsSessionAndLogin$IpwsUserAccountAgreementVersions DEFAULT = new IpwsSessionAndLogin$IpwsUserAccountAgreementVersions(ImmutableList.<Integer>of(), ImmutableList.<Integer>of());

        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            @Override
            public IpwsSessionAndLogin$IpwsUserAccountAgreementVersions create(ApiDataIO$ApiDataInput in) {
                return new IpwsSessionAndLogin$IpwsUserAccountAgreementVersions(in);
            }

            @Override
            public IpwsSessionAndLogin$IpwsUserAccountAgreementVersions[] newArray(int size) {
                return new IpwsSessionAndLogin$IpwsUserAccountAgreementVersions[size];
            }
        };
    }
