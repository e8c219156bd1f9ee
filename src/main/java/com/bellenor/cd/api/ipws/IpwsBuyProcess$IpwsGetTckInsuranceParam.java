/*
 * Session request for the "GetInsurancePrice" sub-path that sends a validity range and a list of
 * passengers and parses the reply into an insurance price. Value equality and a cached hash over
 * the same three fields let two requests with equal inputs compare as equal.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateMidnight;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsGetTckInsuranceParam extends IpwsCommon$IpwsParamSession<IpwsBuyProcess$IpwsInsurancePrice> {

    public final DateMidnight dtValidFrom;
    public final DateMidnight dtValidTo;
    public final ImmutableList<IpwsBuyProcess$IpwsInsuranceRequestPassenger> aoPassengers;

    /**
     * Cached hash; the sentinel HASHCODE_INVALID means it has not been computed yet.
     */
    private int _hash = EqualsUtils.HASHCODE_INVALID;

    public IpwsBuyProcess$IpwsGetTckInsuranceParam(
            DateMidnight dtValidFrom,
            DateMidnight dtValidTo,
            ImmutableList<IpwsBuyProcess$IpwsInsuranceRequestPassenger> aoPassengers)
    {
        super(0);
        this.dtValidFrom = dtValidFrom;
        this.dtValidTo = dtValidTo;
        this.aoPassengers = aoPassengers;
    }

    //<editor-fold defaultstate="collapsed" desc="Hash & Equals">
    @Override
    public int hashCode() {
        // Computed once and then reused, which relies on the three final fields not being
        // reassigned.
        if (_hash == EqualsUtils.HASHCODE_INVALID) {
            _hash = 17;
            _hash = 29 * _hash + EqualsUtils.hashCodeCheckNull(dtValidFrom);
            _hash = 29 * _hash + EqualsUtils.hashCodeCheckNull(dtValidTo);
            _hash = 29 * _hash + EqualsUtils.itemsHashCode(aoPassengers);

            // A result that happens to equal the sentinel is replaced, otherwise the cache would
            // look empty and be recomputed on every call.
            if (_hash == EqualsUtils.HASHCODE_INVALID)
                _hash = EqualsUtils.HASHCODE_INVALID_REPLACEMENT;
        }
        return _hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof IpwsBuyProcess$IpwsGetTckInsuranceParam))
            return false;

        IpwsBuyProcess$IpwsGetTckInsuranceParam it = (IpwsBuyProcess$IpwsGetTckInsuranceParam)o;

        // Compares the same three fields that hashCode mixes, so equal objects always produce
        // equal hashes.
        return EqualsUtils.equalsCheckNull(dtValidFrom, it.dtValidFrom) &&
               EqualsUtils.equalsCheckNull(dtValidTo, it.dtValidTo) &&
               EqualsUtils.itemsEqual(aoPassengers, it.aoPassengers);
    }
    //</editor-fold>

    @Override
    protected String getSubPath() {
        return "GetInsurancePrice";
    }

    @Override
    protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject postObj) throws JSONException {
        // Both dates go through IpwsUtils.convertDateToJSON so they reach the server in its date
        // format.
        postObj.put("dtValidFrom", IpwsUtils.convertDateToJSON(dtValidFrom));
        postObj.put("dtValidTo", IpwsUtils.convertDateToJSON(dtValidTo));

        JSONArray aoPassJSON = new JSONArray();
        // Passengers are serialized in list order; an empty list sends an empty array.
        for (IpwsBuyProcess$IpwsInsuranceRequestPassenger oPass : aoPassengers)
            aoPassJSON.put(oPass.createJSON());
        postObj.put("aoPassengers", aoPassJSON);

        return postObj;
    }

    @Override
    protected IpwsBuyProcess$IpwsInsurancePrice parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
        // The price payload sits under the response's "d" key.
        return new IpwsBuyProcess$IpwsInsurancePrice(JSONUtils.optJSONObjectNotNull(json, "d"));
    }

}
