package net.garredex.fitbrowser;

import b.g.e.c_2;

/**
 * Converts the picked pair to kilograms for goalValue and redisplays it through weightFormatter.
 */
class WeightValueListener implements DialogFactory.PairSelectedListener {
    final AmountClickListener owner;

    WeightValueListener(AmountClickListener textClickListener) {
        this.owner = textClickListener;
    }

    @Override
    public void onPairSelected(c_2<Integer, Integer> now) {
        this.owner.goalDialog.goalValue = (float) WeightFormatter.toKilograms(c_2.a(now.a, Double.valueOf(now.b_4.intValue())));
        this.owner.goalDialog.amountInput.setText(this.owner.goalDialog.weightFormatter.format(this.owner.goalDialog.goalValue));
        this.owner.goalDialog.updateChangeInfo();
    }
}
