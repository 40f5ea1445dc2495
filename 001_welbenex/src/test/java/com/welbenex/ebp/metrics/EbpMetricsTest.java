/*
 * Checks what EbpMetrics reports to the shared MetricsCollector for jobs, steps, the input queue
 * and active initiators. Two static switches in MetricsSetup gate it: with EBP metrics off nothing
 * is recorded, and with user labels off the user label reads -. Label values are lowercased, a
 * null job class becomes unknown, and step return codes fall into named buckets. Series are looked
 * up as name{label=value,...} strings under a prefix taken from EbpMetrics itself.
 */
package com.welbenex.ebp.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.ecs.metrics.MetricsCollector;
import com.welbenex.ecs.metrics.MetricsFactory;
import com.welbenex.ecs.metrics.MetricsSetup;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EbpMetricsTest {

    /** The prefix of the metric names, as EbpMetrics writes them. */
    private static final String PREFIX = prefix();

    private final MetricsCollector mc = MetricsFactory.get();

    /**
     * Reads the private JOBS_TOTAL constant by reflection and keeps whatever comes before
     * ebp_jobs_total, so the test never spells out the prefix. A reflection failure turns into
     * IllegalStateException when the class loads.
     */
    private static String prefix() {
        try {
            Field f = EbpMetrics.class.getDeclaredField("JOBS_TOTAL");
            f.setAccessible(true);
            String name = (String) f.get(null);
            return name.substring(0, name.indexOf("ebp_jobs_total"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterEach
    void switchOff() {
        MetricsSetup.EBP_ENABLED = false;
        MetricsSetup.USER_ENABLED = false;
    }

    @Test
    void metricsOnReachTheCollector() {
        MetricsSetup.EBP_ENABLED = true;
        MetricsSetup.USER_ENABLED = true;
        // Class, dialect, status and user arrive lowercased in the labels, so CLASSA becomes
        // classa.
        EbpMetrics.recordJob("CLASSA", "JCL", "Terminated", "Alice", 2.5);
        EbpMetrics.recordStep("CLASSA", 4, 1.5);
        EbpMetrics.recordQueueDepth(3);
        EbpMetrics.recordActiveInitiators(2);

        assertEquals(List.of(2.5), mc.observations(
                PREFIX + "ebp_job_duration_seconds{job_class=classa,dialect=jcl,status=terminated,user=alice}"));
        assertEquals(1.0, mc.value(PREFIX + "ebp_jobs_total{status=terminated,user=alice}"));
        // A return code of 4 falls in the warning bucket.
        assertEquals(List.of(1.5), mc.observations(PREFIX + "ebp_step_duration_seconds{job_class=classa,rc_bucket=warning}"));
        // Steps recorded earlier in this JVM may already have counted under warning, so only a
        // lower bound holds.
        assertTrue(mc.value(PREFIX + "ebp_steps_total{rc_bucket=warning}") >= 1.0);
        assertEquals(3.0, mc.value(PREFIX + "ebp_queue_depth{queue=input}"));
        assertEquals(2.0, mc.value(PREFIX + "ebp_initiators_active{}"));
    }

    @Test
    void metricsOffRecordNothingAndLabelsFallBack() {
        // Both switches are off here after the reset, so neither call records anything.
        EbpMetrics.recordJob("CLASSOFF", "JCL", "Terminated", "bob", 1.0);
        EbpMetrics.recordStep("CLASSOFF", 0, 1.0);
        assertTrue(mc.observations(
                PREFIX + "ebp_job_duration_seconds{job_class=classoff,dialect=jcl,status=terminated,user=-}").isEmpty());
        assertTrue(mc.observations(PREFIX + "ebp_step_duration_seconds{job_class=classoff,rc_bucket=ok}").isEmpty());

        // on, without user labels: the user reads "-", a missing class "unknown", rc buckets by range
        MetricsSetup.EBP_ENABLED = true;
        // The null job class is labelled unknown, and with user labels off the user is written as
        // -.
        EbpMetrics.recordJob(null, "JCS", "Aborted", "bob", 1.0);
        assertEquals(1.0, mc.value(PREFIX + "ebp_jobs_total{status=aborted,user=-}"));
        assertEquals(List.of(1.0), mc.observations(
                PREFIX + "ebp_job_duration_seconds{job_class=unknown,dialect=jcs,status=aborted,user=-}"));
        // No series carries the real user name.
        assertNull(mc.value(PREFIX + "ebp_jobs_total{status=aborted,user=bob}"));
        // A null code gives unknown, a negative code error, 0 ok, 4 warning and 5 error.
        assertEquals("unknown error ok warning error", String.join(" ", EbpMetrics.rcBucket(null),
                EbpMetrics.rcBucket(-1), EbpMetrics.rcBucket(0), EbpMetrics.rcBucket(4), EbpMetrics.rcBucket(5)));
    }
}
