package cz.solretra.mapphonelib.db.model;

/**
 * Kind of a stored product, as the server sends it ("ProductType" of a product in syncProducts):
 * TICKET, IDP_TICKET and IDP_JIJ are tickets, PASSPORT a discount card pass, ZOO an external
 * product (admission).
 */
public
enum ProductType
{
	TICKET,
	PASSPORT,
	IDP_TICKET,
	IDP_JIJ,
	ZOO
}
