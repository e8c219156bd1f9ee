/*
 * Marker type for task results produced by native code.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.task.TaskInterfaces$ITaskResult;

public interface CppFuncBase$ICppResult extends TaskInterfaces$ITaskResult
{
}
