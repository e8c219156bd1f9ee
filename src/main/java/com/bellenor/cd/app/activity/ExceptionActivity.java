/*
 * Shows the detail of one operating exception, filling in the hooks of the base
 * TrainRestrictionActivity: its layout, the request parameter built from a query string, the
 * analytics event, the on-screen content and a plain-text share message. The reason and state
 * views are looked up in onCreate and later filled by addContent from the typed result. Share text
 * turns every HTML field into plain text through CustomHtml and lists the affected tracks,
 * validity, state, rules, note and detail link.
 */
package com.bellenor.cd.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IIpwsTrainRestrictionDetailInfo;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsExceptionDetailInfo;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsExceptionRule;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsExclusionTrack;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsGetExceptionDetailInfoParam;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.List;

public class ExceptionActivity extends TrainRestrictionActivity {
    private TextView txtReason, txtState;

    @Override
    public String getOptTrackScreenName() {
        return "ExceptionDetail";
    }

    @Override
    protected boolean mustPerformUpdates() {
        return true;
    }

    @Override
    protected int getContentRid() {
        return R.layout.exception_activity;
    }

    @Override
    protected IpwsCommon$IpwsParam createParam(String query) {
        // The query string is passed straight into the request as its exception query.
        return new IpwsExclusionsExceptions$IpwsGetExceptionDetailInfoParam(0, query);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        txtReason = (TextView) findViewById(R.id.txt_reason);
        txtState = (TextView) findViewById(R.id.txt_state);
    }

    @Override
    protected void sendCampaign(IpwsCommon$IpwsParam param, IpwsExclusionsExceptions$IIpwsTrainRestrictionDetailInfo result) {
        final IpwsExclusionsExceptions$IpwsExceptionDetailInfo resultTyped = (IpwsExclusionsExceptions$IpwsExceptionDetailInfo) result;
        final StringBuilder label = new StringBuilder();

        label.append(((IpwsExclusionsExceptions$IpwsGetExceptionDetailInfoParam) param).sExceptionQuery);
        for (final IpwsExclusionsExceptions$IpwsExclusionTrack iet : resultTyped.getAoTrack()) {
            label.append("|");
            label.append(iet.sTrack);
            label.append(":");
            label.append(iet.sSectionStationFrom);
            label.append("-");
            label.append(iet.sSectionStationTo);
        }

        GlobalContext.get().getAnalytics().sendEvent("show", "operationrestrictionsextraorevents", label.toString(), 1);
    }

    @Override
    protected void addContent(IpwsExclusionsExceptions$IIpwsTrainRestrictionDetailInfo result, ViewGroup root) {
        final IpwsExclusionsExceptions$IpwsExceptionDetailInfo resultTyped = (IpwsExclusionsExceptions$IpwsExceptionDetailInfo) result;

        // An empty or null reason hides the reason view instead of showing a blank line.
        if (!TextUtils.isEmpty(resultTyped.sReason)) {
            txtReason.setVisibility(View.VISIBLE);
            txtReason.setText(CustomHtml.fromHtml(resultTyped.sReason));
        } else
            txtReason.setVisibility(View.GONE);

        // The state line picks "finished" when bNotActive is set, otherwise "in progress", then
        // adds the last-update time on a second line.
        txtState.setText(getString(resultTyped.bNotActive ? R.string.exc_state_finished : R.string.exc_state_in_progress)
                + "\n" + getString(R.string.exc_exception_update) + " " + TimeAndDistanceUtils.getTimeToString(this, resultTyped.dtUpdated));

        // Sections are added in a fixed order: long-distance provision, regional provision, end
        // info, each rule in list order, and the note last.
        addHtmlText(R.string.exc_provision_long_distance, resultTyped.sLongDistanceProv);
        addHtmlText(R.string.exc_provision_short_distance, resultTyped.sRegionalProv);
        addHtmlText(R.string.exc_end_info, resultTyped.sEndInfo);
        for (final IpwsExclusionsExceptions$IpwsExceptionRule i : resultTyped.aoRule)
            addRule(root, i);
        addHtmlText(R.string.exc_note, resultTyped.sNote);
    }

