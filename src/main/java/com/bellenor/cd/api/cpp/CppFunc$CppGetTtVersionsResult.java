/*
 * Holds the outcome of a timetable-versions request: the task error status from the base class,
 * plus the version list, which is null on the error path.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.google.common.collect.ImmutableList;

public class CppFunc$CppGetTtVersionsResult extends CppFuncBase$CppResult
{
	private final ImmutableList ttVersions;
	
    public CppFunc$CppGetTtVersionsResult(final CppFunc$CppGetTtVersionsParam param, final TaskErrors$ITaskError taskError, ImmutableList ttsVersions)
    {
    	super(param, taskError);
    	
    	this.ttVersions = ttsVersions;
    }
    
    
    /**
     * The raw list is returned under the element type CppFunc$CppTtVersion, which the OK path
     * fills in.
     */
    public ImmutableList<CppFunc$CppTtVersion> getTtVersions() { return ttVersions; }
}
