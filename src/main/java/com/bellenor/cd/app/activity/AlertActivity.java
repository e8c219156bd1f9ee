/*
 * Shows server alerts and MP expiry notices as swipeable pages with a circle indicator, and marks
 * each page confirmed once it is shown. onCreate restores the alert list and the page id from
 * saved state, or takes the page id from the intent's URI authority. When no list is available, it
 * fetches mobile app info through the task handler and passes the id along in the task bundle.
 * showContent merges the alerts with notices built from CommonDb and MP products, sorts them
 * newest first, trims them and picks the starting page. Item ids round-trip as strings through
 * encode and decode so they can sit in URIs and saved state.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsOthers$AlertsList;
import com.bellenor.cd.api.ipws.IpwsOthers$IpwsAlert;
import com.bellenor.cd.api.ipws.IpwsOthers$IpwsAlertKey;
import com.bellenor.cd.api.ipws.IpwsOthers$IpwsGetMobileAppInfoParam;
import com.bellenor.cd.api.ipws.IpwsOthers$IpwsMobileAppInfo;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;
import com.viewpagerindicator.CirclePageIndicator;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.joda.time.DateTime;

public class AlertActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {

    private View progressBar;
    private View txtNoAlerts;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private Adapter adapter;

    private GlobalContext gct;
    /**
     * Null until it is restored or fetched. This list, not items, is what instance state keeps.
     */
    private IpwsOthers$AlertsList alertsList = null;

    /**
     * Read by the adapter and by the page listener. It stays null until showContent runs, and the
     * adapter treats null as zero pages.
     */
    private ImmutableList<Item> items = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, AlertActivity.class);
    }
    /**
     * The encoded item id is carried as the URI authority. For example, an alert with type 3 and
     * id 42 gives the authority alert3:42, which onCreate reads back with getAuthority.
     */
    public static Intent createIntentForAlert(Context context, IpwsOthers$IpwsAlertKey alertKey) {
        return new Intent(context, AlertActivity.class)
                .setData(new Uri.Builder()
                .authority(new ItemIdAlert(alertKey).encode())
                .build());
    }
    public static Intent createIntentForMpExpireNotif(Context context, MP.MpProductId mpProductId) {
        return new Intent(context, AlertActivity.class)
                .setData(new Uri.Builder()
                .authority(new ItemIdMpExpireNotif(mpProductId).encode())
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_activity);
        progressBar = findViewById(R.id.progress_bar);
        txtNoAlerts = findViewById(R.id.txt_no_alerts);
        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicator);

        gct = GlobalContext.get();

        adapter = new Adapter();

        // A saved id takes precedence over the intent's id, so after a recreate the user returns
        // to the page last viewed rather than the one first targeted.
        String itemId = null;
        if (savedInstanceState != null) {
            alertsList = savedInstanceState.getParcelable("alertsList");
            itemId = savedInstanceState.getString("itemId", null);
        }
        if (itemId == null) {
            if (getIntent().getData() != null)
                itemId = getIntent().getData().getAuthority();
        }
        // Nothing is started when the list is null but the fetch task is already registered, so a
        // recreate while loading does not launch a second request.
        if (alertsList == null && !getTaskHandler().containsTask("TASK_GET_MOBILE_APP_INFO")) {
            progressBar.setVisibility(View.VISIBLE);
            txtNoAlerts.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);

            final String external_itemId = itemId;
            // onTaskCompleted reads the target id from its param bundle under this same key.
            final Bundle b = new Bundle();
            b.putString("itemId", external_itemId);
            getTaskHandler().executeTask("TASK_GET_MOBILE_APP_INFO", new IpwsOthers$IpwsGetMobileAppInfoParam(ImmutableList.of()), b, false);

        } else if (alertsList != null) {
            showContent(itemId != null ? ItemId.decode(itemId) : null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("alertsList", alertsList);

        // Saves the id of the visible page, not its index, because items is rebuilt and re-sorted
        // on restore. The check skips saving while items is null or the index is out of range.
        int posId = viewPager.getCurrentItem();
        if (items != null && posId >= 0 && posId < items.size())
            outState.putString("itemId", items.get(posId).getId().encode());
    }

    @Override
    public String getOptTrackScreenName() {
        return "Alerts";
    }

    @Override
    public void onTaskCompleted(String task, TaskInterfaces$ITaskResult result, Bundle param) {
        // Stores the fetched info in the update db as well as keeping its alert list here. It then
        // shows the page whose id was sent with the task, if there is one.
        if (task.equals("TASK_GET_MOBILE_APP_INFO")) {
            if (result.isValidResult()) {
                IpwsOthers$IpwsMobileAppInfo mobileAppInfo = (IpwsOthers$IpwsMobileAppInfo) ((IpwsCommon$IpwsResultSession) result).getValue();
                gct.getUpdateDb().setMobileAppInfo(mobileAppInfo);

                this.alertsList = mobileAppInfo.alertsList;

                final String itemId = param.getString("itemId");
                showContent(itemId != null ? ItemId.decode(itemId) : null);
            } else {
                getSimpleDialogs().showErrorMsg(gct, result, true);
            }

        } else {
            // This screen starts only this one task, so any other task name is treated as an
            // error.
            throw new Exceptions$NotImplementedException();
        }
    }

    // pouze 10 alertu
    private ImmutableList<Item> createItems(IpwsOthers$AlertsList alertsList) {
        // Collects one item per server alert, then one per MP expiry notice that has been
        // notified, and sorts them by notified time.
        final ArrayList<Item> items = new ArrayList<Item>();
        for (IpwsOthers$IpwsAlert alert : alertsList.alerts)
            items.add(new ItemAlert(alert));

        // Expiry notices are added only when an IK list exists, a card is found in it, and MP has
        // an account for that card number. If any step fails, only the server alerts remain.
        final IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
        if (ikList != null) {
            final IpwsSessionAndLogin$IpwsUserAccountIK vik = ikList.tryFindVikOrOik();
            if (vik != null) {
                final MapPhoneAccountInfo accInfo = MP.tryFindAccount(vik.sCardNum);
                if (accInfo != null) {
                    final ArrayList<MP.MpProduct> mpProdList = MP.getProducts(accInfo.username);
                    // Products are indexed by id so each notice can find its product. A notice
                    // whose product is missing from this map is skipped below.
                    final HashMap<MP.MpProductId, MP.MpProduct> mpProdMap = new HashMap<MP.MpProductId, MP.MpProduct>();
                    for (MP.MpProduct p : mpProdList)
                        mpProdMap.put(p.productId, p);

                    final ArrayList<CommonDb.MpExpireNotifInfo> mpNotifInfos = gct.getCommonDb().generateMpExpiredNotifInfos();
                    for (CommonDb.MpExpireNotifInfo mpNotifInfo : mpNotifInfos) {
                        final DateTime notifTs;
                        final boolean expired;
                        // An expired timestamp takes precedence over an expiring one, and zero
                        // means not notified. A notice with both timestamps at zero produces no
                        // item.
                        if (mpNotifInfo.timestampExpiredNotified != 0) {
                            expired = true;
                            notifTs = new DateTime(mpNotifInfo.timestampExpiredNotified);
                        } else if (mpNotifInfo.timestampExpiringNotified != 0) {
                            expired = false;
                            notifTs = new DateTime(mpNotifInfo.timestampExpiringNotified);
                        } else {
                            notifTs = null;
                            expired = false;
                        }
                        if (notifTs == null)
                            continue;

                        // The whole-IK notice has no product entry. It uses an empty product name
                        // and the account's end of validity plus one minute as its date. Other
                        // notices use their product's description and printable valid-to date.
                        if (MP.MpProductWholeIk.INSTANCE.equals(mpNotifInfo.mpProductId))
                            items.add(new ItemMpExpireNotif(mpNotifInfo, notifTs, accInfo.username, expired ? R.string.notif_ik_card_expired_text : R.string.notif_ik_card_expiring_text, "", new DateTime(accInfo.endOfValidity).plusMinutes(1)));
                        else {
                            final MP.MpProduct mpProduct = mpProdMap.get(mpNotifInfo.mpProductId);
                            if (mpProduct != null)
                                items.add(new ItemMpExpireNotif(mpNotifInfo, notifTs, accInfo.username, expired ? R.string.notif_ik_app_expired_text : R.string.notif_ik_app_expiring_text, mpProduct.description, mpProduct.validToForPrint));
                        }
                    }
                }
            }
        }
        // Sorts in descending order, newest first, so the trimming loop below removes the oldest
        // items.
        Collections.sort(items, (a, b) -> b.getDateTimeNotified().compareTo(a.getDateTimeNotified()));
        // Each dropped item is marked confirmed first, so it does not stay unconfirmed while no
        // page shows it. With 12 items, the two oldest are confirmed and removed, leaving 10.
        while (items.size() > 10) {
            items.get(items.size() - 1).setAlertConfirmed();
            items.remove(items.size() - 1);
        }
        return ImmutableList.copyOf(items);
    }

    private void showContent(final ItemId clickedItemId) {
        progressBar.setVisibility(View.GONE);

        // Rebuilt on every call from the current alert list and the current confirmation state.
        items = createItems(alertsList);

        if (items.size() == 0) {
            txtNoAlerts.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            return;
        } else {
            txtNoAlerts.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
        }

        // The adapter reads items directly, so it is attached only after items is assigned.
        viewPager.setAdapter(adapter);
        // Set on the indicator rather than the pager. Every page selected afterwards is marked
        // confirmed.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() { @Override public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (position >= 0)
                items.get(position).setAlertConfirmed();
        }});

        // pokud neni specifikovaní nebo nenalezeno tak pozicionuju na prvním nepotvrzeném
        int position = clickedItemId == null ? -1 : findItemIndById(clickedItemId);
        // Starting at 0 means the first page is shown when every item is already confirmed. For
        // example, the states confirmed, confirmed, unconfirmed give position 2.
        if (position < 0) {
            position = 0;
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).isConfirmed()) {
                    position = i;
                    break;
                }
            }
        }
        indicator.setViewPager(viewPager, position);
        // The starting page is marked confirmed here, while the listener handles later selections.
        items.get(position).setAlertConfirmed();
    }

    private int findItemIndById(ItemId id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id))
                return i;
        }
        return -1;
    }


    private static abstract class ItemId {
        abstract String encode();

        /**
         * Reverses encode. For example, alert3:42 is cut to 3:42 and split at the colon into type
         * 3 and id 42. An mp prefix is stripped and the rest goes to MpProductId.decode, and any
         * other prefix throws.
         */
        static ItemId decode(String data) {
            if (data.startsWith("alert")) {
                data = data.substring("alert".length());
                final int div = data.indexOf(':');
                final int iType = Integer.parseInt(data.substring(0, div));
                final int iId = Integer.parseInt(data.substring(div + 1));
                return new ItemIdAlert(new IpwsOthers$IpwsAlertKey(iType, iId));

            } else if (data.startsWith("mp")) {
                return new ItemIdMpExpireNotif(MP.MpProductId.decode(data.substring(2)));

            } else
                throw new Exceptions$NotImplementedException();
        }
    }
    private static class ItemIdAlert extends ItemId {
        final IpwsOthers$IpwsAlertKey key;

        ItemIdAlert(IpwsOthers$IpwsAlertKey key) {
            this.key = key;
        }

        /**
         * Hash and equality depend on the alert key alone, so an id decoded from a string matches
         * the id of a freshly built item in findItemIndById.
         */
        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof ItemIdAlert))
                return false;
            final ItemIdAlert m = (ItemIdAlert)obj;
            return key.equals(m.key);
        }

        @Override
        String encode() {
            return "alert" + key.iType + ":" + key.iId;
        }
    }
    private static class ItemIdMpExpireNotif extends ItemId {
        final MP.MpProductId productId;

        ItemIdMpExpireNotif(MP.MpProductId productId) {
            this.productId = productId;
        }

        @Override
        public int hashCode() {
            // The result is 17 times 29 plus the null-safe hash of productId, which stays
            // consistent with the null-safe comparison in equals.
            int hash = 17;
            hash = hash * 29 + EqualsUtils.hashCodeCheckNull(productId);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof ItemIdMpExpireNotif))
                return false;
            final ItemIdMpExpireNotif m = (ItemIdMpExpireNotif)obj;
            return EqualsUtils.equalsCheckNull(productId, m.productId);
        }

        @Override
        String encode() {
            return "mp" + productId.encode();
        }
    }

    /**
     * A page's common view: an id for locating it, a timestamp for sorting, display texts,
     * confirmation state and the setup of its action button.
     */
    private abstract class Item {
        abstract ItemId getId();
        abstract DateTime getDateTimeNotified();
        abstract CharSequence getTitle();
        abstract CharSequence getText();
        abstract boolean isConfirmed();
        abstract void setAlertConfirmed();
        abstract void setupBtnMore(Button btnMore);
    }

    private class ItemAlert extends Item {
        final IpwsOthers$IpwsAlert alert;
        final ItemIdAlert itemId;

        ItemAlert(IpwsOthers$IpwsAlert alert) {
            this.alert = alert;
            this.itemId = new ItemIdAlert(alert.key);
        }

        @Override
        ItemId getId() {
            return itemId;
        }

        @Override
        DateTime getDateTimeNotified() {
            return alert.dtCreated;
        }

        @Override
        CharSequence getTitle() {
            return CustomHtml.fromHtml(alert.sTitle);
        }

        @Override
        CharSequence getText() {
            return CustomHtml.fromHtml(alert.sText);
        }

        /**
         * Alert confirmation lives in the update db keyed by the alert key, while expiry notices
         * keep theirs in CommonDb keyed by product id.
         */
        @Override
        boolean isConfirmed() {
            return gct.getUpdateDb().isAlertConfirmed(alert.key);
        }

        @Override
        void setAlertConfirmed() {
            gct.getUpdateDb().setAlertConfirmed(alert.key);
        }

        @Override
        void setupBtnMore(Button btnMore) {
            // Without a link the button is hidden. Otherwise it opens the link and shows an error
            // toast if parsing or launching fails.
            if (TextUtils.isEmpty(alert.sLink)) {
                btnMore.setVisibility(View.GONE);
            } else {
                btnMore.setVisibility(View.VISIBLE);
                btnMore.setText(R.string.alert_more_info);
                btnMore.setTypeface(null);
                btnMore.setOnClickListener(v -> {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(alert.sLink));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(v.getContext(), R.string.err_unknown_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
    private class ItemMpExpireNotif extends Item {
        final CommonDb.MpExpireNotifInfo info;
        final ItemIdMpExpireNotif itemId;
        final DateTime dateTimeNotified;
        final CharSequence title;
        final CharSequence text;

        ItemMpExpireNotif(CommonDb.MpExpireNotifInfo info, DateTime dateTimeNotified, String ikNum, int textTmplStrId, String productName, DateTime validTo) {
            this.info = info;
            this.itemId = new ItemIdMpExpireNotif(info.mpProductId);
            this.dateTimeNotified = dateTimeNotified;
            // The ^d^ placeholder takes the IK number passed in, which createItems supplies as the
            // MP account username.
            this.title = getString(R.string.notif_ik_title).replace("^d^", ikNum);

            // ^d1^ becomes the product name in italics and ^d2^ becomes the valid-to date without
            // the weekday. The result is parsed as HTML so the italics render, and for the
            // whole-IK notice the empty name leaves empty italic tags.
            final String txt = getString(textTmplStrId).replace("^d1^", "<i>" + productName + "</i>").replace("^d2^", TimeAndDistanceUtils.getDateToStringNoDayOfWeek(AlertActivity.this, validTo.toDateMidnight(), true));
            this.text = CustomHtml.fromHtml(txt);
        }

        @Override
        ItemId getId() {
            return itemId;
        }

        @Override
        DateTime getDateTimeNotified() {
            return dateTimeNotified;
        }

        @Override
        CharSequence getTitle() {
            return title;
        }

        @Override
        CharSequence getText() {
            return text;
        }

        @Override
        boolean isConfirmed() {
            return gct.getCommonDb().getMpExpireNotifInfoConfirmed(info.mpProductId);
        }

        @Override
        void setAlertConfirmed() {
            gct.getCommonDb().setMpExpireNotifInfoConfirmed(info.mpProductId, true);
        }

        @Override
        void setupBtnMore(Button btnMore) {
            // Unlike alerts, notices always show the button, which opens MainActivity with fixed
            // arguments.
            btnMore.setVisibility(View.VISIBLE);
            btnMore.setText(R.string.alert_show_ik);
            btnMore.setTypeface(CustomHtml.getMediumTypeface());
            btnMore.setOnClickListener(v -> {
                final Intent intent = MainActivity.createIntent(v.getContext(), 4, 0, null, 4);
                startActivity(intent);
            });
        }
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Zero pages until showContent has built items.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Item item = items.get(position);

            View view = getLayoutInflater().inflate(R.layout.alert_page, container, false);
            final TextView txtTitle = view.findViewById(R.id.txt_title);
            final TextView txtTime = view.findViewById(R.id.txt_time);
            final TextView txtText = view.findViewById(R.id.txt_text);
            final Button btnMore = view.findViewById(R.id.btn_more);

            // A notified time equal to MIN_VALUE_DATE_TIME_UTC counts as unknown and yields an
            // empty time string.
            final String timeStr = TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC.isEqual(item.getDateTimeNotified()) ? "" : TimeAndDistanceUtils.getDateTimeToString(txtTime.getContext(), item.getDateTimeNotified(), false);

            // With no title, the time string moves into the title view and the time view is
            // hidden. With a title, the time shows separately. Either view is hidden when its text
            // would be empty.
            if (TextUtils.isEmpty(item.getTitle())) {
                txtTime.setVisibility(View.GONE);
                if (TextUtils.isEmpty(timeStr)) {
                    txtTitle.setVisibility(View.GONE);
                } else {
                    txtTitle.setVisibility(View.VISIBLE);
                    txtTitle.setText(timeStr);
                }
            } else {
                txtTitle.setText(item.getTitle());
                txtTitle.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(timeStr)) {
                    txtTime.setVisibility(View.GONE);
                } else {
                    txtTime.setVisibility(View.VISIBLE);
                    txtTime.setText(timeStr);
                }
            }
            txtText.setText(item.getText());

            item.setupBtnMore(btnMore);

            // The returned view is also the page's key object, which is why isViewFromObject
            // compares by identity and destroyItem casts it back to a View.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