    @Override
    protected String getShareTextDefault(IpwsExclusionsExceptions$IIpwsTrainRestrictionDetailInfo result) {
        final IpwsExclusionsExceptions$IpwsExceptionDetailInfo resultTyped = (IpwsExclusionsExceptions$IpwsExceptionDetailInfo) result;
        final StringBuilder ret = new StringBuilder();

        // Each track becomes its own "track: from - to" line under the heading, followed by the
        // validity range formatted as day, month, year and hours and minutes.
        ret.append(getString(R.string.exc_exception) + ":");
        for (final IpwsExclusionsExceptions$IpwsExclusionTrack i : resultTyped.getAoTrack()) {
            ret.append("\n" + getString(R.string.exc_track) + " " + i.sTrack + ": " + i.sSectionStationFrom + " - " + i.sSectionStationTo);
        }

        ret.append("\n" + TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, resultTyped.getOValidity().dtFrom)
                + " - " + TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, resultTyped.getOValidity().dtTo));

        ret.append("\n" + getString(resultTyped.bNotActive ? R.string.exc_state_finished : R.string.exc_state_in_progress));
        // Optional sections (reason, end info, note) appear only when non-empty, each separated by
        // a blank line and converted from HTML to plain text.
        if (!TextUtils.isEmpty(resultTyped.sReason))
            ret.append("\n\n" + getString(R.string.exc_reason) + ":\n" + CustomHtml.fromHtml(resultTyped.sReason).toString());
        if (!TextUtils.isEmpty(resultTyped.sEndInfo))
            ret.append("\n\n" + getString(R.string.exc_end_info) + ":\n" + CustomHtml.fromHtml(resultTyped.sEndInfo).toString());

        // The train-restriction block is written only when at least one rule exists.
        if (resultTyped.aoRule.size() > 0) {
            ret.append("\n\n" + getString(R.string.exc_train_restriction) + ":");
            for (final IpwsExclusionsExceptions$IpwsExceptionRule i : resultTyped.aoRule) {
                final StringBuilder trainsSb = new StringBuilder();
                // Train names are joined with ", ", so ["1", "2"] becomes "1, 2"; the comma is
                // added only once the builder already holds text.
                for (final String j : i.asTrain) {
                    if (trainsSb.length() > 0)
                        trainsSb.append(", ");
                    trainsSb.append(j);
                }
                ret.append("\n\n" + trainsSb);

                // Per rule, the list takes the rule description, then the three station lines
                // (diversion, no stop, stop), then sAddInfo1 and sInfo when non-empty. Each entry
                // is printed as a "- " bullet line.
                final List<String> desc = new ArrayList<>();
                addRuleDescToList(i, desc);
                addDiversionStationsLineToList(R.string.exc_exception_diversion_stations, i.asDiversionStation, desc);
                addDiversionStationsLineToList(R.string.exc_exception_diversion_no_stop, i.asNoStopStation, desc);
                addDiversionStationsLineToList(R.string.exc_exception_diversion_stop, i.asStopStation, desc);
                if (!TextUtils.isEmpty(i.sAddInfo1))
                    desc.add(i.sAddInfo1);
                if (!TextUtils.isEmpty(i.sInfo))
                    desc.add(i.sInfo);

                for (String j : desc)
                    ret.append("\n- " + CustomHtml.fromHtml(j).toString());
            }
        }
        if (!TextUtils.isEmpty(resultTyped.sNote))
            ret.append("\n\n" + getString(R.string.exc_note) + ":\n" + CustomHtml.fromHtml(resultTyped.sNote).toString());

        // The share text always ends with the "more info" label and the detail URL.
        ret.append("\n\n" + getString(R.string.exc_more_info_at_www) + "\n" + resultTyped.getSDetailURL());
        return ret.toString();
    }
}
