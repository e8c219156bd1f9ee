/*
 * Parses a ticket synchronize reply into immutable lists of ticket records and transaction-code
 * strings, and answers summary questions about them. Created and restored records are parsed with
 * the flag true and user records with false. Each updated record takes its flag from the matching
 * ticket the context finds. isEmpty, getNewTicketsCount and shouldAckToIpws each look at a
 * different subset of the lists, so a new list has to be added to whichever of them should count
 * it. Missing arrays become empty lists, and missing strings become non-null strings.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsTicketsHistory {
    public final ImmutableList<IpwsTickets$IpwsTicketRecord> aoCreated;
    public final ImmutableList<IpwsTickets$IpwsTicketRecord> aoRestored;
    public final ImmutableList<IpwsTickets$IpwsTicketRecord> aoUpdated;
    public final ImmutableList<IpwsTickets$IpwsTicketRecord> aoUser;
    public final ImmutableList<String> asCommuterActivations;
    public final ImmutableList<String> asCommuterActivationsTransCodes;
    public final ImmutableList<String> asHasCompensation;
    public final ImmutableList<String> asNotHasCompensation;
    public final ImmutableList<String> asNotRet;
    /**
     * A set, unlike the other code collections, so duplicate codes in the reply collapse to one
     * entry.
     */
    public final ImmutableSet<String> asInvalidLiftagoCodes;
    public final ImmutableList<String> asRetCreated;
    public final ImmutableList<String> asRetRestored;
    public final ImmutableList<String> asRetUser;
    public final String sConfirmationCartId;
    public final String sTransCodeLast;

    public IpwsTickets$IpwsTicketsHistory(IpwsCommon$IIpwsContext ctx, JSONObject o) throws JSONException {
        this.sConfirmationCartId = JSONUtils.optStringNotNull(o, "sConfirmationCartId");
        ImmutableList.Builder<IpwsTickets$IpwsTicketRecord> aoCreatedBuilder = new ImmutableList.Builder<>();
        JSONArray arrCreated = JSONUtils.optJSONArraytNotNull(o, "aoCreated");
        for (int i = 0; i < arrCreated.length(); i++) {
            // The third argument is the flag given to each record: true here and for aoRestored,
            // false for aoUser.
            aoCreatedBuilder.add(new IpwsTickets$IpwsTicketRecord(ctx, arrCreated.getJSONObject(i), true));
        }
        this.aoCreated = aoCreatedBuilder.build();
        ImmutableList.Builder<IpwsTickets$IpwsTicketRecord> aoRestoredBuilder = new ImmutableList.Builder<>();
        JSONArray arrRestored = JSONUtils.optJSONArraytNotNull(o, "aoRestored");
        for (int i2 = 0; i2 < arrRestored.length(); i2++) {
            aoRestoredBuilder.add(new IpwsTickets$IpwsTicketRecord(ctx, arrRestored.getJSONObject(i2), true));
        }
        this.aoRestored = aoRestoredBuilder.build();
        ImmutableList.Builder<IpwsTickets$IpwsTicketRecord> aoUserBuilder = new ImmutableList.Builder<>();
        JSONArray arrUser = JSONUtils.optJSONArraytNotNull(o, "aoUser");
        for (int i3 = 0; i3 < arrUser.length(); i3++) {
            aoUserBuilder.add(new IpwsTickets$IpwsTicketRecord(ctx, arrUser.getJSONObject(i3), false));
        }
        this.aoUser = aoUserBuilder.build();
        ImmutableList.Builder<String> asRetCreatedBuilder = new ImmutableList.Builder<>();
        JSONArray arrRetCreated = JSONUtils.optJSONArraytNotNull(o, "asRetCreated");
        for (int i4 = 0; i4 < arrRetCreated.length(); i4++) {
            asRetCreatedBuilder.add(arrRetCreated.getString(i4));
        }
        this.asRetCreated = asRetCreatedBuilder.build();
        ImmutableList.Builder<String> asRetRestoredBuilder = new ImmutableList.Builder<>();
        JSONArray arrRetRestored = JSONUtils.optJSONArraytNotNull(o, "asRetRestored");
        for (int i5 = 0; i5 < arrRetRestored.length(); i5++) {
            asRetRestoredBuilder.add(arrRetRestored.getString(i5));
        }
        this.asRetRestored = asRetRestoredBuilder.build();
        ImmutableList.Builder<String> asRetUserBuilder = new ImmutableList.Builder<>();
        JSONArray arrRetUser = JSONUtils.optJSONArraytNotNull(o, "asRetUser");
        for (int i6 = 0; i6 < arrRetUser.length(); i6++) {
            asRetUserBuilder.add(arrRetUser.getString(i6));
        }
        this.asRetUser = asRetUserBuilder.build();
        ImmutableList.Builder<String> asNotRetBuilder = new ImmutableList.Builder<>();
        JSONArray arrNotRet = JSONUtils.optJSONArraytNotNull(o, "asNotRet");
        for (int i7 = 0; i7 < arrNotRet.length(); i7++) {
            asNotRetBuilder.add(arrNotRet.getString(i7));
        }
        this.asNotRet = asNotRetBuilder.build();
        ImmutableList.Builder<IpwsTickets$IpwsTicketRecord> aoUpdatedBuilder = new ImmutableList.Builder<>();
        JSONArray arrUpdated = JSONUtils.optJSONArraytNotNull(o, "aoUpdated");
        for (int i8 = 0; i8 < arrUpdated.length(); i8++) {
            // Null entries are skipped, so aoUpdated can be shorter than its JSON array; the
            // aoCreated, aoRestored and aoUser loops have no such check, and getJSONObject throws
            // on a null entry there.
            if (!arrUpdated.isNull(i8)) {
                // Updated tickets keep the origin flag of the ticket already stored in the DB
                JSONObject oUpdatedData = arrUpdated.getJSONObject(i8);
                IpwsTickets$IpwsTicketRecord oUpdatedTicket = ctx.tryFindTicketInDb(JSONUtils.optStringNotNull(oUpdatedData, "sTransCode"));
                // A ticket the context cannot find counts as true; e.g. a code with no stored
                // ticket gets true, while a stored ticket whose wasCreatedInThisApp is false
                // passes false. There is one tryFindTicketInDb call per non-null entry.
                aoUpdatedBuilder.add(new IpwsTickets$IpwsTicketRecord(ctx, oUpdatedData, oUpdatedTicket == null || oUpdatedTicket.wasCreatedInThisApp));
            }
        }
        this.aoUpdated = aoUpdatedBuilder.build();
        ImmutableList.Builder<String> asHasCompensationBuilder = new ImmutableList.Builder<>();
        JSONArray arrHasCompensation = JSONUtils.optJSONArraytNotNull(o, "asHasCompensation");
        for (int i9 = 0; i9 < arrHasCompensation.length(); i9++) {
            asHasCompensationBuilder.add(arrHasCompensation.getString(i9));
        }
        this.asHasCompensation = asHasCompensationBuilder.build();
        ImmutableList.Builder<String> asNotHasCompensationBuilder = new ImmutableList.Builder<>();
        JSONArray arrNotHasCompensation = JSONUtils.optJSONArraytNotNull(o, "asNotHasCompensation");
        for (int i10 = 0; i10 < arrNotHasCompensation.length(); i10++) {
            asNotHasCompensationBuilder.add(arrNotHasCompensation.getString(i10));
        }
        this.asNotHasCompensation = asNotHasCompensationBuilder.build();
        this.sTransCodeLast = JSONUtils.optStringNotNull(o, "sTransCodeLast");
        ImmutableList.Builder<String> asCommuterActivationsTransCodesBuilder = new ImmutableList.Builder<>();
        JSONArray arrCommuterActivationsTransCodes = JSONUtils.optJSONArraytNotNull(o, "asCommuterActivationsTransCodes");
        for (int i11 = 0; i11 < arrCommuterActivationsTransCodes.length(); i11++) {
            asCommuterActivationsTransCodesBuilder.add(arrCommuterActivationsTransCodes.getString(i11));
        }
        this.asCommuterActivationsTransCodes = asCommuterActivationsTransCodesBuilder.build();
        ImmutableList.Builder<String> asCommuterActivationsBuilder = new ImmutableList.Builder<>();
        JSONArray arrCommuterActivations = JSONUtils.optJSONArraytNotNull(o, "asCommuterActivations");
        for (int i12 = 0; i12 < arrCommuterActivations.length(); i12++) {
            asCommuterActivationsBuilder.add(arrCommuterActivations.getString(i12));
        }
        this.asCommuterActivations = asCommuterActivationsBuilder.build();
        ImmutableSet.Builder<String> asInvalidLiftagoCodesBuilder = new ImmutableSet.Builder<>();
        JSONArray arrInvalidLiftagoCodes = JSONUtils.optJSONArraytNotNull(o, "asInvalidLiftagoCodes");
        for (int i13 = 0; i13 < arrInvalidLiftagoCodes.length(); i13++) {
            asInvalidLiftagoCodesBuilder.add(arrInvalidLiftagoCodes.getString(i13));
        }
        this.asInvalidLiftagoCodes = asInvalidLiftagoCodesBuilder.build();
    }

    public boolean isEmpty() {
        // sTransCodeLast, sConfirmationCartId and the two commuter-activation lists are not
        // checked, so a reply carrying only those still counts as empty.
        return this.aoCreated.isEmpty() && this.aoRestored.isEmpty() && this.aoUser.isEmpty() && this.asRetCreated.isEmpty() && this.asRetRestored.isEmpty() && this.asRetUser.isEmpty() && this.asNotRet.isEmpty() && this.aoUpdated.isEmpty() && this.asHasCompensation.isEmpty() && this.asNotHasCompensation.isEmpty() && this.asInvalidLiftagoCodes.isEmpty();
    }

    public int getNewTicketsCount() {
        // Counts records only, not aoUpdated or any code list; e.g. 2 created, 0 restored and 1
        // user record give 3.
        return this.aoCreated.size() + this.aoRestored.size() + this.aoUser.size();
    }

    public boolean shouldAckToIpws() {
        // True when any of aoCreated, aoRestored, asRetCreated or asRetRestored has entries; user,
        // updated, not-returned and compensation data alone never make it true.
        return (this.aoCreated.isEmpty() && this.aoRestored.isEmpty() && this.asRetCreated.isEmpty() && this.asRetRestored.isEmpty()) ? false : true;
    }
}
