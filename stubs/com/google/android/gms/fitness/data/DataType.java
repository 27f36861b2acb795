// Stand-in for Google Fit's DataType (play-services-fitness is not served): the data types the app
// reads, writes or asks access to, each with its public name and fields, the aggregate types they
// sum or summarise into, and the app's own custom types (made by ConfigClient).
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_ACTIVITY_SEGMENT =
            new DataType("com.google.activity.segment", Field.FIELD_ACTIVITY);
    public static final DataType TYPE_SLEEP_SEGMENT =
            new DataType("com.google.sleep.segment", Field.FIELD_SLEEP_SEGMENT_TYPE);
    public static final DataType TYPE_CALORIES_EXPENDED =
            new DataType("com.google.calories.expended", Field.FIELD_CALORIES);
    public static final DataType TYPE_HEART_RATE_BPM =
            new DataType("com.google.heart_rate.bpm", Field.FIELD_BPM);
    public static final DataType TYPE_LOCATION_SAMPLE = new DataType("com.google.location.sample",
            new Field("latitude", Field.FORMAT_FLOAT), new Field("longitude", Field.FORMAT_FLOAT),
            new Field("accuracy", Field.FORMAT_FLOAT), new Field("altitude", Field.FORMAT_FLOAT));
    public static final DataType TYPE_DISTANCE_DELTA =
            new DataType("com.google.distance.delta", Field.FIELD_DISTANCE);
    public static final DataType TYPE_SPEED = new DataType("com.google.speed", Field.FIELD_SPEED);
    public static final DataType TYPE_HEIGHT = new DataType("com.google.height", Field.FIELD_HEIGHT);
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", Field.FIELD_WEIGHT);
    public static final DataType TYPE_BODY_FAT_PERCENTAGE =
            new DataType("com.google.body.fat.percentage", Field.FIELD_PERCENTAGE);
    public static final DataType TYPE_WORKOUT_EXERCISE = new DataType("com.google.activity.exercise",
            Field.FIELD_EXERCISE, Field.FIELD_REPETITIONS, new Field("resistance_type", Field.FORMAT_INT32),
            Field.FIELD_RESISTANCE, Field.FIELD_DURATION);
    public static final DataType TYPE_MOVE_MINUTES =
            new DataType("com.google.active_minutes", Field.FIELD_DURATION);
    public static final DataType TYPE_HEART_POINTS =
            new DataType("com.google.heart_minutes", Field.FIELD_INTENSITY);

    // Sums keep the input type (and so its name and fields); summaries are types of their own.
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;
    public static final DataType AGGREGATE_DISTANCE_DELTA = TYPE_DISTANCE_DELTA;
    public static final DataType AGGREGATE_CALORIES_EXPENDED = TYPE_CALORIES_EXPENDED;
    public static final DataType AGGREGATE_MOVE_MINUTES = TYPE_MOVE_MINUTES;
    public static final DataType AGGREGATE_HEART_POINTS = new DataType("com.google.heart_minutes.summary",
            Field.FIELD_INTENSITY, Field.FIELD_DURATION);
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("com.google.activity.summary",
            Field.FIELD_ACTIVITY, Field.FIELD_DURATION, Field.FIELD_NUM_SEGMENTS);
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY = new DataType("com.google.heart_rate.summary",
            Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN);
    public static final DataType AGGREGATE_WEIGHT_SUMMARY = new DataType("com.google.weight.summary",
            Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN);
    public static final DataType AGGREGATE_BODY_FAT_PERCENTAGE_SUMMARY =
            new DataType("com.google.body.fat.percentage.summary",
                    Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN);

    private final String name;
    private final List<Field> fields;

    /** A data type of this name and fields; the app's custom types are made this way by ConfigClient. */
    public DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(fields)));
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    /** The aggregate types the given input type is aggregated into (empty when it has none). */
    public static List<DataType> getAggregatesForInput(DataType inputDataType) {
        // Only nine input types map to an aggregate here. Other types that the library also
        // aggregates, such as height or speed into their summaries, give an empty list in this
        // stub, so DataReadRequest.Builder.aggregate(DataType) throws for them.
        DataType out = null;
        if (inputDataType.equals(TYPE_STEP_COUNT_DELTA)) out = AGGREGATE_STEP_COUNT_DELTA;
        else if (inputDataType.equals(TYPE_DISTANCE_DELTA)) out = AGGREGATE_DISTANCE_DELTA;
        else if (inputDataType.equals(TYPE_CALORIES_EXPENDED)) out = AGGREGATE_CALORIES_EXPENDED;
        else if (inputDataType.equals(TYPE_MOVE_MINUTES)) out = AGGREGATE_MOVE_MINUTES;
        else if (inputDataType.equals(TYPE_HEART_POINTS)) out = AGGREGATE_HEART_POINTS;
        else if (inputDataType.equals(TYPE_ACTIVITY_SEGMENT)) out = AGGREGATE_ACTIVITY_SUMMARY;
        else if (inputDataType.equals(TYPE_HEART_RATE_BPM)) out = AGGREGATE_HEART_RATE_SUMMARY;
        else if (inputDataType.equals(TYPE_WEIGHT)) out = AGGREGATE_WEIGHT_SUMMARY;
        else if (inputDataType.equals(TYPE_BODY_FAT_PERCENTAGE)) out = AGGREGATE_BODY_FAT_PERCENTAGE_SUMMARY;
        return out == null ? Collections.<DataType>emptyList() : Collections.singletonList(out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataType && name.equals(((DataType) o).name) && fields.equals(((DataType) o).fields);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
