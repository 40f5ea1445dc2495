/*
 * Resolves the calling user for REST requests and turns JCL decks into submission lines. Both
 * public getAuthorizedUser overloads feed one private decoder that returns a name, falls back to
 * "EBP", or throws, depending on the config flag and EBP.OurRAC. The prepareJobLines overloads
 * build a deck, run replaceSubstitionParameters, then split it with getJobLinesFromJobDeck. The
 * file helpers find JCL members among the libraries listed by Utils. All members are static and
 * hold no mutable state.
 */
package com.welbenex.api.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welbenex.api.dto.JobExecute;
import com.welbenex.api.dto.JobFile;
import com.welbenex.api.dto.SubmitJobFileDTO;
import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.pgm.Utils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

public class APIUtils {

	    private static final String AUTHORIZATION_PROPERTY = "Authorization";
	    /**
	     * The scheme is stripped together with one trailing space, so "Basic abc=" leaves "abc=";
	     * a header such as "Bearer x" keeps its space and is rejected by the Base64 decoder.
	     */
	    private static final String AUTHENTICATION_SCHEME = "Basic";
		/**
		 * getJobLinesFromJobDeck checks these in this order. CRLF must come first: a CRLF deck
		 * detected as CR would, on an LF system, turn each line break into two and add empty
		 * lines.
		 */
		private static final String[] OS_LINE_SEPARATORS = new String[]{"\r\n", "\r", "\n"};

	    public static String getAuthorizedUser(HttpHeaders httpheaders) {
	        final List<String> authorization = httpheaders.getRequestHeaders().get(AUTHORIZATION_PROPERTY);
	        return getAuthorizedUser(authorization);
	    }
	    
		/**
		 * A container-authenticated user is consulted only when no Authorization header was sent;
		 * a present header always goes to the private decoder, even if getRemoteUser is set.
		 */
		public static String getAuthorizedUser(HttpServletRequest request) {

	        final List<String> authorization = Collections.list(request.getHeaders(AUTHORIZATION_PROPERTY));
	        
	        // If authorization header is absent, check for container authentication (e.g., JBoss/Keycloak)
	        if (authorization == null || authorization.isEmpty()) {
	            String containerUser = request.getRemoteUser();
	            if (containerUser != null && !containerUser.isEmpty()) {
	                return containerUser;
	            }
	        }
	        
	        return getAuthorizedUser(authorization);
	    }

