/*
 * Builds the detail screen for a track closure on top of TrainRestrictionActivity. The base class
 * supplies the layout through getContentRid and the request through createParam, then hands the
 * fetched detail to addContent, sendCampaign and getShareTextDefault. Each of those three casts
 * the shared detail interface to the exclusion type, so this screen works only with exclusion
 * detail responses. addContent appends sections to the given container in a fixed order and skips
 * any section whose list is empty. getShareTextDefault renders much the same data as plain text
 * for sharing.
 */
package com.bellenor.cd.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IIpwsTrainRestrictionDetailInfo;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsExceptionRule;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsExclusionAltTrans;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsExclusionDetailInfo;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsExclusionService;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsExclusionStationProvision;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsExclusionTrack;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsExclusionValidity;
import com.bellenor.cd.api.ipws.IpwsExclusionsExceptions$IpwsGetExclusionDetailInfoParam;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

public class ExclusionActivity extends TrainRestrictionActivity {
    @Override protected int getContentRid() {
        return R.layout.exclusion_activity;
    }

    /**
     * Sections appear in this order: provisions, repeat dates, description, replacement stations,
     * benefits, reasons, service limits, and then one block per exception rule in list order.
     */
    @Override protected void addContent(IpwsExclusionsExceptions$IIpwsTrainRestrictionDetailInfo detailInfo1, ViewGroup content) {
        IpwsExclusionsExceptions$IpwsExclusionDetailInfo detailInfo = (IpwsExclusionsExceptions$IpwsExclusionDetailInfo)detailInfo1;

        // Provisions
        if (detailInfo.aoAltTrans.size() > 0) {
            // This block is shown only when at least one alternative transport exists. Each entry
            // gets a divider with margins before it, and one plain divider closes the block, so n
            // entries produce n+1 dividers.
            TextView title = (TextView)getLayoutInflater().inflate(R.layout.exc_title_big, content, false);
            title.setText(R.string.exc_provision);
            content.addView(title);
            for (IpwsExclusionsExceptions$IpwsExclusionAltTrans altTrans : detailInfo.aoAltTrans) {
                addDividerWithMargins();

                // The item is inflated with attachToRoot false so it gets layout params from the
                // container but is added explicitly below. Its icon is chosen from the
                // alternative's iID and its text is rendered from HTML.
                View itemView = getLayoutInflater().inflate(R.layout.services_item1, content, false);
                ((ImageView)itemView.findViewById(R.id.icon)).setImageResource(IconUtils.getExclProvisionIcon(altTrans.iID));
                ((TextView)itemView.findViewById(R.id.text1)).setText(CustomHtml.fromHtml(altTrans.sText));

                content.addView(itemView);
            }
            addDivider();
        }

        // Repeats
        if (detailInfo.aoValidity.size() > 1) {
            // Dates are listed only when there are two or more validity periods; a single period
            // is not shown as a repeat here.
            TextView title = (TextView)getLayoutInflater().inflate(R.layout.exc_title_small, content, false);
            title.setText(R.string.exc_exclusion_repeats_on_dates);
            content.addView(title);

            TextView text = (TextView)getLayoutInflater().inflate(R.layout.exc_text, content, false);
            StringBuilder txt = new StringBuilder();
            for (IpwsExclusionsExceptions$IpwsExclusionValidity validity : detailInfo.aoValidity) {
                // A newline goes before every entry except the first, so two periods give two
                // lines with no trailing break. Each line is the formatted dtFrom and dtTo joined
                // by a spaced dash.
                if (txt.length() > 0) txt.append('\n');
                txt.append(TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, validity.dtFrom) + "  -  "
                        + TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, validity.dtTo));
            }
            text.setText(txt.toString());
            content.addView(text);
            addDivider();
        }

        // Description
        addHtmlText(R.string.exc_description, detailInfo.sHTMLInfo);

        // Subst stały vlak ze stanicema a textama
        addSubstTrafficStationsWithDesc(content, detailInfo.aoStation);

        // Benefits
        addHtmlNotes(R.string.exc_benefits, detailInfo.asAcq);

        // Reasons
        addHtmlNotes(R.string.exc_reasons, detailInfo.asReason);

        // Services limits
        addServicesLimits(content, detailInfo.aoService);

        // Exception rules
        for (IpwsExclusionsExceptions$IpwsExceptionRule rule : detailInfo.aoRule) {
            addRule(content, rule);
        }
    }

    @Override protected IpwsCommon$IpwsParam createParam(String query) {
        // The cast in sendCampaign relies on this method producing this parameter type.
        return new IpwsExclusionsExceptions$IpwsGetExclusionDetailInfoParam(0, query);
    }

    @Override protected boolean mustPerformUpdates() {
        return false;
    }

    @Override protected void sendCampaign(IpwsCommon$IpwsParam param, IpwsExclusionsExceptions$IIpwsTrainRestrictionDetailInfo detailInfo1) {
        IpwsExclusionsExceptions$IpwsGetExclusionDetailInfoParam exclParam = (IpwsExclusionsExceptions$IpwsGetExclusionDetailInfoParam)param;
        IpwsExclusionsExceptions$IpwsExclusionDetailInfo detailInfo = (IpwsExclusionsExceptions$IpwsExclusionDetailInfo)detailInfo1;

        // The analytics label is the query followed by one segment per track. For example, query Q
        // with track T1 from A to B gives Q|T1:A-B, and with no tracks the label is just the
        // query.
        StringBuilder desc = new StringBuilder();
        desc.append(exclParam.sExclusionQuery);
        for (IpwsExclusionsExceptions$IpwsExclusionTrack track : detailInfo.getAoTrack()) {
            desc.append("|").append(track.sTrack).append(":").append(track.sSectionStationFrom).append("-").append(track.sSectionStationTo);
        }
        GlobalContext.get().getAnalytics().sendEvent("show", "operationrestrictionsclosure", desc.toString(), 1L);
    }





    @Override public String getOptTrackScreenName() {
        return "ExclusionDetail";
    }

    @Override protected String getShareTextDefault(IpwsExclusionsExceptions$IIpwsTrainRestrictionDetailInfo detailInfo1) {
        // Unlike the screen, the shared text lists every validity period even when there is only
        // one, and it says explicitly when no provision is set. For service limits it adds a
        // single notice line rather than the services themselves.
        IpwsExclusionsExceptions$IpwsExclusionDetailInfo detailInfo = (IpwsExclusionsExceptions$IpwsExclusionDetailInfo)detailInfo1;
        
        StringBuilder txt = new StringBuilder();
        txt.append(getString(R.string.exc_exclustion)+":");
        // This uses the single oTrack, whereas sendCampaign walks every track from getAoTrack.
        txt.append("\n" + getString(R.string.exc_track) + " " + detailInfo.oTrack.sTrack + ": " + detailInfo.oTrack.sSectionStationFrom + " - " + detailInfo.oTrack.sSectionStationTo);
        for (IpwsExclusionsExceptions$IpwsExclusionValidity validity : detailInfo.aoValidity) {
            txt.append("\n" + TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, validity.dtFrom) + " - " + TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, validity.dtTo));
        }

        if (detailInfo.aoAltTrans.size() > 0) {
            txt.append("\n\n" + getString(R.string.exc_provision) + ":");
            for (IpwsExclusionsExceptions$IpwsExclusionAltTrans alt : detailInfo.aoAltTrans) {
                // HTML from the response is rendered by CustomHtml and flattened with toString, so
                // no markup appears in the shared text.
                txt.append("\n- " + CustomHtml.fromHtml(alt.sText).toString());
            }
        } else {
            txt.append("\n\n" + getString(R.string.exc_provision_not_set));
        }

        if (detailInfo.asAcq.size() > 0) {
            txt.append("\n\n" + getString(R.string.exc_benefits) + ":");
            for (CharSequence acq : detailInfo.asAcq) {
                txt.append("\n- " + CustomHtml.fromHtml(acq.toString()).toString());
            }
        }

        if (detailInfo.asReason.size() > 0) {
            txt.append("\n\n" + getString(R.string.exc_reasons) + ":");
            for (CharSequence reason : detailInfo.asReason) {
                txt.append("\n- " + CustomHtml.fromHtml(reason.toString()).toString());
            }
        }

        if (detailInfo.aoService.size() > 0) {
            txt.append("\n\n" + getString(R.string.exc_servites_limits_applies));
        }

        if (detailInfo.aoRule.size() > 0) {
            txt.append("\n\n" + getString(R.string.exc_train_restriction)+":");
           
            for (IpwsExclusionsExceptions$IpwsExceptionRule rule : detailInfo.aoRule) {
                // Train identifiers are comma-joined to form the rule's heading line; for example,
                // 1234 and 5678 become 1234, 5678.
                StringBuilder trains = new StringBuilder();
                for (String train : rule.asTrain) {
                    if (trains.length() > 0) trains.append(", ");
                    trains.append(train);
                }
                txt.append("\n\n" + trains);

                
                // The rule's bullet lines are collected in this order: rule description, the three
                // diversion station lines, then sAddInfo1 and sInfo, the last two only when
                // non-empty.
                ArrayList<String> str = new ArrayList<String>();
                addRuleDescToList(rule, str);
                addDiversionStationsLineToList(R.string.exc_exception_diversion_stations, rule.asDiversionStation, str);
                addDiversionStationsLineToList(R.string.exc_exception_diversion_no_stop, rule.asNoStopStation, str);
                addDiversionStationsLineToList(R.string.exc_exception_diversion_stop, rule.asStopStation, str);
                if (!TextUtils.isEmpty(rule.sAddInfo1)) str.add(rule.sAddInfo1);
                if (!TextUtils.isEmpty(rule.sInfo)) str.add(rule.sInfo);

                for (String ss : str) {
                    txt.append("\n- " + CustomHtml.fromHtml(ss).toString());
                }
            }
        }

        // The detail URL always closes the text, after a blank line and the more-info label.
        txt.append("\n\n" + getString(R.string.exc_more_info_at_www) + "\n" + detailInfo.getSDetailURL());
        
        return txt.toString();
    }


    private void addSubstTrafficStationsWithDesc(ViewGroup content, ImmutableList<IpwsExclusionsExceptions$IpwsExclusionStationProvision> stations) {
        // An empty list adds nothing, not even a title or divider.
        if (stations.size() > 0) {
            TextView title = (TextView)getLayoutInflater().inflate(R.layout.exc_title_small, content, false);
            title.setText(R.string.exc_subst_traffic_stations);
            content.addView(title);

            for (int i = 0; i < stations.size(); i++) {
                IpwsExclusionsExceptions$IpwsExclusionStationProvision stat = stations.get(i);
                View statView = getLayoutInflater().inflate(R.layout.exc_station_with_desc, content, false);
                ((TextView)statView.findViewById(R.id.text1)).setText(CustomHtml.fromHtml(stat.sStation));
                ((TextView)statView.findViewById(R.id.text2)).setText(CustomHtml.fromHtml(stat.sInfo));

                // The first view gets a 12dp top margin and the last gets the small vertical form
                // padding at the bottom, so a single station carries both margins. The casts rely
                // on the params generated for content being margin params.
                if (i == 0) {
                    ((ViewGroup.MarginLayoutParams)statView.getLayoutParams()).topMargin = ViewUtils.getPixelsFromDp(this, 12);
                }
                if (i+1 == stations.size()) {
                    ((ViewGroup.MarginLayoutParams)statView.getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.form_padding_vert_small);
                }

                content.addView(statView);
            }

            addDivider();
        }
    }

    private void addServicesLimits(ViewGroup content, ImmutableList<IpwsExclusionsExceptions$IpwsExclusionService> services) {
        // This block has the same shape as provisions: a large title, a divider with margins
        // before each service, and one closing divider.
        if (services.size() > 0) {
            TextView title = (TextView)getLayoutInflater().inflate(R.layout.exc_title_big, content, false);
            title.setText(R.string.exc_services_limits);
            content.addView(title);
            for (IpwsExclusionsExceptions$IpwsExclusionService service : services) {
                addDividerWithMargins();

                // A result of 0 means there is no symbol, and the icon text is left empty.
                // Otherwise the character is wrapped by getTtFontHtmlTag and rendered as HTML.
                int exclServiceLimitChar = IconUtils.tryGetExclServiceLimitTtChar(service.iID);
                View itemView = getLayoutInflater().inflate(R.layout.services_txt_item2, content, false);
                ((TextView)itemView.findViewById(R.id.txt_icon)).setText(exclServiceLimitChar == 0 ? "" : CustomHtml.fromHtml(CustomHtml.getTtFontHtmlTag(exclServiceLimitChar)));
                ((TextView)itemView.findViewById(R.id.text1)).setText(CustomHtml.fromHtml(service.sName));
                ((TextView)itemView.findViewById(R.id.text2)).setText(CustomHtml.fromHtml(service.sComment));

                content.addView(itemView);
            }
            addDivider();
        }
    }
}
