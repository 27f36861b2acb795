/*
 * On the dialog's positive button, opens WearSyncHelper.animateProgress with 1.75 and the
 * fragment's weight unit, handing the chosen value to a TransitionProgressListener that reads this
 * starter's fragment, layout and animate flag.
 */
package net.garredex.fitbrowser;

import androidx.constraintlayout.widget.ConstraintLayout;

class TransitionStarter implements DialogFactory.PositiveListener {
    final WeightFragment fragment;
    final ConstraintLayout layout;
    final boolean animate;
    TransitionStarter(WeightFragment te, ConstraintLayout layout, boolean animate) {
        this.fragment = te;
        this.layout = layout;
        this.animate = animate;
    }

    @Override
    public void onPositive() {
        WearSyncHelper.animateProgress(1.75f, fragment.weightUnit, fragment.activity, fragment.getLayoutInflater(), new TransitionProgressListener(TransitionStarter.this));
    }
}
