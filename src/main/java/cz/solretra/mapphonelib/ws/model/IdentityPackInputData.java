package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Identity pack input data
 */
public class IdentityPackInputData {
    @SerializedName("PhotoHQ")
    public String photoHQ; //picture in base64 format
    @SerializedName("HolderName")
    public String holderName;
    @SerializedName("HolderBirth")
    public String holderBirth;
    @SerializedName("HolderSex")
    public String holderSex; //M,F
    @SerializedName("HolderGeoCode")
    public String holderGeoCode; //GPS coordinates
    @SerializedName("HolderState")
    public String holderState; //ISO country code, mostly two letters (CZ...)
    @SerializedName("HolderType")
    public Integer holderType; //type of document (1...ID card/2...passport)
    /**
     * Integer, so a code written with a leading zero loses it. For example, 01234 is sent as 1234.
     * The same applies to postalCodeTemp.
     */
    @SerializedName("PostalCode")
    public Integer postalCode;
    @SerializedName("PostalCodeTemp")
    public Integer postalCodeTemp;
    @SerializedName("AdditionalInfo")
    public String additionalInfo; //any $key:$value format
    @SerializedName("ServiceProviderSpecificData")
    public String serviceProviderSpecificData; //specific custom personal data required by certain service providers

    /**
     * Eleven positional parameters: six Strings, then three Integers, then two Strings. Values
     * within each run can be swapped without a compile error, and they land under the wrong JSON
     * keys.
     */
    public IdentityPackInputData(String photoHQ, String holderName, String holderBirth, String holderSex, String holderGeoCode, String holderState, Integer holderType, Integer postalCode, Integer postalCodeTemp, String additionalInfo, String serviceProviderSpecificData) {
        this.photoHQ = photoHQ;
        this.holderName = holderName;
        this.holderBirth = holderBirth;
        this.holderSex = holderSex;
        this.holderGeoCode = holderGeoCode;
        this.holderState = holderState;
        this.holderType = holderType;
        this.postalCode = postalCode;
        this.postalCodeTemp = postalCodeTemp;
        this.additionalInfo = additionalInfo;
        this.serviceProviderSpecificData = serviceProviderSpecificData;
    }
}
