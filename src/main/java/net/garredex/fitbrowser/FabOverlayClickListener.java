/*
 * A tap on the overlay closes the floating action menu and resets the button's rotation on the
 * browser.
 */
package net.garredex.fitbrowser;

import android.view.View;

class FabOverlayClickListener implements View.OnClickListener {

  final FitBrowser browser;

  FabOverlayClickListener(FitBrowser browser) {
    this.browser = browser;
  }

  @Override
  public void onClick(View v) {
    browser.collapseFabMenu();
    browser.resetFabRotation();
  }
}
