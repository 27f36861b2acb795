package net.garredex.fitbrowser;

import com.google.gson.b.a_2;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

/**
 * Subclassing keeps ArrayList<Goals> readable via getGenericSuperclass despite erasure.
 */
final class GoalsListTypeToken extends a_2<ArrayList<Goals>> {}
