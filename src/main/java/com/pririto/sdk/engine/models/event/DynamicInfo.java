package com.pririto.sdk.engine.models.event;

/**
 * DynamicInfo class contains dynamic latency information of a {@link StreamInternal}
 * Example: min, max, stepsPerCycle etc
 */
public class DynamicInfo {
    int interval;
    int min;
    int max;
    int stepsPerCycle;
    
    /**
     * Initialization of DynamicInfo with the interval value
     *
     * @param interval time interval to  be as default
     */
    public DynamicInfo(int interval) {
        // Only interval is set here; min, max and stepsPerCycle stay 0.
        this.interval = interval;
    }
    
    /**
     * Initialization of DynamicInfo with all the values required
     *
     * @param interval      time interval
     * @param min           minimum value
     * @param max           maximum value
     * @param stepsPerCycle steps per cycle
     */
    public DynamicInfo(int interval, int min, int max, int stepsPerCycle) {
        this.interval = interval;
        this.min = min;
        this.max = max;
        this.stepsPerCycle = stepsPerCycle;
    }
    
    /**
     * Comparision done between the values
     *
     * @param dyDetails with details to compare
     * @return true if equal
     */
    public Boolean compareTo(DynamicInfo dyDetails) {
        // Equality test despite the name: null gives false and all four fields must match. It
        // returns a boxed Boolean, not an ordering.
        return (dyDetails != null)
                && (this.interval == dyDetails.interval)
                && (this.min == dyDetails.min)
                && (this.max == dyDetails.max)
                && (this.stepsPerCycle == dyDetails.stepsPerCycle);
    }
    
    public int getInterval() {
        return interval;
    }
    
    public int getMax() {
        return max;
    }
    
    public int getMin() {
        return min;
    }
    
    public int getStepsPerCycle() {
        return stepsPerCycle;
    }
    
    @Override
    public String toString() {
        return "DynamicInfo{" +
                "interval=" + interval +
                ", min=" + min +
                ", max=" + max +
                ", stepsPerCycle=" + stepsPerCycle +
                '}';
    }
}
