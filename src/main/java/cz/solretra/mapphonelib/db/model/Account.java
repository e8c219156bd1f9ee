/*
 * Persists a user account as a Sugar ORM record and finds the PIN keys, products and identity
 * packs whose account column holds this record's id. Those lookups call toString on getId(), so
 * the record must already have an id. When several child rows exist, the identity pack with the
 * highest parsed pack number and the PIN key with the latest creation time are chosen, and null is
 * returned when there are none.
 */
package cz.solretra.mapphonelib.db.model;

import com.orm.SugarRecord;

import cz.solretra.mapphonelib.api.MapPhoneIdentityPack;

import java.util.Date;
import java.util.List;

public
class Account extends SugarRecord
{
	public
	String userName;

	public
	AccountStatus status;
	public
	String publicKey;
	public
	Date lastSyncTimeStamp;
	public
	boolean isDefaultSelected;
	public
	Date endOfValidity;
	public
	String email;
	public
	String token;
	public
	String accesstoken;
	public
	String refreshtoken;

	public List<PINKey> getPINKeys()
	{
		return find(PINKey.class,"account = ?",new String[]{getId().toString()});
	}
	public List<ProductNew> getProducts()
	{
		return find(ProductNew.class,"account = ?",new String[]{getId().toString()});
	}
	public IdentityPack getIdentityPack()
	{
		List<IdentityPack> identityPacks = find(IdentityPack.class,"account = ?",new String[]{getId().toString()});
		if(identityPacks.isEmpty()) return null;
		// With several packs, each is parsed and the highest identityPackID wins. For ids 3, 7 and
		// 5 the pack with 7 is returned, and on a tie the first one found is kept.
		if(identityPacks.size()>1)
		{
			IdentityPack latest = null;
			int latestID = -1;
			for(IdentityPack identityPack:identityPacks)
			{
				MapPhoneIdentityPack parsed = identityPack.getParsed();
				if((latest==null)||(parsed.identityPackID>latestID))
				{
					latest = identityPack;
					latestID = parsed.identityPackID;
				}
			}
			return latest;
		}
		else
		{
			return identityPacks.get(0);
		}
	}
	public PINKey getCurrentPINKey()
	{
		PINKey latest = null;
		for(PINKey pinKey:getPINKeys())
		{
			// Only a strictly later createdWhen replaces the pick, so keys with equal times keep
			// the first one found.
			if((latest==null)||(latest.createdWhen.before(pinKey.createdWhen)))
				latest = pinKey;
		}
		return latest;
	}

	public
	Account()
	{
	}
	public
	Account(
			String userName,
			AccountStatus status,
			String publicKey,
			Date lastSyncTimeStamp,
			Date endOfValidity,
			boolean isDefaultSelected,
			String email,
			String token,
			String accesstoken,
			String refreshtoken
	)
	{
		this.userName = userName;
		this.status = status;
		this.publicKey = publicKey;
		this.lastSyncTimeStamp = lastSyncTimeStamp;
		this.isDefaultSelected = isDefaultSelected;
		this.endOfValidity = endOfValidity;
		this.email = email;
		this.token = token;
		this.accesstoken = accesstoken;
		this.refreshtoken = refreshtoken;
	}
}
