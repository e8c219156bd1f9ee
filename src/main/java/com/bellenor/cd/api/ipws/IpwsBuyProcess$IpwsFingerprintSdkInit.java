/*
 * Reads three string settings from a JSON object through JSONUtils.optStringNotNull. The fields
 * are final and the class has no way to write them back to JSON.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsFingerprintSdkInit {

    public final String sDirectoryServerId;
    public final String sSchemeId;
    public final String sMessageVersion;

    public IpwsBuyProcess$IpwsFingerprintSdkInit(JSONObject json) {
        this.sDirectoryServerId = JSONUtils.optStringNotNull(json, "sDirectoryServerId");
        this.sSchemeId = JSONUtils.optStringNotNull(json, "sSchemeId");
        this.sMessageVersion = JSONUtils.optStringNotNull(json, "sMessageVersion");
    }
}
