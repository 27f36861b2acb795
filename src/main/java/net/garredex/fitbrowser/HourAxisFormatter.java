package net.garredex.fitbrowser;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Day labels of the weekly active-hours chart, whose rows sit at y = 1..7. With a Monday week
 * start the rows run Monday (1) to Sunday (7), as the load task numbers them; with any other start
 * they keep Calendar's numbering, Sunday (1) to Saturday (7). Other values get no label.
 */
public class HourAxisFormatter extends ValueFormatter {
    private final int weekStart;
    private final String[] dayNames = new DateFormatSymbols().getShortWeekdays();

    public HourAxisFormatter(int weekStart) {
        this.weekStart = weekStart;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        int row = Math.round(value);
        if (row < 1 || row > 7)
            return "";
        int day = row;
        if (weekStart == Calendar.MONDAY)
            day = row == 7 ? Calendar.SUNDAY : row + 1;
        return dayNames[day];
    }
}
