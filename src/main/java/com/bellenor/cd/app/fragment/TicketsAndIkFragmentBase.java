/*
 * Base for fragments that show tickets and an IK card: it hosts a headless MapPhoneFragment child,
 * the refresh menu action with its spinning icon, and receivers for ticket changes and sync
 * progress. Receivers are registered in onStart and unregistered in onStop. onResume starts a
 * background ticket sync when enough time has passed. The icon spins while a ticket sync or any
 * MapPhoneFragment task runs, and subclasses are told the loading state through
 * setupNoTicketsText. Subclasses also supply onTicketsChanged and setupGuiInherited.
 */
package com.bellenor.cd.app.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.TicketsDb;
import com.bellenor.cd.app.work.TicketsSyncWorker;
import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.fragment.BaseFragment;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;

public abstract class TicketsAndIkFragmentBase extends BaseFragment implements MapPhoneFragment.IMapPhoneFragmentOwner {

    private MapPhoneFragment mapPhoneFragment;
    /**
     * elapsedRealtime of this instance's last refresh request; it starts at 0.
     */
    private long lastRefreshTimestamp = 0;
    /**
     * Static, so a pause of any instance of any subclass counts for the debounce in onResume.
     */
    private static long staticLastOnPauseTimestamp = 0;
    private ImageView refreshIcon;
    private ObjectAnimator refreshAnim;

