/*
 * Lets the user pick an optional service and an optional region for a station search, then opens
 * NearbyStationsActivity with the chosen names. On a fresh start onCreate runs a
 * regions-and-services task, and onTaskCompleted hands the result to showContent, which swaps the
 * loading view for the content and sets both buttons. Each button opens a popup built from the
 * loaded lists, and the menu item ids map back to list indexes. The loaded data, both selected
 * indexes and whether each popup was open are packed into SavedState, so a recreated activity can
 * show the content and reopen popups without loading again.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.PopupMenu;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsGetRegionsAndServicesParam;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsRegionsAndServices;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.view.LoadingView;

import cz.cd.mujvlak.an.R;

/**
 * Registered as the task result listener, so results of tasks started through getTaskHandler
 * arrive in onTaskCompleted.
 */
public class SdParamServicesActivity extends BaseActivityWithDrawer implements TaskInterfaces$ITaskResultListener {

	private static final String TASK_GET_REGIONS = "TASK_GET_REGIONS";

	/**
	 * Index into regionsAndServices.asServices, or -1 when there is no limit; it is changed only
	 * through setServiceInd so the button text stays in step.
	 */
	private int serviceIndSelected = -1;
	private int regionIndSelected = -1;
	/**
	 * True from show() until the popup's dismiss listener runs; saved so a popup open during
	 * recreation is shown again.
	 */
	private boolean servicesPopupShown = false;
	private boolean regionsPopupShown = false;
	
	private LoadingView loadingView;
	private View contentView;
	private Button btnService;
	private Button btnRegion;
	private View btnSearch;
	private GlobalContext gct;
	/**
	 * Null until the task result or the saved state arrives; the popup methods do nothing while it
	 * is null.
	 */
	private IpwsStations$IpwsRegionsAndServices regionsAndServices;


	public static Intent createIntent(Context context, int flags) {
		Intent intent = new Intent(context, SdParamServicesActivity.class);
		return setupIntentBase(intent, flags);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sd_param_services_actvity);

		loadingView = (LoadingView) findViewById(R.id.loading_view);
		contentView = findViewById(R.id.content_view);

		btnService = (Button) findViewById(R.id.btn_service);
		btnRegion = (Button) findViewById(R.id.btn_region);
		btnSearch = findViewById(R.id.btn_search);

		gct = GlobalContext.get();

		serviceIndSelected = -1;
		regionIndSelected = -1;

