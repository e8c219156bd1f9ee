/*
 * Lets the user configure and price one side-buy ticket received in the intent, then hand it on
 * for payment. onCreate shows or hides the category, variant, date, free date/time and get-on rows
 * according to the ticket's flag bits. Every selection change goes through executeGetPriceIfCan,
 * which clears price and either takes the document's fixed price or starts a server price task.
 * onTaskCompleted stores the price and refreshes the footer. When a get-on place is required and
 * none is known, the code checks permission, then gets a cached or fresh location fix and runs a
 * nearby-station search, whose first hit becomes placeGetOn. price, placeGetOn and dateTimeFakeUtc
 * survive recreation through the saved instance state.
 */
package com.bellenor.cd.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.ipws.IpwsAutocomplete$IpwsSearchGlobalListItemInfoSideBuyInCircleParam;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsSideBuy$IpwsSideBuyCategory;
import com.bellenor.cd.api.ipws.IpwsSideBuy$IpwsSideBuyDoc;
import com.bellenor.cd.api.ipws.IpwsSideBuy$IpwsSideBuyPrice;
import com.bellenor.cd.api.ipws.IpwsSideBuy$IpwsSideBuyTicket;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.DateTimePickerDialog;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.ContextUtils;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.location.LocPointEx;
import com.bellenor.liban.location.LocationHandler;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.SideBuyTicketActivityBinding;

import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractInstant;
import org.json.JSONException;
import org.json.JSONObject;

