/*
 * Plain task result that pairs a MapPhone task parameter with its error; subclasses add payloads.
 */
package com.bellenor.cd.app.common;

import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$ITaskError;

public class MapPhoneTasks$MpResult extends TaskCommon$TaskResult {

	public MapPhoneTasks$MpResult(MapPhoneTasks$MpParam param, TaskErrors$ITaskError error) {
		super(param, error);
	}
}
