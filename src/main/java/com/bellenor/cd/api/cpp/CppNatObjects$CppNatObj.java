/*
 * Base for a handle on a native pointer that is released at most once: dispose first disposes any
 * dependant objects, then calls the subclass's doDispose.
 */
package com.bellenor.cd.api.cpp;

import com.google.common.collect.ImmutableList;

public abstract class CppNatObjects$CppNatObj implements CppNatObjects$ICppNatObj {
    private long pointer;
    private boolean mustDispose;
    private ImmutableList<CppNatObjects$ICppNatObj> dependantObjects;

    public CppNatObjects$CppNatObj(long pointer) {
        this(pointer, true);
    }

    public CppNatObjects$CppNatObj(long pointer, boolean mustDispose) {
        this.pointer = pointer;
        this.mustDispose = mustDispose;
    }

    public CppNatObjects$CppNatObj(long pointer, boolean mustDispose, ImmutableList<CppNatObjects$ICppNatObj> dependantObjects) {
        this(pointer, mustDispose);
        // Dependants are released only inside the mustDispose branch of dispose, so they are
        // refused for handles that never dispose.
        if (!mustDispose && dependantObjects != null)
            throw new RuntimeException();

        this.dependantObjects = dependantObjects;
    }

    @Override
    public long getPointer() {
        return pointer;
    }

    @Override
    public void dispose() {
        if (pointer != 0 && mustDispose) {
            if (dependantObjects != null) {
                for (CppNatObjects$ICppNatObj no : dependantObjects) {
                    no.dispose();
                }
                dependantObjects = null;
            }

            doDispose();

            // Zeroing the pointer and clearing mustDispose make repeated dispose calls no-ops, and
            // getPointer returns 0 afterwards.
            pointer = 0;
            mustDispose = false;
        }
    }

    protected abstract void doDispose();
}
