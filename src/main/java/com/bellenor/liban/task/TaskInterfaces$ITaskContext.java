package com.bellenor.liban.task;

import android.content.Context;

/**
 * What a running task may ask of the app: its Android context, language, country, mode and the
 * shared result cache. The app-wide GlobalContextLib implements it and is handed to every task.
 */
public interface TaskInterfaces$ITaskContext {
	Context getAndroidContext();
	/** Language of the app's current UI locale, e.g. "cs" or "en". */
	String getAppCurrentLangAbbrev();
	/** Country code of the user's primary locale, e.g. "CZ". */
	String getPrimaryCountryAbbrev();
	boolean getAppIsInProductionMode();
	TaskCommon$TaskCache getTaskCache();
}
