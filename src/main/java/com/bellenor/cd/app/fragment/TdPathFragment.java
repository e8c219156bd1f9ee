/*
 * Draws one train's stops as a vertical path. Each stop is inflated as a row in a RelativeLayout,
 * and each row is chained below the previous one through small sequential view ids. PathSegment
 * views are laid over those rows to draw the symbols and the connecting lines. The data comes from
 * the host activity through CommonClasses$ITdActivity: the result, the current train detail and an
 * optional journey record. refreshGui rebuilds everything; it runs when the activity is created,
 * when the header's add-delay check changes, and when the train detail changes while the fragment
 * is resumed. The segment at the next stop pulses while the fragment is resumed, and a share menu
 * item turns the stop list into plain text.
 */
package com.bellenor.cd.app.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellenor.cd.api.base.BaseClasses$Place;
import com.bellenor.cd.api.base.BaseClasses$StopId;
import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjAlgId;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjCommonParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjFindJourneysParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPath;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrainDetail;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromFj;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailResult;
import com.bellenor.cd.api.cmn.CmnTrains$TrainDetail;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStop;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsExceptionExclusionData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.FjResultActivity;
import com.bellenor.cd.app.activity.SdActivity;
import com.bellenor.cd.app.activity.ShareDialogActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawerBase;
import com.bellenor.cd.app.common.CommonClasses$ITdActivity;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.view.NextTrainView;
import com.bellenor.cd.app.view.PathSegment;
import com.bellenor.cd.app.view.TdExcButton;
import com.bellenor.cd.app.view.TdHeader;
import com.bellenor.liban.base.CommonClasses$Tripple;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.utils.FragmentUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

public class TdPathFragment extends BaseFragment {
    public final static String FRAGMENT_TAG = TdPathFragment.class.getSimpleName();

    private ViewGroup rootContent;
    private TdHeader tdHeader;
    private RelativeLayout rootPath;
    private View dividerFooter;
    private TdExcButton btnExc;
    private TextView txtFooter;

	/**
	 * Runs only between onResume and onPause, or when a rebuild happens while resumed;
	 * stopAnimNextStop cancels it and sets this back to null.
	 */
	private ObjectAnimator nextStopSymbolAnimator;
	/**
	 * Set by showPath to the segment that ends at the next stop, so startAnimNextStop knows which
	 * view to pulse.
	 */
	private PathSegment nextStopPathSegment;

	private String fragmentTag;
	private GlobalContext gct;
	private SimpleDialogs simpleDialogs;

	public static TdPathFragment newInstance() {
		return new TdPathFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.td_path_fragment, null);

        rootContent = rootView.findViewById(R.id.root_content);
		tdHeader = rootView.findViewById(R.id.td_header);
		rootPath = rootView.findViewById(R.id.root_path);
		dividerFooter = rootView.findViewById(R.id.divider_footer);
		btnExc = rootView.findViewById(R.id.btn_exc);
		txtFooter = rootView.findViewById(R.id.txt_footer);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		checkActivityClass(BaseActivityWithDrawerBase.class);

		fragmentTag = FragmentUtils.getNestedTagNotNull(this);
		gct = GlobalContext.get(getActivity());

		simpleDialogs = BaseViewModel.loadFor(this).getSimpleDialogs();

		// Registered here and unregistered only in onDestroy, so header check changes rebuild the
		// path even while paused. The train-detail receiver, by contrast, lives only from onResume
		// to onPause.
		onAddDelayCheckChangedReceiver.register(getActivity());
		
		// Builds the whole view once the activity is available, because refreshGui reads all of
		// its data from the activity.
		refreshGui();
		
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts the pulse on the segment built by the last rebuild; startAnimNextStop cancels
		// any animator that is still running first.
		startAnimNextStop();

		onTrainDetailChangedReceiver.register(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();

		stopAnimNextStop();

		onTrainDetailChangedReceiver.unregister(getActivity());
	}

