/*
 * A compound view that lets the user choose whether a trip time counts as departure or arrival,
 * and shows either a chosen start date-time or a "now" placeholder. The constructor inflates the
 * layout and reads one styled flag that can keep the reset button hidden. It also wires clicks:
 * the departure button opens a popup that calls setByArrival, and the reset button restores the
 * sentinel date-time. Both setters update state and button text only when the value actually
 * changes. Saved state holds both values plus whether the popup is open, and restore replays them
 * through the setters and reopens the popup once the view has a window.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PopupMenu;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.utils.EqualsUtils;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class FjDateTimeView extends RelativeLayout {
    private final Button btnDeparture;
    private final Button btnStartDateTime;
    private final View btnResetTime;

    private boolean byArrival = false;
    private boolean byArrivalPopupShown = false;
    /**
     * The minimum UTC date-time is a sentinel meaning "now": setStartDateTime shows the italic now
     * text in the secondary color for it and hides the reset button.
     */
    private DateTime startDateTime = TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
    /**
     * Fixed at construction; when true, the reset button is never made visible and its click
     * handler does nothing.
     */
    private final boolean hideBtnResetTime;

    public FjDateTimeView(Context context) {
        this(context, null);
    }

    public FjDateTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FjDateTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.fj_date_time_view, this);

        this.btnDeparture = (Button) findViewById(R.id.btn_departure);
        this.btnStartDateTime = (Button) findViewById(R.id.btn_start_date_time);
        this.btnResetTime = findViewById(R.id.btn_reset_time);

        if(attrs!=null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FjDateTimeView, defStyleAttr, 0);
            // Reads the attribute at index 0 of the FjDateTimeView styleable, defaulting to false
            // when it is absent.
            hideBtnResetTime = styledAttrs.getBoolean(0, false);
            // The array goes back to the pool, so it must not be read after this.
            styledAttrs.recycle();
        } else {
            hideBtnResetTime = false;
        }


        btnDeparture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showByArrivalPopupMenu();
            }
        });

        btnResetTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!hideBtnResetTime) {
                    setStartDateTime(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC);
                }
            }
        });
    }

    public boolean getByArrival() {
        return byArrival;
    }

    public DateTime getStartDateTime() {
        return startDateTime;
    }

    /**
     * Goes through the setters so that the button text and reset visibility follow the cleared
     * values.
     */
    public void clearState() {
        setByArrival(false);
        setStartDateTime(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC);
    }

    public void setByArrival(boolean byArrival) {
        // The field starts false, so calling setByArrival(false) before any change leaves the
        // departure button with its inflated text.
        if(this.byArrival != byArrival) {
            this.byArrival = byArrival;
            btnDeparture.setText(byArrival ? R.string.fj_param_arrival : R.string.fj_param_departure);
        }
    }

    public void setStartDateTime(DateTime startDateTime) {
        // A null-tolerant comparison; an equal value redraws nothing. Because the field starts at
        // the sentinel, passing the sentinel first keeps the inflated button text.
        if(!EqualsUtils.equalsCheckNull(this.startDateTime, startDateTime)) {
            this.startDateTime = startDateTime;
            // For example, the reset button passes MIN_VALUE_DATE_TIME_UTC: the text becomes the
            // now string in the secondary color and reset is hidden.
            if(EqualsUtils.equalsCheckNull(startDateTime, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) {
                btnStartDateTime.setTextColor(getResources().getColor(R.color.text_secondary));
                btnStartDateTime.setText(R.string.now_italic);
                btnResetTime.setVisibility(GONE);
            } else {
                btnStartDateTime.setTextColor(getResources().getColor(R.color.text_primary));
                btnStartDateTime.setText(TimeAndDistanceUtils.getDateTimeToString(btnStartDateTime.getContext(), startDateTime, true));
                // The reset button is shown only when the styled attribute has not asked to hide
                // it.
                if(!hideBtnResetTime) {
                    btnResetTime.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void setOnBtnStartDateTimeClickListener(View.OnClickListener listener) {
        btnStartDateTime.setOnClickListener(listener);
    }

    /**
     * Builds a new popup on every call, anchored to the departure button. byArrivalPopupShown is
     * set after show and cleared by the dismiss listener, so saved state can tell whether the menu
     * was open.
     */
    private void showByArrivalPopupMenu() {
        PopupMenu popup = new PopupMenu(getContext(), btnDeparture);
        popup.inflate(R.menu.fj_param_by_arrival_popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId()) {
                    case R.id.arrival: setByArrival(true); return true;
                    case R.id.departure: setByArrival(false); return true;
                    // Any menu id other than arrival or departure throws.
                    default: throw new Exceptions$NotImplementedException();
                }
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                byArrivalPopupShown = false;
            }
        });
        popup.show();
        byArrivalPopupShown = true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        state.byArrival = byArrival;
        state.byArrivalPopupShown = byArrivalPopupShown;
        state.startDateTime = startDateTime;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState of this class.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        setByArrival(ss.byArrival);
        setStartDateTime(ss.startDateTime);

        if(ss.byArrivalPopupShown) {
            // Posted so it runs after the restore pass. The window-token check skips showing the
            // popup while the button is not attached to a window.
            btnDeparture.post(new Runnable() {
                @Override
                public void run() {
                    if(btnDeparture.getWindowToken()!=null) {
                        showByArrivalPopupMenu();
                    }
                }
            });
        }
    }

    /**
     * Carries byArrival, the popup-open flag and the start date-time across instance-state saves,
     * on top of the superclass state.
     */
    private static class SavedState extends BaseSavedState {
        boolean byArrival;
        boolean byArrivalPopupShown;
        DateTime startDateTime;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            byArrival = in.readByte() != 0;
            byArrivalPopupShown = in.readByte() != 0;

            // Fields are read in the order writeToParcel writes them: two flag bytes, then epoch
            // millis, then the zone id.
            long startDateTimeMs = in.readLong();
            // Rebuilding the zone from its id makes the restored DateTime keep both the same
            // instant and the same zone.
            DateTimeZone startDateTimeTz = DateTimeZone.forID(in.readString());
            startDateTime = new DateTime(startDateTimeMs, startDateTimeTz);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte)(byArrival?1:0));
            out.writeByte((byte)(byArrivalPopupShown?1:0));

            out.writeLong(startDateTime.getMillis());
            out.writeString(startDateTime.getZone().getID());
        }

        /**
         * Android needs this static CREATOR to unparcel SavedState objects.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
