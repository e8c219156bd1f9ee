/*
 * Input values for an identity pack: a high-quality photo, holder name, birth date, sex, type,
 * state and geo code, additional info, provider data, and two postal codes boxed as Integer so
 * either may be null. All fields are public and set by the constructor in argument order, without
 * checks.
 */
package cz.solretra.mapphonelib.api;

import java.util.Date;

public class MapPhoneIdentityPackInput {

	public byte[] photoHQ;

	public String holderName;

	public Date holderBirth;

	public MapPhoneHolderSex holderSex;

	public Integer postalCode;

	public Integer postalCodeTemp;

	public String holderGeoCode;

	public String holderState;

	public MapPhoneHolderType holderType;

	public String additionalInfo;

	public byte[] serviceProviderSpecificData;

	public MapPhoneIdentityPackInput(byte[] photoHQ, String holderName, Date holderBirth, MapPhoneHolderSex holderSex,
			Integer postalCode, Integer postalCodeTemp, String holderGeoCode, String holderState,
			MapPhoneHolderType holderType, String additionalInfo, byte[] serviceProviderSpecificData) {
		this.photoHQ = photoHQ;
		this.holderName = holderName;
		this.holderBirth = holderBirth;
		this.holderSex = holderSex;
		this.postalCode = postalCode;
		this.postalCodeTemp = postalCodeTemp;
		this.holderGeoCode = holderGeoCode;
		this.holderState = holderState;
		this.holderType = holderType;
		this.additionalInfo = additionalInfo;
		this.serviceProviderSpecificData = serviceProviderSpecificData;
	}
}
