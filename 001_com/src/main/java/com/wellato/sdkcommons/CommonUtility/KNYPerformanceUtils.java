package com.wellato.sdkcommons.CommonUtility;

public class KNYPerformanceUtils {

    /**
     * @param startTime a time from System.currentTimeMillis()
     * @return the milliseconds elapsed since startTime
     */
    public static long getElapsedTime(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * @param startTime a time from System.currentTimeMillis()
     * @return the time elapsed since startTime, for the performance logs
     */
    public static String getElapsedTimeSince(long startTime) {
        return "Time taken: " + getElapsedTime(startTime) + " ms";
    }
}
