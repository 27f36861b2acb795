package net.garredex.fitbrowser;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the dashboard list.
 */
public class DashboardItemAnimator extends DefaultItemAnimator {

    final DashboardFragment fragment;

    public DashboardItemAnimator(DashboardFragment fragment) {
        this.fragment = fragment;
    }
}
