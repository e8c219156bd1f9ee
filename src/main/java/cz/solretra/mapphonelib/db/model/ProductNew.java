/*
 * Sugar ORM record for a product owned by an Account, which finds these rows by its id. It holds
 * type, status, validity dates, signed data with its signature, and transmission and warning
 * fields.
 */
package cz.solretra.mapphonelib.db.model;

import com.orm.SugarRecord;

import java.util.Date;

public
class ProductNew extends SugarRecord
{
	public
	Long productID;

	public
	ProductType type;
	public
	ProductStatus status;
	public
	Date createdWhen;
	public
	Date validFrom;
	public
	Date validTo;
	public
	Date overrunTo;
	public
	byte[] signedData;
	public
	byte[] signature;
	public
	String description;
	public
	Account account;
	public
	Boolean istransmitted;
	public
	Integer warningPeriod;
}