    /**
     * Returns null if there is no login info, no IK list, no VIK or OIK entry, no MapPhone account
     * for its card number, no identity pack, or an ACTIVE_UNBOUND status; otherwise it returns the
     * IK paired with its account.
     */
    public static CommonClasses$Couple<IpwsSessionAndLogin$IpwsUserAccountIK, MapPhoneAccountInfo> getIkIfCanShow(GlobalContext gc) {
        IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gc.getCommonDb().getIkList();
        if (gc.getCommonDb().getLoginInfo() == null || ikList == null) return null;

        IpwsSessionAndLogin$IpwsUserAccountIK ik = ikList.tryFindVikOrOik();
        if (ik == null) return null;

        MapPhoneAccountInfo mapPhoneInfo = MP.tryFindAccount(ik.sCardNum);
        if (mapPhoneInfo == null || mapPhoneInfo.identityPack == null || mapPhoneInfo.status == MapPhoneAccountInfo.Status.ACTIVE_UNBOUND)
            return null;

        return new CommonClasses$Couple<>(ik, mapPhoneInfo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An existing child is reused after recreation to avoid a duplicate, and commitNow
        // attaches a new one synchronously so that onStart already sees it.
        mapPhoneFragment = (MapPhoneFragment) getChildFragmentManager().findFragmentByTag(MapPhoneFragment.FRAGMENT_TAG);
        if (mapPhoneFragment == null) {
            mapPhoneFragment = MapPhoneFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(mapPhoneFragment, MapPhoneFragment.FRAGMENT_TAG).commitNow();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // setupGui runs here only when the child is missing or refreshDataIfCanNow returns false.
        if (mapPhoneFragment == null || !mapPhoneFragment.refreshDataIfCanNow()) {
            setupGui();
        }
        onTicketsChangedReceiver.register(getActivity(), false);
        onTicketsServiceProgressReceiver.register(getActivity(), true);
        setupRefreshAnim();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh needs a login, more than 60 s since this instance last asked, and more than
        // 2 s since any pause; for example, a resume 1,500 ms after another instance paused is
        // skipped. Because lastRefreshTimestamp starts at 0, no refresh happens if fewer than
        // 60,000 ms have passed since boot.
        if (GlobalContext.get().getCommonDb().getLoginInfo() != null && Math.abs(SystemClock.elapsedRealtime() - lastRefreshTimestamp) > 60000 &&
                Math.abs(SystemClock.elapsedRealtime() - staticLastOnPauseTimestamp) > 2000) {

            refreshTicketsIfCan(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        staticLastOnPauseTimestamp = SystemClock.elapsedRealtime();
    }

    @Override
    public void onStop() {
        super.onStop();
        onTicketsChangedReceiver.unregister(getActivity());
        onTicketsServiceProgressReceiver.unregister(getActivity());
        // The animator is stopped while invisible; onStart calls setupRefreshAnim, which restarts
        // it if work is still running.
        if (refreshAnim != null) {
            refreshAnim.cancel();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.tickets_and_ik_fragment_base_menu, menu);

        final MenuItem refreshItem = menu.findItem(R.id.refresh);
        final View actionView = MenuItemCompat.getActionView(refreshItem);

        // noinspection ConstantConditions
        actionView.setOnClickListener(view -> {
            if (mapPhoneFragment != null) {
                mapPhoneFragment.refreshDataIfCanNow();
            }
            // The MapPhone refresh is always attempted, but a ticket sync is not enqueued while
            // one is already running.
            if (!TicketsSyncWorker.getIsRefreshingTickets()) {
                refreshTicketsIfCan(false, true);
            }
        });

        refreshIcon = (ImageView) actionView.findViewById(R.id.icon);

        // The menu can be created again, so the old animator, tied to the old icon view, is
        // cancelled before a new one is built.
        if (refreshAnim != null) {
            refreshAnim.cancel();
            refreshAnim = null;
        }

        // One full turn per second, with linear timing and endless repeats.
        refreshAnim = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0, 360);
        refreshAnim.setDuration(1000);
        refreshAnim.setInterpolator(new LinearInterpolator());
        refreshAnim.setRepeatCount(ObjectAnimator.INFINITE);

        // This starts spinning at once if a sync is already in progress when the menu is created.
        setupRefreshAnim();
    }

    @Override
    public final void onMapPhoneShouldRefreshGui() {
        setupGui();
    }

    protected MapPhoneFragment getMapPhoneFragment() {
        return mapPhoneFragment;
    }

    private final TicketsDb.OnTicketsChangedReceiver onTicketsChangedReceiver = new TicketsDb.OnTicketsChangedReceiver() {
        @Override
        public void onTicketsChanged() {
            TicketsAndIkFragmentBase.this.onTicketsChanged();
        }
    };

    private final TicketsSyncWorker.OnTicketsServiceProgressReceiver onTicketsServiceProgressReceiver = new TicketsSyncWorker.OnTicketsServiceProgressReceiver() {
        @Override
        public void onTicketsServiceProgress(String exceptionMsg) {
            // A non-empty message means the sync failed; the animation state is updated in either
            // case.
            if (!TextUtils.isEmpty(exceptionMsg)) {
                Toast.makeText(getContext(), getString(R.string.tickets_sync_failed) + ":\n" + exceptionMsg, Toast.LENGTH_SHORT).show();
            }
            setupRefreshAnim();
        }
    };

    protected abstract void onTicketsChanged();
    protected abstract void setupGuiInherited();

    private void setupGui() {
        setupGuiInherited();
        setupRefreshAnim();
    }

    private void setupRefreshAnim() {
        // Before the menu has been created refreshAnim is null, so this method does nothing,
        // including the setupNoTicketsText call.
        if (refreshAnim != null) {
            if (TicketsSyncWorker.getIsRefreshingTickets() || (mapPhoneFragment != null && mapPhoneFragment.isAnyTaskRunning())) {
                if (!refreshAnim.isStarted()) {
                    refreshAnim.start();
                }
                setupNoTicketsText(true);
            } else {
                if (refreshAnim.isStarted()) {
                    refreshAnim.cancel();
                }
                setupNoTicketsText(false);
            }
        }
    }

    protected abstract void setupNoTicketsText(boolean isLoading);

    private void refreshTicketsIfCan(boolean onlyIfNeeded, boolean allowDialog) {
        // The timestamp is set before enqueueing, whether or not the worker actually starts;
        // onResume passes onlyIfNeeded true, and a manual tap passes allowDialog true.
        lastRefreshTimestamp = SystemClock.elapsedRealtime();
        TicketsSyncWorker.enqueueWorkIfCan(false, false, false, onlyIfNeeded, allowDialog);
    }
}
