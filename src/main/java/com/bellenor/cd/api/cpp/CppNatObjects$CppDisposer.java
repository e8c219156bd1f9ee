/*
 * Collects native objects and disposes them together, newest first. run and runThrows each create
 * a disposer and hand it to a block. The block registers its native temporaries with addP and
 * passes on their pointers. The disposer is then disposed in finally, whether the block returns or
 * throws.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.base.CommonClasses$IDisposable;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;

public class CppNatObjects$CppDisposer implements CommonClasses$IDisposable {
    private ArrayList<CppNatObjects$ICppNatObj> cppObjects = new ArrayList<>();

    @Override
    public void dispose() {
        ArrayList<CppNatObjects$ICppNatObj> cppObjects = this.cppObjects;
        if (cppObjects != null) {
            // Objects registered later, which may have been built from earlier pointers, are
            // released before the earlier ones.
            for (int i = cppObjects.size() - 1; i >= 0; i--) {
                cppObjects.get(i).dispose();
            }

            cppObjects.clear();
            // Setting the list to null makes a second dispose a no-op; addP after dispose fails
            // with NullPointerException.
            this.cppObjects = null;
        }
    }

    public long addP(CppNatObjects$ICppNatObj list) {
        cppObjects.add(list);
        return list.getPointer();
    }

    public static long addP(ImmutableList.Builder<CppNatObjects$ICppNatObj> builder, CppNatObjects$ICppNatObj list) {
        builder.add(list);
        return list.getPointer();
    }

    public static <T> T run(CppNatObjects$ICppDisposerBlock<T> block) {
        CppNatObjects$CppDisposer disp = new CppNatObjects$CppDisposer();
        try {
            return block.using(disp);

        } finally {
            disp.dispose();
        }
    }

    /**
     * Like run, for a block that may throw TaskException; the exception passes through undeclared,
     * as CppEngine's blocks let it (callers up to createResultOffline catch it).
     */
    public static <T> T runThrows(CppNatObjects$ICppDisposerBlockThrows<T> block) {
        CppNatObjects$CppDisposer disp = new CppNatObjects$CppDisposer();
        try {
            return block.using(disp);

        } catch (TaskErrors$TaskException e) {
            // The catch lets runThrows leave out a throws clause. sneakyThrow never returns; its
            // return type only lets this line be written as a throw statement.
            throw CppNatObjects$CppDisposer.<RuntimeException>sneakyThrow(e);
        } finally {
            disp.dispose();
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
