/*
 * Identifies the find-journeys algorithm as a parcelable key with no state of its own: every
 * instance is equal to every other and hashes the same, so any instance can stand for the
 * algorithm. createAlg builds the native algorithm over the group's component and hands ownership
 * to a CppGroupAlg wrapper that frees it through the supplied dispose callback.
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
import com.bellenor.tt.cg.an.wrp.WrpFindJourneysAlg;

public class CmnFindJourneys$FjAlgId extends ApiBase$ApiParcelable implements CppFuncBase$ICppGroupAlgId {

	/**
	 * Rebuilds instances from stored data; nothing is read, which matches save writing nothing.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override public CmnFindJourneys$FjAlgId create(ApiDataIO$ApiDataInput inp) { return new CmnFindJourneys$FjAlgId(inp); }
        @Override public CmnFindJourneys$FjAlgId[] newArray(int size) { return new CmnFindJourneys$FjAlgId[size]; }
    };

	public CmnFindJourneys$FjAlgId() {
	}
	
	public CmnFindJourneys$FjAlgId(ApiDataIO$ApiDataInput inp) {
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
	}
	
	/**
	 * Equality depends only on the type, because there are no fields, so hashCode returns a
	 * constant to stay consistent with it.
	 */
	@Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CmnFindJourneys$FjAlgId))
            return false;
		return true;
	}
	@Override
	public int hashCode() {
		return 48564153;
	}

	@Override
	public int getAlgClass() {
		return 0;
	}

	@Override
	public CppFuncBase$ICppGroupAlg createAlg(CppCommon$CppContextWrp ctx, CppGroups$CppGroup group) {
		// The native algorithm is built from the pointer of the group's component resolved for
		// ctx; the returned pointer is owned by the wrapper and released through
		// WrpFindJourneysAlg.dispose.
		long cppAlg = WrpFindJourneysAlg.create(group.getGroupComp(ctx).getPointer());
		return new CppFuncBase$CppGroupAlg(cppAlg, group, this, new CppNatObjects$ICppExplDisposable() {
			@Override
			public void dispose(long pointer) {
				WrpFindJourneysAlg.dispose(pointer);
			}
		});
	}
	
}
