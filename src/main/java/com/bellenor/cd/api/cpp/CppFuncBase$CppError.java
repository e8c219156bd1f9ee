/*
 * Describes one task failure by a numeric id, a localized message and an optional extra text, and
 * supports writing it to and reading it back from the api data stream. The static factories pair
 * each failure kind with a fixed negative id and a string resource. Every constructor chain ends
 * in the one that stores the three fields. `save` writes id, message and extra text in the order
 * the stream constructor reads them back. `getMsg` merges the extra text into the message when it
 * is shown.
 */
package com.bellenor.cd.api.cpp;

import android.text.TextUtils;

import com.bellenor.cd.api.R$string;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.GlobalContextLib;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;

public class CppFuncBase$CppError extends TaskErrors$TaskError {
    /**
     * Factory used to rebuild errors from an `ApiDataInput` through the stream constructor, and to
     * allocate typed arrays of them.
     */
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        public CppFuncBase$CppError create(ApiDataIO$ApiDataInput in) {
            return new CppFuncBase$CppError(in);
        }

        public CppFuncBase$CppError[] newArray(int size) {
            return new CppFuncBase$CppError[size];
        }
    };
    /**
     * Negative code chosen by the factory; `isNoTimetables` matches on it, so each factory's code
     * must stay distinct and stable.
     */
    private final int id;
    private final String msg;
    /**
     * Detail merged into `msg` by `getMsg`; the resource-only constructor sets it to an empty
     * string, which `getMsg` treats as absent.
     */
    private final String optEmbeddText;

    /**
     * Each factory resolves its resource string at once through the three-argument constructor, so
     * the message is fixed in the locale active at creation.
     */
    public static CppFuncBase$CppError createNoJourneysFound(TaskErrors$TaskErrorDebugInfo debugInfo) {
        return new CppFuncBase$CppError(debugInfo, -1001, R$string.err_no_journeys_found);
    }

    public static CppFuncBase$CppError createStartDateOutOfRange(TaskErrors$TaskErrorDebugInfo debugInfo) {
        return new CppFuncBase$CppError(debugInfo, -1002, R$string.err_start_date_out_of_range);
    }

    public static CppFuncBase$CppError createWrongPath(TaskErrors$TaskErrorDebugInfo debugInfo) {
        return new CppFuncBase$CppError(debugInfo, -1003, R$string.err_wrong_path);
    }

    public static CppFuncBase$CppError createWrongPathFrom(TaskErrors$TaskErrorDebugInfo debugInfo) {
        return new CppFuncBase$CppError(debugInfo, -1004, R$string.err_wrong_path_from);
    }

    public static CppFuncBase$CppError createWrongPathTo(TaskErrors$TaskErrorDebugInfo debugInfo) {
        return new CppFuncBase$CppError(debugInfo, -1005, R$string.err_wrong_path_to);
    }

    public static CppFuncBase$CppError createWrongPathVia(TaskErrors$TaskErrorDebugInfo debugInfo) {
        return new CppFuncBase$CppError(debugInfo, -1006, R$string.err_wrong_path_via);
    }

    public static CppFuncBase$CppError createNoStopForGivenLocFound(TaskErrors$TaskErrorDebugInfo debugInfo) {
        return new CppFuncBase$CppError(debugInfo, -1007, R$string.err_no_stop_for_given_loc_found);
    }

    /**
     * Only some factories accept `optEmbeddText`; the others pass an empty string.
     */
    public static CppFuncBase$CppError createTimetableNotFound(TaskErrors$TaskErrorDebugInfo debugInfo, String optEmbeddText) {
        return new CppFuncBase$CppError(debugInfo, -1008, R$string.err_timetable_not_found, optEmbeddText);
    }

    public static CppFuncBase$CppError createNoTimetables(TaskErrors$TaskErrorDebugInfo debugInfo) {
        return new CppFuncBase$CppError(debugInfo, -1009, R$string.err_no_timetables);
    }

    public static CppFuncBase$CppError createErrorLoadingTt(TaskErrors$TaskErrorDebugInfo debugInfo, String optEmbeddText) {
        return new CppFuncBase$CppError(debugInfo, -1010, R$string.err_loading_tt, optEmbeddText);
    }

    public static CppFuncBase$CppError createTripNotFound(TaskErrors$TaskErrorDebugInfo debugInfo) {
        return new CppFuncBase$CppError(debugInfo, -1011, R$string.err_trip_not_found);
    }

    public static CppFuncBase$CppError createNoTripsFound(TaskErrors$TaskErrorDebugInfo debugInfo) {
        return new CppFuncBase$CppError(debugInfo, -1013, R$string.err_no_trips_found);
    }

    public static CppFuncBase$CppError createGroupPoiNotFound(TaskErrors$TaskErrorDebugInfo debugInfo) {
        return new CppFuncBase$CppError(debugInfo, -1017, R$string.err_group_poi_not_found);
    }

    public static CppFuncBase$CppError createMoveCgTempErrMove(TaskErrors$TaskErrorDebugInfo debugInfo, String optEmbeddText) {
        return new CppFuncBase$CppError(debugInfo, -1018, R$string.err_move_cg_temp_move, optEmbeddText);
    }

    public static CppFuncBase$CppError createMoveCgTempErrCrc(TaskErrors$TaskErrorDebugInfo debugInfo, String optEmbeddText) {
        return new CppFuncBase$CppError(debugInfo, -1019, R$string.err_move_cg_temp_crc, optEmbeddText);
    }

    /**
     * Delegates with an empty embed text, so `getMsg` returns the resource message alone.
     */
    public CppFuncBase$CppError(TaskErrors$TaskErrorDebugInfo debugInfo, int id, int msg) {
        this(debugInfo, id, msg, "");
    }

    public CppFuncBase$CppError(TaskErrors$TaskErrorDebugInfo debugInfo, int id, int msg, String optEmbeddText) {
        // The resource id is turned into text here through the global Android context, so that
        // context must be available before any error is built.
        this(debugInfo, id, GlobalContextLib.get().getAndroidContext().getString(msg), optEmbeddText);
    }

    public CppFuncBase$CppError(TaskErrors$TaskErrorDebugInfo debugInfo, int id, String msg, String optEmbeddText) {
        super(debugInfo);
        this.id = id;
        this.msg = msg;
        this.optEmbeddText = optEmbeddText;
    }

    public CppFuncBase$CppError(ApiDataIO$ApiDataInput in) {
        // Fields must be read in the same order `save` writes them: id, message, embed text. Data
        // from app versions older than 58 carry no message string, so the generic unknown-error
        // text is used and that read is skipped.
        super(in);
        this.id = in.readInt();
        if(in.getDataAppVersionCode() < 58) {
            this.msg = GlobalContextLib.get().getAndroidContext().getString(R$string.err_unknown_error);
        } else {
            this.msg = in.readString();
        }

        this.optEmbeddText = in.readString();
    }

    public void save(ApiDataIO$ApiDataOutput out, int appVersionCode) {
        // The superclass writes its part first, matching the stream constructor, which calls
        // `super(in)` before reading id.
        super.save(out, appVersionCode);
        out.write(this.id);
        out.write(this.msg);
        out.write(this.optEmbeddText);
    }

    public int getId() {
        return this.id;
    }

    /**
     * A null or empty embed text returns `msg` unchanged. Otherwise every `^d^` in `msg` is
     * replaced, e.g. "Timetable ^d^ missing" with "X" gives "Timetable X missing"; with no marker
     * the text is appended on a new line.
     */
    public String getMsg(TaskInterfaces$ITaskContext context) {
        if(!TextUtils.isEmpty(this.optEmbeddText)) {
            if(this.msg.indexOf("^d^") >= 0) {
                return this.msg.replace("^d^", this.optEmbeddText);
            }

            return this.msg + '\n' + this.optEmbeddText;
        } else {
            return this.msg;
        }
    }

    public static boolean isNoTimetables(TaskErrors$ITaskError error) {
        // The `instanceof` test guards the cast and also yields false for a null error.
        return error instanceof CppFuncBase$CppError && ((CppFuncBase$CppError)error).getId() == -1009;
    }
}
