/*
 * Dialog click listener that starts the premium purchase on the hosting FitBrowser for whichever
 * button is pressed, because the button index is ignored.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

// Dialog button listener that starts the premium purchase.

class FitBrowserDialogClickListener implements DialogInterface.OnClickListener {
    final FitBrowser browser;
    FitBrowserDialogClickListener(FitBrowser browser) {
        this.browser = browser;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        browser.requestPremiumPurchase();
    }
}
