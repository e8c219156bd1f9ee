/*
 * Sugar ORM record holding a single SPZ string.
 */
package cz.solretra.mapphonelib.db.model;

import com.orm.SugarRecord;

public
class SPZ extends SugarRecord
{
	public
	String SPZ;
}
