/*
 * Shows one train's catering offer as a title, a price line, an optional delivery-time chooser and
 * a row per menu product, then reports the chosen products, count, delivery time and price back to
 * the screen. setup must run once after inflation: it stores the train data and the catering type,
 * builds the rows and wires the pickers and the delivery button to the listener. Enabled trains
 * get a count picker per product, and all pickers share one product budget that is recomputed
 * after every change. Disabled trains show fixed rows with a message instead. The getters read the
 * live picker and button state, so they reflect the user's current choice.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsSelectedCateringProduct;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainCatering;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainCateringProduct;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class BpCateringTrain extends LinearLayout {

	/**
	 * Receives every change of a count or of the delivery time, and the moment a picker hits its
	 * current maximum.
	 */
	public interface OnTrainSelectedCateringChangedListener {
		void onTrainSelectedCateringChanged(BpCateringTrain is);
		void onMaxProductsCountReached(BpCateringTrain is);
	}
	
	private OnTrainSelectedCateringChangedListener onTrainSelectedCateringChangedListener;
	
	/**
	 * Shared row setup: shows the product image and a label made of the title plus, on the next
	 * line, the description and price rendered small in the secondary text colour.
	 */
	private abstract class Item {
		public final IpwsBuyProcess$IpwsTrainCateringProduct product;
		public final View rootView;
		Item(IpwsBuyProcess$IpwsTrainCateringProduct product, View rootView) {
			this.product = product;
			this.rootView = rootView;
			
			final ImageView image = rootView.findViewById(R.id.image);
			final TextView txtText = rootView.findViewById(R.id.text);
			
			image.setImageBitmap(product.oImage);
			
			StringBuilder text = new StringBuilder(product.sText);
			// A price of zero or less adds no price line; if both description and price are empty,
			// the label is the title alone.
			if (product.iPriceHal > 0) {
				if (text.length() > 0) text.append("\n");
				text.append(StringUtils.getPriceText(getContext(), product.iPriceHal));
			}
			
			StringBuilder textAll = new StringBuilder(product.sTitle);
			if (text.length() > 0) {
				textAll.append("\n").append(CustomHtml.getTextSizeTag(
						CustomHtml.getFontColorTag(text.toString(), ContextCompat.getColor(getContext(), R.color.text_secondary)), 
						getResources().getDimensionPixelSize(R.dimen.text_micro)));
			}
			
			txtText.setText(CustomHtml.fromHtml(textAll.toString()));
		}
	}
	
	private class ItemEnabled extends Item {
		public final CustomNumberPicker npCount;
				
		ItemEnabled(IpwsBuyProcess$IpwsTrainCateringProduct product, LayoutInflater inflater, ViewGroup parent) {
			super(product, inflater.inflate(R.layout.bp_catering_item_enabled, parent, false));
			npCount = rootView.findViewById(R.id.np_count);
			// Every row's picker has the same id, so a saved picker state would be restored into all
			// rows; the screen saves the chosen counts itself and hands them to setup.
			npCount.setSaveEnabled(false);
		}
	}
	
	/**
	 * Read-only row for a disabled train; its quantity is the product's own iCount, which
	 * getPriceHal uses.
	 */
	private class ItemDisabled extends Item {
		ItemDisabled(IpwsBuyProcess$IpwsTrainCateringProduct product, LayoutInflater inflater, ViewGroup parent) {
			super(product, inflater.inflate(R.layout.bp_catering_item_disabled, parent, false));
		}
	}
	
	
	private IpwsBuyProcess$IpwsTrainCatering trainCatering;
	private int cateringType;
	private TextView txtTitle;
	private TextView txtPrice;
	private TextView txtDeliveryTimeCaption;
	private PopupMenuButton btnDeliveryTime;
	private TextView txtDisabledMessage;
	/**
	 * Rows in menu order; filled only by setup, which refuses to run while any rows exist.
	 */
	private final ArrayList<Item> items = new ArrayList<>();
	
	
	public BpCateringTrain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BpCateringTrain(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BpCateringTrain(Context context) {
		super(context);
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		txtTitle = findViewById(R.id.txt_title);
		txtPrice = findViewById(R.id.txt_price);
		txtDeliveryTimeCaption = findViewById(R.id.txt_delivery_time_caption);
		btnDeliveryTime = findViewById(R.id.btn_delivery_time);
		txtDisabledMessage = findViewById(R.id.txt_disabled_message);
		
		// Starts with no rows so that the first setup call passes its guard.
		items.clear();
	}

	public IpwsBuyProcess$IpwsTrainCatering getTrainCatering() {
		return trainCatering;
	}
	
	/**
	 * Lists only enabled rows with a count above zero, each as product id and count; a disabled
	 * train always yields an empty list.
	 */
	public ImmutableList<IpwsBuyProcess$IpwsSelectedCateringProduct> generateSelectedCateringProducts() {
		final ImmutableList.Builder builder = ImmutableList.<IpwsBuyProcess$IpwsSelectedCateringProduct>builder();
		for (Item i : items) {
			if (i instanceof ItemEnabled) {
				ItemEnabled ie = (ItemEnabled)i;
				if (ie.npCount.getValue() > 0) {
					builder.add(new IpwsBuyProcess$IpwsSelectedCateringProduct(ie.product.iId, ie.npCount.getValue()));
				}
			}
		}
		return builder.build();
	}
	
	public DateTime getSelectedDeliveryTime() {
		// A negative index means nothing is chosen and yields the minimum date constant; otherwise
		// the time is the reference time plus the offset in seconds at that position, e.g. an
		// offset of 1800 gives half an hour after the reference.
		if (btnDeliveryTime.getSelectedInd() < 0) return TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
		else return trainCatering.dtPossibleDeliveryReference.plusSeconds(trainCatering.aiPossibleDelivery.valueAt(btnDeliveryTime.getSelectedInd()));
	}
	
	public int getPriceHal() {
		// catering type 0 is free of charge
		if (cateringType == 0) return 0;
		
		// Sums price times quantity over rows with a positive price: picker value for enabled
		// rows, the product's iCount for disabled ones, e.g. 3 at 40 plus 1 at 25 gives 145.
		int ret = 0;
		for (Item i : items) {
			if (i.product.iPriceHal <= 0) continue;
			if (i instanceof ItemEnabled) {
				ItemEnabled ie = (ItemEnabled)i;
				ret += ie.product.iPriceHal * ie.npCount.getValue();
			} else {
				ret += i.product.iPriceHal * i.product.iCount;
			}
		}
		return ret;
	}
	
	public boolean isDifferentFromDefault() {
		// The delivery choice counts only when delivery times exist; then any difference between
		// the button and the offered index, or any picker count that differs from the product's
		// iCount, makes the state non-default.
		if (trainCatering.aiPossibleDelivery.size() > 0 && btnDeliveryTime.getSelectedInd() != trainCatering.iSelectedPossibleDeliveryIndex) return true;
		for (Item i : items) {
			if (i instanceof ItemEnabled) {
				ItemEnabled ie = (ItemEnabled)i;
				if (ie.product.iCount != ie.npCount.getValue()) return true;
			}
		}
		return false;
	}
	
	public void setOnTrainSelectedCateringChangedListener(OnTrainSelectedCateringChangedListener onTrainSelectedCateringChangedListener) {
		this.onTrainSelectedCateringChangedListener = onTrainSelectedCateringChangedListener;
	}
	
	public void setup(int cateringType, IpwsBuyProcess$IpwsTrainCatering trainCatering, ImmutableList<IpwsBuyProcess$IpwsSelectedCateringProduct> selectedCateringProducts) {
		this.cateringType = cateringType;
		this.trainCatering = trainCatering;
		// setup may run only once per view instance, because rows are appended and never removed.
		if (items.size() > 0) throw new IllegalStateException();
		
		txtTitle.setText(CmnUtils$CmnTripUtils.generateTrainName(trainCatering.sTrainType, trainCatering.oTrainDesc.sTrainNum, trainCatering.sTrainName));
		
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		
		if (trainCatering.aiPossibleDelivery.size() == 0) {
			txtDeliveryTimeCaption.setVisibility(GONE);
			btnDeliveryTime.setVisibility(GONE);
		} else {
			txtDeliveryTimeCaption.setVisibility(VISIBLE);
			btnDeliveryTime.setVisibility(VISIBLE);
			
			
			final CharSequence[] texts = new CharSequence[trainCatering.aiPossibleDelivery.size()];
			for (int i = 0; i < trainCatering.aiPossibleDelivery.size(); i++) {
				texts[i] = TimeAndDistanceUtils.getTimeToString(getContext(), trainCatering.dtPossibleDeliveryReference.plusSeconds(trainCatering.aiPossibleDelivery.valueAt(i)));
			}
			// The list is non-empty in this branch, so a negative offered index falls back to the
			// first time and any other index is kept.
			btnDeliveryTime.setPopupMenuButtonAdapter(trainCatering.iSelectedPossibleDeliveryIndex >= 0 || trainCatering.aiPossibleDelivery.size() == 0 ? trainCatering.iSelectedPossibleDeliveryIndex : 0, new PopupMenuButton.IPopupMenuButtonAdapter() {
				@Override
				public int getItemsCount() {
					return trainCatering.aiPossibleDelivery.size();
				}
				@Override
				public CharSequence getItemText(int ind) {
					if (ind < 0) return "";
					return texts[ind];
				}
			});
			
			btnDeliveryTime.setOnPopupMenuSelectedIndChangedListener(ind -> {
                if (onTrainSelectedCateringChangedListener != null) onTrainSelectedCateringChangedListener.onTrainSelectedCateringChanged(BpCateringTrain.this);
            });
		}
		
		
		if (!trainCatering.bEnabled) {
			txtDisabledMessage.setVisibility(VISIBLE);
			txtDisabledMessage.setText(trainCatering.sDisabledMessage);
			
			for (IpwsBuyProcess$IpwsTrainCateringProduct product : trainCatering.oMenu.aoProduct) {
				ItemDisabled ie = new ItemDisabled(product, inflater, BpCateringTrain.this);
				items.add(ie);
				addView(ie.rootView);
			}
		} else {
			txtDisabledMessage.setVisibility(GONE);
			
			final SparseArray<IpwsBuyProcess$IpwsSelectedCateringProduct> selectedProducts = new SparseArray<>();
			// Remaining budget is the train's maximum minus counts already taken, never below
			// zero, e.g. a maximum of 6 with selected counts 2 and 1 leaves 3.
			int apiMaxProductsCount = trainCatering.iMaxProductsCount;
			// A passed-in selection, even an empty one, overrides the products' own counts;
			// products missing from it start at zero.
			if (selectedCateringProducts != null) {
				for (IpwsBuyProcess$IpwsSelectedCateringProduct p : selectedCateringProducts) {
					selectedProducts.put(p.iId, p);
					apiMaxProductsCount = Math.max(0, apiMaxProductsCount - p.iCount);
				}
			} else {
				for (IpwsBuyProcess$IpwsTrainCateringProduct product : trainCatering.oMenu.aoProduct) {
					apiMaxProductsCount = Math.max(0, apiMaxProductsCount - product.iCount);
				}
			}
			for (IpwsBuyProcess$IpwsTrainCateringProduct product : trainCatering.oMenu.aoProduct) {
				IpwsBuyProcess$IpwsSelectedCateringProduct selectedProduct = selectedProducts.get(product.iId);
				
				ItemEnabled ie = new ItemEnabled(product, inflater, BpCateringTrain.this);
				int count = selectedCateringProducts != null ? (selectedProduct == null ? 0 : selectedProduct.iCount) : product.iCount;
				ie.npCount.setValue(count);
				// Each picker may grow only by the shared remainder, so with 3 left a row at 2
				// gets a maximum of 5.
				ie.npCount.setMaxValue(count + apiMaxProductsCount);
				ie.npCount.setOnValueChangeListener((numPicker, oldVal, newVal) -> {
                    onItemNumPickerCountChanged();
                });
				ie.npCount.setOnMaxValueReachedListener(picker -> {
                    if (onTrainSelectedCateringChangedListener != null) onTrainSelectedCateringChangedListener.onMaxProductsCountReached(BpCateringTrain.this);
                });
				items.add(ie);
				addView(ie.rootView);
			}
		}
		
		refreshPrice();
	}
	
	private void onItemNumPickerCountChanged() {
		// Recomputes the remainder from all current picker values and resets every maximum to its
		// value plus that remainder; once the total reaches the train's maximum, each picker is
		// capped at its present value.
		int maxItemsCount = trainCatering.iMaxProductsCount;
		for (Item item : items) {
			if (item instanceof ItemEnabled) {
				final ItemEnabled ie = (ItemEnabled)item;
				maxItemsCount = Math.max(0, maxItemsCount - ie.npCount.getValue());
			}
		}
		for (Item item : items) {
			if (item instanceof ItemEnabled) {
				final ItemEnabled ie = (ItemEnabled)item;
				ie.npCount.setMaxValue(ie.npCount.getValue() + maxItemsCount);
			}
		}
		// Price is refreshed before the listener runs so that the listener sees the new total.
		refreshPrice();
		
		if (onTrainSelectedCateringChangedListener != null) onTrainSelectedCateringChangedListener.onTrainSelectedCateringChanged(BpCateringTrain.this);
	}

	private void refreshPrice() {
		if (cateringType == 0) {
			txtPrice.setText(R.string.bp_catering_free);
		} else {
			txtPrice.setText(StringUtils.getPriceText(getContext(), getPriceHal()));
		}
	}
}
