/*
 * Stand-in for the COBOL runtime's metrics switches (com.welbenex.ecs.metrics is part of the runtime,
 * which is not served). The runtime's setup turns them on; here the host program or a test sets them.
 */
package com.welbenex.ecs.metrics;

public final class MetricsSetup {

    /** Batch platform (EBP) metrics are recorded. */
    public static volatile boolean EBP_ENABLED = false;

    /** The submitting user is given as a label value. */
    public static volatile boolean USER_ENABLED = false;

    private MetricsSetup() { }
}
