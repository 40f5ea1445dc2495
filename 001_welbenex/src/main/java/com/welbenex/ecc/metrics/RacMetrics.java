package com.welbenex.ecc.metrics;

/**
 * Records RAC authentication and authorization telemetry through a pluggable
 * {@link MetricSink}.
 *
 * <p>This class uses no metrics-library API; it calls only {@link MetricSink}.
 * Every entry point is guarded by {@link #ENABLED} and a null sink, and the
 * sink calls are wrapped so that a sink/backend error can never propagate to
 * the caller.
 *
 * <p>Only the outcome (result string) and the latency in seconds, both
 * supplied by the caller, are recorded.
 */
public final class RacMetrics {

    // ---- Metric names ----
    private static final String AUTH_TOTAL = "heirloom_rac_auth_total";
    private static final String AUTH_DURATION = "heirloom_rac_auth_duration_seconds";
    private static final String AUTHZ_TOTAL = "heirloom_rac_authorize_total";
    private static final String AUTHZ_DURATION = "heirloom_rac_authorize_duration_seconds";

    /**
     * One label-name array is shared by every call, so a sink must not modify it.
     */
    private static final String[] RESULT = new String[] { "result" };

    // Result label values
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILURE = "failure";
    public static final String RESULT_ALLOW = "allow";
    public static final String RESULT_DENY = "deny";
    public static final String RESULT_ERROR = "error";

    /**
     * Master switch; nothing is emitted unless this is true.
     */
    public static volatile boolean ENABLED = false;

    /**
     * Read into a local once so the null check and both sink calls use the same sink even if
     * setSink runs concurrently.
     */
    private static volatile MetricSink sink;

    private RacMetrics() {
    }

    /**
     * Installs the backend sink. Pass null to detach.
     */
    public static void setSink(MetricSink configuredSink) {
        sink = configuredSink;
    }

    /**
     * Aggregate an authentication attempt. Emits total AND duration.
     *
     * @param result  one of result values
     * @param seconds elapsed wall-clock seconds for the login attempt
     */
    public static void recordAuth(String result, double seconds) {
        // With ENABLED false or no sink installed, the call returns before doing any work.
        if (!ENABLED) return;
        MetricSink s = sink;
        if (s == null) return;
        // A new value array per call, because the label value is the caller's result string.
        String result_value[] = new String[] { result };
        try {
            // Duration is observed before the counter is incremented, and both are in one try, so
            // if observe throws the attempt is not counted either.
            s.observe(AUTH_DURATION, "RAC authentication time in seconds",
                    seconds, RESULT, result_value);
            s.increment(AUTH_TOTAL, "RAC authentication attempts, by outcome",
                    RESULT, result_value);
        } catch (Throwable t) {
            // Never let telemetry break the caller.
        }
    }

    /**
     * Aggregate an authorization check. Emits total AND duration.
     */
    public static void recordAuthorize(String result, double seconds) {
        if (!ENABLED) return;
        MetricSink s = sink;
        if (s == null) return;
        String result_value[] = new String[] { result };
        try {
            s.observe(AUTHZ_DURATION, "RAC authorization time in seconds",
                    seconds, RESULT, result_value);
            s.increment(AUTHZ_TOTAL, "RAC authorization checks, by outcome",
                    RESULT, result_value);
        } catch (Throwable t) {
            // Never let telemetry break the caller.
        }
    }
}
