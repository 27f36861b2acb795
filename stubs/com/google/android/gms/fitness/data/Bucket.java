// Stand-in for Google Fit's Bucket (play-services-fitness is not served): one bucket of an
// aggregated read (a time slice, a session, an activity type or an activity segment) with one
// aggregated data set per requested aggregate type. Made by the stand-in's store.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Bucket {

    public static final int TYPE_TIME = 1;
    public static final int TYPE_SESSION = 2;
    public static final int TYPE_ACTIVITY_TYPE = 3;
    public static final int TYPE_ACTIVITY_SEGMENT = 4;

    private final long startMillis;
    private final long endMillis;
    private final Session session;
    private final String activity;
    private final List<DataSet> dataSets;
    private final int bucketType;

    /** Made by the stand-in's store when it answers an aggregated read. */
    public Bucket(long startMillis, long endMillis, Session session, String activity,
                  List<DataSet> dataSets, int bucketType) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.session = session;
        this.activity = activity;
        this.dataSets = Collections.unmodifiableList(new ArrayList<>(dataSets));
        this.bucketType = bucketType;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    /** The bucket's data set of this aggregate type, or null. */
    public DataSet getDataSet(DataType dataType) {
        for (DataSet set : dataSets) {
            if (set.getDataType().equals(dataType)) return set;
        }
        return null;
    }

    public Session getSession() {
        return session;
    }

    public int getBucketType() {
        return bucketType;
    }

    /** The activity of an activity-type or activity-segment bucket (the session's for a session bucket). */
    public String getActivity() {
        return activity;
    }
}
