/*
 * Wraps a native algorithm object created for a timetable group, keeping the group it runs on and
 * the id object that created it; native release is handed to a supplied delegate.
 */
package com.bellenor.cd.api.cpp;

public class CppFuncBase$CppGroupAlg extends CppNatObjects$CppNatObj implements CppFuncBase$ICppGroupAlg {
    private CppGroups$CppGroup group;
    private final CppFuncBase$ICppGroupAlgId groupAlgId;
    private final CppNatObjects$ICppExplDisposable disposeAlgDelegate;

    public CppFuncBase$CppGroupAlg(long pointer, CppGroups$CppGroup group, CppFuncBase$ICppGroupAlgId groupAlgId, CppNatObjects$ICppExplDisposable disposeAlgDelegate) {
        super(pointer);
        this.group = group;
        this.groupAlgId = groupAlgId;
        this.disposeAlgDelegate = disposeAlgDelegate;
    }

    /**
     * Passes the native pointer to the delegate for release, then drops the group reference, so
     * `getGroup` returns null afterwards.
     */
    protected void doDispose() {
        this.disposeAlgDelegate.dispose(this.getPointer());
        this.group = null;
    }

    public CppGroups$CppGroup getGroup() {
        return this.group;
    }

    public CppFuncBase$ICppGroupAlgId getGroupAlgId() {
        return this.groupAlgId;
    }
}
