/*
 * Keeps a registry of timetable files (.cg) from the app's external and internal cg directories,
 * loaded as CppTt objects keyed by ident, and gives callers either the sorted timetable list or
 * one shared group built from it. Construction copies bundled cg assets into the cg directory,
 * then scans both directories. Moving a downloaded temp file into place, deleting a file, or
 * running a tts block rescans, dropping entries whose file vanished or whose hash changed and
 * loading new files. Any change disposes the cached group and its algorithms, which are rebuilt
 * lazily on the next group request. Public entry points are synchronized on the engine, so the
 * map, the cached group and the files are used by one thread at a time.
 */
package com.bellenor.cd.api.cpp;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.base.CommonClasses$IDisposable;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class CppEngine
{		
    private static final String TAG = CppEngine.class.getSimpleName();

	/**
	 * Picks out timetable files when scanning a cg directory.
	 */
	private final static FilenameFilter FILE_NAME_FILTER_CG = new FilenameFilter() 
	{
		@Override
		public boolean accept(File dir, String filename) 
		{
			return filename.endsWith(".cg");
		}
	};
	/**
	 * Matches every stop-trips cache file, whichever timetable it belongs to, so the newest-first
	 * pruning counts them all together.
	 */
	private final static FilenameFilter MSTOPTRIPS_CACHE_FILE_NAME_FILTER = new FilenameFilter() 
	{
		@Override
		public boolean accept(File dir, String filename) 
		{
			return filename.endsWith(".stc");
		}
	};
	
	private final CppCommon$ICppContext context;
	/**
	 * Keyed by the timetable's own ident, not the file name, so two files with the same ident
	 * never both stay loaded.
	 */
	private final HashMap<String, CppTts$CppTt> allTts = new HashMap<String, CppTts$CppTt>();
	/**
	 * Built lazily by loadGroup; set to null whenever the loaded timetables change, because the
	 * group holds the old ones.
	 */
	private CppGroupWithAlgs currGroup;
	
	
	public CppEngine(CppCommon$ICppContext context)
	{
		this.context = context;
		
		CppCommon$CppContextWrp contextWrp = new CppCommon$CppContextWrp(context, "", "CppEngine:create");
		
		// Assets are extracted before the first scan so a fresh install starts with the bundled
		// timetables.
		extractAssetCgs(contextWrp);
		
		try { refreshAllTts(contextWrp); }
		catch (Exception e)
		{
			// TaskException may reach here without being declared; anything else propagates
			if (!(e instanceof TaskErrors$TaskException))
				throw sneakyThrow(e);
			LogUtils.e(TAG, "Exception while refreshing all tts, while creating CppEngine", e);
		}
	}
	
	
	/**
	 * Looks in external storage first, then internal, sharing a cap of stored cache files between
	 * them. The internal directory is always pruned, but its path is used only when external
	 * storage gave none, either because it is unmounted or has under 15 MiB free. An empty string
	 * means no cache file should be written.
	 */
	synchronized String getMStopTripsCacheFilePathOrEmptyString(CppTts$CppTt tt)
	{
		String ttHashStr = tt.getHash().toString();
		// Cap passed to the pruning step; it keeps indices 0 to maxt, so up to 11 files survive in
		// the first directory scanned.
		int maxt = 10;
		
		String path = "";
		
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
        	CommonClasses$Couple<Integer, String> r = getMStopTripsFilePathOrEmptyString(
        			context.getAndroidContext().getExternalFilesDir("stc"), tt.getIdent(), ttHashStr, maxt);
        	
        	// Carries the remaining cap over, e.g. 14 external files give min(14, 10) = 10 for the
        	// internal pass.
        	maxt = r.getFirst();
			path = r.getSecond();
        }
        
        CommonClasses$Couple<Integer, String> r = getMStopTripsFilePathOrEmptyString(
        		context.getAndroidContext().getDir("stc", Context.MODE_PRIVATE), tt.getIdent(), ttHashStr, maxt);
        
        if(TextUtils.isEmpty(path))
        {
        	path = r.getSecond();
        }
		
		return path;
	}
	
	public synchronized boolean isAnyTt()
	{
		return allTts.size() > 0;
	}
	
	public synchronized int getTtsCount()
	{
		return allTts.size();
	}
	
	/**
	 * The temp file lives in cgtmp on the same storage choice as the final cg directory, chosen by
	 * the same mounted check.
	 */
	public synchronized String getCgTempFilePath(String ident)
	{
        String fileName = ident + ".cgt";
		
		String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File extDir = context.getAndroidContext().getExternalFilesDir("cgtmp");
            path = new File(extDir, fileName).getPath();
        }
        else
        {
            File intDir = context.getAndroidContext().getDir("cgtmp", Context.MODE_PRIVATE); 
            path = new File(intDir, fileName).getPath();
        }
        
        return path;
	}

	/**
	 * Validates and installs a downloaded timetable: the temp file must exist and pass the CRC
	 * check, then it replaces any file with the same ident by rename, and the CRC is checked again
	 * on the result. Every failure ends as a TaskException thrown unchecked; any other exception
	 * is logged and replaced by an unknown-error TaskException.
	 */
	public synchronized void moveCgTempFileToCgDir(String method, String contextState, String tempAllCgFilePath, String ident, boolean logTt)
	{
		CppCommon$CppContextWrp contextWrp = new CppCommon$CppContextWrp(context, method, contextState);
		
		String fileName = ident + ".cg";
		
        File newFile;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File extDir = context.getAndroidContext().getExternalFilesDir("cg");
            newFile = new File(extDir, fileName);
        }
        else
        {
            File intDir = context.getAndroidContext().getDir("cg",Context.MODE_PRIVATE); 
            newFile = new File(intDir, fileName);
        }
        
        try
        {
        	File tempFile = new File(tempAllCgFilePath);
        	
        	if(!tempFile.exists())
        	{
        		throw new TaskErrors$TaskException(CppFuncBase$CppError.createMoveCgTempErrMove(
        				contextWrp.createDebugInfoErr(null, "moveCgTempFileToCgDir failed: seems that tmp file does not exist"), ident));
        	}
        	
        	if(!CppTts$CppTt.checkTimetableCRC(tempAllCgFilePath))
        	{
        		throw new TaskErrors$TaskException(CppFuncBase$CppError.createMoveCgTempErrCrc(
        				contextWrp.createDebugInfoErr(null, "moveCgTempFileToCgDir failed: tmp file CRC check failed"), ident));
        	}
        	
        	// The old file is removed first so the rename has a free target name.
        	if(newFile.exists())
        	{
        		newFile.delete();
        	}
        	
        	if(!tempFile.renameTo(newFile))
        	{
        		throw new TaskErrors$TaskException(CppFuncBase$CppError.createMoveCgTempErrMove(
        				contextWrp.createDebugInfoErr(null, "moveCgTempFileToCgDir failed: rename failed"), ident));
        	}
        	
        	// The CRC is checked again after the rename, and a file that fails it is removed so it
        	// cannot be loaded.
        	if(!CppTts$CppTt.checkTimetableCRC(newFile.getPath()))
        	{
        		LogUtils.e(TAG, "moveCgTempFileToCgDir failed: cg file CRC check failed - deleting");
        		
        		boolean delResult = newFile.delete();
        		LogUtils.d(TAG, "moveCgTempFileToCgDir: delete result: " + delResult);
        		
                // Rescans before throwing, so the registry stops holding a timetable whose file
                // was just removed.
                refreshAllTts(contextWrp);
                
        		throw new TaskErrors$TaskException(CppFuncBase$CppError.createMoveCgTempErrCrc(
        				contextWrp.createDebugInfoErr(null, "moveCgTempFileToCgDir failed: cg file CRC check failed - deletion result: " + delResult), ident));
        	}
        	
        	// Loads the new file into the registry; a same-ident entry is replaced only if the new
        	// version is later.
        	refreshAllTts(contextWrp);
        	

        	// Builds the timetable's comp data once and frees it, which creates its stop-trips
        	// cache. Any failure here, including an ident that did not load, is only logged.
        	if(logTt)
        	{
        		try
        		{
        			CppTts$CppTt tt = allTts.get(ident);
        			tt.getTtComp(contextWrp);
        			tt.releaseComp();
        		}
        		catch(Exception ex)
        		{
        			LogUtils.e(TAG, "Exception while generating mStopTrips", ex);
        		}
        	}
        	
        }
        catch(Exception ex)
        {
        	LogUtils.e(TAG, "moveCgTempFileToCgDir", ex);

        	if(ex instanceof TaskErrors$TaskException)
        	{
        		throw sneakyThrow(ex);
        	}
        	else
        	{
        		throw sneakyThrow(new TaskErrors$TaskException(TaskErrors$BaseError.createUnknown(
        			contextWrp.createDebugInfoErr(null, "moveCgTempFileToCgDir thrown exception"))));
        	}
        }
	}
	
	/**
	 * Removes the external copy if there is one, otherwise targets the internal path; deleting a
	 * missing file does nothing, and the rescan then drops the entry from the registry.
	 */
	public synchronized void deleteCg(String method, String contextState, String ident)
	{
		File existingFile = null;
		
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
    		File f = new File(
        		context.getAndroidContext().getExternalFilesDir("cg"), ident + ".cg");
    		
    		if(f.exists())
    		{
    			existingFile = f;
    		}
        }
        
        if(existingFile == null)
    	{
    		existingFile = new File(
    			context.getAndroidContext().getDir("cg", Context.MODE_PRIVATE), ident + ".cg");
    	}
        
        existingFile.delete();
        
    	refreshAllTts(new CppCommon$CppContextWrp(context, method, contextState));
	}
	

	/**
	 * Rescans before the block runs so it sees the timetables currently on disk, in
	 * createTtsSortedList order.
	 */
	public synchronized Object processBlockAfterRefreshigTts(CppCommon$CppContextWrp contextWrp, CppFuncBase$ICppTtsBlock blocks)
	{
		refreshAllTts(contextWrp);
		
		return blocks.process(contextWrp, createTtsSortedList());
	}

	public synchronized <T> T processBlock(CppCommon$CppContextWrp contextWrp, CppFuncBase$ICppGroupBlock<T> block)
	{
		CppGroups$CppGroup grp = loadGroup(contextWrp).getGroup();
		
		return block.process(contextWrp, grp);
	}
	
	/**
	 * Runs the block against the algorithm its id selects, reusing the cached one when the id
	 * matches.
	 */
	public synchronized <T> T processBlock(CppCommon$CppContextWrp contextWrp, CppFuncBase$ICppGroupAlgBlock<T> block)
	{
		CppGroupWithAlgs g = loadGroup(contextWrp);
		
		CppFuncBase$ICppGroupAlg groupAlg = g.getGroupAlg(contextWrp, block.getGroupAlgId());
		
		return block.process(contextWrp, groupAlg);
	}
	
	
	
	/**
	 * Returns the cached group, or builds it from the sorted timetable list. With no timetables
	 * loaded it throws a no-timetables TaskException unchecked instead.
	 */
	private CppGroupWithAlgs loadGroup(CppCommon$CppContextWrp contextWrp)
	{
		if(currGroup != null)
		{
			return currGroup;
		}
		
		if(allTts.size() == 0)
		{
			throw sneakyThrow(new TaskErrors$TaskException(CppFuncBase$CppError.createNoTimetables(contextWrp.createDebugInfoErr())));
		}
		
		
		currGroup = new CppGroupWithAlgs(createTtsSortedList());
		
		
		return currGroup;
	}
	
	/**
	 * Sorts all timetables by ident, except that "vlakc" and "vlaks" are kept out of the sort and
	 * inserted at the front. Example: idents {b, vlaks, a, vlakc} give [vlakc, vlaks, a, b], since
	 * vlaks is inserted first and vlakc then goes in ahead of it.
	 */
	private ImmutableList<CppTts$CppTt> createTtsSortedList()
	{
		ArrayList<CppTts$CppTt> timetables = new ArrayList<CppTts$CppTt>();
		for(CppTts$CppTt tt : allTts.values())
		{
			if(!tt.getIdent().equals("vlakc") && !tt.getIdent().equals("vlaks"))
				timetables.add(tt);
		}
		
		
		Collections.sort(timetables, new Comparator<CppTts$CppTt>()
		{
			@Override public int compare(CppTts$CppTt lhs, CppTts$CppTt rhs)
			{
				return lhs.getIdent().compareTo(rhs.getIdent());
			}
		});
		
		CppTts$CppTt tt = allTts.get("vlaks");
		if(tt != null)
		{
			timetables.add(0, tt);
		}
		
		tt = allTts.get("vlakc");
		if(tt != null)
		{
			timetables.add(0, tt);
		}
		
		return ImmutableList.copyOf(timetables);
	}

	
	/**
	 * Copies each file under the cg asset folder into the cg directory unless a copy is already
	 * there. An existing copy is replaced only when it loads and lacks the flag below; if it fails
	 * to load it is kept. Any exception stops the remaining files and is only logged.
	 */
	private void extractAssetCgs(CppCommon$CppContextWrp contextWrp)
	{
        File cgFileDir;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            cgFileDir = context.getAndroidContext().getExternalFilesDir("cg");
        }
        else
        {
            cgFileDir = context.getAndroidContext().getDir("cg", Context.MODE_PRIVATE);
        }
        
		try
		{
			AssetManager assetManager = context.getAndroidContext().getAssets();
			String[] files = assetManager.list("cg");
			
			for(String filename : files)
			{
                File destFile = new File(cgFileDir, filename);
                
                if(destFile.exists())
                {
                	boolean recreateCg = false;

                	LogUtils.d(TAG, "extractAssetCgs: loading old tt to check info flags");
                	
                	CppTts$CppTt oldTt = null;
                	try
                	{
                		oldTt = CppTts$CppTt.create(contextWrp, destFile.getPath());

                		// 0x80000 = SUPPORTS_TWO_LINES_AC info flag
                		if((oldTt.getInfoFlags() & 0x80000) == 0)
                		{
                			LogUtils.d(TAG, "extractAssetCgs: old tt doesn't have SUPPORTS_TWO_LINES_AC flag - overwriting with tt from assets");
                			
                			recreateCg = true;
                		}
                		else
                		{
                			LogUtils.d(TAG, "extractAssetCgs: old does have SUPPORTS_TWO_LINES_AC flag - continue");
                		}
                	}
                	catch(Exception e)
                	{
                		LogUtils.e(TAG, "extractAssetCgs: Exception while checking old tts", e);
                	}
                	finally
                	{
                		// The loaded copy was only needed for its flags, so it is disposed either
                		// way.
                		if(oldTt != null)
                			oldTt.dispose();
                	}
                	
                	if(recreateCg)
                	{
                		destFile.delete();
                	}
                }
                
                if(!destFile.exists())
                {
    				InputStream in = assetManager.open("cg/" + filename);
    				try
    				{
    				OutputStream out = new FileOutputStream(destFile);
    				try
    				{
    				// Copies in 1 KiB chunks until read returns no more bytes.
    				byte[] buf = new byte[1024];
    				int len;
    				while((len = in.read(buf)) > 0) 
    				{
    					out.write(buf, 0, len);
    				}
    				}
    				finally
    				{
    				out.close();
    				}
    				}
    				finally
    				{
    				in.close();
    				}
                }
			}
		}
		catch(Exception e)
		{
			LogUtils.e(TAG, "extractAssetCgs: Exception while extracting cg files from assets", e);
		}
	}
	
	/**
	 * Drops every loaded timetable whose file is gone, whose hash no longer matches or whose hash
	 * check threw, then loads unknown .cg files from external storage (mounted or read-only) and
	 * from internal storage. The group is disposed if anything was removed or added.
	 */
	private void refreshAllTts(CppCommon$CppContextWrp contextWrp)
	{
		boolean isChange = false;
		
		ArrayList<String> badIdents = new ArrayList<String>();
		for(CppTts$CppTt tt : allTts.values())
		{
			File file = new File(tt.getFileName());
			
			if(!file.exists())
			{
				badIdents.add(tt.getIdent());
			}
			else
			{
				try
				{
					byte[] newHash = tt.getHash().getBytes();
					
					if(!CppTts$CppTt.checkSameHash(tt.getFileName(), newHash))
					{
						badIdents.add(tt.getIdent());
					}
				}
				catch(Exception ex)
				{
					badIdents.add(tt.getIdent());
				}
			}
		}

		// Removal happens after the loop, because disposeTt changes the map being iterated.
		for(String badIdent : badIdents)
		{
			disposeTt(badIdent);
			isChange = true;
		}
		
		// Maps file paths of the timetables still loaded, so the directory scans skip files that
		// are already in the registry.
		HashMap<String, String> filesToIdent = new HashMap<String, String>();
		for(Map.Entry<String, CppTts$CppTt> kv : allTts.entrySet())
		{
			filesToIdent.put(kv.getValue().getFileName(), kv.getKey());
		}
		
        String state = Environment.getExternalStorageState();

        if(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
        	isChange |= addTimetablesFromDir(contextWrp, context.getAndroidContext().getExternalFilesDir("cg"), filesToIdent);
        }
        
    	isChange |= addTimetablesFromDir(contextWrp, context.getAndroidContext().getDir("cg", Context.MODE_PRIVATE), filesToIdent);
    	
		if(isChange)
			disposeGroup();
	}
	
	/**
	 * Loads each .cg file whose path is not already registered. A later version replaces a
	 * same-ident entry; an equal or older one is disposed and dropped, so on ties the directory
	 * scanned first wins. A file that fails to load is deleted. Returns true if any unknown file
	 * was seen, even one dropped or deleted.
	 */
	private boolean addTimetablesFromDir(CppCommon$CppContextWrp contextWrp, File dir, HashMap<String, String> filesToIdent)
	{
		boolean isChanged = false;
		
        for (File file : dir.listFiles(FILE_NAME_FILTER_CG)) 
        {
        	if(!filesToIdent.containsKey(file.getPath()))
        	{
            	try
            	{
            		CppTts$CppTt tt = CppTts$CppTt.create(contextWrp, file.getPath());
            		
            		if(allTts.containsKey(tt.getIdent()) && tt.getVersion().isAfter(allTts.get(tt.getIdent()).getVersion()))
            		{
            			disposeTt(tt.getIdent());
            		}

            		
            		if(!allTts.containsKey(tt.getIdent()))
            		{
                		allTts.put(tt.getIdent(), tt);
            		}
            		else
            		{
            			tt.dispose();
            		}
            	}
            	catch (Exception e) 
            	{
            		LogUtils.e(TAG, "CppTt.create for file: " + file.getPath() + "thrown exception; it will be deleted!", e);
            		
            		if(file.delete())
            		{
            			LogUtils.d(TAG, "Deleting file: " + file.getPath() + " successful");
            		}
            		else
            		{
            			LogUtils.e(TAG, "Deleting file: " + file.getPath() + " NOT successful");
            		}
            	}
            	
            	// Set for every unknown file, so the group is rebuilt even when the file was
            	// dropped or deleted.
            	isChanged = true;
        	}
        }
        
        return isChanged;
	}
	
	/**
	 * The group is disposed before the timetable, because the group was built from it.
	 */
	private void disposeTt(String ident)
	{
		if(allTts.containsKey(ident))
		{
			CppTts$CppTt tt = allTts.get(ident);
			
			disposeGroup();
			
			tt.dispose();
			allTts.remove(ident);
		}
	}
	
	private void disposeGroup()
	{
		if(currGroup != null)
		{
			currGroup.dispose();
			currGroup = null;
		}
	}
	
	/**
	 * Deletes this ident's cache files for other hashes, marks the current one as just used, then
	 * sorts all cache files newest first and deletes those past index maxt. Returns the cap for
	 * the next directory, min(file count before pruning, maxt), and the cache path, or "" when
	 * free space is under 15 << 20 = 15,728,640 bytes or could not be read.
	 */
	private CommonClasses$Couple<Integer, String> getMStopTripsFilePathOrEmptyString(File dir, final String ident, String ttHashStr, int maxt)
	{
		dir.mkdirs();
		
		final String filename = ident + "_" + ttHashStr + ".stc";
		
		
		File[] files = dir.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File file, String name)
			{
				return name.startsWith(ident + "_") && name.endsWith(".stc") && !filename.equals(name);
			}
		});
		for(File f : files)
		{
			f.delete();
		}
		
		File newCacheFile = new File(dir, filename);
		// Touching the current file makes it sort first, so the pruning below cannot remove it.
		if(newCacheFile.exists())
			newCacheFile.setLastModified(System.currentTimeMillis());
		
		
		File[] newFiles = dir.listFiles(MSTOPTRIPS_CACHE_FILE_NAME_FILTER);
		Arrays.sort(newFiles, new Comparator<File>()
		{
			@Override public int compare(File lhs, File rhs)
			{
				if(lhs.lastModified() == rhs.lastModified())
					return 0;
				else if(lhs.lastModified() > rhs.lastModified())
					return -1;
				else
					return 1;
			}
		});
		
		// Walks from the oldest end; with 14 files and maxt 10 it deletes indices 13, 12 and 11.
		for(int i = newFiles.length - 1; i > maxt; i--)
		{
			newFiles[i].delete();
		}
		
		
		long availableBytes = 0;
		try
		{
			StatFs stat = new StatFs(dir.getPath());
			availableBytes = (long)stat.getBlockSize() * stat.getAvailableBlocks();
		}
		catch(Exception e)
		{
			LogUtils.e(TAG, "Exception while checking free space for path: " + dir.getPath(), e);
		}

		
		return new CommonClasses$Couple<Integer, String>(
				Math.min(newFiles.length, maxt), (availableBytes < (15 << 20)) ? "" : newCacheFile.getPath());
	}
	
	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The declared return type lets callers write "throw sneakyThrow(e)", so the compiler
		// treats the call as ending the path; it never returns.
		throw (T) thrown;
	}
	
	
	/**
	 * Pairs the group with at most one algorithm per algorithm class, all owned by this object and
	 * disposed with it.
	 */
	private static class CppGroupWithAlgs implements CommonClasses$IDisposable
	{
		private final SparseArray<CppFuncBase$ICppGroupAlg> algs = new SparseArray<CppFuncBase$ICppGroupAlg>();
		private CppGroups$CppGroup group;
		
		public CppGroupWithAlgs(ImmutableList<CppTts$CppTt> ttList)
		{
			group = CppGroups$CppGroup.create(ttList);
		}
		
		public CppGroups$CppGroup getGroup()
		{
			return group;
		}
		
		/**
		 * If the cached algorithm of the same class was made from a different id, it is disposed
		 * and replaced. Otherwise the cached one is reused, so callers must not dispose it.
		 */
		public CppFuncBase$ICppGroupAlg getGroupAlg(CppCommon$CppContextWrp contextWrp, CppFuncBase$ICppGroupAlgId groupAlgId)
		{
			int algClass = groupAlgId.getAlgClass();
			
			if(algs.get(algClass) != null 
				&& !algs.get(algClass).getGroupAlgId().equals(groupAlgId))
			{
				algs.get(algClass).dispose();
				algs.remove(algClass);
			}
			
			if(algs.get(algClass) == null)
			{
				CppFuncBase$ICppGroupAlg cppGroupAlg = groupAlgId.createAlg(contextWrp, group);
				
				algs.put(algClass, cppGroupAlg);
			}
			
			return algs.get(algClass);
		}

		@Override
		public void dispose()
		{
			// The null check makes a second dispose do nothing.
			if(group != null)
			{
				for(int i=0; i<algs.size(); i++)
				{
					algs.valueAt(i).dispose();
				}
				algs.clear();
				
				group.dispose();
				group = null;
			}
		}
	}
}
