/*
 * Runs a sort step in two phases, keeping the exit code in utilRC. The first phase reads sort.jcl
 * and the SYSIN lines from standard input, strips unsupported options and DD cards, and, when
 * INPFIL SYSIPT is requested, moves the SYSIN lines after END into sysipt.txt as the SORTIN data.
 * It then writes sysin.dat, the rewritten sort.jcl and mapfile.dat. The second phase runs only
 * while utilRC is 0: it splits sysin.dat into OUTFIL groups and stores each group's INCLUDE/OMIT,
 * INREC, OUTREC and SUM settings in parallel static lists. invokeBigSorter then sorts once per
 * output file and rewrites that file for SUM and OUTREC.
 */
package com.welbenex.pgm;

import com.github.davidmoten.bigsorter.Serializer;
import com.github.davidmoten.bigsorter.Sorter;
import com.welbenex.ebp.EBP;
import com.welbenex.jcl.DCB;
import com.welbenex.pgm.sort.conditions.IncludeCondition;
import com.welbenex.pgm.sort.SORTSysInParser;
import com.welbenex.pgm.sort.SortUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HSORT
{

	public static final String HCI_LICENCING_HCESRTRTS = "hpaas-srt-rts";


	/**
	 * Longer SYSIN lines are cut to this many characters before option filtering, so anything past
	 * column 72 is dropped.
	 */
	private static final int ACCEPTED_SYSIN_LINE_LENGTH = 72;
	/**
	 * Becomes the process exit code: 8 or 16 marks a failure, and each later phase runs only while
	 * it is still 0.
	 */
	public static int utilRC = 0;
	private static final String name = "HSORT";
	/**
	 * Matches a DD statement header such as "//SORTWK01 DD"; continuation cards like "//   DSN=x"
	 * do not match, because \w+ must directly follow the slashes.
	 */
	private static final Pattern DDName = Pattern.compile("\\/\\/(\\w)+\\s*DD");
	private static final Pattern INPFIL_PATTERN = Pattern.compile("^\\s*INPFIL\\s+(.*?)$");

	/**
	 * When true, every JCL card, every line written by storeToFile and every map file entry is
	 * logged; main sets it to true.
	 */
	private static boolean debug = false;
	private static Charset charset;
	private static SortUtils sortUtils;
	private static List<File> inputFiles;
	private static List<File> outputFiles;
	private static List<UtilsParser.SortFieldSpec> sortFieldSpecs;
	/**
	 * Fixed record size read from SYSIN; used both as the sorter's record size and as the read
	 * buffer size for OUTREC.
	 */
	private static int recordLength;
	/**
	 * Entry k of this list, parsedInRecFields, parsedOutRecFields, parsedSumFields and main's
	 * local flag lists all describe the same OUTFIL group. Entry 0 comes from the last group in
	 * sysin.dat, because main walks the groups backwards. A null entry means that group has no
	 * such statement.
	 */
	private static List<List<IncludeCondition>> includeConditions;
	private static List<List<String>> parsedOutRecFields;
	private static List<List<String>> parsedInRecFields;
	private static List<List<String>> parsedSumFields;
	private static final SORTSysInParser sortSysInParser = new SORTSysInParser();

	/**
	 * Returns the value following "keyword=" on the card, without parentheses and quotes.
	 */
	private static String tokenize(String aCard, String keyword) {
		// The split yields exactly two parts only when "keyword=" occurs once; if it is absent or
		// repeated, the result is null. The token runs up to the first comma, with parentheses and
		// quotes removed. For example, "//   DCB=(RECFM=F,LRECL=80)" gives "F" for RECFM and "80"
		// for LRECL.
		String[] splits = aCard.split(keyword + "=");

		String token = null;

		if (splits.length == 2) {
			String[] commaSeparated = splits[1].split(",");
			// String.split returns an empty array only for text made of commas alone, so nearly
			// every value is taken from commaSeparated[0].
			if (commaSeparated.length == 0) {
				String[] blankSeparated = splits[1].split(" ");
				if (blankSeparated.length == 0) {
					token = splits[1];
				} else {
					token = blankSeparated[0];
				}
			} else {
				token = commaSeparated[0];
			}
		}

		if (token != null) {
			token = token.replace("(", "").replace(")", "").replace("'", "");
		}
		return token;
	}

	public static void main(String argv[])
   {
		// charset must be set before SortUtils is built, because SortUtils keeps the charset it is
		// given.
		Utils.parseArgs(argv);

		charset = getFileToSortCharset();
		sortUtils = new SortUtils(charset);

		debug = true;

		Utils.SYSPRINT = Utils.setupDD("SYSTSPRT", System.out);
		Utils.welcome(name);

		utilRC = 0;

		HashMap<String, String> dds = Utils.getDDNames();

		// A missing DD map sets 8, but preprocessing still runs; a later missing JCL card list
		// raises the code to 16.
		if (dds == null) {
			Utils.log(false,"HCI259E");
			utilRC = 8;
		}

		String[] jclCards = Utils.getJCLCards();

		if (jclCards == null) {
			Utils.log(false,"HCI250E", "SORT.JCL");
			utilRC = 16;
		} else {
			if (debug) {
				for (String aCard : jclCards) {
					Utils.log(false,"HCI001I","JCL FILE  : " + aCard);
				}
			}
		}

		try {
			List<String> sortJCLDataList = readFileData(new File("sort.jcl"));
			// Checked before filtering because the INPFIL pattern in inputPatternsToIgnore deletes
			// INPFIL lines, which would hide the request.
			boolean isSYSIPTasINPUT = checkIfSYSIPTasINPUT(sortJCLDataList);

			sortJCLDataList = filterUnsupportedSortOptions(sortJCLDataList);
			sortJCLDataList = filterUnsupportedDDNames(sortJCLDataList);
			sortJCLDataList = removeIncludeStatements(sortJCLDataList);

			// Now lets get the stuff form the SYSIN data to differentiate from filter options
			List<String> sysinDataList = readSysinData();

			// In SYSIPT mode the SYSIN lines after END are the records to sort; the lines up to
			// END stay as control statements.
			if (isSYSIPTasINPUT) {
				List<String> sysiptData = getSYSIPTdata(sysinDataList);
				boolean tmpdebug = debug;
				debug = false;
				// Written as fixed 80-byte card images, as the SORTIN DD added below declares them.
				copyToOutputFile(sysiptData.stream().map(line -> String.format("%-80.80s", line).getBytes(charset))
						.toList(), new File("sysipt.txt"));
				debug = tmpdebug;
				// Without DD names (utilRC 8 is set above) there is no map to add SORTIN to.
				if (dds != null) {
					dds.put("SORTIN", "sysipt.txt");
				}
				// Inserts the SORTIN DD right after the first card, so sort.jcl must hold at least
				// one card.
				sortJCLDataList = addSYSIPTSortinDD(sortJCLDataList);
				sysinDataList = getSortOptionsLines(sysinDataList);
			}
			sysinDataList = filterUnsupportedSortOptions(sysinDataList);
			storeToFile(sysinDataList, new File("sysin.dat"));

			// The original sort.jcl is replaced by the filtered cards, which createMapFile does
			// not read; it scans the unfiltered jclCards instead.
			new File("sort.jcl").delete();
			
			storeToFile(sortJCLDataList, new File("sort.jcl"));
			
			// When either input is missing, utilRC is already nonzero, so the second phase, which
			// reads mapfile.dat, is skipped.
			if (jclCards != null && dds != null) {
				createMapFile(
						new File("mapfile.dat"), 
						jclCards,  
						dds);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Utils.log(false,"HCI258E");
			utilRC = 16;
		}
		
		List<Boolean> isInclude = new ArrayList<>();
		List<Boolean> containsOutRec = new ArrayList<>();
		List<Boolean> containsSumField = new ArrayList<>();
		includeConditions = new ArrayList<>();
		parsedOutRecFields = new ArrayList<>();
		parsedInRecFields = new ArrayList<>();
		parsedSumFields = new ArrayList<>();
		
		if (utilRC == 0) {
			try {
				inputFiles = new ArrayList<>();
				outputFiles = new ArrayList<>();

				File sysIn = new File("sysin.dat");
				List<String> sysInRead = readFileData(sysIn);

				List<List<String>> dividedByOutFilSysIn = getOutFilDivisionSysIn(sysInRead);
				if( dividedByOutFilSysIn.isEmpty()) {
					dividedByOutFilSysIn.add(sysInRead);
				}
				// The input and output file lists are filled from the DSN entries written to
				// mapfile.dat by createMapFile.
				sortSysInParser.getInputOutputFiles(readFileData(new File("mapfile.dat")), inputFiles, outputFiles);
				recordLength = sortSysInParser.getRecordLength(readFileData(sysIn));
				sortFieldSpecs = sortUtils.getSortFieldSpecs(sortSysInParser.getSortExpressions(sysInRead));
				for (int i = dividedByOutFilSysIn.size() - 1; i >= 0; i--) {
					List<String> outFilSysIn = dividedByOutFilSysIn.get(i);
					boolean isIncludeCurrent = true;
					boolean containsOutRecCurrent = false;
					boolean containsSumFieldCurrent = false;

					List<IncludeCondition> includeCondition = sortSysInParser.parseIncludeCondition(outFilSysIn);
					if (includeCondition != null) {
						// The substring test means a group with a condition becomes an exclusion
						// when any of its lines contains "OMIT"; otherwise records matching the
						// condition are kept.
						if(isConditionFound(outFilSysIn, "OMIT")) {
							isIncludeCurrent = false;
						}
					}
					includeConditions.add(includeCondition);
					isInclude.add(isIncludeCurrent);

					if (isConditionFound(outFilSysIn, "INREC")) {
						List<String> parsedInRecField = sortSysInParser.getFieldsFor(outFilSysIn, "INREC");
						parsedInRecFields.add(parsedInRecField);
					} else {
						parsedInRecFields.add(null);
					}
					if (isConditionFound(outFilSysIn, "OUTREC")) {
						containsOutRecCurrent = true;
						List<String> parsedOutRecField = sortSysInParser.getFieldsFor(outFilSysIn, "OUTREC");
						parsedOutRecFields.add(parsedOutRecField);
					} else {
						parsedOutRecFields.add(null);
					}
					containsOutRec.add(containsOutRecCurrent);
					if (isConditionFound(outFilSysIn, "SUM")) {
						containsSumFieldCurrent = true;
						List<String> parsedSumField = sortSysInParser.getFieldsFor(outFilSysIn, "SUM");
						parsedSumFields.add(parsedSumField);
					} else {
						parsedSumFields.add(null);
					}
					containsSumField.add(containsSumFieldCurrent);
				}
			} catch (IOException e) {
				Utils.log(false,"HCI250E", "MAPFILE");
				utilRC = 8;
			}
			if( utilRC == 0) {
				try {
					invokeBigSorter(isInclude, containsOutRec, containsSumField);
				} catch (IOException e) {
					Utils.log(false,"HCI250E", "OUTPUTFILE");
					utilRC = 8;
				}
			}
		}
		Utils.log(false,"HCI257I",name,utilRC);
		Utils.goodBye(name,utilRC);
		// The exit code reports the final state to the calling job: 0, 8 or 16.
		System.exit(utilRC);
	}
	
	/**
	 * Reads ebp.fileforsort.charset from ebp.properties, taken from the ebppropdir directory or
	 * EBP.getHome(). An unreadable file or an empty or absent property gives ISO-8859-1, while an
	 * unknown charset name makes Charset.forName throw an unchecked exception.
	 */
	public static Charset getFileToSortCharset() {
		String ebpPropDir = System.getenv("ebppropdir");
		if (ebpPropDir == null) {
			ebpPropDir = EBP.getHome();
		}
		String propertiesFileName = ebpPropDir + File.separator + "ebp.properties";
		Properties properties = new Properties();
		try (InputStream inputStream = new FileInputStream(propertiesFileName)) {
			properties.load(inputStream);
		}catch (IOException e) {
			Utils.log(false,"HCI250E", "ebp.properties");
			return StandardCharsets.ISO_8859_1;
		}
		String charsetName = properties.getProperty("ebp.fileforsort.charset");
		if (charsetName == null || charsetName.isEmpty()) {
			return StandardCharsets.ISO_8859_1;
		}
		return Charset.forName(charsetName);
	}

	/**
	 * Each line containing "OUTFIL FILES=" opens a group, and the following lines join it while
	 * they name INCLUDE, OMIT, INREC, OUTREC or SUM and not OUTFIL. For example, "OUTFIL
	 * FILES=1,INCLUDE=(..)", " OUTREC ..", "OUTFIL FILES=2" yields [" INCLUDE=(..)", " OUTREC .."]
	 * and an empty group.
	 */
	private static List<List<String>> getOutFilDivisionSysIn(final List<String> sysInRead) {
		final List<List<String>> outFilDivision = new ArrayList<>();

		for (int i = 0; i < sysInRead.size(); i++) {
			if (sysInRead.get(i).contains("OUTFIL FILES=")) {
				final List<String> outFilLines = new ArrayList<>();

				// With no comma, indexOf gives -1 and substring(0) is the whole line; the indexOf
				// check on the next line keeps that line out of the group.
				String outFilLine = sysInRead.get(i).substring(sysInRead.get(i).indexOf(',') + 1);
				if (sysInRead.get(i).indexOf(',') != -1 && !outFilLine.isEmpty()) {
					outFilLines.add(" " + outFilLine);
				}
				i++;
				while (i < sysInRead.size() && !sysInRead.get(i).contains("OUTFIL") && (
						sysInRead.get(i).contains("INCLUDE") 
						|| sysInRead.get(i).contains("OMIT")
						|| sysInRead.get(i).contains("INREC")
						|| sysInRead.get(i).contains("OUTREC")
						|| sysInRead.get(i).contains("SUM"))) {
					outFilLines.add(sysInRead.get(i));
					i++;
				}
				outFilDivision.add(outFilLines);
				// Steps back so that the outer loop's increment lands on the line that stopped the
				// inner loop, which may open the next OUTFIL group.
				i--;
			}
		}
		return outFilDivision;
	}


	/**
	 * Every output file gets its own full sort pass over all input files, with that index's filter
	 * and INREC mapping. Each output index therefore needs an entry in every per-group list. After
	 * the sort, SUM rewrites the file and OUTREC runs last on the summed records.
	 */
	private static void invokeBigSorter(final List<Boolean> isInclude, final List<Boolean> containsOutRec,
			final List<Boolean> containsSumField) throws IOException {
		for (int i = 0; i < outputFiles.size(); i++) {
			// An effectively final copy of the index, so the filter and map lambdas can capture
			// it.
			final int currentOutputFileIndex = i;
			Sorter
				.serializer(Serializer.fixedSizeRecord(recordLength))
				.comparator(new HSortComparator(sortFieldSpecs, charset))
				.input(inputFiles)
				.filter(record -> sortUtils.isConditionApplied(
						record,
						includeConditions.get(currentOutputFileIndex),
						isInclude.get(currentOutputFileIndex)))
				.map(record -> sortUtils.manipulateRecord(
						record,
						parsedInRecFields.get(currentOutputFileIndex)))
				.output(outputFiles.get(currentOutputFileIndex))
				.sort();
			if( containsSumField.get(currentOutputFileIndex)) {
				final List<byte[]> summedRecords = 
						sortUtils.getSummedRecords(
								outputFiles.get(currentOutputFileIndex), 
								recordLength, 
								parsedSumFields.get(currentOutputFileIndex),
								sortFieldSpecs);
				copyToOutputFile(summedRecords, outputFiles.get(currentOutputFileIndex));
			}
			if (containsOutRec.get(currentOutputFileIndex)) {
				manipulateOutputFileWithOUTRECFields(
						outputFiles.get(currentOutputFileIndex), 
						parsedOutRecFields.get(currentOutputFileIndex));
			}
		}
	}

	/**
	 * Loads the whole sorted file into memory in recordLength chunks, reshapes each chunk with the
	 * OUTREC fields, and writes the results back over the same file.
	 */
	private static void manipulateOutputFileWithOUTRECFields(
			final File outputFile, 
			final List<String> parsedOutRecFields) throws IOException {
		final List<byte[]> outRecResult = new ArrayList<>();

		try (InputStream inputStream = new FileInputStream(outputFile)) {
			byte[] currentRecord = new byte[recordLength];

			while ((inputStream.read(currentRecord)) != -1) {
				String record = new String(currentRecord, charset);
				final byte[] newRecord = sortUtils.manipulateRecord(record.getBytes(charset), parsedOutRecFields);
				outRecResult.add(newRecord);
			}
		}
		copyToOutputFile(outRecResult, outputFile);
	}

	/**
	 * Truncates the target and writes the records back to back with no separators, which keeps the
	 * fixed-length layout.
	 */
	private static void copyToOutputFile(final List<byte[]> result, final File output) throws IOException {
		try (OutputStream outputStream = new FileOutputStream(output)) {
			for (byte[] record : result) {
				outputStream.write(record);
			}
			outputStream.flush();
		}
	}

	/**
	 * Plain substring test over every line, so "SUM" also matches inside a longer word; an empty
	 * list gives false.
	 */
	private static boolean isConditionFound(final List<String> sysInRead, final String condition) {
		for (String line : sysInRead) {
			if (line.contains(condition)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes KEY=VALUE lines: SYSIN_DSN first, then for each DD its _DSN, followed by either
	 * _RECFM=LN or the _LRECL, _BLKSIZE and _RECFM values. DDs come in HashMap order, so their
	 * order in the file is not fixed.
	 */
	private static void createMapFile(
			final File mapFile, 
			final String[] jclCards,
	      final HashMap<String, String> dds) throws IOException
   {
		try (PrintStream ps = new PrintStream(mapFile)) {
			ps.println("SYSIN_DSN=sysin.dat");
			if (debug) {
				Utils.log(false,"HCI001I","MAP FILE  : SYSIN_DSN=sysin.dat");
			}
   		Iterator<Map.Entry<String, String>> iter = dds.entrySet().iterator();
   		while (iter.hasNext()) {
   			Map.Entry<String, String> pairs = iter.next();
   			String ddName = pairs.getKey();
   			String path = pairs.getValue();

   			if (getBlacklistedDDS().indexOf(ddName) != -1) {
   				continue;
   			}
   			// For SORTIN, SORTOUT and SORTOFxx, a known protocol prefix is stripped from the path,
   			// so "MF:/data/in.dat" becomes "/data/in.dat"; an unknown prefix is kept.
   			if (ddName.toLowerCase().startsWith("sortin") || ddName.toLowerCase().startsWith("sortout") || ddName.toLowerCase().startsWith("sortof")) {
   				int idx = path.indexOf(':');
   				if (idx != -1) {
   					String prot = path.substring(0, idx+1);
   					ArrayList<String>protValues = new ArrayList<>(Arrays.asList("EC:", "MF:", "MF3:", "MF8:", "ENV:", "REMOTE:", "CISAM:", "DISAM:", "EISAM:", "AS400:", "ACU:", "IBM:", "IBMV:", "IBMVB:", "IBMVBD:", "SYNC:", "VSQL:", "VDB:"));
   					if (protValues.contains(prot)) {
   						path = path.substring(idx+1);
   					}
   				}
   			}
   			DCB dcb  = new DCB();
   			// The catalogued DCB comes from the path, while overrideDcb collects only the LRECL,
   			// BLKSIZE and RECFM values found on this DD's cards.
   			DCB overrideDcb = new DCB(); //contains the DCB values given on the JCL cards
   			
   			dcb.setDatasetNamePath(path);
   			dcb.loadDCB(false);

   			// The existing SORTOUT and SORTOFxx output files are deleted.
   			if( ddName.equalsIgnoreCase("sortout") || ddName.toLowerCase().startsWith("sortof")) {
   				File f = new File(path);
   				if( f.exists()) {
   					f.delete();
   				}
   			}

   			// Scanning starts at the card "//DDNAME " and goes on through continuation cards that
   			// start "// "; the first other card ends it.
   			boolean lookAtIt = false;
   			boolean dcbChanged = false;
			   for (String aCard : jclCards) {
   				String token = null;

   				if (aCard.startsWith("//" + ddName.toUpperCase() + " ")) {
   					lookAtIt = true;
   				} else if (lookAtIt && !aCard.startsWith("// ")) {
   					break;
   				}
   				if (lookAtIt) {
   					token = tokenize(aCard, "DSN");
   					if (token != null) {
   						// A DSN containing "&" is replaced by the last component of the mapped
   						// path, so the DCB is looked up under that file name.
   						if (token.contains("&")) {
   							String[] splitPath = path.split("\\" + File.separator);
   							if (splitPath.length > 0) {
   								token = splitPath[splitPath.length - 1];
   							}
   						}
   						dcb.setDatasetName(token);
   						dcb.loadDCB(false);
   					}
   				}

   				if (lookAtIt) {
   					token = tokenize(aCard, "LRECL");
   					if (token != null) {
   						try {
   							overrideDcb.setLrecl(Integer.parseInt(token));
   							dcbChanged = true;
   						} catch (NumberFormatException ignored) {}
   					}
   					token = tokenize(aCard, "BLKSIZE");
   					if (token != null) {
   						try {
   							overrideDcb.setBlksize(Integer.parseInt(token));
   							dcbChanged = true;
   						} catch (NumberFormatException ignored) {}
   					}
   					token = tokenize(aCard, "RECFM");
   					if (token != null) {
   						// LSEQ and LN stay line sequential only if setRecordFormat rejects them;
   						// when it accepts a token, the orientation is reset to NONINDEXED.
   						if ("LSEQ".equals(token) || "LN".equals(token)) {
   							overrideDcb.setOrientation(DCB.Orientation.LINESEQUENTIAL);
   							dcbChanged = true;
   						}
   						try {
   							overrideDcb.setRecordFormat(token);
				   			overrideDcb.setOrientation(DCB.Orientation.NONINDEXED);
				   			dcbChanged=true;
   						} catch (DCB.InvalidDCBException ignored) {}
   					}
   				}
   			}
   			// Only DDs whose DCB ends up with a dataset name are written to the map file, after
   			// the JCL overrides are merged in.
   			if (dcb.getDatasetName() != null)
   			{
   				dcb.merge(overrideDcb);
   				String ddUC = ddName.toUpperCase();
   				ps.println(ddUC + "_DSN=" + path);
   				if (debug){Utils.log(false,"HCI001I","MAP FILE  : " + ddUC + "_DSN=" + path);}
   				if ((dcb.getOrientation() != null) && (dcb.getOrientation() == DCB.Orientation.LINESEQUENTIAL)) {
   					ps.println(ddUC + "_RECFM=LN");
   					if (debug){Utils.log(false,"HCI001I","MAP FILE  : " + ddUC + "_RECFM=LN");}
   				} else {
   					if (dcb.getLrecl() != null) {
   						ps.println(ddUC + "_LRECL=" + dcb.getLrecl());
   						if (debug){Utils.log(false,"HCI001I","MAP FILE  : " + ddUC + "_LRECL=" + dcb.getLrecl());}
   					}
   					if (dcb.getBlksize() != null) {
   						ps.println(ddUC + "_BLKSIZE=" + dcb.getBlksize());
   						if (debug){Utils.log(false,"HCI001I","MAP FILE  : " + ddUC + "_BLKSIZE=" + dcb.getBlksize());}
   					}
   					if (dcb.getRecordFormat() != null) {
   						String recordFormat = dcb.toString(dcb.getRecordFormat());
   						// For sort DDs on the IBMV or IBMVB protocol, the map file records MV
   						// instead of the DCB's own record format.
   						if ((ddUC.startsWith("SORTIN") || ddUC.startsWith("SORTOUT") || ddUC.startsWith("SORTOF")) && dcb.getProtocol() != null 
   								&& !dcb.getProtocol().isEmpty() && (dcb.hasProtocol(DCB.Protocol.IBMV)
   										|| dcb.hasProtocol(DCB.Protocol.IBMVB))) {
   							recordFormat = "MV";
   						}
   						ps.println(ddUC + "_RECFM=" + recordFormat);
   						if (debug){Utils.log(false,"HCI001I","MAP FILE  : " + ddUC + "_RECFM=" + dcb.toString(dcb.getRecordFormat()));}
   					}
   				}
   				// The DCB is saved only when a card changed LRECL, BLKSIZE or RECFM, and a GDG
   				// also rewrites its base DCB. Otherwise the DCB is only unlocked.
   				if (dcbChanged) {
   					dcb.saveDCB();
   					if (dcb.isOrganization(DCB.Organization.GDG)) {
   						final String dsNamePath = dcb.getDatasetNamePath();
   						final DCB gdgDCB = new DCB(
   								dsNamePath.substring(dsNamePath.lastIndexOf(File.separator) + 1),
   								dsNamePath
   								, false);
   						gdgDCB.mergeGDG(dcb);
   						gdgDCB.saveDCB();
   					}
   					dcbChanged = false;
   				} else {
   					dcb.unlockDCB();
   				}
   			}
   		}
		}
	}

	private static List<String> readSysinData() throws IOException

   {
   	//read in provided sysin data
   	List<String> result = new ArrayList<>();
   	// Reads standard input to EOF with the platform default charset and closes it, so this can run
   	// only once per process.
   	try (BufferedReader br = new BufferedReader(new InputStreamReader(System.in))) {
   		String line = null;
   		while ((line = br.readLine()) != null) {
   			result.add(line);
   		}
   	}
		return result;
	}

	private static List<String> readFileData(final File input) throws IOException {
		List<String> result = new ArrayList<>();
		// A missing file raises FileNotFoundException, which the callers handle as an IOException.
		try (BufferedReader br = new BufferedReader(new FileReader(input))) {
			String line = null;
			while ((line = br.readLine()) != null) {
				result.add(line);
			}
		}
		return result;
	}

	/**
	 * JCL cards starting "//" pass through unchanged; every other line is filtered, and lines that
	 * filter to blank are dropped.
	 */
	private static List<String> filterUnsupportedSortOptions(final List<String> lines) {
		List<String> result = new ArrayList<>(lines.size());

		for (String line : lines) {
			if (!line.startsWith("//")) {
				line = filterUnsupportedSortOptions(line);
			}
			if (line != null) {
				result.add(line);
			}
		}

		return result;
	}

	private static void storeToFile(final List<String> lines, final File outFile) throws IOException {
		try (PrintWriter pw = new PrintWriter(new FileOutputStream(outFile))) {
			for (String line : lines) {
				if (debug){Utils.log(false,"HCI001I",outFile.getName()+ ": " + line);}
				// Each line gets the platform line separator, and any existing file is
				// overwritten.
				pw.write(line + System.lineSeparator());
			}
		}
	}

	private static List<String> removeIncludeStatements(final List<String> lines) {
		List<String> result = new ArrayList<>(lines.size());

		for (String line : lines) {
			// Drops the lines beginning "+INC".
			if (!line.startsWith("+INC")) {
				result.add(line);
			}
		}

		return result;
	}

	private static List<String> filterUnsupportedDDNames(final List<String> lines) {

		List<String> result = new ArrayList<>(lines.size());
		boolean skipLine = false;

		for (String line : lines) {
			Matcher DDNameMatcher = DDName.matcher(line);

			if (DDNameMatcher.find()) {
				// The decision is made on each DD header and kept for the cards that follow, so
				// the continuation cards of SORTLIB, SORTWRK and SORTWK DDs are dropped too.
				skipLine = line.startsWith("//SORTLIB") || line.startsWith("//SORTWRK") || line.startsWith("//SORTWK");
			}
			if (skipLine) {
				continue;
			}

			result.add(line);
		}
		return result;
	}

	private static boolean checkIfSYSIPTasINPUT(final List<String> lines) {

		for (String line : lines) {
			Matcher inpfilMatcher = INPFIL_PATTERN.matcher(line);

			// Only a line consisting of INPFIL and the argument SYSIPT, in any case and with
			// surrounding blanks, counts; "INPFIL SYSIPT,X" does not.
			if (inpfilMatcher.matches()) {
				String inpfilArgument = inpfilMatcher.group(1).trim();
				if ("SYSIPT".equalsIgnoreCase(inpfilArgument)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds the following 3 lines into the List<String> lines:
	 * 		//SORTIN  DD DISP=(SHR,KEEP,KEEP),
 	 *		//   DSN=sysipt.txt, 
	 *		//   DCB=(RECFM=F,LRECL=80)
	 */
	private static List<String> addSYSIPTSortinDD(final List<String> lines) {
		final String line1 = "//SORTIN  DD DISP=(SHR,KEEP,KEEP),";
		final String line2 = "//   DSN=sysipt.txt, ";
		final String line3 = "//   DCB=(RECFM=F,LRECL=80) ";

		// The list is changed in place and the same list is returned; the new DD describes
		// sysipt.txt as 80-byte fixed records.
		lines.add(1, line1);
		lines.add(2, line2);
		lines.add(3, line3);

		return lines;
	}

	/**
	 * Returns the SORT Options from the SYSIN, up to and including the END line.
	 */
	private static List<String> getSortOptionsLines(final List<String> lines) {
		List<String> result = new ArrayList<>(lines.size());

		for (String line : lines) {
			result.add(line);
			// Without an END line, every line is returned.
			if ("END".equalsIgnoreCase(line.trim())) {
				break;
			}
		}

		return result;
	}

	/**
	 * Returns only the SYSIN lines that follow the END line.
	 */
	private static List<String> getSYSIPTdata(final List<String> lines) {

		List<String> result = new ArrayList<>(lines.size());

		boolean skip = true;
		for (String line : lines) {
			if (!skip) {
				result.add(line);
			}
			// Without an END line, the result is empty; an END after the first one is kept as a
			// data line.
			if ("END".equalsIgnoreCase(line.trim())) {
				skip = false;
			}
		}


		return result;
	}

	private static List<String> getBlacklistedDDS() {
		// Exact matches only, so a mixed-case name such as "SortLib" is not skipped.
		return Arrays.asList("SORTLIB", "sortlib");
	}


	// Blacklisted INPUTS that we need to ignore
	private static final Pattern[] inputPatternsToIgnore = {
		Pattern.compile("^\\s*OPTION PRINT.*?$"),
		Pattern.compile(",?\\s*WORK=.*?$"),
		Pattern.compile( "^\\s*INPFIL .*?$"),
		Pattern.compile("^\\s*(MERGE|SORT).*(?<remove>(ORDER=\\w+,)|(,ORDER=\\w+)|(\\sORDER=\\w+)).*$"), 
		Pattern.compile("^\\s*OUTFIL .*?(?<remove>(BLKSIZE|BUFLIM|BUFOFF|CARDS|CLOSE|LRECL|OPEN|PAGES)=\\w+,?)"),
		Pattern.compile("^\\s*OUTFIL .*?(?<remove>(DISK|ESDS|EXIT|FREEOUT|KSDS|NOTPMK|OUTPUT|PRINT|PUNCH|REUSE|RRDS|SPAN|SYSLST|TAPE|TOL),?)"),
		Pattern.compile("^\\s*OUTFIL .*?(?<remove>,)\\s*$"),
		Pattern.compile("^\\s*OUTFIL\\s*$")};

	/**
	 * Returns null once a removal leaves only blanks; a line that no pattern matches is returned
	 * as is, even when it is empty.
	 */
	protected static String filterUnsupportedSortOptions(String line) {
		if (line.length() > ACCEPTED_SYSIN_LINE_LENGTH) {
			line = line.substring(0, ACCEPTED_SYSIN_LINE_LENGTH);
		}
		
		for (Pattern p : inputPatternsToIgnore) {
			Matcher m = p.matcher(line);
			while (m.find()) {
				String removeGroup = null;
				try {
					// Pattern.group(String) throws IllegalArgumentException for a pattern without
					// a group of that name, which selects whole-match removal.
					removeGroup = m.group("remove");
	      	} catch (IllegalArgumentException ignored) {
				}
				if ((removeGroup != null) && !"".equals(removeGroup)) {
					line = line.substring(0, m.start("remove")) + line.substring(m.end("remove"), line.length());
				} else {
					line = line.substring(0, m.start()) + line.substring(m.end(), line.length());
				}
				if ((line.trim()).isEmpty()) {
					return null;
				}
				// Matches again on the shortened line, because the old matcher's positions refer
				// to the text before the removal.
				m = p.matcher(line);
			}
		}
		return line;
	}
}