		btnService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showServicePopupMenu();
			}
		});

		btnRegion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegionPopupMenu();
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative index means nothing was chosen, so an empty string is passed in place
				// of a region or service name.
				Intent intent = NearbyStationsActivity.createIntent(v.getContext(),
						new NearbyStationsActivity.NearbyStationsActivityParam(
								null,
								true,
								(regionIndSelected >= 0) ? regionsAndServices.asRegions.get(regionIndSelected) : "",
								(serviceIndSelected >= 0) ? regionsAndServices.asServices.get(serviceIndSelected) : "")
				);
				startActivity(intent);
			}
		});

		// Defaults used when there is no saved state: no data, nothing selected and no popup open.
		IpwsStations$IpwsRegionsAndServices savedRegionsAndServices = null;
		int savedServiceIndSelected = -1;
		int savedRegionIndSelected = -1;
		boolean savedServicePopupShown = false;
		boolean savedRegionPopupShown = false;

		if (savedInstanceState != null) {
			// Assumes the bundle holds the SavedState written by onSaveInstanceState under this
			// class's simple name.
			SavedState savedState = savedInstanceState.getParcelable(SdParamServicesActivity.class.getSimpleName());
			savedRegionsAndServices = savedState.getRegionsAndServices();
			savedServiceIndSelected = savedState.getServiceIndSelected();
			savedRegionIndSelected = savedState.getRegionIndSelected();
			savedServicePopupShown = savedState.getServicesPopupShown();
			savedRegionPopupShown = savedState.getRegionsPopupShown();
		}

		// Data saved before the load finished comes back null, so that case falls through to the
		// load branch below.
		if (savedRegionsAndServices != null) {
			showContent(savedRegionsAndServices, savedServiceIndSelected, savedRegionIndSelected);
			if (savedServicePopupShown) {
				// The popup needs an anchor attached to a window, so reopening is posted until
				// after layout, and the token check skips it if the window is already gone.
				btnService.post(new Runnable() {
					@Override
					public void run() {
						if (btnService.getWindowToken() != null) {
							showServicePopupMenu();
						}
					}
				});
			}
			if (savedRegionPopupShown) {
				btnRegion.post(new Runnable() {
					@Override
					public void run() {
						if (btnRegion.getWindowToken() != null) {
							showRegionPopupMenu();
						}
					}
				});
			}
		} else {
			// Skips starting the load again if the handler already holds a task under this tag,
			// which avoids a second request.
			if (!getTaskHandler().containsTask(TASK_GET_REGIONS))
				getTaskHandler().executeTask(TASK_GET_REGIONS, new IpwsStations$IpwsGetRegionsAndServicesParam(0), null, true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the current state even before the load has finished, with regionsAndServices null
		// and both indexes at -1.
		outState.putParcelable(SdParamServicesActivity.class.getSimpleName(),
				new SavedState(
						regionsAndServices,
						serviceIndSelected,
						regionIndSelected,
						servicesPopupShown,
						regionsPopupShown
				));
	}

	@Override
	public String getOptTrackScreenName() {
		return "StationsMore";
	}

	@Override
	public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult result, Bundle savedTaskState) {
		if (tag.equals(TASK_GET_REGIONS)) {
			if (result.isValidResult()) {
				// A valid result is cast to an IpwsResult carrying the lists, and the selection
				// resets to no limit for both.
				showContent(((IpwsCommon$IpwsResult<IpwsStations$IpwsRegionsAndServices>) result).getValue(), -1, -1);
			} else {
				getSimpleDialogs().showErrorMsg(gct, result, true);
			}
		} else {
			// Only the regions task is started here, so any other tag is reported as an error.
			throw new Exceptions$NotImplementedException();
		}
	}



	/**
	 * The data has to be stored before the setters run, since they read names from it for any
	 * non-negative index.
	 */
	private void showContent(IpwsStations$IpwsRegionsAndServices regionsAndServices, int serviceIndSelected, int regionIndSelected) {
		this.regionsAndServices = regionsAndServices;
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		setServiceInd(serviceIndSelected);
		setRegionInd(regionIndSelected);
	}

	/**
	 * Any negative index becomes -1 with the no-limit label; otherwise the index must lie within
	 * asServices.
	 */
	private void setServiceInd(int serviceInd) {
		if (serviceInd < 0) {
			serviceIndSelected = -1;
			btnService.setText(R.string.sd_param_services_service_no_limit);
		} else {
			serviceIndSelected = serviceInd;
			btnService.setText(regionsAndServices.asServices.get(serviceIndSelected));
		}
	}

	private void setRegionInd(int regionInd) {
		if (regionInd < 0) {
			regionIndSelected = -1;
			btnRegion.setText(R.string.sd_param_services_nearby);
		} else {
			regionIndSelected = regionInd;
			btnRegion.setText(regionsAndServices.asRegions.get(regionIndSelected));
		}
	}


	/**
	 * Item id 1 is the no-limit entry and service i gets id i + 2, so subtracting 2 turns the
	 * chosen id back into an index: id 1 gives -1, and the third service (i = 2) has id 4, which
	 * gives 2.
	 */
	private void showServicePopupMenu() {
		if (regionsAndServices != null) {
			PopupMenu pmen = new PopupMenu(this, btnService);

			pmen.getMenu().add(0, 1, 0, R.string.sd_param_services_service_no_limit);

			for (int i = 0; i < regionsAndServices.asServices.size(); i++)
				pmen.getMenu().add(0, i + 2, 0, regionsAndServices.asServices.get(i));

			pmen.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					setServiceInd(item.getItemId() - 2);
					return true;
				}
			});

			// Clears the flag however the popup closes, whether by a pick or by a touch outside.
			pmen.setOnDismissListener(new PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(PopupMenu menu) {
					servicesPopupShown = false;
				}
			});

			pmen.show();
			// Set after show(), so the flag is true only when a popup was actually built and
			// shown.
			servicesPopupShown = true;
		}
	}

	/**
	 * Same id scheme as the service popup, with id 1 meaning nearby rather than a named region.
	 */
	private void showRegionPopupMenu() {
		if (regionsAndServices != null) {
			PopupMenu pmen = new PopupMenu(this, btnRegion);

			pmen.getMenu().add(0, 1, 0, R.string.sd_param_services_nearby);

			for (int i = 0; i < regionsAndServices.asRegions.size(); i++)
				pmen.getMenu().add(0, i + 2, 0, regionsAndServices.asRegions.get(i));

			pmen.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					setRegionInd(item.getItemId() - 2);
					return true;
				}
			});

			pmen.setOnDismissListener(new PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(PopupMenu menu) {
					regionsPopupShown = false;
				}
			});

			pmen.show();
			regionsPopupShown = true;
		}
	}



	/**
	 * Bundle form of the screen state; the field order in save() must match the read order in the
	 * input constructor, or the values will be read into the wrong fields.
	 */
	public static class SavedState extends ApiBase$ApiParcelable {
		private final IpwsStations$IpwsRegionsAndServices regionsAndServices;
		private final int serviceIndSelected;
		private final int regionIndSelected;
		private final boolean servicesPopupShown;
		private final boolean regionsPopupShown;


		public SavedState(IpwsStations$IpwsRegionsAndServices regionsAndServices, int serviceIndSelected, int regionIndSelected, boolean servicesPopupShown, boolean regionsPopupShown) {
			this.regionsAndServices = regionsAndServices;
			this.serviceIndSelected = serviceIndSelected;
			this.regionIndSelected = regionIndSelected;
			this.servicesPopupShown = servicesPopupShown;
			this.regionsPopupShown = regionsPopupShown;
		}

		/**
		 * Reads in the same order save() writes: data, service index, region index, service popup
		 * flag, region popup flag.
		 */
		public SavedState(ApiDataIO$ApiDataInput input) {
			regionsAndServices = input.readOptObject(IpwsStations$IpwsRegionsAndServices.CREATOR);
			serviceIndSelected = input.readInt();
			regionIndSelected = input.readInt();
			servicesPopupShown = input.readBoolean();
			regionsPopupShown = input.readBoolean();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags) {
			// The data is written through the optional form because it is null when state is saved
			// before the load completes.
			output.writeOpt(regionsAndServices, flags);
			output.write(serviceIndSelected);
			output.write(regionIndSelected);
			output.write(servicesPopupShown);
			output.write(regionsPopupShown);
		}

		/**
		 * Rebuilds a SavedState from parcelled input through the reading constructor, which is how
		 * getParcelable gets it back in onCreate.
		 */
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public SavedState create(ApiDataIO$ApiDataInput input) { return new SavedState(input); }
			public SavedState[] newArray(int size) { return new SavedState[size]; }
		};


		public IpwsStations$IpwsRegionsAndServices getRegionsAndServices() { return regionsAndServices; }
		public int getServiceIndSelected() { return serviceIndSelected; }
		public int getRegionIndSelected() { return regionIndSelected; }
		public boolean getServicesPopupShown() { return servicesPopupShown; }
		public boolean getRegionsPopupShown() { return regionsPopupShown; }
	}
}
