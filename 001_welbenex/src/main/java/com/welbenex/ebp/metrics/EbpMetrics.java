package com.welbenex.ebp.metrics;

import com.welbenex.ecs.metrics.MetricsCollector;
import com.welbenex.ecs.metrics.MetricsFactory;
import com.welbenex.ecs.metrics.MetricsSetup;

/**
 * EBP metrics, recorded through {@link MetricsFactory} under the
 * {@code heirloom_ebp_*} family. Every call returns immediately when
 * {@link MetricsSetup#EBP_ENABLED} is off.
 *
 * <p>Label values are lowercased; a missing or empty value is reported as
 * {@code "unknown"}. The {@code user} label is only filled in when
 * {@link MetricsSetup#USER_ENABLED} is on; otherwise it is {@link #USER_OFF}.
 */
public final class EbpMetrics {

    // job-terminal path
    private static final String JOB_DURATION = "heirloom_ebp_job_duration_seconds";
    /**
     * The counter carries only status and user, so its series count does not grow with job class
     * or dialect.
     */
    private static final String JOBS_TOTAL = "heirloom_ebp_jobs_total";
    private static final String[] JOB_LABELS = {"job_class", "dialect", "status", "user"};
    /**
     * Order must match the value array built in recordJob: status first, then user.
     */
    private static final String[] STATUS_USER = {"status", "user"};

    /** Label value used for {@code user} when user labelling is switched off. */
    public static final String USER_OFF = "-";

    // step-terminal path: series per class, broken down by the fixed return-code
    // bucket (ok/warning/error/unknown), so at most 4 buckets per class.
    private static final String STEP_DURATION = "heirloom_ebp_step_duration_seconds";
    private static final String STEPS_TOTAL = "heirloom_ebp_steps_total";
    /**
     * Order must match the {class, bucket} value array in recordStep.
     */
    private static final String[] STEP_LABELS = {"job_class", "rc_bucket"};
    /**
     * The step counter drops job_class, so it has at most four series in total.
     */
    private static final String[] RC_ONLY = {"rc_bucket"};

    // saturation gauges
    private static final String QUEUE_DEPTH = "heirloom_ebp_queue_depth";
    private static final String INITIATORS_ACTIVE = "heirloom_ebp_initiators_active";

    // label names for the two gauges above
    private static final String[] QUEUE_LABEL = {"queue"};
    /**
     * The initiator gauge is unlabelled; empty name and value arrays must stay the same length.
     */
    private static final String[] NO_LABELS = new String[0];

    /**
     * Static entry points only; there is no instance state.
     */
    private EbpMetrics() { }

    /**
     * Records the number of EBP jobs waiting in the input queue.
     */
    public static void recordQueueDepth(final int depth) {
        if (!MetricsSetup.EBP_ENABLED) {
            return;
        }
        // The queue label value is always "input".
        MetricsFactory.get().setGauge(QUEUE_DEPTH,
                "EBP jobs waiting in the input queue", depth, QUEUE_LABEL, new String[]{"input"});
    }

    /** Records how many initiators are currently executing jobs. */
    public static void recordActiveInitiators(final int count) {
        if (!MetricsSetup.EBP_ENABLED) {
            return;
        }
        MetricsFactory.get().setGauge(INITIATORS_ACTIVE,
                "EBP initiators currently running a job", count, NO_LABELS, NO_LABELS);
    }

    /**
     * Maps a job-step return code to the fixed {@code rc_bucket} label value:
     * {@code null} → {@code "unknown"}; negative → {@code "error"}; {@code 0} → {@code "ok"};
     * {@code 1–4} → {@code "warning"}; {@code >= 5} → {@code "error"}.
     */
    public static String rcBucket(final Integer rc) {
        if (rc == null) {
            return "unknown";
        } else if (rc < 0) {
            return "error";
        } else if (rc == 0) {
            return "ok";
        } else if (rc <= 4) {
            return "warning";
        } else {
            return "error";
        }
    }

    /** Records one job step, labeled by class and return-code bucket. */
    public static void recordStep(final String jobClass, final Integer rc, final double durationSeconds) {
        if (!MetricsSetup.EBP_ENABLED) {
            return;
        }
        // Lowercasing folds "BATCH" and "batch" into one series.
        final String cls = bounded(jobClass);
        final String bucket = rcBucket(rc);
        final MetricsCollector mc = MetricsFactory.get();
        mc.observe(STEP_DURATION, "EBP job-step wall-clock time in seconds",
                durationSeconds, STEP_LABELS, new String[]{cls, bucket});
        mc.increment(STEPS_TOTAL, "EBP job steps completed, by return-code bucket",
                RC_ONLY, new String[]{bucket});
    }

    /**
     * Records one terminal EBP job: its duration by class, dialect, status and user,
     * and a count by status and user.
     */
    public static void recordJob(final String jobClass, final String dialect, final String status,
            final String user, final double durationSeconds) {
        if (!MetricsSetup.EBP_ENABLED) {
            return;
        }
        final String cls = bounded(jobClass);
        final String dlct = bounded(dialect);
        final String stat = bounded(status);
        final String usr = userLabel(user);
        final MetricsCollector mc = MetricsFactory.get();
        mc.observe(JOB_DURATION, "EBP job wall-clock execution time in seconds",
                durationSeconds, JOB_LABELS, new String[]{cls, dlct, stat, usr});
        mc.increment(JOBS_TOTAL, "EBP jobs completed, by terminal status and submitting user",
                STATUS_USER, new String[]{stat, usr});
    }

    /**
     * Submitting-user label value. When {@link MetricsSetup#USER_ENABLED} is off, every
     * series uses {@link #USER_OFF}; when on, the lowercased user is emitted, and a
     * missing or empty user reads as {@code unknown}.
     */
    private static String userLabel(final String user) {
        // The flag is read on every call, so changing it affects only series recorded afterwards.
        return MetricsSetup.USER_ENABLED ? bounded(user) : USER_OFF;
    }

    private static String bounded(final String value) {
        // toLowerCase() follows the default locale, so the label text can differ between locales.
        return value == null || value.isEmpty() ? "unknown" : value.toLowerCase();
    }
}
