/*
 * Task result that adds the fetched info to the base result; ikInfo is null when the query failed.
 */
package com.bellenor.cd.app.common;

import com.bellenor.liban.task.TaskErrors$ITaskError;

public class MapPhoneTasks$MpIkGetInfoResult extends MapPhoneTasks$MpResult {
	public final MapPhoneTasks$MpIkInfo ikInfo;

	public MapPhoneTasks$MpIkGetInfoResult(MapPhoneTasks$MpIkGetInfoParam param, TaskErrors$ITaskError error, MapPhoneTasks$MpIkInfo ikInfo) {
		super(param, error);
		this.ikInfo = ikInfo;
	}
}
