/*
 * Task failure listener whose onFailure discards the exception, so a failed task causes no
 * reaction.
 */
package net.garredex.fitbrowser;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure listener that ignores the error.
 */

class FailureListener implements OnFailureListener {
	final FitBrowser activity;

	FailureListener(final FitBrowser a) {
		activity = a;
	}

	@Override
	public void onFailure( Exception e) {
	}
}
