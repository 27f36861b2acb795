/*
 * Forwards a date chosen in DateRangePicker's Material picker to its callback after turning the
 * picker's UTC millis into the same wall-clock date in the local zone.
 */
package net.garredex.fitbrowser;

class DatePickedListener implements com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener<Long> {

        final DateRangePicker owner;

        final DateRangePicker.DateSelectedCallback callback;

        DatePickedListener(DateRangePicker owner, DateRangePicker.DateSelectedCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public void onPositiveButtonClick(Long selection) {
            // A non-positive selection reaches the callback as -1 from toLocalMillis.
            callback.onDateSelected(DateRangePicker.toLocalMillis(selection));
        }
    }
