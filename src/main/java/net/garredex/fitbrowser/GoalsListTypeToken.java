/*
 * Captures the generic type ArrayList<Goals> so Gson can deserialize a JSON array into that list
 * type.
 */
package net.garredex.fitbrowser;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

final class GoalsListTypeToken extends TypeToken<ArrayList<Goals>> {}
