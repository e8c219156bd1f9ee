/*
 * Keeps the saved state of the app's home-screen widgets of three kinds (station boards, train
 * details, journey searches) in three SparseArrays keyed by widget id, loads them from one file
 * when constructed, and rewrites that whole file asynchronously after each change. Each setter
 * stores an entry, redraws that widget through the matching provider with a locale-wrapped
 * context, then flushes; each delete only removes entries and flushes. setCurrentTrain pushes one
 * train result into every placed train widget. All public reads and writes synchronize on this
 * object, which is also the lock handed to the file descriptor. The nested data classes are
 * immutable snapshots that serialize their fields in a fixed order and skip fields missing from
 * older saved data.
 */
package com.bellenor.cd.app.common;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.SparseArray;

import com.bellenor.cd.api.cmn.CmnFindJourneys$FjJourney;
import com.bellenor.cd.api.cmn.CmnStations$GetStationTrainBoardResult;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParam;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailResult;
import com.bellenor.cd.api.cmn.CmnTrains$TrainDetail;
import com.bellenor.cd.api.cmn.CmnTrains$TrainHeader;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.common.FavHistDb.FjRecord;
import com.bellenor.cd.app.receiver.FjAppWidgetProvider;
import com.bellenor.cd.app.receiver.StationAppWidgetProvider;
import com.bellenor.cd.app.receiver.TrainAppWidgetProvider;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CustomContextWrapper;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.utils.FileUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;

public class AppWidgetsDb {
    /**
     * Android context taken from the global context once; it is used both for loading the file and
     * as the base of every locale-wrapped context.
     */
    private final Context context;
    private GlobalContext gct;
    /**
     * Describes the file "AppWidgetsDb.obj" to FileUtils; it is created before the array fields
     * below are initialized, and its lock is this database, the same monitor held by the
     * synchronized methods.
     */
    private final FileUtils.FileObjsStaticInfo info = new FileUtils.FileObjsStaticInfo(getLock(), "AppWidgetsDb.obj") {
        // Empty state, with no entry in any of the three arrays.
        @Override
        public void setDefaults() {
            stationAppWidgetDatas = new SparseArray<>();
            trainAppWidgetDatas = new SparseArray<>();
            fjAppWidgetDatas = new SparseArray<>();
        }

        // Reads the three arrays in the order writeObjects writes them: station, train, then
        // journey widgets.
        @Override
        public void readObjects(ApiDataIO$ApiDataInput stream) {
            stationAppWidgetDatas = readDatas(stream, StationAppWidgetData.CREATOR);
            trainAppWidgetDatas = readDatas(stream, TrainAppWidgetData.CREATOR);
            // Data saved with app version code 101 or lower has no journey-widget section, so
            // nothing is read for it and the journey array starts empty.
            if (stream.getDataAppVersionCode() <= 101)
                fjAppWidgetDatas = new SparseArray<>();
            else
                fjAppWidgetDatas = readDatas(stream, FjAppWidgetData.CREATOR);
        }

        // Always writes all three sections, so any file written now carries the journey section
        // that readObjects expects for newer version codes.
        @Override
        public void writeObjects(ApiDataIO$ApiDataOutput stream) {
            writeDatas(stream, stationAppWidgetDatas);
            writeDatas(stream, trainAppWidgetDatas);
            writeDatas(stream, fjAppWidgetDatas);
        }

        // Reads a count and then that many objects with the given creator, keying each by its own
        // widget id; a count of zero gives an empty array, and if two objects share a widget id
        // the later one replaces the earlier.
        private SparseArray readDatas(ApiDataIO$ApiDataInput stream, final ApiBase$ApiCreator creator) {
            SparseArray res = new SparseArray();
            int count = stream.readInt();
            for (int i = 0; i < count; i++) {
                // The creator decides the concrete class; each creator here builds a type that
                // implements IAppWidgetData, which makes the cast hold.
                IAppWidgetData data = (IAppWidgetData)stream.readObject(creator);
                res.put(data.getWidgetId(), data);
            }
            return res;
        }

        // Writes the entry count followed by each value; keys are not stored separately because
        // readDatas rebuilds them from getWidgetId.
        private void writeDatas(ApiDataIO$ApiDataOutput stream, SparseArray datas) {
            stream.write(datas.size());
            // valueAt walks a SparseArray in ascending key order, so entries are written sorted by
            // widget id.
            for (int i = 0; i < datas.size(); i++) {
                stream.write((ApiBase$IApiParcelable)datas.valueAt(i), 0);
            }
        }
    };

