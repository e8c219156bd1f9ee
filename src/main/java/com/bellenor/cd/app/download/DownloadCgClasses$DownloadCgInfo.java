/*
 * Holds what is needed to download one offline data item (its key, display name, size and a single
 * link) and writes and reads it through the ApiParcelable save method and the CREATOR reader. The
 * private reader must mirror save field for field. It also accepts the older layout written by app
 * version 168 and older.
 */
package com.bellenor.cd.app.download;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public class DownloadCgClasses$DownloadCgInfo extends ApiBase$ApiParcelable
{
    public final DownloadCgClasses$DownloadCgKey key;
    public final String name;
    public final int fileSize;
    public final String downloadLink;

    
    public DownloadCgClasses$DownloadCgInfo(DownloadCgClasses$DownloadCgKey key, String name, int fileSize, String downloadLink)
    {
        this.key = key;
        this.name = name;
        this.fileSize = fileSize;
        this.downloadLink = downloadLink;
    }
    
    
    // Parcelable
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
        @Override public DownloadCgClasses$DownloadCgInfo create(ApiDataIO$ApiDataInput in) { return new DownloadCgClasses$DownloadCgInfo(in); }
        @Override public DownloadCgClasses$DownloadCgInfo[] newArray(int size) { return new DownloadCgClasses$DownloadCgInfo[size]; }
    };

    /**
     * Reads in the order save writes: key, name, size, link. Any change to save must be matched
     * here while keeping the version checks for older data.
     */
    private DownloadCgClasses$DownloadCgInfo(ApiDataIO$ApiDataInput in)
    {
    	key = (DownloadCgClasses$DownloadCgKey) in.readObject(DownloadCgClasses$DownloadCgKey.CREATOR);
    	// data saved by app version 168 and older have no name and a list of download links
    	name = in.getDataAppVersionCode() <= 168 ? "" : in.readString();
    	fileSize = in.readInt();
    	if (in.getDataAppVersionCode() <= 168)
    		downloadLink = in.readStrings().get(0);
    	else
    		downloadLink = in.readString();
    }

    @Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
    {
    	out.write(key, flags);
    	out.write(name);
    	out.write(fileSize);
    	out.write(downloadLink);
    }
}
