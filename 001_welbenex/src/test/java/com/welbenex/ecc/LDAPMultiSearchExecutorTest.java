/*
 * Starts an in-memory LDAP server on a free local port holding one resource entry with default
 * rules and member values that carry rule suffixes, then reads it over JNDI with
 * LDAPMultiSearchExecutor. The executor looks up several resource names in one call, finding the
 * lowercase name under its uppercase entry. It splits each entry's rules into allow and deny
 * defaults and into per-group and per-user maps. Rules of groups whose names differ only in case
 * are merged, members without rules are left out, and names with no entry give no result.
 */
package com.welbenex.ecc;

import static org.junit.jupiter.api.Assertions.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import org.junit.jupiter.api.Test;

class LDAPMultiSearchExecutorTest {

  @Test
  void readsResourceRules() throws Exception {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example");
    config.setSchema(null); // racrule and member values with rule suffixes are not in the standard schema
    // Port 0 lets the system choose a free port, which getListenPort reads back.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("localhost"), 0, null));
    InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
    server.add("dn: dc=example", "objectClass: domain", "dc: example");
    server.add("dn: ou=res,dc=example", "objectClass: organizationalUnit", "ou: res");
    // The entry's own racrule values are the defaults. A member value carries its rules after
    // ,racrule=, with / between several rules.
    server.add("dn: cn=PROD.DATA,ou=res,dc=example", "objectClass: group", "cn: PROD.DATA",
        "racrule: allow:read", "racrule: DENY:alter",
        "uniqueMember: cn=Dev,ou=groups,dc=example,racrule=allow:update/deny:control",
        "uniqueMember: cn=DEV,ou=groups,dc=example,racrule=allow:alter",
        "uniqueMember: uid=joe,ou=users,dc=example,racrule=deny:read",
        "uniqueMember: cn=Plain,ou=groups,dc=example");
    server.add("dn: cn=TEST.DATA,ou=res,dc=example", "objectClass: group", "cn: TEST.DATA");
    server.startListening();
    Hashtable<String, String> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, "ldap://localhost:" + server.getListenPort());
    DirContext ctx = new InitialDirContext(env);
    try {
      LDAPMultiSearchExecutor ex = new LDAPMultiSearchExecutor("ou=res,dc=example", "uniqueMember", "racrule",
          "cn", null, "uid={0},ou=users,dc=example", true);
      // prod.data is asked in lowercase and OTHER has no entry, so one result is expected, keyed
      // by the entry's cn.
      Map<String, LDAPMultiSearchExecutor.ResourceData> r =
          ex.executeMultiSearch(ctx, List.of("prod.data", "OTHER"), "uid=joe,ou=users,dc=example", 1, 1, 2, 0);
      assertEquals(1, r.size());
      LDAPMultiSearchExecutor.ResourceData d = r.get("PROD.DATA");
      assertEquals("read", d.allowDefault);
      assertEquals("alter", d.denyDefault);
      // Dev's update and DEV's alter join under Dev. Plain has no rule and does not appear.
      assertEquals(Map.of("Dev", "update,alter"), d.allowAccessToGroup);
      assertEquals(Map.of("Dev", "control"), d.denyAccessToGroup);
      // The user's only rule is a deny, so the user allow map stays null rather than empty.
      assertNull(d.allowAccessToUser);
      assertEquals(Map.of("uid=joe,ou=users,dc=example", "read"), d.denyAccessToUser);
      // filter characters are escaped, so * matches no resource
      assertTrue(ex.executeMultiSearch(ctx, List.of("*"), null, 1, 1, 1, 0).isEmpty());
    } finally {
      ctx.close();
      // true also closes the client connections still open.
      server.shutDown(true);
    }
  }
}
