/*
 * Native handle whose release is handed to a callback given at creation; any dependants are
 * disposed before the callback runs.
 */
package com.bellenor.cd.api.cpp;

import com.google.common.collect.ImmutableList;

public final class CppNatObjects$CppNatObjImpl extends CppNatObjects$CppNatObj {
    private final CppNatObjects$ICppExplDisposable doDisposeDelegate;

    public static CppNatObjects$CppNatObjImpl createMustDispose(long pointer, CppNatObjects$ICppExplDisposable doDisposeDelegate) {
        return createMustDispose(pointer, doDisposeDelegate, null);
    }

    public static CppNatObjects$CppNatObjImpl createMustDispose(long pointer, CppNatObjects$ICppExplDisposable doDisposeDelegate, ImmutableList<CppNatObjects$ICppNatObj> dependantObjects) {
        return new CppNatObjects$CppNatObjImpl(pointer, doDisposeDelegate, dependantObjects);
    }

    private CppNatObjects$CppNatObjImpl(long pointer, CppNatObjects$ICppExplDisposable doDisposeDelegate, ImmutableList<CppNatObjects$ICppNatObj> dependantObjects) {
        // A null delegate makes mustDispose false, so dispose never reaches doDispose and the null
        // is never dereferenced. A null delegate together with dependants makes the base
        // constructor throw.
        super(pointer, doDisposeDelegate != null, dependantObjects);
        this.doDisposeDelegate = doDisposeDelegate;
    }

    @Override
    protected void doDispose() {
        // Runs before the base class zeroes the pointer, so the delegate receives the live value.
        doDisposeDelegate.dispose(getPointer());
    }
}
