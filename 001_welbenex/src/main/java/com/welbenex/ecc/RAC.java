package com.welbenex.ecc;

import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.ecc.metrics.RacMetrics;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

/**
 * Resource access control: users, their groups (roles) and their rights on resources, kept in an
 * LDAP directory. A user's entry is named by the user pattern and is bound to with the user's
 * password. Groups in the group base list their users in uniqueMember. Resources are entries of
 * objectClass group in the resource base (files, by name; "PROD.*" covers every "PROD." name) and
 * in the URL base (URL patterns of the GUI), with racrule allow/deny rules by default, by group and
 * by user, as LDAPMultiSearchExecutor reads them.
 */
public class RAC {

    private static final String MEMBER_ATTRIBUTE = "uniqueMember";
    private static final String RULE_ATTRIBUTE = "racrule";
    private static final String ROLE_ATTRIBUTE = "cn";

    private final String url;
    private final String userPattern;
    private final String groupBase;
    private final String resourceBase;
    private final String urlBase;

    public RAC(String url, String userPattern, String groupBase, String resourceBase, String urlBase) {
        this.url = url;
        this.userPattern = userPattern;
        this.groupBase = groupBase;
        this.resourceBase = resourceBase;
        this.urlBase = urlBase;
    }

    /** The RAC of the directory the settings name (racldapurl), or null when none is named. */
    public static RAC fromSettings() {
        String url = EBPConfig.getPropertyString("racldapurl");
        // Without a directory URL there is no RAC; the other settings are passed on as read and
        // may be null.
        if (url == null || url.isEmpty()) {
            return null;
        }
        return new RAC(url, EBPConfig.getPropertyString("racuserpattern"), EBPConfig.getPropertyString("racgroupbase"),
                EBPConfig.getPropertyString("racresourcebase"), EBPConfig.getPropertyString("racurlbase"));
    }

