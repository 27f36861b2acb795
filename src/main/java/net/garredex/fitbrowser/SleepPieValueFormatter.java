/*
 * Formats bar labels for sleep stage entries as a stage name, a duration and that duration's share
 * of a total given at construction.
 */
package net.garredex.fitbrowser;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

import net.garredex.fitbrowser.goals.Goals;

public class SleepPieValueFormatter extends ValueFormatter {
    boolean useDetailedLabels = false;

    /**
     * Both tables are indexed with the entry's data plus one, so the data must be an Integer from
     * -1 to 4.
     */
    public static final String []detailedLabels = {
        "Uncat sleep\n",
        "Uncat sleep\n",
        "Deep sleep\n",
        "Light sleep\n",
        "REM sleep\n",
        "Awake\n"
    };

    public static final String []shortLabels = {
            "Sleep\n",
            "Sleep\n",
            "Deep sleep\n",
            "Light sleep\n",
            "REM sleep\n",
            "Awake\n"
    };

    long total = 0;
    DecimalFormat percentFormat = new DecimalFormat("###.#");
    StringBuilder builder = new StringBuilder();


    public SleepPieValueFormatter(long total, boolean useDetailedLabels) {
        super();
        this.total = total;
        this.useDetailedLabels = useDetailedLabels;

        // A zero total is replaced by 1, so the percentage never divides by zero.
        if (this.total == 0) {
            this.total = 1;
        }
    }

    @Override
    public String getBarLabel(BarEntry entry) {
        // The entry's y value is read as seconds, truncated to whole seconds and converted to
        // milliseconds for elapsedTime. Values of a minute or more and values under a minute pass
        // different final flags, and zero or negative values get an empty label. For example, 5400
        // of a 21600 total shows "(25%)".
        long value = (long)entry.getY();
        int index = ((Integer)entry.getData()).intValue() + 1;

        if (value >= 60) {
            if (useDetailedLabels) {
                return detailedLabels[index] + Goals.elapsedTime(value*1000L, 2, false)
                        + " (" + percentFormat.format((float)value/total*100.0f) + "%)";
            } else {
                return shortLabels[index] + Goals.elapsedTime(value*1000L, 2, false)
                        + " (" + percentFormat.format((float)value/total*100.0f) + "%)";
            }
        } else if (value > 0) {
            if (useDetailedLabels) {
                return detailedLabels[index] + Goals.elapsedTime(value*1000L, 2, true)
                        + " (" + percentFormat.format((float)value/total*100.0f) + "%)";
            } else {
                return shortLabels[index] + Goals.elapsedTime(value*1000L, 2, true)
                        + " (" + percentFormat.format((float)value/total*100.0f) + "%)";
            }
        }

        return "";
    }
}
