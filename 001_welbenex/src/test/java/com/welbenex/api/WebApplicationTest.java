/*
 * Runs the REST application (AppConfig behind Jersey's ServletContainer) in an embedded Jetty
 * server and checks it over real HTTP with java.net.http. Before each test the server is started
 * on a local port, and two executable shell scripts are written into the JCL library directory
 * under the ebppropdir environment path. After each test the server is stopped and EBP.OurRAC is
 * cleared. Each test first writes settings through RacDirectory.writeSettings and then checks
 * status codes, JSON bodies and the files the spool and scripts produce, once with API security
 * off and once against an in-memory LDAP directory with Basic credentials.
 */
package com.welbenex.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.welbenex.ebp.EBP;
import com.welbenex.ecc.RAC;
import com.welbenex.ecc.RacDirectory;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The REST application in Jetty, asked over HTTP as the GUI and curl ask it. */
class WebApplicationTest {

  @TempDir
  Path dir;

  Server jetty;
  String base;
  Path lib;
  final HttpClient http = HttpClient.newHttpClient();
  final ObjectMapper json = new ObjectMapper();

  @BeforeEach
  void start() throws Exception {
    jetty = new Server();
    // No port is set on the connector, so it binds a port the system chooses; base can only be
    // built from getLocalPort after jetty.start has bound it.
    ServerConnector connector = new ServerConnector(jetty);
    connector.setHost("localhost");
    jetty.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    context.setContextPath("/");
    // The Jersey servlet is mapped to every path, so each endpoint of AppConfig is reached
    // directly below base.
    context.addServlet(new ServletHolder(new ServletContainer(new AppConfig())), "/*");
    jetty.setHandler(context);
    jetty.start();
    base = "http://localhost:" + connector.getLocalPort();
    // the JCL libraries are read once per JVM: the same ones as QueueCardTest and SpoolServiceImplTest
    Path props = Path.of(System.getenv("ebppropdir"));
    // createDirectories does not fail when the directories already exist, so reruns and other
    // tests sharing these libraries do not break it.
    lib = Files.createDirectories(props.resolve("jcllib0"));
    Files.createDirectories(props.resolve("jcllib1"));
    // WEBDEST copies the file it gets as its first argument to dest.txt in the temp directory,
    // which lets the test read what the DEST program received; WEBFAIL only ends with return code
    // 5.
    Files.writeString(lib.resolve("WEBDEST"), "#!/bin/sh\ncp \"$1\" " + dir.resolve("dest.txt") + "\n");
    Files.writeString(lib.resolve("WEBFAIL"), "#!/bin/sh\nexit 5\n");
    // Without the execute bit the scripts could not be run as DEST programs.
    lib.resolve("WEBDEST").toFile().setExecutable(true);
    lib.resolve("WEBFAIL").toFile().setExecutable(true);
  }

  @AfterEach
  void stop() throws Exception {
    // The RAC set by the security test is static; clearing it keeps it from leaking into the next
    // test.
    EBP.OurRAC = null;
    jetty.stop();
  }

  /**
   * Fixed library, spool and job-input keys come first, then the test's extra lines, so each test
   * writes the complete settings itself before its requests.
   */
  void settings(String more) throws Exception {
    RacDirectory.writeSettings("jcllib=" + lib + "\njcllib.1=" + lib.resolveSibling("jcllib1") + "\noutputspooldir="
        + dir.resolve("spool") + "\njobinputdir=" + dir.resolve("jobs") + "\n" + more);
  }

  HttpResponse<String> get(String path, String user, String password) throws Exception {
    return http.send(request(path, user, password).build(), HttpResponse.BodyHandlers.ofString());
  }

  HttpResponse<String> post(String path, String body, String user, String password) throws Exception {
    return http.send(request(path, user, password).header("Content-Type", "application/octet-stream")
        .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
  }

  HttpRequest.Builder request(String path, String user, String password) {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path));
    // With no user the request carries no Authorization header at all; otherwise it is the Base64
    // of "user:password".
    return user == null ? b : b.header("Authorization",
        "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes()));
  }

  /**
   * The body is the assertion message, so a failing status shows the server's reply; JsonNode
   * equality compares content, so field order in the expected JSON does not matter.
   */
  JsonNode ok(HttpResponse<String> response) throws Exception {
    assertEquals(200, response.statusCode(), response.body());
    return json.readTree(response.body());
  }

