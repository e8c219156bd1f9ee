/*
 * Task context that also exposes the CppEngine used for processBlock calls.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.task.TaskInterfaces$ITaskContext;

public interface CppCommon$ICppContext
extends TaskInterfaces$ITaskContext
{	
	CppEngine getEngine();
}
