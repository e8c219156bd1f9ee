/*
 * Builds, binds and reuses the row views of a journey detail screen from a flat, ordered list of
 * typed data items. FjdVariant turns a journey detail result into that list: a header, each train
 * with an interchange row before every train after the first, buy buttons, optional restriction
 * and note sections, and a footer. FjdVariant can also derive a copy in which a loading row
 * replaces part of the list. Each data item reaches its own recycler through the FjdViewsCache
 * passed to it: setupOrInsert either rebinds the holder already tagged on the container child at
 * that position or obtains a new holder and inserts its root, and recycle gives the holder back.
 * The recyclers are instance fields, so binding reads the cache's shared constructor state
 * (activity, fragment manager, price request, callbacks). FjdVariantKey packs the train ids with
 * loading and swipe state so that variants can be hashed and compared.
 */
package com.bellenor.cd.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjGetJourneyDetailResult;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrain;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrainDetail;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromFj;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStopArrId;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsNightTrainBasicInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsOneServiceBasicInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceOffer;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsExceptionExclusionData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.SdActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.TicketsDetailActivity;
import com.bellenor.cd.app.dialog.MoreTrainPositionsDialog;
import com.bellenor.cd.app.dialog.TicketsPickerDialog;
import com.bellenor.cd.app.fragment.TrainRestrictionListFragment;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.DelayButton;
import com.bellenor.cd.app.view.PathSegment;
import com.bellenor.cd.app.view.ViewRecycler;
import com.bellenor.cd.app.view.ViewRecyclerHolder;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * One instance serves every row of the screen; the static data and holder classes hold no
 * reference to it and get it as the vc argument, so the same data list can be set up against any
 * cache.
 */
public class FjdViewsCache {
    private final Activity activity;
    private final FragmentManager fragmentManager;
    /**
     * Created once from the activity and shared by every createViewHolder below and by the
     * inflation of night train rows while binding a train.
     */
    private final LayoutInflater inflater;
    private final CmnFindJourneys$FjExtParam fjExtParam;
    private final FavHistDb.FjRecord fjRecord;
    /**
     * Read in two places: it is passed into the train detail intent on a train tap, and the buy
     * buttons binding reads isAddedServicesOnly and oClass.bBusiness from it.
     */
    private final IpwsBuyProcess$IpwsPriceRequest priceRequest;
    /**
     * Zero means keep the text computed from the price offer; any other value is a string resource
     * that replaces the text, but only when the offer leads to a buy action.
     */
    private final int optBtnBuyTicketTextRid;
    /**
     * Applied once per holder in createViewHolder, so a holder keeps this background across
     * rebinds.
     */
    private final int btnBuyTicketBgRid;
    /**
     * Forwarded unchanged to every activity intent and dialog opened from the rows.
     */
    private final int bottomNavFuncType;
    private final SimpleDialogs simpleDialogs;
    /**
     * The only receiver of buy button taps; the cache itself starts no purchase.
     */
    private final FjdViewsCacheCallbacks callbacks;

