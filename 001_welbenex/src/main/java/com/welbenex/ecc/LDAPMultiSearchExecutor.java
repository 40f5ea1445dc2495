package com.welbenex.ecc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Executes LDAP one-level searches to retrieve resource security data from the directory.
 *
 * <p>Each search queries a specific container using one-level scope with a compound filter
 * to target specific resources in a single LDAP call. Multiple patterns are combined
 * using an OR filter to reduce round trips.</p>
 *
 * <p>The member and rule attribute names are configurable so that different LDAP
 * server types can be used.</p>
 *
 */
public class LDAPMultiSearchExecutor {

    private static final Logger LOGGER = Logger.getLogger(LDAPMultiSearchExecutor.class.getName());

    private final String resourceBase;
    private final String resourceMemberAttribute;
    private final String resourceRuleAttribute;
    private final String roleName;
    private final String objectClass;
    private final String userPattern;
    private final boolean debug;

    /**
     * Creates a new multi-search executor with configuration for LDAP attributes.
     *
     * @param resourceBase path of the containing directory entry
     * @param resourceMemberAttribute Attribute containing group members including rules (e.g., "uniqueMember")
     * @param resourceRuleAttribute Attribute containing resource rules, also found in member entries
     * @param roleName The attribute containing group CN (e.g., "cn"), used to extract group names
     * @param objectClass Object class of resources in the container. Null or empty defaults to "group".
     * @param userPattern User DN pattern (e.g., "USER={0},OU=USERS"). Used to identify direct user DNs.
     * @param debug true to enable debug logging
     */
    public LDAPMultiSearchExecutor(final String resourceBase, final String resourceMemberAttribute,
            final String resourceRuleAttribute, final String roleName,
            final String objectClass, final String userPattern, final boolean debug) {
        this.resourceBase = resourceBase;
        this.resourceMemberAttribute = resourceMemberAttribute;
        this.resourceRuleAttribute = resourceRuleAttribute;
        this.roleName = roleName;
        // The objectClass value goes into every search filter, so it must never be null.
        this.objectClass = (objectClass != null && !objectClass.isEmpty()) ? objectClass : "group";
        this.userPattern = userPattern;
        this.debug = debug;
    }

