/*
 * Identifies one offline data item by its ident together with the isAcData flag, so the same ident
 * with different flags gives two distinct keys. It is stored through save and the CREATOR reader
 * and compared through equals and hashCode, both of which go through EqualsUtils null-checking
 * helpers for the ident.
 */
package com.bellenor.cd.app.download;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;

public class DownloadCgClasses$DownloadCgKey extends ApiBase$ApiParcelable
{
    public final String ident;
    public final boolean isAcData;
    
    public DownloadCgClasses$DownloadCgKey(String ident, boolean isAcData)
    {
        this.ident = ident;
        this.isAcData = isAcData;
    }
    
    
    // Parcelable
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
        @Override public DownloadCgClasses$DownloadCgKey create(ApiDataIO$ApiDataInput in) { return new DownloadCgClasses$DownloadCgKey(in); }
        @Override public DownloadCgClasses$DownloadCgKey[] newArray(int size) { return new DownloadCgClasses$DownloadCgKey[size]; }
    };

    /**
     * Field order must match save: ident, then isAcData.
     */
    private DownloadCgClasses$DownloadCgKey(ApiDataIO$ApiDataInput in)
    {
    	ident = in.readString();
        isAcData = in.readBoolean();
    }

    @Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
    {
    	out.write(ident);
        out.write(isAcData);
    }
    
	@Override
	public int hashCode() {
		// Combines the ident hash h and the flag b as 29*(29*17 + h) + b. For ident hash 0 and
		// isAcData true this gives 29*493 + 1 = 14298.
		final int prime = 29;
		int result = 17;
		result = prime * result + EqualsUtils.hashCodeCheckNull(ident);
		result = prime * result + (isAcData ? 1 : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		// instanceof also rejects null.
		if (!(obj instanceof DownloadCgClasses$DownloadCgKey))
			return false;

		DownloadCgClasses$DownloadCgKey other = (DownloadCgClasses$DownloadCgKey) obj;
		// Uses the same two fields as hashCode, so equal keys hash the same.
		return EqualsUtils.equalsCheckNull(ident, other.ident) && isAcData == other.isAcData;
	}
}
