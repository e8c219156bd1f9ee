/*
 * Shows the payment choices as checkable rows that act like a radio group: bank card, an optional
 * CD credit row, Amex and Google Pay. init must run first, since it binds views, wires the
 * listeners, moves the last-used method's row into the bank card's slot and checks it. setup and
 * setHideNaklik feed in the saved-card list, the credit amount and the availability flags, and
 * each change calls refreshGui to redraw the bank card and credit rows. getPaymentMethodSelected
 * and isSaveCardChecked read back the result. SavedState carries the checked row, hideNaklik and
 * the popup's visibility across recreation.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsNaKlikCard;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsNaKlikList;
import com.bellenor.cd.api.ipws.IpwsEnumsIpws$PAYMENT_METHOD;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.drawable.BankCardDrawable;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.view.Common$OnCheckedChangeListener;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpPaymentMethodsViewBinding;
import cz.cd.mujvlak.an.databinding.BpPaymentMethodsViewCdCreditBinding;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class BpPaymentMethodsView extends LinearLayout {

    /**
     * Lets the host react when the user asks for another saved card from the popup; the view
     * itself does not switch cards.
     */
    public interface IBpPaymentMethodsViewCallbacks {
        void onPickOtherNaKlikCard();
    }

    private BpPaymentMethodsViewBinding views;
    private BpPaymentMethodsViewCdCreditBinding optViewsCdCredit;
    private IBpPaymentMethodsViewCallbacks callbacks;

    private IpwsBuyProcess$IpwsNaKlikList naKlikList;
    /**
     * Negative means no amount is known, and refreshGui then hides the credit total.
     */
    private int cdCreditAccountAmount;
    /**
     * Bit flags for the credit row: bit 1 clear enables it; when bit 1 is set, bits 2, 4 and 8 are
     * tested in that order to choose the help text.
     */
    private int paymentCAAvailableFlags;
    /**
     * When true, the saved card is ignored and the bank card row acts as plain card entry, even if
     * naKlikList has cards.
     */
    private boolean hideNaklik;

    /**
     * Saved with the state so the popup can be reopened after recreation; the dismiss listener
     * clears it.
     */
    private boolean naklikPopupShown = false;

    public BpPaymentMethodsView(Context context) {
        super(context);
        // Same defaults in every constructor: no credit amount and all flags clear, so the credit
        // row stays enabled until setup says otherwise.
        cdCreditAccountAmount = -1;
        paymentCAAvailableFlags = 0;
    }

    public BpPaymentMethodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cdCreditAccountAmount = -1;
        paymentCAAvailableFlags = 0;
    }

    public BpPaymentMethodsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cdCreditAccountAmount = -1;
        paymentCAAvailableFlags = 0;
    }

    /**
     * Must run before any other method because views is bound here; with hideCdCredit true,
     * optViewsCdCredit stays null and every credit branch is skipped.
     */
    public void init(boolean hideCdCredit, IBpPaymentMethodsViewCallbacks callbacks) {
        views = BpPaymentMethodsViewBinding.bind(this);

        if (!hideCdCredit) {
            optViewsCdCredit = BpPaymentMethodsViewCdCreditBinding.inflate(LayoutInflater.from(getContext()), views.rootPaymentMethods, false);
            // The credit row is inflated unattached and then inserted at Google Pay's current
            // index, which places it just before the Google Pay row.
            views.rootPaymentMethods.addView(optViewsCdCredit.getRoot(), views.rootPaymentMethods.indexOfChild(views.rootGooglePay));
            optViewsCdCredit.txtHowToGetCdCredit.setMovementMethod(BetterLinkMovementMethod.getInstance());
        }
        else optViewsCdCredit = null;
        this.callbacks = callbacks;

        views.btnBankCardMenu.setOnClickListener(v -> {
            // The menu button does nothing unless at least one saved card exists.
            if (naKlikList != null && naKlikList.aoCard.size() > 0) {
                showNaklikPopupMenu();
            }
        });

        // Clicks
        OnClickListener clickListener = v -> {
            // A click only ever checks a row: a checked row stays checked on a repeat click, and a
            // disabled row, such as credit when unavailable, ignores the click.
            Checkable chv = (Checkable)v;
            if (!chv.isChecked() && v.isEnabled()) {
                chv.setChecked(true);
            }
        };
        views.rootBankCard.setOnClickListener(clickListener);
        if (optViewsCdCredit != null) optViewsCdCredit.rootCdCredit.setOnClickListener(clickListener);
        views.rootAmex.setOnClickListener(clickListener);
        views.rootGooglePay.setOnClickListener(clickListener);

        // Emulates a radio group: when a row becomes checked, every other Checkable direct child
        // of this layout is unchecked; an uncheck event triggers nothing.
        Common$OnCheckedChangeListener checkedListener = (vv, isChecked) -> {
            if (isChecked) {
                // uncheck all other members
                for (int i = 0; i < getChildCount(); i++) {
                    View vct = getChildAt(i);
                    if (!(vct instanceof Checkable)) continue;
                    if (vct != vv) ((Checkable)vct).setChecked(false);
                }
            }
        };
        views.rootBankCard.setOnCheckedChangeListener(checkedListener);
        if (optViewsCdCredit != null) optViewsCdCredit.rootCdCredit.setOnCheckedChangeListener(checkedListener);
        views.rootAmex.setOnCheckedChangeListener(checkedListener);
        views.rootGooglePay.setOnCheckedChangeListener(checkedListener);

        // DEFAULT CHECKED (4 = CD credit, 8 = Amex)
        int lastPaymentMethod = GlobalContext.get().getCommonDb().getLastPaymentMethod();
        // Moves the last-used row into the bank card's slot. Removing first is needed because a
        // view can have only one parent. Example: with the bank card at index 1 and Amex at 3,
        // Amex is removed and re-added at 1, which pushes the bank card to 2.
        if (lastPaymentMethod == 4 && optViewsCdCredit != null) {
            int iBankCard = indexOfChild(views.rootBankCard);
            removeView(optViewsCdCredit.rootCdCredit);
            addView(optViewsCdCredit.rootCdCredit, iBankCard);
        }
        else if (lastPaymentMethod == 8) {
            int iBankCard = indexOfChild(views.rootBankCard);
            removeView(views.rootAmex);
            addView(views.rootAmex, iBankCard);
        }
        else if (IpwsEnumsIpws$PAYMENT_METHOD.isGooglePay(lastPaymentMethod)) {
            int iBankCard = indexOfChild(views.rootBankCard);
            removeView(views.rootGooglePay);
            addView(views.rootGooglePay, iBankCard);
        }

        // Checking happens after the reordering, and the checked listener unchecks the rest; a
        // stored 4 with the credit row hidden falls through to the later tests.
        if (lastPaymentMethod == 4 && optViewsCdCredit != null) optViewsCdCredit.rootCdCredit.setChecked(true);
        else if (lastPaymentMethod == 8) views.rootAmex.setChecked(true);
        else if (IpwsEnumsIpws$PAYMENT_METHOD.isGooglePay(lastPaymentMethod)) views.rootGooglePay.setChecked(true);
        else views.rootBankCard.setChecked(true);

        // refreshGui needs bound views, so it runs last; hideNaklik is reset so the saved card
        // shows again.
        hideNaklik = false;
        refreshGui();
    }

    /**
     * The bank card row gives 12 when a saved card is in use or saving was requested, otherwise 0.
     * The other rows map to their own codes, and the method throws when no row is checked.
     */
    public int getPaymentMethodSelected() {
        if (views.rootBankCard.isChecked()) {
            if ((naKlikList != null && naKlikList.aoCard.size() > 0 && !hideNaklik) || views.checkboxSaveCard.isChecked()) return 12;
            else return 0;
        }
        else if (optViewsCdCredit != null && optViewsCdCredit.rootCdCredit.isChecked()) return 4;
        else if (views.rootAmex.isChecked()) return 8;
        else if (views.rootGooglePay.isChecked()) return 14;
        else throw new Exceptions$NotImplementedException();
    }

    public boolean isSaveCardChecked() {
        // The checkbox counts only in plain-card mode and is ignored while a saved card is shown.
        return views.checkboxSaveCard.isChecked() && (naKlikList == null || naKlikList.aoCard.size() == 0 || hideNaklik);
    }

    public void setup(IpwsBuyProcess$IpwsNaKlikList naKlikList, int cdCreditAccountAmount, int paymentCAAvailableFlags) {
        // naKlikList is compared by reference, so an equal but new list object still redraws;
        // identical arguments skip the redraw.
        if (this.naKlikList == naKlikList && this.cdCreditAccountAmount == cdCreditAccountAmount && this.paymentCAAvailableFlags == paymentCAAvailableFlags) return;
        this.naKlikList = naKlikList;
        this.cdCreditAccountAmount = cdCreditAccountAmount;
        this.paymentCAAvailableFlags = paymentCAAvailableFlags;
        refreshGui();
    }

    public void setHideNaklik(boolean hideNaklik) {
        if (this.hideNaklik != hideNaklik) {
            this.hideNaklik = hideNaklik;
            refreshGui();
        }
    }

    private void showNaklikPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(getContext(), views.btnBankCardMenu);
        // A different menu is loaded when the saved card is already hidden; any item id other than
        // the two handled below throws.
        popupMenu.inflate(hideNaklik ? R.menu.bp_identity_naklik_popup2 : R.menu.bp_identity_naklik_popup);
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
            case R.id.pick_other_saved_card:
                callbacks.onPickOtherNaKlikCard();
                return true;
            case R.id.pay_with_unsaved_card:
                // Switches to plain-card mode and checks the bank card row, which unchecks the
                // others through the checked listener.
                hideNaklik = true;
                views.rootBankCard.setChecked(true);
                refreshGui();
                return true;
            default:
                throw new Exceptions$NotImplementedException();
            }
        });
        // The dismiss listener resets the flag; it is set after show so the saved state reflects
        // an open popup.
        popupMenu.setOnDismissListener(menu -> naklikPopupShown = false);
        popupMenu.show();
        naklikPopupShown = true;
    }

    private void refreshGui() {
        if (naKlikList != null && naKlikList.aoCard.size() > 0 && !hideNaklik) {
            views.rootBankCardFooter.setVisibility(GONE);
            views.rootNaklikCardFooter.setVisibility(VISIBLE);
            views.btnBankCardMenu.setVisibility(VISIBLE);
            views.rbBankCard.setText(R.string.bp_naklik_saved_card);

            // A negative iDefaultCardIndex falls back to the first card.
            IpwsBuyProcess$IpwsNaKlikCard card = naKlikList.aoCard.get(Math.max(0, naKlikList.iDefaultCardIndex));
            // sColor is expected as hex digits without the leading '#'; Color.parseColor throws
            // IllegalArgumentException on an invalid color.
            int cardColor = Color.parseColor("#" + card.sColor);
            views.imgNaklikCard.setImageDrawable(new BankCardDrawable(getContext(), card.sName, cardColor));
            views.imgNaklikCard.setContentDescription(card.sName);
            views.txtNaklikCardName.setText(card.sName);
        }
        else {
            views.rootBankCardFooter.setVisibility(VISIBLE);
            views.rootNaklikCardFooter.setVisibility(GONE);
            views.rbBankCard.setText(R.string.bp_identity_bank_card);
            // In plain-card mode the menu button stays visible while saved cards exist, so the
            // user can still reach the popup.
            views.btnBankCardMenu.setVisibility(naKlikList != null && naKlikList.aoCard.size() > 0 ? VISIBLE : GONE);
        }
        if (optViewsCdCredit != null) {
            // A negative amount hides the total; zero or more is formatted as a price and put in
            // place of the ^d^ placeholder.
            if (cdCreditAccountAmount >= 0) {
                optViewsCdCredit.txtCdCreditsAccountTotal.setVisibility(VISIBLE);
                optViewsCdCredit.txtCdCreditsAccountTotal.setText(getContext().getString(R.string.bp_identity_i_have_x_credits).replace("^d^", StringUtils.getPriceText(getContext(), cdCreditAccountAmount, true)));
            }
            else {
                optViewsCdCredit.txtCdCreditsAccountTotal.setVisibility(GONE);
            }
            // bit 1 set = CD credit payment not available
            if ((paymentCAAvailableFlags & 1) == 0) {
                optViewsCdCredit.rootCdCredit.setEnabled(true);
                optViewsCdCredit.rbCdCredit.setEnabled(true);
                optViewsCdCredit.txtCdCreditsAccountTotal.setTextColor(ContextCompat.getColor(getContext(), R.color.delay_true));
                optViewsCdCredit.txtCdCreditsAccountTotal.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cd_credits, 0);
                optViewsCdCredit.imgCdCredits.setImageResource(R.drawable.ic_cd_credit_logo);
                optViewsCdCredit.txtHowToGetCdCredit.setVisibility(GONE);
            }
            else {
                optViewsCdCredit.rootCdCredit.setEnabled(false);
                optViewsCdCredit.rbCdCredit.setEnabled(false);
                optViewsCdCredit.txtCdCreditsAccountTotal.setTextColor(ContextCompat.getColor(getContext(), R.color.text_disabled));
                optViewsCdCredit.txtCdCreditsAccountTotal.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cd_credits_disabled, 0);
                optViewsCdCredit.imgCdCredits.setImageResource(R.drawable.ic_cd_credit_logo_disabled);
                // When the credit row is disabled while checked, the check passes to the bank card
                // row.
                if (optViewsCdCredit.rootCdCredit.isChecked()) views.rootBankCard.setChecked(true);

                // Only the first set bit in the order 2, 4, 8 decides the help text; bit 2 shows a
                // link whose target is chosen by the is_test_app resource.
                if ((paymentCAAvailableFlags & 2) != 0) {
                    optViewsCdCredit.txtCdCreditsAccountTotal.setVisibility(GONE);
                    optViewsCdCredit.txtHowToGetCdCredit.setVisibility(VISIBLE);
                    optViewsCdCredit.txtHowToGetCdCredit.setText(CustomHtml.fromHtml(CustomHtml.getLinkTag(getResources().getBoolean(R.bool.is_test_app) ? "https://test.transit.example/profile/credit/" : "https://www.transit.example/profile/credit/", getContext().getString(R.string.bp_identity_cd_credit_unblock))));
                }
                else if ((paymentCAAvailableFlags & 4) != 0) {
                    optViewsCdCredit.txtCdCreditsAccountTotal.setVisibility(GONE);
                    optViewsCdCredit.txtHowToGetCdCredit.setVisibility(VISIBLE);
                    optViewsCdCredit.txtHowToGetCdCredit.setText(R.string.bp_identity_how_to_get_cd_credit);
                }
                else if ((paymentCAAvailableFlags & 8) != 0) {
                    optViewsCdCredit.txtHowToGetCdCredit.setVisibility(GONE);
                }
                else optViewsCdCredit.txtHowToGetCdCredit.setVisibility(GONE);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Keeps the id of the last checked direct child, or 0 if none, so each row needs an id for
        // findViewById on restore.
        int rootPaymentChecked = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View vct = getChildAt(i);
            if (vct instanceof Checkable) {
                boolean ch = ((Checkable)vct).isChecked();
                if (ch) rootPaymentChecked = vct.getId();
            }
        }
        return new SavedState(super.onSaveInstanceState(), rootPaymentChecked, hideNaklik, naklikPopupShown);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState svst = (SavedState)state;
        super.onRestoreInstanceState(svst.getSuperState());
        // Checking the restored row unchecks the others through the listener, and 0 falls back to
        // the bank card; views must already be bound by init.
        if (svst.rootPaymentChecked != 0) {
            ((Checkable)findViewById(svst.rootPaymentChecked)).setChecked(true);
        }
        else views.rootBankCard.setChecked(true);
        hideNaklik = svst.hideNaklik;

        // The popup is reopened only after posting to the button, and it is skipped when the
        // button has no window token, meaning it is not attached to a window.
        if (svst.naklikPopupShown) views.btnBankCardMenu.post(() -> {
            if (views.btnBankCardMenu.getWindowToken() != null)
                showNaklikPopupMenu();
        });

        refreshGui();
    }

    private static class SavedState extends View.BaseSavedState {
        public final int rootPaymentChecked;
        public final boolean hideNaklik;
        public final boolean naklikPopupShown;

        public SavedState(Parcelable superState, int rootPaymentChecked, boolean hideNaklik, boolean naklikPopupShown) {
            super(superState);
            this.rootPaymentChecked = rootPaymentChecked;
            this.hideNaklik = hideNaklik;
            this.naklikPopupShown = naklikPopupShown;
        }

        /**
         * Must read in the order writeToParcel writes: an int, then two bytes.
         */
        private SavedState(Parcel in) {
            super(in);
            this.rootPaymentChecked = in.readInt();
            this.hideNaklik = in.readByte() != 0;
            this.naklikPopupShown = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(rootPaymentChecked);
            out.writeByte((byte)(hideNaklik ? 1 : 0));
            out.writeByte((byte)(naklikPopupShown ? 1 : 0));
        }

        /**
         * The Parcelable contract requires this static CREATOR so the system can rebuild the state
         * from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
