// Stand-in for MPAndroidChart's DataSet (the library is not served here): keeps a data set's entries (the caller's list), computes their x/y minimum and maximum and finds entries by x; draws nothing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> extends BaseDataSet<T> {

    public enum Rounding {
        UP, DOWN, CLOSEST
    }

    protected List<T> mEntries;
    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mXMin = Float.MAX_VALUE;

    public DataSet(List<T> entries, String label) {
        super(label);
        mEntries = entries == null ? new ArrayList<T>() : entries;
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T e : mEntries) {
            if (e == null) {
                continue;
            }
            mYMin = Math.min(mYMin, e.getY());
            mYMax = Math.max(mYMax, e.getY());
            mXMin = Math.min(mXMin, e.getX());
            mXMax = Math.max(mXMax, e.getX());
        }
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    @Override
    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public int getEntryIndex(Entry e) {
        return mEntries.indexOf(e);
    }

    /**
     * Index of the entry nearest to xValue (entries are in x order); UP moves on to the first entry
     * at or after xValue, DOWN back to the last one at or before it. Among entries sharing that x, the one whose y
     * is nearest to closestToY (when it is not NaN). -1 without entries.
     */
    public int getEntryIndex(float xValue, float closestToY, Rounding rounding) {
        int size = mEntries.size();
        if (size == 0) {
            return -1;
        }
        int closest = 0;
        float best = Math.abs(mEntries.get(0).getX() - xValue);
        for (int i = 1; i < size; i++) {
            float d = Math.abs(mEntries.get(i).getX() - xValue);
            if (d < best) {
                best = d;
                closest = i;
            }
        }
        if (rounding == Rounding.UP) {
            while (closest < size - 1 && mEntries.get(closest).getX() < xValue) {
                closest++;
            }
        } else if (rounding == Rounding.DOWN) {
            while (closest > 0 && mEntries.get(closest).getX() > xValue) {
                closest--;
            }
        }
        float closestX = mEntries.get(closest).getX();
        if (!Float.isNaN(closestToY)) {
            while (closest > 0 && mEntries.get(closest - 1).getX() == closestX) {
                closest--;
            }
            float bestY = Math.abs(mEntries.get(closest).getY() - closestToY);
            for (int i = closest + 1; i < size && mEntries.get(i).getX() == closestX; i++) {
                float d = Math.abs(mEntries.get(i).getY() - closestToY);
                if (d < bestY) {
                    bestY = d;
                    closest = i;
                }
            }
        }
        return closest;
    }

    @Override
    public T getEntryForXValue(float xValue, float closestToY, Rounding rounding) {
        int index = getEntryIndex(xValue, closestToY, rounding);
        return index < 0 ? null : mEntries.get(index);
    }

    @Override
    public T getEntryForXValue(float xValue, float closestToY) {
        return getEntryForXValue(xValue, closestToY, Rounding.CLOSEST);
    }

    /** All entries whose x equals xValue, in list order. */
    @Override
    public List<T> getEntriesForXValue(float xValue) {
        List<T> found = new ArrayList<>();
        for (T e : mEntries) {
            if (e != null && e.getX() == xValue) {
                found.add(e);
            }
        }
        return found;
    }
}
