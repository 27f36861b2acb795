// Stand-in for Google Fit's DataReadRequest (play-services-fitness is not served): what to read
// (data types or sources, raw or aggregated), over which time range, in which buckets, how many.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataReadRequest extends IntervalRequest {

    final List<DataSource> dataSources;
    // aggregated inputs, each a DataType or a DataSource, with the aggregate type asked for
    final List<Object> aggregateInputs;
    final List<DataType> aggregateOutputs;
    final int bucketType;           // 0: none
    final long bucketMillis;
    final int limit;                // 0: none

    private DataReadRequest(Builder b) {
        super(b);
        dataSources = new ArrayList<>(b.dataSources);
        aggregateInputs = new ArrayList<>(b.aggregateInputs);
        aggregateOutputs = new ArrayList<>(b.aggregateOutputs);
        bucketType = b.bucketType;
        bucketMillis = b.bucketMillis;
        limit = b.limit;
    }

    public static class Builder extends IntervalBuilder<Builder> {
        private final List<DataSource> dataSources = new ArrayList<>();
        private final List<Object> aggregateInputs = new ArrayList<>();
        private final List<DataType> aggregateOutputs = new ArrayList<>();
        private int bucketType;
        private long bucketMillis;
        private int limit;

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            return interval(start, end, timeUnit);
        }

        public Builder read(DataType dataType) {
            return includeDataType(dataType);
        }

        public Builder read(DataSource dataSource) {
            dataSources.add(dataSource);
            return this;
        }

        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            aggregateInputs.add(inputDataType);
            aggregateOutputs.add(outputDataType);
            return this;
        }

        public Builder aggregate(DataSource dataSource, DataType outputDataType) {
            aggregateInputs.add(dataSource);
            aggregateOutputs.add(outputDataType);
            return this;
        }

        /** Aggregates the input type into its aggregate type (DataType.getAggregatesForInput). */
        public Builder aggregate(DataType inputDataType) {
            List<DataType> outputs = DataType.getAggregatesForInput(inputDataType);
            if (outputs.isEmpty()) {
                throw new IllegalArgumentException("Unsupported input data type for aggregation: " + inputDataType.getName());
            }
            return aggregate(inputDataType, outputs.get(0));
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            return bucket(Bucket.TYPE_TIME, duration, timeUnit);
        }

        public Builder bucketBySession(int minDuration, TimeUnit timeUnit) {
            return bucket(Bucket.TYPE_SESSION, minDuration, timeUnit);
        }

        public Builder bucketByActivityType(int minDuration, TimeUnit timeUnit) {
            return bucket(Bucket.TYPE_ACTIVITY_TYPE, minDuration, timeUnit);
        }

        public Builder bucketByActivitySegment(int minDuration, TimeUnit timeUnit) {
            return bucket(Bucket.TYPE_ACTIVITY_SEGMENT, minDuration, timeUnit);
        }

        private Builder bucket(int type, int duration, TimeUnit timeUnit) {
            bucketType = type;
            bucketMillis = TimeUnit.MILLISECONDS.convert(duration, timeUnit);
            return this;
        }

        /** The stand-in keeps all data on the device, so there is no server to ask. */
        public Builder enableServerQueries() {
            return this;
        }

        /** Only the latest limit points of each data set are returned. */
        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
