/*
 * Android screen where the user picks one passenger from a stored list and attaches any number of
 * passenger cards, then returns that choice as a parcelable result. Each card row is inflated into
 * rootCards, and the row's card button holds the selected card object as its view tag. That tag is
 * what createPassWithCards, onSaveInstanceState and the passenger-change listener read back. Cards
 * are picked through PassengersCardActivity, and the row index sent with the request decides
 * whether a row is replaced or a new one is added.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassenger;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerCard;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerListData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerWithCards;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.ActivityUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.PassengersOtherItemBinding;

public class PassengersOtherActivity extends BaseActivityWithActionBar {

    private static final String EXTR_OPT_ORIG_PASS = "optOrigPass";
    private static final String EXTR_SHOW_BTN_TEXT_AS_CONFIRM = "showBtnTextAsConfirm";

    private static final String STATE_PASS_ID = "passId";
    private static final String STATE_CARDS_SELECTED_IDS = "cardsSelectedIds";



    /**
     * Request code for the card picker; onActivityResult acts only on this code and ignores the
     * rest.
     */
    private static final int ACTIVITY_RESULT_PASSENGERS_CARD = 522;




    /**
     * A null optOrigPass means a new passenger is being added. In that case only, the boolean
     * decides whether the confirm button reads as confirm or as add passenger.
     */
    public static Intent createIntent(Context context, IpwsBuyProcess$IpwsPassengerWithCards optOrigPass, boolean btnConfirmShowBtnTextAsConfirm) {
        return new Intent(context, PassengersOtherActivity.class)
            .putExtra(EXTR_OPT_ORIG_PASS, optOrigPass)
            .putExtra(EXTR_SHOW_BTN_TEXT_AS_CONFIRM, btnConfirmShowBtnTextAsConfirm);
    }
    

    private Button btnConfirm;
    private PopupMenuButton pmbPassenger;
    private ViewGroup rootCards;
    private View btnAddCard;
    private GlobalContext gct;
    /**
     * Loaded once in onCreate, then shared by the popup adapter, the listeners and every id
     * lookup; its aoPassengers order defines the popup indices.
     */
    private IpwsBuyProcess$IpwsPassengerListData listData;

    /**
     * Passenger being edited, or null when adding; it is echoed back unchanged in the result so
     * the caller can tell which entry to replace.
     */
    private IpwsBuyProcess$IpwsPassengerWithCards optOrigPass;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.passengers_other_activity);

        btnConfirm = findViewById(R.id.btn_confirm);
        pmbPassenger = findViewById(R.id.pmb_passenger);
        rootCards = findViewById(R.id.root_cards);
        btnAddCard = findViewById(R.id.btn_add_card);


        gct =  GlobalContext.get();

        optOrigPass = getIntent().getParcelableExtra(EXTR_OPT_ORIG_PASS);

	    listData = gct.getFavHistDb().getPassengerListData();
	    // Everything below indexes aoPassengers through the popup's selected index, so the screen
	    // closes at once when there is no real passenger list.
	    if(listData.isDefault() || listData.aoPassengers.size() == 0) {
		    finish();
		    return;
        }

        pmbPassenger.setPopupMenuButtonAdapter(-1, new PopupMenuButton.IPopupMenuButtonAdapter() {
            @Override
            public int getItemsCount() {
                return listData.aoPassengers.size();
            }
            @Override
            public CharSequence getItemText(int pos) {
                // A negative position means nothing is selected, shown as empty text.
                return pos < 0 ? "" : listData.aoPassengers.get(pos).sTitle;
            }
        });
        // When the passenger changes, rows whose card id is not in the new passenger's aiCardIds
        // are cleared, not removed, so the row count stays. For example, rows holding cards 3 and
        // 5 with a new aiCardIds of [3] leave row two showing no card.
        pmbPassenger.setOnPopupMenuSelectedIndChangedListener(xpmb -> {
            IpwsBuyProcess$IpwsPassenger currMatPass = listData.aoPassengers.get(pmbPassenger.getSelectedInd());
            for(int i = 0; i < rootCards.getChildCount(); i++) {
                IpwsBuyProcess$IpwsPassengerCard card = (IpwsBuyProcess$IpwsPassengerCard) PassengersOtherItemBinding.bind(rootCards.getChildAt(i)).btnCard.getTag();
                if(card != null && currMatPass.aiCardIds.indexOf(card.iId) < 0) {
                    setupCardView(i, null);
                }
            }
            fixCardsRemoveButtonVisibility();
        });

        int currPassengerId;
        // On a first start the passenger comes from the edited entry, then the default passenger
        // if the list contains it, and otherwise the first predefined passenger; after recreation
        // the saved id wins.
        if(state == null) {
            if(optOrigPass != null)
                currPassengerId = optOrigPass.iPassengerId;
            else if(listData.getPassengerById(IpwsBuyProcess$IpwsPassenger.DEFAULT.iId) != null)
                currPassengerId = IpwsBuyProcess$IpwsPassengerWithCards.DEFAULT.iPassengerId;
            else
                currPassengerId = listData.aoPredefinedPassengers.get(0).iPassengerId;
        }
        else {
            currPassengerId = state.getInt(STATE_PASS_ID);
        }


        // The popup works with indices, so the chosen id is resolved to its position in
        // aoPassengers.
        pmbPassenger.setSelectedInd(listData.aoPassengers.indexOf(listData.getPassengerById(currPassengerId)));

        if(state == null) {
            if(optOrigPass != null && optOrigPass.aiCardIds.size() > 0) {
                for(Integer cardId : optOrigPass.aiCardIds) {
                    addAnotherCard(listData.getCardById(cardId));
                }
            }
        }
        else {
            // Integer.MIN_VALUE entries stand for rows that had no card, and they are restored as
            // empty rows in the same order.
            int[] currCardsSelectedIds = state.getIntArray(STATE_CARDS_SELECTED_IDS);
            for(int i = 0; i < currCardsSelectedIds.length; i++) {
                int cardId = currCardsSelectedIds[i];
                addAnotherCard(cardId == Integer.MIN_VALUE ? null : listData.getCardById(cardId));
            }
        }

        // At least one row is always present, even if it is empty.
        if(rootCards.getChildCount() == 0)
            addAnotherCard(null);
        fixCardsRemoveButtonVisibility();


        btnAddCard.setOnClickListener(v -> {
            // An index of -1 tells the result handler to add a card rather than replace a row.
            startPassengersCardActivity(null, -1);
        });

        btnConfirm.setText(optOrigPass == null && !getIntent().getBooleanExtra(EXTR_SHOW_BTN_TEXT_AS_CONFIRM, false) ? R.string.passengers_other_add_passenger : R.string.confirm);
        btnConfirm.setOnClickListener(v -> {
            // The result carries both the original entry, which may be null, and the newly built
            // one.
            ActivityUtils.setResultParcelable(this, RESULT_OK, new PassengersOtherActivityResult(optOrigPass, createPassWithCards()));
            finish();
        });
    }

    /**
     * Collects card ids in row order, skipping empty rows; duplicate ids are kept as they are. The
     * passenger id comes from the current popup selection.
     */
    private IpwsBuyProcess$IpwsPassengerWithCards createPassWithCards() {
        ImmutableList.Builder<Integer> cardIds = ImmutableList.builder();
        for(int i = 0; i < rootCards.getChildCount(); i++) {
            PassengersOtherItemBinding binder = PassengersOtherItemBinding.bind(rootCards.getChildAt(i));
            IpwsBuyProcess$IpwsPassengerCard card = (IpwsBuyProcess$IpwsPassengerCard) binder.btnCard.getTag();
            if(card != null)
                cardIds.add(card.iId);
        }
        return new IpwsBuyProcess$IpwsPassengerWithCards(getCurrPassengerId(), cardIds.build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_RESULT_PASSENGERS_CARD:
                if(resultCode == RESULT_OK) {
                    PassengersCardActivity.PassengersCardActivityResult result = ActivityUtils.getResultParcelable(data);
                    // A non-negative index replaces that row's card. Otherwise a lone empty row is
                    // filled instead of adding a second one: with one empty row, an add leaves one
                    // row holding the new card.
                    if(result.param.currCardInd >= 0) {
                        setupCardView(result.param.currCardInd, listData.getCardById(result.cardId));
                    }
                    else {
                        if(rootCards.getChildCount() == 1 && PassengersOtherItemBinding.bind(rootCards.getChildAt(0)).btnCard.getTag() == null) {
                            setupCardView(0, listData.getCardById(result.cardId));
                        }
                        else {
                            addAnotherCard(listData.getCardById(result.cardId));
                        }
                    }
                    // Row count or tags may have changed, so remove-button visibility is
                    // recomputed.
                    fixCardsRemoveButtonVisibility();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PASS_ID, getCurrPassengerId());

        int[] currCardIds = new int[rootCards.getChildCount()];
        for(int i = 0; i < currCardIds.length; i++) {
            PassengersOtherItemBinding binder = PassengersOtherItemBinding.bind(rootCards.getChildAt(i));
            // Integer.MIN_VALUE marks an empty row, since the int array cannot hold null; onCreate
            // reads this marker back.
            currCardIds[i] = binder.btnCard.getTag() != null ? ((IpwsBuyProcess$IpwsPassengerCard)binder.btnCard.getTag()).iId : Integer.MIN_VALUE;
        }
        outState.putIntArray(STATE_CARDS_SELECTED_IDS, currCardIds);
    }

    @Override
    public String getOptTrackScreenName() {
        return "CustomPassenger";
    }

    private void addAnotherCard(IpwsBuyProcess$IpwsPassengerCard card) {
        // The row is attached before setupCardView runs, because setupCardView finds it by child
        // index.
        PassengersOtherItemBinding binder = PassengersOtherItemBinding.inflate(getLayoutInflater());
        rootCards.addView(binder.getRoot());

        binder.btnCard.setOnClickListener(v -> {
            IpwsBuyProcess$IpwsPassengerCard clickCard = (IpwsBuyProcess$IpwsPassengerCard) v.getTag();
            // The row index is looked up at click time, not captured when the row is made, because
            // removing earlier rows shifts the indices.
            startPassengersCardActivity(clickCard, rootCards.indexOfChild(binder.getRoot()));
        });
        binder.btnRemove.setOnClickListener(v -> {
            // The last remaining row is cleared instead of removed, which keeps the
            // at-least-one-row rule.
            if(rootCards.getChildCount() > 1)
                rootCards.removeView(binder.getRoot());
            else
                setupCardView(0, null);
            fixCardsRemoveButtonVisibility();
        });
        // The row just added is the last child of rootCards.
        setupCardView(rootCards.getChildCount() - 1, card);
    }

    private void setupCardView(int viewCardInd, IpwsBuyProcess$IpwsPassengerCard card) {
        PassengersOtherItemBinding binder = PassengersOtherItemBinding.bind(rootCards.getChildAt(viewCardInd));
        binder.btnCard.setTag(card);
        // The tag and the button text are kept in step; a null card shows the no-card label.
        binder.btnCard.setText(card != null ? card.sTitle : getString(R.string.passengers_other_no_card));
    }

    private void fixCardsRemoveButtonVisibility() {
        for(int i = 0; i < rootCards.getChildCount(); i++) {
            PassengersOtherItemBinding binder = PassengersOtherItemBinding.bind(rootCards.getChildAt(i));
            // A remove button shows when there are several rows or this row has a card, so a
            // single empty row has no remove button.
            binder.btnRemove.setVisibility(rootCards.getChildCount() > 1 || binder.btnCard.getTag() != null ? View.VISIBLE : View.GONE);
        }
    }

    private int getCurrPassengerId() {
        // Indexes aoPassengers with the popup's selected index, so a passenger must be selected.
        IpwsBuyProcess$IpwsPassenger currPass = listData.aoPassengers.get(pmbPassenger.getSelectedInd());
        return currPass.iId;
    }



    private void startPassengersCardActivity(IpwsBuyProcess$IpwsPassengerCard currCard, int currCardInd) {
	    // The picker gets the whole list data, the current passenger, the tapped card's id
	    // (Integer.MIN_VALUE when none) and the row index to send back.
	    startActivityForResult(PassengersCardActivity.createIntent(this,

	    new PassengersCardActivity.PassengersCardActivityParam(listData, getCurrPassengerId(), currCard != null ? currCard.iId : Integer.MIN_VALUE, currCardInd)), ACTIVITY_RESULT_PASSENGERS_CARD);
    }



    /**
     * Parcelable result of this screen. save writes the optional original and then the required
     * new entry, and the reading constructor must read them in that same order.
     */
    public static class PassengersOtherActivityResult extends ApiBase$ApiParcelable {

        public final IpwsBuyProcess$IpwsPassengerWithCards optOrigPass;
        public final IpwsBuyProcess$IpwsPassengerWithCards newPass;


        public PassengersOtherActivityResult(IpwsBuyProcess$IpwsPassengerWithCards optOrigPass, IpwsBuyProcess$IpwsPassengerWithCards newPass) {
            this.optOrigPass = optOrigPass;
            this.newPass = newPass;
        }


        public PassengersOtherActivityResult(ApiDataIO$ApiDataInput i) {
            optOrigPass = i.readOptObject(IpwsBuyProcess$IpwsPassengerWithCards.CREATOR);
            newPass = i.readObject(IpwsBuyProcess$IpwsPassengerWithCards.CREATOR);
        }
        @Override
        public void save(ApiDataIO$ApiDataOutput o, int flags) {
            o.writeOpt(optOrigPass, flags);
            o.write(newPass, flags);
        }
        /**
         * Lets the result be rebuilt from serialized data through the reading constructor.
         */
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            @Override
            public PassengersOtherActivityResult create(ApiDataIO$ApiDataInput i) {
                return new PassengersOtherActivityResult(i);
            }
            @Override
            public PassengersOtherActivityResult[] newArray(int size) {
                return new PassengersOtherActivityResult[size];
            }
        };
    }
}
