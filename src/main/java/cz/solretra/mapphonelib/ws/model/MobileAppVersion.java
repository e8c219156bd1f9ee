/*
 * Describes an app version for one platform, with flags for recommended and forced updates; being
 * primitive booleans, missing flags read as false.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class MobileAppVersion {
    @SerializedName("Platform")
    public String platform;
    @SerializedName("Name")
    public String name;
    @SerializedName("IsUpdateRecommended")
    public boolean isUpdateRecommended;
    @SerializedName("IsUpdateForced")
    public boolean isUpdateForced;
}
