/*
 * Carries the client's ticket state for a synchronize request, five code lists plus the last
 * transaction code, and turns it into JSON for the request body. It has no parser or stream form;
 * IpwsGetTicketsParamBase calls createJSON each time it builds a request. Each list is copied into
 * its own JSONArray in list order, and sTransCodeLast is put as given.
 */
package com.bellenor.cd.api.ipws;

import com.google.common.collect.ImmutableList;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsSynchronizeTicketsParam {
    public final ImmutableList<String> asLiftagoCodes;
    public final ImmutableList<String> asHasCompensationTransCodes;
    public final ImmutableList<String> asLastChange;
    public final ImmutableList<String> asRetTransCodes;
    public final ImmutableList<String> asTransCodes;
    public final String sTransCodeLast;

    /**
     * createJSON iterates every list argument, so each must be non-null; pass an empty list when
     * there is nothing to send.
     */
    public IpwsTickets$IpwsSynchronizeTicketsParam(ImmutableList<String> asTransCodes, ImmutableList<String> asLastChange, ImmutableList<String> asRetTransCodes, ImmutableList<String> asHasCompensationTransCodes, String sTransCodeLast, ImmutableList<String> asLiftagoCodes) {
        this.asTransCodes = asTransCodes;
        this.asLastChange = asLastChange;
        this.asRetTransCodes = asRetTransCodes;
        this.asHasCompensationTransCodes = asHasCompensationTransCodes;
        this.sTransCodeLast = sTransCodeLast;
        this.asLiftagoCodes = asLiftagoCodes;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject o = new JSONObject();
        JSONArray arr = new JSONArray();
        Iterator<String> it = this.asTransCodes.iterator();
        while (it.hasNext()) {
            arr.put(it.next());
        }
        o.put("asTransCodes", arr);
        JSONArray arr2 = new JSONArray();
        Iterator<String> it2 = this.asLastChange.iterator();
        while (it2.hasNext()) {
            arr2.put(it2.next());
        }
        o.put("asLastChange", arr2);
        JSONArray arr3 = new JSONArray();
        Iterator<String> it3 = this.asRetTransCodes.iterator();
        while (it3.hasNext()) {
            arr3.put(it3.next());
        }
        o.put("asRetTransCodes", arr3);
        JSONArray arr4 = new JSONArray();
        Iterator<String> it4 = this.asHasCompensationTransCodes.iterator();
        while (it4.hasNext()) {
            arr4.put(it4.next());
        }
        o.put("asHasCompensationTransCodes", arr4);
        // JSONObject.put with a null value removes the key, so a null sTransCodeLast is left out
        // of the body.
        o.put("sTransCodeLast", this.sTransCodeLast);
        JSONArray arr5 = new JSONArray();
        Iterator<String> it5 = this.asLiftagoCodes.iterator();
        while (it5.hasNext()) {
            arr5.put(it5.next());
        }
        o.put("asLiftagoCodes", arr5);
        return o;
    }
}
