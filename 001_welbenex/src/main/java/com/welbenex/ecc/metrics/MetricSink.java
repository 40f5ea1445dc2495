package com.welbenex.ecc.metrics;

/**
 * Backend-agnostic value recorder. {@link com.welbenex.ecc.metrics.RacMetrics}
 * emits primitive values through this interface and never sees the metrics
 * library. The host supplies a sink adapting its chosen backend.
 */
public interface MetricSink {

    /** Record a duration sample (seconds) on a timer. */
    void observe(String metricName, String help, double seconds, String[] labelNames, String[] labelValues);

    /** Increment a counter by one. */
    void increment(String metricName, String help, String[] labelNames, String[] labelValues);

    /** Set a gauge to a value. */
    void setGauge(String metricName, String help, double value, String[] labelNames, String[] labelValues);
}