	@Override
    public void onDestroy() {
		onAddDelayCheckChangedReceiver.unregister(getActivity());

		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		CmnTrains$TrainDetail trainDetail = ((CommonClasses$ITdActivity)getActivity()).getCurrTrainDetail();
		// The share item is offered only when a train detail exists and its transport detail
		// reports isDefault.
		if (trainDetail != null && trainDetail.getHeader().getTrainId().getTransportDetail().isDefault()) {
			inflater.inflate(R.menu.share_menu, menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// For share, the text is: the train name, the date of the first stop's departure, first >
		// last stop, a delay line, then one line per stop. Example: a stop with both times valid
		// gives "Name: 10:02, 10:04", and one with only departure gives "Name: 10:04".
		final int itemId = item.getItemId();
		if (itemId == R.id.share) {
			final FragmentActivity a = getActivity();
			final CmnTrains$TrainDetail trainDetail = ((CommonClasses$ITdActivity)getActivity()).getCurrTrainDetail();

			final String trainName = CmnUtils$CmnTripUtils.generateTrainName(trainDetail.getHeader());

			final String appUrl = getString(R.string.app_url);
			String subject = getString(R.string.td_detail_share_social_networks);
			// The subject comes from a string template whose ^train^ and ^app_url^ placeholders
			// are replaced literally.
			subject = subject.replace("^train^", trainName);
			subject = subject.replace("^app_url^", appUrl);

			StringBuilder message = new StringBuilder();
			message.append(trainName + "\n");
			// Reads stop 0 and the last stop, so sharing needs a train detail with at least one
			// stop.
			message.append(TimeAndDistanceUtils.getDateToStringDDMMYYYY(a, trainDetail.getStops().get(0).getDateTime2Valid().toDateMidnight()) + "\n");
			message.append(trainDetail.getStops().get(0).getName() + " > " + trainDetail.getStops().get(trainDetail.getStops().size() - 1).getName() + "\n");

			// A delay line is added only when there is exactly one position and its text is
			// non-empty; zero or several positions add nothing.
			if (trainDetail.getPositions().size() == 1) {
				String delayText = trainDetail.getPositions().get(0).generateDelayText(a);
				if (!TextUtils.isEmpty(delayText))
					message.append(delayText + "\n");
			}

			for (CmnTrains$TrainStop ts : trainDetail.getStops()) {
				message.append("\n" + ts.getName() + ": ");
				if (ts.isDateTime1Valid()) {
					message.append(TimeAndDistanceUtils.getTimeToString(a, ts.getDateTime1Valid()));
					if (ts.isDateTime2Valid()) {
						message.append(", " + TimeAndDistanceUtils.getTimeToString(a, ts.getDateTime2Valid()));
					}
				}
				else if (ts.isDateTime2Valid()) {
					message.append(TimeAndDistanceUtils.getTimeToString(a, ts.getDateTime2Valid()));
				}
			}
			
			// The third share argument is passed as null; the tracking screen name comes from the
			// host BaseActivity.
			startActivity(ShareDialogActivity.createIntent(a, new ShareDialogActivity.ShareDialogActivityParam(message.toString(), subject, null, ((BaseActivity)getActivity()).getOptTrackScreenName())));
			
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}

	private final TdHeader.OnAddDelayCheckChangedReceiver onAddDelayCheckChangedReceiver = new TdHeader.OnAddDelayCheckChangedReceiver(){
		@Override
		public void onAddDelayCheckChanged(boolean newVal) {
			// Updates the header's check without firing its listener again, so the receiver does
			// not trigger itself; it then rebuilds with the new delay setting.
			tdHeader.setAddDelayCheckedDontFire(newVal);
			refreshGui();
		}
	};
    private final TdActivity.OnTrainDetailChangedReceiver onTrainDetailChangedReceiver = new TdActivity.OnTrainDetailChangedReceiver() {
        @Override
        public void onTrainDetailChanged() {
            refreshGui();
        }
    };
	
	private void refreshGui() {
		// Does nothing while detached, since every value comes from the activity cast to
		// CommonClasses$ITdActivity.
		if (getActivity() != null) {
			final CommonClasses$ITdActivity ca = (CommonClasses$ITdActivity)getActivity();
			final CmnTrains$GetTrainDetailResult td = ca.getTdResult();
			final CmnTrains$TrainDetail trainDetail = ca.getCurrTrainDetail();
			
			// The header is set up from the full list of details and the current detail index, so
			// it reflects which train of a multi-train result is shown.
			tdHeader.setup(this, R.string.td_header_tt, ca.getTdResult().getDetails(), ca.getCurrTrainDetailInd(), true, true, true, true);

            showPath(td, trainDetail, ca.getOptFjRecord());

            // Set when the restriction button or either footer text is shown; it controls the
            // footer divider and the bottom padding below.
            boolean hasAlert = false;

            if (trainDetail.hasAnyRestriction()) {
                btnExc.setVisibility(View.VISIBLE);
                btnExc.setTrainDetail(ca, trainDetail);
                hasAlert = true;
            }
            else {
                btnExc.setVisibility(View.GONE);
            }

            StringBuilder txtFooterBuilder = new StringBuilder();
            if (trainDetail.getHasDetour()) {
                txtFooterBuilder.append(getString(R.string.td_exc_path_footer_diversion));
                hasAlert = true;
            }

            if (trainDetail.getRestrSubstTraffic() != 0) {
                // Two footer notes are separated by a blank line: the diversion note first, then
                // the substitute-traffic note.
                if (txtFooterBuilder.length() > 0)
                    txtFooterBuilder.append("\n\n");
                txtFooterBuilder.append(getString(R.string.td_exc_path_footer_subst_traffic));
                hasAlert = true;
            }

            if (txtFooterBuilder.length() > 0) {
                txtFooter.setVisibility(View.VISIBLE);
                txtFooter.setText(txtFooterBuilder);
            }
            else {
                txtFooter.setVisibility(View.GONE);
            }

            dividerFooter.setVisibility(hasAlert ? View.VISIBLE : View.GONE);

            // Adds the small vertical padding at the bottom only when some alert is visible;
            // otherwise the bottom padding is reset to 0.
            rootContent.setPadding(rootContent.getPaddingLeft(), rootContent.getPaddingTop(), rootContent.getPaddingRight(), hasAlert ? rootContent.getResources().getDimensionPixelOffset(R.dimen.form_padding_vert_small) : 0);
		}
	}

	// Symbol types: 0 = empty, 1 = normal, 3 = transfer; line types: 0 = no line, 1 = full line
	private void showPath(final CmnTrains$GetTrainDetailResult td, final CmnTrains$TrainDetail trainDetail, FavHistDb.FjRecord optFjRecord) {
		// Walks the stops in order. addStop appends each row, and segmentStartId holds the row id
		// where the open segment begins, with 0 meaning none is open. pssBuilder is a mutable
		// state carried from one segment to the next, and build() captures it for each
		// PathSegment. Key stops close the open segment at the current row and start a new one:
		// the out stop, the next stop, the journey-entry stop, substitute-traffic stops, the first
		// row and exception starts. State changes such as skip, detour or restriction also split a
		// segment.
		final Resources d = rootPath.getResources();
		// Clears earlier rows and segments; this also makes the sequential ids from setupId unique
		// again, starting at 1.
		rootPath.removeAllViews();
		
		boolean addDelay = tdHeader.isAddDelay();
		boolean prevSkip = false;
		boolean prevExcDetour = false;
		HelperData hdRet = new HelperData(0, false);
		PathSegment.PathSegmentState.Builder pssBuilder = new PathSegment.PathSegmentState.Builder();
		int restriction = 0;
		boolean prevNad = false;

        final int lineActive = d.getColor(R.color.accent);
        final int lineNotActive = d.getColor(R.color.secondary_normal_dark);
        final int symbolColor = d.getColor(R.color.primary_normal);
        final int symbolRestrictionColor = d.getColor(R.color.train_restriction);

        pssBuilder.setSymbolRectHeight(d.getDimensionPixelSize(R.dimen.line_height_normal));
        pssBuilder.setLineType(1);
        // The two comparisons together mean the next-stop index is exactly 0. The first line is
        // active only then, and only if the out stop lies beyond stop 0.
        pssBuilder.setLineColor((trainDetail.getNextStopInd() <= 0 && trainDetail.getNextStopInd() >= 0 && trainDetail.getOutStopInd() > 0) ? lineActive : lineNotActive);
        pssBuilder.setNextSymbolRectHeight(d.getDimensionPixelSize(R.dimen.line_height_normal));

        // View ids start at 1 because setupId returns belowId + 1 and the first belowId is 0, so 0
        // safely marks "no open segment".
        int segmentStartId = 0;
        for (int i = 0; i < trainDetail.getStops().size(); i++) {
            final CmnTrains$TrainStop curr = trainDetail.getStops().get(i);

            boolean isNextStop = i == trainDetail.getNextStopInd();
            // True for every stop except the next stop; for the next stop it is true only when
            // that stop comes before the out stop.
            boolean inCountry = !isNextStop || trainDetail.getNextStopInd() < trainDetail.getOutStopInd();
            // A negative journey-entry index is clamped to 0, so the first stop then takes the
            // journey-entry branch.
            boolean isFjInStop = i == Math.max(0, trainDetail.getFjInStopInd());
            boolean isOutStop = i == trainDetail.getOutStopInd();
            boolean isLastStop = i + 1 == trainDetail.getStops().size();
            // Also true when the following stop is skipped, so the segment leading into a skipped
            // stop is marked. Example: if only stop 3 is skipped, stops 2 and 3 both get skip
            // true. Skipped detour centers (type 2) do not count.
            boolean skip = (curr.getSkip() && curr.getDetourType() != 2) || (i + 1 < trainDetail.getStops().size() && trainDetail.getStops().get(i + 1).getSkip() && trainDetail.getStops().get(i + 1).getDetourType() != 2);
            // Detour types 1 and 2 count as a detour here; type 3 does not.
            boolean excDetour = curr.getDetourType() == 1 || curr.getDetourType() == 2;

            if (prevExcDetour && !excDetour) { // end detour (2 stations), but does not include center
                if (pssBuilder.getDetour()) { // detour start 3 stations
                    pssBuilder.setNextDetour(false);
                }
                else { // detour start 2 stations should be situation: one stop detour
                    pssBuilder.setNextDetour(false);
                    pssBuilder.setEndDetourStartEnd(true);
                }
            }

            // Passes the previous HelperData along, so its addDividerBefore flag decides whether a
            // divider goes above this row.
            hdRet = addStop(td, trainDetail, i, addDelay, hdRet, optFjRecord);

            if (isOutStop) { // out stop - transfer
                if (segmentStartId != 0) {
                    // Closes the open segment with a transfer symbol at this row. The restriction
                    // flag uses the counter before this stop's update, plus the previous
                    // substitute-traffic and detour flags.
                    addPathSegment(segmentStartId, hdRet.lastViewId, pssBuilder.setNextSymbolType(3).build(), prevSkip, (restriction > 0 || prevNad || prevExcDetour));
                }

                segmentStartId = hdRet.lastViewId;
                pssBuilder.setSymbolType(3);
                pssBuilder.setSymbolInvisible(false);
                pssBuilder.setSymbolColor(lineActive);
                // The line after the out stop is drawn inactive, with the transfer symbol in the
                // active colour.
                pssBuilder.setLineColor(lineNotActive);
            }
            else if (isNextStop && inCountry) { // next stop in country
                if (segmentStartId != 0) {
                    addPathSegment(segmentStartId, hdRet.lastViewId, pssBuilder.setNextSymbolType(1).build(), prevSkip, (restriction > 0 || prevNad || prevExcDetour));
                }

                segmentStartId = hdRet.lastViewId;
                pssBuilder.setSymbolType(1);
                pssBuilder.setSymbolColor(symbolColor);
                pssBuilder.setSymbolInvisible(false);
                // The line after the next stop is active only while the stop lies inside the
                // journey's range from entry stop to out stop.
                pssBuilder.setLineColor((trainDetail.getFjInStopInd() <= i && trainDetail.getOutStopInd() > i) ? lineActive : lineNotActive);
            }
            else if (isFjInStop) { // fj in not found or first stop in country
                if (segmentStartId != 0) {
                    addPathSegment(segmentStartId, hdRet.lastViewId, pssBuilder.setNextSymbolType(3).build(), prevSkip, (restriction > 0 || prevNad || prevExcDetour));
                }

                segmentStartId = hdRet.lastViewId;
                pssBuilder.setSymbolType(3);
                pssBuilder.setSymbolInvisible(false);
                // A journey-entry stop counts as passed when it is before the next stop or the
                // train has already arrived; both its symbol and its line then turn inactive.
                boolean passed = i < trainDetail.getNextStopInd() || trainDetail.getTrainArrivedToDest();
                pssBuilder.setSymbolColor(passed ? lineNotActive : lineActive);
                pssBuilder.setLineColor(passed ? lineNotActive : lineActive);
            }
            else if (curr.getNadType() == 1 || curr.getNadType() == 3) {
                if (segmentStartId != 0) {
                    addPathSegment(segmentStartId, hdRet.lastViewId, pssBuilder.setNextSymbolType(1).build(), prevSkip, (restriction > 0 || prevNad || prevExcDetour));
                }

                segmentStartId = hdRet.lastViewId;
                pssBuilder.setSymbolType(1);
                pssBuilder.setSymbolColor(symbolRestrictionColor);
                pssBuilder.setSymbolInvisible(false);
            }
            else if (segmentStartId == 0) {
                // Active only when this stop is at or after the next stop, the next-stop index is
                // non-negative and an out stop exists. Example: with next stop 2 and out stop 5, i
                // = 0 gives inactive and i = 3 gives active.
                int color = (i >= trainDetail.getNextStopInd() && trainDetail.getNextStopInd() >= 0 && trainDetail.getOutStopInd() > 0) ? lineActive : lineNotActive;
                segmentStartId = hdRet.lastViewId;
                // A skipped first stop opens its segment with an empty symbol.
                pssBuilder.setSymbolType(skip ? 0 : 1);
                pssBuilder.setSymbolColor(color);
                pssBuilder.setSymbolInvisible(false);
                pssBuilder.setLineColor(color);
            }
            else if (curr.getExcStartStopType() == 1) { // normal
                if (segmentStartId != 0) {
                    addPathSegment(segmentStartId, hdRet.lastViewId, pssBuilder.setNextSymbolType(1).build(), prevSkip, (restriction > 0 || prevNad || prevExcDetour));
                }

                segmentStartId = hdRet.lastViewId;
                int color = (i >= trainDetail.getNextStopInd() && trainDetail.getNextStopInd() >= 0 && trainDetail.getOutStopInd() > 0) ? lineActive : lineNotActive;
                pssBuilder.setSymbolType(1);
                pssBuilder.setSymbolColor(color);
                pssBuilder.setSymbolInvisible(false);
                pssBuilder.setLineColor(color);
            }

            // Takes a snapshot before this stop's update. Every restriction that starts here adds
            // 1 and every one that ends here subtracts 1, so a restriction starting and ending at
            // the same stop leaves the counter unchanged.
            boolean prevRestriction = restriction > 0;
            for (IpwsCommon$IpwsExceptionExclusionData ret : trainDetail.getRestrictions()) {
                if (ret.iFirstStation == i)
                    restriction++;
                if (ret.iLastStation == i)
                    restriction--;
            }

            // Splits the open segment at a plain row when its drawing state changes. The segment
            // must not have started at this row, and next and last stops are handled further down.
            // Changes in restriction count only while neither the previous stop was skipped nor it
            // had substitute traffic.
            if (segmentStartId != hdRet.lastViewId && segmentStartId != 0
                    && !isNextStop && !isLastStop
					&& (skip ^ prevSkip || excDetour ^ prevExcDetour || pssBuilder.getDetour() ^ pssBuilder.getNextDetour()
							|| pssBuilder.getEndDetourStartEnd()
							|| (!prevSkip && !prevNad && (restriction > 0) ^ prevRestriction))) {
                // The split point gets an empty symbol (type 0), so the line style changes without
                // a marker.
                addPathSegment(segmentStartId, hdRet.lastViewId, pssBuilder.setNextSymbolType(0).build(), prevSkip, (prevRestriction || prevNad || prevExcDetour));

                segmentStartId = hdRet.lastViewId;
                pssBuilder.setSymbolType(0);
                pssBuilder.setSymbolInvisible(false);
            }

            // This flag uses types 1 and 2, unlike the symbol branch above, which uses types 1 and
            // 3.
            prevNad = curr.getNadType() == 1 || curr.getNadType() == 2;
            
            // detour and nextDetour tell whether the line is shifted at the start and at the end
            // of a segment. An end-detour marker resets both. Entering a detour shifts only the
            // end, and leaving one clears both. A segment left half-shifted is aligned to this
            // stop's detour flag.
            if (pssBuilder.getEndDetourStartEnd() ) {
            	pssBuilder.setEndDetourStartEnd(false);
                pssBuilder.setDetour(false);
                pssBuilder.setDetour(false);
            }
            else if (!prevExcDetour && excDetour) {
                pssBuilder.setDetour(false);
                pssBuilder.setNextDetour(true);
            }
            else if (prevExcDetour && !excDetour) { // end detour two stations - normal stop (not detour center)
                pssBuilder.setDetour(false);
                pssBuilder.setNextDetour(false);
            }
            else if (pssBuilder.getDetour() ^ pssBuilder.getNextDetour()){
                pssBuilder.setDetour(excDetour);
                pssBuilder.setNextDetour(excDetour);
            }

            if (isNextStop) {
                // The segment ending at the next stop draws only its symbol (line type 0) and is
                // stored for the pulse. The following segment hides its start symbol, so the
                // animated one is the only symbol visible there.
                nextStopPathSegment = addPathSegment(segmentStartId, hdRet.lastViewId, pssBuilder.setLineType(0).build(), skip, (prevRestriction || prevNad || excDetour));
                pssBuilder.setSymbolInvisible(true);
                pssBuilder.setLineType(1);

                // Starts the pulse right away only if the fragment is resumed; otherwise onResume
                // starts it.
                if (isResumed())
                    startAnimNextStop();
            }
            else if (isLastStop && segmentStartId == hdRet.lastViewId) { // means lastViewId is station without transfer. It is last stop
            	pssBuilder.setLineType(0);
            	// A plain last stop that would show an empty symbol gets a normal inactive one,
            	// unless it is skipped.
            	if (pssBuilder.getSymbolType() == 0 && !skip) {
                    pssBuilder.setSymbolType(1);
                    pssBuilder.setSymbolColor(lineNotActive);
                }
                addPathSegment(segmentStartId, hdRet.lastViewId, pssBuilder.build(), skip, (restriction > 0 || prevNad || excDetour));
            }
            else if (isLastStop) {
                // The open segment from an earlier row is closed at the last stop. A second
                // segment with the same start and end ids is then added; it is sized to the symbol
                // only and draws the final marker.
                final int type = skip ? 0 : 1;
    			addPathSegment(segmentStartId, hdRet.lastViewId, pssBuilder.setNextSymbolType(type).build(), skip, (prevRestriction || prevNad || excDetour));
    			
                // add one another line with only one circle line
                addPathSegment(hdRet.lastViewId, hdRet.lastViewId,
						pssBuilder.setSymbolType(type).setSymbolColor(lineNotActive)
                                .setLineType(0).build(), skip, (prevRestriction || prevNad || excDetour));
            }
            
            // Carried to the next stop, where it drives the split conditions and the restriction
            // and detour flags passed to the segments.
            prevSkip = skip;
            prevExcDetour = excDetour;
        }
	}

    /**
     * Inflates one of three row kinds. The next-stop row is used only when the next stop comes
     * before the out stop; otherwise a transfer or final row is used for the out stop, and a plain
     * row for all others. Only plain rows can get a divider above them, and only plain rows ask
     * for a divider above the following row.
     */
    private HelperData addStop(final CmnTrains$GetTrainDetailResult td, final CmnTrains$TrainDetail trainDetail, int no, boolean addDelay, HelperData hd, FavHistDb.FjRecord optFjRecord) {
		final CmnTrains$TrainStop curr = trainDetail.getStops().get(no);
		LayoutInflater li = getActivity().getLayoutInflater();

		if (trainDetail.getNextStopInd() == no && trainDetail.getNextStopInd() < trainDetail.getOutStopInd()) { // next stop
			final View v = li.inflate(R.layout.td_path_item_next_stop, rootPath, false);

			TextView txtStationCaption = (TextView)v.findViewById(R.id.txt_station_caption);
			// Caption: "first stop" when the next stop is stop 0 or is an exception start.
			// Otherwise it is "current" or "next", depending on getNextStopIsCurr.
			txtStationCaption.setText(trainDetail.getNextStopInd() == 0 || curr.getExcStartStopType() == 1 ? R.string.td_first_stop : (trainDetail.getNextStopIsCurr() ? R.string.td_curr_stop : R.string.td_next_stop));
			
			setupStationAndTimes(v, curr, true, false, addDelay, trainDetail.getDelayMinutesValidNotNegative(), true, false);

			rootPath.addView(v);
			return new HelperData(setupId(v, hd.lastViewId), false);
		}
		else if (trainDetail.getOutStopInd() == no) { // transfer
			final View v = createOutStop(td, trainDetail, no, addDelay, optFjRecord);
			rootPath.addView(v);
			return new HelperData(setupId(v, hd.lastViewId), false);
		}
		else {
			// The divider is indented to the detour offset for detour types 2 and 3.
			final int stopViewId = hd.addDividerBefore ? addDivider(hd.lastViewId, false, curr.getDetourType() == 2 || curr.getDetourType() == 3) : hd.lastViewId;
			
            View v = li.inflate(R.layout.td_path_item, rootPath, false);
			
            // Time labels appear on the first stop, the last stop and any stop with a non-zero
            // exception type. A stop is greyed when it lies before both the next stop and the out
            // stop, or when it is skipped.
            setupStationAndTimes(v, curr, (no == 0 || no + 1 == trainDetail.getStops().size() || curr.getExcStartStopType() != 0), (no < trainDetail.getNextStopInd() && no < trainDetail.getOutStopInd()) || curr.getSkip(), addDelay, trainDetail.getDelayMinutesValidNotNegative(), false, false);
            rootPath.addView(v);
			// The row is chained below the divider when one was added, otherwise below the
			// previous row. The returned flag asks for a divider before the next plain row.
			return new HelperData(setupId(v, stopViewId), true);
		}
	}

	/**
	 * Adds a separator spanning the width (-1 is match-parent): 3dp with no margins when thick,
	 * 1dp inset otherwise. It takes the next id in the chain. Example: after row 4 the divider
	 * gets id 5 and the following row gets 6.
	 */
	private int addDivider(final int belowId, boolean thick, boolean detour) {
		final View v = new View(rootPath.getContext());
		v.setBackgroundColor(getResources().getColor(R.color.secondary_light));
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, ViewUtils.getPixelsFromDp(getContext(), thick ? 3 : 1));
		if (!thick) {
			lp.leftMargin = v.getResources().getDimensionPixelOffset(detour ? R.dimen.td_path_item_padding_left_detour : R.dimen.td_path_item_padding_left);
			lp.rightMargin = v.getResources().getDimensionPixelOffset(R.dimen.form_padding_hor);	
		}
		v.setLayoutParams(lp);
		int newId = setupId(v, belowId);
		rootPath.addView(v, lp);
		return newId;
	}
	
	private void setupStationAndTimes(final View v, final CmnTrains$TrainStop curr, boolean showTimeLabels, boolean isStopBeforeNextStop, boolean addDelay, int delayMinutes, boolean isNextStop, boolean transferStop) {
		final View rootStation = v.findViewById(R.id.root_station);
		final TextView txtStation = (TextView)v.findViewById(R.id.txt_station);
		TextView txtTimes = (TextView)v.findViewById(R.id.txt_times);

		// Detour-center stations are indented by the detour padding.
		if (curr.getDetourType() == 2)
			rootStation.setPadding(v.getResources().getDimensionPixelOffset(R.dimen.td_path_item_padding_left_detour), rootStation.getPaddingTop(), rootStation.getPaddingRight(), rootStation.getPaddingBottom());
		
		rootStation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Station detail opens only for stops that allow it; other stops show a message
				// instead.
				if (curr.getCanGetStationDetail())
					startActivity(SdActivity.createIntent(view.getContext(), new SdActivity.SdActivityParam(curr.getKey(), new FavHistDb.SdRecord(curr.getKey(), curr.getName()), 0, false), ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType()));
				else
					simpleDialogs.showMsgNoTitle(getString(R.string.toast_can_get_station_detail_only_cz));
			}
		});

