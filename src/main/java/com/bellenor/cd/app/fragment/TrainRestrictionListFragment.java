/*
 * Shows a list of train restriction records as item rows added after a caption inside a container
 * view, and keeps that list across recreation. setTrainRestrictions rebuilds the rows: it removes
 * every child after the caption, inflates one holder per record with createTrainRestrictionHolder
 * and fills it with bindTrainRestrictionHolder, so holders and records line up by index. onStart
 * binds every existing holder again, so the icon, texts and seen badge are refreshed.
 * onSaveInstanceState and onActivityCreated carry the records, caption visibility and
 * bottomNavFuncType through SavedState, and a call that arrives before the container exists is
 * queued with addPendingTask instead of being applied.
 */
package com.bellenor.cd.app.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsExceptionExclusionData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.TrainRestrictionActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import org.joda.time.base.AbstractInstant;

public class TrainRestrictionListFragment extends BaseFragment
{
	public static final String FRAGMENT_TAG = TrainRestrictionListFragment.class.getSimpleName();

    private ViewGroup rootContent;

	private TextView txtTrainRestrictionsCaption;
    /**
     * Records currently shown, or null until setTrainRestrictions runs or state is restored; index
     * i matches trainRestrictionsHolders index i.
     */
    private ImmutableList<IpwsCommon$IpwsExceptionExclusionData> trainRestrictions;
    /**
     * Starts empty so the loop in onStart does nothing before any data arrives.
     */
    private ImmutableList<TrainRestrictionHolder> trainRestrictionsHolders = ImmutableList.of();