public class SideBuyTicketActivity extends BaseActivityWithActionBar
  implements TaskInterfaces$ITaskResultListener, DateTimePickerDialog.OnDateTimePickerDialogDoneListener, LocationHandler.LocationHandlerListener
{
  private static final String TAG = SideBuyTicketActivity.class.getSimpleName();
  
  /**
   * Key written by createIntent and read in onCreate; onCreate reads ticket.iFlags right away, so
   * the extra must be present.
   */
  private static final String EXTRA_TICKET = "ticket";
  
  public static Intent createIntent(Context context, IpwsSideBuy$IpwsSideBuyTicket ticket)
  {
    return new Intent(context, SideBuyTicketActivity.class).putExtra(EXTRA_TICKET, ticket);
  }
  
  
  /**
   * Binding inflated in onCreate; every view access in this class goes through it.
   */
  SideBuyTicketActivityBinding views;
  
  /**
   * Permission request code, handled by onRequestPermissionsResultReceiver.
   */
  private static final int REQ_CODE_GET_LOCATION = 100;
  /**
   * Request code for the place picker started from btnGetOn, handled in onActivityResult.
   */
  private static final int REQ_CODE_GET_ON = 500;
  
  /**
   * Task ids tell results apart in onTaskCompleted and are used to test whether a request is still
   * running.
   */
  private static final String TASK_GET_SIDE_BUY_PRICE = "TASK_GET_SIDE_BUY_PRICE";
  private static final String TASK_SEARCH_GLOBAL_LIST_ITEM_INFO_SIDE_BUY_IN_CIRLE = "TASK_SEARCH_GLOBAL_LIST_ITEM_INFO_SIDE_BUY_IN_CIRLE";
  
  /**
   * Id of the location task in the location handler, separate from the task handler's ids.
   */
  private static final String GET_LOCATION_TASK = "GET_LOCATION_TASK";
  
  private GlobalContext gct;
  
  
  
  
  IpwsSideBuy$IpwsSideBuyTicket ticket;
  /**
   * Days on which the ticket may be used, built once in onCreate from sPossibleDays; empty when no
   * character is '1'.
   */
  private ImmutableList<DateTime> datesUtc;
  /**
   * MIN_VALUE_DATE_TIME_UTC is a sentinel meaning "now"; getResultDateTimeUtc uses this field only
   * when flag 1 is set.
   */
  private DateTime dateTimeFakeUtc = TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
  
  /**
   * null means not computed yet, which the footer shows as loading; a non-zero iErrCode marks a
   * failed lookup.
   */
  private IpwsSideBuy$IpwsSideBuyPrice price;
  
  
  /**
   * Boarding place picked by the user or found by the nearby search; price requests and Pay are
   * blocked without it while flag 4 is set.
   */
  private BaseClasses$IPlace placeGetOn;
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    views = SideBuyTicketActivityBinding.inflate(getLayoutInflater());
    setContentView(views.getRoot());
    
    gct = GlobalContext.get();
    
    // Process intent params
    ticket = getIntent().getParcelableExtra(EXTRA_TICKET);
    
    
    // flag 2: admission ticket
    if ((ticket.iFlags & 2) != 0) {    
      setTitle(R.string.side_buy_admission_activity_title);       
    } else {
      setTitle(R.string.side_buy_ticket_activity_title);
    }    
    
    
    // dates
    {
      ImmutableList.Builder<DateTime> b = ImmutableList.builder();
      for (int i = 0; i < ticket.sPossibleDays.length(); i++) {
        if (ticket.sPossibleDays.charAt(i) == '1') {
          // Index i is a day offset from dtReferenceUtc, so "0110" with reference day D yields D+1
          // and D+2; any character other than '1' skips that day.
          b.add(ticket.dtReferenceUtc.plusDays(i).toDateTime());
        }
      }
      this.datesUtc = b.build();
    }    
    
    views.txtTitle.setText(ticket.sName);
    
    
    // flag 4: get-on place is required
    if ((ticket.iFlags & 4) != 0) {
      views.rootGetOn.setVisibility(View.VISIBLE);
      
      views.btnGetOn.setOnClickListener(v -> {
        // Ignored while any task runs, so a place cannot be picked in the middle of a search or
        // price request.
        if (!getTaskHandler().containsAnyTask()) {
          startActivityForResult(AcActivity.createIntent(v.getContext(), new AcActivity.AcActivityParam(getString(R.string.side_buy_ticket_get_on), null, 9, false)), REQ_CODE_GET_ON);
        }
      });
      
    } else {
      views.rootGetOn.setVisibility(View.GONE);
    }
    
    
    // Category
    if (ticket.aoCategories.size() > 0) {
      views.rootCategory.setVisibility(View.VISIBLE);
      
      // With categories, the variant list depends on the chosen category, so the variant spinner
      // is filled in the category listener below.
      ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_multiline, ticket.aoCategories.stream().map(SideBuyTicketActivity::getCategoryName).collect(Collectors.toList()));
      spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_multiline_dialog);
      views.spinnerCategory.setAdapter(spinnerAdapter);
      views.spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id)
        {          
          // Uses the same category index that getSelectedDoc reads later, keeping the variant
          // positions and the document list in step.
          ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(SideBuyTicketActivity.this, R.layout.spinner_item_multiline, ticket.aoCategories.get(i).aoDoc.stream().map(SideBuyTicketActivity::getDocName).collect(Collectors.toList()));
          spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_multiline_dialog);
          views.spinnerVariant.setAdapter(spinnerAdapter);
          
          executeGetPriceIfCan();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {                  
        }      
      });
      
      
    } else {
      views.rootCategory.setVisibility(View.GONE);
            
      // Without categories the variants come straight from ticket.aoDoc, matching the else branch
      // of getSelectedDoc.
      ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_multiline, ticket.aoDoc.stream().map(SideBuyTicketActivity::getDocName).collect(Collectors.toList()));
      spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_multiline_dialog);
      views.spinnerVariant.setAdapter(spinnerAdapter);
    }
    
    
    
    // Shared by both modes: any variant change requests a new price.
    views.spinnerVariant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id)
      {
        executeGetPriceIfCan();
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView)
      {
      }
    });
    
    
    
    // flag 1: date and time can be chosen freely
    if ((ticket.iFlags & 1) != 0) {
      views.rootDateTime.setVisibility(View.VISIBLE);
      // Free date/time replaces the day picker; in this mode datesUtc only feeds the wrong-date
      // check in the footer.
      views.rootDate.setVisibility(View.GONE);
      
      views.btnDateTime.setOnClickListener(v -> {
        // The picker works in the local zone, so the current UTC result is converted in, and
        // onDateTimePickerDialogDone converts the answer back.
        DateTimePickerDialog.newInstance(getString(R.string.prompt_date_and_time), TimeAndDistanceUtils.cloneWtCurrentTimeZone(getResultDateTimeUtc()))
          .show(getSupportFragmentManager(), DateTimePickerDialog.FRAGMENT_TAG);
      });
      
      views.btnResetTime.setOnClickListener(v -> {
        // Restores the "now" sentinel and hides the reset button on the next footer refresh.
        dateTimeFakeUtc = TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
        executeGetPriceIfCan();
      });
      
    } else {
      views.rootDateTime.setVisibility(View.GONE);
      
      // With no allowed days the row is hidden and getResultDateTimeUtc returns the sentinel,
      // which executeGetPriceIfCan accepts because its date check passes on an empty list.
      if (datesUtc.isEmpty()) {
        views.rootDate.setVisibility(View.GONE);
        
      } else {
        views.rootDate.setVisibility(View.VISIBLE);
        
        views.btnDate.setPopupMenuButtonAdapter(0, new PopupMenuButton.IPopupMenuButtonAdapter()
        {
          @Override
          public int getItemsCount()
          {
            return datesUtc.size();
          }

          @Override
          public CharSequence getItemText(int ind)
          {
            // A negative index means nothing is selected and shows as empty text.
            if (ind < 0) {
              return "";
            }
            return TimeAndDistanceUtils.getDateToString(SideBuyTicketActivity.this, datesUtc.get(ind), false);
          }  
        });        
        views.btnDate.setOnPopupMenuSelectedIndChangedListener(ind -> {        
          executeGetPriceIfCan();          
        });
      }    
    }    
    
    
    views.btnPay.setOnClickListener(v -> {
      IpwsSideBuy$IpwsSideBuyDoc selectedDoc = getSelectedDoc();
      
      // Each condition must hold: no running task, a place when flag 4 requires one, a selected
      // document, and a known price that is not negative and has no error code.
      if (!getTaskHandler().containsAnyTask() && (placeGetOn != null || (ticket.iFlags & 4) == 0) && selectedDoc != null && price != null && price.iPriceHal >= 0 && price.iErrCode == 0) {
        // The next screen gets a copy of the document carrying the resolved price;
        // Integer.MIN_VALUE is passed as the tariff zone when no place is set.
        startActivity(BpIdentityActivity.createIntent(v.getContext(), selectedDoc.cloneWithPrice(price.iPriceHal), getResultDateTimeUtc(), (ticket.iFlags & 2) != 0, placeGetOn != null ? placeGetOn.getTariffZone() : Integer.MIN_VALUE));
      }
    });
   
    
    if (savedInstanceState != null) {
      // Any non-positive value is mapped back to the sentinel instead of being turned into a real
      // date.
      long ms = savedInstanceState.getLong(SAVEDSTATE_DATETIMEMS);
      if (ms <= 0) {
        dateTimeFakeUtc = TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
      } else {
        dateTimeFakeUtc = new DateTime(ms, DateTimeZone.UTC);
      }
      price = savedInstanceState.getParcelable(SAVEDSTATE_PRICE);
      placeGetOn = savedInstanceState.getParcelable(SAVEDSTATE_PLACEGETON);
    }
        

    
    
    // Display state parameters
    if (price == null && !getTaskHandler().containsTask(TASK_GET_SIDE_BUY_PRICE)) {
      // Fetch data as we are on initial start / no orientation state change
      if ((ticket.iFlags & 4) != 0 && placeGetOn == null) {
        if (ContextUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) || ContextUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
          executeGetLocation();
        } else {
          // The answer arrives through onRequestPermissionsResultReceiver under
          // REQ_CODE_GET_LOCATION.
          ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, REQ_CODE_GET_LOCATION);
        }
      } else {
        executeGetPriceIfCan();
      }
      
      if (savedInstanceState != null) {
        // After recreation a price is requested even on the location path; with flag 4 and no
        // place this only clears price and shows the Continue footer.
        executeGetPriceIfCan();
      }
      
    } else {
      // Renew dialog displays - we are restoring from screen orientation      
      refreshDateTimeTextAndFooter();      
    }
    
    refreshGetOnBtn();
  }
  
  
  /**
   * Registered in onStart and unregistered in onStop, so permission results are only handled while
   * the activity is started; either fine or coarse permission is enough.
   */
  private final BaseActivity.OnRequestPermissionsResultReceiver onRequestPermissionsResultReceiver = new BaseActivity.OnRequestPermissionsResultReceiver()
  {
    @Override
    public void onRequestPermissionsResultReceived(Context context, int requestCode, String[] permissions, int[] grantResults)
    {
      switch (requestCode) {
        case REQ_CODE_GET_LOCATION:
          if (ContextUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) || ContextUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            executeGetLocation();
          }
          
          break;
      }
    }
  };
  
  
  /**
   * Label mappers used by the spinner adapters.
   */
  public static String getCategoryName(IpwsSideBuy$IpwsSideBuyCategory x)
  {
    return x.sName;
  }
  
  public static String getDocName(IpwsSideBuy$IpwsSideBuyDoc x)
  {
    return x.sName;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == REQ_CODE_GET_ON) {
      // A cancelled picker or a missing result leaves the current place unchanged.
      if (resultCode == RESULT_OK && data != null) {
        AcActivity.AcActivityResult res = (AcActivity.AcActivityResult) ActivityUtils.getResultParcelable(data);
        placeGetOn = res.getPlace();
        refreshGetOnBtn();
        executeGetPriceIfCan();
      }      
    } else {
      // Other request codes are passed on to the base class.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
    

  @Override
  protected void onStart()
  {
    super.onStart();
    
    onRequestPermissionsResultReceiver.register(this);
  }


  @Override
  protected void onStop()
  {
    super.onStop();
    
    onRequestPermissionsResultReceiver.unregister(this);
  }


  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);    
    
    // The sentinel is saved as its own millis, which onCreate turns back into the sentinel when
    // non-positive.
    outState.putLong(SAVEDSTATE_DATETIMEMS, dateTimeFakeUtc.getMillis());
    outState.putParcelable(SAVEDSTATE_PRICE, price);
    outState.putParcelable(SAVEDSTATE_PLACEGETON, placeGetOn);
  }
   
  
  @Override
  public String getOptTrackScreenName()
  {
    return "SideBuy";
  }
  
  private static final String SAVEDSTATE_DATETIMEMS = "dateTimeMillis";
  private static final String SAVEDSTATE_PRICE = "price";
  private static final String SAVEDSTATE_PLACEGETON = "placeGetOn";
  
  
  @Override
  public void onDateTimePickerDialogDone(DateTime dtSelectedWtCurrentTimeZone, boolean wasCancelled)
  {
    // Cancelling keeps the previous time and skips the price request.
    if (!wasCancelled) {
      this.dateTimeFakeUtc = TimeAndDistanceUtils.cloneWtUTC(dtSelectedWtCurrentTimeZone);
      executeGetPriceIfCan();
    }
  }
  
  
  @Override
  public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult tRes, Bundle state)
  {
    if (taskId.equals(TASK_SEARCH_GLOBAL_LIST_ITEM_INFO_SIDE_BUY_IN_CIRLE)) {
      // The search result is used only if no place has been set meanwhile and no other task is
      // running.
      if (tRes.isValidResult() && placeGetOn == null && !getTaskHandler().containsAnyTask()) {
        ImmutableList<BaseClasses$IPlace> ax = (ImmutableList<BaseClasses$IPlace>) ((IpwsCommon$IpwsResult) tRes).getValue();
        if (!ax.isEmpty()) {
          // The first returned place is taken; an empty list leaves placeGetOn null, so the footer
          // keeps showing Continue.
          placeGetOn = ax.get(0);
          executeGetPriceIfCan();
        }        
      }
      
      // Called in every case so the progress hint is cleared once the search ends.
      refreshGetOnBtn();
      
    } else if (taskId.equals(TASK_GET_SIDE_BUY_PRICE)) {     
      if (tRes.isValidResult()) {
        price = (IpwsSideBuy$IpwsSideBuyPrice) ((IpwsCommon$IpwsResult) tRes).getValue();
      } else {
        // A failure still stores a price object carrying the error message, so the footer can show
        // the failure instead of staying on loading.
        price = new IpwsSideBuy$IpwsSideBuyPrice(-1, 0, -1, tRes.getError().getMsg(gct), ImmutableList.of());
        Toast.makeText(this, tRes.getError().getDecoratedMsg(gct), Toast.LENGTH_LONG).show();
      }      
      
      refreshDateTimeTextAndFooter();
    } else {
      // Any other task id is an unexpected result and throws.
      throw new Exceptions$NotImplementedException();
    }
  }


  @Override
  public int onGetLocationEvent(LocationHandler.ILocationTask task, int eventType)
  {
    if (task.getId().equals(GET_LOCATION_TASK)) {
      // Posted rather than called directly, so the refresh runs later on the button's thread.
      views.btnGetOn.post(() -> refreshGetOnBtn());
      
      // Once a place exists or another task runs there is nothing more to do.
      if (placeGetOn != null || getTaskHandler().containsAnyTask()) {
        return 0;
      }
      
      boolean finishWithProbablyNotAcceptableLocation = false;
      // Event type 1 with provider state 1 or 2 ends the wait, as the log text describes.
      if (eventType == 1 && 
          (task.getProviderState() == 1 || task.getProviderState() == 2)) 
      {
        finishWithProbablyNotAcceptableLocation = true;
        LogUtils.d(TAG, "onGetLocationEvent: provider state is either disabled or out of service (" + task.getProviderState() + ") - finishing");
      }
      // event 2: timeout
      if (eventType == 2) {
        finishWithProbablyNotAcceptableLocation = true;
        LogUtils.d(TAG, "onGetLocationEvent: timeout - finishing");
      }
    
      
      LocPointEx locPosNew = task.getCurrentBestLocPointEx();
            
      // On the give-up path the task is cancelled first; executeGetNearbyStations refuses to run
      // while this location task is still registered.
      if (finishWithProbablyNotAcceptableLocation) {        
        getLocationHandler().cancelLocationTask(GET_LOCATION_TASK);
        
        if (!locPosNew.isValid()) {
          // An invalid current fix falls back to the system's last known position.
          locPosNew = LocationHandler.getLastKnownLocPointEx(gct.getAndroidContext());
        }
        
        // Looser limits apply when giving up: age 20*60*1000 = 1,200,000 ms and limit 3000, the
        // same values passed to runGetLocation.
        if (LocationHandler.isAcceptableLocPointEx(locPosNew, 20 * 60 * 1000, 3000f)) {
          LogUtils.d(TAG, "onGetLocationEvent: finishing with acceptable position: " + locPosNew.toString());
          executeGetNearbyStations(locPosNew.getLocPoint());
          return 0;
        } else {
          LogUtils.d(TAG, "onGetLocationEvent: finishing without acceptable position: " + locPosNew.toString());
          return 0;
        }        
      } else {
        // Test if location is ok
        if (LocationHandler.isAcceptableLocPointEx(locPosNew, 30 * 1000, 500f)) {
          LogUtils.d(TAG, "onGetLocationEvent: found target position - finishing: " + locPosNew.toString());
          getLocationHandler().cancelLocationTask(GET_LOCATION_TASK);
          executeGetNearbyStations(locPosNew.getLocPoint());
          return 0;
        } else {
          LogUtils.d(TAG, "onGetLocationEvent: current position is not good enough - continuing: " + locPosNew.toString());
          // 2 is returned only on this path, where the task keeps waiting; every other path
          // returns 0.
          return 2;
        }
      }      
    } else {
      throw new Exceptions$NotImplementedException();
    }
  }


  private void executeGetLocation()
  {
    // Runs only when a place is required and missing and no location task or other task is active,
    // so repeated calls start at most one search.
    if ((ticket.iFlags & 4) != 0 && placeGetOn == null && !getLocationHandler().containsLocationTask(GET_LOCATION_TASK) && !getTaskHandler().containsAnyTask()) {
      if (ContextUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) || ContextUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
        LocPointEx cache = LocationHandler.getLastKnownLocPointEx(gct.getAndroidContext());
        // A recent cached fix skips the location task and goes straight to the station search.
        if (LocationHandler.isAcceptableLocPointEx(cache, 30000L, 500f)) {
          LogUtils.d(TAG, "executeGetLocation: taking cached position: " + cache.toString());
          executeGetNearbyStations(cache.getLocPoint());
        } else {
          LogUtils.d(TAG, "executeGetLocation");
          getLocationHandler().runGetLocation(this, GET_LOCATION_TASK, null, 1, 800, 20 * 60 * 1000, 3000f, 30, 0, false, true);
        }
      }   
    }
    
    // Refreshed so the progress hint appears once the location task or search has started.
    refreshGetOnBtn();
  }
  
  private void executeGetNearbyStations(LocPoint p)
  {
    // Same guard as executeGetLocation; callers cancel the location task before calling here so
    // the guard passes.
    if ((ticket.iFlags & 4) != 0 && placeGetOn == null && !getLocationHandler().containsLocationTask(GET_LOCATION_TASK) && !getTaskHandler().containsAnyTask()) {
      // Searches within a radius of 10_000 around the fix; onTaskCompleted uses the first hit.
      IpwsAutocomplete$IpwsSearchGlobalListItemInfoSideBuyInCircleParam param = new IpwsAutocomplete$IpwsSearchGlobalListItemInfoSideBuyInCircleParam(1, p.getLatitude(), p.getLongitude(), 10_000, 1);
      getTaskHandler().executeTask(TASK_SEARCH_GLOBAL_LIST_ITEM_INFO_SIDE_BUY_IN_CIRLE, param, null, true);
      refreshGetOnBtn();
    }
  }
  
  
  private void executeGetPriceIfCan()
  {
    // Cleared first so the footer shows loading or a blocked state until a new price arrives.
    price = null;
    
    DateTime resultDateTimeUtc = getResultDateTimeUtc();
        
    IpwsSideBuy$IpwsSideBuyDoc selectedDoc = getSelectedDoc();
        
    // With flag 4 and no place, no variant selected, a day outside datesUtc or a time in the past,
    // no request is made and price stays null.
    if (!((ticket.iFlags & 4) != 0 && placeGetOn == null) && selectedDoc != null
        && (datesUtc.isEmpty() || datesUtc.contains(resultDateTimeUtc.withTimeAtStartOfDay())) && !selectedTimeIsInPast()) {
      
      // Drops any earlier request so its late result cannot overwrite the price for the new
      // selection.
      getTaskHandler().cancelAllTasks();
      
      // A non-negative document price is used as-is, without asking the server.
      if (selectedDoc.iPriceHal >= 0) {
        price = new IpwsSideBuy$IpwsSideBuyPrice(selectedDoc.iPriceHal, 0, 0, "", ImmutableList.of());
      } else {
        try {
          JSONObject jData = new JSONObject();
          jData.put("oDoc", selectedDoc.createJSON());
          if (placeGetOn != null) {
            jData.put("iTariffZone", placeGetOn.getTariffZone());
          }
          // The "now" sentinel is left out of the request.
          if (!resultDateTimeUtc.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) {
            jData.put("dtDate", IpwsUtils.convertDateTimeToJSON(resultDateTimeUtc));
          }
          
          IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(0, "GetSideBuyPrice", jData) {
            @Override
            protected Object parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject d) throws JSONException
            {
              // The price is parsed from the "d" object of the response.
              return new IpwsSideBuy$IpwsSideBuyPrice(JSONUtils.optJSONObjectNotNull(d, "d"));
            }
          };
          getTaskHandler().executeTask(TASK_GET_SIDE_BUY_PRICE, param, null, false);
        } catch (JSONException ex) {
          // A failure to build the request JSON is rethrown unchecked.
          throw new RuntimeException(ex);
        }
      }
    }
    
    refreshDateTimeTextAndFooter();
  }

  private void refreshGetOnBtn() 
  {
    boolean containsGetLocation = getLocationHandler().containsLocationTask(GET_LOCATION_TASK);
    boolean containsSearch = getTaskHandler().containsTask(TASK_SEARCH_GLOBAL_LIST_ITEM_INFO_SIDE_BUY_IN_CIRLE);
    // The progress hint shows while either the location task or the station search is running.
    CharSequence hint = ((getLocationHandler().containsLocationTask(GET_LOCATION_TASK) || getTaskHandler().containsTask(TASK_SEARCH_GLOBAL_LIST_ITEM_INFO_SIDE_BUY_IN_CIRLE)) ? getText(R.string.side_buy_ticket_get_on_progress) : "");
    LogUtils.d(TAG, "refreshGetOnBtn: getLocTask=" + containsGetLocation + ", searchTask=" + containsSearch + ", hint='" + hint + "', placeGetOn=" + (placeGetOn != null ? placeGetOn.getFullName(gct) : "null"));
    views.btnGetOn.setHint(hint);
    views.btnGetOn.setText(placeGetOn != null ? placeGetOn.getFullName(gct) : "");
  }
  
  private void refreshDateTimeTextAndFooter()
  {          
    if ((ticket.iFlags & 1) != 0) {     
      // The sentinel is shown as "now", with the reset button hidden.
      if (dateTimeFakeUtc.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) {
        views.btnDateTime.setText(R.string.now_italic);
        views.btnResetTime.setVisibility(View.GONE);
      } else {
        views.btnDateTime.setText(CustomHtml.fromHtml(CustomHtml.getFontColorTag(TimeAndDistanceUtils.getDateTimeToString(this, dateTimeFakeUtc, true), ContextCompat.getColor(this, R.color.text_primary))));
        views.btnResetTime.setVisibility(View.VISIBLE);
      }
    }    
    
    
    // The branches are checked in priority order: past time, day not allowed, missing place,
    // loading, server error, and the ready state with price.
    if (selectedTimeIsInPast()) {
      views.txtError.txtError.setVisibility(View.VISIBLE);
      views.txtError.txtError.setText(R.string.side_buy_ticket_time_in_past);
      views.btnConditions.setEnabled(false);
      views.btnPay.setEnabled(false);  
      // The "^d^" placeholder in the pay label is replaced with "-" when no price can be shown.
      views.btnPay.setText(getString(R.string.bp_basket_to_pay_x).replace("^d^", "-"));
      
    } else if ((ticket.iFlags & 1) != 0 && !datesUtc.isEmpty() && !datesUtc.contains(getResultDateTimeUtc().withTimeAtStartOfDay())) {
      views.txtError.txtError.setVisibility(View.VISIBLE);
      views.txtError.txtError.setText(R.string.side_buy_ticket_wrong_date);
      views.btnConditions.setEnabled(false);
      views.btnPay.setEnabled(false);  
      views.btnPay.setText(getString(R.string.bp_basket_to_pay_x).replace("^d^", "-"));
    
    } else if ((ticket.iFlags & 4) != 0 && placeGetOn == null) {      
      views.txtError.txtError.setVisibility(View.GONE);
      views.btnConditions.setEnabled(false);
      views.btnPay.setEnabled(false);  
      views.btnPay.setText(getString(R.string.text_continue));
      
    } else if (price == null) {
      views.txtError.txtError.setVisibility(View.GONE);
      views.btnConditions.setEnabled(false);
      views.btnPay.setEnabled(false);  
      views.btnPay.setText(R.string.loading);
      
    } else if (price.iErrCode != 0) {
      views.txtError.txtError.setVisibility(View.VISIBLE);
      // An empty server message falls back to a generic error text.
      views.txtError.txtError.setText(TextUtils.isEmpty(price.sErrMessage) ? getString(R.string.err_unknown_error) : price.sErrMessage);
      views.btnConditions.setEnabled(false);
      views.btnPay.setEnabled(false);  
      views.btnPay.setText(getString(R.string.bp_basket_to_pay_x).replace("^d^", "-"));
      
    } else {
      views.txtError.txtError.setVisibility(View.GONE);
      
      if (price.aoConditions.size() > 0) {
        views.btnConditions.setEnabled(true);
        // The listener is set again on each refresh and checks price when clicked, since price can
        // be cleared in between.
        views.btnConditions.setOnClickListener(v -> {
          if (price != null && !getTaskHandler().containsAnyTask()) {
            startActivity(BpDocConditionsActivity.createIntent(v.getContext(), -1, null, price.aoConditions));
          }
        });
      } else {
        views.btnConditions.setEnabled(false);
      }
      
      StringBuilder sbPay = new StringBuilder();
      
      if (price.iPriceHal > 0) {
        sbPay.append(getString(R.string.bp_basket_to_pay_x).replace("^d^", StringUtils.getPriceText(this, price.iPriceHal)));
      } else {
        sbPay.append(getString(R.string.bp_basket_to_pick_free_of_charge));
      }
      if (price.iLoyaltyPoints > 0) {
        // Loyalty points are added after three hard spaces as a rounded badge.
        sbPay.append(CustomHtml.getHardSpaces2(3));
        sbPay.append(CustomHtml.getBgRoundedRectTag("\u00a0\u00a0" + price.iLoyaltyPoints + "b\u00a0\u00a0", getResources().getDimensionPixelSize(R.dimen.text_xmicro),
          ContextCompat.getColor(this, R.color.accent), Color.WHITE, false, 0, null, false));
      }
      views.btnPay.setEnabled(true);
      views.btnPay.setText(CustomHtml.fromHtml(sbPay.toString()));
    }
   
  }


  private DateTime getResultDateTimeUtc()
  {
    if ((ticket.iFlags & 1) != 0) {
      if (dateTimeFakeUtc.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) {
        // The sentinel resolves to the current time on each call, so "now" moves forward between
        // calls.
        return TimeAndDistanceUtils.cloneWtUTC(DateTime.now());
      } else {
        return dateTimeFakeUtc;
      }
    } else {
      // In fixed-date mode the result is the chosen day from datesUtc, or the sentinel when the
      // list is empty or nothing is chosen.
      if (!datesUtc.isEmpty() && views.btnDate.getSelectedInd() >= 0) {
        return datesUtc.get(views.btnDate.getSelectedInd());
      } else {
        return TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
      }
    }
  }
  
  private boolean selectedTimeIsInPast()
  {
    AbstractInstant dt = TimeAndDistanceUtils.cloneWtCurrentTimeZone(getResultDateTimeUtc());
    // Applies only in free date/time mode and allows one minute of slack: at 10:00:30 a choice of
    // 10:00 passes, while 09:58 is before 09:59:30 and counts as past.
    return ((ticket.iFlags & 1) != 0) && dt.isBefore(DateTime.now().minusMinutes(1));
  }
  
  private IpwsSideBuy$IpwsSideBuyDoc getSelectedDoc()
  {
    // Returns null when nothing is selected; the positions index the same lists the spinner
    // adapters were built from.
    if (views.spinnerVariant.getSelectedItemPosition() < 0) {
      return null;
    }
    
    if (ticket.aoCategories.size() > 0) {
      if (views.spinnerCategory.getSelectedItemPosition() < 0) {
        return null;
      } else {
        return ticket.aoCategories.get(views.spinnerCategory.getSelectedItemPosition()).aoDoc.get(views.spinnerVariant.getSelectedItemPosition());
      }
    } else {
      return ticket.aoDoc.get(views.spinnerVariant.getSelectedItemPosition());
    }
  }

}
