// Stand-in for MPAndroidChart's IValueFormatter (the library is not served here): the older name of a value formatter; nothing calls through it here.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {
}
