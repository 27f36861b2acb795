// Stand-in for Google Fit's Value (play-services-fitness is not served): one field's value in a
// data point, an int, a float, a string, or an activity name for FIELD_ACTIVITY.
package com.google.android.gms.fitness.data;

public final class Value {

    private boolean set;
    private int intValue;
    private float floatValue;
    private String stringValue;

    static Value ofInt(int value) {
        Value v = new Value();
        v.set = true;
        v.intValue = value;
        v.floatValue = value;
        return v;
    }

    static Value ofFloat(float value) {
        Value v = new Value();
        v.set = true;
        v.floatValue = value;
        v.intValue = (int) value;
        return v;
    }

    static Value ofString(String value) {
        Value v = new Value();
        v.set = true;
        v.stringValue = value;
        return v;
    }

    public boolean isSet() {
        return set;
    }

    public int asInt() {
        return intValue;
    }

    public float asFloat() {
        return floatValue;
    }

    public String asString() {
        return stringValue;
    }

    /** The activity name kept in an activity field, e.g. "running" or "sleep.deep". */
    public String asActivity() {
        return stringValue;
    }
}
