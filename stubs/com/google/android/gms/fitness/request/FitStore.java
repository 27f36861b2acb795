// Storage of the Google Fit stand-in (play-services-fitness is not served and its server is not
// here): not a library class. Keeps every data point (data type, data source, start/end, values by
// field), every session (id, name, activity, start/end, app package) and the app's custom data
// types in one JSON file on the device, filesDir/fit-store.json, and answers the clients' reads
// from it: raw reads, aggregates into buckets by time, activity type, activity segment or session,
// and session reads with their data sets.
package com.google.android.gms.fitness.request;

import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.fitness.result.SessionReadResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Nothing here checks an account, a granted scope or a permission before a read or write, whereas
 * the Fit service answers only within the access the user granted. Every app's stored points can
 * be read through these methods.
 */
public final class FitStore {

    private static final String FILE_NAME = "fit-store.json";
    /** The platform's own package: its derived streams (e.g. estimated_steps) merge every app's data. */
    private static final String PLATFORM_PACKAGE = "com.google.android.gms";
    private static final TimeUnit MS = TimeUnit.MILLISECONDS;

    private static final DataType[] BUILT_IN_TYPES = {
            DataType.TYPE_STEP_COUNT_DELTA, DataType.TYPE_ACTIVITY_SEGMENT, DataType.TYPE_SLEEP_SEGMENT,
            DataType.TYPE_CALORIES_EXPENDED, DataType.TYPE_HEART_RATE_BPM, DataType.TYPE_LOCATION_SAMPLE,
            DataType.TYPE_DISTANCE_DELTA, DataType.TYPE_SPEED, DataType.TYPE_HEIGHT, DataType.TYPE_WEIGHT,
            DataType.TYPE_BODY_FAT_PERCENTAGE, DataType.TYPE_WORKOUT_EXERCISE, DataType.TYPE_MOVE_MINUTES,
            DataType.TYPE_HEART_POINTS, DataType.AGGREGATE_HEART_POINTS, DataType.AGGREGATE_ACTIVITY_SUMMARY,
            DataType.AGGREGATE_HEART_RATE_SUMMARY, DataType.AGGREGATE_WEIGHT_SUMMARY,
            DataType.AGGREGATE_BODY_FAT_PERCENTAGE_SUMMARY};

    private static final Object LOCK = new Object();
    private static String cachedPath;
    private static long cachedModified;
    private static long cachedLength;
    private static Model cachedModel;

    private FitStore() {
    }

    private static final class StoredSession {
        final Session session;
        final String appPackage;

        StoredSession(Session session, String appPackage) {
            this.session = session;
            this.appPackage = appPackage;
        }
    }

    private static final class Model {
        final List<DataPoint> points = new ArrayList<>();
        final List<StoredSession> sessions = new ArrayList<>();
        final List<DataType> customTypes = new ArrayList<>();
    }

    // ---- HistoryClient -------------------------------------------------------------------------

