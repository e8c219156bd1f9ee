/*
 * Releases the native object at a pointer; CppNatObjImpl.doDispose calls it.
 */
package com.bellenor.cd.api.cpp;

public interface CppNatObjects$ICppExplDisposable {
    void dispose(long ptr);
}
