/*
 * Request to open an account with a chosen user name, an email and a PIN, each sent under its
 * annotated JSON key.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class NewAccountInput {
    @SerializedName("UserName")
    public String userName;
    @SerializedName("Email")
    public String email;
    @SerializedName("PIN")
    public String pin;

    public NewAccountInput(String userName, String email, String pin) {
        this.userName = userName;
        this.email = email;
        this.pin = pin;
    }
}
