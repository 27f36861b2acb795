/*
 * Sync callback that ignores progress and completion reports and only holds its host.
 */
package net.garredex.fitbrowser;

class NoOpCallbacks implements SyncCallback {

  final FitBrowserHost host;

  NoOpCallbacks(FitBrowserHost host) {
    this.host = host;
  }

  @Override
  public void onProgress(int progress, int total) {

  }

  @Override
  public void onComplete() {

  }
}