    public static DataReadResponse readData(Context context, DataReadRequest request) {
        synchronized (LOCK) {
            Model model = load(context);
            long start = request.startMillis;
            long end = request.endMillis;

            List<DataSet> dataSets = new ArrayList<>();
            for (DataType type : request.dataTypes) {
                dataSets.add(detailed(sourceOf(type, "merged"), pointsOf(model, type), start, end, request.limit));
            }
            for (DataSource source : request.dataSources) {
                dataSets.add(detailed(source, pointsOf(model, source), start, end, request.limit));
            }

            List<Bucket> buckets = new ArrayList<>();
            List<List<DataPoint>> inputs = new ArrayList<>();
            for (Object input : request.aggregateInputs) {
                inputs.add(input instanceof DataSource
                        ? pointsOf(model, (DataSource) input) : pointsOf(model, (DataType) input));
            }
            if (!request.aggregateInputs.isEmpty()) {
                switch (request.bucketType) {
                    case Bucket.TYPE_TIME:
                        if (request.bucketMillis > 0) {
                            for (long t = start; t < end; t += request.bucketMillis) {
                                long bucketEnd = Math.min(t + request.bucketMillis, end);
                                buckets.add(bucket(inputs, request, t, bucketEnd, intervals(t, bucketEnd),
                                        null, null, Bucket.TYPE_TIME));
                            }
                        }
                        break;
                    case Bucket.TYPE_ACTIVITY_TYPE:
                        buckets.addAll(activityTypeBuckets(model, inputs, request, start, end));
                        break;
                    case Bucket.TYPE_ACTIVITY_SEGMENT:
                        for (DataPoint segment : clippedSegments(model, start, end)) {
                            long s = segment.getStartTime(MS);
                            long e = segment.getEndTime(MS);
                            if (e - s >= request.bucketMillis) {
                                buckets.add(bucket(inputs, request, s, e, intervals(s, e), null,
                                        segment.getValue(Field.FIELD_ACTIVITY).asActivity(),
                                        Bucket.TYPE_ACTIVITY_SEGMENT));
                            }
                        }
                        break;
                    case Bucket.TYPE_SESSION:
                        for (StoredSession stored : sortedSessions(model)) {
                            Session session = stored.session;
                            long s = Math.max(session.getStartTime(MS), start);
                            long e = Math.min(session.getEndTime(MS), end);
                            if (e > s && session.getEndTime(MS) - session.getStartTime(MS) >= request.bucketMillis) {
                                buckets.add(bucket(inputs, request, s, e, intervals(s, e), session,
                                        session.getActivity(), Bucket.TYPE_SESSION));
                            }
                        }
                        break;
                    // A request with aggregates but no bucketing strategy gets no buckets here,
                    // whereas the library's request builder refuses such a request. A time bucket
                    // of zero length likewise yields none.
                    default:
                        break;
                }
            }
            return new DataReadResponse(dataSets, buckets, Status.RESULT_SUCCESS);
        }
    }

    public static void insertData(Context context, DataSet dataSet) {
        synchronized (LOCK) {
            Model model = load(context);
            model.points.addAll(dataSet.getDataPoints());
            save(context, model);
        }
    }

    /** Replaces the data set's source's points in the interval with the data set's points. */
    public static void updateData(Context context, DataUpdateRequest request) {
        synchronized (LOCK) {
            Model model = load(context);
            DataSource source = request.dataSet.getDataSource();
            Iterator<DataPoint> it = model.points.iterator();
            while (it.hasNext()) {
                DataPoint point = it.next();
                if (point.getOriginalDataSource().equals(source)
                        && inRange(point, request.startMillis, request.endMillis)) {
                    it.remove();
                }
            }
            model.points.addAll(request.dataSet.getDataPoints());
            save(context, model);
        }
    }

    /** Deletes the calling app's points of the request's types in the interval. */
    public static void deleteData(Context context, DataDeleteRequest request) {
        synchronized (LOCK) {
            Model model = load(context);
            Iterator<DataPoint> it = model.points.iterator();
            while (it.hasNext()) {
                DataPoint point = it.next();
                if (request.dataTypes.contains(point.getDataType())
                        && context.getPackageName().equals(point.getOriginalDataSource().getAppPackageName())
                        && inRange(point, request.startMillis, request.endMillis)) {
                    it.remove();
                }
            }
            save(context, model);
        }
    }

    // ---- SessionsClient ------------------------------------------------------------------------

