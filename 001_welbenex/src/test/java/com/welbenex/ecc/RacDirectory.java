package com.welbenex.ecc;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/** The tests' RAC directory: UnboundID's in-memory server on a free local port, loaded from rac.ldif. */
public class RacDirectory {

  public static InMemoryDirectoryServer start() throws Exception {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example");
    config.setSchema(null); // racrule and member values with rule suffixes are not in the standard schema
    // Port 0 takes any free port; settings reads the chosen one back.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("localhost"), 0, null));
    InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
    // getPath needs rac.ldif to be a plain file next to this class on the test classpath, not
    // inside a jar.
    server.importFromLDIF(true, RacDirectory.class.getResource("rac.ldif").getPath());
    server.startListening();
    return server;
  }

  /** Writes the settings file ebp.properties in the folder ebppropdir names. */
  public static void writeSettings(String text) throws Exception {
    Path dir = Path.of(System.getenv("ebppropdir"));
    Files.createDirectories(dir);
    Files.writeString(dir.resolve("ebp.properties"), text);
  }

  /** The RAC settings (ebp.properties lines) for the started server. */
  public static String settings(InMemoryDirectoryServer server) {
    // {0} in racuserpattern is where the login name goes, e.g. alice gives
    // uid=alice,ou=users,dc=example.
    return "racldapurl=ldap://localhost:" + server.getListenPort() + "\n"
        + "racuserpattern=uid={0},ou=users,dc=example\nracgroupbase=ou=groups,dc=example\n"
        + "racresourcebase=ou=resources,dc=example\nracurlbase=ou=urls,dc=example\n";
  }
}
