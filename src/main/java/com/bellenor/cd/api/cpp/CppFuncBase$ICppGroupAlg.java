/*
 * Native algorithm object bound to one timetable group and its creating id.
 */
package com.bellenor.cd.api.cpp;

public interface CppFuncBase$ICppGroupAlg extends CppNatObjects$ICppNatObj {
    CppGroups$CppGroup getGroup();

    CppFuncBase$ICppGroupAlgId getGroupAlgId();
}
