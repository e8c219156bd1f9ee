/*
 * Callback run with a context wrapper and one timetable group.
 */
package com.bellenor.cd.api.cpp;

public interface CppFuncBase$ICppGroupBlock<T> {
    T process(CppCommon$CppContextWrp contextWrp, CppGroups$CppGroup group);
}