		// Passed stops use the secondary text colour, and that colour also applies to the whole
		// times block at the end.
		final int textColorId = !isStopBeforeNextStop ? R.color.text_primary : R.color.text_secondary;
		final int delayColorId = R.color.delay_true;
		final int textExceptionColorId = R.color.train_restriction;
		
		int color = txtStation.getResources().getColor(textColorId);
		int colorDelay = txtStation.getResources().getColor(delayColorId);
		int colorException = txtStation.getResources().getColor(textExceptionColorId);
		
		String stationName = curr.getName();
		if (isNextStop)
			stationName = CustomHtml.getBoldTag(stationName);
		if (isStopBeforeNextStop)
			stationName = CustomHtml.getFontColorTag(stationName, color);
		
		String stationSpecificText = "";
		// A skipped stop is struck through and shows only the skip note; the detour-center variant
		// is used for type 2. All other status notes are left out.
		if (curr.getSkip()) {
			stationName = CustomHtml.getStrikeTag(stationName);
			stationSpecificText = CustomHtml.getFontColorTag(getString(curr.getDetourType() == 2 ? R.string.td_exc_train_detour_center_skip : R.string.td_exc_train_skip), colorException);
		}
		else {
			if (curr.getExcStartStopType() == 3)
				stationSpecificText = getString(R.string.td_exc_train_end);
			else if (curr.getExcStartStopType() == 1)
				stationSpecificText = getString(R.string.td_exc_train_start);
			
			if (curr.getNadType() != 0) {
				if (stationSpecificText.length() > 0)
					stationSpecificText += "\n";
				stationSpecificText += CustomHtml.getFontColorTag(getString(R.string.td_exc_train_subst_traffic), colorException);
			}

			if (curr.getDetourType() != 0) {
				if (stationSpecificText.length() > 0)
					stationSpecificText += "\n";
				int s = 0;
				// Detour types 1 and 3 share the start/end text and type 2 shows the center text.
				// Any other non-zero type throws NotImplementedException.
				switch (curr.getDetourType()) {
					case 3:
					case 1:
						s = R.string.td_exc_train_detour_start_end;
						break;
					case 2:
						s = R.string.td_exc_train_detour_center;
						break;
					default:
						throw new Exceptions$NotImplementedException();
				}
				stationSpecificText += CustomHtml.getFontColorTag(getString(s), colorException);
			}

			// Exception and exclusion notes appear only when no other status note was set, and are
			// joined with ", ".
			if (stationSpecificText.length() == 0) {
				if (curr.getException()) {
                    stationSpecificText =  CustomHtml.getFontColorTag(getString(R.string.exc_exception), colorException);
                }
				if (curr.getExclusion()) {
					if (stationSpecificText.length() > 0)
						stationSpecificText += ", ";
					stationSpecificText += CustomHtml.getFontColorTag(getString(R.string.exc_exclustion), colorException);
				}
			}
		}
		
