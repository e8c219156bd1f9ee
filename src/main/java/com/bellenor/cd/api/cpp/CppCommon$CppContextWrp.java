/*
 * Holds a context together with a log tag and a task id, so that code running on the engine can
 * build success or error debug info without keeping the param and task objects. The first
 * constructor copies those two values out when the wrapper is created.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskParam;

public class CppCommon$CppContextWrp
{
    public final CppCommon$ICppContext context;
    public final String paramLogTag;
    public final String taskId;

    public CppCommon$CppContextWrp(CppCommon$ICppContext context, TaskInterfaces$ITaskParam param, TaskInterfaces$ITask task)
    {
        this(context, param.getLogTag(), task.getId());
    }
    public CppCommon$CppContextWrp(CppCommon$ICppContext context, String paramLogTag, String taskId)
    {
        this.context = context;
        this.paramLogTag = paramLogTag;
        this.taskId = taskId;
    }

    public TaskErrors$TaskErrorDebugInfo createDebugInfoOk()
    {
        return TaskErrors$TaskErrorDebugInfo.createOk(paramLogTag, taskId);
    }
    public TaskErrors$TaskErrorDebugInfo createDebugInfoErr()
    {
        // Records an error that has no exception and an empty note.
        return createDebugInfoErr(null, "");
    }
    public TaskErrors$TaskErrorDebugInfo createDebugInfoErr(Exception ex, String note)
    {
        return TaskErrors$TaskErrorDebugInfo.createErr(paramLogTag, taskId, ex, note);
    }
};