        /**
         * Returns the text before the first colon of the Base64-decoded credentials when it is not
         * blank; the password after the colon is not read here. Every other case yields "EBP" when
         * enforcement is off, or an IllegalStateException when it is on. Example: "Basic " plus
         * the Base64 of "user1:pw" returns "user1" under either setting.
         */
        private static String getAuthorizedUser(final List<String> authorization) {

	    	// Check both conditions: security enabled in config AND authentication actually present/capable
	    	final boolean isSecurityEnabled = EBPConfig.enableEBPCosoleAPISecurity();
	    	final boolean isRACEnabled = EBP.OurRAC != null;
	    	// Enforcement needs both the config flag and a non-null EBP.OurRAC; with the flag on
	    	// but OurRAC null, a missing or malformed header still falls back to "EBP".
	    	final boolean shouldEnforceAuth = isSecurityEnabled && isRACEnabled;
	    	
	        if (authorization != null && !authorization.isEmpty()) {
	            final String encodedUserPassword = authorization.get(0).replaceFirst(AUTHENTICATION_SCHEME + " ", "");

	            String usernameAndPassword;
	            try {
	                usernameAndPassword = new String(Base64.getDecoder().decode(encodedUserPassword.getBytes()));
	            } catch (IllegalArgumentException e) {
	                // Invalid Base64 encoding in Authorization header
	                if (shouldEnforceAuth) {
	                    throw new IllegalStateException("Invalid authorization header - authentication failed. Please log in again.");
	                } else {
	                    return "EBP";  // Default user when security not enabled
	                }
	            }

	            // A leading colon means an empty name, as in ":pw"; StringTokenizer skips empty
	            // fields and would otherwise yield "pw" as the name.
	            if (!usernameAndPassword.isEmpty() && usernameAndPassword.charAt(0) != ':') {
	                final StringTokenizer tokenizer = new StringTokenizer(usernameAndPassword, ":");
	                if (tokenizer.hasMoreTokens()) {
                        final String username = tokenizer.nextToken();
	                    if (username != null && !username.trim().isEmpty()) {
                            return username;
	                    } else if (shouldEnforceAuth) {
	                    	// Username is empty after decoding
	                    	throw new IllegalStateException("Invalid authorization - username is empty. Please log in again.");
	                    } else {
	                    	// Security not enabled - allow with default user
	                    	return "EBP";
	                    }
	                } else if (shouldEnforceAuth) {
	                	// No token found in authorization string
	                	throw new IllegalStateException("Invalid authorization format. Please log in again.");
	                } else {
	                	// Security not enabled - allow with default user
	                	return "EBP";
	                }
	            } else if (shouldEnforceAuth) {
	            	// Empty or invalid authorization string
	            	throw new IllegalStateException("Invalid authorization - username is empty. Please log in again.");
	            } else {
	            	// Security not enabled - allow with default user
	            	return "EBP";
	            }
	        } else if (shouldEnforceAuth) {
	            // No valid authorization header and authentication is enabled
	            throw new IllegalStateException("Authorization header missing - authentication required. Please log in again.");
	        } else {
	            // No valid authorization header but authentication not enabled - allow with default user
	            return "EBP";
	        }
	    }
	    
