/*
 * Immutable snapshot of all downloads, together with a reload flag, errors and a link to a parent
 * state. The constructor precomputes a map from ident to progress and whether any download is
 * unfinished, so the accessors do no looping. clone keeps the downloads and parent but swaps the
 * flag and errors.
 */
package com.bellenor.cd.app.download;

import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

public class DownloadCgClasses$DownloadCgState
{
	/**
	 * Empty starting state; given a null parent, it becomes its own parent.
	 */
	public static final DownloadCgClasses$DownloadCgState DEFAULT = new DownloadCgClasses$DownloadCgState(ImmutableList.<DownloadCgClasses$DownloadCgProgress>of(), false, ImmutableList.<TaskErrors$ITaskError>of(), null);

	public final ImmutableList<DownloadCgClasses$DownloadCgProgress> downloads;
	public final boolean reloadTts;
	public final ImmutableList<TaskErrors$ITaskError> errors;
	public final DownloadCgClasses$DownloadCgState parentState;

	private final ImmutableMap<String, DownloadCgClasses$DownloadCgProgress> identsToDownloads;

	private final boolean anyUnfinishedDownloads;

	public DownloadCgClasses$DownloadCgState(ImmutableList<DownloadCgClasses$DownloadCgProgress> downloads, boolean reloadTts, ImmutableList<TaskErrors$ITaskError> errors, DownloadCgClasses$DownloadCgState parentState)
	{
		this.downloads = downloads;
		this.reloadTts = reloadTts;
		this.errors = errors;
		// A null parent makes the state its own parent, so parentState is never null.
		this.parentState = parentState != null ? parentState : this;

		Map<String, DownloadCgClasses$DownloadCgProgress> identsToDownloadsMap = new HashMap<String, DownloadCgClasses$DownloadCgProgress>();
		boolean anyUnfinishedDownloads = false;

		for (DownloadCgClasses$DownloadCgProgress dc : downloads)
		{
			// Keys use only the ident, not isAcData, so when two downloads share an ident the
			// later one in the list wins.
			identsToDownloadsMap.put(dc.info.key.ident, dc);
			// Becomes true if any download is unfinished; an empty list leaves it false.
			anyUnfinishedDownloads |= dc.isFinished() == false;
		}
		
		this.identsToDownloads = ImmutableMap.copyOf(identsToDownloadsMap);
		this.anyUnfinishedDownloads = anyUnfinishedDownloads;
	}

	public boolean hasAnyUnfinishedDownloads()
	{
		return anyUnfinishedDownloads;
	}

	DownloadCgClasses$DownloadCgProgress getDownloadByIdent(String ident)
	{
		return identsToDownloads.get(ident);
	}


	/**
	 * Passes on this state's parent instead of making this state the parent.
	 */
	DownloadCgClasses$DownloadCgState clone(boolean reloadTts, ImmutableList<TaskErrors$ITaskError> errors)
	{
		return new DownloadCgClasses$DownloadCgState(downloads, reloadTts, errors, parentState);
	}
}
