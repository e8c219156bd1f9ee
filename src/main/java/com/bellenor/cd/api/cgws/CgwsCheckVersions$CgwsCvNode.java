/*
 * One entry of the version-check reply, parsed eagerly from JSON: size, version, a last day
 * converted from the server's integer date, and a list of download links. A missing key or a wrong
 * type throws JSONException, which CgwsParam.createResult turns into an error result.
 */
package com.bellenor.cd.api.cgws;

import com.bellenor.cd.api.cpp.CppUtils$CppDateTimeUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateMidnight;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgwsCheckVersions$CgwsCvNode
{
	private final int fileSize;
	private final int version;
	private final DateMidnight lastDay;
	private final ImmutableList downloadLinks;
	
	public CgwsCheckVersions$CgwsCvNode(JSONObject obj) throws JSONException
	{
		this.fileSize = obj.getInt("FileSize");
		this.version = obj.getInt("Version");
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
	
	public int getFileSize() { return fileSize; }
	public int getVersion() { return version; }
	public ImmutableList<String> getDownloadLinks() { return downloadLinks; }
}
