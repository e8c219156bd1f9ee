/*
 * Returns the ident, version number, name in the app's current language and last day of each
 * timetable, read after the engine rescans its files and listed in the engine's sorted order. The
 * error result carries no list.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

public class CppFunc$CppGetTtVersionsParam extends CppFuncBase$CppParam
{
	@Override
    public CppFunc$CppGetTtVersionsResult createResult(CppCommon$ICppContext context, TaskInterfaces$ITask task)
    {
		return (CppFunc$CppGetTtVersionsResult)context.getEngine().processBlockAfterRefreshigTts(new CppCommon$CppContextWrp(context, this, task), 
				new CppFuncBase$ICppTtsBlock()
		{
			@Override
			public CppFunc$CppGetTtVersionsResult process(CppCommon$CppContextWrp contextWrp, ImmutableList ttsList)
			{
				ImmutableList.Builder builder = ImmutableList.builder();
				
				for(Iterator it = ttsList.iterator(); it.hasNext();)
				{
					CppTts$CppTt tt = (CppTts$CppTt)it.next();
					
					builder.add(new CppFunc$CppTtVersion(tt.getIdent(), tt.getVersionInt(), 
							tt.GetName(contextWrp.context.getAppCurrentLangAbbrev()), tt.getLastDay()));
				}
				
				
				// All timetables go into one OK result; a failing getter propagates out of the
				// block instead.
				return new CppFunc$CppGetTtVersionsResult(CppFunc$CppGetTtVersionsParam.this, 
						TaskErrors$BaseError.createOk(contextWrp.createDebugInfoOk()), builder.build());
			}
		});
    }
	
	@Override
	public CppFunc$CppGetTtVersionsResult createErrorResult(TaskErrors$ITaskError taskError)
	{
		// The version list is null in this case, so callers must check the error before reading
		// it.
		return new CppFunc$CppGetTtVersionsResult(this, taskError, null);
	}
}
