/*
 * Builds and shows a grid of apps that can share a piece of text or add the trip to a calendar,
 * then opens the one the user taps. A caller packs the text, the social-network text, optional
 * outbound and return calendar data and a tracking source into a ShareDialogActivityParam and
 * starts the activity through createIntent. onCreate starts a background task whose GetItemsParam
 * queries the package manager in a fixed order (calendar, SMS, mail, social networks, then every
 * other ACTION_SEND target) and merges the results with component and package de-duplication.
 * onTaskCompleted swaps the resulting list into the activity's items field, which the grid adapter
 * reads on every call. A tap starts the item's intent, finishes the activity and logs an analytics
 * event.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.view.LoadingView;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Acts as its own task listener, so every task result for this screen comes back through
 * onTaskCompleted below.
 */
public class ShareDialogActivity extends BaseActivity implements TaskInterfaces$ITaskResultListener {

    /**
     * Id under which the item-loading task is registered with the task handler; onCreate and
     * onTaskCompleted must use the same value.
     */
    private static final String TASK_GET_ITEMS = "TASK_GET_ITEMS";

    /*
     * params
     */

    public static class ShareDialogActivityParam extends ApiBase$ApiParcelable {

        /**
         * Rebuilds a parameter from serialized input by delegating to the ApiDataInput
         * constructor, so field order is defined there and in save.
         */
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<ShareDialogActivityParam>() {
            public ShareDialogActivityParam create(ApiDataIO$ApiDataInput input) {
                return new ShareDialogActivityParam(input);
            }
            public ShareDialogActivityParam[] newArray(int size) {
                return new ShareDialogActivityParam[size];
            }
        };

        /**
         * Plain text that becomes the body of SMS and mail shares and the base of every other
         * share text.
         */
        private final String defaultText;
        /**
         * Separate text sent only to the fixed set of social-network packages, instead of the
         * default text.
         */
        private final String socialNetworks;
        /**
         * Optional outbound event; when null, no calendar items are offered at all.
         */
        private final CalendarData optCalData;
        /**
         * Optional return event; it is used only together with optCalData and turns each calendar
         * app into a two-direction item.
         */
        private final CalendarData optCalDataBack;
        /**
         * Passed unchanged to analytics as the event's second argument when an item is tapped.
         */
        private final String utmSource;

        /**
         * Convenience form for a one-way trip: the return calendar data is left null.
         */
        public ShareDialogActivityParam(String defaultText, String socialNetworks, CalendarData calData, String utmSource) {
            this(defaultText, socialNetworks, calData, null, utmSource);
        }

        public ShareDialogActivityParam(String defaultText, String socialNetworks, CalendarData calData, CalendarData calDataBack, String utmSource) {
            this.defaultText = defaultText;
            this.socialNetworks = socialNetworks;
            this.optCalData = calData;
            this.optCalDataBack = calDataBack;
            this.utmSource = utmSource;
        }

        /**
         * Reads the fields in the exact order save writes them; the two calendar fields are
         * optional and may come back null, so any reorder must change both methods together.
         */
        public ShareDialogActivityParam(ApiDataIO$ApiDataInput ai) {
            defaultText = ai.readString();
            socialNetworks = ai.readString();
            optCalData = (CalendarData)ai.readOptObject(CalendarData.CREATOR);
            optCalDataBack = (CalendarData)ai.readOptObject(CalendarData.CREATOR);
            utmSource = ai.readString();
        }

        /**
         * Write order must mirror the ApiDataInput constructor: text, social text, optional
         * outbound, optional return, tracking source.
         */
        @Override
        public void save(ApiDataIO$ApiDataOutput ao, int flags) {
            ao.write(defaultText);
            ao.write(socialNetworks);
            ao.writeOpt(optCalData, flags);
            ao.writeOpt(optCalDataBack, flags);
            ao.write(utmSource);
        }


        public String getDefaultText() {
            return defaultText;
        }

        public String getSocialNetworks() {
            return socialNetworks;
        }

        public CalendarData getOptCalData() {
            return optCalData;
        }

        public CalendarData getOptCalDataBack() {
            return optCalDataBack;
        }

        public String getUtmSource() {
            return utmSource;
        }
    }

    /**
     * Title, description and time range of one calendar event, serializable so it can travel
     * inside the activity parameter.
     */
    public static class CalendarData extends ApiBase$ApiParcelable {

        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<CalendarData>() {
            public CalendarData create(ApiDataIO$ApiDataInput input) {
                return new CalendarData(input);
            }
            public CalendarData[] newArray(int size) {
                return new CalendarData[size];
            }
        };

