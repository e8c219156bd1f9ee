/*
 * Immutable value describing one timetable (ident, version number, name, last day) that can be
 * written through the API data stream and read back with CREATOR. Equality and hashing use all
 * four fields, any of which may be null except the version.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;

import org.joda.time.DateMidnight;

public class CppFunc$CppTtVersion extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
		@Override
		public CppFunc$CppTtVersion create(ApiDataIO$ApiDataInput input) 
		{
			return new CppFunc$CppTtVersion(input);
		}
		@Override
		public CppFunc$CppTtVersion[] newArray(int size) 
		{
			return new CppFunc$CppTtVersion[size];
		}
    };
    
    private final String ident;
    private final int version;
    private final String name;
    private final DateMidnight lastDay;
    
    
    public CppFunc$CppTtVersion(String ident, int version, String name, DateMidnight lastDay) 
    {
    	this.ident = ident;
    	this.version = version;
    	this.name = name;
        this.lastDay = lastDay;
	}

    /**
     * Reads fields in the same order save writes them: ident, version, name, lastDay; changing one
     * order without the other breaks reading.
     */
    public CppFunc$CppTtVersion(ApiDataIO$ApiDataInput input) 
    {
    	ident = input.readString();
    	version = input.readInt();
    	name = input.readString();
    	lastDay = input.readDateMidnight();
	}
    
	@Override
	public void save(ApiDataIO$ApiDataOutput dest, int flags) 
	{
    	dest.write(ident);
    	dest.write(version);
    	dest.write(name);
    	dest.write(lastDay);
    }
	
	
	public String getIdent() { return ident; }
	public int getVersion() { return version; }
	public String getName() { return name; }
	public DateMidnight getLastDay() { return lastDay; }

	
	@Override
	public int hashCode() 
	{
		// Combines the fields with a 17/29 multiply-add; the null-safe helper lets fields be null.
		int result = 17;
		
		result = result * 29 + EqualsUtils.hashCodeCheckNull(ident);
		result = result * 29 + version;
		result = result * 29 + EqualsUtils.hashCodeCheckNull(name);
		result = result * 29 + EqualsUtils.hashCodeCheckNull(lastDay);
		
		return result;
	}
	
	@Override
	public boolean equals(Object another) 
	{
		if (this == another) 
		{
            return true;
        }
		
		
		if (!(another instanceof CppFunc$CppTtVersion)) 
		{
            return false;
        }
 
		
		CppFunc$CppTtVersion a = (CppFunc$CppTtVersion)another;
		
		
		// Fields are compared null-safely, so two versions with null names are equal when the rest
		// match.
		return 
			EqualsUtils.equalsCheckNull(ident, a.ident) &&
			version == a.version &&
			EqualsUtils.equalsCheckNull(name, a.name) &&
			EqualsUtils.equalsCheckNull(lastDay, a.lastDay);
	}
}
