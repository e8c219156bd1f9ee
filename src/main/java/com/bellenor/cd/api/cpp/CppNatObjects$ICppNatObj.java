/*
 * Disposable handle to a native object, exposed through its raw pointer.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.base.CommonClasses$IDisposable;

public interface CppNatObjects$ICppNatObj extends CommonClasses$IDisposable {
    long getPointer();
}
