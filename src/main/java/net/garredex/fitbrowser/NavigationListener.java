/*
 * Maps each bottom navigation menu id to a tab index on the FitBrowser, switches to that tab, then
 * tells the browser's launchState that a tab was picked. Both browse ids go to tab 0. Returning
 * true lets the navigation view show the item as selected; an unmatched id returns false and
 * changes nothing.
 */
package net.garredex.fitbrowser;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A class that listens for when the BottomNavigationView has an item selected.
 */
class NavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    final FitBrowser browser;

    NavigationListener(FitBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.db_navigation_browse:
                // The tab is switched before launchState is notified, so onTabSelected runs with
                // the new tab already selected.
                browser.selectTab(0);
                browser.launchState.onTabSelected(browser);
                return true;
            case R.id.db_navigation_activities:
                browser.selectTab(6);
                browser.launchState.onTabSelected(browser);
                return true;
            case R.id.db_navigation_dashboard:
                browser.selectTab(5);
                browser.launchState.onTabSelected(browser);
                return true;
            case R.id.navigation_activities:
                browser.selectTab(1);
                browser.launchState.onTabSelected(browser);
                return true;
            case R.id.navigation_active_hours:
                browser.selectTab(2);
                browser.launchState.onTabSelected(browser);
                return true;
            case R.id.navigation_sleep:
                browser.selectTab(3);
                browser.launchState.onTabSelected(browser);
                return true;
            case R.id.navigation_hr:
                browser.selectTab(4);
                browser.launchState.onTabSelected(browser);
                return true;
            case R.id.navigation_browse:
                browser.selectTab(0);
                browser.launchState.onTabSelected(browser);
                return true;
        }
        return false;
    }
}
