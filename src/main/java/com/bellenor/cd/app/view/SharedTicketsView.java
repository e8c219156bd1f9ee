/*
 * A panel that lists the user's shared tickets and has buttons to request access, refresh the
 * tickets and buy. onFinishInflate binds the views and decides whether the request-access button
 * is shown. refreshBaseSharedTickets rebuilds the rows from the tickets database on every call.
 * Each row can open the ticket detail screen or, in an external browser, a settings page for that
 * ticket.
 */
package com.bellenor.cd.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSharedTickets$IpwsBaseSharedTicket;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.SharedTicketsRequestAccessActivity;
import com.bellenor.cd.app.activity.TicketsDetailActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.fragment.TicketsAndIkFragmentBase;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IntentUtils;
import com.bellenor.cd.app.work.TicketsSyncWorker;
import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.base.Exceptions$NotImplementedException;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.SharedTicketsViewBinding;
import cz.cd.mujvlak.an.databinding.SharedTicketsViewItemBinding;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;

import java.util.ArrayList;

public class SharedTicketsView extends LinearLayout {

	private GlobalContext gct;
	private SharedTicketsViewBinding views;

	public SharedTicketsView(Context context) {
		super(context);
	}

	public SharedTicketsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharedTicketsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		views = SharedTicketsViewBinding.bind(this);


		gct = GlobalContext.get();

		// The first element is cast to the user account IK and the second to the account info;
		// both casts rely on this return shape.
		final CommonClasses$Couple ik = TicketsAndIkFragmentBase.getIkIfCanShow(gct);

		// access can be requested only for card type 2 that is not blocked
		if (ik != null && ((IpwsSessionAndLogin$IpwsUserAccountIK) ik.getFirst()).iCardType == 2 &&
				((MapPhoneAccountInfo) ik.getSecond()).status != MapPhoneAccountInfo.Status.BLOCKED) {
			views.btnRequestAccess.setOnClickListener(v -> getContext().startActivity(
					SharedTicketsRequestAccessActivity.createIntent(v.getContext(),
							((IpwsSessionAndLogin$IpwsUserAccountIK) ik.getFirst()).sCardNum)));
		} else {
			// Also hidden when ik is null.
			views.btnRequestAccess.setVisibility(GONE);
		}

		views.btnUpdateSharedTickets.setOnClickListener(v -> {
			// Skipped while a refresh is running, so repeated taps add neither work nor toasts.
			if (!TicketsSyncWorker.getIsRefreshingTickets()) {
				Toast.makeText(getContext(), R.string.shared_tickets_toast_updating_shared_tickets, Toast.LENGTH_SHORT).show();
				TicketsSyncWorker.enqueueWorkIfCan(false, false, false, false, true);
			}
		});
	}

	/**
	 * Only valid after inflation, since views is set in onFinishInflate.
	 */
	public void setOnBuySharedIn100ClickListener(OnClickListener listener) {
		views.btnBuySharedIn100.setOnClickListener(listener);
	}

	public void refreshBaseSharedTickets(final Activity activity) {
		// The old rows are removed first, so repeated calls do not duplicate them.
		views.rootSharedTickets.removeAllViews();

		LayoutInflater lf = LayoutInflater.from(getContext());
		Context context = getContext();

		for (Object ticketObj : gct.getTicketsDb().getBaseSharedTickets()) {
			final IpwsSharedTickets$IpwsBaseSharedTicket sharedTicket = (IpwsSharedTickets$IpwsBaseSharedTicket) ticketObj;
			// type 2 = shared ticket "in 100", type 1 = shared ticket "in business"
			if (sharedTicket.iType == 2 || sharedTicket.iType == 1) {
				SharedTicketsViewItemBinding item = SharedTicketsViewItemBinding.inflate(lf, views.rootSharedTickets, true);
				switch (sharedTicket.iType) {
					case 2:
						item.txtTitle.setText(R.string.shared_tickets_in_100);
						break;
					case 1:
						item.txtTitle.setText(R.string.shared_tickets_in_business);
						break;
					default:
						throw new Exceptions$NotImplementedException();
				}

				// The first line holds the label and transaction code. The owner and valid-to
				// lines are wrapped in secondary-colour and micro-size tags, with each "^d^"
				// placeholder replaced by its value.
				String headerLabel = context.getString(R.string.shared_tickets_trans_code) + " " +
						sharedTicket.sTransCode + "\n" + CustomHtml.getTextSizeTag(CustomHtml.getFontColorTag( context.getString(R.string.shared_tickets_owner)
						.replace("^d^", sharedTicket.sOwner) + "\n" +
						context.getString(R.string.shared_tickets_valid_to)
								.replace("^d^",
										TimeAndDistanceUtils.getDateToStringDDMMYYYY(context, sharedTicket.dtValidTo)),
						ContextCompat.getColor(context, R.color.text_secondary)), context.getResources().getDimensionPixelSize(R.dimen.text_micro));

				item.btnSharedTicketHeader.setText(CustomHtml.fromHtml(headerLabel));
				item.btnSharedTicketHeader.setOnClickListener(v -> {
					// When the ticket record is not in the local database, the tap does nothing;
					// otherwise the detail screen gets a one-item list opened at position 0.
					IpwsTickets$IpwsTicketRecord t = gct.getTicketsDb().tryFindTicket(sharedTicket.sTransCode);
					if (t != null) {
						ArrayList<IpwsTickets$IpwsTicketRecord> l = new ArrayList<IpwsTickets$IpwsTicketRecord>();
						l.add(t);
						activity.startActivity(TicketsDetailActivity.createIntent(activity, l, 0, 4, null));
					}
				});
				item.btnSharedTicketSettings.setOnClickListener(v -> {
					final String url;
					// The staging address is used only outside production mode and when the server
					// type is not 3; in every other case the production address is used.
					if (!GlobalContext.get().getAppIsInProductionMode() && GlobalContext.get().getCommonDb().getIpwsServerType() != 3) {
						url = "https://staging.shop-host.example/eshop/sdilena-jizdenka/" + sharedTicket.sTransCode;
					} else {
						url = "https://www.shop-host.example/eshop/sdilena-jizdenka/" + sharedTicket.sTransCode;
					}
					IntentUtils.openUrlInExternalBrowser(context, url);
				});
			}
		}
	}
}
