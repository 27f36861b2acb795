package net.garredex.fitbrowser;

/**
 * Passes the heart-rate loader's per-day progress on to a chart load's reporter, and stops the
 * loader once that load is cancelled.
 */
class ProgressForwarder implements HeartRateRepository.ProgressListener {
    final FitDataHelper.ProgressReporter reporter;

    ProgressForwarder(FitDataHelper.ProgressReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public boolean shouldStop(int progress) {
        reporter.setProgress(progress);
        return reporter.isCancelled();
    }
}