		// A plain twin of the HTML text. It still carries stationName's tags until fromHtml strips
		// them for the content description.
		StringBuilder stationTextSimple = new StringBuilder(stationName);
		
		String stationText = stationName + CustomHtml.getFixedCodesHtml(rootStation.getContext(), curr.getFixedCodes(), true, 2, true, stationTextSimple);
		
		if (!TextUtils.isEmpty(curr.getPlatform())) {
			stationText += CustomHtml.getHardSpaces2(2) + CustomHtml.getPlatformTag(rootStation.getContext(), curr.getPlatform());
			stationTextSimple.append(", " + curr.getPlatform());
		}
		
		if (!TextUtils.isEmpty(stationSpecificText)) {
			// The status notes go on a new line in the smallest text size.
			stationText += "<BR />" + CustomHtml.getTextSizeTag(stationSpecificText, txtStation.getResources().getDimensionPixelSize(R.dimen.text_xmicro));
			stationTextSimple.append(", " + stationSpecificText);
		}
		
		txtStation.setText(CustomHtml.fromHtml(stationText));
		txtStation.setContentDescription(CustomHtml.fromHtml(stationTextSimple.toString()).toString());
		
		StringBuilder timesText = new StringBuilder();
		
		boolean timeAdded = false;
				
		// Arrival is shown when valid, and also for an exception-end stop (type 3). With the delay
		// on and the stop not passed, the time is shifted and coloured as a delay. Example: 10:15
		// with 7 minutes of delay shows as 10:22.
		if (curr.isDateTime1Valid() || (curr.getExcStartStopType() == 3)) { // arrival
			String t =  addDelay && !isStopBeforeNextStop ? CustomHtml.getFontColorTag(TimeAndDistanceUtils.getTimeToString(v.getContext(), curr.getDateTime1Valid().plusMinutes(delayMinutes)), colorDelay) : 
																	TimeAndDistanceUtils.getTimeToString(v.getContext(), curr.getDateTime1Valid());
			String currTime = (showTimeLabels ? getString(R.string.arrival).toLowerCase() + CustomHtml.getHardSpaces2(3) : "") + t;
			
			// At an exception-start stop the arrival is struck through. Skipped stops are skipped
			// here because the whole block is struck once below.
			if (!curr.getSkip() && (curr.getExcStartStopType() == 1))
				currTime = CustomHtml.getStrikeTag(currTime);
			timesText.append(currTime);
			timeAdded = true;
		}
		
