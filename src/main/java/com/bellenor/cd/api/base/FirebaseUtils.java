/*
 * Fetches the Firebase Messaging token by blocking on its task, and defines a task error type for
 * registration failures. The token call turns any failure into null after logging it and reporting
 * it to crash logging. FirebaseRegError factories build errors with codes 1 and 2, taking their
 * messages from string resources. isGcmError lets callers recognise these errors among other task
 * errors.
 */
package com.bellenor.cd.api.base;

import android.content.Context;

import com.bellenor.cd.api.R$string;
import com.bellenor.cd.api.common.GlobalContextApi;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.task.TaskErrors$ErrCodeMsgError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.utils.LogUtils;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.TimeUnit;

public abstract class FirebaseUtils {
   public static String getFirebaseTokenSynchronously() {
      // Blocks the calling thread for up to 20 seconds. Tasks.await throws when called on the main
      // thread, and that exception also ends in the catch below.
      try {
         return Tasks.await(FirebaseMessaging.getInstance().getToken(), 20L, TimeUnit.SECONDS);
      } catch (Exception e) {
         LogUtils.e("FirebaseUtils", "getFirebaseTokenSynchronously: Exception thrown while trying to get Firebase token synchronously", e);
         GlobalContextApi.get().logExceptionToCrashlytics(e);
         // Null covers timeout, interruption and task failure alike, so callers must handle a
         // missing token.
         return null;
      }
   }

   public static class FirebaseRegError extends TaskErrors$ErrCodeMsgError {
      public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
         public FirebaseUtils.FirebaseRegError create(ApiDataIO$ApiDataInput input) {
            return new FirebaseUtils.FirebaseRegError(input);
         }

         public FirebaseUtils.FirebaseRegError[] newArray(int size) {
            return new FirebaseUtils.FirebaseRegError[size];
         }
      };

      /**
       * Error code 1, whose message comes from the Play services unavailable string resource.
       */
      public static final FirebaseUtils.FirebaseRegError createNoRegIdGooglePlayServicesUnavailable(Context context, TaskErrors$TaskErrorDebugInfo info) {
         return new FirebaseUtils.FirebaseRegError(info, 1, context.getString(R$string.err_gcm_no_regid_google_play_services_unavailable));
      }

      /**
       * Error code 2, used when an exception occurred during registration.
       */
      public static final FirebaseUtils.FirebaseRegError createExcWhileRegistering(Context context, TaskErrors$TaskErrorDebugInfo info) {
         return new FirebaseUtils.FirebaseRegError(info, 2, context.getString(R$string.err_gcm_exc_while_registering));
      }

      public FirebaseRegError(TaskErrors$TaskErrorDebugInfo info, int code, String message) {
         super(info, code, message);
      }

      public FirebaseRegError(ApiDataIO$ApiDataInput input) {
         super(input);
      }

      public static boolean isGcmError(TaskErrors$ITaskError error) {
         // instanceof is false for null, so a null error is not reported as a registration error.
         return error instanceof FirebaseUtils.FirebaseRegError;
      }
   }
}
