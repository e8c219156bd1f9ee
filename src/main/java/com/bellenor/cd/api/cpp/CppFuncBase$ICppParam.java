/*
 * Marker type for task parameters handled by native code.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.task.TaskInterfaces$ITaskParam;

public interface CppFuncBase$ICppParam extends TaskInterfaces$ITaskParam {
}
