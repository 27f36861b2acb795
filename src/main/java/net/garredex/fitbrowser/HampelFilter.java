package net.garredex.fitbrowser;

import java.util.Collections;
import java.util.LinkedList;
import java.util.PriorityQueue;

//Hampel-style outlier filter over a sliding window with a running mean.
//Keeps the two largest and two smallest samples of the window so a detected outlier can be replaced by its neighbour value
public class HampelFilter {

    boolean filterOutliers = false;
    int windowSize = 0; //window size

    LinkedList<Float> window = new LinkedList<Float>();

    float mean = 0; //current mean
    float count = 0; //# of sample values
    float sumSquares = 0; //leftover from the current mean
    float variance = 0; //current variance
    float stdDev = 0; //current standard deviation

    //This is for calculating the median
    PriorityQueue<Float> upperHeap = new PriorityQueue<>(); //larger values are here
    PriorityQueue<Float> lowerHeap = new PriorityQueue<>(10, Collections.reverseOrder()); //smaller values are here

    //Used for median of medians, when replacing outliers
    PriorityQueue<Float> upperScratch = new PriorityQueue<>(); //larger values are here
    PriorityQueue<Float> lowerScratch = new PriorityQueue<>(10, Collections.reverseOrder()); //smaller values are here

    /**
     * windowSize is the number of samples kept, counting non-positive ones. filter turns on heap
     * upkeep and outlier replacement.
     */
    public HampelFilter(int windowSize, boolean filter) {
        this.windowSize = windowSize;
        filterOutliers = filter;
    }

    /**
     * Welford-style running update. Example: mean 60 and count 1, then value 70 gives delta 10,
     * mean 65 and sumSquares += 10*5 = 50.
     */
    private void updateStats(float value) {
        //update mean and squared deviation sum
        count++;

        float delta = value - mean;

        mean = mean + delta / count; //current approximation of the mean of samples

        sumSquares = sumSquares + delta * (value - mean); //leftover from the current mean

        if (count > 1) {
            variance = sumSquares / (count - 1); //valid only if count > 1
            stdDev = (float) Math.sqrt(variance);
        }
    }

    /**
     * Samples with bpm <= 0 still take a window slot but never enter the stats or heaps. Returns
     * the replaced mean when an outlier is found, otherwise the running mean, which is 0 before
     * any positive sample.
     */
    public float filter(RestingHeartRate sampleData) {
        float filteredValue = 0.0f;
        //keep only the length of the window
        if (window.size() < windowSize) {
            window.addFirst(sampleData.bpm);

            if (sampleData.bpm > 0) {
                updateStats(sampleData.bpm);
                if(filterOutliers) {
                    float deviation = Math.abs(sampleData.bpm-heapMedian(lowerHeap, upperHeap));
                    addToHeaps(sampleData.bpm, lowerHeap, upperHeap);
                }
            }
        }
        else {
            // The newest sample sits at the front, so removeLast drops the oldest. Only positive
            // samples were counted, so only those are taken out of the stats.
            Float removed = window.removeLast();
            if(removed > 0) {
                removeSample(removed);
                if (filterOutliers) {
                    removeFromHeaps(removed, lowerHeap, upperHeap);
                }
            }
            window.addFirst(sampleData.bpm);
            if(sampleData.bpm > 0) {
                updateStats(sampleData.bpm);
                if (filterOutliers) {
                    addToHeaps(sampleData.bpm, lowerHeap, upperHeap);
                }
            }
        }
        // Replacement needs more than 5 positive samples in the stats.
        if((count > 5) && filterOutliers) {
            //calculate the MAD
            filteredValue = replaceOutlier();
        }
        // replaceOutlier returns 0 when neither bound is exceeded, so the plain mean is used.
        if(filteredValue > 0) {
            return filteredValue;
        }
        return mean;
    }

    //update statistics by removing a sample. See incrementalMean to undo the removal.
    public void removeSample(float oldValue) {
        //remove the sample
        if (count == 1) {
            mean = 0;
            count=count-1;
            sumSquares = 0;
        }
        else {
            float oldMean = mean;
            mean = (count/(count-1)) * mean - (oldValue/(count-1));
            sumSquares = sumSquares - ((oldValue-oldMean) * (oldValue-mean));
            if (mean>1) {
                variance = sumSquares / (count - 1); //valid only if count > 1
                stdDev = (float) Math.sqrt(variance);
            }
            count = count - 1;
        }
    }

