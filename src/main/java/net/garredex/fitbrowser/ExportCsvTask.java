/*
 * Writes one workout session to export.csv in the app's external files directory off the main
 * thread, then offers the file through a share chooser. showExportDialog asks for confirmation and
 * hands this task to the OK and Cancel click listeners. doInBackground writes the sections in a
 * fixed order: header, summary, heart rate zones, laps, exercises, distance, speed and heart rate.
 * Two blank lines separate the sections, and any section after the summary is skipped when its
 * data is missing or empty. onPostExecute receives the file, or null on any failure, and either
 * shares the file or shows a toast.
 */
package net.garredex.fitbrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.goals.Goals;

public class ExportCsvTask extends AsyncTask<Void, Void, File>
{

    /**
     * Locale.ROOT keeps a dot as the decimal separator, so a value never splits across two columns
     * in locales that use a comma. The pattern keeps at most one decimal and drops a trailing
     * zero: 72.0 prints as 72 and 72.46 as 72.5.
     */
    DecimalFormat oneDecimalFormat = new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
    /**
     * Same as above with up to three decimals, used for distance and speed samples: 1.23456 prints
     * as 1.235.
     */
    DecimalFormat threeDecimalFormat = new DecimalFormat("###.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
    /**
     * Stays null when no activity is given; doInBackground then returns null before it uses this
     * field.
     */
    File exportDir = null;
    WorkoutStats session = null;
    BaseActivity activity = null;

    public ExportCsvTask(BaseActivity activity, WorkoutStats sessionDetails)
    {
        if (activity != null)
        {
            exportDir = activity.getExternalFilesDir(null);
        }
        session = sessionDetails;
        this.activity = activity;
    }

    public void showExportDialog()
    {
        // Only builds and shows the dialog; the task is not executed here, and the button
        // listeners receive this task.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity, R.style.RoundedCornersDialog2);

        builder.setTitle(R.string.export_activity);
        builder.setMessage(R.string.export_message);

        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.ok,
                new ConfirmClickListener(this));

        builder.setNegativeButton(
                R.string.cancel,
                new DismissClickListener(this));

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null)
        {
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        }
        dialog.show();
    }

    @Override
    protected File doInBackground(Void... voids)
    {
        // All three must be present; otherwise the result is null, which onPostExecute reports as
        // a failed export when it has an activity.
        if (session != null && session.session != null && activity != null)
        {
            File outFile = new File(exportDir, "export.csv");

            // A creation failure is ignored here because opening the FileWriter on the same path
            // then throws, and that returns null.
            if (!outFile.exists())
            {
                try
                {
                    outFile.createNewFile();
                }
                catch (IOException ex)
                {
                    /* NOP - Pre:  file creation failure will be caught and
                     * return null after buffered writer IOException */
                }
            }

            try
            {
                // Makes the file readable by every user, not only the owner.
                outFile.setReadable(true, false);

                // append is false, so each export overwrites the previous export.csv instead of
                // adding to it.
                BufferedWriter writer = new BufferedWriter(new FileWriter(outFile, false));

                writeHeader(writer);
                writeSummary(writer);

                writeHeartZones(writer);
                writeLaps(writer);
                writeExercises(writer);
                writeDistance(writer);
                writeSpeed(writer);
                writeHeartRate(writer);
                writer.close();

                return outFile;
            }
            catch (IOException ex)
            {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(File file)
    {
        if (file != null)
        {
            // The chooser offers apps that accept a text/plain stream, given the file's content
            // URI.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("text/plain");

            // The authority is the package name plus .provider. It must match a FileProvider
            // declared for the app whose paths cover the external files directory, or
            // getUriForFile throws IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".provider",
                    file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            activity.startActivity(Intent.createChooser(shareIntent, "Share file"));
        }
        else if (activity != null)
        {
            // Failure shows a short toast; with no activity there is nothing to report to.
            Toast.makeText(activity.getApplicationContext(), "Export failed.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void writeHeader(BufferedWriter writer) throws IOException
    {
        // The Name row falls back to the activity type text when the session name is null or
        // empty; session.reservedCount indexes Goals.FITNESS_ACTIVITIES_TEXT for both rows.
        String sessionName = session.session.getName();
        writer.append("Name," +
                (sessionName != null && sessionName.length() != 0 ? sessionName : Goals.FITNESS_ACTIVITIES_TEXT[session.reservedCount]));
        writer.newLine();
        writer.append("Type," + Goals.FITNESS_ACTIVITIES_TEXT[session.reservedCount]);
        writer.newLine();
        writer.append("Date," + android.text.format.DateUtils.formatDateRange(activity,
                session.session.getStartTime(TimeUnit.MILLISECONDS),
                session.session.getEndTime(TimeUnit.MILLISECONDS),
                android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY | android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL));
        writer.newLine();
    }

    private void writeSummary(BufferedWriter writer) throws IOException
    {
        writer.newLine();
        writer.newLine();
        writer.append("Summary");
        writer.newLine();
        // Duration is end minus start in whole seconds, formatted as elapsed time: 3725 seconds
        // becomes 1:02:05 and 545 seconds becomes 09:05.
        writer.append("Duration," + android.text.format.DateUtils.formatElapsedTime(session.session.getEndTime(TimeUnit.SECONDS) -
                                session.session.getStartTime(TimeUnit.SECONDS)));
        writer.newLine();
        writer.append("Steps," + String.valueOf(session.stepCount));
        writer.newLine();
        writer.append("Move minutes," + String.valueOf(session.totalDuration));
        writer.newLine();
        // The cast truncates the fraction, so 12.9 heart points are written as 12.
        writer.append("Heart points," + String.valueOf((int)session.heartPoints));
        writer.newLine();
        // Each label row of FitChartBuilder.unitLabelsShort is indexed by session.unitIndex, so
        // every unit label in the summary follows the same unit setting as the values.
        writer.append("Distance " +  FitChartBuilder.unitLabelsShort[5][session.unitIndex] + "," +
                String.valueOf(session.getDistance()));
        writer.newLine();
        writer.append("Calories " + FitChartBuilder.unitLabelsShort[4][session.unitIndex] +
                "," + String.valueOf(session.getEnergyRounded()));
        writer.newLine();
        writer.append("Average speed " + FitChartBuilder.unitLabelsShort[16][session.unitIndex] + "," + String.valueOf(session.getAverageSpeed()));
        writer.newLine();
        long paceSeconds = session.getPace();
        // getPace is treated as seconds and formatted like a duration.
        writer.append("Average pace " + FitChartBuilder.unitLabelsShort[17][session.unitIndex] + "," + android.text.format.DateUtils.formatElapsedTime(paceSeconds));
        writer.newLine();
        writer.append("Average heart rate," + oneDecimalFormat.format(session.averageHeartRate));
        writer.newLine();
    }

    private void writeHeartZones(BufferedWriter writer) throws IOException
    {
        if (session.zoneDataSets != null && session.zoneDataSets.size() != 0)
        {
            // Zone shares are taken against the whole session length, not against the sum of the
            // zone times.
            long totalSeconds = session.session.getEndTime(TimeUnit.SECONDS) - session.session.getStartTime(TimeUnit.SECONDS);

            int dataSetCount = session.zoneDataSets.size();

            writer.newLine();
            writer.newLine();
            writer.append("Heart rate zone,Percent in zone");
            writer.newLine();
            for (int i = 0;i < dataSetCount;i++)
            {
                BarDataSet rawDataSet = (BarDataSet) session.zoneDataSets.get(i);

                writer.append(rawDataSet.getLabel()).append(",");
                // Every element must be a BarDataSet with at least one entry, and its first
                // entry's Y is the seconds spent in that zone. Example: 600 of 1800 seconds writes
                // about 33.33, printed as a raw float without rounding.
                float seconds = rawDataSet.getEntryForIndex(0).getY();

                writer.append(
                        String.valueOf(seconds / totalSeconds * 100.0f));
                writer.newLine();
            }
        }
    }

    private void writeLaps(BufferedWriter writer) throws IOException
    {
        // Each row is one split: its number, that split's time and the running total time.
        if (session != null && session.splitTimes != null && session.splitTimes.size() != 0)
        {
            int lapCount = session.splitTimes.size();
            float distance = session.getDistance();

            writer.newLine();
            writer.newLine();
            writer.append("Distance" + FitChartBuilder.unitLabelsShort[5][session.unitIndex] +
                    ",Pace" + FitChartBuilder.unitLabelsAbbrev[17][session.unitIndex] + ",Time");
            writer.newLine();

            long runningTime = 0;

            for (int i = 0;i < lapCount;i++)
            {
                long lapTime = session.splitTimes.get(i);

                // The last row shows the total distance instead of a split number and takes
                // session.elapsedTime as its total. Example: splits 300, 310 and 150, elapsedTime
                // 765 and distance 2.5 give the rows 1,05:00,05:00 then 2,05:10,10:10 then
                // 2.5,02:30,12:45.
                if (i == lapCount - 1)
                {
                    writer.append(String.valueOf(distance)).append(",");
                    runningTime = session.elapsedTime;
                }
                else
                {
                    writer.append(String.valueOf(i + 1)).append(",");
                    runningTime += lapTime;
                }
                writer.append(android.text.format.DateUtils.formatElapsedTime(lapTime)).append(",");
                writer.append(android.text.format.DateUtils.formatElapsedTime(runningTime));
                writer.newLine();
            }
        }

    }

    private void writeExercises(BufferedWriter writer) throws IOException
    {
        if (session == null || session.exercises == null || session.exercises.size() == 0)
        {
            return;
        }
        // The unit label is trimmed and its first letter upper-cased, so a label such as kg
        // becomes Kg in the column headers.
        String mUnits = FitChartBuilder.unitLabelsAbbrev[8][session.unitIndex].trim();
        mUnits = mUnits.substring(0, 1).toUpperCase() + mUnits.substring(1);

        writer.newLine();
        writer.newLine();
        writer.append("Exercises");
        writer.newLine();
        writer.append("Time,Exercise,Duration,Reps," + mUnits + "/rep," + mUnits + "/set");
        writer.newLine();

        int exerciseCount = session.exercises.size();

        for (int i = 0;i < exerciseCount;i++)
        {
            WorkoutStats.ExerciseEntry e = session.exercises.get(i);

            writer.append(android.text.format.DateUtils.formatElapsedTime(e.startOffset) + ",");
            writer.append(e.name + ",");
            writer.append(android.text.format.DateUtils.formatElapsedTime(e.duration) + ",");
            writer.append(String.valueOf(e.repCount) + ",");
            // Values are scaled by FitChartBuilder.imperialFactors for the unit setting, and the
            // per-set column is the average times the reps. Example: average 20, 10 reps and
            // factor 1 write 20.0 and 200.0.
            writer.append(String.valueOf(e.averageValue * FitChartBuilder.imperialFactors[session.unitIndex]) + ",");
            writer.append(String.valueOf(e.averageValue * e.repCount * FitChartBuilder.imperialFactors[session.unitIndex]));
            writer.newLine();
        }
        writer.newLine();
        writer.newLine();
        writer.append("Summary Exercises");
        writer.newLine();
        writer.append("Exercise,Duration,Reps," + mUnits);
        writer.newLine();
        // The summary heading and column header are written even when exerciseTotals is null and
        // no rows follow.
        ArrayList<WorkoutStats.ExerciseEntry> totals = session.exerciseTotals;

        if (totals != null)
        {
            exerciseCount = totals.size();

            for (int i = 0;i < exerciseCount;i++)
            {
                WorkoutStats.ExerciseEntry e = session.exerciseTotals.get(i);

                writer.append(e.name + ",");
                writer.append(android.text.format.DateUtils.formatElapsedTime(e.duration) + ",");
                writer.append(String.valueOf(e.repCount) + ",");
                writer.append(String.valueOf(e.averageValue * FitChartBuilder.imperialFactors[session.unitIndex]));
                writer.newLine();
            }
            // averagePace is written as a percentage with at most one decimal, and only when it is
            // positive: 0.456 becomes 45.6%.
            if (session.averagePace > 0.0f)
            {
                NumberFormat percentFormat = NumberFormat.getPercentInstance(Locale.ROOT);

                percentFormat.setMaximumFractionDigits(1);
                String percentValue = percentFormat.format(session.averagePace);

                // Unlike the other labels, this one comes from the activity's string resources.
                writer.append(activity.getString(R.string.percent_exercises)).append(",");
                writer.append(percentValue);
                writer.newLine();
            }
        }
    }

    private void writeDistance(BufferedWriter writer) throws IOException
    {
        // Each sample's X is an offset in seconds, written as elapsed time, and its Y is the
        // distance with up to three decimals.
        if (session != null && session.distanceDataSet != null && session.distanceDataSet.getEntryCount() != 0)
        {
            int distanceCount = session.distanceDataSet.getEntryCount();

            writer.newLine();
            writer.newLine();
            writer.append("Distance");
            writer.newLine();
            writer.append("Time,Distance" + FitChartBuilder.unitLabelsShort[5][session.unitIndex]);
            writer.newLine();

            for (int i = 0;i < distanceCount;i++)
            {
                Entry dataPoint = session.distanceDataSet.getEntryForIndex(i);
                long timeValue = (long)dataPoint.getX();
                float distanceValue = dataPoint.getY();

                writer.append(android.text.format.DateUtils.formatElapsedTime(timeValue) + "," +
                        threeDecimalFormat.format(distanceValue));
                writer.newLine();
            }
        }
    }

    private void writeSpeed(BufferedWriter writer) throws IOException
    {
        // Same layout as the distance section: the elapsed-time offset, then the speed with up to
        // three decimals.
        if (session != null && session.speedDataSet!=  null && session.speedDataSet.getEntryCount() != 0)
        {
            int sizeValue = session.speedDataSet.getEntryCount();

            writer.newLine();
            writer.newLine();

            writer.append("Speed");
            writer.newLine();
            writer.append("Time,Speed" + FitChartBuilder.unitLabelsShort[16][session.unitIndex]);
            writer.newLine();

            for (int i = 0;i < sizeValue;i++)
            {
                Entry dataPoint = session.speedDataSet.getEntryForIndex(i);
                long timeValue = (long)dataPoint.getX();
                float speedValue = dataPoint.getY();

                writer.append(android.text.format.DateUtils.formatElapsedTime(timeValue) + "," +
                        threeDecimalFormat.format(speedValue));
                writer.newLine();
            }
        }
    }

    private void writeHeartRate(BufferedWriter writer) throws IOException
    {
        // Heart rate samples use one decimal, so 72.0 prints as 72.
        if (session != null && session.heartRateDataSet != null && session.heartRateDataSet.getEntryCount() != 0)
        {
            int sizeValue = session.heartRateDataSet.getEntryCount();

            writer.newLine();
            writer.newLine();
            writer.append("Heart rate");
            writer.newLine();
            writer.append("Time,Heart rate (bpm)");
            writer.newLine();

            for (int i = 0;i < sizeValue;i++)
            {
                Entry dataPoint = session.heartRateDataSet.getEntryForIndex(i);
                long timeValue = (long)dataPoint.getX();
                float heartRateValue = dataPoint.getY();

                writer.append(android.text.format.DateUtils.formatElapsedTime(timeValue) + "," +
                        oneDecimalFormat.format(heartRateValue));
                writer.newLine();
            }
        }
    }
}
