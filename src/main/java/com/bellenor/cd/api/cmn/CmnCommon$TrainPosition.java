/*
 * Holds live position and delay data for one train and formats delay text for display.
 * convertFromIpws maps IPWS train position records into an immutable list, parsing their arrival
 * and departure time strings. A delay of Integer.MIN_VALUE means the minutes are unknown. In every
 * text method a non-empty delay message takes priority over the minutes.
 */
package com.bellenor.cd.api.cmn;

import android.content.Context;
import android.text.TextUtils;

import com.bellenor.cd.api.R$string;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsTrainPos;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.DateTime;

public class CmnCommon$TrainPosition extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<CmnCommon$TrainPosition>() {
		@Override public CmnCommon$TrainPosition create(ApiDataIO$ApiDataInput in) { return new CmnCommon$TrainPosition(in); }
		@Override public CmnCommon$TrainPosition[] newArray(int size) { return new CmnCommon$TrainPosition[size]; }
	};
	
	private final String type;
	private final String number;
	private final String name;
	private final String destination;
	private final String position;
	private final DateTime actualArr;
	private final DateTime actualDep;
	/**
	 * Integer.MIN_VALUE when unknown; other negative values are kept as given.
	 */
	private final int delayMinutes;
	private final String delayMsg;
	private final boolean delayAnticipated;
	private final boolean diversion;
	private final int nextStationInd;
	private final boolean notDispatched;
	
	

	public CmnCommon$TrainPosition(String type, String number, String name, String destination, String position, DateTime actualArr, DateTime actualDep, int delayMinutes, String delayMsg, boolean delayAnticipated, boolean diversion, int nextStationInd, boolean notDispatched)
	{
		this.type = type;
		this.number = number;
		this.name = name;
		this.destination = destination;
		this.position = position;
		this.actualArr = actualArr;
		this.actualDep = actualDep;
		this.delayMinutes = delayMinutes;
		this.delayMsg = delayMsg;
		this.delayAnticipated = delayAnticipated;
		this.diversion = diversion;
		this.nextStationInd = nextStationInd;
		this.notDispatched = notDispatched;
	}
	
	
	
	public CmnCommon$TrainPosition(ApiDataIO$ApiDataInput in)
	{
		this.type = in.readString();
		this.number = in.readString();
		this.name = in.readString();
		this.destination = in.readString();
		this.position = in.readString();
		this.actualArr = in.readDateTime();
		this.actualDep = in.readDateTime();
		this.delayMinutes = in.readInt();
		this.delayMsg = in.readString();
		this.delayAnticipated = in.readBoolean();
		this.diversion = in.readBoolean();
		this.nextStationInd = in.readInt();
		// Data whose app version code is at most 165 lacks this flag, so it defaults to false.
		// Every other field is read in the order save writes it.
		this.notDispatched = in.getDataAppVersionCode() <= 165 ? false : in.readBoolean(); 
	}
	


	/**
	 * The field order must match the stream constructor, with notDispatched last.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput dest, int flags)
	{
		dest.write(type);
		dest.write(number);
		dest.write(name);
		dest.write(destination);
		dest.write(position);
		dest.write(actualArr);
		dest.write(actualDep);
		dest.write(delayMinutes);
		dest.write(delayMsg);
		dest.write(delayAnticipated);
		dest.write(diversion);
		dest.write(nextStationInd);
		dest.write(notDispatched);
	}
	
	public String getType() { return type; }
	public String getNumber() { return number; }
	public String getName() { return name; }
	public String getDestination() { return destination; }
	public String getPosition() { return position; }
	public DateTime getActualArr() { return actualArr; }
	public DateTime getActualDep() { return actualDep; }
	
	public int getDelayMinutes() { return delayMinutes; }	
	public boolean getNotDispatched() { return notDispatched; }
	
	/**
	 * Validity excludes only the unknown marker, so 0 and negative minutes count as valid.
	 */
	public boolean isValidMinutes() { return delayMinutes != Integer.MIN_VALUE; }
	/**
	 * Five minutes or more counts as a long delay; the unknown marker never does, because it is
	 * negative.
	 */
	public boolean isLongDelay() { return delayMinutes >= 5; }
	/**
	 * Examples: unknown gives 0 from both this method and getDelayMinutesValidNotNegative; -3
	 * gives -3 and 0; 7 gives 7 from both.
	 */
	public int getDelayMinutesValid() { return (delayMinutes == Integer.MIN_VALUE) ? 0 : delayMinutes; }
	public int getDelayMinutesValidNotNegative() { return Math.max(0, delayMinutes); }
	/**
	 * Text can be produced when there is a message or known minutes; otherwise generateDelayText
	 * returns an empty string.
	 */
	public boolean canGenerateText() { return !TextUtils.isEmpty(delayMsg) || isValidMinutes(); }
	
	
	public boolean isPositiveDelay()
	{
		// Counts a message as a positive delay even when the minutes are zero or unknown.
		return !TextUtils.isEmpty(delayMsg) || delayMinutes > 0;
	}
	
	
	/**
	 * Tries, in order: the message, then positive minutes inserted into the ^d^ placeholder, then
	 * the zero text for known non-positive minutes, and finally an empty string. For a 12-minute
	 * delay the placeholder becomes 12.
	 */
	public String generateDelayText(Context ctx)
	{
		if (!TextUtils.isEmpty(delayMsg))
			return delayMsg;
		else if (delayMinutes > 0)
			return ctx.getString(R$string.delay_positive_value).replace("^d^", String.valueOf(delayMinutes));
		else if (isValidMinutes())
			return ctx.getString(R$string.delay_zero);
		else
			return "";
	}
	
	
	public String generateShortDelayText(Context ctx)
	{
		return generateShortDelayText(ctx, delayMsg, delayMinutes);
	}

	
	/**
	 * Same priority as generateDelayText, in compact form. Positive minutes are followed by the
	 * minute abbreviation, so 12 gives 12 and the abbreviation. Known zero or negative minutes
	 * give the short zero text.
	 */
	public static String generateShortDelayText(Context ctx, String delayMsg, int delayMinutes)
	{
		if (!TextUtils.isEmpty(delayMsg))
			return delayMsg;
		else if (delayMinutes > 0)
			return delayMinutes + " " + ctx.getString(R$string.minute_abbrev);
		else if (delayMinutes != Integer.MIN_VALUE)
			return ctx.getString(R$string.delay_zero_short);
		else
			return "";
	}

	
	
	
	/**
	 * Every element must be an IpwsCommon$IpwsTrainPos, or the cast throws. sNum2 becomes the name
	 * and sDelay the delay message, while the time strings go through parseDateTime.
	 */
	public static ImmutableList convertFromIpws(List trainPosList)
	{
		ImmutableList.Builder b = ImmutableList.builder();
		for (Object _trainPos : trainPosList)
		{
			IpwsCommon$IpwsTrainPos trainPos = (IpwsCommon$IpwsTrainPos)_trainPos;
			b.add(new CmnCommon$TrainPosition(
				trainPos.sType,
				trainPos.sNum1,
				trainPos.sNum2,
				trainPos.sDestination,
				trainPos.sPosition,
				parseDateTime(trainPos.sActualArr),
				parseDateTime(trainPos.sActualDep),
				trainPos.iDelay,
				trainPos.sDelay,
				trainPos.bDelayAnticipated,
				trainPos.bDiversion,
				trainPos.iNextStation,
				trainPos.bNotDispatched));
		}
		
		return b.build();
	}	
	
	
	
	private static DateTime parseDateTime(String str)
	{
		// Empty or null input yields the minimum time sentinel without logging.
		if (TextUtils.isEmpty(str))
			return TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
		
		// expected format: "dd. MM. yyyy HH:mm"
		
		try
		{
			// Splitting on single spaces must give exactly four parts: the day with a trailing
			// dot, the month with a trailing dot, the year, and HH:mm.
			String[] beforeTime = str.split(" ");
			if (beforeTime.length != 4) throw new RuntimeException("Parse error");
			
			String[] time = beforeTime[3].split(":");
			if (time.length != 2) throw new RuntimeException("Parse error");
			
			String day = beforeTime[0];
			if (!day.endsWith(".")) throw new RuntimeException("Parse error");
			day = day.substring(0, day.length() - 1);
			
			String month = beforeTime[1];
			if (!month.endsWith(".")) throw new RuntimeException("Parse error");
			month = month.substring(0, month.length() - 1);
			
			// Built in the default time zone. Any failed check or number parse is caught below,
			// logged, and turned into the minimum time sentinel.
			return new DateTime(Integer.parseInt(beforeTime[2]),
				Integer.parseInt(month),
				Integer.parseInt(day),				
				Integer.parseInt(time[0]),
				Integer.parseInt(time[1]));
		}
		catch (Exception e)
		{
			LogUtils.e("TrainPosition", "Couldn't parse train position actual arr/dep time", e);
			return TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
		}
	}
	
	
	
}