    /**
     * Each array maps a widget id to that widget's data object of one kind; entries are replaced
     * whole, since the data classes have only final fields.
     */
    private SparseArray stationAppWidgetDatas = new SparseArray();
    private SparseArray trainAppWidgetDatas = new SparseArray();
    private SparseArray fjAppWidgetDatas = new SparseArray();

    public AppWidgetsDb(GlobalContext gct) {
        this.context = gct.getAndroidContext();
        this.gct = gct;
        // Loading here, after all field initializers have run, lets arrays assigned by the info
        // callbacks stand; if loading ran earlier, the initializers of the three array fields
        // would reset them to empty.
        FileUtils.readObjsFromFile(context, info);
    }

    /**
     * Hands the whole file descriptor to an asynchronous write, so every change persists all three
     * arrays, not just the one that changed; callers update memory first so the written state
     * includes the change.
     */
    private void flushAsync() {
        FileUtils.writeObjsToFileAsync(info);
    }

    // General
    public synchronized ImmutableList<StationAppWidgetData> generateStationAppWidgetDatas() {
        // Returns a snapshot in ascending widget-id order; later changes to the database do not
        // alter the returned list.
        return convertToImmutableList(stationAppWidgetDatas);
    }
    public synchronized ImmutableList<TrainAppWidgetData> generateTrainAppWidgetDatas() {
        return convertToImmutableList(trainAppWidgetDatas);
    }
    public synchronized ImmutableList<FjAppWidgetData> generateFjAppWidgetDatas() {
        return convertToImmutableList(fjAppWidgetDatas);
    }
    /**
     * Returns null when the id has no entry, which SparseArray.get gives for a missing key.
     */
    public synchronized StationAppWidgetData getStationAppWidgetData(int widgetId) {
        return (StationAppWidgetData)stationAppWidgetDatas.get(widgetId);
    }
    public synchronized TrainAppWidgetData getTrainAppWidgetData(int widgetId) {
        return (TrainAppWidgetData)trainAppWidgetDatas.get(widgetId);
    }
    public synchronized FjAppWidgetData getFjAppWidgetData(int widgetId) {
        return (FjAppWidgetData)fjAppWidgetDatas.get(widgetId);
    }

    // Station
    public synchronized void setStationAppWidgetData(StationAppWidgetData data) {
        // Stores or replaces the entry for this widget id, then redraws that widget with the new
        // data before persisting.
        stationAppWidgetDatas.put(data.getWidgetId(), data);

        // Built from shared preferences so that widget texts are resolved with the locale kept
        // there.
        CustomContextWrapper wrpContext = createWrappedContextWtLocale();
        // The single-lines flag is passed as its own argument as well as inside data, so the
        // provider receives both.
        StationAppWidgetProvider.refreshGui(wrpContext, AppWidgetManager.getInstance(wrpContext), data.getWidgetId(), data.getTrainsSingleLines(), data);
        flushAsync();
    }
    /**
     * Removes the saved entries and flushes; no widget is redrawn here.
     */
    public synchronized void deleteStationAppWidgetData(int[] appWidgetIds) {
        deleteAppWidgetData(appWidgetIds, stationAppWidgetDatas);
    }