        public final String title;
        public final String description;
        /**
         * Converted through TimeAndDistanceUtils before use, and passed to the calendar app as
         * epoch milliseconds.
         */
        public final DateTime beginTime;
        public final DateTime endTime;

        public CalendarData(String title, String description, DateTime beginTime, DateTime endTime) {
            this.title = title;
            this.description = description;
            this.beginTime = beginTime;
            this.endTime = endTime;
        }

        /**
         * Reads in the same order as save below: title, description, begin, end.
         */
        public CalendarData(ApiDataIO$ApiDataInput ai) {
            title = ai.readString();
            description = ai.readString();
            beginTime = ai.readDateTime();
            endTime = ai.readDateTime();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput ao, int flags) {
            ao.write(title);
            ao.write(description);
            ao.write(beginTime);
            ao.write(endTime);
        }
    }

    /**
     * The extra key is the simple class name, and onCreate reads the parameter back with that same
     * key.
     */
    public static Intent createIntent(Context c, ShareDialogActivityParam param) {
        Intent i = new Intent(c, ShareDialogActivity.class);
        i.putExtra(ShareDialogActivity.class.getSimpleName(), param);
        return i;
    }


    /*
     * task params & results
     */

    private static class GetItemsParam extends TaskCommon$TaskParam<GetItemsResult> {

        /**
         * Source of all texts and calendar data for the background load; it is not modified here.
         */
        private final ShareDialogActivityParam activityParam;

