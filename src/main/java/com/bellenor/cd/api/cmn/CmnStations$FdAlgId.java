/*
 * Identifies the find-departures algorithm for a timetable group and builds it when asked. It
 * holds no state, so parcelling reads and writes nothing. Every instance equals every other and
 * all share one fixed hash code, so any instance serves as the same lookup key. createAlg creates
 * the native algorithm from the group's compiled component and pairs it with a callback that
 * releases that native object.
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
import com.bellenor.tt.cg.an.wrp.WrpFindDeparturesAlg;

public class CmnStations$FdAlgId extends ApiBase$ApiParcelable implements CppFuncBase$ICppGroupAlgId
{
	public static final ApiBase$ApiCreator<CmnStations$FdAlgId> CREATOR = new ApiBase$ApiCreator<CmnStations$FdAlgId>()
	{
		@Override public CmnStations$FdAlgId create(ApiDataIO$ApiDataInput input) { return new CmnStations$FdAlgId(input); }
		@Override public CmnStations$FdAlgId[] newArray(int length) { return new CmnStations$FdAlgId[length]; }
	};
	
	public CmnStations$FdAlgId() { }
	
	public CmnStations$FdAlgId(ApiDataIO$ApiDataInput input) { }

	@Override
	public void save(ApiDataIO$ApiDataOutput output, int version)	{ }

	@Override
	public int hashCode() {
		// The hash is constant because equals treats all instances as equal, and equal objects
		// must hash alike.
		return 48564153;
	}

	@Override
	public boolean equals(Object o)	{
		if (this == o) return true;
		if (!(o instanceof CmnStations$FdAlgId)) return false;
		return true;
	}

	@Override
	public CppFuncBase$ICppGroupAlg createAlg(final CppCommon$CppContextWrp context, CppGroups$CppGroup group) {
		// The native pointer is wrapped together with the group and this id, and the anonymous
		// disposable below is what frees it later.
		return new CppFuncBase$CppGroupAlg(
			WrpFindDeparturesAlg.create(group.getGroupComp(context).getPointer()),
			group, this,
			new CppNatObjects$ICppExplDisposable() {
				@Override public void dispose(long classPtr) { WrpFindDeparturesAlg.dispose(classPtr); }
			}
		);
	}

	@Override
	public int getAlgClass() { return 0; }
}