	/**
	 * Layers the job: JSON first, then params appended after any names and values from the JSON,
	 * then jclFileContent replacing the JSON deck when non-null. The deck must be non-null from
	 * one of these two sources, since later steps call methods on it.
	 */
	public static String[] prepareJobLines(String jobJson, Map<String, String> params, String jclFileContent) throws Exception {
		JobExecute job = new JobExecute();
		if (jobJson != null && !jobJson.trim().isEmpty()) {
			ObjectMapper objectMapper = new ObjectMapper();
			job = objectMapper.readValue(jobJson, JobExecute.class);
		}

		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				job.addParamNamesItem(entry.getKey());
				job.addParamValuesItem(entry.getValue());
			}
		}

		if (jclFileContent != null) {
			job.setDeck(jclFileContent);
		}

		// replaceSubstitionParameters adds a leading & to bare names, so name HLQ with value PROD
		// replaces every &HLQ in the deck.
		if (Objects.nonNull(job.getParamNames()) && job.getParamNames().size() > 0) {
			String deckWithSubstitionValues = replaceSubstitionParameters(job.getDeck(), job.getParamNames(),
					job.getParamValues());
			job.setDeck(deckWithSubstitionValues);
		}

		// Formats the deck lines as multi lines and splits them into job lines
		return getJobLinesFromJobDeck(job.getDeck());
	}

	public static String[] prepareJobLines(String jobJson, String jclFileContent) throws Exception {
		return prepareJobLines(jobJson, null, jclFileContent);
	}

  /**
   * Mutates the DTO passed in: the deck and parameter names are overwritten, so a second call on
   * the same object would wrap names again as &&(&&(HLQ)).
   */
  public static String[] prepareJobLines(SubmitJobFileDTO  job) throws Exception {
		
		// Turns markup into plain lines: "<p>A</p><p>B</p>" becomes A and B, each followed by a
		// separator, and split later drops the trailing empty line. Every "amp;" is removed, so
		// "&amp;" becomes "&".
		job.setDeck(job.getDeck()
			.replaceAll("<br/>", System.lineSeparator())
			.replaceAll("<p>", "")
			.replaceAll("</p>", System.lineSeparator())
			.replaceAll("amp;", "")
		);

    if (Objects.nonNull(job.getParamNames()) && job.getParamNames().size() > 0) {
      // Wrapped names already start with &, so replaceSubstitionParameters adds nothing: HLQ with
      // value PROD replaces &&(HLQ) and leaves a bare &HLQ untouched.
      job.setParamNames(
        job.getParamNames().stream().map(paramName -> "&&(" + paramName + ")").collect(Collectors.toList())
      );
      String deckWithSubstitionValues = replaceSubstitionParameters(job.getDeck(), job.getParamNames(),
          job.getParamValues());
      job.setDeck(deckWithSubstitionValues);
    }
		
		return getJobLinesFromJobDeck(job.getDeck());
	}

	/**
	 * Only the first separator from OS_LINE_SEPARATORS found in the deck is normalized. On a CRLF
	 * system, "A\r\nB\nC" yields two lines, the second still holding an LF. A deck without
	 * separators yields one element, and an empty deck one empty string. The charset round trip
	 * replaces characters the job charset cannot encode.
	 */
	private static String[] getJobLinesFromJobDeck(String deck) {
        // 1. Change the deck encoding to JCL Deck Encoding as the value might be from JSON input
        String linesCombined = new String(deck.getBytes(EBPConfig.getDefaultJobCharset()), EBPConfig.getDefaultJobCharset());

        // 2. Get the line separator used in the deck
        String lineSeparator = Arrays.stream(APIUtils.OS_LINE_SEPARATORS)
            .filter(linesCombined::contains)
            .findFirst()
            .orElse(System.lineSeparator());

        // 3. Replace the deck's line separator with the system line separator
        linesCombined = linesCombined.replaceAll(lineSeparator, System.lineSeparator());

        // 4. Split lines in job lines
        return linesCombined.split(System.lineSeparator());
	}

	/**
	 * Applies the pairs in list order with literal String.replace, replacing every occurrence; a
	 * pair with a null name is skipped.
	 */
	private static String replaceSubstitionParameters(String deck, List<String> paramNames, List<String> paramValues) {
		// Example: names [A, B] with values [X] throws with counts 2 and 1 before any replacement.
		if (paramNames.size() != paramValues.size()) {
			throw new RuntimeException("Substition parameters are not matching! ParamNames has(" +
				paramNames.size() + ") ParamValues has(" + paramValues.size() + ") values.");
		}

		for (int i = 0; i < paramNames.size(); i++) {
			String paramName = paramNames.get(i);
			String paramValue = paramValues.get(i);
			if (paramValue == null) {
				throw new RuntimeException("Substition parameter value is not provided for paramName " + paramName);
			}
			if (paramName != null && paramValue != null) {
				if (!paramName.startsWith("&")) {
					paramName = "&" + paramName;
				}
				deck = deck.replace(paramName, paramValue);
			}
		}
		return deck;
	}

	/**
	 * Each variant is tried across all libraries before the next one, so NAME.jcl in the last
	 * library beats a bare NAME in the first. searchJCLLibs ignores case, so .jcl and .JCL match
	 * the same files. Returns null when nothing matches.
	 */
	public static File searchFileWithExtensions(String fileName) {
		String[] variants = new String[] { fileName + ".jcl", fileName + ".JCL", fileName + ".JCS", fileName + ".jcs",
				fileName };
		for (String variant : variants) {
			File jclFile = searchJCLLibs(variant);
			if (jclFile != null) {
				return jclFile;
			}
		}
		return null;
	}

	public static File searchFile(String fileName) {
		File jclFile = searchJCLLibs(fileName);
		if (jclFile == null) {
			throw new RuntimeException("File '" + fileName + "' is not found under JCLLibs! ");
		}
		return jclFile;
	}

	/**
	 * Rejoining with the system separator normalizes line endings and drops a final newline. Any
	 * read failure, including bytes the job charset cannot decode, becomes a RuntimeException.
	 */
	public static String readFileContent(File jclFile) {
		try {
			List<String> msgLines = Files.readAllLines(jclFile.toPath(), EBPConfig.getDefaultJobCharset());
			return String.join(System.lineSeparator(), msgLines);
		} catch (IOException e) {
			throw new RuntimeException("There was an issue reading the file " + e.getMessage(), e);
		}
	}

	/**
	 * Walks Utils.JCLLib(true) in the order returned: a file entry matches by its own name, a
	 * directory is searched one level deep, and the first library with a hit wins. Returns null
	 * when none matches.
	 */
	public static File searchJCLLibs(String fileName) {
		String[] jclLibPaths = Utils.JCLLib(true);
		for (String jclLibPath : jclLibPaths) {
			File jclLib = new File(jclLibPath);
			if (!jclLib.isDirectory() && jclLib.getName().equalsIgnoreCase(fileName)) {
				return jclLib;
			}
			if (jclLib.isDirectory()) {
				Optional<File> file = Arrays.asList(jclLib.listFiles()).stream()
						.filter(pred -> pred.getName().equalsIgnoreCase(fileName)).findAny();
				if (file.isPresent()) {
					return file.get();
				}
			}
		}

		return null;
	}

	/**
	 * Keeps members whose name starts with search, ignoring case, and whose extension is JCL in
	 * any case. An empty search matches all of them, and the result is sorted by name, then by
	 * library key.
	 */
	public static List<JobFile> searchJCLLibsByKeyword(String search) {

		Map<String, String> jclLibPropertyMap = Utils.JCLLibPropertyMap(true);
		List<JobFile> jobFiles = new ArrayList<JobFile>();
		for (String property : jclLibPropertyMap.keySet()) {
			File jclLib = new File(jclLibPropertyMap.get(property));
			if (!jclLib.isDirectory() && jclLib.getName().toUpperCase().startsWith(search.toUpperCase()) && "JCL".equals(getFileExtension((jclLib.getName().toUpperCase())))) {
				jobFiles.add(new JobFile(jclLib.getName(), jclLib.getAbsolutePath(), property));
			}
			if (jclLib.isDirectory()) {
				List<File> fileList = Arrays.asList(jclLib.listFiles()).stream()
						.filter(pred -> pred.getName().toUpperCase().startsWith(search.toUpperCase()) && "JCL".equals(getFileExtension((pred.getName().toUpperCase()))))
						.collect(Collectors.toList());
				// Directory members lose their last extension, so PAYROLL.jcl is listed as
				// PAYROLL, while a single-file library keeps its full name.
				fileList.stream().forEach(file -> jobFiles.add(new JobFile(file.getName().replaceFirst("[.][^.]+$", ""), file.getAbsolutePath(), property)));
			}
		}
		
		Collections.sort(jobFiles, Comparator.comparing(JobFile::getName));
		return jobFiles.stream().sorted(Comparator.comparing(JobFile::getName).thenComparing(JobFile::getJclLib)).collect(Collectors.toList());
	}

	/**
	 * a.b.jcl gives jcl; a name without a dot, or with only a leading dot such as .profile, gives
	 * an empty string because the index must be above zero.
	 */
	public static String getFileExtension(String fileName) {
		String extension = "";

		int i = fileName.lastIndexOf('.');
		if (i > 0) {
			extension = fileName.substring(i + 1);
		}
		return extension;
	}

	public static File getJCLByName(String fileName) {
		String[] jclLibPaths = Utils.JCLLib(true);

		for (String jclLibPath : jclLibPaths) {
			File jclLib = new File(jclLibPath);
			if (!jclLib.isDirectory() && jclLib.getName().toUpperCase().equals(fileName.toUpperCase())) {
				return jclLib;
			}
			if (jclLib.isDirectory()) {
				List<File> fileList = Arrays.asList(jclLib.listFiles()).stream().filter(pred -> pred.getName().toUpperCase().equals(fileName.toUpperCase())).collect(Collectors.toList());
				if (!fileList.isEmpty()) {
					return fileList.get(0);
				}
			}
		}

		return null;
	}

}