		if (curr.isDateTime2Valid() || (curr.getExcStartStopType() == 1)) { // departure
			String t = addDelay && !isStopBeforeNextStop ? CustomHtml.getFontColorTag(TimeAndDistanceUtils.getTimeToString(v.getContext(), curr.getDateTime2Valid().plusMinutes(delayMinutes)), colorDelay) :
																TimeAndDistanceUtils.getTimeToString(v.getContext(), curr.getDateTime2Valid());
			// At a transfer row with no arrival shown, the departure time is labelled as an
			// arrival.
			String currTime = (showTimeLabels ? (transferStop && !timeAdded ? getString(R.string.arrival) : getString(R.string.departure)).toLowerCase() + CustomHtml.getHardSpaces2(3) : "") + t;
			
			// At an exception-end stop the departure is struck through, mirroring the arrival rule
			// for starts.
			if (!curr.getSkip() && (curr.getExcStartStopType() == 3))
				currTime = CustomHtml.getStrikeTag(currTime);
			if (timesText.length() > 0)
				timesText.append("<BR />");
			timesText.append(currTime);
		}

		String currTime = timesText.toString();
		
		// Striking the whole block once avoids nested strike tags on each time.
		if (curr.getSkip())
			currTime = CustomHtml.getStrikeTag(currTime);
		
