/*
 * Disposer block for runThrows, whose body may throw TaskException.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.task.TaskErrors$TaskException;

public interface CppNatObjects$ICppDisposerBlockThrows<T> {
    T using(CppNatObjects$CppDisposer disp) throws TaskErrors$TaskException;
}
