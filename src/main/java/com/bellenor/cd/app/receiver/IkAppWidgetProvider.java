/*
 * Renders the home-screen widget that shows the user's card as one or more QR code images in a
 * view flipper, or a message with a login or profile button when that is not possible. The system
 * callbacks onUpdate and onAppWidgetOptionsChanged, and the public static refreshGui(Context) for
 * in-app callers, all lead into the private refreshGui. That method looks up a card in the common
 * database, finds its account, sizes the QR area from the widget options and pushes a RemoteViews.
 * QR bitmaps come from getIkQrCodesIfCan, which reports failures through a mutable string wrapper
 * rather than by throwing.
 */
package com.bellenor.cd.app.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.app.activity.LoginActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.ProfileActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.MapPhoneTasks$MpError;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.CommonClasses$IntMutableWrp;
import com.bellenor.liban.base.CommonClasses$ObjMutableWrp;
import com.bellenor.liban.base.CustomContextWrapper;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;
import cz.solretra.mapphonelib.api.MapPhoneException;
import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class IkAppWidgetProvider extends AppWidgetProviderBase {
    private final static String TAG = "IkAppWidgetProvider";


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtils.d(TAG, "onUpdate");

        // One wrapped context, built from the shared-preference database, is reused for every
        // widget id in this batch; it supplies all strings, resources and dimensions used in
        // refreshGui.
        CustomContextWrapper ccw = GlobalContext.get().getSharedPrefDb().createContextWrpWithLocale(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            // Options are read per id because the QR size depends on each widget's own bounds.
            refreshGui(appWidgetManager, ccw, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        LogUtils.d(TAG, "onDeleted");
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        LogUtils.d(TAG, "onAppWidgetOptionsChanged");

        // Uses the newly delivered options rather than re-reading them, so a resize redraws the QR
        // codes at the new size.
        refreshGui(appWidgetManager, GlobalContext.get().getSharedPrefDb().createContextWrpWithLocale(context), appWidgetId, newOptions);
    }


    /**
     * Redraws every placed instance of this provider; with none placed, the id array is empty and
     * nothing happens.
     */
    public static void refreshGui(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, IkAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        CustomContextWrapper ccw = GlobalContext.get().getSharedPrefDb().createContextWrpWithLocale(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            refreshGui(appWidgetManager, ccw, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    private static void refreshGui(AppWidgetManager appWidgetManager, Context context, int appWidgetId, Bundle newOptions) {
        LogUtils.d(TAG, "refreshGui");

        RemoteViews views;
        IpwsSessionAndLogin$IpwsUserAccountIK ik = null;
        MapPhoneAccountInfo mpInfo = null;
        // Set by getIkQrCodesIfCan to a user-facing message when no QR codes can be made.
        CommonClasses$ObjMutableWrp<String> mpErr = new CommonClasses$ObjMutableWrp<>(null);
        GlobalContext globalContext = GlobalContext.get();
        IpwsSessionAndLogin$IpwsUserAccountIKList ikList = globalContext.getCommonDb().getIkList();
        if (ikList != null) {
            // With no stored list, or no match in it, ik stays null and the empty layout is shown.
            ik = ikList.tryFindVikOrOik();
        }
        if (ik != null) {
            mpInfo = MP.tryFindAccount(ik.sCardNum);
        }

        // QR codes are shown only for an account with status ACTIVE_BOUND that has an identity
        // pack; every other case gets the empty layout with a login or profile button.
        if (mpInfo != null && mpInfo.identityPack != null && mpInfo.status != MapPhoneAccountInfo.Status.ACTIVE_UNBOUND && mpInfo.status == MapPhoneAccountInfo.Status.ACTIVE_BOUND) {
            ImmutableList<Bitmap> ikQrCodes;
            // Holds dp until the conversion below; 260 is used when no options bundle is given,
            // and as the default for each missing option key.
            int widthPx = 260;
            if (newOptions != null) {
                int minWidthDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthPx);
                int maxWidthDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthPx);
                int minHeightDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, widthPx);
                int maxHeightDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, widthPx);

                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int hh = context.getResources().getDimensionPixelSize(R.dimen.app_widget_header_height);
                // Header height converted from px to dp, with the divisor kept at least 0.5; for
                // example 168 px at density 3 gives 56 dp.
                int height = Math.round(hh / Math.max(0.5f, context.getResources().getDisplayMetrics().density));
                // Square screens count as portrait. Portrait example: minWidth 300, maxHeight 320,
                // header 56 gives min(300, 264) = 264 dp.
                if (size.x <= size.y) {
                    widthPx = Math.min(minWidthDp, maxHeightDp - height);
                } else {
                    widthPx = Math.min(maxWidthDp, minHeightDp - height);
                }
            }
            views = new RemoteViews(context.getPackageName(), R.layout.ik_appwidget);
            // Starts the flipper empty so it holds only the pages added below.
            views.removeAllViews(R.id.view_flipper);
            views.setTextViewText(R.id.txt_title, ik.sName);
            views.setTextViewText(R.id.txt_subtitle, StringUtils.formatIkNumber(ik.sCardNum));

            // Tapping the header opens MainActivity with the argument 4; request code 0 with
            // FLAG_UPDATE_CURRENT makes all widgets share one PendingIntent whose extras are
            // replaced on each refresh.
            Intent increaseFlipValueIntent = MainActivity.createIntent(context, 4);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0,
                    increaseFlipValueIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.root_header, pendingIntent);


            // Converted to px so it can be compared with the physical QR width in
            // getIkQrCodesIfCan.
            widthPx = ViewUtils.getPixelsFromDp(context, widthPx);
            ikQrCodes = getIkQrCodesIfCan(context, mpInfo, widthPx, mpErr);
            if (ikQrCodes != null) {
                // One flipper page per bitmap, in list order.
                for (Bitmap v : ikQrCodes) {
                    RemoteViews pageView = new RemoteViews(context.getPackageName(), R.layout.ik_appwidget_page);
                    pageView.setImageViewBitmap(R.id.img_qr_code, v);
                    views.addView(R.id.view_flipper, pageView);
                }
            } else {
                // The QR layout built above is dropped; mpErr gives the reason, or a generic error
                // when it is null or empty.
                views = new RemoteViews(context.getPackageName(), R.layout.empty_appwidget);
                views.setTextViewText(R.id.txt_empty, TextUtils.isEmpty(mpErr.value) ? context.getString(R.string.err_unknown_error) : mpErr.value);
            }

        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.empty_appwidget);
            views.setTextViewText(R.id.txt_empty, context.getString(R.string.ik_appwidget_no_ik));

            views.setViewVisibility(R.id.btn_empty, View.VISIBLE);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Without stored login info the button opens LoginActivity, otherwise ProfileActivity;
            // TaskStackBuilder adds each activity's parent stack so Back leads into the app.
            if (globalContext.getCommonDb().getLoginInfo() == null) {
                views.setTextViewText(R.id.btn_empty, context.getString(R.string.login_btn));
                stackBuilder.addParentStack(LoginActivity.class);
                stackBuilder.addNextIntent(LoginActivity.createIntent(context, null));
            } else {
                views.setTextViewText(R.id.btn_empty, context.getString(R.string.ik_appwidget_user_profile));
                stackBuilder.addParentStack(ProfileActivity.class);
                stackBuilder.addNextIntent(ProfileActivity.createIntent(context, 0));
            }

            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.btn_empty, pendingIntent);
        }


        // Replaces the widget's whole view with one of three results: QR pages, an error message,
        // or the empty state with its button.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Returns the QR bitmaps sized to fit widthPx, or null with retErr set to a message; retErr is
     * set to null only on success.
     */
    private static ImmutableList<Bitmap> getIkQrCodesIfCan(Context context, MapPhoneAccountInfo mpInfo, int widthPx, CommonClasses$ObjMutableWrp<String> retErr) {
        LogUtils.d(TAG, "getIkQrCodesIfCan: begin");

        GlobalContext globalContext = GlobalContext.get();

        LogUtils.d(TAG, "getIkQrCodesIfCan: before creating QR data");

        // Built before the try, so anything it throws reaches the caller instead of becoming a
        // retErr message.
        byte[] additionalData = globalContext.getTicketsDb().createMapPhoneAdditionalData(mpInfo);

        try {
            LogUtils.d(TAG, "getIkQrCodesIfCan: new data - setting up QR code a view");

            // QR code is at most 4.8 cm wide
            int qrWidthPx;
            // At 480 dpi: 480 × 4.8 / 2.54 ≈ 907 px, truncated by the cast.
            qrWidthPx = (int) (context.getResources().getDisplayMetrics().densityDpi * 4.8 / 2.54f);


            qrWidthPx = Math.min(qrWidthPx, widthPx);
            // 10 dp padding, converted with the application context rather than the wrapped one.
            int paddingPx = ViewUtils.getPixelsFromDp(GlobalContext.get().getAndroidContext(), 10.0f);

            CommonClasses$IntMutableWrp samples = new CommonClasses$IntMutableWrp();
            ImmutableList<Bitmap> qrCodeImgList = MP.getValidQRCodeBitmaps(mpInfo.username, additionalData, qrWidthPx, qrWidthPx, paddingPx, samples);

            // A samples value below 2 is reported as the widget being too small, and the bitmaps
            // are discarded.
            if (samples.value < 2) {
                retErr.value = context.getString(R.string.ik_appwidget_too_small);
                return null;
            }

            LogUtils.d(TAG, "getIkQrCodesIfCan: end - " + qrCodeImgList.size() + " QR codes");

            retErr.value = null;

            return qrCodeImgList;
        } catch (MapPhoneException e) {
            LogUtils.e(TAG, "MapPhoneException thrown while generating QR code for app widget", e);
            // A null status is mapped to UNKNOWN before the localized error text is built.
            retErr.value = new MapPhoneTasks$MpError(TaskErrors$TaskErrorDebugInfo.createErr(TAG, "refreshIkQrCodesIfNeeded"), e.getStatus() == null ? MapPhoneStatus.UNKNOWN : e.getStatus()).getMsg(globalContext);
        } catch (Exception e) {
            LogUtils.e(TAG, "Unexpected exception thrown while generating QR code for app widget", e);
            // Both catch paths fall through to return null.
            retErr.value = context.getString(R.string.err_unknown_error);
        }

        return null;
    }
}
