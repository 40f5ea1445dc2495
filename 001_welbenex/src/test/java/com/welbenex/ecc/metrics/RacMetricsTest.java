/*
 * Checks that RacMetrics passes auth and authorize results to its MetricSink only while its static
 * ENABLED switch is on. Each result gives one duration observation and then one counter increment.
 * An exception thrown by the sink stays inside RacMetrics.
 */
package com.welbenex.ecc.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RacMetricsTest {

  /**
   * Each sink call appends one line, so the list shows both order and content.
   */
  private final List<String> calls = new ArrayList<>();

  private final MetricSink sink = new MetricSink() {
    public void observe(String name, String help, double seconds, String[] labels, String[] values) {
      calls.add(unprefixed(name) + "=" + seconds + "," + values[0]);
    }
    public void increment(String name, String help, String[] labels, String[] values) {
      calls.add(unprefixed(name) + "," + values[0]);
    }
    public void setGauge(String name, String help, double value, String[] labels, String[] values) {
      calls.add(unprefixed(name));
    }
  };

  /** The metric name after the maker's prefix. */
  private static String unprefixed(String name) {
    // Only a prefix without underscores of its own is removed whole.
    return name.substring(name.indexOf('_') + 1);
  }

  @AfterEach
  void reset() {
    RacMetrics.ENABLED = false;
    RacMetrics.setSink(null);
  }

  @Test
  void recordsOnlyWhenEnabled() {
    RacMetrics.setSink(sink);
    RacMetrics.recordAuth(RacMetrics.RESULT_SUCCESS, 0.5);
    // ENABLED starts off, so nothing reached the sink.
    assertEquals(List.of(), calls);
    RacMetrics.ENABLED = true;
    RacMetrics.recordAuth(RacMetrics.RESULT_SUCCESS, 0.5);
    RacMetrics.recordAuthorize(RacMetrics.RESULT_DENY, 0.25);
    // Each record call gives a duration and then a counter, with the result as the first label
    // value.
    assertEquals(List.of("rac_auth_duration_seconds=0.5,success", "rac_auth_total,success",
        "rac_authorize_duration_seconds=0.25,deny", "rac_authorize_total,deny"), calls);
    // a failing sink never reaches the caller
    RacMetrics.setSink(new MetricSink() {
      public void observe(String n, String h, double s, String[] l, String[] v) { throw new IllegalStateException(); }
      public void increment(String n, String h, String[] l, String[] v) { }
      public void setGauge(String n, String h, double d, String[] l, String[] v) { }
    });
    // The throwing observe must not surface here, or the test fails with its exception.
    RacMetrics.recordAuth(RacMetrics.RESULT_ERROR, 1);
  }
}
