package cz.solretra.mapphonelib.db.model;

/**
 * State of a card account on this device: INACTIVE (created, not confirmed), ACTIVE_UNBOUND
 * (active, but not bound to this device), ACTIVE_BOUND (bound to this device), BLOCKED.
 */
public
enum AccountStatus
{
	INACTIVE,
	ACTIVE_UNBOUND,
	ACTIVE_BOUND,
	BLOCKED
}
