/*
 * Copies each observed date range, null included, into the weight fragment's weightPlan field.
 */
package net.garredex.fitbrowser;

class SelectionObserver implements androidx.lifecycle.Observer<TripleCalendar> {
    final WeightFragment fragment;
    SelectionObserver(WeightFragment te) {
        this.fragment = te;
    }

    @Override
    public void onChanged(TripleCalendar date_range_new) {
        fragment.weightPlan = date_range_new;
    }
}
