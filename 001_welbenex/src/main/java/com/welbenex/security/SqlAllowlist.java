/*
 * Checks SQL identifiers and sort keywords before use: column returns its input unchanged only
 * when the given set contains it, and direction maps asc or desc in any letter case to the
 * uppercase keyword. Other input, including null or empty values or sets, raises
 * IllegalArgumentException.
 */
package com.welbenex.security;

import java.util.Set;

/**
 * Validates SQL column names against an allowlist and normalizes sort directions.
 */
public final class SqlAllowlist {
    private SqlAllowlist() {}

    public static String column(String value, Set<String> allowed) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("SQL column value is null or empty");
        }
        if (allowed == null || allowed.isEmpty()) {
            throw new IllegalArgumentException("SQL column allowlist is null or empty");
        }
        // Membership follows the set's own contains rule.
        if (!allowed.contains(value)) {
            throw new IllegalArgumentException("SQL column value is not in the allowlist: " + value);
        }
        return value;
    }

    public static String direction(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("SQL sort direction is null or empty");
        }
        // For example "Desc" yields "DESC".
        if ("asc".equalsIgnoreCase(value)) {
            return "ASC";
        }
        if ("desc".equalsIgnoreCase(value)) {
            return "DESC";
        }
        throw new IllegalArgumentException("SQL sort direction must be ASC or DESC: " + value);
    }
}
