/*
 * A Gson type token for ArrayList<String>, so that lists of strings can be deserialized with their
 * element type.
 */
package net.garredex.fitbrowser;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SettingsStringListToken extends TypeToken<ArrayList<String>> {
    final AppSettings holder;

    SettingsStringListToken(AppSettings settings) {
        this.holder = settings;
    }
}
