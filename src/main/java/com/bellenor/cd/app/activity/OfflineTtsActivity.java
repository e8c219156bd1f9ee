/*
 * Lists the Tt data that can be installed for offline use and lets the user download, update,
 * cancel or remove each entry. onStart runs TASK_GET_OFFLINE_TTS for the locally installed
 * versions. Its result runs TASK_GET_ONLINE_TTS once for the online list, and refreshGui merges
 * both lists into the shared items list that backs the RecyclerView. Download progress comes from
 * DownloadCgManager through downloadCgStateObserver, which attaches each row's progress helper to
 * the current state and rebinds the list. Both fetched lists survive recreation through
 * SavedState, and the button clicks call the manager directly or after a PromptDialog
 * confirmation.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellenor.cd.api.cgws.CgwsTtList$CgwsTiNode;
import com.bellenor.cd.api.cgws.CgwsTtList$CgwsTiParam;
import com.bellenor.cd.api.cgws.CgwsTtList$CgwsTiResult;
import com.bellenor.cd.api.cpp.CppFunc$CppGetTtVersionsParam;
import com.bellenor.cd.api.cpp.CppFunc$CppGetTtVersionsResult;
import com.bellenor.cd.api.cpp.CppFunc$CppTtVersion;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgInfo;
import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgKey;
import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgState;
import com.bellenor.cd.app.download.DownloadCgManager;
import com.bellenor.cd.app.download.DownloadCgProgressHelper;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.EventObservable;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.view.LoadingView;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateMidnight;

public class OfflineTtsActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, PromptDialog.OnPromptDialogDone {

	/**
	 * Extra key, prefixed with the class name so it cannot collide with extras of other
	 * activities.
	 */
	private static final String BUNDLE_START = OfflineTtsActivity.class.getName() + ".BUNDLE_START";

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing instance in the task come to the front, finishing
     * the activities above it, instead of stacking a second copy.
     */
    public static Intent createIntent(Context context, int launchType) {
        Intent intent = new Intent(context, OfflineTtsActivity.class);
        intent.putExtra(BUNDLE_START, launchType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }
    
    /**
     * Holds the two fetched lists across recreation so the online list need not be requested
     * again. Either list may still be null, which is why it uses the optional read and write
     * calls.
     */
    private static class SavedState extends ApiBase$ApiParcelable {
    	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}

			@Override
			public SavedState create(ApiDataIO$ApiDataInput in) {
				return new SavedState(in);
			}
		};
		
    	final ImmutableList<CppFunc$CppTtVersion> cppTtVersions;
    	final ImmutableList<CgwsTtList$CgwsTiNode> cgwsTiNodes;
    	
		public SavedState(ImmutableList<CppFunc$CppTtVersion> cppTtVersions, ImmutableList<CgwsTtList$CgwsTiNode> cgwsTiNodes) {
			this.cppTtVersions = cppTtVersions;
			this.cgwsTiNodes = cgwsTiNodes;
		}
		/**
		 * Reads in the same order save writes (versions first, then nodes); swapping either side
		 * would mix the two lists up.
		 */
		public SavedState(ApiDataIO$ApiDataInput in) {
			cppTtVersions = in.readOptImmutableList(CppFunc$CppTtVersion.CREATOR);
			cgwsTiNodes = in.readOptImmutableList(CgwsTtList$CgwsTiNode.CREATOR);
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.writeOpt(cppTtVersions, flags);
			out.writeOpt(cgwsTiNodes, flags);
		}
    }
    
    /**
     * The view type is the layout resource id returned by each entry in items, so
     * onCreateViewHolder can inflate it directly and binding is delegated back to the entry.
     */
    private class Adapter extends RecyclerView.Adapter<ViewHolderBase> {

		@Override
		public int getItemViewType(int position) {
			return items.get(position).getItemViewType();
		}
		@Override
		public int getItemCount() {
			return items.size();
		}
		@Override
		public void onBindViewHolder(ViewHolderBase holder, int position) {
			items.get(position).onBindViewHolder(holder, position);
		}
		@Override
		public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
			// Header and footer share a plain holder. Click listeners are attached once per
			// holder, and the clicked row is recovered from the view tag set during binding. An
			// unknown type throws.
			switch (viewType) {
				case R.layout.offline_tts_header:
				case R.layout.offline_tts_footer: {
					return new ViewHolderHeaderFooter(inflater.inflate(viewType, parent, false));
				}
				case R.layout.offline_tts_item: {
					ViewHolderItemNormal res = new ViewHolderItemNormal(inflater.inflate(viewType, parent, false));
					res.btnDownload.setOnClickListener(onBtnDownloadClickListener);
			        res.btnRemove.setOnClickListener(onBtnRemoveClickListener);
			        return res;
				}
				case R.layout.offline_tts_item_progress: {
					ViewHolderItemProgress res = new ViewHolderItemProgress(inflater.inflate(viewType, parent, false));
					res.btnCancel.setOnClickListener(onBtnCancelClickListener);
			        return res;
				}
				default:
					throw new Exceptions$NotImplementedException();
			}
		}
    }
    
    private abstract class ViewHolderBase extends RecyclerView.ViewHolder{
    	ViewHolderBase(View itemView) {
			super(itemView);
		}
    }
    private class ViewHolderHeaderFooter extends ViewHolderBase {
    	ViewHolderHeaderFooter(View itemView) {
			super(itemView);
		}
    }
    /**
     * Icon and two text lines common to both row layouts; subclasses add the buttons or the
     * progress bar.
     */
    private abstract class ViewHolderItemBase extends ViewHolderBase {
    	final ImageView icon;
    	final TextView text1;
    	final TextView text2;
		ViewHolderItemBase(View itemView) {
			super(itemView);
			icon = (ImageView)itemView.findViewById(R.id.icon);
			text1 = (TextView)itemView.findViewById(R.id.text1);
			text2 = (TextView)itemView.findViewById(R.id.text2);
		}
    }
    private class ViewHolderItemNormal extends ViewHolderItemBase {
    	final View btnRemove;
    	final Button btnDownload;
    	ViewHolderItemNormal(View itemView) {
			super(itemView);
			btnRemove = itemView.findViewById(R.id.btn_remove);
			btnDownload = (Button)itemView.findViewById(R.id.btn_download);
		}
    	
    }
    private class ViewHolderItemProgress extends ViewHolderItemBase {
    	final View btnCancel;
    	final ProgressBar progressBar;
    	ViewHolderItemProgress(View itemView) {
			super(itemView);
			btnCancel = itemView.findViewById(R.id.btn_cancel);
			progressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar);
		}
    }
    
    /**
     * Each list entry chooses its own layout and binds itself, so the adapter needs no knowledge
     * of entry kinds.
     */
    private abstract class ItemBase {
    	abstract int getItemViewType();
    	abstract void onBindViewHolder(ViewHolderBase holder, int position);
    }
    
    /**
     * Backing list of the adapter, rebuilt from scratch by refreshGui and compared by the download
     * observer to detect a rebuild.
     */
    private final ArrayList<ItemBase> items = new ArrayList<>();
    private class ItemHeaderFooter extends ItemBase {
    	final boolean isHeader;
    	ItemHeaderFooter(boolean isHeader) {
			super();
			this.isHeader = isHeader;
		}
    	int getItemViewType() {
    		if (isHeader) {
    			return R.layout.offline_tts_header;
    		}
    		else {
    			return R.layout.offline_tts_footer;
    		}
    	}
    	/**
    	 * Only the header is adjusted. It gets 32dp of top padding when it is not the first row,
    	 * for example when Ac update rows are listed above it, and 0 at position 0. The footer
    	 * binds nothing.
    	 */
    	void onBindViewHolder(ViewHolderBase holder, int position) {
    		if (isHeader) {
    			final int paddingTopDp;
    			if (position > 0) {
    				paddingTopDp = 32;
    			}
    			else {
    				paddingTopDp = 0;
    			}
    			holder.itemView.setPadding(holder.itemView.getPaddingLeft(), ViewUtils.getPixelsFromDp(getApplicationContext(), paddingTopDp), holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
    		}
    	}
    }
    /**
     * One Tt row. localVersion 0 means not installed, info is what gets handed to the download
     * manager, and progressHelper tracks this row's download.
     */
    private class ItemTt extends ItemBase {
    	final DownloadCgClasses$DownloadCgInfo info;
    	final DateMidnight lastDate;
    	final String iconId;
    	final int localVersion;
    	final int remoteVersion;
    	Drawable iconLazyLoaded;
    	final DownloadCgProgressHelper progressHelper;
    	
    	ItemTt(DownloadCgClasses$DownloadCgInfo info, DateMidnight lastDate, String iconId, int localVersion, int remoteVersion) {
    		// The helper is tied to info only when there is a download link and a positive size.
    		// Local-only rows built with size 0 and an empty link get the no-argument helper
    		// instead.
    		this(info, lastDate, iconId, localVersion, remoteVersion, null, (!TextUtils.isEmpty(info.downloadLink) && info.fileSize > 0) ? DownloadCgProgressHelper.of(info) : DownloadCgProgressHelper.of());
    	}
    	ItemTt(DownloadCgClasses$DownloadCgInfo info, DateMidnight lastDate, String iconId, int localVersion, int remoteVersion, Drawable iconLazyLoaded, DownloadCgProgressHelper progressHelper) {
    		this.info = info;
    		this.lastDate = lastDate;
    		this.iconId = iconId;
    		this.localVersion = localVersion;
    		this.remoteVersion = remoteVersion;
    		this.iconLazyLoaded = iconLazyLoaded;
    		this.progressHelper = progressHelper;
		}
    	
    	/**
    	 * Counts as downloading only while the helper reports a positive total size and a progress
    	 * other than -1.
    	 */
    	boolean isDownloading() {
			return progressHelper.getTotalSizeDownloading() > 0 && progressHelper.getDownloadProgress() != -1;
    	}
    	boolean isDownloaded() {
    		return localVersion != 0;
    	}
    	/**
    	 * Example: local 5, remote 5 gives up to date; local-only rows with remote 0 are always up
    	 * to date.
    	 */
    	boolean isUpToDate() {
    		return localVersion >= remoteVersion;
    	}
    	/**
    	 * Copy keyed with the Ac flag set, using the given name and local version, with no icon
    	 * and the same size, link and remote version. The short constructor gives it its own
    	 * progress helper.
    	 */
    	ItemTt cloneForAc(String acName, int acVersion) {
    		return new ItemTt(new DownloadCgClasses$DownloadCgInfo(new DownloadCgClasses$DownloadCgKey(info.key.ident, true), acName, info.fileSize, info.downloadLink), lastDate, "", acVersion, remoteVersion);
    	}
    	
    	/**
    	 * A row switches layouts when a download starts or stops, so a rebind after
    	 * notifyDataSetChanged can give it a different holder type.
    	 */
    	int getItemViewType() {
    		if (isDownloading()) {
    			return R.layout.offline_tts_item_progress;
    		}
    		else {
    			return R.layout.offline_tts_item;
    		}
    	}
    	@SuppressWarnings("deprecation")
		void onBindViewHolder(ViewHolderBase holder_, int position) {
    		// This cast and the subclass casts below hold because getItemViewType picks the layout
    		// with the same isDownloading check.
    		ViewHolderItemBase holder = (ViewHolderItemBase)holder_;
    		// The icon is resolved on first bind and cached in the row. When no resource is found,
    		// the icon stays empty and its right margin is set to 0 so the text is not indented.
    		if (iconLazyLoaded == null && !TextUtils.isEmpty(iconId)) {
    			int optIconRid = IconUtils.getOptTtIconRid(iconId);
    			if (optIconRid != 0) {
    				iconLazyLoaded = getResources().getDrawable(optIconRid);
    			}
    		}
    		holder.icon.setImageDrawable(iconLazyLoaded);
    		((ViewGroup.MarginLayoutParams)holder.icon.getLayoutParams()).rightMargin = iconLazyLoaded == null ? 0 : getResources().getDimensionPixelOffset(R.dimen.box_padding_hor);
    		holder.text1.setText(info.name);
    		
    		if (isDownloading()) {
    			ViewHolderItemProgress h = (ViewHolderItemProgress)holder;
    			h.btnCancel.setTag(this);
    			// Status line for the download: pending, finishing, or in progress otherwise.
    			if (progressHelper.isPending()) {
    				h.text2.setText(R.string.offline_tts_download_pending);
    			}
    			else if (progressHelper.isFinishingDownload()) {
    				h.text2.setText(R.string.offline_tts_download_finishing);
    			}
    			else {
    				h.text2.setText(R.string.offline_tts_download_progress);
    			}
    			
    			// Ac rows anchor the button below text1, other rows below text2; the rule must be
    			// set on every bind because holders are recycled between both kinds.
    			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)h.btnCancel.getLayoutParams();
    			int text2Rid = info.key.isAcData ? R.id.text1 : R.id.text2;
    			lp.addRule(RelativeLayout.BELOW, text2Rid);
    			h.btnCancel.requestLayout();
    			
				// Progress is shown on a 0 to 10000 scale, and the bar stays indeterminate while
				// progress is 0 or less.
				h.progressBar.setMax(10000);
				h.progressBar.setIndeterminate(progressHelper.getDownloadProgress() <= 0);
				h.progressBar.setProgress(progressHelper.getDownloadProgress());
    		}
    		else {
    			ViewHolderItemNormal h = (ViewHolderItemNormal)holder;
    			h.btnRemove.setTag(this);
    			// Removal is offered only for installed rows that are not Ac clones.
    			h.btnRemove.setVisibility(isDownloaded() && !info.key.isAcData ? View.VISIBLE : View.GONE);

    			if (info.key.isAcData) {
    				h.text2.setVisibility(View.GONE);
    			}
    			else {
    				h.text2.setVisibility(View.VISIBLE);
			        // The ^d^ placeholder gets lastDate. The colour is secondary when nothing is
			        // installed, and otherwise the invalid or valid colour depending on whether
			        // lastDate is before today.
			        h.text2.setText(getString(R.string.offline_tts_valid_until).replace("^d^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(OfflineTtsActivity.this, lastDate)));
    				if (!isDownloaded()) {
    					h.text2.setTextColor(colorSecondary);
    				}
    				else {
    					if (lastDate.isBefore(today)) {
    						h.text2.setTextColor(colorOfflineTtValidFalse);
    					}
    					else {
    						h.text2.setTextColor(colorOfflineTtValidTrue);
    					}
    				}
    			}
    			
    			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)h.btnDownload.getLayoutParams();
    			int text2Rid = info.key.isAcData ? R.id.text1 : R.id.text2;
    			lp.addRule(RelativeLayout.BELOW, text2Rid);
    			h.btnDownload.requestLayout();
    			
    			h.btnDownload.setTag(this);
    			
    			// The download button is hidden without a link. It shows a green download label
    			// when nothing is installed, an orange update label when local is below remote,
    			// and is hidden when up to date; the label ends with the size in megabytes.
    			if (TextUtils.isEmpty(info.downloadLink)) {
    				h.btnDownload.setVisibility(View.GONE);
    			}
    			else {
    				if (!isDownloaded()) {
        				h.btnDownload.setVisibility(View.VISIBLE);
    			        h.btnDownload.setText(getString(R.string.offline_tts_download) + " " + TimeAndDistanceUtils.getMegabytesString(OfflineTtsActivity.this, info.fileSize, true));
    			        ViewUtils.setBackgroundResourceKeepPadding(h.btnDownload, R.drawable.btn_green_download);
    				}
    				else if (!isUpToDate()) {
        				h.btnDownload.setVisibility(View.VISIBLE);
    			        h.btnDownload.setText(getString(R.string.offline_tts_update) + " " + TimeAndDistanceUtils.getMegabytesString(OfflineTtsActivity.this, info.fileSize, true));
    			        ViewUtils.setBackgroundResourceKeepPadding(h.btnDownload, R.drawable.btn_orange_update);
    				}
    				else {
        				h.btnDownload.setVisibility(View.GONE);
    				}
    			}
    		}
    	}
    }
    
    private LoadingView loadingView;
    private RecyclerView recyclerView;
    
    private GlobalContext gct;

    private LayoutInflater inflater;
    private Adapter adapter;
    /**
     * Midnight taken once in onCreate. Validity colours compare against it, so they do not roll
     * over while the activity stays alive.
     */
    private DateMidnight today;
    private int colorSecondary;
    private int colorOfflineTtValidFalse;
    private int colorOfflineTtValidTrue;
    private DownloadCgManager downloadCgManager;

    /**
     * Both stay null until their task completes or they are restored. refreshGui shows the loading
     * view until both are non-null.
     */
    private ImmutableList<CppFunc$CppTtVersion> cppTtVersions;
    private ImmutableList<CgwsTtList$CgwsTiNode> cgwsTiNodes;

    
	/**
	 * Restored lists are not rendered here. onStart reloads the local versions, and because
	 * cgwsTiNodes is already set, that result goes straight to refreshGui.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.offline_tts_activity);

        loadingView = (LoadingView)findViewById(R.id.loading_view);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        gct = GlobalContext.get();

		downloadCgManager = gct.getDownloadCgManager();
		
        adapter = new Adapter();
        inflater = getLayoutInflater();

        colorSecondary = getResources().getColor(R.color.text_secondary);
        colorOfflineTtValidFalse = getResources().getColor(R.color.offline_tt_valid_false);
        colorOfflineTtValidTrue = getResources().getColor(R.color.offline_tt_valid_true);
        today = new DateMidnight();
        
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        
        // Registered before any list exists; the observer ignores events while the recycler is
        // hidden.
        downloadCgManager.observeDownloadCgState(this, downloadCgStateObserver);

        if (savedInstanceState != null) {
	        SavedState savedState = savedInstanceState.getParcelable(OfflineTtsActivity.class.getSimpleName());
	        cppTtVersions = savedState.cppTtVersions;
	        cgwsTiNodes = savedState.cgwsTiNodes;
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		executeGetOfflineTtVersions();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        // The key must match the one read in onCreate.
        outState.putParcelable(OfflineTtsActivity.class.getSimpleName(), new SavedState(cppTtVersions, cgwsTiNodes));
	}
    
    @Override
    public String getOptTrackScreenName() {
        return "DataManager";
    }
    
	@Override
	public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult result, Bundle extras) {
		if (tag.equals("TASK_GET_OFFLINE_TTS")) {
			CppFunc$CppGetTtVersionsResult cppResult = (CppFunc$CppGetTtVersionsResult)result;
			if (cppResult.isValidResult()) {
				cppTtVersions = cppResult.getTtVersions();
				if (cgwsTiNodes == null) {
					ImmutableList.Builder<String> idents = ImmutableList.builder();
					ImmutableList.Builder<Boolean> requestListsInfo = ImmutableList.builder();
					// Each ident gets the same flag, true only while offline data other than Ac
					// may not be used.
					boolean canUseOfflineForAllTTs = gct.getUpdateDb().getCanUseOfflineForOthersThanAc();
					for (CppFunc$CppTtVersion tt : cppResult.getTtVersions()) {
						idents.add(tt.getIdent());
						requestListsInfo.add(!canUseOfflineForAllTTs);
					}
					CgwsTtList$CgwsTiParam cgwsParam = new CgwsTtList$CgwsTiParam(idents.build(), requestListsInfo.build(), gct.tryGetFirebaseTokenRegisteredAtIpws());
					// The previous request is cancelled first so only one online request can be in
					// flight.
					getTaskHandler().cancelTask("TASK_GET_ONLINE_TTS");
					getTaskHandler().executeTask("TASK_GET_ONLINE_TTS", cgwsParam, null, false);
				}
				else {
					refreshGui();
				}
			}
			else {
				getSimpleDialogs().showErrorMsg(gct, cppResult, true);
			}
		}
		else if (tag.equals("TASK_GET_ONLINE_TTS")) {
			CgwsTtList$CgwsTiResult result2 = (CgwsTtList$CgwsTiResult)result;
			if (result2.isValidResult()) {
				cgwsTiNodes = result2.getTiNodes();
			}
			else {
				// A failed refresh keeps an online list that is already loaded. A first failure
				// uses an empty list, so refreshGui falls back to listing the installed entries,
				// and the error is shown.
				if (cgwsTiNodes == null) {
					cgwsTiNodes = ImmutableList.of();
					getSimpleDialogs().showErrorMsg(getString(R.string.offline_downloading_tt_list_failed) + result2.getError().getMsg(gct));
				}
			}
			refreshGui();
		}
		else {
			throw new Exceptions$NotImplementedException();
		}
	}
	
	/**
	 * Attaches row progress helpers to the download state. optLastNodes is the items snapshot the
	 * helpers were set up for, and optSetUpProgressHelpers holds the helpers that accepted it.
	 */
	private final EventObservable.EventObserver<DownloadCgClasses$DownloadCgState> downloadCgStateObserver = new EventObservable.EventObserver<DownloadCgClasses$DownloadCgState>() {
		
		DownloadCgClasses$DownloadCgState lastState = null;

		ArrayList optLastNodes;
		ArrayList optSetUpProgressHelpers;
		
		@Override
		public void onEventObserved(DownloadCgClasses$DownloadCgState state) {
			// The manager can ask for a reload of the local versions, for example after an install
			// changes them.
			if (state.reloadTts) {
				executeGetOfflineTtVersions();
			}
			
			// All errors are joined with line breaks into one toast.
			if (state.errors.size() > 0) {
				CharSequence toastMsg = "";
				boolean requestAccessStoragePermission = false;
				for (Object o : state.errors) {
					TaskErrors$ITaskError error = (TaskErrors$ITaskError)o;
					if (toastMsg.length() > 0) toastMsg = TextUtils.concat(toastMsg, "\n");
					toastMsg = TextUtils.concat(toastMsg, error.getDecoratedMsg(gct));

			    	// Storage permission is requested only for a base error with id -7, below
			    	// Android Q, and only while write permission is not granted; 103 is the
			    	// request code passed along.
			    	if (TaskErrors$BaseError.isBaseError(error) && ((TaskErrors$BaseError)error).getId() == -7 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(OfflineTtsActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			    		requestAccessStoragePermission = true;
			    	}
				}
				Toast.makeText(OfflineTtsActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
		    	if (requestAccessStoragePermission) {
					ActivityCompat.requestPermissions(OfflineTtsActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
		    	}
			}

			if (recyclerView.getVisibility() == View.VISIBLE) {
				// A full setup runs when no helpers exist yet, when items differs from the
				// snapshot, or when parentState changed. Entries do not override equals, so any
				// rebuild of items counts as a change. lastState is read only when helpers exist,
				// and it was set in the same branch that created them.
				if (optSetUpProgressHelpers == null || !items.equals(optLastNodes) || lastState.parentState != state.parentState) {
					optLastNodes = new ArrayList(items);
					optSetUpProgressHelpers = new ArrayList();
					if (optLastNodes != null && optLastNodes.size() > 0) {
						for (Object o : optLastNodes) {
							ItemBase it = (ItemBase)o;
							if (it instanceof ItemTt) {
								ItemTt itr = (ItemTt)it;
								// Only helpers that accept the state are kept, so later events
								// refresh just those.
								if (itr.progressHelper.setupDownloadState(state)) {
									optSetUpProgressHelpers.add(itr.progressHelper);
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				else {
					// Cheap path: only the kept helpers update, and the list is rebound only if
					// one reports a change.
					boolean anyChanged = false;
					for (Object o : optSetUpProgressHelpers) {
						DownloadCgProgressHelper helper = (DownloadCgProgressHelper)o;
						if (helper.refreshDownloadProgress(state)) {
							anyChanged = true;
						}
					}
					if (anyChanged) {
						adapter.notifyDataSetChanged();
					}
				}
				lastState = state;
			}
			else {
				// While hidden, the snapshot is dropped so the next visible event does a full
				// setup.
				optLastNodes = null;
				optSetUpProgressHelpers = null;
			}
			
		}
	};

	private final View.OnClickListener onBtnRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			ItemTt item = (ItemTt)v.getTag();
			// Removing "vlakc" is refused while the engine reports more than one Tt. Otherwise a
			// confirmation carries the ident to onPromptDialogDone.
			if (EqualsUtils.equalsCheckNull(item.info.key.ident, "vlakc") && gct.getEngine().getTtsCount() > 1) {
				getSimpleDialogs().showErrorMsg(getString(R.string.offline_delete_czech_data_last));
			}
			else {
				Bundle args = new Bundle();
				args.putString("BUNDLE_IDENT", item.info.key.ident);
				PromptDialog.show(getSupportFragmentManager(), null, null, "DIALOG_DELETE_TT", getString(R.string.warning), getString(R.string.offline_tts_prompt_delete_tt).replace("^d^", item.info.name), true, true, true, args);				
			}
        }
    };
    
    private final View.OnClickListener onBtnDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// While offline use is limited to Ac, a new download is refused until unfinished
        	// downloads end.
        	DownloadCgClasses$DownloadCgState state = downloadCgManager.getDownloadCgState();
        	if (!gct.getUpdateDb().getCanUseOfflineForOthersThanAc() && state.hasAnyUnfinishedDownloads()) {
        		getSimpleDialogs().showErrorMsg(getString(R.string.offline_wait_for_downloads_to_finish));
        	}
        	else {
    			ItemTt item = (ItemTt)v.getTag();
    			// Counts rows already installed or downloading, the clicked one included.
    			int downloadingOrDownloadedTtsCount = 0;
    			for (Object o : items) {
    				ItemBase i = (ItemBase)o;
    				if (i instanceof ItemTt) {
    					ItemTt itemTt = (ItemTt)i;
    					if (itemTt.isDownloaded() || itemTt.isDownloading()) {
    						downloadingOrDownloadedTtsCount++;
    					}
    				}
    			}
    			// Example: with 3 such rows and a new non-Ac row, a warning with count 3 is shown,
    			// and confirming enqueues it in onPromptDialogDone. Updates and Ac rows skip the
    			// warning.
    			if (downloadingOrDownloadedTtsCount >= 3 && !item.info.key.isAcData && !item.isDownloaded()) {
    				Bundle args = new Bundle();
    				args.putParcelable("BUNDLE_INFO", item.info);
    				PromptDialog.show(getSupportFragmentManager(), null, null, "DIALOG_WARNING_TOO_MANY_TTS", getString(R.string.warning), getResources().getQuantityString(R.plurals.offline_tts_prompt_warning_too_many_tts, downloadingOrDownloadedTtsCount, downloadingOrDownloadedTtsCount).replace("^d^", String.valueOf(downloadingOrDownloadedTtsCount)), true, true, true, args);				
    			}
    			else if (!item.info.key.isAcData && !"vlakc".equals(item.info.key.ident) && !gct.getUpdateDb().getCanUseOfflineForOthersThanAc()) {
            		getSimpleDialogs().showErrorMsg(getString(R.string.offline_download_czech_data_first));
        		}
    			else {
    				downloadCgManager.addDownloads(ImmutableList.of(item.info), false);
    			}
        	}
        }
    };
    
    private final View.OnClickListener onBtnCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// The row update follows through the observer once the manager publishes the new
			// state.
			ItemTt item = (ItemTt)v.getTag();
			downloadCgManager.removeDownloadsByKeys(ImmutableSet.of(item.info.key));
        }
    };

	@Override
	public void onPromptDialogDone(String tag, boolean cancel, Bundle args) {
		// Deleting "vlakc" does not call deleteCg; it only clears the offline flag for non-Ac data
		// and reloads. Other idents are deleted through the engine, and a failure shows the error
		// and exits.
		if (tag.equals("DIALOG_DELETE_TT")) {
			if (!cancel) {
				String ident = args.getString("BUNDLE_IDENT");
				if (ident.equals("vlakc")) {
					gct.getUpdateDb().setCanUseOfflineForOthersThanAc(false);
					executeGetOfflineTtVersions();
				}
				else {
					try {
						gct.getEngine().deleteCg("", "DIALOG_DELETE_TT", ident);
						executeGetOfflineTtVersions();
					} catch (TaskErrors$TaskException e) {
						getSimpleDialogs().showErrorMsgAndExit(e.getTaskError().getMsg(gct));
					}
				}
			}
		}
		else if (tag.equals("DIALOG_WARNING_TOO_MANY_TTS")) {
			if (!cancel) {
				DownloadCgClasses$DownloadCgInfo info = args.getParcelable("BUNDLE_INFO");
				downloadCgManager.addDownloads(ImmutableList.of(info), false);
			}
		}
	}

    
	/**
	 * Cancels any running request first, so only the latest local versions reach onTaskCompleted.
	 */
	private void executeGetOfflineTtVersions() {
		getTaskHandler().cancelTask("TASK_GET_OFFLINE_TTS");
		getTaskHandler().executeTask("TASK_GET_OFFLINE_TTS", new CppFunc$CppGetTtVersionsParam(), null, false);
	}
	
	/**
	 * The list is built as Ac update rows, header, Tt rows, footer. Rows are matched to installed
	 * versions by ident, and each row uses the first download link of its online node.
	 */
	private void refreshGui() {
		if (cppTtVersions != null && cgwsTiNodes != null) {
	    	recyclerView.setVisibility(View.VISIBLE);
	    	loadingView.setVisibility(View.GONE);
	    	items.clear();
	    	
	    	if (cgwsTiNodes.size() > 0) {
		    	boolean canUseOfflineForAllTTs = gct.getUpdateDb().getCanUseOfflineForOthersThanAc();
		    	
		    	HashMap<String, CppFunc$CppTtVersion> optCppTtVersionsMap = new HashMap<>();
	    		for (CppFunc$CppTtVersion tt : cppTtVersions) {
	        		optCppTtVersionsMap.put(tt.getIdent(), tt);
	    		}
	    		
	    		ArrayList<ItemTt> acItems = new ArrayList<>();
	    		ArrayList<ItemTt> ttItems = new ArrayList<>();
	    		ImmutableSet.Builder<String> pendingUpdateIdents = ImmutableSet.builder(); 

	    		for (CgwsTtList$CgwsTiNode ti : cgwsTiNodes) {
	    			DateMidnight lastDay = ti.lastDay;
		    		CppFunc$CppTtVersion optCppTtVersion = optCppTtVersionsMap.get(ti.ident);
		    		// The local version counts only while offline use beyond Ac is allowed;
		    		// otherwise every row reads as not installed.
		    		ItemTt itemTt = new ItemTt(new DownloadCgClasses$DownloadCgInfo(new DownloadCgClasses$DownloadCgKey(ti.ident, false), ti.name, ti.fileSize, ti.downloadLinks.get(0)), lastDay, ti.imageId, (optCppTtVersion != null && canUseOfflineForAllTTs) ? optCppTtVersion.getVersion() : 0, ti.version);
		    		ttItems.add(itemTt);
		    		
		    		// Pokud nelze pouzivat offline data mimo Ac a stazena Ac data maji nizsi verzi nez online, zobrazi se Ac data k aktualizaci jako samostatna polozka
		    		if (!canUseOfflineForAllTTs && itemTt.info.key.ident.toLowerCase().equals("vlakc") && optCppTtVersion != null && optCppTtVersion.getVersion() < ti.version) {
		    			acItems.add(itemTt.cloneForAc(getString(R.string.offline_ac_data), optCppTtVersion.getVersion()));
		    		}
		    		
		    		// Pokud je online novejsi verze, zaradi se ident mezi cekajici aktualizace
		    		if (optCppTtVersion != null && optCppTtVersion.getVersion() < ti.version && (canUseOfflineForAllTTs || ti.ident.equals("vlakc"))) {
			    		pendingUpdateIdents.add(ti.ident);
		    		}
	    		}
	    		
	    		gct.getUpdateDb().setPendingUpdateIdents(pendingUpdateIdents.build());
	    		
	    		items.addAll(acItems);
	    		items.add(new ItemHeaderFooter(true));
	    		items.addAll(ttItems);
	    		items.add(new ItemHeaderFooter(false));
	    	}
	    	else {
	    		// Without an online list, installed entries are listed with no link, size 0 and
	    		// remote 0, so they show no download button.
	    		items.add(new ItemHeaderFooter(true));
	    		if (gct.getUpdateDb().getCanUseOfflineForOthersThanAc()) {
		    		for (CppFunc$CppTtVersion ttVersion : cppTtVersions) {
		    			ItemTt itemTt = new ItemTt(new DownloadCgClasses$DownloadCgInfo(new DownloadCgClasses$DownloadCgKey(ttVersion.getIdent(), false), ttVersion.getName(), 0, ""), ttVersion.getLastDay(), "", ttVersion.getVersion(), 0);
		    			items.add(itemTt);
		    		}
	    		}
	    		items.add(new ItemHeaderFooter(false));
	    	}
	    	
	    	// Feeds the current state through the observer so the new rows get their progress
	    	// helpers before rebinding.
	    	downloadCgStateObserver.onEventObserved(downloadCgManager.getDownloadCgState());
	    	adapter.notifyDataSetChanged();
		}
		else {
	    	recyclerView.setVisibility(View.GONE);
	    	loadingView.setVisibility(View.VISIBLE);
		}

    }

	/**
	 * Returns false.
	 */
	@Override
	public boolean canCheckTtVersionsOnCreate() {
		return false;
	}
}