    public static SessionReadResponse readSession(Context context, SessionReadRequest request) {
        synchronized (LOCK) {
            Model model = load(context);
            List<Session> sessions = new ArrayList<>();
            Map<Session, List<DataSet>> dataSets = new HashMap<>();
            for (StoredSession stored : sortedSessions(model)) {
                Session session = stored.session;
                long s = session.getStartTime(MS);
                long e = session.getEndTime(MS);
                if (!(s < request.endMillis && e > request.startMillis)) continue;
                if (!request.allApps && !context.getPackageName().equals(stored.appPackage)) continue;
                if (request.sessionId != null && !request.sessionId.equals(session.getIdentifier())) continue;
                // Without includeSleepSessions() a read returns activity sessions only; with it, sleep ones.
                if (isSleep(session.getActivity()) != request.sleepSessions) continue;
                sessions.add(session);
                List<DataSet> sets = new ArrayList<>();
                for (DataType type : request.dataTypes) {
                    Map<DataSource, List<DataPoint>> bySource = new LinkedHashMap<>();
                    for (DataPoint point : sorted(pointsOf(model, type))) {
                        if (inRange(point, s, e)) {
                            List<DataPoint> list = bySource.get(point.getOriginalDataSource());
                            if (list == null) {
                                list = new ArrayList<>();
                                bySource.put(point.getOriginalDataSource(), list);
                            }
                            list.add(point);
                        }
                    }
                    for (Map.Entry<DataSource, List<DataPoint>> entry : bySource.entrySet()) {
                        DataSet.Builder builder = DataSet.builder(entry.getKey());
                        for (DataPoint point : entry.getValue()) builder.add(point);
                        sets.add(builder.build());
                    }
                }
                dataSets.put(session, sets);
            }
            return new SessionReadResponse(sessions, dataSets, Status.RESULT_SUCCESS);
        }
    }

    /** Records the session for the calling app, replacing one of the same identifier. */
    public static void insertSession(Context context, SessionInsertRequest request) {
        synchronized (LOCK) {
            Model model = load(context);
            String app = context.getPackageName();
            Iterator<StoredSession> it = model.sessions.iterator();
            while (it.hasNext()) {
                StoredSession stored = it.next();
                if (stored.appPackage.equals(app)
                        && stored.session.getIdentifier().equals(request.session.getIdentifier())) {
                    it.remove();
                }
            }
            model.sessions.add(new StoredSession(request.session, app));
            save(context, model);
        }
    }

    // ---- ConfigClient --------------------------------------------------------------------------

    /** The custom data type of this name, or null when it was never created. */
    public static DataType readDataType(Context context, String name) {
        synchronized (LOCK) {
            for (DataType type : load(context).customTypes) {
                if (type.getName().equals(name)) return type;
            }
            return null;
        }
    }

    /** Creates the custom data type, or returns the one already created under that name. */
    public static DataType createCustomDataType(Context context, DataTypeCreateRequest request) {
        // There is no check that the name starts with the app's package name, which the service
        // requires. A name that is already taken returns the stored type even when its fields
        // differ, where the service reports a conflict.
        synchronized (LOCK) {
            Model model = load(context);
            for (DataType type : model.customTypes) {
                if (type.getName().equals(request.name)) return type;
            }
            DataType type = new DataType(request.name, request.fields.toArray(new Field[0]));
            model.customTypes.add(type);
            save(context, model);
            return type;
        }
    }

    // ---- reads ---------------------------------------------------------------------------------

