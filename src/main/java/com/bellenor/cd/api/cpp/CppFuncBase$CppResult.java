/*
 * Base for native-backed task results, passing the parameter and a possibly null error up to the
 * generic task result.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$ITaskError;

public abstract class CppFuncBase$CppResult extends TaskCommon$TaskResult implements CppFuncBase$ICppResult {
    public CppFuncBase$CppResult(CppFuncBase$ICppParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }
}
