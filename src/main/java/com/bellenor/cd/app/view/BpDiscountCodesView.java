/*
 * Shows the discount codes applied to a purchase with their combined saving, plus an entry box for
 * another code that appears after the add button is pressed. init binds the child views and wires
 * the buttons, so it must run before setup, setScannedQrCode or a state restore. setup redraws
 * rows and totals from the server data whenever that data changes. Typed, scanned and submitted
 * codes go out through the callbacks. The add-button state survives recreation through SavedState.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsDiscountsInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsDiscountsItemInfo;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpDiscountCodesItemBinding;
import cz.cd.mujvlak.an.databinding.BpDiscountCodesViewBinding;

public class BpDiscountCodesView extends LinearLayout {

	public interface IBpDiscountCodesCallbacks {
		void onScanQrCode();
		void onUseDiscountCode(String code);
	}
	
	private BpDiscountCodesViewBinding views;
	private IpwsBuyProcess$IpwsDiscountsInfo discountsInfo;
	/**
	 * Set by the add button; keeps the entry box open across setup calls until forceHideInput
	 * resets it.
	 */
	private boolean addCodeClicked;
	private boolean isForCDKredit;
	private IBpDiscountCodesCallbacks callbacks;
	
	public BpDiscountCodesView(Context context) {
		super(context);
	}

	public BpDiscountCodesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BpDiscountCodesView(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public IpwsBuyProcess$IpwsDiscountsInfo getDiscountsInfo() { return discountsInfo; }
	
	public void init(IBpDiscountCodesCallbacks callbacks, boolean isForCDKredit) {
		this.callbacks = callbacks;
		views = BpDiscountCodesViewBinding.bind(this);
		
		this.isForCDKredit = isForCDKredit;
		views.txtDiscountCodesCodeDesc.setText(isForCDKredit ? R.string.discount_codes_desc_for_cd_kredit : R.string.discount_codes_desc);
		views.btnAddDiscountCode.setText(isForCDKredit ? R.string.discount_codes_add_for_cd_kredit : R.string.discount_codes_add);
		
		views.btnAddDiscountCode.setOnClickListener(v -> {
            addCodeClicked = true;
            if (discountsInfo != null) {
                views.txtDiscountCodesCodeTitle.setVisibility(View.VISIBLE);
                // The explanatory text is shown only while no code has been applied yet; the entry
                // box appears only if the data allows another item.
                views.txtDiscountCodesCodeDesc.setVisibility(discountsInfo.aoItems.isEmpty() ? View.VISIBLE : View.GONE);
                views.btnAddDiscountCode.setVisibility(View.GONE);
                views.rootEditDiscountCode.setVisibility(discountsInfo.bCanAddItem ? View.VISIBLE : View.GONE);
            }
        });
		
		views.editDiscountCode.setHint(CustomHtml.fromHtml(CustomHtml.getTextSizeTag(CustomHtml.getItalicTag(getContext().getString(R.string.discount_codes_code_hint)), getResources().getDimensionPixelSize(R.dimen.text_micro))));
		views.editDiscountCode.addTextChangedListener(new ViewUtils.TextWatcherSimple() {
			@Override
			public void afterTextChanged(Editable s) {
				// Only letters and digits count, so separators are ignored, e.g. "ABCD-EFGH-IJKL"
				// has 12 and enables the button, while the submitted text keeps its dashes.
				int validSymbols = 0;
				for (int i = 0; i < s.length(); i++) {
					if (Character.isLetterOrDigit(s.charAt(i))) validSymbols++;
				}
				views.btnUseDiscountCode.setEnabled(validSymbols == 12);
			}
		});
		views.btnDiscountCodeScanQr.setOnClickListener(v -> {
            if (callbacks != null) callbacks.onScanQrCode();
        });
		views.btnUseDiscountCode.setOnClickListener(v -> {
            final String code = views.editDiscountCode.getText().toString();
            // Empty text is not sent even if the button is somehow enabled.
            if (callbacks != null && !code.isEmpty()) callbacks.onUseDiscountCode(code);
        });
	}
	
	public void setup(IpwsBuyProcess$IpwsDiscountsInfo discountsInfo, boolean forceHideInput) {
		// The data is kept even when null, so a later add click does nothing until setup receives
		// real data.
		this.discountsInfo = discountsInfo;
		if (discountsInfo == null) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			
			final Context context = getContext();
			final LayoutInflater inflater = LayoutInflater.from(context);
			
			while (views.rootDiscountCodeItems.getChildCount() < discountsInfo.aoItems.size()) BpDiscountCodesItemBinding.inflate(inflater, views.rootDiscountCodeItems, true);
			while (views.rootDiscountCodeItems.getChildCount() > discountsInfo.aoItems.size()) views.rootDiscountCodeItems.removeViewAt(views.rootDiscountCodeItems.getChildCount() - 1);
			
			int sumPriceChangeHal = 0;
			int sumPriceValueHal = 0;
			for (int i = 0; i < discountsInfo.aoItems.size(); i++) {
				IpwsBuyProcess$IpwsDiscountsItemInfo item = discountsInfo.aoItems.get(i);
				final BpDiscountCodesItemBinding v = BpDiscountCodesItemBinding.bind(views.rootDiscountCodeItems.getChildAt(i));
				v.txtDiscountCode.setText(item.sCode);
				v.txtDiscountCodeDesc.setText(item.sDesc);
			
				// Sums the price reduction and the code values separately; their difference is the
				// unused value shown below.
				sumPriceChangeHal += item.iPriceChangeHal;
				sumPriceValueHal += item.iValueHal;
			}
			
			// forceHideInput closes the entry box and clears its text, even after the user pressed
			// add.
			if (forceHideInput) addCodeClicked = false;
			if (!addCodeClicked) {
				views.txtDiscountCodesCodeTitle.setVisibility(!discountsInfo.aoItems.isEmpty() ? View.VISIBLE : View.GONE);
				views.txtDiscountCodesCodeDesc.setVisibility(View.GONE);
				views.btnAddDiscountCode.setVisibility(discountsInfo.bCanAddItem ? View.VISIBLE : View.GONE);
				views.btnAddDiscountCode.setText(discountsInfo.aoItems.isEmpty() ? (isForCDKredit ? R.string.discount_codes_add_for_cd_kredit : R.string.discount_codes_add) : R.string.discount_codes_add_another);
				views.rootEditDiscountCode.setVisibility(View.GONE);
			} else {
				views.txtDiscountCodesCodeTitle.setVisibility(View.VISIBLE);
				views.txtDiscountCodesCodeDesc.setVisibility(this.discountsInfo.aoItems.isEmpty() ? View.VISIBLE : View.GONE);
				views.btnAddDiscountCode.setVisibility(View.GONE);
				views.rootEditDiscountCode.setVisibility(discountsInfo.bCanAddItem ? View.VISIBLE : View.GONE);
			}
			if (forceHideInput) views.editDiscountCode.setText("");
			
			if (discountsInfo.aoItems.isEmpty()) {
				views.txtDiscountCodesTotal.setVisibility(View.GONE);
			} else {
				views.txtDiscountCodesTotal.setVisibility(View.VISIBLE);
				
				StringBuilder tot = new StringBuilder("-" + StringUtils.getPriceText(context, sumPriceChangeHal));
				// Shown only when codes are worth more than they take off, e.g. a value of 300
				// against a reduction of 100 shows a reduction of 100 and a remaining value of
				// 200.
				if (sumPriceValueHal > sumPriceChangeHal) {
					tot.append("\n").append(CustomHtml.getTextSizeTag(context.getString(R.string.discount_codes_voucher) + "\n" + StringUtils.getPriceText(context, sumPriceValueHal - sumPriceChangeHal), getResources().getDimensionPixelSize(R.dimen.text_small)));
				}
				
				views.txtDiscountCodesTotal.setText(CustomHtml.fromHtml(tot.toString()));
			}
		}
	}
	
	public void setScannedQrCode(String qrCode) {
		// A scan missing the fixed prefix, or null, is rejected with a toast; otherwise only the
		// part after the prefix is submitted, and the typed text is cleared first.
		if (qrCode == null || !qrCode.startsWith("SQRU*3*")) {
			Toast.makeText(getContext(), R.string.discount_codes_qr_code_invalid, Toast.LENGTH_SHORT).show();
		} else {
			qrCode = qrCode.substring("SQRU*3*".length());
			
			views.editDiscountCode.setText("");
			if (callbacks != null) callbacks.onUseDiscountCode(qrCode);
		}
	}
	
	
	@Override
	protected Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState(), addCodeClicked);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState oldState = (SavedState)state;
		super.onRestoreInstanceState(oldState.getSuperState());
		// Replays the add click, which sets the flag again and opens the box if data is already
		// present; with no data yet, the next setup opens it from the flag.
		if (oldState.addCodeClicked) views.btnAddDiscountCode.callOnClick();
	}

	
	
	
	
	
	/**
	 * Carries only the add-button flag alongside the base view state.
	 */
	private static class SavedState extends BaseSavedState {
		public final boolean addCodeClicked;
		
		public SavedState(Parcelable superState, boolean addCodeClicked) {
			super(superState);
			this.addCodeClicked = addCodeClicked;
		}

		private SavedState(Parcel in) {
			super(in);
			addCodeClicked = in.readByte() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// The flag is stored as one byte, 1 or 0, and read back as non-zero.
			out.writeByte((byte)(addCodeClicked ? 1 : 0));
		}
		
        /**
         * Required by Parcelable so the framework can rebuild the state from a parcel.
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