    /** True when the directory accepts the user's password. */
    public boolean authenticate(String user, String password) {
        // Every path below records the elapsed time under exactly one result before it returns.
        long start = System.nanoTime();
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            // an empty password would be an anonymous bind, which the directory accepts
            RacMetrics.recordAuth(RacMetrics.RESULT_FAILURE, seconds(start));
            return false;
        }
        try {
            // The bind is the password check, so the connection is closed at once. A rejected bind
            // raises AuthenticationException and counts as a failure. Any other NamingException,
            // such as an unreachable directory, counts as an error.
            connect(userDn(user), password).close();
            RacMetrics.recordAuth(RacMetrics.RESULT_SUCCESS, seconds(start));
            return true;
        } catch (AuthenticationException e) {
            RacMetrics.recordAuth(RacMetrics.RESULT_FAILURE, seconds(start));
        } catch (NamingException e) {
            EBP.logError("RAC: could not check the password of " + user, e);
            RacMetrics.recordAuth(RacMetrics.RESULT_ERROR, seconds(start));
        }
        return false;
    }

    /** True when the user is a member of the group named role. */
    public boolean isUserInRole(String user, String role) {
        long start = System.nanoTime();
        try {
            // Group names are compared ignoring case. Failing to read the groups denies.
            boolean allowed = getGroups(user).stream().anyMatch(role::equalsIgnoreCase);
            RacMetrics.recordAuthorize(allowed ? RacMetrics.RESULT_ALLOW : RacMetrics.RESULT_DENY, seconds(start));
            return allowed;
        } catch (NamingException e) {
            EBP.logError("RAC: could not read the groups of " + user, e);
            RacMetrics.recordAuthorize(RacMetrics.RESULT_ERROR, seconds(start));
            return false;
        }
    }

    /**
     * The user's rights (read, update, alter, control) on the resource: those of its most specific
     * entry ("A.B.C", else "A.B.*", "A.*", "*"); none when there is no entry.
     */
    public List<String> getResourceRights(String user, String resource) {
        long start = System.nanoTime();
        List<String> names = new ArrayList<>();
        names.add(resource);
        // This walks the dots from the right, taking a shorter prefix each time. Example:
        // "PROD.PAY.X" gives PROD.PAY.X, PROD.PAY.* and PROD.*, then * below. dot > 0 skips a dot
        // at the very start.
        for (int dot = resource.lastIndexOf('.'); dot > 0; dot = resource.lastIndexOf('.', dot - 1)) {
            names.add(resource.substring(0, dot) + ".*");
        }
        names.add("*");
        try {
            // Reads use an anonymous connection, so the user's password is not needed here.
            DirContext ctx = connect(null, null);
            try {
                String userDn = userDn(user);
                Map<String, LDAPMultiSearchExecutor.ResourceData> found = executor(resourceBase)
                        .executeMultiSearch(ctx, names, userDn, 1, 1, names.size(), 0);
                List<String> rights = new ArrayList<>();
                // names runs from most to least specific. Only the first entry found counts; its
                // rules are never combined with those of a wider entry.
                for (String name : names) {
                    if (found.containsKey(name)) {
                        // The groups are read only once, because the loop stops right after.
                        rights.addAll(rights(found.get(name), userDn, getGroups(ctx, user)));
                        break;
                    }
                }
                RacMetrics.recordAuthorize(rights.isEmpty() ? RacMetrics.RESULT_DENY : RacMetrics.RESULT_ALLOW,
                        seconds(start));
                return rights;
            } finally {
                ctx.close();
            }
        } catch (NamingException e) {
            EBP.logError("RAC: could not read the rights of " + user + " on " + resource, e);
            RacMetrics.recordAuthorize(RacMetrics.RESULT_ERROR, seconds(start));
            return new ArrayList<>();
        }
    }

    /** The URL patterns of the URL base on which the user has any right. */
    public List<String> getUrlPatterns(String user) {
        long start = System.nanoTime();
        try {
            DirContext ctx = connect(null, null);
            try {
                List<String> names = new ArrayList<>();
                SearchControls controls = new SearchControls();
                controls.setReturningAttributes(new String[] { "cn" });
                // The default SearchControls scope is one level, so only direct children of the
                // URL base are patterns.
                NamingEnumeration<SearchResult> all = ctx.search(urlBase, "(objectClass=group)", controls);
                while (all.hasMore()) {
                    names.add(all.next().getAttributes().get("cn").get().toString());
                }
                String userDn = userDn(user);
                List<String> groups = getGroups(ctx, user);
                List<String> patterns = new ArrayList<>();
                for (LDAPMultiSearchExecutor.ResourceData data : executor(urlBase)
                        .executeMultiSearch(ctx, names, userDn, 1, 1, names.size(), 0).values()) {
                    // A pattern counts when at least one right survives the rules.
                    if (!rights(data, userDn, groups).isEmpty()) {
                        patterns.add(data.name);
                    }
                }
                RacMetrics.recordAuthorize(patterns.isEmpty() ? RacMetrics.RESULT_DENY : RacMetrics.RESULT_ALLOW,
                        seconds(start));
                return patterns;
            } finally {
                ctx.close();
            }
        } catch (NamingException e) {
            EBP.logError("RAC: could not read the URL patterns of " + user, e);
            RacMetrics.recordAuthorize(RacMetrics.RESULT_ERROR, seconds(start));
            return new ArrayList<>();
        }
    }

    /** Default rules first, then the user's groups, then the user: a later deny takes back an earlier allow. */
    private static List<String> rights(LDAPMultiSearchExecutor.ResourceData data, String userDn, List<String> groups) {
        // LinkedHashSet keeps rights in first-allowed order without duplicates. A later allow also
        // brings back a right that an earlier level denied.
        Set<String> rights = new LinkedHashSet<>();
        apply(rights, data.allowDefault, data.denyDefault);
        for (String group : groups) {
            apply(rights, get(data.allowAccessToGroup, group), get(data.denyAccessToGroup, group));
        }
        // User rules are keyed by DN text, so each key is compared loosely with the user's DN
        // rather than looked up.
        for (String dn : data.allowAccessToUser == null ? Set.<String>of() : data.allowAccessToUser.keySet()) {
            if (sameDn(dn, userDn)) {
                apply(rights, data.allowAccessToUser.get(dn), null);
            }
        }
        // All user denies come after all user allows, so at the user level a deny wins.
        for (String dn : data.denyAccessToUser == null ? Set.<String>of() : data.denyAccessToUser.keySet()) {
            if (sameDn(dn, userDn)) {
                apply(rights, null, data.denyAccessToUser.get(dn));
            }
        }
        return new ArrayList<>(rights);
    }

    /**
     * Within one level the deny is applied after the allow, so a right named in both is removed.
     * Values are comma lists: "read, update" gives read and update.
     */
    private static void apply(Set<String> rights, String allow, String deny) {
        if (allow != null) {
            for (String right : allow.split(",")) {
                rights.add(right.trim());
            }
        }
        if (deny != null) {
            for (String right : deny.split(",")) {
                rights.remove(right.trim());
            }
        }
    }

    private static String get(Map<String, String> map, String key) {
        // A missing map means no rule at that level.
        return map == null ? null : map.get(key);
    }

    private static boolean sameDn(String a, String b) {
        // Case and spaces around commas are ignored, so "uid=a, ou=x" matches "UID=A,ou=x". Spaces
        // around "=" still count.
        return a.replaceAll("\\s*,\\s*", ",").equalsIgnoreCase(b.replaceAll("\\s*,\\s*", ","));
    }

    private List<String> getGroups(String user) throws NamingException {
        DirContext ctx = connect(null, null);
        try {
            return getGroups(ctx, user);
        } finally {
            ctx.close();
        }
    }

    private List<String> getGroups(DirContext ctx, String user) throws NamingException {
        List<String> groups = new ArrayList<>();
        SearchControls controls = new SearchControls();
        controls.setReturningAttributes(new String[] { ROLE_ATTRIBUTE });
        // The DN is passed as a filter argument, so JNDI escapes its special characters. Groups
        // match on the exact uniqueMember value, one level under the group base.
        NamingEnumeration<SearchResult> found = ctx.search(groupBase, "(" + MEMBER_ATTRIBUTE + "={0})",
                new Object[] { userDn(user) }, controls);
        while (found.hasMore()) {
            groups.add(found.next().getAttributes().get(ROLE_ATTRIBUTE).get().toString());
        }
        return groups;
    }

    private LDAPMultiSearchExecutor executor(String base) {
        return new LDAPMultiSearchExecutor(base, MEMBER_ATTRIBUTE, RULE_ATTRIBUTE, ROLE_ATTRIBUTE, null, userPattern,
                false);
    }

    private String userDn(String user) {
        // Rdn.escapeValue keeps a user name from adding RDNs: "a,b" becomes "a\,b". Every {0} in
        // the pattern is replaced.
        return userPattern.replace("{0}", Rdn.escapeValue(user));
    }

    /** A connection bound as dn, or anonymous when dn is null. */
    private DirContext connect(String dn, String password) throws NamingException {
        // Each call opens a new connection, and the caller must close it.
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        if (dn != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, dn);
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        return new InitialDirContext(env);
    }

    private static double seconds(long start) {
        // Example: 1,500,000,000 ns elapsed gives 1.5.
        return (System.nanoTime() - start) / 1e9;
    }
}
