/*
 * Wraps the immutable list of a user account's cards, built from the "aoCards" JSON array or from
 * stored binary data, and offers lookups that return the first card matching a type or a number.
 * equals compares the cards item by item, and hashCode is computed once and cached in _hash.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsUserAccountIKList extends ApiBase$ApiParcelable {
        public final ImmutableList<IpwsSessionAndLogin$IpwsUserAccountIK> aoCards;

        /**
         * Holds the sentinel until hashCode first runs; caching holds because aoCards is final and
         * immutable.
         */
        private int _hash = EqualsUtils.HASHCODE_INVALID;


        /**
         * Keeps the server's card order, which decides what the lookups return when several cards
         * match. An array element that is not an object makes getJSONObject throw JSONException.
         */
        public IpwsSessionAndLogin$IpwsUserAccountIKList(JSONObject json) throws JSONException {
            ImmutableList.Builder<IpwsSessionAndLogin$IpwsUserAccountIK> aoCardsTmp = new ImmutableList.Builder<IpwsSessionAndLogin$IpwsUserAccountIK>();
            JSONArray aoCardsJson = JSONUtils.optJSONArraytNotNull(json, "aoCards");
            for (int i = 0; i < aoCardsJson.length(); i++) {
                aoCardsTmp.add(new IpwsSessionAndLogin$IpwsUserAccountIK(aoCardsJson.getJSONObject(i)));
            }
            aoCards = aoCardsTmp.build();
        }

        public IpwsSessionAndLogin$IpwsUserAccountIKList(ApiDataIO$ApiDataInput in) {
            // Rebuilds each card with IpwsUserAccountIK.CREATOR, the counterpart of out.write in
            // save.
            aoCards = in.readImmutableList(IpwsSessionAndLogin$IpwsUserAccountIK.CREATOR);
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput out, int flags) {
            out.write(aoCards, flags);
        }

        @Override
        public int hashCode() {
            // Uses the same sentinel scheme as IpwsUserAccountAgreementVersions: a result equal to
            // HASHCODE_INVALID is replaced, so the cache counts as filled.
            if (_hash == EqualsUtils.HASHCODE_INVALID) {
                int tmp = 17;
                tmp = 29 * tmp + EqualsUtils.itemsHashCode(aoCards);
                _hash = tmp == EqualsUtils.HASHCODE_INVALID ? EqualsUtils.HASHCODE_INVALID_REPLACEMENT : tmp;
            }
            return _hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            else if (!(obj instanceof IpwsSessionAndLogin$IpwsUserAccountIKList)) return false;
            else {
                IpwsSessionAndLogin$IpwsUserAccountIKList x = (IpwsSessionAndLogin$IpwsUserAccountIKList)obj;
                return EqualsUtils.itemsEqual(aoCards, x.aoCards);
            }
        }


        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            @Override
            public IpwsSessionAndLogin$IpwsUserAccountIKList create(ApiDataIO$ApiDataInput in) {
                return new IpwsSessionAndLogin$IpwsUserAccountIKList(in);
            }

            @Override
            public IpwsSessionAndLogin$IpwsUserAccountIKList[] newArray(int size) {
                return new IpwsSessionAndLogin$IpwsUserAccountIKList[size];
            }
        };


        /**
         * Returns null when no card of type 2 exists; when several exist, the first in list order
         * wins.
         */
        public IpwsSessionAndLogin$IpwsUserAccountIK tryFindVikOnly() {
            for (IpwsSessionAndLogin$IpwsUserAccountIK card : aoCards) {
                // card type 2 = VIK
                if (card.iCardType == 2) {
                    return card;
                }
            }
            return null;
        }

        /**
         * Takes whichever card of type 1 or 2 comes first in list order, without preferring either
         * type. For example, cards of types [1, 2] return the type 1 card.
         */
        public IpwsSessionAndLogin$IpwsUserAccountIK tryFindVikOrOik() {
            for (IpwsSessionAndLogin$IpwsUserAccountIK card : aoCards) {
                // card type 1 = OIK, 2 = VIK
                if (card.iCardType == 1 || card.iCardType == 2) {
                    return card;
                }
            }
            return null;
        }

        /**
         * Matches on exact string equality. A null argument never matches, so the method returns
         * null, and when numbers are duplicated the first card is returned.
         */
        public IpwsSessionAndLogin$IpwsUserAccountIK tryFindIkByNumber(String sCardNum) {
            for (IpwsSessionAndLogin$IpwsUserAccountIK card : aoCards) {
                if (card.sCardNum.equals(sCardNum)) {
                    return card;
                }
            }
            return null;
        }
    }
