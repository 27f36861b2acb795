/*
 * Holds grid, paging, id-filter, label, hint and timeout settings for a chart, plus a callback, as
 * public mutable fields. The private constructor leaves the nested Builder as the only way to make
 * one. Its setters write straight into a single instance that build() returns, so setter calls
 * made after build() still change that returned object.
 */
package net.garredex.fitbrowser;

import java.util.ArrayList;

// Chart options, created through Builder.
public class ChartOptions {
    private ChartOptions() {
    }

    /**
     * Defaults used when the matching Builder setter is never called; the id lists start empty,
     * while labels and hints stay null until set.
     */
    public int columnCount = 4;
    public int rowCount = 1;
    public int pageSize = 2;
    public int pageIndex = 1;
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public ArrayList<Integer> excludedIds = new ArrayList<>();
    public ArrayList<String> labels = null;
    public ArrayList<String> hints = null;
    public long timeout = 0;
    public TripleCalendar callback = null;

    public static class Builder {

        ChartOptions options = null;

        public Builder(TripleCalendar cb) {
            options = new ChartOptions();
            options.callback = cb;
        }

        public ChartOptions.Builder setPageSize(int pageSize) {
            options.pageSize = pageSize;
            return this;
        }

        public ChartOptions.Builder setPageIndex(int pgIndex) {
            options.pageIndex = pgIndex;
            return this;
        }

        public ChartOptions.Builder setColumnCount(int cols) {
            options.columnCount = cols;
            return this;
        }

        public ChartOptions.Builder setRowCount(int rows) {
            options.rowCount = rows;
            return this;
        }

        public ChartOptions.Builder setTimeout(long timeout) {
            options.timeout = timeout;
            return this;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show up in the options;
         * the same holds for the other list setters.
         */
        public ChartOptions.Builder setSelectedIds(ArrayList<Integer> ids) {
            options.selectedIds = ids;
            return this;
        }

        public ChartOptions.Builder setLabels(ArrayList<String> v) {
            options.labels = v;
            return this;
        }

        public ChartOptions.Builder setExcludedIds(ArrayList<Integer> ids) {
            options.excludedIds = ids;
            return this;
        }

        public ChartOptions.Builder setHints(ArrayList<String> h) {
            options.hints = h;
            return this;
        }

        public ChartOptions build() {
            return options;
        }
    };
}