    private static DataSource sourceOf(DataType type, String stream) {
        return new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_DERIVED)
                .setAppPackageName(PLATFORM_PACKAGE).setStreamName(stream).build();
    }

    private static List<DataPoint> pointsOf(Model model, DataType type) {
        List<DataPoint> result = new ArrayList<>();
        for (DataPoint point : model.points) {
            if (point.getDataType().getName().equals(type.getName())) result.add(point);
        }
        return result;
    }

    /**
     * The points of this source. A platform-derived source with no points of its own (such as
     * com.google.android.gms estimated_steps) is the merged stream: every source's points of its type.
     */
    private static List<DataPoint> pointsOf(Model model, DataSource source) {
        List<DataPoint> exact = new ArrayList<>();
        for (DataPoint point : model.points) {
            if (point.getOriginalDataSource().equals(source)) exact.add(point);
        }
        if (exact.isEmpty() && source.getType() == DataSource.TYPE_DERIVED
                && PLATFORM_PACKAGE.equals(source.getAppPackageName())) {
            return pointsOf(model, source.getDataType());
        }
        return exact;
    }

    private static DataSet detailed(DataSource source, List<DataPoint> points, long start, long end, int limit) {
        List<DataPoint> inRange = new ArrayList<>();
        for (DataPoint point : sorted(points)) {
            if (inRange(point, start, end)) inRange.add(point);
        }
        if (limit > 0 && inRange.size() > limit) {
            inRange = inRange.subList(inRange.size() - limit, inRange.size());
        }
        DataSet.Builder builder = DataSet.builder(source);
        for (DataPoint point : inRange) builder.add(point);
        return builder.build();
    }

    /** A bucket with one aggregated data set per aggregate asked for (inputs: each one's points). */
    private static Bucket bucket(List<List<DataPoint>> inputs, DataReadRequest request, long start, long end,
                                 List<long[]> intervals, Session session, String activity, int bucketType) {
        List<DataSet> sets = new ArrayList<>();
        for (int i = 0; i < inputs.size(); i++) {
            sets.add(aggregate(inputs.get(i), request.aggregateOutputs.get(i), intervals, start, end));
        }
        return new Bucket(start, end, session, activity, sets, bucketType);
    }

    /** Activity segments overlapping [start, end], cut to it, in time order. */
    private static List<DataPoint> clippedSegments(Model model, long start, long end) {
        List<DataPoint> result = new ArrayList<>();
        for (DataPoint segment : sorted(pointsOf(model, DataType.TYPE_ACTIVITY_SEGMENT))) {
            long s = Math.max(pointStart(segment), start);
            long e = Math.min(segment.getEndTime(MS), end);
            if (e > s) {
                result.add(DataPoint.builder(segment.getOriginalDataSource())
                        .setActivityField(Field.FIELD_ACTIVITY, segment.getValue(Field.FIELD_ACTIVITY).asActivity())
                        .setTimeInterval(s, e, MS).build());
            }
        }
        return result;
    }

    /** One bucket per activity whose segments in the range last at least the minimum duration. */
    private static List<Bucket> activityTypeBuckets(Model model, List<List<DataPoint>> inputs,
                                                    DataReadRequest request, long start, long end) {
        Map<String, List<long[]>> byActivity = new LinkedHashMap<>();
        for (DataPoint segment : clippedSegments(model, start, end)) {
            String activity = segment.getValue(Field.FIELD_ACTIVITY).asActivity();
            List<long[]> list = byActivity.get(activity);
            if (list == null) {
                list = new ArrayList<>();
                byActivity.put(activity, list);
            }
            list.add(new long[]{segment.getStartTime(MS), segment.getEndTime(MS)});
        }
        List<Bucket> buckets = new ArrayList<>();
        for (Map.Entry<String, List<long[]>> entry : byActivity.entrySet()) {
            long total = 0;
            long first = Long.MAX_VALUE;
            long last = Long.MIN_VALUE;
            for (long[] interval : entry.getValue()) {
                total += interval[1] - interval[0];
                first = Math.min(first, interval[0]);
                last = Math.max(last, interval[1]);
            }
            if (total >= request.bucketMillis) {
                buckets.add(bucket(inputs, request, first, last, entry.getValue(), null, entry.getKey(),
                        Bucket.TYPE_ACTIVITY_TYPE));
            }
        }
        Collections.sort(buckets, new Comparator<Bucket>() {
            @Override
            public int compare(Bucket a, Bucket b) {
                return Long.compare(a.getStartTime(MS), b.getStartTime(MS));
            }
        });
        return buckets;
    }

    /**
     * Aggregates the input points falling in the intervals into one data set of the output type:
     * sums (prorated by overlap) for deltas, average/max/min for summaries, and per activity the
     * duration and segment count for the activity summary. Empty when no point falls inside.
     */
    private static DataSet aggregate(List<DataPoint> points, DataType output, List<long[]> intervals,
                                     long start, long end) {
        DataSource source = sourceOf(output, "aggregated");
        DataSet.Builder set = DataSet.builder(source);
        List<Field> outFields = output.getFields();

        if (output.equals(DataType.AGGREGATE_ACTIVITY_SUMMARY)) {
            Map<String, long[]> perActivity = new LinkedHashMap<>();   // {duration, segments}
            for (DataPoint point : sorted(points)) {
                long overlap = overlapMillis(point, intervals);
                if (overlap <= 0) continue;
                String activity = point.getValue(Field.FIELD_ACTIVITY).asActivity();
                long[] sums = perActivity.get(activity);
                if (sums == null) {
                    sums = new long[2];
                    perActivity.put(activity, sums);
                }
                sums[0] += overlap;
                sums[1]++;
            }
            for (Map.Entry<String, long[]> entry : perActivity.entrySet()) {
                set.add(DataPoint.builder(source)
                        .setActivityField(Field.FIELD_ACTIVITY, entry.getKey())
                        .setField(Field.FIELD_DURATION, (int) entry.getValue()[0])
                        .setField(Field.FIELD_NUM_SEGMENTS, (int) entry.getValue()[1])
                        .setTimeInterval(start, end, MS).build());
            }
            return set.build();
        }

        if (outFields.contains(Field.FIELD_AVERAGE)) {
            float sum = 0;
            float max = -Float.MAX_VALUE;
            float min = Float.MAX_VALUE;
            int count = 0;
            for (DataPoint point : points) {
                if (fraction(point, intervals) <= 0) continue;
                Field input = point.getDataType().getFields().get(0);
                float value = point.getValue(input).asFloat();
                sum += value;
                max = Math.max(max, value);
                min = Math.min(min, value);
                count++;
            }
            if (count > 0) {
                set.add(DataPoint.builder(source)
                        .setField(Field.FIELD_AVERAGE, sum / count)
                        .setField(Field.FIELD_MAX, max)
                        .setField(Field.FIELD_MIN, min)
                        .setTimeInterval(start, end, MS).build());
            }
            return set.build();
        }

        // Sums: each field of the output summed over the input points, prorated by overlap; the
        // heart points summary also sums the time those points cover.
        double[] sums = new double[outFields.size()];
        boolean any = false;
        for (DataPoint point : points) {
            double fraction = fraction(point, intervals);
            if (fraction <= 0) continue;
            any = true;
            for (int i = 0; i < outFields.size(); i++) {
                Field field = outFields.get(i);
                if (point.getDataType().getFields().contains(field)) {
                    sums[i] += point.getValue(field).asFloat() * fraction;
                } else if (field.equals(Field.FIELD_DURATION)) {
                    sums[i] += overlapMillis(point, intervals);
                }
            }
        }
        if (any) {
            DataPoint.Builder builder = DataPoint.builder(source).setTimeInterval(start, end, MS);
            for (int i = 0; i < outFields.size(); i++) {
                Field field = outFields.get(i);
                if (field.getFormat() == Field.FORMAT_INT32) {
                    builder.setField(field, (int) Math.round(sums[i]));
                } else {
                    builder.setField(field, (float) sums[i]);
                }
            }
            set.add(builder.build());
        }
        return set.build();
    }

    // ---- time helpers --------------------------------------------------------------------------

    private static List<long[]> intervals(long start, long end) {
        List<long[]> list = new ArrayList<>();
        list.add(new long[]{start, end});
        return list;
    }

    /** Start of a point's interval; its timestamp for an instantaneous point. */
    private static long pointStart(DataPoint point) {
        long start = point.getStartTime(MS);
        return start == 0 ? point.getEndTime(MS) : start;
    }

    /** Whether the point lies in [start, end]: an instant inside it, or an interval overlapping it. */
    private static boolean inRange(DataPoint point, long start, long end) {
        long s = pointStart(point);
        long e = point.getEndTime(MS);
        if (s == e) return s >= start && s <= end;
        return s < end && e > start;
    }

    private static long overlapMillis(DataPoint point, List<long[]> intervals) {
        long s = pointStart(point);
        long e = point.getEndTime(MS);
        long total = 0;
        for (long[] interval : intervals) {
            total += Math.max(0, Math.min(e, interval[1]) - Math.max(s, interval[0]));
        }
        return total;
    }

    /** The share of the point inside the intervals (half-open, so a point counts in one bucket). */
    private static double fraction(DataPoint point, List<long[]> intervals) {
        long s = pointStart(point);
        long e = point.getEndTime(MS);
        if (s == e) {
            for (long[] interval : intervals) {
                if (s >= interval[0] && s < interval[1]) return 1.0;
            }
            return 0.0;
        }
        return Math.min(1.0, overlapMillis(point, intervals) / (double) (e - s));
    }

    private static List<DataPoint> sorted(List<DataPoint> points) {
        List<DataPoint> copy = new ArrayList<>(points);
        Collections.sort(copy, new Comparator<DataPoint>() {
            @Override
            public int compare(DataPoint a, DataPoint b) {
                int c = Long.compare(pointStart(a), pointStart(b));
                return c != 0 ? c : Long.compare(a.getEndTime(MS), b.getEndTime(MS));
            }
        });
        return copy;
    }

    private static List<StoredSession> sortedSessions(Model model) {
        List<StoredSession> copy = new ArrayList<>(model.sessions);
        Collections.sort(copy, new Comparator<StoredSession>() {
            @Override
            public int compare(StoredSession a, StoredSession b) {
                return Long.compare(a.session.getStartTime(MS), b.session.getStartTime(MS));
            }
        });
        return copy;
    }

    private static boolean isSleep(String activity) {
        return activity != null && (activity.equals("sleep") || activity.startsWith("sleep."));
    }

    // ---- the JSON file -------------------------------------------------------------------------

    private static File file(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    private static Model load(Context context) {
        File file = file(context);
        if (file.getAbsolutePath().equals(cachedPath) && file.lastModified() == cachedModified
                && file.length() == cachedLength && cachedModel != null) {
            return cachedModel;
        }
        Model model = new Model();
        if (file.exists()) {
            try {
                JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                JSONArray types = root.optJSONArray("types");
                for (int i = 0; types != null && i < types.length(); i++) {
                    JSONObject t = types.getJSONObject(i);
                    JSONArray names = t.getJSONArray("fields");
                    List<Field> fields = new ArrayList<>();
                    for (int j = 0; j < names.length(); j++) {
                        Field field = knownField(names.getString(j));
                        if (field != null) fields.add(field);
                    }
                    model.customTypes.add(new DataType(t.getString("name"), fields.toArray(new Field[0])));
                }
                JSONArray points = root.optJSONArray("points");
                for (int i = 0; points != null && i < points.length(); i++) {
                    DataPoint point = readPoint(points.getJSONObject(i), model);
                    if (point != null) model.points.add(point);
                }
                JSONArray sessions = root.optJSONArray("sessions");
                for (int i = 0; sessions != null && i < sessions.length(); i++) {
                    JSONObject s = sessions.getJSONObject(i);
                    Session session = new Session.Builder()
                            .setIdentifier(s.getString("id"))
                            .setName(s.isNull("name") ? null : s.getString("name"))
                            .setActivity(s.getString("activity"))
                            .setStartTime(s.getLong("start"), MS)
                            .setEndTime(s.getLong("end"), MS)
                            .build();
                    model.sessions.add(new StoredSession(session, s.getString("app")));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Unreadable Fit store " + file, e);
            }
        }
        remember(file, model);
        return model;
    }

    private static void save(Context context, Model model) {
        File file = file(context);
        try {
            JSONObject root = new JSONObject();
            JSONArray types = new JSONArray();
            for (DataType type : model.customTypes) {
                JSONArray fields = new JSONArray();
                for (Field field : type.getFields()) fields.put(field.getName());
                types.put(new JSONObject().put("name", type.getName()).put("fields", fields));
            }
            root.put("types", types);
            JSONArray points = new JSONArray();
            for (DataPoint point : model.points) points.put(writePoint(point));
            root.put("points", points);
            JSONArray sessions = new JSONArray();
            for (StoredSession stored : model.sessions) {
                Session s = stored.session;
                sessions.put(new JSONObject()
                        .put("id", s.getIdentifier())
                        .put("name", s.getName() == null ? JSONObject.NULL : s.getName())
                        .put("activity", s.getActivity())
                        .put("start", s.getStartTime(MS))
                        .put("end", s.getEndTime(MS))
                        .put("app", stored.appPackage));
            }
            root.put("sessions", sessions);

            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("Cannot replace " + file);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot write Fit store " + file, e);
        }
        remember(file, model);
    }

    private static void remember(File file, Model model) {
        cachedPath = file.getAbsolutePath();
        cachedModified = file.lastModified();
        cachedLength = file.length();
        cachedModel = model;
    }

    private static JSONObject writePoint(DataPoint point) throws JSONException {
        DataSource source = point.getOriginalDataSource();
        JSONObject values = new JSONObject();
        for (Field field : point.getDataType().getFields()) {
            Value value = point.getValue(field);
            if (!value.isSet()) continue;
            if (value.asString() != null) values.put(field.getName(), value.asString());
            else if (field.getFormat() == Field.FORMAT_FLOAT) values.put(field.getName(), (double) value.asFloat());
            else values.put(field.getName(), value.asInt());
        }
        return new JSONObject()
                .put("type", point.getDataType().getName())
                .put("sourceType", source.getType())
                .put("app", source.getAppPackageName() == null ? JSONObject.NULL : source.getAppPackageName())
                .put("stream", source.getStreamName())
                .put("start", point.getStartTime(MS))
                .put("end", point.getEndTime(MS))
                .put("values", values);
    }

    private static DataPoint readPoint(JSONObject p, Model model) throws JSONException {
        DataType type = knownType(p.getString("type"), model);
        if (type == null) return null;
        DataSource source = new DataSource.Builder().setDataType(type).setType(p.getInt("sourceType"))
                .setAppPackageName(p.isNull("app") ? null : p.getString("app"))
                .setStreamName(p.getString("stream")).build();
        DataPoint.Builder builder = DataPoint.builder(source);
        long start = p.getLong("start");
        long end = p.getLong("end");
        if (start == 0) builder.setTimestamp(end, MS);
        else builder.setTimeInterval(start, end, MS);
        JSONObject values = p.getJSONObject("values");
        for (Field field : type.getFields()) {
            if (!values.has(field.getName())) continue;
            Object value = values.get(field.getName());
            if (field.equals(Field.FIELD_ACTIVITY)) builder.setActivityField(field, (String) value);
            else if (value instanceof String) builder.setField(field, (String) value);
            else if (field.getFormat() == Field.FORMAT_FLOAT) builder.setField(field, (float) values.getDouble(field.getName()));
            else builder.setField(field, values.getInt(field.getName()));
        }
        return builder.build();
    }

    private static DataType knownType(String name, Model model) {
        for (DataType type : BUILT_IN_TYPES) {
            if (type.getName().equals(name)) return type;
        }
        for (DataType type : model.customTypes) {
            if (type.getName().equals(name)) return type;
        }
        return null;
    }

    private static Field knownField(String name) {
        for (DataType type : BUILT_IN_TYPES) {
            for (Field field : type.getFields()) {
                if (field.getName().equals(name)) return field;
            }
        }
        return null;
    }
}
