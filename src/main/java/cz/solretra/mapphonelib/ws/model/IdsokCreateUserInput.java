/*
 * Request to create a user from an email and a password, serialized under the Email and
 * UserPassword keys.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class IdsokCreateUserInput {
    @SerializedName("Email")
    public String email;
    @SerializedName("UserPassword")
    public String userPassword;

    public IdsokCreateUserInput(String email, String userPassword) {

        this.email = email;
        this.userPassword = userPassword;
    }
}
