/*
 * Shows the services of the train detail currently selected in the host activity, as one generated
 * row per service beneath a header. refreshGui clears every row below the header, then adds an
 * occupancy row, then a row for each train service with a known icon, then one row per distinct
 * stop fixed code with both known text and icon. addService inflates each row and puts a 1dp
 * divider after it. The list is rebuilt when the activity is created and whenever the activity
 * reports a train-detail change between onResume and onPause.
 */
package com.bellenor.cd.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellenor.cd.api.cmn.CmnTrains$TrainDetail;
import com.bellenor.cd.api.cmn.CmnTrains$TrainService;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStop;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.common.CommonClasses$ITdActivity;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.cd.app.view.TdHeader;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

import java.util.HashSet;

public class TdServicesFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = TdServicesFragment.class.getSimpleName();

    public static TdServicesFragment newInstance() {
        return new TdServicesFragment();
    }

    private TdHeader tdHeader;
    private ViewGroup rootContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.td_services_fragment, container, false);

        tdHeader = ((TdHeader)v.findViewById(R.id.td_header));
        // Generated rows are inserted into this group after tdHeader, whose child index refreshGui
        // looks up on every rebuild.
        rootContent = (ViewGroup)v.findViewById(R.id.root_content);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshGui();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so change notifications sent while the fragment is
        // paused are not received.
        onTrainDetailChangedReceiver.register(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        onTrainDetailChangedReceiver.unregister(getActivity());
    }

    private final TdActivity.OnTrainDetailChangedReceiver onTrainDetailChangedReceiver = new TdActivity.OnTrainDetailChangedReceiver() {
        @Override
        public void onTrainDetailChanged() {
            refreshGui();
        }
    };

    private void refreshGui() {
        // getActivity returns null once the fragment is detached, so a late notification does
        // nothing; the host must also implement ITdActivity for the cast below.
        if (getActivity() == null) return;

        final CommonClasses$ITdActivity activity = (CommonClasses$ITdActivity)getActivity();

        final CmnTrains$TrainDetail currTrainDetail = activity.getCurrTrainDetail();

        // The header title depends on whether the transport is the default one; the full detail
        // list and the current index are passed with it.
        tdHeader.setup(this, currTrainDetail.getHeader().getTrainId().getTransportDetail().isDefault() ?
                        R.string.td_header_services_train : R.string.td_header_services_not_train,
                activity.getTdResult().getDetails(), activity.getCurrTrainDetailInd(),
                false, false, false, false);


        final Context c = getActivity();
        final LayoutInflater l = getActivity().getLayoutInflater();

        final int tdHeaderIndex = rootContent.indexOfChild(tdHeader);

        // remove everything below the header
        for (int i = tdHeaderIndex + 1; i < rootContent.getChildCount(); ) {
            // i is not incremented because each removal shifts the next child into position i; the
            // loop ends when the child count drops to i.
            rootContent.removeViewAt(i);
        }

        // Levels 3 and 4 share the almost-full icon but use different texts; any other level
        // leaves icon at 0, so no occupancy row is added.
        int icon = 0;
        int resTxt = 0;
        switch (currTrainDetail.getOccupancyLevel()) {
            case 1:
                icon = R.drawable.ic_meter_empty;
                resTxt = R.string.occupancy_low;
                break;
            case 2:
                icon = R.drawable.ic_meter_half_full;
                resTxt = R.string.occupancy_medium;
                break;
            case 3:
                icon = R.drawable.ic_meter_almost_full;
                resTxt = R.string.occupancy_high;
                break;
            case 4:
                icon = R.drawable.ic_meter_almost_full;
                resTxt = R.string.occupancy_almost_full;
                break;
        }

        if (icon != 0) {
            addService(c, l, icon, c.getString(resTxt), "");
        }

        for (CmnTrains$TrainService service : currTrainDetail.getServices()) {
            // Services whose character has no known icon are skipped entirely.
            if (IconUtils.hasTrainServiceIcon(service.getTtChar())) {
                addService(c, l, IconUtils.tryGetTrainServiceRid(service.getTtChar()), service.getText(), service.getDesc());
            }
        }

        // Codes are deduplicated across all stops, so if two stops both list the same code
        // character, only one row is produced, at the first occurrence.
        final HashSet<Integer> addedServices = new HashSet<>();
        for (CmnTrains$TrainStop stop : currTrainDetail.getStops()) {
            for (int i = 0; i < stop.getFixedCodes().length(); i++) {
                final int fixedCode = stop.getFixedCodes().charAt(i);
                if (addedServices.contains(fixedCode)) continue;
                addedServices.add(fixedCode);

                final String temp = CustomHtml.getFixedCodeTextIfKnown(c, (char)fixedCode, false);
                final int icon2 = IconUtils.tryGetTrainStopServiceRid(fixedCode, true);
                // A code gets a row only when it has both an icon and a non-empty known text;
                // otherwise it is still marked as added and is not retried at later stops.
                if (icon2 != 0 && !TextUtils.isEmpty(temp)) {
                    addService(c, l, icon2, temp, "");
                }
            }
        }
    }

    private void addService(Context context, LayoutInflater layoutInflater, int icon, String text, String descText) {
        // Rows with a description use the dotted layout and show the description in place of the
        // text; rows without one show the text.
        final View vServiceItem = layoutInflater.inflate(TextUtils.isEmpty(descText) ? R.layout.services_item1 : R.layout.services_item1_wt_dot, rootContent, false);

        ((ImageView)vServiceItem.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView)vServiceItem.findViewById(R.id.text1)).setText(TextUtils.isEmpty(descText) ? text : descText);

        rootContent.addView(vServiceItem);

        final View vLine = new View(context);
        vLine.setBackgroundColor(context.getResources().getColor(R.color.secondary_normal_light));
        // The divider is 1dp converted to pixels, spans the full width and is inset on both sides
        // by the form horizontal padding.
        final LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.getPixelsFromDp(context, 1));
        lineParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.form_padding_hor);
        lineParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.form_padding_hor);
        rootContent.addView(vLine, lineParams);
    }
}
