/*
 * Callback run with a group algorithm matching the given id.
 */
package com.bellenor.cd.api.cpp;

public interface CppFuncBase$ICppGroupAlgBlock<T> {
    CppFuncBase$ICppGroupAlgId getGroupAlgId();

    T process(CppCommon$CppContextWrp contextWrp, CppFuncBase$ICppGroupAlg groupAlg);
}
