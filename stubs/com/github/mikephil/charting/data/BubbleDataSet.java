// Stand-in for MPAndroidChart's BubbleDataSet (the library is not served here): adds the largest bubble size and the normalize-size flag; draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

import java.util.List;

public class BubbleDataSet extends BarLineScatterCandleBubbleDataSet<BubbleEntry> implements IBubbleDataSet {

    protected float mMaxSize;
    protected boolean mNormalizeSize = true;

    public BubbleDataSet(List<BubbleEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    public void calcMinMax() {
        super.calcMinMax();
        mMaxSize = 0f;
        for (BubbleEntry e : mEntries) {
            if (e != null) {
                mMaxSize = Math.max(mMaxSize, e.getSize());
            }
        }
    }

    @Override
    public float getMaxSize() {
        return mMaxSize;
    }

    public void setNormalizeSizeEnabled(boolean normalizeSize) {
        mNormalizeSize = normalizeSize;
    }

    @Override
    public boolean isNormalizeSizeEnabled() {
        return mNormalizeSize;
    }
}
