/*
 * Estimates a resting heart rate from a list of buckets. Each bucket yields one sample, its last
 * heart-rate average, which is accepted only when above 25 and below 120 and the bucket's steps
 * field value is under 8. A 36-slot window keeps a running mean of the accepted samples, and the
 * lowest mean seen over a full window with more than five accepted samples becomes the result. The
 * first bucket's start time becomes the result date.
 */
package net.garredex.fitbrowser;

import android.content.Context;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RestingHeartRateCalculator {
  static RestingHeartRate calculate(List<Bucket> buckets, Context context) {
    RestingHeartRate result = new RestingHeartRate();

    if (buckets == null) {
      return result;
    }

    // Rolling window of the last 36 samples; 0 marks a rejected sample
    LinkedList<Float> medianList = new LinkedList<Float>();
    float minValue = 0.0f;
    float averageValue = 0.0f;
    float count = 0;
    for (Bucket bucket : buckets) {
      // Only the first bucket sets the date; if it starts in the future, the method returns with
      // date and bpm both 0.
      if (result.date == 0) {
        long millis = bucket.getStartTime(TimeUnit.MILLISECONDS);
        if (millis > System.currentTimeMillis()) {
          return result;
        }
        result.date = millis;
      }
      float heartRate = 0.0f;
      int segmentType = 0;
      for (DataSet dataSet : bucket.getDataSets()) {
        if (!dataSet.isEmpty()) {
          for (DataPoint point : dataSet.getDataPoints()) {
            String type = dataSet.getDataType().getName();
            if (type.equals(FitChartBuilder.dataTypeNames[3])) {
              segmentType = point.getValue(Field.FIELD_STEPS).asInt();
            } else if (type.equals(FitChartBuilder.dataTypeNames[7])) {
              heartRate = point.getValue(Field.FIELD_AVERAGE).asFloat(); // use last read
            }
          }
        }
      }

      if (medianList.size() < 36) {
        if (heartRate > 25 && heartRate < 120 && segmentType < 8) {
          medianList.addFirst(heartRate);
          count = count + 1;
          // Incremental mean: with mean 60 over 2 samples, adding 66 gives count 3 and (60 * 2 +
          // 66) / 3 = 62.
          averageValue = ((averageValue * (count - 1)) + heartRate) / count;
        } else {
          medianList.addFirst(0.0f);
        }
      } else {
        // Once the window is full the oldest slot is dropped, and if it held an accepted sample
        // its value is backed out of the mean; for example, mean 62 over 3 minus 60 gives (186 -
        // 60) / 2 = 63.
        float remValue = medianList.removeLast();
        if (remValue > 0.0f) {
          if (count > 1.0) {
            averageValue = ((averageValue * count) - remValue) / (count - 1.0f);
          } else {
            averageValue = 0.0f;
          }
          count = count - 1.0f;
        }
        if (heartRate > 25 && heartRate < 120 && segmentType < 8) {
          medianList.addFirst(heartRate);
          count = count + 1;
          averageValue = ((averageValue * (count - 1)) + heartRate) / count;
        } else {
          medianList.addFirst(0.0f);
        }
      }

      if ((averageValue < minValue || minValue == 0.0f) && (count > 5.0 && averageValue > 0.0f) && medianList.size() == 36) {
        minValue = averageValue;
      }
    }

    // A set date with a minimum gives that minimum; no date gives 0; a set date without any
    // qualifying window gives 1.0.
    if (minValue != 0 && result.date != 0) {
      result.bpm = minValue;
    } else if (result.date == 0 && minValue > 0.0f) {
      result.bpm = 0.0f;
    } else if (result.date == 0 && minValue == 0.0f) {
      result.bpm = 0.0f;
    } else if (minValue == 0.0f && result.date != 0) {
      result.bpm = 1.0f;
    }

    return result;
  }
}