  @Test
  void everyEndpointWithSecurityOff() throws Exception {
    settings("apisecurity=no\nlogoutoverride=/bye\n");

    assertEquals(json.readTree("{\"isSecurityOn\":false,\"userName\":\"\",\"urlPatterns\":[\"/*\"],"
        + "\"logoutOverride\":\"/bye\"}"), ok(get("/securityinfo", null, null)));

    JsonNode version = ok(get("/securityinfo/version", null, null));
    assertTrue(version.get("buildVersion").asText().matches("\\d.*"), version.toString());
    assertFalse(version.get("buildDate").asText().isEmpty() || version.get("buildDate").asText().contains("$"));

    assertEquals(json.readTree("{\"fileName\":\"/data/TEST.X\",\"canRead\":true,\"canUpdate\":true,\"canAlter\":true}"),
        ok(get("/securityinfo/file/authorization?filePath=/data/TEST.X", null, null)));

    // the body becomes a spool file of a placeholder job; the DEST program gets it
    HttpResponse<String> submitted = post("/spool/submit?destination=(WEBDEST)&lstclass=Q&lstdisp=D&lstjobName=WEBJOB1",
        "REPORT LINE\n", null, null);
    // The body of the submit is the spool content; find then answers with the spool file's path as
    // plain text, and an empty body for a type that was never written.
    assertEquals(200, submitted.statusCode(), submitted.body());
    assertEquals("REPORT LINE\n", Files.readString(dir.resolve("dest.txt")));
    HttpResponse<String> found = get("/spool/find?jobName=WEBJOB1&type=LST&msgclass=Q", null, null);
    assertEquals(200, found.statusCode());
    assertTrue(Path.of(found.body()).getFileName().toString().matches("OUT\\d+\\.WEBJOB1\\.CICS\\.txt"), found.body());
    assertEquals("REPORT LINE\n", Files.readString(Path.of(found.body())));
    assertEquals("", get("/spool/find?jobName=WEBJOB1&type=PUN&msgclass=Q", null, null).body());
    // a DEST program ending with return code 5
    assertEquals(400, post("/spool/submit?destination=WEBFAIL&lstclass=Q&lstjobName=WEBJOB2", "X", null, null)
        .statusCode());
  }

  @Test
  void securityOnNeedsCredentialsTheDirectoryAccepts() throws Exception {
    // The try/finally shuts the directory down even when an assertion fails.
    InMemoryDirectoryServer directory = RacDirectory.start();
    try {
      settings("apisecurity=basic\n" + RacDirectory.settings(directory));
      // The RAC is built only after the settings naming the directory are written.
      EBP.OurRAC = RAC.fromSettings();

      assertEquals(401, get("/securityinfo", null, null).statusCode());
      assertEquals(401, get("/securityinfo", "alice", "wrong").statusCode());
      assertEquals(json.readTree("{\"isSecurityOn\":true,\"userName\":\"alice\",\"urlPatterns\":[\"/jobs/*\",\"/spool/*\"],"
          + "\"logoutOverride\":null}"), ok(get("/securityinfo", "alice", "alicepw")));
      // The version endpoint stays reachable without credentials while security is on.
      assertEquals(200, get("/securityinfo/version", null, null).statusCode());

      // bob may only read PROD.OTHER; alice controls it
      assertEquals(json.readTree("{\"fileName\":\"/data/PROD.OTHER\",\"canRead\":true,\"canUpdate\":false,\"canAlter\":false}"),
          ok(get("/securityinfo/file/authorization?filePath=/data/PROD.OTHER", "bob", "bobpw")));
      assertEquals(json.readTree("{\"fileName\":\"/data/PROD.OTHER\",\"canRead\":true,\"canUpdate\":true,\"canAlter\":true}"),
          ok(get("/securityinfo/file/authorization?filePath=/data/PROD.OTHER", "alice", "alicepw")));

      // the spool needs the ADMIN role
      assertEquals(401, get("/spool/find?jobName=WEBJOB3&type=LST&msgclass=Q", null, null).statusCode());
      // Alice with the wrong password fails authentication (401), while bob authenticates but
      // lacks the role (403).
      assertEquals(401, post("/spool/submit?destination=WEBDEST&lstclass=Q&lstjobName=WEBJOB3", "X", "alice", "bobpw")
          .statusCode());
      assertEquals(403, get("/spool/find?jobName=WEBJOB3&type=LST&msgclass=Q", "bob", "bobpw").statusCode());
      assertEquals(200, post("/spool/submit?destination=WEBDEST&lstclass=Q&lstjobName=WEBJOB3", "SECURED\n", "alice",
          "alicepw").statusCode());
      assertEquals("SECURED\n", Files.readString(Path.of(get("/spool/find?jobName=WEBJOB3&type=LST&msgclass=Q",
          "alice", "alicepw").body())));
    } finally {
      directory.shutDown(true);
    }
  }
}
