package com.bellenor.liban.task;

import com.bellenor.liban.utils.EqualsUtils;

/**
 * Where a task runs. Tasks whose settings have the same name share one executor. A serial
 * executor runs its tasks one at a time in the order they were started (e.g. the native engine);
 * otherwise they run in parallel.
 */
public class TaskCommon$TaskExecutionSettings {
	private final String name;
	private final boolean serial;

	public TaskCommon$TaskExecutionSettings(String name, boolean serial) {
		this.name = name != null ? name : "";
		this.serial = serial;
	}

	public String getName() {
		return name;
	}

	public boolean isSerial() {
		return serial;
	}

	@Override
	public int hashCode() {
		return 29 * name.hashCode() + (serial ? 1 : 0);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof TaskCommon$TaskExecutionSettings)) return false;
		TaskCommon$TaskExecutionSettings lhs = (TaskCommon$TaskExecutionSettings)o;
		return EqualsUtils.equalsCheckNull(name, lhs.name) && serial == lhs.serial;
	}
}