    // Train
    public synchronized void setTrainAppWidgetData(TrainAppWidgetData data) {
        // Same sequence as the station setter: store, redraw this one widget, then persist.
        trainAppWidgetDatas.put(data.getWidgetId(), data);

        CustomContextWrapper wrpContext = createWrappedContextWtLocale();
        TrainAppWidgetProvider.refreshGui(wrpContext, AppWidgetManager.getInstance(wrpContext), data.getWidgetId(), data);
        flushAsync();
    }
    public synchronized void deleteTrainAppWidgetData(int[] appWidgetIds) {
        deleteAppWidgetData(appWidgetIds, trainAppWidgetDatas);
    }
    /**
     * Replaces the data of every placed train widget with the given detail result, marked not
     * loading and stamped with timeStampUTC; when no train widget exists it does nothing, not even
     * clone the result or flush.
     */
    public synchronized void setCurrentTrain(CmnTrains$GetTrainDetailResult result, long timeStampUTC) {
        CustomContextWrapper wrpContext = createWrappedContextWtLocale();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(wrpContext);
        ComponentName widgetComponent = new ComponentName(wrpContext, TrainAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
        if (appWidgetIds.length > 0) {
            // The copy from cloneForWidget is made once, and the same object is stored in every
            // widget's entry.
            result = result.cloneForWidget(gct);

            CmnTrains$TrainDetail detail = result.getFirstDetail();
            CmnTrains$TrainHeader header = detail.getHeader();
            for (int i = 0; i < appWidgetIds.length; i++) {

                // Type, number, name, numIds and description come from the first detail's header
                // and detail, so every train widget shows that one train.
                TrainAppWidgetData data = new TrainAppWidgetData(appWidgetIds[i], result.getParam(),
                        header.getType(), header.getTrainId().getTrainNumber(), header.getName(), header.getNumIds(), detail.getTrainDesc(), false, result, timeStampUTC);
                trainAppWidgetDatas.put(data.getWidgetId(), data);

                TrainAppWidgetProvider.refreshGui(wrpContext, appWidgetManager, data.getWidgetId(), data);
            }
            // One flush after the loop writes all updated entries together.
            flushAsync();
        }
    }
    // Fj
    public synchronized void setFjAppWidgetData(FjAppWidgetData data) {
        fjAppWidgetDatas.put(data.getWidgetId(), data);

        CustomContextWrapper wrpContext = createWrappedContextWtLocale();
        FjAppWidgetProvider.refreshGui(wrpContext, AppWidgetManager.getInstance(wrpContext), data.getWidgetId(), data);
        flushAsync();
    }
    public synchronized void deleteFjAppWidgetData(int[] appWidgetIds) {
        deleteAppWidgetData(appWidgetIds, fjAppWidgetDatas);
    }


    /**
     * Removing an id that has no entry changes nothing; the file is still rewritten, even when the
     * id array is empty.
     */
    private void deleteAppWidgetData(int[] appWidgetIds, SparseArray datas) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            datas.delete(appWidgetIds[i]);
        }
        flushAsync();
    }

    /**
     * Built anew on each call from shared preferences, so a changed locale applies to the next
     * redraw.
     */
    private CustomContextWrapper createWrappedContextWtLocale() {
        return gct.getSharedPrefDb().createContextWrpWithLocale(context);
    }

    /**
     * Copies values in ascending key order into an immutable list; callers hold the lock, so the
     * array cannot change mid-copy.
     */
    private static ImmutableList convertToImmutableList(SparseArray datas) {
        ImmutableList.Builder<IAppWidgetData> b = ImmutableList.builder();
        for (int i = 0; i < datas.size(); i++) {
            b.add((IAppWidgetData)datas.valueAt(i));
        }
        return b.build();
    }

    /**
     * Returns this object, so the file descriptor and the synchronized methods share one monitor.
     */
    public Object getLock() { return this; }

    /**
     * Common shape of stored entries: each can be serialized and reports the widget id used as its
     * key.
     */
    public interface IAppWidgetData extends ApiBase$IApiParcelable {
        int getWidgetId();
    }

    /**
     * Immutable state of one station-board widget: station key and name, arrivals and single-lines
     * flags, a loading flag, and the last board result with its timestamp.
     */
    public static class StationAppWidgetData extends ApiBase$ApiParcelable implements IAppWidgetData {
        private final int widgetId;
        private final boolean trainsSingleLines;
        private final long stationKey;
        private final String stationName;
        private final boolean arrivals;
        private final boolean loading;
        private final CmnStations$GetStationTrainBoardResult result;
        private final long resultTimeStamp;

        public StationAppWidgetData(int widgetId, boolean trainsSingleLines, long stationKey, String stationName, boolean arrivals, boolean loading, CmnStations$GetStationTrainBoardResult result, long resultTimeStamp) {
            this.widgetId = widgetId;
            this.trainsSingleLines = trainsSingleLines;
            this.stationKey = stationKey;
            this.stationName = stationName;
            this.arrivals = arrivals;
            this.loading = loading;
            this.result = result;
            this.resultTimeStamp = resultTimeStamp;
        }

        /**
         * Reads fields in exactly the order save writes them; changing either order alone makes
         * stored files unreadable.
         */
        public StationAppWidgetData(ApiDataIO$ApiDataInput stream) {
            widgetId = stream.readInt();
            trainsSingleLines = stream.readBoolean();
            stationKey = stream.readLong();
            stationName = stream.readString();
            arrivals = stream.readBoolean();
            loading = stream.readBoolean();
            // The result is optional on the stream, so it is null when none was saved.
            result = (CmnStations$GetStationTrainBoardResult)stream.readOptObject(CmnStations$GetStationTrainBoardResult.CREATOR);
            resultTimeStamp = stream.readLong();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput stream, int flags) {
            stream.write(widgetId);
            stream.write(trainsSingleLines);
            stream.write(stationKey);
            stream.write(stationName);
            stream.write(arrivals);
            stream.write(loading);
            stream.writeOpt(result, flags);
            stream.write(resultTimeStamp);
        }

        public int getWidgetId() { return widgetId; }

        public boolean getTrainsSingleLines() { return trainsSingleLines; }

        public long getStationKey() { return stationKey; }

        public String getStationName() { return stationName; }

        public boolean getArrivals() { return arrivals; }

        public boolean getLoading() { return loading; }

        public CmnStations$GetStationTrainBoardResult getResult() { return result; }

        public long getResultTimeStamp() { return resultTimeStamp; }

        /**
         * Copies everything but the loading flag, leaving the previous result and its timestamp in
         * place.
         */
        public StationAppWidgetData clone(boolean loading) {
            return new StationAppWidgetData(widgetId, trainsSingleLines, stationKey, stationName, arrivals, loading, result, resultTimeStamp);
        }

        /**
         * Replaces loading, result and timestamp while keeping the widget's station settings.
         */
        public StationAppWidgetData clone(boolean loading, CmnStations$GetStationTrainBoardResult result, long resultTimeStamp) {
            return new StationAppWidgetData(widgetId, trainsSingleLines, stationKey, stationName, arrivals, loading, result, resultTimeStamp);
        }

        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<StationAppWidgetData>() {
            public StationAppWidgetData create(ApiDataIO$ApiDataInput stream) { return new StationAppWidgetData(stream); }
            public StationAppWidgetData[] newArray(int size) { return new StationAppWidgetData[size]; }
        };
    }

    /**
     * Immutable state of one train widget: the detail request parameter, header texts, a loading
     * flag, and the last detail result with its timestamp.
     */
    public static class TrainAppWidgetData extends ApiBase$ApiParcelable implements IAppWidgetData {
        private final int widgetId;
        private final CmnTrains$GetTrainDetailParam param;
        private final String type;
        private final String number;
        private final String name;
        private final String numIds;
        private final String desc;
        private final boolean loading;

        private final CmnTrains$GetTrainDetailResult result;
        private final long resultTimeStamp;

        public TrainAppWidgetData(int widgetId, CmnTrains$GetTrainDetailParam param, String type, String number, String name, String numIds, String desc, boolean loading, CmnTrains$GetTrainDetailResult result, long resultTimeStamp) {
            this.widgetId = widgetId;
            this.param = param;
            this.type = type;
            this.number = number;
            this.name = name;
            this.numIds = numIds;
            this.desc = desc;
            this.loading = loading;
            this.result = result;
            this.resultTimeStamp = resultTimeStamp;
        }

        /**
         * Mirror of save's write order; numIds is the only field gated by version here.
         */
        public TrainAppWidgetData(ApiDataIO$ApiDataInput stream) {
            widgetId = stream.readInt();
            param = (CmnTrains$GetTrainDetailParam)stream.readParcelableWithName();
            type = stream.readString();
            number = stream.readString();
            name = stream.readString();
            // Data saved before app version code 306 has no numIds string, so an empty string is
            // used and nothing is read for it.
            numIds = stream.getDataAppVersionCode() < 306 ? "" : stream.readString();
            desc = stream.readString();
            loading = stream.readBoolean();
            // The result is optional on the stream and is null when none was saved.
            result = (CmnTrains$GetTrainDetailResult)stream.readOptObject(CmnTrains$GetTrainDetailResult.CREATOR);
            resultTimeStamp = stream.readLong();
        }

        /**
         * Always writes numIds, so files saved now are read in full by the version-gated stream
         * constructor.
         */
        @Override
        public void save(ApiDataIO$ApiDataOutput stream, int flags) {
            stream.write(widgetId);
            stream.writeWithName(param, flags);
            stream.write(type);
            stream.write(number);
            stream.write(name);
            stream.write(numIds);
            stream.write(desc);
            stream.write(loading);
            stream.writeOpt(result, flags);
            stream.write(resultTimeStamp);
        }

        public int getWidgetId() { return widgetId; }

        public CmnTrains$GetTrainDetailParam getParam() { return param; }

        public String getType() { return type; }

        public String getNumber() { return number; }

        public String getNumIds() { return numIds; }

        public String getName() { return name; }

        public String getDesc() { return desc; }

        public boolean getLoading() { return loading; }

        public CmnTrains$GetTrainDetailResult getResult() { return result; }

        public long getResultTimeStamp() { return resultTimeStamp; }

        public TrainAppWidgetData clone(boolean loading) {
            return new TrainAppWidgetData(widgetId, param, type, number, name, numIds, desc, loading, result, resultTimeStamp);
        }

        public TrainAppWidgetData clone(boolean loading, CmnTrains$GetTrainDetailResult result, long resultTimeStamp) {
            // With a non-null result its own parameter replaces the stored one; with a null result
            // the old parameter is kept.
            return new TrainAppWidgetData(widgetId, result != null ? result.getParam() : param, type, number, name, numIds, desc, loading, result, resultTimeStamp);
        }

        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<TrainAppWidgetData>() {
            public TrainAppWidgetData create(ApiDataIO$ApiDataInput stream) { return new TrainAppWidgetData(stream); }
            public TrainAppWidgetData[] newArray(int size) { return new TrainAppWidgetData[size]; }
        };

        /**
         * True when a valid result exists, no next stop remains (negative index), and the last
         * stop's valid time is already past; the short-circuit order keeps getFirstDetail from
         * being called on a null or invalid result. Example: next stop index -1 with the last stop
         * at 10:00 gives true at 10:05 and false at 09:55.
         */
        public boolean isTrainGone() {
            return result != null
                    && result.isValidResult()
                    && result.getFirstDetail().getNextStopInd() < 0
                    && result.getFirstDetail().getStops().get(result.getFirstDetail().getStops().size() - 1).getDateTime2Valid().isBeforeNow();
        }
    }

    /**
     * Immutable state of one journey-search widget, with public final fields: the saved search
     * record, the current journeys, an error, paging flags for earlier and later journeys, and
     * their start-time offsets.
     */
    public static class FjAppWidgetData extends ApiBase$ApiParcelable implements IAppWidgetData {
        public final int widgetId;
        public final FjRecord record;
        public final boolean loading;
        public final DateTime searchDateTime;
        public final ImmutableList<CmnFindJourneys$FjJourney> journeys;
        public final TaskErrors$ITaskError error;
        public final int handle;
        public final String wasInfo;
        public final boolean loadingPrev;
        public final boolean loadingNext;
        public final boolean noPreviousJourneys;
        public final boolean noNextJourneys;
        public final int prevUsableJourneysStartTimeOffset;
        public final int nextUsableJourneysStartTimeOffset;

        public final long resultTimeStamp;

        public FjAppWidgetData(int widgetId, FjRecord record, boolean loading) {
            // Fresh widget: earliest UTC date as search time, no journeys, no error, handle 0, no
            // info, all paging flags false, both offsets 0 and timestamp 0.
            this(widgetId, record, loading, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC, ImmutableList.of(), null, 0, null, false, false, false, false, 0, 0, 0);
        }
        private FjAppWidgetData(int widgetId, FjRecord record, boolean loading, DateTime searchDateTime, ImmutableList journeys, TaskErrors$ITaskError error,
                                int handle, String wasInfo, boolean loadingPrev, boolean loadingNext, boolean noPreviousJourneys, boolean noNextJourneys,
                                int prevUsableJourneysStartTimeOffset, int nextUsableJourneysStartTimeOffset, long resultTimeStamp) {
            this.widgetId = widgetId;
            this.record = record;
            this.loading = loading;
            this.searchDateTime = searchDateTime;
            this.journeys = journeys;
            this.error = error;
            this.handle = handle;
            this.wasInfo = wasInfo;
            this.loadingPrev = loadingPrev;
            this.loadingNext = loadingNext;
            this.noPreviousJourneys = noPreviousJourneys;
            this.noNextJourneys = noNextJourneys;
            this.prevUsableJourneysStartTimeOffset = prevUsableJourneysStartTimeOffset;
            this.nextUsableJourneysStartTimeOffset = nextUsableJourneysStartTimeOffset;
            this.resultTimeStamp = resultTimeStamp;
        }

        /**
         * Reads in save's order; wasInfo and the two offsets are read only when the stored version
         * contains them.
         */
        public FjAppWidgetData(ApiDataIO$ApiDataInput stream) {
            widgetId = stream.readInt();
            record = (FjRecord)stream.readObject(FjRecord.CREATOR);
            loading = stream.readBoolean();
            searchDateTime = stream.readDateTime();
            journeys = stream.readImmutableList(CmnFindJourneys$FjJourney.CREATOR);
            error = (TaskErrors$ITaskError)stream.readOptParcelableWithName();
            handle = stream.readInt();
            // Before version code 230 no info string was stored, so it becomes null.
            wasInfo = stream.getDataAppVersionCode() < 230 ? null : stream.readOptString();
            loadingPrev = stream.readBoolean();
            loadingNext = stream.readBoolean();
            noPreviousJourneys = stream.readBoolean();
            noNextJourneys = stream.readBoolean();
            // Version code 217 or lower stored no offsets; both become 0, the same as a fresh
            // widget.
            if (stream.getDataAppVersionCode() <= 217) {
                prevUsableJourneysStartTimeOffset = 0;
                nextUsableJourneysStartTimeOffset = 0;
            } else {
                prevUsableJourneysStartTimeOffset = stream.readInt();
                nextUsableJourneysStartTimeOffset = stream.readInt();
            }
            resultTimeStamp = stream.readLong();
        }

        /**
         * Writes every field unconditionally, including info and both offsets, in the order the
         * stream constructor reads them.
         */
        @Override
        public void save(ApiDataIO$ApiDataOutput stream, int flags) {
            stream.write(widgetId);
            stream.write(record, flags);
            stream.write(loading);
            stream.write(searchDateTime);
            stream.write(journeys, flags);
            stream.writeOptWithName(error, flags);
            stream.write(handle);
            stream.writeOpt(wasInfo);
            stream.write(loadingPrev);
            stream.write(loadingNext);
            stream.write(noPreviousJourneys);
            stream.write(noNextJourneys);
            stream.write(prevUsableJourneysStartTimeOffset);
            stream.write(nextUsableJourneysStartTimeOffset);
            stream.write(resultTimeStamp);
        }

        public int getWidgetId() { return widgetId; }

        /**
         * Changes only the three loading flags and keeps all results.
         */
        public FjAppWidgetData clone(boolean loading, boolean loadingPrev, boolean loadingNext) {
            return new FjAppWidgetData(widgetId, record, loading, searchDateTime, journeys, error, handle, wasInfo, loadingPrev, loadingNext,
                    noPreviousJourneys, noNextJourneys, prevUsableJourneysStartTimeOffset, nextUsableJourneysStartTimeOffset, resultTimeStamp);
        }

        /**
         * Also replaces the two flags that mark no earlier or later journeys.
         */
        public FjAppWidgetData clone(boolean loading, boolean loadingPrev, boolean loadingNext, boolean noPreviousJourneys, boolean noNextJourneys) {
            return new FjAppWidgetData(widgetId, record, loading, searchDateTime, journeys, error, handle, wasInfo, loadingPrev, loadingNext,
                    noPreviousJourneys, noNextJourneys, prevUsableJourneysStartTimeOffset, nextUsableJourneysStartTimeOffset, resultTimeStamp);
        }

        /**
         * Replaces all fields except widget id and record, so the widget keeps its search while
         * taking a new result.
         */
        public FjAppWidgetData clone(boolean loading, DateTime searchDateTime, ImmutableList journeys, TaskErrors$ITaskError error,
                                     int handle, String wasInfo, boolean loadingPrev, boolean loadingNext, boolean noPreviousJourneys, boolean noNextJourneys,
                                     int prevUsableJourneysStartTimeOffset, int nextUsableJourneysStartTimeOffset, long resultTimeStamp) {
            return new FjAppWidgetData(widgetId, record, loading, searchDateTime, journeys, error, handle, wasInfo, loadingPrev, loadingNext,
                    noPreviousJourneys, noNextJourneys, prevUsableJourneysStartTimeOffset, nextUsableJourneysStartTimeOffset, resultTimeStamp);
        }

        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<FjAppWidgetData>() {
            public FjAppWidgetData create(ApiDataIO$ApiDataInput stream) { return new FjAppWidgetData(stream); }
            public FjAppWidgetData[] newArray(int size) { return new FjAppWidgetData[size]; }
        };
    }
}
