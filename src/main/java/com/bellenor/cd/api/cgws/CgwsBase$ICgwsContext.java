/*
 * Marker context type for these calls; it adds nothing to the task context.
 */
package com.bellenor.cd.api.cgws;

import com.bellenor.liban.task.TaskInterfaces$ITaskContext;

public interface CgwsBase$ICgwsContext extends TaskInterfaces$ITaskContext {}
