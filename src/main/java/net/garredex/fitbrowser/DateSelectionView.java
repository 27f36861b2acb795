/*
 * Compound view of back, forward and label buttons that keeps a selected time span built by
 * FitDataHelper.buildRange from an anchor calendar, resolution, period and first weekday. The
 * arrows move the anchor by one period, the label opens a date picker, and every accepted change
 * rebuilds the span, rewrites the label and calls the DateChangeListener. A ButtonPressListener
 * can consume any press before it acts. configure supplies the FragmentManager that selects the
 * Material picker; without it a platform DatePickerDialog is shown.
 */
package net.garredex.fitbrowser;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateSelectionView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Defaults used for the span built in setupViews until configure or a setter replaces them;
     * FitDataHelper.buildRange interprets the numeric codes, and the shift and label logic branch
     * on them.
     */
    int selectedResolution = 4;
    int selectedTimePeriod = 1;

    /**
     * Every rebuild anchors on thirdCalendar; firstCalendar is checked against the current time
     * when shifting, and firstCalendar and secondCalendar are the ends shown in range labels.
     */
    TripleCalendar selectedTimeSpan = null;

    /**
     * Captured once at construction and compared with the span's year to decide whether labels
     * include the year.
     */
    int currentYear = Calendar.getInstance().get(Calendar.YEAR);

    int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

    SimpleDateFormat monthFormat = null;
    SimpleDateFormat monthYearFormat = null;

    /**
     * Returning true from confirmPress consumes the press: index 0 is back, 1 is forward and 2 is
     * the date label.
     */
    public interface ButtonPressListener {
        boolean confirmPress(int index);
    }

    public interface DateChangeListener {
        void onDateChanged(TripleCalendar selectedSpan);
    }

    DateChangeListener dateChangeListener = null;

    ButtonPressListener buttonPressListener = null;

    FragmentManager fragmentManager;

    public DateSelectionView(Context context) {
        super(context);
        initLayout();
    }

    public DateSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public DateSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public DateSelectionView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initLayout();
    }

    /**
     * The formats must exist before setupViews, because it ends in updateButtonText, and the
     * layout must be inflated before findViewById can find the buttons.
     */
    private void initLayout() {

        monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        monthYearFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());

        ViewGroup.inflate(getContext(), R.layout.date_selection_view, this);

        setupViews();
    }

    private void setupViews() {

        // Starts from today's date with the default codes, so the label has text before configure
        // runs.
        selectedTimeSpan = FitDataHelper.buildRange(Calendar.getInstance(),
                selectedResolution, selectedTimePeriod, firstDayOfWeek);

        Button dateBack = findViewById(R.id.dateBackButton);
        Button dateForward = findViewById(R.id.dateForwardButton);
        Button dateShow = findViewById(R.id.dateSelectionButton);

        dateBack.setOnClickListener(this);
        dateForward.setOnClickListener(this);
        dateShow.setOnClickListener(this);

        updateButtonText(selectedTimeSpan);
    }

    /**
     * Unlike the setters, configure takes the caller's span as is and does not notify the
     * listener. Without this call fragmentManager stays null and showDatePicker uses the platform
     * dialog.
     */
    public void configure(FragmentManager fragmentManager, TripleCalendar timeSpan, int timePeriod, int resolution, int firstDayWeek, DateChangeListener dateListener, ButtonPressListener buttonListener) {
        selectedTimePeriod = timePeriod;
        selectedResolution = resolution;
        firstDayOfWeek = firstDayWeek;
        dateChangeListener = dateListener;
        buttonPressListener = buttonListener;
        selectedTimeSpan = timeSpan;

        updateButtonText(selectedTimeSpan);
        this.fragmentManager = fragmentManager;
    }

    /**
     * color is a color resource id, since both ContextCompat.getColor and setIconTintResource
     * resolve it; the label text and both arrow icons get the same color.
     */
    public void setColor(int color) {
        MaterialButton dateBack = findViewById(R.id.dateBackButton);
        MaterialButton dateForward = findViewById(R.id.dateForwardButton);
        MaterialButton dateShow = findViewById(R.id.dateSelectionButton);

        dateShow.setTextColor(ContextCompat.getColor(getContext(), color));
        dateBack.setIconTintResource(color);
        dateForward.setIconTintResource(color);
    }

    public TripleCalendar getSelectedTimeSpan() {
        return selectedTimeSpan;
    }

    public void setSelectedTimePeriod(int timePeriod) {
        selectedTimePeriod = timePeriod;
        // Rebuilding from the current anchor keeps the chosen day while the span follows the new
        // period; the three setters below use the same rebuild, label and notify sequence.
        selectedTimeSpan = FitDataHelper.buildRange(selectedTimeSpan.thirdCalendar, selectedResolution, timePeriod, firstDayOfWeek);
        updateButtonText(selectedTimeSpan);
        notifyDateChanged();
    }

    public void setSelectedResolution(int resolution) {
        selectedResolution = resolution;
        selectedTimeSpan = FitDataHelper.buildRange(selectedTimeSpan.thirdCalendar, resolution, selectedTimePeriod, firstDayOfWeek);
        updateButtonText(selectedTimeSpan);
        notifyDateChanged();
    }

    public void setResolutionAndPeriod(int timePeriod, int resolution) {
        selectedTimePeriod = timePeriod;
        selectedResolution = resolution;
        selectedTimeSpan = FitDataHelper.buildRange(selectedTimeSpan.thirdCalendar, resolution, timePeriod, firstDayOfWeek);
        updateButtonText(selectedTimeSpan);
        notifyDateChanged();
    }

    public void setFirstDayOfWeek(int firstDay) {
        firstDayOfWeek = firstDay;
        selectedTimeSpan = FitDataHelper.buildRange(selectedTimeSpan.thirdCalendar, selectedResolution, selectedTimePeriod, firstDayOfWeek);
        updateButtonText(selectedTimeSpan);
        notifyDateChanged();
    }

    public void setOnButtonPressedListener(ButtonPressListener listener) {
        buttonPressListener = listener;
    }

    public void setOnDateChangeListener(DateChangeListener listener) {
        dateChangeListener = listener;
    }

    /**
     * Moves the span one step back or forward unless the ButtonPressListener consumes the press,
     * and refuses any span that would start in the future.
     */
    private void shiftDate(boolean forward) {
        if (buttonPressListener != null) {
            if (buttonPressListener.confirmPress(forward ? 1 : 0))
                return;
        }

        int forwardFactor = forward ? 1 : -1;

        // The anchor is cloned so a rejected step leaves the current span's calendar untouched.
        // With period 1 a forward press adds 7 days, with period 3 it adds 3 months, and a period
        // outside 0 to 5 leaves the anchor where it is, so the span is only rebuilt.
        Calendar timeSpanRef = (Calendar)selectedTimeSpan.thirdCalendar.clone();

        // Step size depends on the selected time period
        if (selectedTimePeriod == 0)
            timeSpanRef.add(Calendar.DATE, forwardFactor);
        else if (selectedTimePeriod == 1)
            timeSpanRef.add(Calendar.DATE, 7 * forwardFactor);
        else if (selectedTimePeriod == 2)
            timeSpanRef.add(Calendar.MONTH, forwardFactor);
        else if (selectedTimePeriod == 3)
            timeSpanRef.add(Calendar.MONTH, 3 * forwardFactor);
        else if (selectedTimePeriod == 4)
            timeSpanRef.add(Calendar.MONTH, 6 * forwardFactor);
        else if (selectedTimePeriod == 5)
            timeSpanRef.add(Calendar.MONTH, 12 * forwardFactor);

        TripleCalendar newSpan = FitDataHelper.buildRange(timeSpanRef, selectedResolution, selectedTimePeriod, firstDayOfWeek);
        // Compares the new span's start with the current time: a forward step whose span would
        // begin tomorrow shows the toast, and selectedTimeSpan, the label and the listener stay as
        // they were.
        if (newSpan.firstCalendar.getTimeInMillis() > System.currentTimeMillis()) {
            Toast.makeText(getContext(), getResources().getText(R.string.daily_error), Toast.LENGTH_SHORT).show();
        } else {
            selectedTimeSpan = newSpan;
            updateButtonText(newSpan);
            notifyDateChanged();
        }
    }

    /**
     * Opens a picker capped at today; a press consumed by the ButtonPressListener opens nothing.
     */
    private void showDatePicker() {
        if (buttonPressListener != null) {
            if (buttonPressListener.confirmPress(2))
                return;
        }

        Calendar today = Calendar.getInstance();

        // With a FragmentManager the Material picker is used and its result goes to
        // MillisSelectedListener; otherwise the platform DatePickerDialog reports through
        // DateSetListener.
        if (fragmentManager != null) {
            final MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
            builder.setTitleText("Pick date");
            // Preselects today's UTC date and also ends the allowed range there through setEnd and
            // MaxDateValidator.
            long todayUtc = MaterialDatePicker.todayInUtcMilliseconds();
            builder.setSelection(todayUtc);
            // The picker works in UTC dates, so its limit is today's date in UTC as well.
            Calendar maxDay = Calendar.getInstance();
            maxDay.setTimeInMillis(todayUtc);

            final CalendarConstraints.Builder constraintBuilder = new CalendarConstraints.Builder();
            constraintBuilder.setValidator(new MaxDateValidator(this, maxDay));
            constraintBuilder.setEnd(todayUtc);

            builder.setCalendarConstraints(constraintBuilder.build());

            final MaterialDatePicker<Long> picker = builder.build();
            picker.addOnPositiveButtonClickListener(new MillisSelectedListener(this));

            picker.show(fragmentManager, "sss");
        } else {
            DatePickerDialog picker = new DatePickerDialog(getContext(), new DateSetListener(this),
                    today.get(Calendar.YEAR),
                    today.get(Calendar.MONTH),
                    today.get(Calendar.DAY_OF_MONTH));

            picker.setTitle("Pick date");
            // The platform picker works in local time, so its maximum is simply now in the default
            // zone.
            picker.getDatePicker().setMaxDate(today.getTimeInMillis());
            picker.show();
        }
    }

    /**
     * Passes the current span, so listeners see the value after any rebuild; nothing happens while
     * no listener is set.
     */
    final void notifyDateChanged() {
        if (dateChangeListener != null)
            dateChangeListener.onDateChanged(selectedTimeSpan);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id across the three buttons registered in setupViews; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.dateSelectionButton:
                showDatePicker();
                break;
            case R.id.dateBackButton:
                shiftDate(false);
                break;
            case R.id.dateForwardButton:
                shiftDate(true);
                break;
        }
    }

    /**
     * Chooses the label from selectedResolution and, for resolution 4, from selectedTimePeriod; a
     * resolution other than 4, 5 or 6 yields an empty label.
     */
    private String formatSpanLabel(TripleCalendar range) {
        switch (selectedResolution) {
            // Shows firstCalendar to secondCalendar as one date range with abbreviated weekday and
            // month.
            case 5:
                return DateUtils.formatDateRange(getContext(),
                        range.firstCalendar.getTimeInMillis(),
                        range.secondCalendar.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
            case 6:
                // Adds the year to both ends only when the span starts in a year before
                // currentYear; otherwise only abbreviated month names appear.
                if (range.firstCalendar.get(Calendar.YEAR) < currentYear) {
                    return monthYearFormat.format(range.firstCalendar.getTimeInMillis()) + " - " + monthYearFormat.format(range.secondCalendar.getTimeInMillis());
                } else {
                    return monthFormat.format(range.firstCalendar.getTimeInMillis()) + " - " + monthFormat.format(range.secondCalendar.getTimeInMillis());
                }
            case 4:
                // Period 0 labels the anchor day alone, period 1 shows a date range, period 2 a
                // single month taken from secondCalendar, and any other period a month range.
                if (selectedTimePeriod == 0) {
                    return DateUtils.formatDateTime(getContext(), range.thirdCalendar.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY );
                } else if (selectedTimePeriod == 1) {
                    return DateUtils.formatDateRange(getContext(),
                            range.firstCalendar.getTimeInMillis(),
                            range.secondCalendar.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
                } else if (selectedTimePeriod == 2) {
                    // The year is added whenever the span starts outside currentYear, including a
                    // later year, unlike the earlier-year test used for month ranges.
                    if (range.firstCalendar.get(Calendar.YEAR) == currentYear) {
                        return monthFormat.format(range.secondCalendar.getTimeInMillis());
                    } else {
                        return monthYearFormat.format(range.secondCalendar.getTimeInMillis());
                    }
                } else {
                    if (range.firstCalendar.get(Calendar.YEAR) < currentYear) {
                        return monthYearFormat.format(range.firstCalendar.getTimeInMillis()) + " - " + monthYearFormat.format(range.secondCalendar.getTimeInMillis());
                    } else {
                        return monthFormat.format(range.firstCalendar.getTimeInMillis()) + " - " + monthFormat.format(range.secondCalendar.getTimeInMillis());
                    }
                }
        }
        return "";
    }

    /**
     * A null range leaves the previous label in place.
     */
    void updateButtonText(TripleCalendar range) {
        if (range == null)
            return;

        MaterialButton selectionButton = findViewById(R.id.dateSelectionButton);
        selectionButton.setText(formatSpanLabel(range));
    }
}
