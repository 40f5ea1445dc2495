package com.welbenex.api.utils;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Utility class providing defense-in-depth path validation to guard against
 * path traversal attacks (CWE-22, CWE-36).
 *
 * <p>The confined methods normalize the supplied path first and then assert that the
 * result remains within the expected parent directory so that injected
 * sequences such as {@code ../../etc/passwd} cannot escape the boundary.
 */
public final class SafePath {

    /** Maximum length for a full path string. */
    private static final int MAX_PATH_LENGTH = 255;

    private SafePath() {
        // utility class, no instances
    }

    /**
     * Validates that a candidate {@link Path}, once normalized, resides inside
     * {@code base}.  Both paths are normalized before comparison so that
     * sequences such as {@code /base/sub/../../etc} are correctly rejected.
     *
     * @param base      trusted parent directory
     * @param candidate path to validate
     * @return the normalized {@link Path} of {@code candidate} (guaranteed to start with base)
     * @throws IllegalArgumentException if the candidate is not basically safe or escapes the base directory
     */
    public static Path confined(Path base, Path candidate) {
        // Path.startsWith compares whole name elements, so with base /data a candidate of /data2/x
        // is rejected.
        Path normalizedBase = base.normalize();
        Path normalizedCandidate = candidate.normalize();
        String candidateStr = normalizedCandidate.toString();
        // The character check runs on the normalized form before containment. A mix of absolute
        // and relative paths never passes containment.
        if (!isBasicallySafe(candidateStr)) {
        	throw new IllegalArgumentException(
                    "Illegal file path: " + candidate);
        }
        if (!normalizedCandidate.startsWith(normalizedBase)) {
            throw new IllegalArgumentException(
                    "Path escapes permitted directory '" + base + "': " + candidate);
        }
        return normalizedCandidate;
    }

    /**
     * Convenience overload that accepts string paths.
     *
     * @param base     trusted parent directory as a string
     * @param relative path to validate as a string
     * @return the normalized {@link Path} of the combined path
     * @throws IllegalArgumentException if the relative path is absolute or the candidate escapes the base directory
     */
    public static Path confined(String base, String relative) {
    	// Absolute input is refused before joining. For example, base "/srv" with "../x"
    	// normalizes to "/x", which then fails containment.
    	if (Paths.get(relative).isAbsolute()) {
            throw new IllegalArgumentException("Absolute path not permitted as relative input: " + relative);
        }
    	return confined(Paths.get(base), Paths.get(base, relative));
    }

    /**
     * Validates that a {@link Path} only contains basically safe characters.
     *
     * @param path path to validate
     * @return the normalized {@link Path}
     * @throws IllegalArgumentException if the candidate is not basically safe
     */
    public static Path validated(Path path) {
    	// The check runs on the raw string before normalizing, so "a/./b" and "a/b/.." are refused
    	// even though they would normalize cleanly.
    	if (!isBasicallySafe(path.toString())) {
        	throw new IllegalArgumentException("Illegal file path: " + path);
        }
    	return path.normalize();
    }
    
    
    /**
     * Convenience overload that validates a plain {@link String} file-name
     * (or relative path) for basic safety ({@code ..}, null bytes, or excessive length).
     *
     * @param path the string to validate for safe characters and length
     * @return the normalized {@link Path}
     * @throws IllegalArgumentException if the candidate is not basically safe
     */
    public static Path validated(String path) {
    	return validated(Paths.get(path));
    }

    private static boolean isBasicallySafe(String normalizedStr) {
    	// The limit applies to the whole path string, so 255 characters pass and 256 fail.
    	if (normalizedStr.length() > MAX_PATH_LENGTH) {
    		return false;
    	}
    	// The test is a substring match, so a name such as "a..b" is refused as well.
    	if (normalizedStr.contains("..")) {
            return false;
        }
    	if (normalizedStr.contains("./")) {
    		return false;
    	}
    	if (normalizedStr.contains(".\\")) {
    		return false;
    	}
    	if (normalizedStr.contains("\0")) {
    		return false;
    	}
    	return true;
    }
}