		txtTimes.setText(CustomHtml.fromHtml(currTime));
		txtTimes.setTextColor(color);
	}
	
	/**
	 * Each view's id is belowId + 1, and the view is placed below belowId unless that is 0. Rows
	 * and dividers therefore form the chain 1, 2, 3... The view must already carry
	 * RelativeLayout.LayoutParams.
	 */
	private int setupId(View v, int belowId) {
		if (belowId != 0) {
			((RelativeLayout.LayoutParams)v.getLayoutParams()).addRule(RelativeLayout.BELOW, belowId);
		}
		int newId = belowId + 1;
		v.setId(newId);
		return newId;
	}
	
	private View createOutStop(final CmnTrains$GetTrainDetailResult td, final CmnTrains$TrainDetail trainDetail, int no, boolean addDelay, FavHistDb.FjRecord optFjRecord) {
		final CmnTrains$TrainStop curr = trainDetail.getStops().get(no);
		LayoutInflater li = LayoutInflater.from(rootPath.getContext());

		final ViewGroup v = (ViewGroup)li.inflate(R.layout.td_path_item_transfer_stop, rootPath, false);
		View rootNextJourneys = v.findViewById(R.id.root_next_journeys);
		TextView txtStationCaption = (TextView)v.findViewById(R.id.txt_station_caption);

		// For a detour-center stop, the next-journeys block is indented to match the station text.
		if (curr.getDetourType() == 2) {
			((ViewGroup.MarginLayoutParams)rootNextJourneys.getLayoutParams()).leftMargin = v.getResources().getDimensionPixelOffset(R.dimen.td_path_item_padding_left_detour);
		}			

		setupStationAndTimes(v, curr, true, false, addDelay, trainDetail.getDelayMinutesValidNotNegative(), true, true);

		final CmnCommon$ITrainIdDepArr lastTrainId;
		final CmnCommon$ITrainIdDepArr nextTrainId;
		// Next journeys are shown only when three things hold: the journey's exit stop is this out
		// stop, the detail was requested from a journey search, and another train follows the
		// current one in that search.
		if (trainDetail.getFjOutStopInd() == trainDetail.getOutStopInd() && (td.getParam() instanceof CmnTrains$GetTrainDetailParamFromFj)
				&& ((CmnTrains$GetTrainDetailParamFromFj)td.getParam()).getTrainInd() + 1 < ((CmnTrains$GetTrainDetailParamFromFj)td.getParam()).getTrainIds().size()) {

			final CmnTrains$GetTrainDetailParamFromFj p = (CmnTrains$GetTrainDetailParamFromFj)td.getParam();
			nextTrainId = p.getTrainIds().get(p.getTrainInd() + 1);
			// The destination is the last train of the whole journey, not just the next one.
			lastTrainId = p.getTrainIds().get(p.getTrainIds().size() - 1);

			final TextView txtNextJourneys = (TextView)v.findViewById(R.id.txt_next_journeys);
			txtNextJourneys.setText(getString(R.string.td_next_journeys_dir).replace("^d^", lastTrainId.getStationName2()));
			
			// One NextTrainView is added per following train, keeping the list order.
			for (int i = 0; i < trainDetail.getNextTrains().size(); i++) {
				addNextTrain(p, optFjRecord, trainDetail, i, v, rootNextJourneys);
			}

			rootNextJourneys.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The search starts at the next train's first station and ends at the last
					// train's final station.
					final BaseClasses$StopId stop1 = new BaseClasses$StopId(nextTrainId.getStationKey1());
					final BaseClasses$StopId stop2 = new BaseClasses$StopId(lastTrainId.getStationKey2());

					final CmnFindJourneys$FjExtParam extParam = p.createFjExtParam();
					FavHistDb.FjRecord fjRecord = new FavHistDb.FjRecord(new BaseClasses$Place(stop1, nextTrainId.getStationName1(), LocPoint.INVALID, "", "", 0, 0),
							new BaseClasses$Place(stop2, lastTrainId.getStationName2(), LocPoint.INVALID, "", "", 0, 0),
							ImmutableList.of(),
							extParam);
					
					// The search is built with a path that has no via stops, this stop's arrival
					// time, and the original search's extended parameters and price request.
					FjResultFragment.FjResultFragmentParam param = new FjResultFragment.FjResultFragmentParam(
							fjRecord,
							new CmnFindJourneys$FjFindJourneysParam(new CmnFindJourneys$FjAlgId(), new CmnFindJourneys$FjCommonParam(
									new CmnFindJourneys$FjPath(stop1, ImmutableList.<BaseClasses$StopId>of(), stop2),
									curr.getDateTime1Valid(),
									false,
									extParam,
									p.getPriceRequest())),
                            false,
							null);
					final Context c = v.getContext();
					startActivity(FjResultActivity.createIntent(c, param, ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType()));
				}
			});
			
			txtStationCaption.setText(R.string.td_transfer_stop);
		}
		else {
			// Without a continuation, this row becomes the final-stop row and hides the
			// next-journeys block.
			rootNextJourneys.setVisibility(View.GONE);
			txtStationCaption.setText(R.string.td_final_stop);
		}
		
		return v;
	}

	private void addNextTrain(CmnTrains$GetTrainDetailParamFromFj p, FavHistDb.FjRecord optFjRecord, final CmnTrains$TrainDetail trainDetail, int no, ViewGroup parent, View rootNextJourneys) {
		final Context c = parent.getContext();
		final Resources d = parent.getResources();
		// The first element of the decoded header id is passed to each NextTrainView.
		CommonClasses$Tripple tripple = CmnUtils$CmnTripUtils.decodeIpwsTrainId(trainDetail.getHeader().getId());
		CmnFindJourneys$FjTrainDetail nt = trainDetail.getNextTrains().get(no);
		
		NextTrainView ntv = new NextTrainView(c);
		boolean isFirst = no == 0;
		boolean isLast = no + 1 == trainDetail.getNextTrains().size();
		ntv.setNextTrain(p, optFjRecord, (String)tripple.getFirst(), nt, isFirst, isLast, ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, d.getDimensionPixelSize(R.dimen.line_height_normal_large));
		lp.leftMargin = d.getDimensionPixelSize(R.dimen.td_path_item_padding_left);
		lp.rightMargin = d.getDimensionPixelSize(R.dimen.form_padding_hor);
		// Trains after the first get a 1dp gap, and the last one gets 6dp below it.
		if (!isFirst)
			lp.topMargin = ViewUtils.getPixelsFromDp(c, 1);
		if (isLast)
			lp.bottomMargin = ViewUtils.getPixelsFromDp(c, 6);
		// Each train is inserted at rootNextJourneys' current index, ahead of that view, so
		// earlier trains stay above later ones.
		parent.addView(ntv, parent.indexOfChild(rootNextJourneys), lp);
	}
	
	/**
	 * Only full lines (type 1) are restyled, with the restriction colour: skip gives line type 3,
	 * and a restriction gives type 2. Skip takes precedence.
	 */
	private PathSegment addPathSegment(final int fromId, final int toId, PathSegment.PathSegmentState pss, boolean skip, boolean restriction) {
		PathSegment ps = new PathSegment(rootPath.getContext());
		if (pss.getLineType() == 1) {
			if (skip)
				pss = pss.cloneWithLineAttrs(3, ps.getResources().getColor(R.color.train_restriction));
			else if (restriction)
				pss = pss.cloneWithLineAttrs(2, ps.getResources().getColor(R.color.train_restriction));
		}
		ps.setState(pss);

		RelativeLayout.LayoutParams lp;
		// When start and end ids match, the segment is only as tall as the symbol rectangle and
		// sits at the top of the row.
		if (fromId == toId) {
			lp = new RelativeLayout.LayoutParams(ViewUtils.getPixelsFromDp(ps.getContext(), 36), pss.getNextSymbolRectHeight());			
			lp.addRule(RelativeLayout.ALIGN_TOP, fromId);
		}
		else {
			// Otherwise the segment spans from the top of fromId down to the top of toId. The
			// negative bottom margin extends it one symbol height into toId, so the line reaches
			// the end symbol.
			lp = new RelativeLayout.LayoutParams(ViewUtils.getPixelsFromDp(ps.getContext(), 36), -1);
			lp.addRule(RelativeLayout.ALIGN_TOP, fromId);
			lp.addRule(RelativeLayout.ABOVE, toId);
			lp.bottomMargin = -pss.getNextSymbolRectHeight();
		}
		lp.leftMargin = ViewUtils.getPixelsFromDp(ps.getContext(), 0);
		rootPath.addView(ps, lp);
		return ps;
	}
	
	private void startAnimNextStop() {
		stopAnimNextStop();
		if (nextStopPathSegment != null) {
	        // ObjectAnimator drives the "symbolScale" property, shrinking from 1.2 to 0.5 and back
	        // every 500 ms, repeating until cancelled.
	        nextStopSymbolAnimator = ObjectAnimator.ofFloat(nextStopPathSegment, "symbolScale", 1.2f, 0.5f, 1.2f);
	        nextStopSymbolAnimator.setRepeatCount(ObjectAnimator.INFINITE);
	        nextStopSymbolAnimator.setDuration(500);
	        nextStopSymbolAnimator.start();
		}
	}
	
	private void stopAnimNextStop() {
		if (nextStopSymbolAnimator != null) {
			nextStopSymbolAnimator.cancel();
			nextStopSymbolAnimator = null;
		}
	}

	/**
	 * Holds the id of the last view added and whether the next plain row should get a divider
	 * above it; addStop creates a new one for each stop.
	 */
	private static class HelperData
    {
        public final int lastViewId;
        public final boolean addDividerBefore;

        public HelperData(int lastViewId, boolean addDividerBefore)
        {
            this.lastViewId = lastViewId;
            this.addDividerBefore = addDividerBefore;
        }
    }
}