        public GetItemsParam(ShareDialogActivityParam activityParam) {
            this.activityParam = activityParam;
        }
        @Override
        public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext ctx) {
            return new TaskCommon$TaskExecutionSettings("", false);
        }
        /**
         * Runs off the UI thread as the task body; any exception is turned into an error result
         * with a null item list instead of propagating.
         */
        @Override
        public GetItemsResult createResultUncached(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask currentTask) {
            try {
                Context context = ctx.getAndroidContext();

                String defaultText = activityParam.getDefaultText();

                // SMS gets only the default text with accents removed and no footer, unlike mail
                // and the generic share targets.
                String smsBasicText = StringUtils.removeAccents(defaultText);
                // Fills the "^app_url^" placeholder in the footer resource with the app_url
                // resource before appending it.
                String footerText = context.getString(R.string.share_def_text_footer).replace("^app_url^", context.getString(R.string.app_url));
                // Default text, one blank line, then footer; used for mail and for every generic
                // ACTION_SEND target.
                String fullText = defaultText + "\n\n" + footerText;

                ArrayList<Item> items = new ArrayList<>();
                // Flattened component names already added, so the same activity never appears
                // twice across passes.
                HashSet<String> itemUniqueSet = new HashSet<>();
                // Packages registered by the earlier, specific passes; the final generic pass
                // skips any package found here.
                HashSet<String> itemPckgUnicSet  = new HashSet<>();

                // Every installed text/plain ACTION_SEND activity; this one query feeds the SMS,
                // mail, social and generic passes, which filter or retarget it.
                Intent sendPattern = new Intent(Intent.ACTION_SEND);
                sendPattern.setType("text/plain");
                sendPattern.putExtra(Intent.EXTRA_TEXT, fullText);
                // The passes below run in priority order, and addItems keeps the first occurrence,
                // so an app found as an SMS app is not listed again as a mail or generic target.
                List<ResolveInfo> infosNoMail = context.getPackageManager().queryIntentActivities(sendPattern, 0);

                // calendar
                if (activityParam.getOptCalData() != null)
                    addItems(loadItemsCalendar(context, activityParam.getOptCalData(), activityParam.getOptCalDataBack()), items, itemUniqueSet, itemPckgUnicSet, true);

                // SMS
                addItems(loadItemsSms(context, smsBasicText, infosNoMail), items, itemUniqueSet, itemPckgUnicSet, true);

                // mail
                addItems(loadItemsMail(context, "", fullText, infosNoMail), items, itemUniqueSet, itemPckgUnicSet, true);

                // SocialNetworks
                addItems(loadItemsSocialNetworks(context, activityParam.getSocialNetworks(), infosNoMail), items, itemUniqueSet, itemPckgUnicSet, true);

                // all others
                addItems(loadItemsShare(context, sendPattern, infosNoMail), items, itemUniqueSet, itemPckgUnicSet, false);

                // Copies the mutable list into an immutable one so the UI can hold it without
                // later changes.
                return new GetItemsResult(this, TaskErrors$BaseError.createOk(this, currentTask), ImmutableList.copyOf(items));
            }
            catch (Exception ex) {
                // Error results carry a null list, so readers must check validity before calling
                // getItems.
                return new GetItemsResult(this, TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr(this, currentTask, ex, "")), null);
            }
        }

        @Override
        public GetItemsResult createErrorResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask currentTask, TaskErrors$ITaskError err) {
            // Used by the task framework for failures outside createResultUncached; the list is
            // again null.
            return new GetItemsResult(this, err, null);
        }

        // Items from a "true" list register their package; items from a "false" list are skipped when their package is already registered
        private static void addItems(List<Item> items, List<Item> outItems, HashSet<String> itemUniqueSet, HashSet<String> itemPckgUnicSet, boolean onlyUniqePackage) {
            // Example: an SMS pass adds P/.Send and registers package P; in the final pass P/.Send
            // is dropped as a known component and P/.Other is dropped because P is registered.
            for (Item item : items) {
                // Items without a component cannot be identified and are skipped entirely.
                if (item.getComponent() != null) {
                    String idStr = item.getComponent().flattenToShortString();
                    // The package check applies only when onlyUniqePackage is false; specific
                    // passes may still add several activities of one package.
                    if (itemUniqueSet.contains(idStr) == false && (onlyUniqePackage || itemPckgUnicSet.contains(item.getComponent().getPackageName()) == false)) {
                        outItems.add(item);
                        itemUniqueSet.add(idStr);
                        // Only specific passes register packages, so the generic pass never blocks
                        // later items by package.
                        if (onlyUniqePackage)
                            itemPckgUnicSet.add(item.getComponent().getPackageName());
                    }
                }
            }
        }

        /**
         * Finds every activity able to insert a calendar event and builds one item per activity,
         * targeted at that exact component.
         */
        private static List<Item> loadItemsCalendar(Context context, CalendarData calData, CalendarData calDataBack) {
            Intent defAndrIntent = createDefIntentCalendar(calData);
            Intent defAndrIntentBack = null;
            // Return intent exists only for a round trip; a null calDataBack yields one-way items.
            if (calDataBack != null)
                defAndrIntentBack = createDefIntentCalendar(calDataBack);

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> packagesAbleResolve = pm.queryIntentActivities(defAndrIntent, 0);

            ArrayList<Item> res = new ArrayList<>();

            // Entries without activity info or a package name are skipped, since no explicit
            // target can be set for them.
            for (ResolveInfo resInfo : packagesAbleResolve) {
                if (resInfo.activityInfo != null && resInfo.activityInfo.packageName != null) {
                    Intent i = new Intent(defAndrIntent);
                    i.setPackage(resInfo.activityInfo.packageName);
                    // setClassName pins the component, which later serves as the item's identity
                    // in addItems.
                    i.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);

                    // One-way: the item starts the insert directly.
                    if (defAndrIntentBack == null) {
                        res.add(new ItemSimple(pm, resInfo, i));
                    }
                    else {
                        Intent iBack = new Intent(defAndrIntentBack);
                        iBack.setPackage(resInfo.activityInfo.packageName);
                        iBack.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                        // Round trip: both intents target the same calendar activity, and the user
                        // picks the direction later.
                        res.add(new ItemCalendarTwoDirs(resInfo.loadLabel(pm), resInfo.loadIcon(pm), i, iBack));
                    }
                }
            }
            // Sorted by label through Item.compareTo.
            Collections.sort(res);

            return res;
        }

        /**
         * Builds an ACTION_INSERT on the calendar events URI with the event's fields as extras; it
         * is not bound to any app yet.
         */
        private static Intent createDefIntentCalendar(CalendarData calData) {
            Intent defIntent = new Intent(Intent.ACTION_INSERT);
            defIntent.setData(CalendarContract.Events.CONTENT_URI);
            // Begin and end are converted with cloneWtCzTimeTone and sent as epoch milliseconds,
            // as the calendar extras expect.
            defIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, TimeAndDistanceUtils.cloneWtCzTimeTone(calData.beginTime).getMillis());
            defIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, TimeAndDistanceUtils.cloneWtCzTimeTone(calData.endTime).getMillis());
            defIntent.putExtra(android.provider.CalendarContract.Events.TITLE, calData.title);
            defIntent.putExtra(android.provider.CalendarContract.Events.DESCRIPTION, calData.description);
            // Timed events only; the time zone id is fixed rather than taken from the device.
            defIntent.putExtra(android.provider.CalendarContract.Events.ALL_DAY, false);
            defIntent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, "Europe/Prague");
            return defIntent;
        }

        /**
         * Keeps only the ACTION_SEND activities whose package can also handle a mailto: SENDTO,
         * and retargets them with a subject and HTML-converted text.
         */
        private static List<Item> loadItemsMail(Context context, String subject, String msg, List<ResolveInfo> infosNoMail) {
            // only mail apps
            {
                // The address only makes the URI a valid mailto: target for the query; it is never
                // sent.
                Intent mailPattern = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","example@example.com", null));
                List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(mailPattern, 0);
                // Matching is by package, not by activity: a package that handles mailto
                // contributes all its ACTION_SEND activities.
                HashSet<String> apisIdsSet = new HashSet<String>();
                for (ResolveInfo res : infos) {
                    if (res.activityInfo != null && res.activityInfo.packageName != null && res.activityInfo.name != null)
                        apisIdsSet.add(res.activityInfo.packageName);
                }

                PackageManager pm = context.getPackageManager();
                ArrayList<Item> res = new ArrayList<Item>();

                Intent sendPattern = new Intent(Intent.ACTION_SEND);
                sendPattern.setType("text/plain");
                sendPattern.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The body passes through CustomHtml.fromHtml, so markup in the message is
                // rendered instead of sent as raw tags.
                sendPattern.putExtra(Intent.EXTRA_TEXT, CustomHtml.fromHtml(msg));

                // Filters the shared ACTION_SEND list, so a mail app that lacks a text/plain send
                // activity is not offered.
                for (ResolveInfo resInfo : infosNoMail) {
                    if (resInfo.activityInfo != null && resInfo.activityInfo.packageName != null && resInfo.activityInfo.name != null && apisIdsSet.contains(resInfo.activityInfo.packageName)) {
                        ComponentName compName = new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                        Intent i = new Intent(sendPattern);
                        i.setComponent(compName);
                        res.add(new ItemSimple(pm, resInfo, i));
                    }
                }
                Collections.sort(res);
                return res;
            }
        }

        /**
         * Same filtering as the mail pass, using apps that open an sms: view as the package set.
         */
        private static List<Item> loadItemsSms(Context context, String text, List<ResolveInfo> infosNoMail) {
            // only sms apps
            {
                // Used only to discover SMS-capable packages; the extra body here is not the
                // intent that gets launched.
                Intent smsPattern = new Intent(Intent.ACTION_VIEW);
                smsPattern.setData(Uri.parse("sms:"));
                smsPattern.putExtra("sms_body", text);
                List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(smsPattern, 0);
                HashSet<String> apisIdsSet = new HashSet<>();
                for (ResolveInfo res : infos) {
                    if (res.activityInfo != null && res.activityInfo.packageName != null && res.activityInfo.name != null)
                        apisIdsSet.add(res.activityInfo.packageName);
                }

                PackageManager pm = context.getPackageManager();
                ArrayList<Item> res = new ArrayList<>();

                // The launched intent is a plain ACTION_SEND with the accent-free text.
                Intent sendPattern = new Intent(Intent.ACTION_SEND);
                sendPattern.setType("text/plain");
                sendPattern.putExtra(Intent.EXTRA_TEXT, text);

                for (ResolveInfo resInfo : infosNoMail) {
                    if (resInfo.activityInfo != null && resInfo.activityInfo.packageName != null && resInfo.activityInfo.name != null && apisIdsSet.contains(resInfo.activityInfo.packageName)) {
                        ComponentName compName = new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                        Intent i = new Intent(sendPattern);
                        i.setComponent(compName);
                        res.add(new ItemSimple(pm, resInfo, i));
                    }
                }
                // Sorted by label, as in the other specific passes.
                Collections.sort(res);
                return res;
            }
        }

        /**
         * Picks ACTION_SEND activities whose package is in a fixed list of social-network packages
         * and sends them the separate social text.
         */
        private static List<Item> loadItemsSocialNetworks(Context context, String text, List<ResolveInfo> infosNoMail) {
            Intent sendPattern = new Intent(Intent.ACTION_SEND);
            sendPattern.setType("text/plain");
            sendPattern.putExtra(Intent.EXTRA_TEXT, text);
            PackageManager pm = context.getPackageManager();
            ArrayList<Item> res = new ArrayList<>();

            for (ResolveInfo resInfo : infosNoMail) {
                if (resInfo.activityInfo != null && resInfo.activityInfo.packageName != null) {
                    // Exact string match; packages not in the list contribute nothing here but may
                    // still appear in the generic pass.
                    switch (resInfo.activityInfo.packageName) {
                        case "com.facebook.katana":
                        case "com.handmark.tweetcaster":
                        case "com.google.android.apps.plus":
                        case "com.twitter.android":
                        case "com.seesmic":
                            Intent i = new Intent(sendPattern);
                            i.setPackage(resInfo.activityInfo.packageName);
                            i.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                            res.add(new ItemSimple(pm, resInfo, i));
                            break;
                    }
                }
            }
            // Unlike the other passes this list is not sorted, so it keeps the package manager's
            // order.
            return res;
        }

        /**
         * Retargets the original send pattern, which already holds the full text, at each resolved
         * activity.
         */
        private static List<Item> loadItemsShare(Context context, Intent sendPattern, List<ResolveInfo> infosNoMail) {
            PackageManager pm = context.getPackageManager();
            ArrayList<Item> res = new ArrayList<>();
            for (ResolveInfo resInfo : infosNoMail) {
                if (resInfo.activityInfo != null && resInfo.activityInfo.packageName != null) {
                    Intent i = new Intent(sendPattern);
                    i.setPackage(resInfo.activityInfo.packageName);
                    i.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                    res.add(new ItemSimple(pm, resInfo, i));
                }
            }
            // Label order; addItems later removes entries already shown by earlier passes.
            Collections.sort(res);
            return res;
        }

    }

    /**
     * Task result holding the merged list; the list is null whenever the result carries an error.
     */
    private static class GetItemsResult extends TaskCommon$TaskResult {

        private final ImmutableList<Item> items;

        public GetItemsResult(GetItemsParam param, TaskErrors$ITaskError taskError, ImmutableList<Item> items) {
            super(param, taskError);

            this.items = items;
        }

        public ImmutableList<Item> getItems() {
            return items;
        }
    }


    /*
     * logic
     */

    private abstract static class Item implements Comparable<Item> {

        /**
         * Returns the intent to start on tap; subclasses may return a direct share intent or one
         * that opens another dialog first.
         */
        public abstract Intent createIntent(Activity parentActivity);
        /**
         * Identity used for de-duplication in addItems; a null value makes the item invisible.
         */
        public abstract ComponentName getComponent();

        private final CharSequence name;
        private final Drawable icon;

        public Item(CharSequence name, Drawable icon) {
            this.name = name;
            this.icon = icon;
        }

        public CharSequence getName() {
            return name;
        }

        public Drawable getIcon() {
            return icon;
        }

        /**
         * Case-sensitive comparison of labels, so "Zeta" sorts before "alpha" because uppercase
         * code points are lower.
         */
        @Override
        public int compareTo(Item another) {
            return this.name.toString().compareTo(another.name.toString());
        }
    }

    private static class ItemSimple extends Item {

        private final Intent intent;

        /**
         * Label and icon are loaded once at construction, on the background task, so the adapter
         * does no package manager work.
         */
        public ItemSimple(PackageManager pm, ResolveInfo info, Intent intent) {
            super(info.loadLabel(pm), info.loadIcon(pm));

            this.intent = intent;
        }

        /**
         * Returns the same prepared intent each time; the activity argument is not used.
         */
        @Override
        public Intent createIntent(Activity parentActivity) {
            return intent;
        }

        @Override
        public ComponentName getComponent() {
            return intent.getComponent();
        }
    }

    /**
     * Calendar item for a round trip that keeps one insert intent per direction and lets a
     * follow-up dialog choose.
     */
    private static class ItemCalendarTwoDirs extends Item {

        private final Intent intentDirThere;
        private final Intent intentDirBack;

        public ItemCalendarTwoDirs(CharSequence name, Drawable icon, Intent intentDirThere, Intent intentDirBack) {
            super(name, icon);
            this.intentDirThere = intentDirThere;
            this.intentDirBack = intentDirBack;
        }

        /**
         * Opens CalendarPickDirDialogActivity with both intents rather than a calendar app
         * directly.
         */
        @Override
        public Intent createIntent(Activity parentActivity) {
            return CalendarPickDirDialogActivity.createIntent(parentActivity, intentDirThere, intentDirBack);
        }

        /**
         * Identified by the outbound intent's component, which is the same activity as the return
         * one.
         */
        @Override
        public ComponentName getComponent() {
            return intentDirThere.getComponent();
        }
    }


    /*
     * instance
     */

    private ShareDialogActivityParam activityParam;
    /**
     * Shows progress, the empty message or the error message; it is visible exactly when the grid
     * is hidden.
     */
    private LoadingView loadingView;
    private GridView gridView;
    private Adapter adapter;

    /**
     * Starts empty so the adapter can report a count before the task finishes; replaced wholesale
     * in onTaskCompleted.
     */
    private ImmutableList<Item> items = ImmutableList.of();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_dialog_activity);

        loadingView = (LoadingView)findViewById(R.id.loading_view);
        gridView = (GridView)findViewById(R.id.grid_view);

        // Read with the same key createIntent uses; the task and the click listener both depend on
        // it.
        activityParam = getIntent().getParcelableExtra(ShareDialogActivity.class.getSimpleName());

        adapter = new Adapter();
        gridView.setAdapter(adapter);
        // Tap handling relies on adapter positions matching the current items list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = adapter.getItem(position);
                // The activity finishes right after launching, so the dialog never stays behind
                // the chosen app.
                startActivity(item.createIntent(ShareDialogActivity.this));
                finish();

                // Logs the tracking source and the tapped item's label with a value of 1.
                GlobalContext.get().getAnalytics().sendEvent("share", activityParam.getUtmSource(), item.getName().toString(), 1L);
            }
        });


        // Starts the load only when no task with this id is already held, so an existing task's
        // result is delivered instead of a second query.
        if (getTaskHandler().containsTask(TASK_GET_ITEMS) == false) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setProgresBarVisible(true);
            loadingView.setText(R.string.loading);
            gridView.setVisibility(View.GONE);
            // The result comes back asynchronously through onTaskCompleted.
            getTaskHandler().executeTask(TASK_GET_ITEMS, new GetItemsParam(activityParam), null, false);
        }
    }

    @Override
    public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult result, Bundle opts) {
        // Only one task id exists; any other id reaching this listener throws.
        switch (taskId) {
            case TASK_GET_ITEMS: {
                GetItemsResult typedRes = (GetItemsResult)result;
                // getItems is read only in the valid branch, because error results hold a null
                // list.
                if (typedRes.isValidResult()) {
                    // A valid but empty list shows the "no apps" text without a progress bar.
                    if (typedRes.getItems().size() > 0) {
                        // load data
                        loadingView.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);

                        // Replacing the field and then notifying makes the adapter read the new
                        // list on its next calls.
                        items = typedRes.getItems();
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setProgresBarVisible(false);
                        loadingView.setText(getString(R.string.share_no_apps));
                        gridView.setVisibility(View.GONE);
                    }
                }
                else {
                    // error
                    loadingView.setVisibility(View.VISIBLE);
                    // Error state: the progress bar is hidden and the failure text shown in place
                    // of the grid.
                    loadingView.setProgresBarVisible(false);
                    loadingView.setText(getString(R.string.share_failed));
                    gridView.setVisibility(View.GONE);
                }


                break;
            }
            // Reaching here means a task id was registered without a matching case.
            default:
                throw new Exceptions$NotImplementedException();
        }
    }

    /**
     * Returns no screen name for tracking.
     */
    @Override
    public String getOptTrackScreenName() {
        return null;
    }

    /**
     * Grid adapter that reads the activity's items field directly, so it needs no copy of its own.
     */
    private class Adapter extends BaseAdapter {

        private PackageManager pm;

        public Adapter() {
            // Looked up once per adapter; getView does not use it.
            pm = getPackageManager();
        }

        @Override
        public int getCount() {
            // Zero before the task completes, since items starts as an empty list.
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        /**
         * Every row reports id 0; the click listener uses positions, not ids.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles row views: a new row is inflated and tagged with its holder, a reused one
            // gets the holder back from its tag.
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.share_dialog_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            Item itemShown = getItem(position);

            // Label and icon were loaded on the background task, so binding only sets
            // already-built values.
            holder.text.setText(itemShown.getName());
            holder.icon.setImageDrawable(itemShown.getIcon());

            return convertView;
        }

        /**
         * Caches the row's text and icon views so findViewById runs once per inflated row.
         */
        private class ViewHolder {

            public final TextView text;
            public final ImageView icon;

            public ViewHolder(View v) {
                text = (TextView)v.findViewById(R.id.text);
                icon = (ImageView)v.findViewById(R.id.icon);
            }
        }
    }

}
