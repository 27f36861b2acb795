/*
 * Builds bar labels for a zone chart: the bar's zone name, its value as elapsed time and its share
 * of the total as a percentage.
 */
package net.garredex.fitbrowser;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;

import net.garredex.fitbrowser.goals.Goals;

public class GoalZoneValueFormatter extends ValueFormatter {

    // 6 zones: Rest, Warm up, Easy, Aerobic, Threshold, Maximum
    public static final String[] zoneNames = {
            "Rest\n",
            "Warm up\n",
            "Easy\n",
            "Aerobic\n",
            "Threshold\n",
            "Maximum\n",
    };

    long totalTime = 0;

    DecimalFormat percentFormat = new DecimalFormat("###.#");

    StringBuilder builder = new StringBuilder();

    public GoalZoneValueFormatter(long totalTime) {
        this.totalTime = totalTime;
        // A total of 0 becomes 1 so the percentage below never divides by zero; each bar then
        // shows its value times 100 as the percentage.
        if (this.totalTime == 0) {
            this.totalTime = 1;
        }
    }

    @Override
    public String getBarLabel(BarEntry e) {

        // The float height is truncated to a whole number before formatting.
        long value = (long)e.getY();

        // The bar's data object must be an Integer from 0 to 5 indexing zoneNames; any other type
        // or index throws.
        int zone = (Integer)e.getData();

        if (value >= 60) {

            // The value is scaled by 1000 for Goals.elapsedTime; e.g. value 90 with totalTime 600
            // gives 90/600*100 = 15, formatted by "###.#" as "15".
            return zoneNames[zone] + Goals.elapsedTime(1000 * value, 1, true)  + " (" + percentFormat.format(((float)value / (float)totalTime) * 100)+"%)";
        }
        else  {

            return zoneNames[zone] + Goals.elapsedTime(1000 * value, 1, true)  + " (" + percentFormat.format(((float)value / (float)totalTime) * 100)+"%)";
        }
    }
}
