package com.bellenor.cd.api.cpp;

/**
 * Body for CppDisposer.runThrows; anything added to disp is disposed afterwards.
 */
public interface CppNatObjects$ICppDisposerBlockThrows {
    Object using(CppNatObjects$CppDisposer disp);
}
