/*
 * Identifies an algorithm class and creates its instance for a group.
 */
package com.bellenor.cd.api.cpp;

public interface CppFuncBase$ICppGroupAlgId {
    int getAlgClass();

    CppFuncBase$ICppGroupAlg createAlg(CppCommon$CppContextWrp contextWrp, CppGroups$CppGroup group);
}
