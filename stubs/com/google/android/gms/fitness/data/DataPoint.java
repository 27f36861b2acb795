// Stand-in for Google Fit's DataPoint (play-services-fitness is not served): one reading of a data
// type from a data source, an instant (timestamp) or an interval (start and end), with a value per
// field.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataSource dataSource;
    private final long startMillis;   // 0 for an instant
    private final long endMillis;     // the timestamp
    private final Map<String, Value> values;

    private DataPoint(Builder builder) {
        this.dataSource = builder.dataSource;
        this.startMillis = builder.startMillis;
        this.endMillis = builder.endMillis;
        this.values = new LinkedHashMap<>(builder.values);
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public DataSource getOriginalDataSource() {
        return dataSource;
    }

    /** The value of the field; an unset value when the point has none for it. */
    public Value getValue(Field field) {
        Value value = values.get(field.getName());
        return value != null ? value : new Value();
    }

    /** Start of the interval; 0 for an instantaneous point. */
    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public long getTimestamp(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private final DataSource dataSource;
        private long startMillis;
        private long endMillis;
        private final Map<String, Value> values = new LinkedHashMap<>();

        private Builder(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        public Builder setField(Field field, int value) {
            values.put(field.getName(), field.getFormat() == Field.FORMAT_FLOAT
                    ? Value.ofFloat(value) : Value.ofInt(value));
            return this;
        }

        public Builder setField(Field field, float value) {
            values.put(field.getName(), field.getFormat() == Field.FORMAT_INT32
                    ? Value.ofInt(Math.round(value)) : Value.ofFloat(value));
            return this;
        }

        public Builder setField(Field field, String value) {
            values.put(field.getName(), Value.ofString(value));
            return this;
        }

        public Builder setActivityField(Field field, String activity) {
            values.put(field.getName(), Value.ofString(activity));
            return this;
        }

        /** An instantaneous point at this time. */
        public Builder setTimestamp(long timestamp, TimeUnit timeUnit) {
            this.startMillis = 0L;
            this.endMillis = TimeUnit.MILLISECONDS.convert(timestamp, timeUnit);
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            this.startMillis = TimeUnit.MILLISECONDS.convert(startTime, timeUnit);
            this.endMillis = TimeUnit.MILLISECONDS.convert(endTime, timeUnit);
            return this;
        }

        public DataPoint build() {
            return new DataPoint(this);
        }
    }
}
