/*
 * Holds three Calendar fields. clone builds new Calendar instances set to the same instants, so
 * changing the copy leaves the original alone. Only the time in millis is copied, so the copies
 * use the default time zone and locale, and all three fields must be non-null before cloning.
 */
package net.garredex.fitbrowser;

import java.util.Calendar;

public class TripleCalendar {
  @Override
  public TripleCalendar clone() {
    TripleCalendar result = new TripleCalendar();
    result.firstCalendar = Calendar.getInstance();
    result.secondCalendar = Calendar.getInstance();
    result.thirdCalendar = Calendar.getInstance();
    result.firstCalendar.setTimeInMillis(firstCalendar.getTimeInMillis());
    result.secondCalendar.setTimeInMillis(secondCalendar.getTimeInMillis());
    result.thirdCalendar.setTimeInMillis(thirdCalendar.getTimeInMillis());
    return result;
  }

  public Calendar firstCalendar;
  public Calendar secondCalendar;
  public Calendar thirdCalendar;
}