    /**
     * Executes a single LDAP one-level search for the given resource names.
     * All patterns are combined into a single compound filter with OR logic.
     *
     * @param dirContext LDAP directory context
     * @param resourceNames List of resource names (CNs) to search for
     * @param userDn user's distinguished name, shown in debug output
     * @param iPatternBatch Current batch number for debug output
     * @param totalPatternBatches Total number of batches for debug output
     * @param totalResources Total number of patterns across all batches
     * @param batchOffset number of this batch's first pattern within the full set, for debug output
     * @return Map of resource name to ResourceData containing the filtering rules
     * @throws NamingException if LDAP search fails
     */
    public Map<String, ResourceData> executeMultiSearch(final DirContext dirContext,
            final List<String> resourceNames, final String userDn,
            final int iPatternBatch, final int totalPatternBatches,
            final int totalResources, final int batchOffset) throws NamingException {
        // The directory is not queried for a null or empty list, and the returned empty map is
        // immutable.
        if (resourceNames == null || resourceNames.isEmpty()) {
            return Collections.emptyMap();
        }

        // CNs that differ only in case share one key. A later search result replaces an earlier
        // one.
        final Map<String, ResourceData> results = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        // Build compound filter: (&(objectClass=<configured>)(|(cn=RES1)(cn=RES2)(cn=RES3)))
        final String filter = buildMultiSearchFilter(resourceNames);

        final SearchControls searchControls = new SearchControls();
        // Only direct children of resourceBase match. The base entry itself and deeper entries are
        // not searched.
        searchControls.setSearchScope(SearchControls.ONELEVEL_SCOPE);

        // Request specific attributes to reduce data transfer
        searchControls.setReturningAttributes(new String[]{
            "cn",
            resourceRuleAttribute,
            resourceMemberAttribute
        });

        if (debug) {
            LOGGER.log(Level.FINEST, "HCI835D    executeMultiSearch: searching base: " + resourceBase);
            LOGGER.log(Level.FINEST, "HCI835D    executeMultiSearch: filter: " + filter);
            // batchEnd is inclusive. An offset of 50 with 25 names logs "50-74".
            final int batchEnd = batchOffset + resourceNames.size() - 1;
            if (totalPatternBatches > 1) {
                LOGGER.log(Level.FINEST, "HCI835D    executeMultiSearch: patterns " + batchOffset + "-" + batchEnd + " of " + totalResources + " (batch " + iPatternBatch + " of " + totalPatternBatches + ")");
            } else {
                LOGGER.log(Level.FINEST, "HCI835D    executeMultiSearch: " + resourceNames.size() + " patterns");
            }
        }

        // Execute one-level search
        final NamingEnumeration<SearchResult> namingEnum = dirContext.search(resourceBase, filter, searchControls);

        while (namingEnum.hasMore()) {
            final SearchResult result = namingEnum.next();
            final Attributes attrs = result.getAttributes();

            // Get CN from attribute (this is the actual resource name, not the DN)
            final String resourceName = getAttributeValue(attrs, "cn");
            // Entries without a cn value are skipped and produce no ResourceData.
            if (resourceName == null) {
                continue;
            }

            String allowDefault = null;
            String denyDefault = null;

            // Only values starting with allow: or deny: (any case) count; all others are ignored.
            // The value is lowercased, its prefix is stripped, and the results are comma-joined.
            // "Allow:Read" and "allow:update" give "read,update".
            final String[] rules = getAttributeValues(attrs, resourceRuleAttribute);
            if (rules != null) {
                for (final String rule : rules) {
                    final String ruleLower = rule.toLowerCase();
                    if (ruleLower.startsWith("allow:")) {
                        allowDefault = (allowDefault == null) ? ruleLower.substring(6) : allowDefault + "," + ruleLower.substring(6);
                    } else if (ruleLower.startsWith("deny:")) {
                        denyDefault = (denyDefault == null) ? ruleLower.substring(5) : denyDefault + "," + ruleLower.substring(5);
                    }
                }
            }

            // Group names merge case-insensitively. User keys are exact DN strings, so a DN
            // differing in case becomes a separate entry.
            final Map<String, String> allowGroups = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            final Map<String, String> denyGroups = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

            // Per-user access entries
            final Map<String, String> allowUsers = new HashMap<>();
            final Map<String, String> denyUsers = new HashMap<>();

            final String[] uniqueMemberAttrs = getAttributeValues(attrs, resourceMemberAttribute);

            if (debug && userDn != null) {
                LOGGER.log(Level.FINEST, "HCI835D      checking for user DN: " + userDn);
            }

            if (uniqueMemberAttrs != null) {
                for (final String memberValue : uniqueMemberAttrs) {
                    if (debug) {
                        LOGGER.log(Level.FINEST, "HCI835D      processing member: " + memberValue);
                    }

                    // Extract DN (before rule attribute) and rules (after it)
                    // Try to find the rule attribute in the member string (case-insensitive)
                    String memberDn = memberValue;
                    String memberRules = null;
                    // With rule attribute "rule", this searches for ",rule=" in the member value,
                    // ignoring case.
                    final String ruleAttributePattern = "," + resourceRuleAttribute + "=";

                    // Find the rule attribute case-insensitively
                    int attrIndex = memberValue.toLowerCase().indexOf(ruleAttributePattern.toLowerCase());
                    // The match must not be at index 0, so a DN part always precedes the rules.
                    // Without a match, memberRules stays null.
                    if (attrIndex > 0) {
                        memberDn = memberValue.substring(0, attrIndex);
                        // The rules run to the end of the value, including any later commas.
                        memberRules = memberValue.substring(attrIndex + ruleAttributePattern.length());
                        if (debug) {
                            LOGGER.log(Level.FINEST, "HCI835D        extracted DN: " + memberDn);
                            LOGGER.log(Level.FINEST, "HCI835D        extracted " + resourceRuleAttribute + ": " + memberRules);
                        }
                    } else if (debug) {
                        LOGGER.log(Level.FINEST, "HCI835D        no " + resourceRuleAttribute + " found in member entry");
                    }

                    // Determine if this is a user DN or group DN using the user pattern
                    // Pattern like "USER={0},OU=USERS" or "UID={0},CN=USERS" indicates user DNs
                    boolean isUserDn = false;
                    // A member is tested as a user DN only when it carried rules; members without
                    // rules always take the group path.
                    if (userPattern != null && !userPattern.isEmpty() && memberRules != null) {
                        // Convert wildcard pattern to regex for matching
                        String regexPattern = userPattern
                                .replace("\\", "\\\\")  // Escape backslashes first
                                .replace(".", "\\.")    // Escape dots
                                .replace("{0}", ".+")   // Replace {0} with regex wildcard
                                .replace(",", "\\s*,\\s*");  // Allow whitespace around commas
                        try {
                            isUserDn = memberDn.matches("(?i)" + regexPattern);
                            if (debug) {
                                if (isUserDn) {
                                    LOGGER.log(Level.FINEST, "HCI835D        DN matches userPattern - treating as user DN");
                                } else {
                                    LOGGER.log(Level.FINEST, "HCI835D        DN does not match userPattern - treating as group DN");
                                }
                            }
                        } catch (Exception e) {
                            if (debug) {
                                LOGGER.log(Level.FINEST, "HCI835D        Failed to compile userPattern regex: " + e.getMessage());
                            }
                        }
                    }

                    if (isUserDn) {
                        // This is a direct user DN with rules
                        if (debug) {
                            LOGGER.log(Level.FINEST, "HCI835D        detected DIRECT USER DN: " + memberDn);
                        }
                        String allowRules = "";
                        String denyRules = "";

                        // Parse the rules (e.g., allow:read/deny:update)
                        String[] ruleParts = memberRules.split("/");
                        for (final String rulePart : ruleParts) {
                            String[] ruleKeyValue = rulePart.split(":");
                            if (ruleKeyValue.length == 2) {
                                if (ruleKeyValue[0].equalsIgnoreCase("allow")) {
                                    if (!allowRules.isEmpty()) {
                                        allowRules += ",";
                                    }
                                    allowRules += ruleKeyValue[1];
                                } else if (ruleKeyValue[0].equalsIgnoreCase("deny")) {
                                    if (!denyRules.isEmpty()) {
                                        denyRules += ",";
                                    }
                                    denyRules += ruleKeyValue[1];
                                }
                            }
                        }

                        if (!allowRules.isEmpty()) {
                            // Merge with existing
                            if (allowUsers.containsKey(memberDn)) {
                                // Repeated entries for the same DN are appended in order, and
                                // duplicates are kept. Only the value is lowercased, not the DN
                                // key.
                                allowRules = allowUsers.get(memberDn) + "," + allowRules;
                            }
                            allowUsers.put(memberDn, allowRules.toLowerCase());
                            if (debug) {
                                LOGGER.log(Level.FINEST, "HCI835D        stored direct user allow: " + memberDn + " -> " + allowRules);
                            }
                        }
                        if (!denyRules.isEmpty()) {
                            // Merge with existing
                            if (denyUsers.containsKey(memberDn)) {
                                denyRules = denyUsers.get(memberDn) + "," + denyRules;
                            }
                            denyUsers.put(memberDn, denyRules.toLowerCase());
                            if (debug) {
                                LOGGER.log(Level.FINEST, "HCI835D        stored direct user deny: " + memberDn + " -> " + denyRules);
                            }
                        }
                    } else {
                        // This is a group DN - extract group name and rules
                        String groupName = null;
                        String rulesString = memberRules;

                        if (roleName != null && !roleName.isEmpty()) {
                            // The whole member value is split, so the rule segment is visited too.
                            // Parts with more than one "=" are skipped. When memberRules is
                            // already known, the first roleName part wins. Otherwise later
                            // roleName parts overwrite earlier ones until a rule part is seen.
                            String[] dnParts = memberValue.split(",");
                            for (String part : dnParts) {
                                String[] keyValue = part.split("=");
                                if (keyValue.length == 2) {
                                    if (keyValue[0].equalsIgnoreCase(roleName)) {
                                        groupName = keyValue[1];
                                        if (rulesString != null) {
                                            break;
                                        }
                                    } else if (keyValue[0].equalsIgnoreCase(resourceRuleAttribute)) {
                                        // This replaces rulesString with the part's value, which
                                        // ends at the next comma.
                                        rulesString = keyValue[1];
                                        if (groupName != null) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // A member is dropped when it has no roleName part or no rules. When
                        // roleName is null or empty, no group entries are recorded at all.
                        if (groupName != null && rulesString != null) {
                            String allowRules = "";
                            String denyRules = "";

                            String[] ruleParts = rulesString.split("/");
                            for (final String rulePart : ruleParts) {
                                String[] ruleKeyValue = rulePart.split(":");
                                if (ruleKeyValue.length == 2) {
                                    if (ruleKeyValue[0].equalsIgnoreCase("allow")) {
                                        if (!allowRules.isEmpty()) {
                                            allowRules += ",";
                                        }
                                        allowRules += ruleKeyValue[1];
                                    } else if (ruleKeyValue[0].equalsIgnoreCase("deny")) {
                                        if (!denyRules.isEmpty()) {
                                            denyRules += ",";
                                        }
                                        denyRules += ruleKeyValue[1];
                                    }
                                }
                            }

                            if (!allowRules.isEmpty()) {
                                // Case-insensitive: merge with existing
                                if (allowGroups.containsKey(groupName)) {
                                    allowRules = allowGroups.get(groupName) + "," + allowRules;
                                }
                                allowGroups.put(groupName, allowRules.toLowerCase());
                            }

                            if (!denyRules.isEmpty()) {
                                // Case-insensitive: merge with existing
                                if (denyGroups.containsKey(groupName)) {
                                    denyRules = denyGroups.get(groupName) + "," + denyRules;
                                }
                                denyGroups.put(groupName, denyRules.toLowerCase());
                            }
                        }
                    }
                }
            }

            // Empty maps are passed as null, and the defaults are null when no allow:/deny: values
            // exist. Readers must check for null.
            final ResourceData resourceData = new ResourceData(resourceName, allowDefault, denyDefault,
                    allowGroups.isEmpty() ? null : allowGroups,
                    denyGroups.isEmpty() ? null : denyGroups,
                    allowUsers.isEmpty() ? null : allowUsers,
                    denyUsers.isEmpty() ? null : denyUsers);
            results.put(resourceName, resourceData);

            if (debug) {
                LOGGER.log(Level.FINEST, "HCI835D    executeMultiSearch: found resource: " + resourceName);
                if (allowDefault != null) {
                    LOGGER.log(Level.FINEST, "HCI835D      default allow rule: " + allowDefault);
                }
                if (denyDefault != null) {
                    LOGGER.log(Level.FINEST, "HCI835D      default deny rule: " + denyDefault);
                }
                if (!allowUsers.isEmpty()) {
                    for (String userKey : allowUsers.keySet()) {
                        LOGGER.log(Level.FINEST, "HCI835D      direct user allow: " + userKey + " -> " + allowUsers.get(userKey));
                    }
                }
                if (!denyUsers.isEmpty()) {
                    for (String userKey : denyUsers.keySet()) {
                        LOGGER.log(Level.FINEST, "HCI835D      direct user deny: " + userKey + " -> " + denyUsers.get(userKey));
                    }
                }
                if (!allowGroups.isEmpty()) {
                    LOGGER.log(Level.FINEST, "HCI835D      group allow rules: " + allowGroups);
                }
                if (!denyGroups.isEmpty()) {
                    LOGGER.log(Level.FINEST, "HCI835D      group deny rules: " + denyGroups);
                }
            }
        }

        if (debug) {
            LOGGER.log(Level.FINEST, "HCI835D    executeMultiSearch: found " + results.size() + " matching resources");
        }

        return results;
    }

    /**
     * Builds a compound LDAP search filter to match multiple resource names.
     * Format: (&(objectClass=configured)(|(cn=RES1)(cn=RES2)(cn=RES3)))
     *
     * @param resourceNames List of resource names to search for
     * @return Complete LDAP filter string
     */
    private String buildMultiSearchFilter(final List<String> resourceNames) {
        // objectClass is inserted as configured; only the resource names are escaped.
        final StringBuilder filterBuilder = new StringBuilder("(&(objectClass=")
                .append(objectClass)
                .append(")(|");

        for (final String resourceName : resourceNames) {
            // Escape special LDAP filter characters
            String escapedName = escapeLDAPSearchFilter(resourceName);
            filterBuilder.append("(cn=").append(escapedName).append(")");
        }

        filterBuilder.append("))");

        return filterBuilder.toString();
    }

    /**
     * Escapes special characters in LDAP search filter values.
     * Characters that need escaping: * ( ) \ NUL
     *
     * @param value The value to escape
     * @return Escaped value safe for LDAP filter
     */
    private String escapeLDAPSearchFilter(String value) {
        // A null name gives null, which the caller appends as the text "null", so the filter term
        // becomes (cn=null).
        if (value == null) {
            return null;
        }

        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Each special char becomes a backslash plus two hex digits, so "a*b" becomes "a\2ab".
            // Escaping the backslash keeps existing backslashes from starting an escape.
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Safely gets a String attribute value.
     *
     * @param attrs Attributes to retrieve from
     * @param attrName Attribute name to retrieve
     * @return String value or null
     */
    private String getAttributeValue(final Attributes attrs, final String attrName) {
        try {
            final Attribute attr = attrs.get(attrName);
            if (attr == null) {
                return null;
            }
            // Only one value of a multi-valued attribute is returned.
            final Object value = attr.get();
            return (value != null) ? value.toString() : null;
        } catch (NamingException e) {
            // A NamingException is treated the same as a missing attribute.
            return null;
        }
    }

    /**
     * Safely gets all values of a multi-valued String attribute.
     *
     * @param attrs Attributes to retrieve from
     * @param attrName Attribute name to retrieve
     * @return Array of String values or null
     */
    private String[] getAttributeValues(final Attributes attrs, final String attrName) {
        try {
            final Attribute attr = attrs.get(attrName);
            if (attr == null) {
                return null;
            }
            final List<String> values = new ArrayList<>();
            final NamingEnumeration<?> enumeration = attr.getAll();
            while (enumeration.hasMore()) {
                final Object value = enumeration.next();
                if (value != null) {
                    values.add(value.toString());
                }
            }
            // An attribute with no non-null values yields null rather than an empty array, so
            // callers test only for null.
            return values.isEmpty() ? null : values.toArray(new String[0]);
        } catch (NamingException e) {
            return null;
        }
    }

    /**
     * Container for resource security data retrieved from LDAP.
     */
    public static class ResourceData {
        public final String name;
        public final String allowDefault;
        public final String denyDefault;
        public final Map<String, String> allowAccessToGroup;
        public final Map<String, String> denyAccessToGroup;
        // Per-user direct access entries from member DN suffixes
        public final Map<String, String> allowAccessToUser;
        public final Map<String, String> denyAccessToUser;

        public ResourceData(final String name, final String allowDefault, final String denyDefault,
                final Map<String, String> allowAccessToGroup, final Map<String, String> denyAccessToGroup,
                final Map<String, String> allowAccessToUser, final Map<String, String> denyAccessToUser) {
            this.name = name;
            this.allowDefault = allowDefault;
            this.denyDefault = denyDefault;
            this.allowAccessToGroup = allowAccessToGroup;
            this.denyAccessToGroup = denyAccessToGroup;
            this.allowAccessToUser = allowAccessToUser;
            this.denyAccessToUser = denyAccessToUser;
        }

        @Override
        public String toString() {
            // Only map sizes are printed, not their contents.
            return "ResourceData{" +
                    "name='" + name + '\'' +
                    ", allowDefault='" + allowDefault + '\'' +
                    ", denyDefault='" + denyDefault + '\'' +
                    ", allowGroups=" + (allowAccessToGroup != null ? allowAccessToGroup.size() : 0) +
                    ", denyGroups=" + (denyAccessToGroup != null ? denyAccessToGroup.size() : 0) +
                    ", allowUsers=" + (allowAccessToUser != null ? allowAccessToUser.size() : 0) +
                    ", denyUsers=" + (denyAccessToUser != null ? denyAccessToUser.size() : 0) +
                    '}';
        }
    }

}
