package cz.solretra.mapphonelib.db.model;

/**
 * Status of a stored product, as the server sends it ("Status" of a product in syncProducts).
 * The names must match MapPhoneProductStatus, which is mapped by name.
 */
public
enum ProductStatus
{
	OK,
	CANCELLED,
	UNCONFIRMED
}
