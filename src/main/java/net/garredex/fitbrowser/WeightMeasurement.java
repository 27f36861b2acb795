package net.garredex.fitbrowser;

public class WeightMeasurement {
    private long timestamp; //time of the weight/BF reading
    private float weight = 0; //in kg or lbs
    private String source = null; //source in the Google Fit DB, can be null
    private float bodyFat = 0; //bodyfat % ranging from 0-100

    /**
     * unit must be a valid index into FitChartBuilder.imperialFactors; the stored weight is the
     * input times that factor.
     */
    public WeightMeasurement(long timestamp, float weight, int unit, float bf, String source) {
        super();

        this.timestamp = timestamp;

        this.weight = weight * FitChartBuilder.imperialFactors[unit];

        this.source = source;

        this.bodyFat = bf;
    }
    public float getBodyFat() {
        return this.bodyFat;
    }

    public String getSource() {
        return this.source;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public float getWeight() {
        return this.weight;
    }

    public void setBodyFat(float bodyFat) {
        this.bodyFat = bodyFat;
    }

    /**
     * Stores the value as given, with no unit factor applied.
     */
    public void setWeight(float weight) { this.weight = weight; }
}
