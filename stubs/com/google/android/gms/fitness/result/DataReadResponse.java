// Stand-in for Google Fit's DataReadResponse (play-services-fitness is not served): the answer to a
// DataReadRequest: one data set per data type or source read, and the buckets of an aggregated read.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public class DataReadResponse {

    private final List<DataSet> dataSets;
    private final List<Bucket> buckets;
    private final Status status;

    /** Made by the stand-in's store when it answers a read. */
    public DataReadResponse(List<DataSet> dataSets, List<Bucket> buckets, Status status) {
        this.dataSets = dataSets;
        this.buckets = buckets;
        this.status = status;
    }

    /** The buckets, in time order; the list is the caller's to change. */
    public List<Bucket> getBuckets() {
        return new ArrayList<>(buckets);
    }

    public List<DataSet> getDataSets() {
        return new ArrayList<>(dataSets);
    }

    /** The data set read for this data type (the first one when several sources of it were read). */
    public DataSet getDataSet(DataType dataType) {
        for (DataSet set : dataSets) {
            if (set.getDataType().equals(dataType)) return set;
        }
        throw new IllegalArgumentException("Attempting to read data for " + dataType.getName()
                + ", which was not requested");
    }

    public DataSet getDataSet(DataSource dataSource) {
        for (DataSet set : dataSets) {
            if (set.getDataSource().equals(dataSource)) return set;
        }
        throw new IllegalArgumentException("Attempting to read data for " + dataSource.getStreamName()
                + ", which was not requested");
    }

    public Status getStatus() {
        return status;
    }
}
