/*
 * When a value is chosen, starts a delayed transition on the layout if one is set, copies the
 * starter's animate flag into the fragment's bmiChecked and redraws the BMI line with that value.
 */
package net.garredex.fitbrowser;

class TransitionProgressListener implements WearSyncHelper.ProgressListener {
    final TransitionStarter owner;
    TransitionProgressListener(TransitionStarter re) {
        this.owner = re;
    }

    @Override
    public void onValueSelected(float v) {
        if (owner.layout != null)
            androidx.transition.TransitionManager.beginDelayedTransition(owner.layout);
        owner.fragment.bmiChecked = owner.animate;
        owner.fragment.updateBmiLine(v, owner.fragment.bmiChecked, true);
    }
}
