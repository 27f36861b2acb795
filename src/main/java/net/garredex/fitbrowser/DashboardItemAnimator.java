package net.garredex.fitbrowser;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the dashboard list.
 */
public class DashboardItemAnimator extends DefaultItemAnimator {

    public DashboardItemAnimator(DashboardFragment fragment) {
    }
}
