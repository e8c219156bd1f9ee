/*
 * Callback run with a context wrapper and a list of timetables.
 */
package com.bellenor.cd.api.cpp;

import com.google.common.collect.ImmutableList;

public interface CppFuncBase$ICppTtsBlock
{
	public Object process(CppCommon$CppContextWrp contextWrp, ImmutableList tts);
}
