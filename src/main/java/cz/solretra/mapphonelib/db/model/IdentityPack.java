/*
 * Stores one identity pack for an account as a Sugar ORM record: signed data, a photo and
 * confirmation details. getParsed builds a new MapPhoneIdentityPack from these fields on every
 * call, and Account relies on it to compare pack ids.
 */
package cz.solretra.mapphonelib.db.model;

import com.orm.SugarRecord;

import cz.solretra.mapphonelib.api.MapPhoneIdentityPack;

import java.util.Date;

public
class IdentityPack extends SugarRecord
{
	public
	Account account;
	public
	byte[] signedData;
	public
	byte[] photoHQ;
	public
	Date confirmationWhen;
	public
	String confirmationMessage;
	public
	String additionalInfo;
	public
	Date createdWhen;
	public
	MapPhoneIdentityPack getParsed()
	{
		return new MapPhoneIdentityPack(signedData,photoHQ,confirmationWhen,confirmationMessage,additionalInfo);
	}
}
