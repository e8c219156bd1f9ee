/*
 * Base for task parameters whose results come from native code. Every subclass reports the same
 * shared execution settings. The generic task result hooks are narrowed to two abstract methods:
 * result creation receives the context cast to the C++ context type, and error results receive
 * only the error.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;

public abstract class CppFuncBase$CppParam extends TaskCommon$TaskParam implements CppFuncBase$ICppParam {
    /**
     * One settings instance shared by all subclasses, named after this class's simple name.
     */
    public static final TaskCommon$TaskExecutionSettings TASK_EXECUTION_SETTINGS_CPP = new TaskCommon$TaskExecutionSettings(CppFuncBase$CppParam.class.getSimpleName(), true);

    public CppFuncBase$CppParam() {
    }

    public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext taskContext) {
        return TASK_EXECUTION_SETTINGS_CPP;
    }

    public TaskInterfaces$ITaskResult createResultUncached(TaskInterfaces$ITaskContext taskContext, TaskInterfaces$ITask task) {
        // The task context must implement `CppCommon$ICppContext`, or this cast throws
        // `ClassCastException`.
        return this.createResult((CppCommon$ICppContext)taskContext, task);
    }

    public TaskInterfaces$ITaskResult createErrorResult(TaskInterfaces$ITaskContext taskContext, TaskInterfaces$ITask task, TaskErrors$ITaskError error) {
        // The context and task are not passed on; subclasses build the error result from the error
        // alone.
        return this.createErrorResult(error);
    }

    protected abstract CppFuncBase$ICppResult createErrorResult(TaskErrors$ITaskError errors);

    protected abstract CppFuncBase$ICppResult createResult(CppCommon$ICppContext context, TaskInterfaces$ITask task);
}
