/*
 * Records one app run: start and end times plus the screens shown, in order. It can be written to
 * and read from the binary stream. It can also be turned into the JSON that the app info request
 * uploads, where each screen converts itself through its own createJSON.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsOthers$IpwsWasAppSession extends ApiBase$ApiParcelable
{
	public final DateTime dtAppStart;
	public final DateTime dtAppEnd;
	public final ImmutableList<IpwsOthers$IpwsWasScreen> aoScreens;
	
	

	public IpwsOthers$IpwsWasAppSession(DateTime dtAppStart, DateTime dtAppEnd, ImmutableList<IpwsOthers$IpwsWasScreen> aoScreens)
	{
		this.dtAppStart = dtAppStart;
		this.dtAppEnd = dtAppEnd;
		this.aoScreens = aoScreens;
	}
	
	/**
	 * Read order start, end, screens must match save.
	 */
	public IpwsOthers$IpwsWasAppSession(ApiDataIO$ApiDataInput in)
	{
		this.dtAppStart = in.readDateTime();
		this.dtAppEnd = in.readDateTime();
		this.aoScreens = in.readImmutableList(IpwsOthers$IpwsWasScreen.CREATOR);
	}

	
	
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
	{
		@Override
		public IpwsOthers$IpwsWasAppSession[] newArray(int size)
		{
			return new IpwsOthers$IpwsWasAppSession[size];
		}

		@Override
		public IpwsOthers$IpwsWasAppSession create(ApiDataIO$ApiDataInput in)
		{
			return new IpwsOthers$IpwsWasAppSession(in);
		}
	};
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{
		out.write(dtAppStart);
		out.write(dtAppEnd);
		out.write(aoScreens, flags);
	}

	
	
	public JSONObject createJSON() throws JSONException
	{
		JSONObject oJsonWasSession = new JSONObject();
		// Both times pass through the UTC conversion helper before being stored as JSON values.
		oJsonWasSession.put("dtAppStart", IpwsUtils.convertDateTimeToJSONProperUtc(dtAppStart));
		oJsonWasSession.put("dtAppEnd", IpwsUtils.convertDateTimeToJSONProperUtc(dtAppEnd));
		
		// Screens keep list order; no screens gives an empty aoScreens array rather than a missing
		// property.
		JSONArray oJsonWasScreens = new JSONArray();
		for(IpwsOthers$IpwsWasScreen screen : aoScreens)
		{
			oJsonWasScreens.put(screen.createJSON());
		}
		oJsonWasSession.put("aoScreens", oJsonWasScreens);
		
		return oJsonWasSession;
	}
}
