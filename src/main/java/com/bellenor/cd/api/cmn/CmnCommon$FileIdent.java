/*
 * Names a stored data file by a string id and an int type, and converts between that pair and a
 * file name of the form id|type.dat. createFromFileName reverses getFileName, so the two must
 * change together.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;

import java.io.File;

public class CmnCommon$FileIdent extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<CmnCommon$FileIdent>() {
		@Override public CmnCommon$FileIdent create(ApiDataIO$ApiDataInput in) { return new CmnCommon$FileIdent(in); }
		@Override public CmnCommon$FileIdent[] newArray(int size) { return new CmnCommon$FileIdent[size]; }
	};
	
	private final String id;
	private final int type;
	/**
	 * Built lazily in getFileName and not serialized, so a deserialized instance rebuilds it on
	 * first use.
	 */
	private String fileName;
	
	public CmnCommon$FileIdent(String id, int type)
	{
		this.id = id;
		this.type = type;
	}
	
	
	public CmnCommon$FileIdent(ApiDataIO$ApiDataInput in)
	{
		this.id = in.readString();
		this.type = in.readInt();
	}
	


	@Override
	public void save(ApiDataIO$ApiDataOutput dest, int flags)
	{
		dest.write(id);
		dest.write(type);
	}
	
	public int getType()
	{
		return type;
	}

	@Override
	public int hashCode()
	{
		// Hash and equality cover only id and type, the same fields that make up the file name.
		int result = 17;
		result = 29 * result + EqualsUtils.hashCodeCheckNull(id);
		result = 29 * result + type;
		return result;
	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof CmnCommon$FileIdent)) return false;
		CmnCommon$FileIdent rhs = (CmnCommon$FileIdent)obj;
		return EqualsUtils.equalsCheckNull(id, rhs.id) && type == rhs.type;
	}
	
	public String getFileName()
	{
		if (fileName == null)
			fileName = id + "|" + type + ".dat";
		return fileName;
	}
	
	public static CmnCommon$FileIdent createFromFileName(String fileName)
	{
		// Drops any directory prefix, then the extension after the last dot. For dir/abc|3.dat
		// this leaves abc|3, which gives id abc and type 3.
		int sInd = fileName.lastIndexOf(File.separatorChar);
		if (sInd >= 0)
			fileName = fileName.substring(sInd + 1);
		int dInd = fileName.lastIndexOf('.');
		if (dInd < 0)
			dInd = fileName.length();
		fileName = fileName.substring(0, dInd);
		// Splits on the last bar, so ids may themselves contain bars. With no bar, mInd is -1 and
		// substring throws; a non-numeric type makes parseInt throw NumberFormatException.
		int mInd = fileName.lastIndexOf('|');
		return new CmnCommon$FileIdent(fileName.substring(0, mInd), Integer.parseInt(fileName.substring(mInd + 1)));
	}
}