    /**
     * Passed on to each row's click intent, and kept so onStart and saved state reuse the same
     * value.
     */
    private int bottomNavFuncType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.train_restriction_list_fragment, null);

		rootContent = v.findViewById(R.id.root_content);

        txtTrainRestrictionsCaption = v.findViewById(R.id.txt_train_restrictions_caption);
        // The caption starts hidden; only setTrainRestrictions shows it, and only for a non-empty
        // list with showCaption true.
        txtTrainRestrictionsCaption.setVisibility(View.GONE);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

        // Cleared before restoring so the fragment starts with no rows from an earlier list.
        trainRestrictions = null;
        trainRestrictionsHolders = ImmutableList.of();

        if (savedInstanceState != null)
        {
            // Read under the same key onSaveInstanceState writes; restoring calls
            // setTrainRestrictions again so the rows are rebuilt with the saved caption
            // visibility.
            SavedState savedState = savedInstanceState.getParcelable(TrainRestrictionListFragment.class.getSimpleName());
            trainRestrictions = savedState.trainRestrictions;
            bottomNavFuncType = savedState.bottomNavFuncType;

            if (trainRestrictions != null)
                setTrainRestrictions(trainRestrictions, savedState.showCaption, bottomNavFuncType);
        }
	}

	@Override
	public void onStart()
	{
		super.onStart();

        // Binds each row again in place without inflating it anew; only the final index gets
        // isLastItem true, e.g. with 3 records only i = 2, since 3 >= 3.
        for (int i = 0; i < trainRestrictionsHolders.size(); i++)
            bindTrainRestrictionHolder(trainRestrictionsHolders.get(i), trainRestrictions.get(i), (i + 1) >= trainRestrictions.size(), bottomNavFuncType);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);

        // Caption visibility is saved as the showCaption flag, so a caption hidden by an empty
        // list comes back hidden.
        outState.putParcelable(TrainRestrictionListFragment.class.getSimpleName(),
                new SavedState(trainRestrictions, txtTrainRestrictionsCaption.getVisibility() == View.VISIBLE, bottomNavFuncType));
	}

    /**
     * Replaces the shown rows with one row per record. showCaption only matters for a non-empty
     * list; an empty list hides the caption and leaves no rows. trainRestrictions must not be
     * null, since its size is read.
     */
    public void setTrainRestrictions(final ImmutableList<IpwsCommon$IpwsExceptionExclusionData> trainRestrictions, final boolean showCaption,
                                     final int bottomNavFuncType)
    {
        // Without the container the rows cannot be built, so the same arguments are queued through
        // addPendingTask and nothing is stored yet.
        if (rootContent == null && !isResumed())
        {
            addPendingTask(new Runnable() {
                @Override
                public void run()
                {
                    setTrainRestrictions(trainRestrictions, showCaption, bottomNavFuncType);
                }
            });
            return;
        }



        this.trainRestrictions = trainRestrictions;
        this.bottomNavFuncType = bottomNavFuncType;

        // remove all previously added items that follow the caption
        for (int i = rootContent.indexOfChild(txtTrainRestrictionsCaption) + 1; i < rootContent.getChildCount(); )
            rootContent.removeViewAt(i);

        LayoutInflater layoutInflater = LayoutInflater.from(rootContent.getContext());

        // Built alongside the views so holder i is bound to record i; onStart depends on that
        // pairing.
        ImmutableList.Builder<TrainRestrictionHolder> builder = ImmutableList.builder();
        if (trainRestrictions.size() > 0)
        {
            txtTrainRestrictionsCaption.setVisibility(showCaption ? View.VISIBLE : View.GONE);
            for (int i = 0; i < trainRestrictions.size(); i++)
            {
                TrainRestrictionHolder holder = createTrainRestrictionHolder(layoutInflater, rootContent);
                // isLastItem is true only for the final record, which alone gets a bottom margin.
                bindTrainRestrictionHolder(holder, trainRestrictions.get(i), (i + 1) == trainRestrictions.size(), bottomNavFuncType);
                builder.add(holder);
                rootContent.addView(holder.rootView);
            }
        }
        else
            txtTrainRestrictionsCaption.setVisibility(View.GONE);

        this.trainRestrictionsHolders = builder.build();
    }



    /**
     * Inflates with attachToRoot false so the caller adds the view itself, while the root still
     * supplies the layout params that bindTrainRestrictionHolder later casts to
     * MarginLayoutParams.
     */
    public static TrainRestrictionHolder createTrainRestrictionHolder(LayoutInflater layoutInflater, ViewGroup root)
    {
        return new TrainRestrictionHolder(layoutInflater.inflate(R.layout.train_restriction_item, root, false));
    }

    /**
     * Fills one row from a record: an icon chosen by iType, the section text, an update time for
     * exceptions, the click target, the margins, and a background with or without the badge.
     */
    public static void bindTrainRestrictionHolder(TrainRestrictionHolder holder, IpwsCommon$IpwsExceptionExclusionData trainRestriction,
                                                  boolean isLastItem, int bottomNavFuncType)
    {
        Context context = holder.rootView.getContext();
        Resources res = context.getResources();

        int icon;
        // Each iType code maps to one drawable; codes that share a case share an icon, and any
        // code not listed falls back to the default icon.
        switch (trainRestriction.iType)
        {
            case 1:
            case 8:
                icon = R.drawable.ic_exc_excl_tt_or;
                break;

            case 2:
                icon = R.drawable.ic_exc_cancel_or;
                break;

            case 5:
                icon = R.drawable.ic_exc_diversion_or;
                break;

            case 6:
            case 7:
                icon = R.drawable.ic_exc_delay_or;
                break;

            case 3:
            case 4:
                icon = R.drawable.ic_exc_subst_traffic_or;
                break;

            default:
                icon = R.drawable.ic_exc_default_or;
        }
        holder.imgIcon.setImageResource(icon);

        // bException chooses between the exception and exclusion prefix, and the section is
        // appended after a space.
        String textFormat = context.getString(
                (trainRestriction.bException) ? R.string.train_restrictions_exception_in_section : R.string.train_restrictions_exclusion_in_section);
        String text = textFormat + " " + trainRestriction.sSection;
        holder.text.setText(text);

        // Only exceptions show an update time, formatted from dtUpdated; for exclusions the line
        // is hidden, so a holder bound again drops its old text.
        if (trainRestriction.bException)
        {
            holder.txtUpdateTime.setVisibility(View.VISIBLE);
            String txtUpdateTimeText = context.getString(R.string.exc_exception_update) + " " + TimeAndDistanceUtils.getTimeToString(context, trainRestriction.dtUpdated);
            holder.txtUpdateTime.setText(txtUpdateTimeText);
        }
        else
            holder.txtUpdateTime.setVisibility(View.GONE);

        // Each bind replaces the listener, so the intent carries the record and bottomNavFuncType
        // of the latest bind.
        holder.rootView.setOnClickListener(view -> context.startActivity(TrainRestrictionActivity.createIntent(view.getContext(), trainRestriction, bottomNavFuncType)));

        // Rows sit 8dp apart through the top margin, and only the last one adds
        // form_padding_vert_small below it.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)holder.rootView.getLayoutParams();
        lp.topMargin = ViewUtils.getPixelsFromDp(context, 8);
        lp.leftMargin = res.getDimensionPixelOffset(R.dimen.form_padding_hor);
        lp.rightMargin = res.getDimensionPixelOffset(R.dimen.form_padding_hor);
        lp.bottomMargin = isLastItem ? res.getDimensionPixelOffset(R.dimen.form_padding_vert_small) : 0;
        // Needed because the params object was changed in place rather than set again.
        holder.rootView.requestLayout();

        // badge is shown when the exception was updated after it was last seen
        boolean seen = false;
        // Exclusions never get the badge. For exceptions the stored seen time is looked up by
        // sDetailUrl, and no stored time also means no badge.
        if (trainRestriction.bException)
        {
            AbstractInstant time = GlobalContext.get().getCommonDb().tryGetTrainExceptionUpdateSeen(trainRestriction.sDetailUrl);
            seen = time != null && time.isBefore(trainRestriction.dtUpdated);
        }

        if (seen)
        {
            // The badge background gets a wider right inset of 60dp so the text stays clear of it,
            // while the plain background uses box_arrow_right_width; only the right padding
            // changes.
            ViewUtils.setBackgroundResourceKeepPadding(holder.rootView, R.drawable.btn_train_restriction_wt_arrow_grey_wt_badge);
            holder.rootView.setPadding(holder.rootView.getPaddingLeft(), holder.rootView.getPaddingTop(), ViewUtils.getPixelsFromDp(holder.rootView.getContext(), 60), holder.rootView.getPaddingBottom());
        }
        else
        {
            ViewUtils.setBackgroundResourceKeepPadding(holder.rootView, R.drawable.btn_train_restriction_wt_arrow_grey);
            holder.rootView.setPadding(holder.rootView.getPaddingLeft(), holder.rootView.getPaddingTop(), holder.rootView.getResources().getDimensionPixelOffset(R.dimen.box_arrow_right_width), holder.rootView.getPaddingBottom());
        }
    }



    /**
     * Holds the row's child views, found once by id, so binding again needs no lookups.
     */
    public static class TrainRestrictionHolder
    {
        public final View rootView;
        public final ImageView imgIcon;
        public final TextView text;
        public final TextView txtUpdateTime;

        public TrainRestrictionHolder(View rootView)
        {
            this.rootView = rootView;
            imgIcon = rootView.findViewById(R.id.img_icon);
            text = rootView.findViewById(R.id.text);
            txtUpdateTime = rootView.findViewById(R.id.txt_update_time);
        }
    }



    /**
     * Parcelable snapshot of the shown records, caption visibility and bottomNavFuncType. The list
     * is written with writeOpt and read with readOptImmutableList, so a null list survives the
     * round trip; the field order in save must match the input constructor.
     */
    private static class SavedState extends ApiBase$ApiParcelable
    {
        public static final ApiBase$ApiCreator<SavedState> CREATOR = new ApiBase$ApiCreator<SavedState>() {
            @Override
            public SavedState create(ApiDataIO$ApiDataInput input)
            {
                return new SavedState(input);
            }

            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };



        public final ImmutableList<IpwsCommon$IpwsExceptionExclusionData> trainRestrictions;
        public final boolean showCaption;
        public final int bottomNavFuncType;



        public SavedState(ImmutableList<IpwsCommon$IpwsExceptionExclusionData> trainRestrictions, boolean showCaption,
                          int bottomNavFuncType)
        {
            this.trainRestrictions = trainRestrictions;
            this.showCaption = showCaption;
            this.bottomNavFuncType = bottomNavFuncType;
        }

        public SavedState(ApiDataIO$ApiDataInput input)
        {
            this.trainRestrictions = input.readOptImmutableList(IpwsCommon$IpwsExceptionExclusionData.CREATOR);
            this.showCaption = input.readBoolean();
            this.bottomNavFuncType = input.readInt();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput output, int flags)
        {
            output.writeOpt(trainRestrictions, flags);
            output.write(showCaption);
            output.write(bottomNavFuncType);
        }
    }
}
