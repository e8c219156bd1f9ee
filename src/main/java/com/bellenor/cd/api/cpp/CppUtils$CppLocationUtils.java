/*
 * Converts native location points to LocPoint and back, using latitude and longitude in millionths
 * of a degree. A zero native pointer reads as LocPoint.INVALID, and the dispose flag frees the
 * native point once its coordinates have been read.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.location.LocPoint;
import com.bellenor.tt.cg.an.wrp.WrpCommon$WrpLocation;

public abstract class CppUtils$CppLocationUtils {
	public static LocPoint getLocPointFromCpp(long natPoint, boolean dispose) {
		if (natPoint != 0) {			
			LocPoint result = new LocPoint(WrpCommon$WrpLocation.WrpLocPoint.getLatE6(natPoint),
					WrpCommon$WrpLocation.WrpLocPoint.getLonE6(natPoint));			
			if (dispose) {				
				WrpCommon$WrpLocation.dispose(natPoint);
			}			
			return result;
		} else {
			return LocPoint.INVALID;
		}
	}
	
	/**
	 * The returned wrapper owns the new native point, and disposing it calls the native location
	 * dispose, so the caller must dispose it.
	 */
	public static CppNatObjects$CppNatObj createCppLocPoint(LocPoint point) {
		return CppNatObjects$CppNatObjImpl.createMustDispose(WrpCommon$WrpLocation.WrpLocPoint.create(point.getLatitudeE6(),
				point.getLongitudeE6()), 
				new CppNatObjects$ICppExplDisposable() {
			public void dispose(long nativePointer) {
				WrpCommon$WrpLocation.dispose(nativePointer);
			}			
		});			
	}
}
