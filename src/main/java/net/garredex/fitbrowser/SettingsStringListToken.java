package net.garredex.fitbrowser;

import com.google.gson.b.a_2;

import java.util.ArrayList;

/**
 * Subclassed so the type argument ArrayList<String> is kept in the class signature and can be read
 * at runtime.
 */
class SettingsStringListToken extends a_2<ArrayList<String>> {
    final AppSettings holder;

    SettingsStringListToken(AppSettings settings) {
        this.holder = settings;
    }
}
