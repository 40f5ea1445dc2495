/*
 * Stand-in for the COBOL runtime's metrics collector (the runtime is not served). It keeps what it is
 * given instead of exporting it: gauge values, counter totals and observed values by series, where a
 * series is written name{label=value,...}.
 */
package com.welbenex.ecs.metrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetricsCollector {

    private final Map<String, Double> values = new HashMap<>();
    private final Map<String, List<Double>> observations = new HashMap<>();

    public synchronized void setGauge(String name, String helpText, double value, String[] labelNames, String[] labelValues) {
        values.put(series(name, labelNames, labelValues), value);
    }

    public synchronized void increment(String name, String helpText, String[] labelNames, String[] labelValues) {
        values.merge(series(name, labelNames, labelValues), 1.0, Double::sum);
    }

    public synchronized void observe(String name, String helpText, double value, String[] labelNames, String[] labelValues) {
        observations.computeIfAbsent(series(name, labelNames, labelValues), k -> new ArrayList<>()).add(value);
    }

    /** The gauge value or counter total of a series, or null when nothing was recorded for it. */
    public synchronized Double value(String series) {
        return values.get(series);
    }

    /** The values observed for a series, oldest first; empty when none. */
    public synchronized List<Double> observations(String series) {
        return new ArrayList<>(observations.getOrDefault(series, List.of()));
    }

    private static String series(String name, String[] labelNames, String[] labelValues) {
        StringBuilder s = new StringBuilder(name).append('{');
        for (int i = 0; i < labelNames.length; i++) {
            s.append(i == 0 ? "" : ",").append(labelNames[i]).append('=').append(labelValues[i]);
        }
        return s.append('}').toString();
    }
}
