/*
 * A panel that shows either a login prompt or a summary of the logged-in user: avatar, name,
 * credit amount and loyalty points, all read from the common database. onFinishInflate binds the
 * child views and sends clicks to the callbacks. setupGui fills the panel and needs those
 * bindings, so it must be called after inflation.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsUserAccountDataInfo;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.utils.LogUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.ProfilePanelBinding;

public class ProfilePanel extends FrameLayout {

	private static final String TAG = "ProfilePanel";

	public interface IProfilePanelCallbacks  {
		void onLoginBtnClick(final View v);
		void onRootLoggedInClick(final View v);
	}

	private GlobalContext gct;
	private ProfilePanelBinding views;
	/**
	 * May be null; clicks are ignored until it is set.
	 */
	private IProfilePanelCallbacks callbacks;

	public ProfilePanel(Context context) {
		this(context, null);
	}

	public ProfilePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// setupGui uses gct and views, so calling it before inflation finishes fails on null.
		gct = GlobalContext.get();

		views = ProfilePanelBinding.bind(this);

		views.btnLogin.setOnClickListener(v -> {
			if (callbacks != null) callbacks.onLoginBtnClick(v);
		});

		views.rootLoggedIn.setOnClickListener(v -> {
			if (callbacks != null) callbacks.onRootLoggedInClick(v);
		});

	}

	public void setCallbacks(IProfilePanelCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * With no login the panel is always shown with its login part. hideIfLoggedIn hides the whole
	 * panel for a logged-in user. showEllipsis appends the ellipsis string to the credit and
	 * points texts.
	 */
	public void setupGui(boolean showEllipsis, boolean hideIfLoggedIn) {
		final CommonDb.LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
		final IpwsBuyProcess$IpwsUserAccountDataInfo accountData = gct.getCommonDb().getUserAccountDataInfo();

		if (loginInfo == null) {
			views.getRoot().setVisibility(VISIBLE);
			views.rootNotLoggedIn.setVisibility(VISIBLE);
			views.rootLoggedIn.setVisibility(GONE);
		} else {
			if (hideIfLoggedIn) {
				views.getRoot().setVisibility(GONE);
			} else {
				views.getRoot().setVisibility(VISIBLE);
				views.rootNotLoggedIn.setVisibility(GONE);
				views.rootLoggedIn.setVisibility(VISIBLE);


				// Any failure while loading the avatar is logged and replaced by the default icon
				// instead of being thrown.
				try {
					CmnCommon$FileIdent avatarFileIdent = gct.getCommonDb().getAvatarFileIdent();

					if(avatarFileIdent == null) {
						views.imgAvatar.setImageResource(R.drawable.ic_user_small);
					} else if (avatarFileIdent.getType() == 4) {
						Bitmap bitmap = gct.getFilesDb().loadBitmap(avatarFileIdent);
						views.imgAvatar.setImageBitmap(bitmap);
					} else if (avatarFileIdent.getType() == 3) {
						int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
						Bitmap bitmap = gct.getFilesDb().loadSvgAvatar(avatarFileIdent, size);
						views.imgAvatar.setImageBitmap(bitmap);
					} else {
						views.imgAvatar.setImageResource(R.drawable.ic_user_small);
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "Exception while loading avatar", e);
					views.imgAvatar.setImageResource(R.drawable.ic_user_small);
				}

				views.txtUserName.setText(loginInfo.getInfo().generateUserName());

				// Credits and points are hidden on their own whenever the account data or that
				// part of it is missing.
				if (accountData == null || accountData.oCA == null) {
					views.txtCdCredits.setVisibility(GONE);
				} else {
					views.txtCdCredits.setVisibility(VISIBLE);
					views.txtCdCredits.setText(StringUtils.getPriceText(getContext(), accountData.oCA.iAmount, true) +
							(showEllipsis ? getContext().getString(R.string.ellipsis) : ""));
				}

				if (accountData == null || accountData.oLoyalty == null) {
					views.txtBenefits.setVisibility(GONE);
				} else {
					views.txtBenefits.setVisibility(VISIBLE);
					views.txtBenefits.setText(accountData.oLoyalty.iAvailablePoints +
							(showEllipsis ? getContext().getString(R.string.ellipsis) : ""));
				}
			}
		}
	}
}
