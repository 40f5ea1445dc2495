/*
 * Stand-in for the COBOL runtime's metrics factory (the runtime is not served): hands out the one
 * collector of the process.
 */
package com.welbenex.ecs.metrics;

public final class MetricsFactory {

    private static final MetricsCollector COLLECTOR = new MetricsCollector();

    private MetricsFactory() { }

    public static MetricsCollector get() {
        return COLLECTOR;
    }
}
