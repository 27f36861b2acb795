package net.garredex.fitbrowser;

/**
 * Reporter for blocking chart loads that have no task behind them: progress goes nowhere and the
 * load is never cancelled.
 */
class IdleProgressReporter implements FitDataHelper.ProgressReporter {
    @Override
    public void setProgress(int progress) {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
