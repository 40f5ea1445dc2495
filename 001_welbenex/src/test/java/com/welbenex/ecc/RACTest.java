/*
 * Exercises RAC against the in-memory directory that RacDirectory starts: password checks, group
 * roles, resource rights resolved from exact and generic entries, and URL patterns. A MetricSink
 * keeps each auth and authorize result in order, so the test can check which outcomes were
 * reported, including an error once the directory is gone. With apisecurity=no, RAC.fromSettings
 * gives no RAC at all.
 */
package com.welbenex.ecc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.welbenex.ebp.EBP;
import com.welbenex.ecc.metrics.MetricSink;
import com.welbenex.ecc.metrics.RacMetrics;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class RACTest {

  @Test
  void passwordsGroupsRightsAndUrlPatternsFromTheDirectory() throws Exception {
    RacDirectory.writeSettings("apisecurity=no\n");
    assertNull(RAC.fromSettings());

    InMemoryDirectoryServer server = RacDirectory.start();
    List<String> checks = new ArrayList<>();
    RacMetrics.setSink(new MetricSink() {
      public void observe(String n, String h, double s, String[] l, String[] v) { }
      // Keeps the name after its first underscore and the first label value, for example
      // rac_auth_total:success.
      public void increment(String n, String h, String[] l, String[] v) { checks.add(n.substring(n.indexOf('_') + 1) + ":" + v[0]); }
      public void setGauge(String n, String h, double d, String[] l, String[] v) { }
    });
    RacMetrics.ENABLED = true;
    try {
      RacDirectory.writeSettings(RacDirectory.settings(server));
      RAC rac = RAC.fromSettings();
      assertTrue(rac.authenticate("alice", "alicepw"));
      assertFalse(rac.authenticate("alice", "wrong"));
      // An empty password fails like a wrong one.
      assertFalse(rac.authenticate("alice", ""));
      assertFalse(rac.authenticate("nobody", "x"));
      assertTrue(rac.isUserInRole("alice", "admin"));
      assertFalse(rac.isUserInRole("bob", "ADMIN"));
      // exact entry: default read, DEV's update and alter, bob's own deny of alter
      assertEquals(List.of("read", "update", "alter"), rac.getResourceRights("alice", "PROD.PAY.DATA"));
      assertEquals(List.of("read", "update"), rac.getResourceRights("bob", "PROD.PAY.DATA"));
      // no entry of its own: PROD.* decides; nothing covers TEST.X
      assertEquals(List.of("read", "control"), rac.getResourceRights("alice", "PROD.OTHER"));
      assertEquals(List.of("read"), rac.getResourceRights("bob", "PROD.OTHER"));
      assertEquals(List.of(), rac.getResourceRights("bob", "TEST.X"));
      assertEquals(List.of("/jobs/*", "/spool/*"), rac.getUrlPatterns("alice"));
      assertEquals(List.of("/jobs/*"), rac.getUrlPatterns("bob"));
      // The four authenticate calls give success and then three failures. Only the first six
      // entries and the eleventh are pinned.
      assertEquals(List.of("rac_auth_total:success", "rac_auth_total:failure",
          "rac_auth_total:failure", "rac_auth_total:failure",
          "rac_authorize_total:allow", "rac_authorize_total:deny"), checks.subList(0, 6));
      assertEquals("rac_authorize_total:deny", checks.get(10));

      server.shutDown(true);
      // With the server down, a rights lookup yields an empty list and the last metric recorded is
      // an error.
      assertEquals(List.of(), rac.getResourceRights("bob", "PROD.OTHER"));
      assertEquals("rac_authorize_total:error", checks.get(checks.size() - 1));
    } finally {
      EBP.OurRAC = null; // EBP, when first loaded here, names the directory of these settings
      RacMetrics.ENABLED = false;
      // Metrics go back off and the sink is cleared, because other tests share these statics.
      RacMetrics.setSink(null);
      server.shutDown(true);
    }
  }
}
