/*
 * Sugar ORM record for a parking ticket, holding its zone, SPZ and validity window. It converts to
 * a MapPhoneTicket of type TICKET whose text joins the zone and the SPZ.
 */
package cz.solretra.mapphonelib.db.model;

import com.orm.SugarRecord;

import cz.solretra.mapphonelib.api.MapPhoneTicket;

import java.util.Date;

public
class ParkingTicket extends SugarRecord
{
	public
	Date validFrom;
	public
	Date validTo;
	public
	String SPZ;
	public
	String zone;

	public
	MapPhoneTicket toMapPhoneTicket()
	{
		return new MapPhoneTicket("ZONA : " + zone + " SPZ : " + SPZ, null, ProductType.TICKET, validFrom, validTo, null, 1L, null,
								  null, null, false
		);
	}
}