    public FjdViewsCache(Activity activity, FragmentManager fragmentManager, CmnFindJourneys$FjExtParam fjExtParam, FavHistDb.FjRecord fjRecord, IpwsBuyProcess$IpwsPriceRequest priceRequest, int optBtnBuyTicketTextRid, int btnBuyTicketBgRid, int bottomNavFuncType, SimpleDialogs simpleDialogs, FjdViewsCacheCallbacks callbacks) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.inflater = LayoutInflater.from(activity);
        this.fjExtParam = fjExtParam;
        this.fjRecord = fjRecord;
        this.priceRequest = priceRequest;
        this.optBtnBuyTicketTextRid = optBtnBuyTicketTextRid;
        this.btnBuyTicketBgRid = btnBuyTicketBgRid;
        this.bottomNavFuncType = bottomNavFuncType;
        this.simpleDialogs = simpleDialogs;
        this.callbacks = callbacks;
    }

    /**
     * Header rows show five strings that FjdVariant has already formatted, so binding only copies
     * them into the text views.
     */
    private final ViewRecycler headerRecycler = new ViewRecycler<FjdDataBase, FjdHeaderHolder>(4) {
        public FjdHeaderHolder createViewHolder(ViewGroup parent) {
            return new FjdHeaderHolder(inflater.inflate(R.layout.fj_detail_header, parent, false));
        }

        public void bindViewHolder(FjdHeaderHolder holder, FjdDataBase dataItem) {
            FjdHeaderData headerData = (FjdHeaderData) dataItem;
            holder.txtFrom.setText(headerData.from);
            holder.txtTo.setText(headerData.to);
            holder.txtDuration.setText(headerData.duration);
            holder.txtDistance.setText(headerData.distance);
            holder.txtDate.setText(headerData.date);
        }
    };

    public static class FjdHeaderHolder extends FjdHolderBase {
        final TextView txtFrom;
        final TextView txtTo;
        final View rootDurationDistance;
        final TextView txtDuration;
        final TextView txtDistance;
        final TextView txtDate;

        FjdHeaderHolder(View root) {
            super(root);
            txtFrom = root.findViewById(R.id.txt_from);
            txtTo = root.findViewById(R.id.txt_to);
            rootDurationDistance = root.findViewById(R.id.root_duration_distance);
            txtDuration = root.findViewById(R.id.txt_duration);
            txtDistance = root.findViewById(R.id.txt_distance);
            txtDate = root.findViewById(R.id.txt_date);
        }
    }

    public static class FjdHeaderData extends FjdDataBase {
        public final CharSequence from;
        public final CharSequence to;
        public final CharSequence duration;
        public final CharSequence distance;
        public final CharSequence date;

        public FjdHeaderData(CharSequence from, CharSequence to, CharSequence duration, CharSequence distance, CharSequence date) {
            this.from = from;
            this.to = to;
            this.duration = duration;
            this.distance = distance;
            this.date = date;
        }

        /**
         * Rebinding in place keeps the existing view when the row type at this position is
         * unchanged; otherwise a holder comes from the recycler. The same pattern repeats in every
         * data class below.
         */
        public FjdHeaderHolder setupOrInsert(FjdViewsCache vc, ViewGroup container, int pos) {
            // ViewGroup.getChildAt returns null when pos is past the last child, so pos equal to
            // the child count takes the insert branch and appends.
            if (container.getChildAt(pos) != null && container.getChildAt(pos).getTag() instanceof FjdHeaderHolder) {
                FjdHeaderHolder holder = (FjdHeaderHolder) container.getChildAt(pos).getTag();
                vc.headerRecycler.bindViewHolder(holder, this);
                return holder;
            } else {
                FjdHeaderHolder holder = (FjdHeaderHolder) vc.headerRecycler.obtain(this, container);
                // The holder tag is what the instanceof check above finds the next time this
                // position is set up with the same row type.
                holder.getRootView().setTag(holder);
                // This inserts rather than replaces: a child of another type that was at pos moves
                // one place later and stays in the container.
                container.addView(holder.getRootView(), pos);
                return holder;
            }
        }

        /**
         * The cast assumes holder is the one this item's setupOrInsert returned.
         */
        public void recycle(FjdViewsCache vc, FjdHolderBase holder) {
            vc.headerRecycler.recycle(this, (FjdHeaderHolder) holder);
        }

        @Override
        public boolean getFirstTrainOnly() {
            // Header rows never take part in a swipe load; both values are only read by
            // cloneWithLoading and createKey.
            return false;
        }

        @Override
        public int getTrainIndForSwipe() {
            return 0;
        }

    }

    /**
     * Train rows carry most of the binding logic: stations, train name, delay and service icons,
     * and night train offers.
     */
    private final ViewRecycler trainRecycler = new ViewRecycler<FjdDataBase, FjdTrainHolder>(16) {
        public FjdTrainHolder createViewHolder(ViewGroup parent) {
            return new FjdTrainHolder(inflater.inflate(R.layout.fj_detail_train, parent, false));
        }

        public void bindViewHolder(FjdTrainHolder holder, FjdDataBase dataItem) {
            FjdTrainData trainData = (FjdTrainData) dataItem;

            final CmnFindJourneys$FjTrainDetail train = trainData.train;

            // Passing 0 removes the historical tint when a holder that last showed a historical
            // train is rebound for a normal one.
            ViewUtils.setBackgroundResourceKeepPadding(holder.rootTrainOuter, train.getHistorical() ? R.color.bg_historical_train : 0);

            // Bit 1 of the train flags decides whether tapping the departure station opens its
            // detail or shows a message; the time is emphasized only for the first train of the
            // journey.
            setupStation(holder.rootStation1, holder.txtStation1, holder.txtTime1, (train.getFlags() & 1) != 0, train.getTrainId().getId().getStationName1(), train.getTrainId().getId().getStationKey1(), train.getFixedCodesFrom(), train.getPlatformFrom(), train.getTrainId().getId().getDateTimeDep1(), trainData.trainInd == 0);
            // Bit 2 plays the same role for the arrival station; the time is emphasized only for
            // the last train, e.g. with 3 trains and trainInd 2, 2 + 1 == 3.
            setupStation(holder.rootStation2, holder.txtStation2, holder.txtTime2, (train.getFlags() & 2) != 0, train.getTrainId().getId().getStationName2(), train.getTrainId().getId().getStationKey2(), train.getFixedCodesTo(), train.getPlatformTo(), train.getTrainId().getId().getDateTimeArr2(), trainData.trainInd + 1 == trainData.trainIds.size());

            // The listener is set on every bind so that it captures the trainData of the current
            // bind, not the data of an earlier row that used this holder.
            holder.rootTrain.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.startActivity(TdActivity.createIntent(v.getContext(),
                        new CmnTrains$GetTrainDetailParamFromFj(trainData.handle, trainData.connId, trainData.trainIds, trainData.trainInd, null, null, fjExtParam, priceRequest, true, CmnTrains$TrainStopArrId.INVALID, -1, 2),
                        bottomNavFuncType,
                        fjRecord));
                }
            });

            holder.imgTrainType.setImageResource(IconUtils.getDetailTrTypeIconResId(IconUtils.DetailTrTypeSize.MEDIUM, train.getTrainId().getId().getTransportDetail().iType));
            // The plain name is built first; tags for the base flags are appended to it below.
            String trainName = CmnUtils$CmnTripUtils.generateTrainName(train.getType(),
                train.getTrainId().getId().getTrainNumber(),
                train.getName(),
                train.getNumIds(),
                train.getCarrierAndIds());
            CharSequence htmlTrainName = trainName;
            boolean isHtml = false;
            // Each of bits 2, 4, 8 and 0x10 of the base flags appends its own tag, so several tags
            // can stack on one name.
            if ((train.getBaseFlags() & 2) != 0) {
                trainName += CustomHtml.getComfortJetTag(holder.txtTrainName.getContext(), true);
                htmlTrainName = trainName;
                isHtml = true;
            }
            if ((train.getBaseFlags() & 4) != 0) {
                trainName += CustomHtml.getCDRailJetTag(holder.txtTrainName.getContext(), true);
                htmlTrainName = trainName;
                isHtml = true;
            }
            if ((train.getBaseFlags() & 8) != 0) {
                trainName += CustomHtml.getOBBRailJetTag(holder.txtTrainName.getContext(), true);
                htmlTrainName = trainName;
                isHtml = true;
            }
            if ((train.getBaseFlags() & 0x10) != 0) {
                trainName += CustomHtml.getInterJetTag(holder.txtTrainName.getContext(), true);
                htmlTrainName = trainName;
                isHtml = true;
            }
            // Only a name that had a tag appended is parsed as HTML; a name without tags is set as
            // plain text.
            holder.txtTrainName.setText(isHtml ? CustomHtml.fromHtml(trainName) : htmlTrainName);

            // The historical icon and label follow the same flag as the row background above.
            holder.imgHistorical.setVisibility(train.getHistorical() ? View.VISIBLE : View.GONE);
            holder.txtHistorical.setVisibility(train.getHistorical() ? View.VISIBLE : View.GONE);

            holder.btnDelay.setTrainPositions(train.getPositions());
            // With two or more positions a tap opens a dialog listing all of them; with zero or
            // one the button gets no click action.
            if (train.getPositions().size() > 1) {
                holder.btnDelay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MoreTrainPositionsDialog.newInstance(new MoreTrainPositionsDialog.MoreTrainPositionsDialogParam(train.getPositions())).show(fragmentManager, MoreTrainPositionsDialog.FRAGMENT_TAG);
                    }
                });
            } else {
                holder.btnDelay.setOnClickListener(null);
                // setOnClickListener makes the view clickable; setTrainPositions left it not clickable.
                holder.btnDelay.setClickable(false);
            }

            // Read only after setTrainPositions has run for this train, and its result decides
            // where the operational icons go.
            boolean showDelaysInsteadOfFixedCodes = holder.btnDelay.getVisibility() == View.VISIBLE;
            String fixedCodesHtml = CustomHtml.getFixedCodesHtml(holder.txtTrainServices.getContext(), train.getFixedCodes(), false, 2, false, null);
            StringBuilder operationalIconsContentDescrSb = new StringBuilder();
            // A normal space is requested only when the icons will follow non-empty fixed codes in
            // the same string; in the delay case the icons get their own view.
            boolean preferNormalSpace = !showDelaysInsteadOfFixedCodes && fixedCodesHtml.length() > 0;
            String operationalFlagsHtml = CustomHtml.getOperationalIconsHtml(holder.txtTrainServices.getContext(), train.getOperationalFlags(), 2, preferNormalSpace, operationalIconsContentDescrSb);
            // With the delay button shown, the icons go to their own view with their own
            // description, and the services view holds fixed codes and occupancy only.
            if (showDelaysInsteadOfFixedCodes) {
                fixedCodesHtml += CustomHtml.getOccupancyLevelHtml(holder.txtTrainServices.getContext(), train.getOccupancyLevel(), true);
                holder.txtOperationalIcons.setText(CustomHtml.fromHtml(operationalFlagsHtml));
                holder.txtOperationalIcons.setVisibility(View.VISIBLE);
                holder.txtOperationalIcons.setContentDescription(operationalIconsContentDescrSb.toString());
            } else {
                // Without the delay button, fixed codes, icons and occupancy share one string in
                // the services view, and the separate icons view is hidden.
                fixedCodesHtml += operationalFlagsHtml;
                fixedCodesHtml += CustomHtml.getOccupancyLevelHtml(holder.txtTrainServices.getContext(), train.getOccupancyLevel(), true);
                holder.txtOperationalIcons.setVisibility(View.GONE);
            }
            // If fixed codes, icons and occupancy all yield empty strings, the services view is
            // hidden.
            if (fixedCodesHtml.length() > 0) {
                holder.txtTrainServices.setText(CustomHtml.fromHtml(fixedCodesHtml));
                holder.txtTrainServices.setVisibility(View.VISIBLE);
                // In the delay case the icons' description already sits on the icons view, so it
                // is not repeated here.
                holder.txtTrainServices.setContentDescription(showDelaysInsteadOfFixedCodes ? "" : operationalIconsContentDescrSb.toString());
            } else {
                holder.txtTrainServices.setVisibility(View.GONE);
            }
            // This local is true only for a one-train journey, unlike
            // FjdTrainData.getFirstTrainOnly, which is true for the first train of a journey with
            // several trains.
            boolean firstTrainOnly = trainData.trainIds.size() == 1;
            IpwsBuyProcess$IpwsNightTrainBasicInfo nightTrainInfo = trainData.nightTrainBasicInfo;
            // A null night train info yields 0, which hides the whole section.
            int numNightTrainInfos = nightTrainInfo == null ? 0 : nightTrainInfo.getInfosCountAt(trainData.trainInd, firstTrainOnly);
            if (numNightTrainInfos > 0) {
                holder.rootNightTrainInfo.setVisibility(View.VISIBLE);
                // The child rows are grown or trimmed to exactly the count, so a reused holder
                // keeps whatever rows it already inflated and only the difference is added or
                // removed.
                while (holder.rootNightTrainInfo.getChildCount() < numNightTrainInfos) {
                    inflater.inflate(R.layout.night_train_info_item, holder.rootNightTrainInfo, true);
                }
                while (holder.rootNightTrainInfo.getChildCount() > numNightTrainInfos) {
                    holder.rootNightTrainInfo.removeViewAt(holder.rootNightTrainInfo.getChildCount() - 1);
                }

                // Items fill rows in a fixed order (seat, couchette, bed, car), and each item that
                // can be shown takes the next row. The count from getInfosCountAt must therefore
                // equal the number of items whose canShowAt is true.
                int index = 0;
                if (nightTrainInfo.oSeatInfo != null && nightTrainInfo.oSeatInfo.canShowAt(trainData.trainInd, firstTrainOnly)) {
                    setupNightTrainInfoItem((TextView) holder.rootNightTrainInfo.getChildAt(index++), nightTrainInfo.oSeatInfo, R.drawable.ic_blue_24dp_seats, trainData.trainInd, firstTrainOnly);
                }
                if (nightTrainInfo.oCouchetteInfo != null && nightTrainInfo.oCouchetteInfo.canShowAt(trainData.trainInd, firstTrainOnly)) {
                    setupNightTrainInfoItem((TextView) holder.rootNightTrainInfo.getChildAt(index++), nightTrainInfo.oCouchetteInfo, R.drawable.ic_blue_24dp_couchette, trainData.trainInd, firstTrainOnly);
                }
                if (nightTrainInfo.oBedInfo != null && nightTrainInfo.oBedInfo.canShowAt(trainData.trainInd, firstTrainOnly)) {
                    setupNightTrainInfoItem((TextView) holder.rootNightTrainInfo.getChildAt(index++), nightTrainInfo.oBedInfo, R.drawable.ic_blue_24dp_bed, trainData.trainInd, firstTrainOnly);
                }
                if (nightTrainInfo.oCarInfo != null && nightTrainInfo.oCarInfo.canShowAt(trainData.trainInd, firstTrainOnly)) {
                    setupNightTrainInfoItem((TextView) holder.rootNightTrainInfo.getChildAt(index++), nightTrainInfo.oCarInfo, R.drawable.ic_blue_24dp_car_coach, trainData.trainInd, firstTrainOnly);
                }
            } else {
                holder.rootNightTrainInfo.setVisibility(View.GONE);
            }
        }

        // Sets up one station line. arrTime selects the emphasized style, and the callers pass
        // true for the journey's first departure and last arrival, not only for arrivals.
        private void setupStation(View root, TextView txtStation, TextView txtTime, boolean hasDetail, final String stationName, final long stationKey, BaseClasses$FixedCodeString fixedCodes, String platform, DateTime time, boolean arrTime) {
            // Without detail the tap still does something: it shows a message instead of opening
            // the station screen.
            root.setOnClickListener(view -> {
                if (hasDetail) {
                    activity.startActivity(SdActivity.createIntent(view.getContext(),
                        new SdActivity.SdActivityParam(stationKey, new FavHistDb.SdRecord(stationKey, stationName), 0, false),
                        bottomNavFuncType));
                } else {
                    simpleDialogs.showMsgNoTitle(activity.getString(R.string.toast_can_get_station_detail_only_cz));
                }
            });

            // The display HTML and the spoken description are built side by side, so that icons
            // rendered from markup still get readable text.
            StringBuilder stationNameHtml = new StringBuilder(stationName);
            // The description starts with the station name, and getFixedCodesHtml appends its own
            // description of the codes to it because the builder is passed in.
            StringBuilder contentDescrSb = new StringBuilder(stationNameHtml);
            stationNameHtml.append(CustomHtml.getFixedCodesHtml(root.getContext(), fixedCodes, true, 2, true, contentDescrSb));
            // With a platform such as 3, the HTML gets two hard spaces and a platform tag, and the
            // description gets ", 3"; an empty or null platform adds nothing.
            if (!TextUtils.isEmpty(platform)) {
                stationNameHtml.append(CustomHtml.getHardSpaces2(2));
                stationNameHtml.append(CustomHtml.getPlatformTag(root.getContext(), platform));

                contentDescrSb.append(", ");
                contentDescrSb.append(platform);
            }
            txtStation.setText(CustomHtml.fromHtml(stationNameHtml.toString()));
            txtStation.setContentDescription(contentDescrSb.toString());

            String timeStr = TimeAndDistanceUtils.getTimeToString(root.getContext(), time);
            // On the first bind the view's original colors are saved in its tag. Later binds
            // restore them after an emphasized bind has set text_primary; without this, a reused
            // holder would keep the emphasized color.
            if (!(txtTime.getTag() instanceof ColorStateList)) {
                txtTime.setTag(txtTime.getTextColors());
            }
            // The emphasized time is bold and in the primary text color; the other times use the
            // saved colors.
            if (arrTime) {
                txtTime.setText(CustomHtml.fromHtml(CustomHtml.getBoldTag(timeStr)));
                txtTime.setTextColor(activity.getResources().getColor(R.color.text_primary));
            } else {
                txtTime.setText(timeStr);
                txtTime.setTextColor((ColorStateList) txtTime.getTag());
            }
        }

        // Fills one night train row with up to two lines, a price line and a free places line, and
        // sets the row's icon.
        private void setupNightTrainInfoItem(TextView txt, IpwsBuyProcess$IpwsOneServiceBasicInfo item, int iconRid, int trainInd, boolean firstTrainOnly) {
            final Context cxt = txt.getContext();
            StringBuilder sb = new StringBuilder();

            // The price line appears only for a one-train journey and only when iPrice is not
            // negative.
            if (firstTrainOnly && item.iPrice >= 0) {
                sb.append(cxt.getString(R.string.night_train_info_price_from).replace("^d^", StringUtils.getPriceText(txt.getContext(), item.iPrice)));
            }

            // A negative count adds no line, 0 adds the sold out text in the delay color, and a
            // positive count adds a plural such as "3 places" in the accent color, both in bold.
            int numPlaces = item.getNumFreePlacesAt(trainInd);
            if (numPlaces >= 0) {
                // The line break is added only when a price line is already present.
                if (sb.length() > 0) {
                    sb.append("\n");
                }

                if (numPlaces > 0) {
                    sb.append(CustomHtml.getBoldTag(CustomHtml.getFontColorTag(cxt.getResources().getQuantityString(R.plurals.night_train_info_places_count, numPlaces, numPlaces), cxt.getResources().getColor(R.color.accent))));
                } else {
                    sb.append(CustomHtml.getBoldTag(CustomHtml.getFontColorTag(cxt.getResources().getString(R.string.night_train_info_sold_ount), cxt.getResources().getColor(R.color.delay_true))));
                }
            }

            txt.setText(CustomHtml.fromHtml(sb.toString()));
            // Setting the icon on each bind replaces the icon left over from this row's earlier
            // use.
            txt.setCompoundDrawablesWithIntrinsicBounds(iconRid, 0, 0, 0);
        }
    };

    /**
     * Holds the views of one train row; the two path segments are configured once here and never
     * change on rebind.
     */
    public static class FjdTrainHolder extends FjdHolderBase {
        final View rootTrainOuter;
        final View rootStation1;
        final TextView txtStation1;
        final TextView txtTime1;
        final View rootStation2;
        final TextView txtStation2;
        final TextView txtTime2;
        final PathSegment pathSegment1;
        final PathSegment pathSegment2;
        final View rootTrain;
        final ImageView imgTrainType;
        final TextView txtTrainName;
        final ImageView imgHistorical;
        final TextView txtHistorical;
        final TextView txtTrainServices;
        final DelayButton btnDelay;
        final TextView txtOperationalIcons;
        final ViewGroup rootNightTrainInfo;

        FjdTrainHolder(View root) {
            super(root);

            rootTrainOuter = root.findViewById(R.id.root_train_outer);
            rootStation1 = root.findViewById(R.id.root_station1);
            txtStation1 = root.findViewById(R.id.txt_station1);
            txtTime1 = root.findViewById(R.id.txt_time1);
            rootStation2 = root.findViewById(R.id.root_station2);
            txtStation2 = root.findViewById(R.id.txt_station2);
            txtTime2 = root.findViewById(R.id.txt_time2);
            pathSegment1 = root.findViewById(R.id.path_segment_1);
            pathSegment2 = root.findViewById(R.id.path_segment_2);
            rootTrain = root.findViewById(R.id.root_train);
            imgTrainType = root.findViewById(R.id.img_train_type);
            txtTrainName = root.findViewById(R.id.txt_train_name);
            imgHistorical = root.findViewById(R.id.img_historical);
            txtHistorical = root.findViewById(R.id.txt_historical);
            txtTrainServices = root.findViewById(R.id.txt_train_services);
            btnDelay = root.findViewById(R.id.btn_delay);
            txtOperationalIcons = root.findViewById(R.id.txt_operational_icons);
            rootNightTrainInfo = root.findViewById(R.id.root_night_train_info);

            // Both path segments use the primary color and the normal line height; only their
            // remaining state arguments differ.
            int lineColor = root.getResources().getColor(R.color.primary_normal);
            int lineHeight = root.getResources().getDimensionPixelSize(R.dimen.line_height_normal);

            pathSegment1.setState(new PathSegment.PathSegmentState(2, lineColor, lineHeight, false,
                    1, lineColor, false, 2, lineHeight,
                    false, false, -1));
            pathSegment2.setState(new PathSegment.PathSegmentState(2, lineColor, lineHeight, false,
                    0, lineColor, false, 0, lineHeight,
                    false, false, -1));
        }
    }

    /**
     * One train of the journey, together with what a tap needs to open the train detail.
     */
    public static class FjdTrainData extends FjdDataBase {
        /**
         * The ids of all trains of the journey, shared by every train item of one variant; its
         * size tells whether a train is the last one.
         */
        public final ImmutableList trainIds;
        public final int trainInd;
        public final CmnFindJourneys$FjTrainDetail train;
        /**
         * handle and connId are passed straight into the train detail parameters on a tap.
         */
        public final int handle;
        public final int connId;
        /**
         * Null when the result has no price offer; binding then hides the night train section.
         */
        public final IpwsBuyProcess$IpwsNightTrainBasicInfo nightTrainBasicInfo;

        public FjdTrainData(ImmutableList trainIds, int trainInd, CmnFindJourneys$FjTrainDetail train, int handle, int connId, IpwsBuyProcess$IpwsNightTrainBasicInfo nightTrainBasicInfo) {
            this.trainIds = trainIds;
            this.trainInd = trainInd;
            this.train = train;
            this.handle = handle;
            this.connId = connId;
            this.nightTrainBasicInfo = nightTrainBasicInfo;
        }

        public int getTrainIndForSwipe() {
            return trainInd;
        }

        public boolean getFirstTrainOnly() {
            // True only for the first train of a journey with several trains: with 3 trains,
            // trainInd 0 gives true and trainInd 1 gives false; a one-train journey gives false.
            return trainInd == 0 && trainIds.size() > 1;
        }

        public FjdTrainHolder setupOrInsert(FjdViewsCache vc, ViewGroup container, int pos) {
            if (container.getChildAt(pos) != null && container.getChildAt(pos).getTag() instanceof FjdTrainHolder) {
                FjdTrainHolder holder = (FjdTrainHolder) container.getChildAt(pos).getTag();
                vc.trainRecycler.bindViewHolder(holder, this);
                return holder;
            } else {
                FjdTrainHolder holder = (FjdTrainHolder) vc.trainRecycler.obtain(this, container);
                holder.getRootView().setTag(holder);
                container.addView(holder.getRootView(), pos);
                return holder;
            }
        }

        public void recycle(FjdViewsCache vc, FjdHolderBase holder) {
            vc.trainRecycler.recycle(this, (FjdTrainHolder) holder);
        }
    }

    /**
     * Holds an interchange row and reports the height of its parent and the top of the left
     * divider, which the historical background is sized against.
     */
    public static class FjdInterchangeHolder extends FjdHolderBase {
        final View viewBgHistorical;
        final View dividerLeft;
        final TextView txtTransfer;
        final TextView txtWaiting;

        FjdInterchangeHolder(View root) {
            super(root);

            viewBgHistorical = root.findViewById(R.id.view_bg_historical);
            dividerLeft = root.findViewById(R.id.divider_left);
            txtTransfer = root.findViewById(R.id.txt_transfer);
            txtWaiting = root.findViewById(R.id.txt_waiting);

            // A global layout listener runs on every layout pass of the tree. It reports only when
            // the parent height or the divider top differs from the last values, and it stays
            // registered for the view's life.
            dividerLeft.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Before the view is attached its parent is not a ViewGroup, and nothing is
                    // measured or reported.
                    if (dividerLeft.getParent() instanceof ViewGroup) {
                        int parentHeight = ((ViewGroup) dividerLeft.getParent()).getHeight();
                        int dividerTop = dividerLeft.getTop();
                        if (parentHeight != height || dividerTop != FjdInterchangeHolder.this.dividerTop) {
                            height = parentHeight;
                            FjdInterchangeHolder.this.dividerTop = dividerTop;
                            if (onDividerPositionChangeListener != null) {
                                onDividerPositionChangeListener.onDividerPositionChange(FjdInterchangeHolder.this, height, FjdInterchangeHolder.this.dividerTop);
                            }
                        }
                    }
                }
            });
        }

        /**
         * height stays 0 until the first layout pass has been observed, which is how
         * setOnDividerPositionChangeListener knows whether it can replay values.
         */
        private int height;
        private int dividerTop;
        private OnDividerPositionChangeListener onDividerPositionChangeListener;

        /**
         * Setting a listener replays the last measured values to it, because a reused holder may
         * already be laid out and would otherwise get no callback until something changes.
         */
        public void setOnDividerPositionChangeListener(OnDividerPositionChangeListener listener) {
            onDividerPositionChangeListener = listener;
            if (height > 0 && onDividerPositionChangeListener != null) {
                // The replay is posted, and the check repeats when it runs, because the listener
                // may have been cleared or replaced in the meantime; whichever listener is current
                // then receives it.
                dividerLeft.post(() -> {
                    if (height > 0 && onDividerPositionChangeListener != null) {
                        onDividerPositionChangeListener.onDividerPositionChange(FjdInterchangeHolder.this, height, dividerTop);
                    }
                });
            }
        }

        public interface OnDividerPositionChangeListener {
            void onDividerPositionChange(FjdInterchangeHolder holder, int height, int dividerTopMargin);
        }
    }

    public static class FjdInterchangeData extends FjdDataBase {
        /**
         * The index of the train that follows this interchange, as set by FjdVariant.
         */
        public final int trainIndForSwipe;
        public final CharSequence transferTimeText;
        public final CharSequence waitingTimeText;
        public final boolean trainBeforeIsHistorical;
        public final boolean trainAfterIsHistorical;

        public FjdInterchangeData(int trainIndForSwipe, CharSequence transferTimeText, CharSequence waitingTimeText, boolean trainBeforeIsHistorical, boolean trainAfterIsHistorical) {
            this.trainIndForSwipe = trainIndForSwipe;
            this.transferTimeText = transferTimeText;
            this.waitingTimeText = waitingTimeText;
            this.trainBeforeIsHistorical = trainBeforeIsHistorical;
            this.trainAfterIsHistorical = trainAfterIsHistorical;
        }

        @Override
        public int getTrainIndForSwipe() {
            return trainIndForSwipe;
        }

        public boolean getFirstTrainOnly() {
            return false;
        }

        public FjdInterchangeHolder setupOrInsert(FjdViewsCache vc, ViewGroup container, int pos) {
            if (container.getChildAt(pos) != null && container.getChildAt(pos).getTag() instanceof FjdInterchangeHolder) {
                FjdInterchangeHolder holder = (FjdInterchangeHolder) container.getChildAt(pos).getTag();
                vc.interchangeRecycler.bindViewHolder(holder, this);
                return holder;
            } else {
                FjdInterchangeHolder holder = (FjdInterchangeHolder) vc.interchangeRecycler.obtain(this, container);
                holder.getRootView().setTag(holder);
                container.addView(holder.getRootView(), pos);
                return holder;
            }
        }

        public void recycle(FjdViewsCache vc, FjdHolderBase holder) {
            FjdInterchangeHolder convertedHolder = (FjdInterchangeHolder) holder;
            // Clearing the listener makes the pooled holder drop the callback that captured this
            // item's data.
            convertedHolder.setOnDividerPositionChangeListener(null);
            vc.interchangeRecycler.recycle(this, convertedHolder);
        }
    }

    /**
     * Interchange rows: a historical background, plus transfer and waiting texts that are each
     * hidden when empty.
     */
    private final ViewRecycler interchangeRecycler = new ViewRecycler<FjdDataBase, FjdInterchangeHolder>(10) {
        @Override
        public FjdInterchangeHolder createViewHolder(ViewGroup parent) {
            return new FjdInterchangeHolder(inflater.inflate(R.layout.fj_detail_interchange, parent, false));
        }

        @Override
        public void bindViewHolder(final FjdInterchangeHolder holder, FjdDataBase dataItem) {
            final FjdInterchangeData data = (FjdInterchangeData) dataItem;

            // The background is needed when either neighboring train is historical; its size is
            // set later from the measured divider position.
            if (data.trainBeforeIsHistorical || data.trainAfterIsHistorical) {
                holder.viewBgHistorical.setVisibility(View.VISIBLE);
                holder.setOnDividerPositionChangeListener(new FjdInterchangeHolder.OnDividerPositionChangeListener() {
                    @Override
                    public void onDividerPositionChange(FjdInterchangeHolder holder, int height, int dividerTopMargin) {
                        // the historical background covers the part of the interchange next to the historical train(s)
                        int marginTop;
                        // With parent height 120 and divider top 50: only the next train
                        // historical gives margin 50 and height 70; only the previous gives height
                        // 50 from 0; both give the full 120 from 0.
                        if (!data.trainBeforeIsHistorical) {
                            marginTop = dividerTopMargin;
                            height = height - dividerTopMargin;
                        } else if (!data.trainAfterIsHistorical) {
                            height = dividerTopMargin;
                            marginTop = 0;
                        } else {
                            marginTop = 0;
                        }

                        ViewGroup.MarginLayoutParams vBgHistLp = (ViewGroup.MarginLayoutParams) holder.viewBgHistorical.getLayoutParams();
                        // Layout params are written and a layout is requested only on change, so a
                        // repeated report with the same numbers, such as the posted replay, does
                        // not request another layout.
                        if (height != vBgHistLp.height || marginTop != vBgHistLp.topMargin) {
                            vBgHistLp.topMargin = marginTop;
                            vBgHistLp.height = height;
                            holder.viewBgHistorical.requestLayout();
                        }
                    }
                });
            } else {
                // The listener is cleared as well, so a reused holder stops resizing a background
                // that is now hidden.
                holder.viewBgHistorical.setVisibility(View.GONE);
                holder.setOnDividerPositionChangeListener(null);
            }

            // FjdVariant leaves these texts empty when the transfer or the waiting time is not
            // positive.
            if (!TextUtils.isEmpty(data.transferTimeText)) {
                holder.txtTransfer.setVisibility(View.VISIBLE);
                holder.txtTransfer.setText(data.transferTimeText);
            } else {
                holder.txtTransfer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.waitingTimeText)) {
                holder.txtWaiting.setVisibility(View.VISIBLE);
                holder.txtWaiting.setText(data.waitingTimeText);
            } else {
                holder.txtWaiting.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The loading row has no views to look up.
     */
    public static class FjdLoadingViewHolder extends FjdHolderBase {
        FjdLoadingViewHolder(View root) {
            super(root);
        }
    }

    /**
     * Replaces one or more rows while a swipe loads; it copies the swipe fields of the item at the
     * replaced position so that createKey can read them later.
     */
    public static class FjdLoadingData extends FjdDataBase {
        public final int trainIndForSwipe;
        public final boolean firstTrainOnly;
        public final boolean swipeNext;

        public FjdLoadingData(int trainIndForSwipe, boolean firstTrainOnly, boolean swipeNext) {
            this.trainIndForSwipe = trainIndForSwipe;
            this.firstTrainOnly = firstTrainOnly;
            this.swipeNext = swipeNext;
        }

        @Override
        public int getTrainIndForSwipe() {
            return trainIndForSwipe;
        }

        @Override
        public boolean getFirstTrainOnly() {
            return firstTrainOnly;
        }

        public FjdLoadingViewHolder setupOrInsert(FjdViewsCache vc, ViewGroup container, int pos) {
            if (container.getChildAt(pos) != null && container.getChildAt(pos).getTag() instanceof FjdLoadingViewHolder) {
                FjdLoadingViewHolder holder = (FjdLoadingViewHolder) container.getChildAt(pos).getTag();
                vc.loadingViewRecycler.bindViewHolder(holder, this);
                return holder;
            } else {
                FjdLoadingViewHolder holder = (FjdLoadingViewHolder) vc.loadingViewRecycler.obtain(this, container);
                holder.getRootView().setTag(holder);
                container.addView(holder.getRootView(), pos);
                return holder;
            }
        }

        public void recycle(FjdViewsCache vc, FjdHolderBase holder) {
            vc.loadingViewRecycler.recycle(this, (FjdLoadingViewHolder) holder);
        }
    }

    /**
     * Loading rows have no data to bind.
     */
    private final ViewRecycler loadingViewRecycler = new ViewRecycler<FjdDataBase, FjdLoadingViewHolder>(3) {
        @Override
        public FjdLoadingViewHolder createViewHolder(ViewGroup parent) {
            return new FjdLoadingViewHolder(inflater.inflate(R.layout.fj_detail_loading, parent, false));
        }

        @Override
        public void bindViewHolder(FjdLoadingViewHolder holder, FjdDataBase dataItem) {
        }
    };

    /**
     * The buy button, the ids warning text, a bottom text and a show ticket button share one row;
     * binding chooses which are visible.
     */
    public static class FjdBuyButtonsHolder extends FjdHolderBase {
        final Button btnShowTicket;
        final Button btnBuyTicket;
        final TextView txtIdsWarning;
        final TextView txtBottomText;

        FjdBuyButtonsHolder(View root) {
            super(root);
            btnShowTicket = root.findViewById(R.id.btn_show_ticket);
            btnBuyTicket = root.findViewById(R.id.btn_buy_ticket);
            txtIdsWarning = root.findViewById(R.id.txt_ids_warning);
            txtBottomText = root.findViewById(R.id.txt_bottom_text);
        }
    }

    /**
     * Carries the price offer and the journey's trains so that the row can pick its button text
     * and find tickets already bought for the journey.
     */
    public static class FjdBuyButtonsData extends FjdDataBase {
        public final int connectionFlags;
        public final ImmutableList trains;
        public final IpwsBuyProcess$IpwsPriceOffer priceOffer;
        /**
         * When set, every view of the row is hidden, but the row itself is still created.
         */
        public final boolean dontShowBuyButtons;
        public final boolean isChangeReservation;

        public FjdBuyButtonsData(int connectionFlags, ImmutableList trains, IpwsBuyProcess$IpwsPriceOffer priceOffer, boolean dontShowBuyButtons, boolean isChangeReservation) {
            this.connectionFlags = connectionFlags;
            this.trains = trains;
            this.priceOffer = priceOffer;
            this.dontShowBuyButtons = dontShowBuyButtons;
            this.isChangeReservation = isChangeReservation;
        }

        @Override
        public boolean getFirstTrainOnly() {
            return false;
        }

        @Override
        public int getTrainIndForSwipe() {
            return 0;
        }

        public FjdBuyButtonsHolder setupOrInsert(FjdViewsCache vc, ViewGroup container, int pos) {
            if (container.getChildAt(pos) != null && container.getChildAt(pos).getTag() instanceof FjdBuyButtonsHolder) {
                FjdBuyButtonsHolder holder = (FjdBuyButtonsHolder) container.getChildAt(pos).getTag();
                vc.buyButtonsRecycler.bindViewHolder(holder, this);
                return holder;
            } else {
                FjdBuyButtonsHolder holder = (FjdBuyButtonsHolder) vc.buyButtonsRecycler.obtain(this, container);
                holder.getRootView().setTag(holder);
                container.addView(holder.getRootView(), pos);
                return holder;
            }
        }

        public void recycle(FjdViewsCache vc, FjdHolderBase holder) {
            vc.buyButtonsRecycler.recycle(this, (FjdBuyButtonsHolder) holder);
        }
    }

    /**
     * Buy button rows: the offer type decides between a buy button, a warning text or neither, and
     * the ticket database decides the show ticket button.
     */
    private final ViewRecycler buyButtonsRecycler = new ViewRecycler<FjdDataBase, FjdBuyButtonsHolder>(3) {
        @Override
        public FjdBuyButtonsHolder createViewHolder(ViewGroup parent) {
            FjdBuyButtonsHolder holder = new FjdBuyButtonsHolder(inflater.inflate(R.layout.fj_detail_buy_buttons, parent, false));
            // The background is applied here and not in bindViewHolder, so it is set once per
            // holder.
            ViewUtils.setBackgroundResourceKeepPadding(holder.btnBuyTicket, btnBuyTicketBgRid);
            return holder;
        }

        @Override
        public void bindViewHolder(FjdBuyButtonsHolder holder, FjdDataBase dataItem) {
            FjdBuyButtonsData buyButtonsData = (FjdBuyButtonsData) dataItem;

            // All four views are hidden, including the show ticket button, and no click listeners
            // are set.
            if (buyButtonsData.dontShowBuyButtons) {
                holder.btnBuyTicket.setVisibility(View.GONE);
                holder.txtIdsWarning.setVisibility(View.GONE);
                holder.txtBottomText.setVisibility(View.GONE);
                holder.btnShowTicket.setVisibility(View.GONE);
            } else {
                final IpwsBuyProcess$IpwsPriceOffer priceOffer = buyButtonsData.priceOffer;

                Resources res = holder.btnBuyTicket.getResources();
                String buttonText = null;
                boolean isBuyAction = false;

                // The offer type depends on whether only added services are requested. Type 0
                // leaves no text, 1 shows the offer's warning, 4, 5 and 6 are buy actions, 2 and 3
                // throw IllegalStateException, and any other value throws NotImplementedException.
                switch (priceOffer.getType(priceRequest.isAddedServicesOnly())) {
                    case 0:
                        break;

                    case 1:
                        // Not a buy action, so this text ends up in the warning view, not on the
                        // button.
                        buttonText = priceOffer.sIdsWarning;
                        break;

                    case 2:
                        throw new IllegalStateException();

                    case 3:
                        throw new IllegalStateException();

                    case 4:
                        buttonText = CustomHtml.getBoldTag(res.getString(R.string.fj_detail_buy_ticket));
                        isBuyAction = true;
                        break;

                    case 5:
                        buttonText = CustomHtml.getBoldTag(res.getString(R.string.fj_detail_get_for_free));
                        isBuyAction = true;
                        break;

                    case 6:
                        // The price from the offer replaces the ^d^ placeholder of the resource
                        // string.
                        buttonText = CustomHtml.getBoldTag(res.getString(R.string.fj_detail_buy_for).replace("^d^", StringUtils.getPriceText(holder.btnBuyTicket.getContext(), priceOffer.iPrice)));
                        isBuyAction = true;
                        break;

                    default:
                        throw new Exceptions$NotImplementedException();
                }

                // The override applies to buy actions only; a warning text from type 1 is never
                // replaced.
                if (isBuyAction && optBtnBuyTicketTextRid != 0) {
                    buttonText = res.getString(optBtnBuyTicketTextRid);
                }

                // For business class with bit 2 of the offer flags clear, a first-class-only line
                // is added: in a small text size on a buy button, or as plain text otherwise. With
                // type 0 this line alone becomes a warning text.
                if (priceRequest.oClass.bBusiness && (buyButtonsData.priceOffer.iFlags & 2) == 0) {
                    if (TextUtils.isEmpty(buttonText)) {
                        buttonText = "";
                    } else {
                        buttonText += "\n";
                    }
                    buttonText += isBuyAction
                        ? CustomHtml.getTextSizeTag(res.getString(R.string.fj_result_first_class_only_2), res.getDimensionPixelSize(R.dimen.text_xmicro))
                        : res.getString(R.string.fj_result_first_class_only_2);
                }

                // With no text at all, both the button and the warning are hidden; otherwise
                // exactly one of them is shown, depending on whether this is a buy action.
                if (TextUtils.isEmpty(buttonText)) {
                    holder.btnBuyTicket.setVisibility(View.GONE);
                    holder.txtIdsWarning.setVisibility(View.GONE);
                } else {
                    if (isBuyAction) {
                        holder.btnBuyTicket.setVisibility(View.VISIBLE);
                        holder.btnBuyTicket.setText(CustomHtml.fromHtml(buttonText));
                        // The listener is set on each bind, so the callback gets this bind's data
                        // and holder.
                        holder.btnBuyTicket.setOnClickListener(view -> callbacks.onBtnBuyTicketClick(buyButtonsData, holder));
                        holder.txtIdsWarning.setVisibility(View.GONE);
                    } else {
                        holder.btnBuyTicket.setVisibility(View.GONE);
                        holder.txtIdsWarning.setVisibility(View.VISIBLE);
                        holder.txtIdsWarning.setText(CustomHtml.fromHtml(buttonText));
                    }
                }

                // Both text and color of the bottom text come from the offer.
                if (!TextUtils.isEmpty(priceOffer.sBottomText)) {
                    holder.txtBottomText.setVisibility(View.VISIBLE);
                    holder.txtBottomText.setTextColor(priceOffer.sBottomTextColor);
                    holder.txtBottomText.setText(priceOffer.sBottomText);
                } else {
                    holder.txtBottomText.setVisibility(View.GONE);
                }

                // Tickets are looked up again on every bind from a fresh map of the ticket
                // database, so the button follows tickets bought since the last bind.
                final ImmutableList tickets = TicketsDb.getTicketsByJourney(GlobalContext.get().getTicketsDb().generateMapTrainIdToTickets(), buyButtonsData.trains, true);
                // The show ticket button is hidden when no tickets match or when a reservation is
                // being changed.
                if (tickets.isEmpty() || buyButtonsData.isChangeReservation) {
                    holder.btnShowTicket.setVisibility(View.GONE);
                } else {
                    holder.btnShowTicket.setVisibility(View.VISIBLE);
                    holder.btnShowTicket.setOnClickListener(view -> {
                        // A single ticket opens its detail directly; several tickets open a picker
                        // first.
                        if (tickets.size() == 1) {
                            holder.btnShowTicket.getContext().startActivity(TicketsDetailActivity.createIntent(view.getContext(), new ArrayList<>(tickets), 0, bottomNavFuncType, null));
                        } else {
                            TicketsPickerDialog.newInstance(tickets, bottomNavFuncType).show(fragmentManager, TicketsPickerDialog.class.getSimpleName());
                        }
                    });
                }
            }
        }
    };

    /**
     * The restriction caption is a static view and needs no view lookups.
     */
    public static class FjdRestrictionCaptionHolder extends FjdHolderBase {
        FjdRestrictionCaptionHolder(View root) {
            super(root);
        }
    }

    public static class FjdRestrictionCaptionData extends FjdDataBase {
        @Override
        public boolean getFirstTrainOnly() {
            return false;
        }

        @Override
        public int getTrainIndForSwipe() {
            return 0;
        }

        public FjdRestrictionCaptionHolder setupOrInsert(FjdViewsCache vc, ViewGroup container, int pos) {
            if (container.getChildAt(pos) != null && container.getChildAt(pos).getTag() instanceof FjdRestrictionCaptionHolder) {
                FjdRestrictionCaptionHolder holder = (FjdRestrictionCaptionHolder) container.getChildAt(pos).getTag();
                vc.restrictionCaptionRecycler.bindViewHolder(holder, this);
                return holder;
            } else {
                FjdRestrictionCaptionHolder holder = (FjdRestrictionCaptionHolder) vc.restrictionCaptionRecycler.obtain(this, container);
                holder.getRootView().setTag(holder);
                container.addView(holder.getRootView(), pos);
                return holder;
            }
        }

        public void recycle(FjdViewsCache vc, FjdHolderBase holder) {
            vc.restrictionCaptionRecycler.recycle(this, (FjdRestrictionCaptionHolder) holder);
        }
    }

    private final ViewRecycler restrictionCaptionRecycler = new ViewRecycler<FjdDataBase, FjdRestrictionCaptionHolder>(3) {
        @Override
        public FjdRestrictionCaptionHolder createViewHolder(ViewGroup parent) {
            return new FjdRestrictionCaptionHolder(inflater.inflate(R.layout.train_restriction_caption, parent, false));
        }

        @Override
        public void bindViewHolder(FjdRestrictionCaptionHolder holder, FjdDataBase dataItem) {
        }
    };

    /**
     * Wraps the holder of the restriction list screen, so that these rows share its layout and
     * binding; the wrapped holder's root is this holder's root.
     */
    public static class FjdRestrictionHolder extends FjdHolderBase {
        final TrainRestrictionListFragment.TrainRestrictionHolder holder;

        FjdRestrictionHolder(TrainRestrictionListFragment.TrainRestrictionHolder holder) {
            super(holder.rootView);
            this.holder = holder;
        }
    }

    public static class FjdRestrictionData extends FjdDataBase {
        public final IpwsCommon$IpwsExceptionExclusionData restr;
        /**
         * True for the last restriction of the list, passed on to the shared bind method.
         */
        public final boolean isLast;

        public FjdRestrictionData(IpwsCommon$IpwsExceptionExclusionData restr, boolean isLast) {
            this.restr = restr;
            this.isLast = isLast;
        }

        @Override
        public boolean getFirstTrainOnly() {
            return false;
        }

        @Override
        public int getTrainIndForSwipe() {
            return 0;
        }

        public FjdRestrictionHolder setupOrInsert(FjdViewsCache vc, ViewGroup container, int pos) {
            if (container.getChildAt(pos) != null && container.getChildAt(pos).getTag() instanceof FjdRestrictionHolder) {
                FjdRestrictionHolder holder = (FjdRestrictionHolder) container.getChildAt(pos).getTag();
                vc.restrictionRecycler.bindViewHolder(holder, this);
                return holder;
            } else {
                FjdRestrictionHolder holder = (FjdRestrictionHolder) vc.restrictionRecycler.obtain(this, container);
                holder.getRootView().setTag(holder);
                container.addView(holder.getRootView(), pos);
                return holder;
            }
        }

        public void recycle(FjdViewsCache vc, FjdHolderBase holder) {
            // restriction holders are not handed back to the recycler
        }
    }

    /**
     * Creation and binding are both delegated to the restriction list screen's static helpers.
     */
    private final ViewRecycler restrictionRecycler = new ViewRecycler<FjdDataBase, FjdRestrictionHolder>(20) {
        @Override
        public FjdRestrictionHolder createViewHolder(ViewGroup parent) {
            return new FjdRestrictionHolder(TrainRestrictionListFragment.createTrainRestrictionHolder(inflater, parent));
        }

        @Override
        public void bindViewHolder(FjdRestrictionHolder holder, FjdDataBase dataItem) {
            FjdRestrictionData data = (FjdRestrictionData) dataItem;
            TrainRestrictionListFragment.bindTrainRestrictionHolder(holder.holder, data.restr, data.isLast, bottomNavFuncType);
        }
    };

    public static class FjdNotesCaptionHolder extends FjdHolderBase {
        FjdNotesCaptionHolder(View root) {
            super(root);
        }
    }

    public static class FjdNotesCaptionData extends FjdDataBase {
        /**
         * True when no restriction section precedes the notes, as set by FjdVariant.
         */
        public final boolean marginTop;

        public FjdNotesCaptionData(boolean marginTop) {
            this.marginTop = marginTop;
        }

        @Override
        public boolean getFirstTrainOnly() {
            return false;
        }

        @Override
        public int getTrainIndForSwipe() {
            return 0;
        }

        public FjdNotesCaptionHolder setupOrInsert(FjdViewsCache vc, ViewGroup container, int pos) {
            if (container.getChildAt(pos) != null && container.getChildAt(pos).getTag() instanceof FjdNotesCaptionHolder) {
                FjdNotesCaptionHolder holder = (FjdNotesCaptionHolder) container.getChildAt(pos).getTag();
                vc.notesCaptionRecycler.bindViewHolder(holder, this);
                return holder;
            } else {
                FjdNotesCaptionHolder holder = (FjdNotesCaptionHolder) vc.notesCaptionRecycler.obtain(this, container);
                holder.getRootView().setTag(holder);
                container.addView(holder.getRootView(), pos);
                return holder;
            }
        }

        public void recycle(FjdViewsCache vc, FjdHolderBase holder) {
            vc.notesCaptionRecycler.recycle(this, (FjdNotesCaptionHolder) holder);
        }
    }

    private final ViewRecycler notesCaptionRecycler = new ViewRecycler<FjdDataBase, FjdNotesCaptionHolder>(3) {
        @Override
        public FjdNotesCaptionHolder createViewHolder(ViewGroup parent) {
            return new FjdNotesCaptionHolder(inflater.inflate(R.layout.fj_detail_notes_caption, parent, false));
        }

        @Override
        public void bindViewHolder(FjdNotesCaptionHolder holder, FjdDataBase dataItem) {
            FjdNotesCaptionData data = (FjdNotesCaptionData) dataItem;
            // The top margin is non-zero only when the notes caption is the first section after
            // the buy buttons.
            int topMarginValue = data.marginTop
                ? activity.getResources().getDimensionPixelOffset(R.dimen.form_padding_vert_small)
                : 0;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.getRootView().getLayoutParams();
            // Layout params are changed, and a layout requested, only when the margin differs, so
            // a rebind with the same value costs no layout pass.
            if (lp.topMargin != topMarginValue) {
                lp.topMargin = topMarginValue;
                holder.getRootView().requestLayout();
            }
        }
    };

    public static class FjdNoteHolder extends FjdHolderBase {
        final TextView text;

        FjdNoteHolder(View root) {
            super(root);
            text = root.findViewById(R.id.text);
        }
    }

    public static class FjdNoteData extends FjdDataBase {
        public final CharSequence note;

        public FjdNoteData(CharSequence note) {
            this.note = note;
        }

        @Override
        public boolean getFirstTrainOnly() {
            return false;
        }

        @Override
        public int getTrainIndForSwipe() {
            return 0;
        }

        public FjdNoteHolder setupOrInsert(FjdViewsCache vc, ViewGroup container, int pos) {
            if (container.getChildAt(pos) != null && container.getChildAt(pos).getTag() instanceof FjdNoteHolder) {
                FjdNoteHolder holder = (FjdNoteHolder) container.getChildAt(pos).getTag();
                vc.noteRecycler.bindViewHolder(holder, this);
                return holder;
            } else {
                FjdNoteHolder holder = (FjdNoteHolder) vc.noteRecycler.obtain(this, container);
                holder.getRootView().setTag(holder);
                container.addView(holder.getRootView(), pos);
                return holder;
            }
        }

        public void recycle(FjdViewsCache vc, FjdHolderBase holder) {
            vc.noteRecycler.recycle(this, (FjdNoteHolder) holder);
        }
    }

    private final ViewRecycler noteRecycler = new ViewRecycler<FjdDataBase, FjdNoteHolder>(20) {
        @Override
        public FjdNoteHolder createViewHolder(ViewGroup parent) {
            FjdNoteHolder holder = new FjdNoteHolder(inflater.inflate(R.layout.text_note, parent, false));
            ((ViewGroup.MarginLayoutParams) holder.getRootView().getLayoutParams()).topMargin = ViewUtils.getPixelsFromDp(activity, 8);
            return holder;
        }

        @Override
        public void bindViewHolder(FjdNoteHolder holder, FjdDataBase dataItem) {
            FjdNoteData data = (FjdNoteData) dataItem;
            holder.text.setText(data.note);
        }
    };

    public static class FjdDumbFooterHolder extends FjdHolderBase {
        FjdDumbFooterHolder(View root) {
            super(root);
        }
    }

    public static class FjdDumbFooterData extends FjdDataBase {
        @Override
        public boolean getFirstTrainOnly() {
            return false;
        }

        @Override
        public int getTrainIndForSwipe() {
            return 0;
        }

        public FjdDumbFooterHolder setupOrInsert(FjdViewsCache vc, ViewGroup container, int pos) {
            if (container.getChildAt(pos) != null && container.getChildAt(pos).getTag() instanceof FjdDumbFooterHolder) {
                FjdDumbFooterHolder holder = (FjdDumbFooterHolder) container.getChildAt(pos).getTag();
                vc.dumbFooterRecycler.bindViewHolder(holder, this);
                return holder;
            } else {
                FjdDumbFooterHolder holder = (FjdDumbFooterHolder) vc.dumbFooterRecycler.obtain(this, container);
                holder.getRootView().setTag(holder);
                container.addView(holder.getRootView(), pos);
                return holder;
            }
        }

        public void recycle(FjdViewsCache vc, FjdHolderBase holder) {
            vc.dumbFooterRecycler.recycle(this, (FjdDumbFooterHolder) holder);
        }
    }

    private final ViewRecycler dumbFooterRecycler = new ViewRecycler<FjdDataBase, FjdDumbFooterHolder>(3) {
        @Override
        public FjdDumbFooterHolder createViewHolder(ViewGroup parent) {
            return new FjdDumbFooterHolder(inflater.inflate(R.layout.fj_detail_dumb_footer, parent, false));
        }

        @Override
        public void bindViewHolder(FjdDumbFooterHolder holder, FjdDataBase dataItem) {
        }
    };

    /**
     * One ready-to-show state of the detail list: the result it came from, the journey's train ids
     * and the ordered row items, plus where a loading row sits, if there is one.
     */
    public static class FjdVariant {
        public final CmnFindJourneys$FjGetJourneyDetailResult result;
        /**
         * Null when the result is not valid; toString and createKey then have no train ids to use.
         */
        public final ImmutableList<CmnCommon$ITrainIdDepArr> trainIds;
        public final ImmutableList<FjdDataBase> dataItems;
        /**
         * -1 means no loading row, 0 is used for an invalid result, and a loading copy stores the
         * position of its loading row.
         */
        public final int loadingDataInd;

        public FjdVariant(Context cxt, CmnFindJourneys$FjGetJourneyDetailResult result, boolean dontShowBuyButtons, boolean isChangeReservation) {
            this.result = result;
            // For a valid result the full row list is built in display order; an invalid result
            // keeps only the result and leaves both lists null.
            if (result.isValidResult()) {
                this.trainIds = CmnFindJourneys$FjTrain.createTrainIdDepArrs(result.trains);
                loadingDataInd = -1;

                CmnFindJourneys$FjTrainDetail prevTrain = null;
                ImmutableList.Builder dataItemsBuilder = ImmutableList.builder();

                // The result must hold at least one train: the header takes the first train's
                // departure station and the last train's arrival station.
                String strFrom = result.trains.get(0).getTrainId().getId().getStationName1();
                String strTo = result.trains.get(result.trains.size() - 1).getTrainId().getId().getStationName2();
                String strDuration = result.duration;
                String strDistance = result.distance;
                // The date is the first train's departure day, cut to midnight before formatting.
                String strDate = TimeAndDistanceUtils.getDateToStringNoDayOfWeek(cxt, result.trains.get(0).getTrainId().getId().getDateTimeDep1().toDateMidnight());
                dataItemsBuilder.add(new FjdHeaderData(strFrom, strTo, strDuration, strDistance, strDate));

                for (int trainInd = 0; trainInd < result.trains.size(); trainInd++) {
                    CmnFindJourneys$FjTrainDetail nextTrain = result.trains.get(trainInd);
                    // An interchange row goes before every train except the first, so n trains
                    // give n - 1 interchanges.
                    if (prevTrain != null) {
                        String transferText = "";
                        // For example, the previous train arrives at 10:00 and the transfer takes
                        // 5 minutes, so the earliest departure is 10:05; a next departure at 10:20
                        // gives 15 minutes of waiting.
                        DateTime prevArrivalWithTransfer = prevTrain.getTrainId().getId().getDateTimeArr2().plus(nextTrain.getTrainId().getTransferFromPrev());
                        Duration waitingWithTransfer = new Duration(prevArrivalWithTransfer, nextTrain.getTrainId().getId().getDateTimeDep1());
                        // The transfer text appears only for a positive transfer duration, with
                        // ^d^ replaced by the hours and minutes.
                        if (nextTrain.getTrainId().getTransferFromPrev().getMillis() > 0) {
                            transferText = cxt.getString(R.string.fj_detail_transfer).replace("^d^", TimeAndDistanceUtils.getDurationToStringHM(cxt, nextTrain.getTrainId().getTransferFromPrev(), false));
                        }
                        String waitingText = "";
                        // Zero or negative waiting, e.g. a next departure at 10:05 or 10:03 in the
                        // example above, leaves the waiting text empty.
                        if (waitingWithTransfer.getStandardSeconds() > 0) {
                            waitingText = cxt.getString(R.string.fj_detail_waiting).replace("^d^", TimeAndDistanceUtils.getDurationToStringHM(cxt, waitingWithTransfer, false));
                        }
                        // The interchange takes the index of the following train and the
                        // historical state of both neighbors.
                        dataItemsBuilder.add(new FjdInterchangeData(trainInd, transferText, waitingText, prevTrain.getHistorical(), nextTrain.getHistorical()));
                    }

                    // Every train item gets the same night info from the price offer, or null when
                    // there is no offer; the item's index picks out what is shown.
                    dataItemsBuilder.add(new FjdTrainData(trainIds, trainInd, nextTrain, result.handleForRefresh, result.connIdForRefresh, result.priceOffer != null ? result.priceOffer.oNightInfo : null));
                    prevTrain = nextTrain;
                }

                // The buy buttons row is always added for a valid result; dontShowBuyButtons only
                // hides its views.
                dataItemsBuilder.add(new FjdBuyButtonsData(result.flags, result.trains, result.priceOffer, dontShowBuyButtons, isChangeReservation));


                if (!result.restrictions.isEmpty()) {
                    dataItemsBuilder.add(new FjdRestrictionCaptionData());
                    for (int i = 0; i < result.restrictions.size(); i++) {
                        // isLast is true only for the final restriction, e.g. index 2 of 3 gives 3
                        // >= 3.
                        dataItemsBuilder.add(new FjdRestrictionData((IpwsCommon$IpwsExceptionExclusionData) result.restrictions.get(i), i + 1 >= result.restrictions.size()));
                    }
                }
                if (result.notes.size() > 0) {
                    // The notes caption gets a top margin only when there was no restriction
                    // section before it.
                    dataItemsBuilder.add(new FjdNotesCaptionData(result.restrictions.size() == 0));
                    for (Object note : result.notes) {
                        // Each note must be a String. Embedded font entities are replaced first,
                        // and the result is then parsed as HTML into a styled note.
                        String parsedNote = CustomHtml.replaceEmbeddedTtFontEntities((String) note);
                        Spanned htmlNote = CustomHtml.fromHtml(parsedNote);
                        dataItemsBuilder.add(new FjdNoteData(htmlNote));
                    }
                }

                // The footer is always the last item of a valid variant.
                dataItemsBuilder.add(new FjdDumbFooterData());

                this.dataItems = dataItemsBuilder.build();
            } else {
                trainIds = null;
                dataItems = null;
                // The invalid case has no rows, and loadingDataInd 0 marks it as loading at the
                // top.
                loadingDataInd = 0;
            }
        }

        /**
         * Used by cloneWithLoading; it stores the lists as given and builds nothing.
         */
        private FjdVariant(CmnFindJourneys$FjGetJourneyDetailResult result, ImmutableList trainIds, ImmutableList dataItems, int loadingDataInd) {
            this.result = result;
            this.trainIds = trainIds;
            this.dataItems = dataItems;
            this.loadingDataInd = loadingDataInd;
        }

        /**
         * Returns a copy in which the item at pos becomes a loading row. For [header, train 0,
         * interchange, train 1, buy, footer] with pos 1, the first-train case keeps the
         * interchange and train 1, whose index is 1, and drops the buy and footer rows, whose
         * index is 0. With pos 3 (train 1), everything after pos is dropped.
         */
        public FjdVariant cloneWithLoading(int pos, boolean swipeNext) {
            ImmutableList.Builder newDataItemsBuilder = ImmutableList.builder();

            final FjdDataBase loadingData = this.dataItems.get(pos);

            // Items before pos are copied unchanged.
            for (int i = 0; i < pos; i++) {
                newDataItemsBuilder.add(this.dataItems.get(i));
            }

            // The loading row inherits the swipe index and first-train flag of the item it
            // replaces and records the swipe direction.
            newDataItemsBuilder.add(new FjdLoadingData(loadingData.getTrainIndForSwipe(), loadingData.getFirstTrainOnly(), swipeNext));

            // Only when the replaced item reports first-train-only are later items kept, and then
            // only those with a different swipe index; otherwise nothing after pos is kept.
            if (loadingData.getFirstTrainOnly()) {
                for (int i = pos + 1; i < this.dataItems.size(); i++) {
                    FjdDataBase oldItem = this.dataItems.get(i);
                    // items of the train being loaded are replaced by the loading item
                    if (oldItem.getTrainIndForSwipe() != loadingData.getTrainIndForSwipe()) {
                        newDataItemsBuilder.add(oldItem);
                    }
                }
            }

            // The copy shares this variant's result and train ids, and loadingDataInd points at
            // the new loading row.
            return new FjdVariant(this.result, this.trainIds, newDataItemsBuilder.build(), pos);
        }

        /**
         * For a loading copy the item at loadingDataInd is the FjdLoadingData added by
         * cloneWithLoading, which makes the cast hold. A variant without a loading row (-1) gives
         * -1 and false for the three loading fields.
         */
        public FjdVariantKey createKey(int swipeTrainInd, boolean swipeNext, boolean swipeFirstTrainOnly) {
            final FjdLoadingData loadingData = loadingDataInd >= 0 && loadingDataInd < dataItems.size() ? (FjdLoadingData) dataItems.get(loadingDataInd) : null;
            return new FjdVariantKey(trainIds,
                loadingData != null ? loadingData.getTrainIndForSwipe() : -1,
                loadingData != null && loadingData.swipeNext,
                loadingData != null && loadingData.getFirstTrainOnly(),
                swipeTrainInd, swipeNext, swipeFirstTrainOnly);
        }

        @Override
        public String toString() {
            // Shows the first train's departure time and the loading index.
            return "FjdVariant{" +
                "depTime=" + TimeAndDistanceUtils.getTimeToStringHHMM(trainIds.get(0).getDateTimeDep1()) +
                ", loadingDataInd=" + loadingDataInd +
                '}';
        }
    }

    /**
     * Identifies a variant by its train ids together with its loading state and the swipe being
     * requested, for hashing and comparison.
     */
    public static class FjdVariantKey {
        public final ImmutableList trainIds;
        public final int loadingTrainInd;
        public final boolean loadingNext;
        public final boolean loadingFirstTrainOnly;
        public final int swipeTrainInd;
        public final boolean swipeNext;
        public final boolean swipeFirstTrainOnly;

        @Override
        public int hashCode() {
            // The hash is computed once and cached in _hash; the fields are final, so it stays
            // valid.
            if (_hash == EqualsUtils.HASHCODE_INVALID) {
                int value = 17;
                // The train ids are hashed by their items, which agrees with equals comparing them
                // with itemsEqual.
                value = 29 * value + EqualsUtils.itemsHashCode(trainIds);
                value = 29 * value + loadingTrainInd;
                value = 29 * value + (loadingNext ? 1 : 0);
                value = 29 * value + (loadingFirstTrainOnly ? 1 : 0);
                value = 29 * value + swipeTrainInd;
                value = 29 * value + (swipeNext ? 1 : 0);
                value = 29 * value + (swipeFirstTrainOnly ? 1 : 0);
                // A computed value equal to the not-computed marker is stored as the replacement
                // value, so the cache never mistakes a real hash for "not yet computed".
                _hash = value != EqualsUtils.HASHCODE_INVALID ? value : EqualsUtils.HASHCODE_INVALID_REPLACEMENT;
            }
            return _hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FjdVariantKey)) return false;

            FjdVariantKey that = (FjdVariantKey) o;
            // Two keys are equal when all seven fields match, with the train ids compared item by
            // item.
            return EqualsUtils.itemsEqual(trainIds, that.trainIds) &&
                loadingTrainInd == that.loadingTrainInd &&
                loadingNext == that.loadingNext &&
                loadingFirstTrainOnly == that.loadingFirstTrainOnly &&
                swipeTrainInd == that.swipeTrainInd &&
                swipeNext == that.swipeNext &&
                swipeFirstTrainOnly == that.swipeFirstTrainOnly;
        }

        /**
         * Holds the not-computed marker until hashCode first runs.
         */
        private int _hash = EqualsUtils.HASHCODE_INVALID;

        public FjdVariantKey(ImmutableList trainIds, int loadingTrainInd, boolean loadingNext, boolean loadingFirstTrainOnly, int swipeTrainInd, boolean swipeNext, boolean swipeFirstTrainOnly) {
            this.trainIds = trainIds;
            this.loadingTrainInd = loadingTrainInd;
            this.loadingNext = loadingNext;
            this.loadingFirstTrainOnly = loadingFirstTrainOnly;
            this.swipeTrainInd = swipeTrainInd;
            this.swipeNext = swipeNext;
            this.swipeFirstTrainOnly = swipeFirstTrainOnly;
        }

        @Override
        public String toString() {
            // The train ids must hold at least one element, since the first one's departure time
            // is printed.
            return "FjdVariantKey{" +
                "depTime=" + TimeAndDistanceUtils.getTimeToStringHHMM(((CmnCommon$ITrainIdDepArr) trainIds.get(0)).getDateTimeDep1()) +
                ", loadingTrainInd=" + loadingTrainInd +
                ", loadingNext=" + loadingNext +
                ", loadingFirstTrainOnly=" + loadingFirstTrainOnly +
                ", swipeTrainInd=" + swipeTrainInd +
                ", swipeNext=" + swipeNext +
                ", swipeFirstTrainOnly=" + swipeFirstTrainOnly +
                '}';
        }
    }

    /**
     * Common base of all row holders, so that data items can accept and return holders of any row
     * type.
     */
    public static abstract class FjdHolderBase extends ViewRecyclerHolder {
        FjdHolderBase(View root) {
            super(root);
        }
    }

    /**
     * Contract of a row item: its swipe state for cloneWithLoading and createKey, plus binding to
     * and releasing from the container through the cache's recyclers.
     */
    public static abstract class FjdDataBase {
        /**
         * True marks an item that, when replaced by a loading row, keeps later items of other
         * trains; FjdTrainData returns true only for the first of several trains.
         */
        public abstract boolean getFirstTrainOnly();

        /**
         * The train index an item belongs to for swiping; cloneWithLoading drops later items that
         * share the loading item's index.
         */
        public abstract int getTrainIndForSwipe();

        /**
         * Must put a bound holder of this item's type at pos in the container and tag its root
         * with the holder, which is how a later call at the same position reuses it.
         */
        public abstract FjdHolderBase setupOrInsert(FjdViewsCache vc, ViewGroup container, int pos);

        // holder is the type of holder returned by setupOrInsert
        public abstract void recycle(FjdViewsCache vc, FjdHolderBase holder);
    }

    /**
     * Implemented by the screen that owns the cache, to start the buy flow when the buy button is
     * tapped.
     */
    public interface FjdViewsCacheCallbacks {
        void onBtnBuyTicketClick(FjdBuyButtonsData data, FjdBuyButtonsHolder holder);
    }
}
