package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Forgoten PIN operation input
 */
public class ForgottenPINInput {
    @SerializedName("UserName")
    public String userName; //SC used user name (authentication token)
    @SerializedName("User")
    public String user; //SC user identification (email or login)
    @SerializedName("Password")
    public String password; //SC user password

    /**
     * userName is the authentication token and user is the email or login. All three are String,
     * so confusing them compiles silently.
     */
    public ForgottenPINInput(String userName, String user, String password) {
        this.userName = userName;
        this.user = user;
        this.password = password;
    }
}
