/*
 * Turns metric body measures into display strings for a given measure type and unit system.
 * formatMeasureWithFlags picks the formatter by type: 14 is a number with a percent sign, 8 and 15
 * go to formatWeight, 18 goes to formatLength, and any other type returns null. Flag bit 2 drops
 * unit labels and bit 1 asks for centimetres. The conversion helpers use the exact pound
 * (0.45359237 kg), stone (6.35029318 kg) and inch (0.0254 m) definitions.
 */
package net.garredex.fitbrowser;

import androidx.core.util.Pair;

import java.text.DecimalFormat;

public class UnitFormatter {
  private int measureType = 0;
  private int unitSystem = 0;
  /**
   * At most one decimal, with trailing zeros dropped: 72.0 prints "72" and 72.46 prints "72.5".
   */
  static DecimalFormat decimalFormat = new DecimalFormat("###.#");

  public UnitFormatter(int measureType, int unitSystem) {
    this.measureType = measureType;
    this.unitSystem = unitSystem;
  }

  public String format(double value) {
    return formatMeasure(value, measureType, unitSystem);
  }

  public static String formatMeasure(double value, int measureType, int unitSystem) {
    return formatMeasureWithFlags(value, measureType, unitSystem, 0);
  }

  public static String formatMeasureWithFlags(double value, int measureType, int unitSystem, int flags) {
    StringBuilder builder = new StringBuilder();
    boolean plain = ((flags & 2) == 2) && flags > 0;
    boolean small = ((flags & 1) == 1) && flags > 0;

    switch (measureType) {
      case 14:
        builder.append(decimalFormat.format(value));
        if (!plain) {
          builder.append(" %");
        }
        break;

      case 8:
      case 15:
        builder.append(formatWeight(value, unitSystem, !plain));
        break;

      case 18:
        builder.append(formatLength(value, unitSystem, small));
        break;

      default:
        return null;
    }
    return builder.toString();
  }

  public static String formatWeight(double value, int unitSystem, boolean withLabel) {
    StringBuilder builder = new StringBuilder();

    if (unitSystem == 0) {
      double adjusted = value;
      builder.append(decimalFormat.format(adjusted));

      if (withLabel) {
        builder.append(" kg");
      }
    } else if (unitSystem == 1){
      double adjusted = value / 0.45359237;
      builder.append(decimalFormat.format(adjusted));

      if (withLabel) {
        builder.append(" lb");
      }
    } else if (unitSystem == 2) {
      // Example: 70 kg is 11.023 st, which is 11 st and 0.32 lb, printed "11 st 0.3 lb", or
      // "11/0.3" without labels.
      Pair<Integer, Double> stonesAndPounds = toStonePounds(value);
      int stones = stonesAndPounds.first;
      double pounds = stonesAndPounds.second;

      // A remainder of 13.95 lb or more would print as "14", so it carries into the next stone
      // instead.
      if (pounds >= 13.95) {
        stones++;
        pounds = 0;
      }

      // With labels, a zero stone count is left out unless the pounds are also zero; without
      // labels, the stone count and the slash are always written.
      if (stones != 0 || pounds == 0 || !withLabel) {
        builder.append(stones);
        if (withLabel) {
          builder.append(" st");
        } else {
          builder.append("/");
        }
      }

      String fraction = decimalFormat.format(pounds);
      if (!fraction.equals("0")) {
        if (withLabel && stones != 0) {
          builder.append(" ");
        }
        builder.append(fraction);
        if (withLabel) {
          builder.append(" lb");
        }
      } else if (!withLabel) {
        builder.append(0);
      }
    }
    return builder.toString();
  }

  public static Pair<Integer, Double> toStonePounds(double kilograms) {
    double st = kilograms != 0 ? (kilograms)/(6.35029318) : 0;
    int stone = (int)st;
    double pds = (st-stone)*14;
    return new Pair<>(stone, pds);
  }

  public static Pair<Double, Double> toFeetInches(double meters) {
    double inches_total = meters / 0.0254;
    Double feet = Math.floor(inches_total / 12);
    Double inches = inches_total - (12*feet);
    return new Pair<>(feet, inches);
  }

  public static String formatLength(double value, int unitSystem, boolean small) {
    StringBuilder builder = new StringBuilder();

    // Metric: 1.8 prints "180 cm" when small is set and "1.8 m" otherwise. Any other unit system
    // uses feet and inches.
    if (unitSystem == 0) {
      if (small) {
        builder.append((int)Math.round(value * 100));
        builder.append(" cm");
      } else {
        builder.append(decimalFormat.format(value));
        builder.append(" m");
      }
    } else {
      Pair<Double, Double> feetInches = toFeetInches(value);

      // Example: 1.80 m is 70.87 in, or 5 ft 10.87 in, printed "5 ft 11 in"; if the inches round
      // to 12, a foot is carried and the inches part is left off.
      long inches = Math.round((double)feetInches.second);
      builder.append((int)((double)feetInches.first) + (inches >= 12 ? 1 : 0));
      builder.append(" ft");
      if (feetInches.second>0 && inches < 12) {
        builder.append(" ");
        builder.append(inches);
        builder.append(" in");
      }
    }
    return builder.toString();
  }

  public static double toKilograms(Pair<Integer, Double> stonePounds) {
    // Inverse of toStonePounds: 11 st and 0.3 lb give about 69.99 kg.
    return stonePounds.first*6.35029318 + (stonePounds.second*0.45359237);
  }
}
