package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Confirm account operation input
 */
public class ConfirmAccountInput {
    @SerializedName("UserName")
    public String userName; //SC user name (authentication token)
    @SerializedName("ValidityCode")
    public String validityCode; //SC encrypted confirmation code

    /**
     * Both parameters are String; userName comes first and the encrypted validity code second.
     */
    public ConfirmAccountInput(String userName, String validityCode) {
        this.userName = userName;
        this.validityCode = validityCode;
    }
}
