/*
 * Age category in a price list, holding its discount claims, name, help text and a default flag.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyAgeCategory implements Serializable {
    public String name;
    public String help1;
     /**
      * The annotation maps the JSON key default, which is a Java keyword, onto isDefault.
      */
     @SerializedName("default")
    public Boolean isDefault;
    public TMapyDiscountClaim[] discountClaims;
}
