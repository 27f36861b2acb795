/*
 * Result of the resting heart rate calculation: a rate and the millisecond timestamp it belongs
 * to, both 0 until set.
 */
package net.garredex.fitbrowser;

public class RestingHeartRate {
  public float bpm = 0.0f;
  public long date = 0;

  @Override
  public String toString() {
    return "RestingHeartRate{" +
        "restingHeartRateBpm=" + this.bpm +
        ", date=" + this.date +
        '}';
  }
}
