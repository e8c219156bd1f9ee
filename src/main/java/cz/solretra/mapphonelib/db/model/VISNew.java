/*
 * Sugar ORM record with a server id, a string and a validity window stored as epoch milliseconds.
 */
package cz.solretra.mapphonelib.db.model;

import com.orm.SugarRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public
class VISNew extends SugarRecord
{
	public
	String serverid;
	public
	String s;

	public
	long validfrom;

	public
	long validto;

	public
	void fill(String id, String s, String vf, String vt)
	{
		serverid = id;
		String format = "yyyyMMddHHmm";
		this.s = s;
		DateFormat simpleDateFormat = new SimpleDateFormat(format);
		// Both dates are read as yyyyMMddHHmm in the default time zone. If parsing fails, only the
		// trace is printed: id and s are already set, and any field not yet parsed keeps its old
		// value.
		try
		{
			validfrom = simpleDateFormat.parse(vf).getTime();
			validto = simpleDateFormat.parse(vt).getTime();
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
	}
}
