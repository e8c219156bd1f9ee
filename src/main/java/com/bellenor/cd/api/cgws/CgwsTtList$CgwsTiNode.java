/*
 * One catalogue entry. It is built either from the JSON reply or from the library's data stream,
 * and written back to the stream by save. The JSON constructor requires every key and throws
 * JSONException on any missing or mistyped value. The stream constructor and save must agree on
 * field order. Fields are public and final, and the link list is immutable when built from JSON.
 */
package com.bellenor.cd.api.cgws;

import com.bellenor.cd.api.cpp.CppUtils$CppDateTimeUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateMidnight;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgwsTtList$CgwsTiNode extends ApiBase$ApiParcelable
{
	public final String ident;
	public final String name;
	public final String imageId;
	public final int fileSize;
	public final int version;
	public final DateMidnight lastDay;
	public final ImmutableList<String> downloadLinks;
	
	public CgwsTtList$CgwsTiNode(JSONObject obj) throws JSONException
	{
		this.ident = obj.getString("Ident");
		this.name = obj.getString("Name");
		this.imageId = obj.getString("ImageId");
		this.fileSize = obj.getInt("FileSize");
		this.version = obj.getInt("Version");
		// The server sends the day as an integer, which CppDateTimeUtils converts to a date.
		this.lastDay = CppUtils$CppDateTimeUtils.getDateFromCpp(obj.getInt("LastDay"));
		
		ImmutableList.Builder<String> downloadLinksB = new ImmutableList.Builder<String>();
		{
			JSONArray array = obj.getJSONArray("DownloadLinks");
			// Links keep reply order, and an empty array yields an empty list.
			for (int i = 0; i < array.length(); i++)
				downloadLinksB.add(array.getString(i));
		}
		this.downloadLinks = downloadLinksB.build();
	}
	
	/**
	 * Rebuilds an entry from the data stream by delegating to the stream constructor.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public CgwsTtList$CgwsTiNode create(ApiDataIO$ApiDataInput in) { return new CgwsTtList$CgwsTiNode(in); } 
        @Override
        public CgwsTtList$CgwsTiNode[] newArray(int size) { return new CgwsTtList$CgwsTiNode[size]; }
    };
    
    /**
     * Reads ident, name, imageId, fileSize, version, lastDay and the links in exactly the order
     * save writes them. Adding a field means changing both methods.
     */
    public CgwsTtList$CgwsTiNode(ApiDataIO$ApiDataInput in)
	{
		this.ident = in.readString();
		this.name = in.readString();
		this.imageId = in.readString();
		this.fileSize = in.readInt();
		this.version = in.readInt();
		this.lastDay = in.readDateMidnight();
		this.downloadLinks = in.readStrings();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{
		// No superclass data is written first, so the stream holds only these seven values.
		out.write(this.ident);
		out.write(this.name);
		out.write(this.imageId);
		out.write(this.fileSize);
		out.write(this.version);
		out.write(this.lastDay);
		out.writeStrings(this.downloadLinks);
	}
}
