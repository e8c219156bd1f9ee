package com.bellenor.cd.api.cpp;

import com.bellenor.liban.base.CommonClasses$IDisposable;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;

/**
 * Collects native objects registered through addP and disposes them together. After dispose the
 * list is null, so a later addP throws NullPointerException.
 */
public class CppNatObjects$CppDisposer implements CommonClasses$IDisposable {
    private ArrayList<CppNatObjects$ICppNatObj> cppObjects = new ArrayList<>();

    @Override
    public void dispose() {
        ArrayList<CppNatObjects$ICppNatObj> cppObjects = this.cppObjects;
        if (cppObjects != null) {
            // Disposes the newest object first, the reverse of registration order.
            for (int i = cppObjects.size() - 1; i >= 0; i--) {
                cppObjects.get(i).dispose();
            }

            cppObjects.clear();
            // Nulling the list makes a second dispose call do nothing.
            this.cppObjects = null;
        }
    }

    public long addP(CppNatObjects$ICppNatObj list) {
        cppObjects.add(list);
        return list.getPointer();
    }

    /**
     * Collects into a builder instead, for example to build the dependantObjects list a CppNatObj
     * accepts.
     */
    public static long addP(ImmutableList.Builder<CppNatObjects$ICppNatObj> builder, CppNatObjects$ICppNatObj list) {
        builder.add(list);
        return list.getPointer();
    }

    /**
     * Disposal runs even when the block throws, so the returned value must not keep using pointers
     * added to disp.
     */
    public static Object run(CppNatObjects$ICppDisposerBlock block) {
        CppNatObjects$CppDisposer disp = new CppNatObjects$CppDisposer();
        try {
            return block.using(disp);

        } finally {
            disp.dispose();
        }
    }

    public static Object runThrows(CppNatObjects$ICppDisposerBlockThrows block) {
        CppNatObjects$CppDisposer disp = new CppNatObjects$CppDisposer();
        try {
            return block.using(disp);

        } finally {
            disp.dispose();
        }
    }
}
