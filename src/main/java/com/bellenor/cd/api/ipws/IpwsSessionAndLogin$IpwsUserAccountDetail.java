/*
 * Parses a user-account reply into account data, login info, a card list, optional agreement info
 * and an optional avatar file. Avatar bytes arrive Base64-encoded and are kept only when they
 * decode as a raster image or render as SVG. In that case they are stored through the context's
 * saveFile, and the returned identifier is kept.
 */
package com.bellenor.cd.api.ipws;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.caverock.androidsvg.SVG;
import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.liban.utils.JSONUtils;

import java.io.ByteArrayInputStream;

import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsUserAccountDetail {
        public final IpwsBuyProcess$IpwsUserAccountDataInfo oUserAccountDataInfo;
        public final IpwsSessionAndLogin$IpwsLoginInfo oLoginInfo;
        public final CmnCommon$FileIdent avatarImgFileIdent;
        public final IpwsSessionAndLogin$IpwsUserAccountIKList oIKList;
        public final IpwsSessionAndLogin$IpwsUserAccountAgreementInfo oAgreementInfo;


        public IpwsSessionAndLogin$IpwsUserAccountDetail(IpwsCommon$IIpwsContext context, JSONObject json) throws JSONException {

            oUserAccountDataInfo = new IpwsBuyProcess$IpwsUserAccountDataInfo(JSONUtils.optJSONObjectNotNull(json, "oUserAccountDataInfo"));
            oLoginInfo = new IpwsSessionAndLogin$IpwsLoginInfo(JSONUtils.optJSONObjectNotNull(json, "oLoginInfo"));
            // isNull is true both for a missing key and for an explicit JSON null, so in either
            // case no avatar is stored.
            if (!json.isNull("sAvatarImgData")) {
                byte[] data = Base64.decode(json.getString("sAvatarImgData"), Base64.DEFAULT);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding bounds reads only the image header. BitmapFactory sets outWidth and
                // outHeight to -1 when it cannot decode, so a positive value marks a raster image
                // without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);

                if (options.outWidth > 0 || options.outHeight > 0) {
                    avatarImgFileIdent = context.saveFile(data, 4); // Bitmap
                } else {
                    SVG svg = null;
                    try {
                        svg = SVG.getFromInputStream(new ByteArrayInputStream(data));
                        // Rendering to a Picture runs through the whole document, and any
                        // exception from parsing or rendering lands in the catch below.
                        svg.renderToPicture();
                    } catch (Exception ex) {
                        svg = null; // soubor není čitelný jako SVG
                    }

                    if (svg != null) { // jinak se neuloží a avatarImgFileIdent bude null
                        avatarImgFileIdent = context.saveFile(data, 3); // SVG soubor
                    } else {
                        avatarImgFileIdent = null;
                    }
                }
            } else {
                avatarImgFileIdent = null;
            }
            oIKList = new IpwsSessionAndLogin$IpwsUserAccountIKList(JSONUtils.optJSONObjectNotNull(json, "oIKList"));
            // Unlike the other members, agreement info stays null when the reply lacks it or holds
            // null.
            oAgreementInfo = !json.isNull("oAgreementInfo") ? new IpwsSessionAndLogin$IpwsUserAccountAgreementInfo(json.getJSONObject("oAgreementInfo")) : null;
        }
    }
