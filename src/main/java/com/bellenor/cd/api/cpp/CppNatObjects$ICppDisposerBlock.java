/*
 * Code given to CppDisposer.run, with a disposer that is disposed afterwards.
 */
package com.bellenor.cd.api.cpp;

public interface CppNatObjects$ICppDisposerBlock<T> {
    T using(CppNatObjects$CppDisposer disp);
}
