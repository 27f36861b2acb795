/*
 * LiveData observer that stores each goals list it receives on the sleep fragment, replacing the
 * previous reference; nothing else is refreshed here.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

/**
 * Observer for the goals values.
 */

class SleepGoalsObserver implements Observer<ArrayList<Goals>> {
	final SleepFragment fragment;

	SleepGoalsObserver(SleepFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChanged(ArrayList<Goals> g) {
		fragment.goals = g;
	}
}
