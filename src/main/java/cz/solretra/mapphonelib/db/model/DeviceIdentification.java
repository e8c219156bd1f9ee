/*
 * Sugar ORM record holding a device id, a time correction and a legal-note acceptance flag.
 */
package cz.solretra.mapphonelib.db.model;

import com.orm.SugarRecord;

public
class DeviceIdentification extends SugarRecord
{
	public
	String deviceId;
	public
	long timeCorrection;
	public
	boolean isLegalNoteAccepted;
}
