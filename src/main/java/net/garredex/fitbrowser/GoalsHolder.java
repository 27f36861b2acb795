package net.garredex.fitbrowser;

import android.widget.TextView;

/**
 * The zone editor dialog with the views that show its picked index and the six values computed
 * from it, and the units appended to them.
 */
class GoalsHolder {
    GoalsDialog dialog;
    TextView indexView;
    String indexUnit;
    TextView value1View;
    TextView value2View;
    TextView value3View;
    TextView value4View;
    TextView value5View;
    TextView value6View;
    String unit;
}
