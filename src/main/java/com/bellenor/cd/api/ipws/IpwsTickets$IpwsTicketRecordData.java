/*
 * Holds one ticket record's image reference, validity window, descriptions, raw bytes and optional
 * blocks for several ticket systems, built from a server JSON record or from saved stream data.
 * The JSON path decodes the Base64 image, saves it through the context and keeps only the returned
 * file ident; addFileIdents and addFileTypes let callers account for that saved file. The stream
 * path reads older layouts by version code and turns the oldest bitmaps into saved files, while
 * save always writes the newest layout, with each optional part behind writeOpt. createJSON emits
 * only the dates and descriptions.
 */
package com.bellenor.cd.api.ipws;

import android.graphics.Bitmap;
import android.util.Base64;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.GlobalContextLib;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsTicketRecordData extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsTicketRecordData create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsTicketRecordData(in);
        }

        @Override
        public IpwsTickets$IpwsTicketRecordData[] newArray(int size) {
            return new IpwsTickets$IpwsTicketRecordData[size];
        }
    };
    public final ImmutableList<IpwsTickets$IpwsDescriptionData> aoDesc;
    public final IpwsTickets$IpwsIdsjmkTigrData oIdsjmkTigrData;
    public final IpwsTickets$IpwsIdsokData oIdsokData;
    public final IpwsTickets$IpwsVdvData oVdvData;
    /**
     * Null when the record has no image; otherwise the ident saveFile returned, which
     * addFileIdents reports.
     */
    public final CmnCommon$FileIdent optAztecImgIdent;
    public final DateTime dtValidFrom;
    public final DateTime dtValidTo;
    public final IpwsTickets$IpwsDUKData oDUKData;
    /**
     * Decoded bytes of sData; an empty array, never null, when the key is absent or the data comes
     * from version code 77 or lower.
     */
    public final byte[] sData;

    /**
     * validFromUtc goes to convertJSONToDateTime for both dtValidFrom and dtValidTo;
     * IpwsTicketsHistory passes true for created and restored records and false for user records.
     */
    public IpwsTickets$IpwsTicketRecordData(IpwsCommon$IIpwsContext ctx, JSONObject o, boolean validFromUtc) throws JSONException {
        String sQrCodeBase64;
        ImmutableList<IpwsTickets$IpwsDescriptionData> aoDesc;
        if (!o.isNull("oIdsjmkTigrData")) {
            // Tickets with IDSJMK TIGR data carry their own QR code and descriptions
            JSONObject oIdsjmkTigr = o.getJSONObject("oIdsjmkTigrData");
            this.oIdsjmkTigrData = new IpwsTickets$IpwsIdsjmkTigrData(oIdsjmkTigr);
            // With this block present, the image comes from its sQrCodeImage, and the top-level
            // sAztecImg and aoDesc are not read.
            sQrCodeBase64 = !oIdsjmkTigr.isNull("sQrCodeImage") ? oIdsjmkTigr.getString("sQrCodeImage") : null;
            aoDesc = this.oIdsjmkTigrData.aoDesc;
        } else {
            this.oIdsjmkTigrData = null;
            sQrCodeBase64 = !o.isNull("sAztecImg") ? o.getString("sAztecImg") : null;
            ImmutableList.Builder<IpwsTickets$IpwsDescriptionData> aoDescBuilder = new ImmutableList.Builder<>();
            JSONArray arr = JSONUtils.optJSONArraytNotNull(o, "aoDesc");
            for (int i = 0; i < arr.length(); i++) {
                aoDescBuilder.add(new IpwsTickets$IpwsDescriptionData(arr.getJSONObject(i)));
            }
            aoDesc = aoDescBuilder.build();
        }
        // Base64.decode with default flags throws IllegalArgumentException on malformed input; it
        // is not a JSONException, so it reaches the caller unchanged.
        this.optAztecImgIdent = sQrCodeBase64 != null ? ctx.saveFile(Base64.decode(sQrCodeBase64, 0), 1) : null;
        this.dtValidFrom = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtValidFrom"), validFromUtc);
        this.dtValidTo = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtValidTo"), validFromUtc);
        this.sData = !o.isNull("sData") ? Base64.decode(o.getString("sData"), 0) : new byte[0];
        this.aoDesc = aoDesc;
        this.oDUKData = !o.isNull("oDUKData") ? new IpwsTickets$IpwsDUKData(o.getJSONObject("oDUKData")) : null;
        // The block receives the validity length in whole minutes, computed from the dates
        // assigned above, e.g. 08:00 to 09:30 gives 90, so this line must stay after those two
        // assignments.
        this.oIdsokData = !o.isNull("oIdsokData") ? new IpwsTickets$IpwsIdsokData(o.getJSONObject("oIdsokData"), (int) new Duration(this.dtValidFrom, this.dtValidTo).getStandardMinutes()) : null;
        this.oVdvData = !o.isNull("oVdvData") ? new IpwsTickets$IpwsVdvData(o.getJSONObject("oVdvData")) : null;
    }

    public IpwsTickets$IpwsTicketRecordData(ApiDataIO$ApiDataInput in) {
        // Older saved data stored the aztec image as a bitmap; convert it to a saved file
        if (in.getDataAppVersionCode() <= 77) {
            Bitmap aztecBmp = in.readBitmap();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // If compress returns false, the load fails with a RuntimeException instead of keeping
            // a record without its image.
            if (!aztecBmp.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                throw new RuntimeException();
            }
            byte[] sAztecImgData = os.toByteArray();
            // This constructor receives no context, so the global context is cast to
            // IpwsCommon$IIpwsContext to save the converted image.
            this.optAztecImgIdent = ((IpwsCommon$IIpwsContext) GlobalContextLib.get()).saveFile(sAztecImgData, 1);
        } else if (in.getDataAppVersionCode() <= 191) {
            // Data from version codes 78 to 191 always stored an ident, so it is read as required;
            // later data may hold none, matching writeOpt in save.
            this.optAztecImgIdent = (CmnCommon$FileIdent) in.readObject(CmnCommon$FileIdent.CREATOR);
        } else {
            this.optAztecImgIdent = (CmnCommon$FileIdent) in.readOptObject(CmnCommon$FileIdent.CREATOR);
        }
        this.dtValidFrom = in.readDateTime();
        this.dtValidTo = in.readDateTime();
        this.aoDesc = in.readImmutableList(IpwsTickets$IpwsDescriptionData.CREATOR);
        this.sData = in.getDataAppVersionCode() <= 77 ? new byte[0] : in.readBytes();
        // Each later block is read only for data newer than the code in its test, in save's write
        // order: oDUKData after 281, oIdsokData after 286, oVdvData after 294, oIdsjmkTigrData
        // after 298. Data from version code 290, for example, reads the first two and leaves the
        // other two null.
        this.oDUKData = in.getDataAppVersionCode() <= 281 ? null : (IpwsTickets$IpwsDUKData) in.readOptObject(IpwsTickets$IpwsDUKData.CREATOR);
        this.oIdsokData = in.getDataAppVersionCode() <= 286 ? null : (IpwsTickets$IpwsIdsokData) in.readOptObject(IpwsTickets$IpwsIdsokData.CREATOR);
        this.oVdvData = in.getDataAppVersionCode() <= 294 ? null : (IpwsTickets$IpwsVdvData) in.readOptObject(IpwsTickets$IpwsVdvData.CREATOR);
        this.oIdsjmkTigrData = in.getDataAppVersionCode() <= 298 ? null : (IpwsTickets$IpwsIdsjmkTigrData) in.readOptObject(IpwsTickets$IpwsIdsjmkTigrData.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        // Always writes the newest layout; a new field must go at the end here, with a matching
        // version check in the stream constructor.
        output.writeOpt(this.optAztecImgIdent, dest);
        output.write(this.dtValidFrom);
        output.write(this.dtValidTo);
        output.write(this.aoDesc, dest);
        output.write(this.sData);
        output.writeOpt(this.oDUKData, dest);
        output.writeOpt(this.oIdsokData, dest);
        output.writeOpt(this.oVdvData, dest);
        output.writeOpt(this.oIdsjmkTigrData, dest);
    }

    /**
     * The image, sData and the optional blocks are left out, so this JSON cannot rebuild a full
     * record.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("dtValidFrom", IpwsUtils.convertDateTimeToJSON(this.dtValidFrom));
        o.put("dtValidTo", IpwsUtils.convertDateTimeToJSON(this.dtValidTo));
        JSONArray arrDesc = new JSONArray();
        Iterator<IpwsTickets$IpwsDescriptionData> it = this.aoDesc.iterator();
        while (it.hasNext()) {
            arrDesc.put(it.next().createJSON());
        }
        o.put("aoDesc", arrDesc);
        return o;
    }

    public void addFileIdents(Set<? super CmnCommon$FileIdent> idents) {
        CmnCommon$FileIdent cmnFileIdent = this.optAztecImgIdent;
        if (cmnFileIdent != null) {
            idents.add(cmnFileIdent);
        }
    }

    /**
     * Static counterpart of addFileIdents: adds the file type this class passes to saveFile.
     */
    public static void addFileTypes(Set<? super Integer> types) {
        types.add(1);
    }
}
