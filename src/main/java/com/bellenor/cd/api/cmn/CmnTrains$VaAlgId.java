/*
 * Serves as a stateless key for the vehicle auto-complete algorithm of a group. It serializes to
 * nothing, and all instances are equal with one constant hash, so any instance matches another.
 * createAlg builds a native algorithm from the group's component pointer and wraps it with a
 * disposer. That disposer frees the pointer through the same wrapper class.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$CppGroupAlg;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlg;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlgId;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppExplDisposable;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.tt.cg.an.wrp.WrpVehAutoComplete$WrpVaAutoComplete;

public class CmnTrains$VaAlgId extends ApiBase$ApiParcelable implements CppFuncBase$ICppGroupAlgId {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public CmnTrains$VaAlgId create(ApiDataIO$ApiDataInput in) {
            return new CmnTrains$VaAlgId(in);
        }

        @Override
        public CmnTrains$VaAlgId[] newArray(int size) {
            return new CmnTrains$VaAlgId[size];
        }
    };

    public CmnTrains$VaAlgId() {
    }

    public CmnTrains$VaAlgId(ApiDataIO$ApiDataInput in) {
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
    }

    @Override
    public boolean equals(Object object) {
        // There are no fields, so any VaAlgId equals any other. The constant hashCode keeps
        // hashing consistent with this equality.
        return object instanceof CmnTrains$VaAlgId?true:false;
    }

    @Override
    public int hashCode() {
        return 5458641;
    }

    @Override
    public CppFuncBase$ICppGroupAlg createAlg(CppCommon$CppContextWrp ctx, CppGroups$CppGroup forGroup) {
        // The native algorithm is created from the pointer of the group's component. The returned
        // CppGroupAlg holds newAlgPtr and frees it through the dispose callback below.
        long newAlgPtr = WrpVehAutoComplete$WrpVaAutoComplete.createForCD(forGroup.getGroupComp(ctx).getPointer());
        return new CppFuncBase$CppGroupAlg(newAlgPtr, forGroup, this, new CppNatObjects$ICppExplDisposable() {
            @Override
            public void dispose(long pointer) {
                WrpVehAutoComplete$WrpVaAutoComplete.dispose(pointer);
            }
        });
    }

    @Override
    public int getAlgClass() {
        return 0;
    }
}
