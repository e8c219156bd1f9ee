/*
 * Loads a timetable definition from a file through native calls and copies its identity, version,
 * validity dates, flags, type, hash and language table into final Java fields during construction.
 * The heavier native layers are built only when asked for: the comp layer is built on the base
 * layer, which is built on the definition. They are released in reverse order, and dispose frees
 * comp, then base, then the definition. The static helpers check a file's CRC or hash natively,
 * and the temporary native path strings are freed when the disposer block ends.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.base.CommonClasses$IDisposable;
import com.bellenor.liban.base.CommonClasses$LargeHash;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.tt.cg.an.wrp.WrpTtDef;
import com.bellenor.tt.cg.an.wrp.WrpUtility;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class CppTts$CppTt implements CommonClasses$IDisposable {
	private final String ident;
	private final String identGroup;
	private final DateTime version;
	private final int versionInt;
	private final DateMidnight firstDay;
	private final DateMidnight lastDay;
	private final int infoFlags;
	private final int ttType;
	private final int ttCatId;
	private final int dataFormatVersionMajor;
	private final CommonClasses$LargeHash hash;
	private final ImmutableMap<String, Integer> langAbbrevToInd;
	
	private final String fileName;
	private CppTts$CppTtDef ttDef;
	private CppTts$CppTtBase ttBase;
	private CppTts$CppTtComp ttComp;
	
	public static CppTts$CppTt create(final CppCommon$CppContextWrp cppContext, 
			final String filePathFull) throws TaskErrors$TaskException {
		return new CppTts$CppTt(cppContext, filePathFull);
	}
	
	private CppTts$CppTt(final CppCommon$CppContextWrp cppContext, 
			final String filePathFull) throws TaskErrors$TaskException {
		// fileName must be set before the definition is created, because CppTtDef.create reads it
		// back through tt.getFileName() to open the file.
		this.fileName = filePathFull;
		this.ttDef = CppTts$CppTtDef.create(cppContext, this);
		
		// Passing true frees each native string once it has been copied into Java.
		ident = CppUtils$CppStringUtils.getFromCpp(WrpTtDef.getIdentS(ttDef.getPointer()), true);
		identGroup = CppUtils$CppStringUtils.getFromCpp(WrpTtDef.getIdentGroupS(ttDef.getPointer()), true);
		version = CppUtils$CppDateTimeUtils.getDateTimeFromCpp(WrpTtDef.getVersionDateTime(ttDef.getPointer()));
		// The raw native value from which version was decoded is kept as well, so callers can
		// compare or pass it on without converting again.
		versionInt = WrpTtDef.getVersionDateTime(ttDef.getPointer());
		firstDay = CppUtils$CppDateTimeUtils.getDateFromCpp(WrpTtDef.getFirstDay(ttDef.getPointer()));
		lastDay = CppUtils$CppDateTimeUtils.getDateFromCpp(WrpTtDef.getLastDay(ttDef.getPointer()));
		infoFlags = WrpTtDef.getFlags(ttDef.getPointer());
		ttType = WrpTtDef.getTtType(ttDef.getPointer());
		ttCatId = WrpTtDef.getTtCatId(ttDef.getPointer());
		dataFormatVersionMajor = WrpTtDef.getDataFormatVersion(ttDef.getPointer());
		
		// The buffer is sized by the native hash length and then filled by the native call.
		final byte[] hashBytes = new byte[WrpTtDef.getHashLength(ttDef.getPointer())];
		WrpTtDef.getHash(ttDef.getPointer(), hashBytes);
		hash = new CommonClasses$LargeHash(hashBytes);
		
		// Maps each language abbreviation to its position in the native language list. If an
		// abbreviation appears twice, HashMap.put keeps the later index.
		final Map<String, Integer> langAbbrevToInd = new HashMap<String, Integer>();
		final int langsLen = WrpTtDef.WrpLangs.getLength(ttDef.getPointer());
		for (int i = 0; i < langsLen; ++i) {
			langAbbrevToInd.put(CppUtils$CppStringUtils.getFromCpp(
					WrpTtDef.WrpLangs.getAbbrevS(ttDef.getPointer(), i), true), i);
		}
		this.langAbbrevToInd = ImmutableMap.copyOf(langAbbrevToInd);
	}
	
	public String getIdent() {
		return ident;
	}
	
	public DateTime getVersion() {
		return version;
	}
	
	public int getVersionInt() {
		return versionInt;
	}
	
	public DateMidnight getLastDay() {
		return lastDay;
	}
	
	public CommonClasses$LargeHash getHash() {
		return hash;
	}
		
	public String getFileName() {
		return fileName;
	}	
	
	public int getInfoFlags() {
		return infoFlags;
	}
	
	public CppTts$CppTtDef getTtDef() {
		return ttDef;
	}
	
	/**
	 * The base layer is created on first use and reused until releaseBaseComp or dispose clears
	 * it.
	 */
	public CppTts$CppTtBase getTtBase(final CppCommon$CppContextWrp cppContext) {
		if (ttBase == null) {
			ttBase = CppTts$CppTtBase.create(cppContext, ttDef);
		}
		return ttBase;
	}
	
	/**
	 * Asking for comp first creates base if it is missing, because comp is built on top of base.
	 */
	public CppTts$CppTtComp getTtComp(final CppCommon$CppContextWrp cppContext) {
		if (ttComp == null) {
			ttComp = CppTts$CppTtComp.create(cppContext, getTtBase(cppContext));
		}
		return ttComp;
	}
	
	/**
	 * A current language that is not in the table falls back to index 0, the first native
	 * language.
	 */
	public int getCurrentLangIndex(final CppCommon$ICppContext appContext) {
		final String lang = appContext.getAppCurrentLangAbbrev();
		if (langAbbrevToInd.containsKey(lang))
			return langAbbrevToInd.get(lang);
		else
			return 0;
	}
	
	/**
	 * Uses the same fallback to index 0 for unknown or null abbreviations, and the native
	 * multi-string is freed after the name is read.
	 */
	public String GetName(final String lang) {
		int langInd = 0;
		if (langAbbrevToInd.containsKey(lang))
			langInd = langAbbrevToInd.get(lang);
		return CppUtils$CppMStringUtils.getFromCpp(WrpTtDef.getNameMs(ttDef.getPointer()), langInd, true);
	}
	
	public void releaseComp() {
		if (ttComp != null) {
			ttComp.dispose();
			ttComp = null;
		}
	}
	
	public void releaseBaseComp() {
		// Comp is released before base because it was created from base.
		releaseComp();		
		if (ttBase != null) {
			ttBase.dispose();
			ttBase = null;
		}
	}
	
	@Override
	public void dispose() {
		// After the first call ttDef is null, so calling dispose again does nothing.
		if (ttDef != null) {
			releaseBaseComp();
			ttDef.dispose();
			ttDef = null;
		}
	}
	
	public static boolean checkTimetableCRC(final String filePathFull) {
		return CppNatObjects$CppDisposer.run(new CppNatObjects$ICppDisposerBlock<Boolean>() {			
			@Override public Boolean using(CppNatObjects$CppDisposer cppDisposer) {
				return WrpUtility.checkTimetableCRC(cppDisposer.addP(CppUtils$CppStringUtils.create(filePathFull)));
			}
		});
	}
	
	public static boolean checkSameHash(final String filePathFull, final byte[] hash) {
		return CppNatObjects$CppDisposer.run(new CppNatObjects$ICppDisposerBlock<Boolean>() {			
			@Override public Boolean using(CppNatObjects$CppDisposer cppDisposer) {
				return WrpUtility.checkSameHash(cppDisposer.addP(CppUtils$CppStringUtils.create(filePathFull)), hash);
			}
		});
	}
}
