/*
 * Captures the generic type ArrayList<DashboardEntry> so Gson can build a typed list from JSON.
 */
package net.garredex.fitbrowser;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.garredex.fitbrowser.dashboard.DashboardEntry;

final class DashboardEntryListToken extends TypeToken<ArrayList<DashboardEntry>> {}