    /**
     * Values at or below the top of the first heap are taken from it, and the rest from the
     * second.
     */
    private void removeFromHeaps(float value, PriorityQueue<Float> min, PriorityQueue<Float> max) {
        //remove from heaps
        if(min.size() == 0)
            return;
        if (value <= min.peek()) {
            min.remove(value);
        } else {
            max.remove(value);
        }
        rebalanceHeaps(min, max);
    }

    /**
     * Equal sizes average the two tops, halving each before adding. Otherwise the first heap holds
     * the extra element. Empty heaps give 0.
     */
    private float heapMedian(PriorityQueue<Float> min, PriorityQueue<Float> max) {
        if(min.size() == max.size() && min.size() != 0) {
            return min.peek()/2 + max.peek()/2;
        }
        else if(min.size() != 0) {
            return min.peek();
        }
        return 0;
    }

    /**
     * One pass finds the largest, second largest, smallest and second smallest positive samples.
     * It also fills the scratch heaps with each sample's distance from the median. A zero in any
     * tracker means "not set yet".
     */
    private float replaceOutlier() {
        float minVal = 0;
        float maxVal = 0;
        float smallestVal = 0;
        float largestVal = 0;

        float median = heapMedian(lowerHeap, upperHeap);
        lowerScratch.clear();
        upperScratch.clear();
        for (Float sample: window) {
            if (sample > 0) {
                if ((sample > maxVal) || (maxVal == 0)) {
                    largestVal = maxVal;
                    maxVal = sample;
                }
                else if (((sample > largestVal) && (sample <= maxVal)) || (largestVal == 0))
                    largestVal = sample;

                if ((sample < minVal) || (minVal == 0)) {
                    smallestVal = minVal;
                    minVal = sample;
                }
                else if (((sample < smallestVal) && (sample >= minVal)) || (smallestVal == 0))
                    smallestVal = sample;

                addToHeaps(Math.abs(sample - median), lowerScratch, upperScratch);
            }
        }
        //scaled median absolute deviation, used as the outlier threshold
        float MAD = 4.1f*heapMedian(lowerScratch, upperScratch) / 0.6745f;

        // Identical samples give a zero deviation; a huge threshold then blocks any replacement.
        if(MAD == 0) { //edge case, all values are the same
            MAD = 100000; //set to a unreasonably high value
        }
        float replace = 0;
        // The mean is recomputed with the maximum swapped for the second largest sample. Example:
        // 60, 65, 65 and 90 (mean 70) become 60, 65, 65 and 65, giving 63.75.
        if(maxVal > (median + MAD)) {
            //we have a high value
            float savedMean = removeFromMean(maxVal, mean, count);
            replace = incrementalMean(largestVal, savedMean, count-1); //remove the outlier from the running mean and replace with another sample
        }
        // A low outlier takes precedence over a high one found above.
        if(minVal < (median - MAD)) {
            //we have a low value
            float savedMean = removeFromMean(minVal, mean, count);
            return(incrementalMean(smallestVal, savedMean, count-1)); //remove the outlier from the running mean and replace with another sample
        }
        return replace;
    }

    /**
     * Keeps the first heap the same size as the second, or one larger. The very first value always
     * goes to the first heap.
     */
    private void addToHeaps(float d, PriorityQueue<Float> smallerHalf, PriorityQueue<Float> largerHalf) {
        if(smallerHalf.isEmpty()) {
            smallerHalf.add(d);
            return;
        }
        //add to heaps
        if (d <= smallerHalf.peek()) {
            smallerHalf.offer(d);
        } else {
            largerHalf.offer(d);
        }
        rebalanceHeaps(smallerHalf, largerHalf);
    }

    /**
     * A single insert or removal moves the sizes apart by at most one step, so one transfer
     * restores the balance.
     */
    private void rebalanceHeaps(PriorityQueue<Float> smallerHalf, PriorityQueue<Float> largerHalf) {
        //make heaps balanced
        if (smallerHalf.size() > largerHalf.size() + 1) {
            largerHalf.offer(smallerHalf.poll());
        } else if (smallerHalf.size() < largerHalf.size()) {
            smallerHalf.offer(largerHalf.poll());
        }
    }

    /**
     * Mean after adding value to count samples that have mean currentMean.
     */
    private float incrementalMean(float value, float currentMean, float count) {
        return currentMean + (value - currentMean) / (count + 1);
    }

    /**
     * count must exceed 1, otherwise the division is by zero.
     */
    public float removeFromMean(float value, float currentMean, float count) {
        return ((count/(count-1)) * currentMean - (value/(count-1)));
    }

}
