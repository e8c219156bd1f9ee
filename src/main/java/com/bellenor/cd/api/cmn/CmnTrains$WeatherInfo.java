/*
 * Holds a weather snapshot as an icon id, a text and an integer temperature, and can pass through
 * the coder. save writes the three fields in the same order the reading constructor reads them.
 * All fields are final, so an instance never changes after construction.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public class CmnTrains$WeatherInfo extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
	{
		@Override
		public CmnTrains$WeatherInfo create(ApiDataIO$ApiDataInput coder)
		{
			return new CmnTrains$WeatherInfo(coder);
		}

		@Override
		public CmnTrains$WeatherInfo[] newArray(int size)
		{
			return new CmnTrains$WeatherInfo[size];
		}
	};

	private final String iconId;
	private final String text;
	private final int temperature;

	public CmnTrains$WeatherInfo(String iconId, String text, int temperature)
	{
		this.iconId = iconId;
		this.text = text;
		this.temperature = temperature;
	}

	/**
	 * Read order is iconId, text, then temperature, matching save. Reordering either method alone
	 * would misread the stream.
	 */
	public CmnTrains$WeatherInfo(ApiDataIO$ApiDataInput coder)
	{
		this.iconId = coder.readString();
		this.text = coder.readString();
		this.temperature = coder.readInt();
	}

	/**
	 * Strings go through the string writer and the temperature through the int writer, so the
	 * reader must use readString twice and then readInt.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput coder, int flags)
	{
		coder.write(iconId);
		coder.write(text);
		coder.write(temperature);
	}

	public String getIconId()
	{
		return iconId;
	}

	public String getText()
	{
		return text;
	}

	public int getTemperature()
	{
		return temperature;
	}
}
