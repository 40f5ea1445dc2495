/*
 * Converts a file of fixed-length records into a line-sequential file by copying each record of
 * LRECL bytes and appending a newline after it. main sets up the runtime Context, takes the input
 * and output paths from the infile and outfile system properties, and asks getLrecl for the record
 * length. getLrecl reads it either from PARM text given as the first command-line argument or from
 * a .dcb properties file in the ebp.datalib directory. Failures print a message and end the JVM
 * with exit code 12 or 16.
 */
package com.welbenex.pgm;

import com.welbenex.ecs.exec.CobolException;
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.ICobolProgram;
import com.welbenex.ecs.exec.parameterList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FB2LSEQ implements ICobolProgram {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to Context as the program id whenever setup creates or re-initialises the context.
	 */
	public static final String _programId = "fb2lseq";
	private boolean debugOn = false;	//main program debugging off by default

	public transient Context _context;

	public static void main(String[] args) throws IOException {
		FB2LSEQ programInstance = null;
		InputStream dataIS = null;
		OutputStream dataOS = null;
		int reclen = 0;
		
		try {
			programInstance = new FB2LSEQ();
			Context.initializeApplication(programInstance, args);
			// Passing null makes setup build a new Context; _context must exist before the exit
			// call at the end of the try block and the return-code handling in the catch block.
			programInstance.setup(null);
			
			System.out.println("Hello FB2LSEQ!");
			
			//File data from the data library
			String infile = System.getProperty("infile");
			// Both paths must be given as JVM system properties, such as -Dinfile=..., and a
			// missing one ends the run with exit code 12 before any file is opened.
			if (infile == null) {
				System.err.println("Error accessing INFILE");
				System.exit(12);
			}
			String outfile = System.getProperty("outfile");
			if (outfile == null) {
				System.err.println("Error accessing OUTFILE");
				System.exit(12);
			}
			
			System.out.println("Start: " + new Timestamp(new Date().getTime()));
			
			String parmVal = null;
			// When a first argument is present it is the PARM text, and getLrecl uses it instead
			// of the .dcb file.
			if (args.length > 0) {
				parmVal = args[0];
			}
			//Read the DCB information from the datalib/.dcb file
			//Find the record length corresponding to the dsn we are opening 
			//When a PARM value is supplied on the command line, the program 
			//uses the DCB information from that value instead.
			reclen = programInstance.getLrecl(infile, parmVal);

			//Verify lrecl
			File fileHandle = new File(infile);
			long length = fileHandle.length();
			
			// The file size must be a whole number of records: 240 bytes with LRECL 80 gives 3
			// records, while 250 bytes ends the run with exit code 16.
			if (length % reclen != 0) {
				System.err.println("Cannot convert!");
				System.err.println("Record length, blocking mismatch");
				System.exit(16);
			}
			
			dataIS = new BufferedInputStream(new FileInputStream(infile));
			dataOS = new BufferedOutputStream(new FileOutputStream(outfile));

			byte[] buffer = new byte[reclen];
			int recCnt = 0;
			int bytesRead = 0;
			
			// The buffer holds exactly one record, so each pass copies one record and adds a
			// newline; the 240-byte example gives a 243-byte output.
			while ((bytesRead = dataIS.read(buffer)) != -1) {
				// Any read shorter than LRECL ends the run with exit code 12.
				if (bytesRead < reclen) {
					System.err.println("Error reading INFILE");
					System.err.println("bytes read in cannot be less than lrecl");
					dataIS.close();
					dataOS.close();
					System.exit(12);
				}
				
				dataOS.write(buffer, 0, bytesRead);
				dataOS.write('\n');
				recCnt++;
			}		
			
			System.out.println("Number of Records processed: " + recCnt);
			System.out.println("End  : " + new Timestamp(new Date().getTime()));

			if (dataIS != null) {
				dataIS.close();
			}
			
			if (dataOS != null) {
				dataOS.close();
			}

			programInstance._context.exit();
		} catch (Throwable _throwableException) {
			// A failure that has not already set a return code is reported as 1, both on the
			// context and in Context.appReturnCode, before the error is dumped.
			if (programInstance != null && programInstance._context != null && programInstance._context.getReturnInt() == 0) {
				programInstance._context.setReturnCode(1);
				Context.appReturnCode = programInstance._context.getReturnInt();
			}
			CobolException.dumpError(programInstance, _throwableException, false);
		} finally {
			// Closes the streams again when an exception skipped the closes inside the try block.
			if (dataIS != null) {
				dataIS.close();
			}
			if (dataOS != null) {
				dataOS.close();
			}
		}
		Context.applicationExit();

	}
	
	/**
	 * Returns the record length from PARM text when parmVal is non-null, otherwise from the .dcb
	 * properties; each lookup that fails exits with code 16 instead of returning.
	 */
	private int getLrecl(String infile, String parmVal) throws IOException {
		Properties dcbProps = new Properties();
		String datalib = null;
		int reclen = 0;
		
		if (parmVal == null) {
			//Read the DCB information from the datalib/.dcb file
			datalib = System.getProperty("ebp.datalib");
			System.err.println("Attempting access via ebp.datalib: " + datalib);
			// Without ebp.datalib the properties stay empty, so the key lookup below returns null
			// and the run exits with code 16.
			if (datalib != null) {
				try (InputStreamReader dcbReader = new InputStreamReader(
						new FileInputStream(datalib + File.separator + ".dcb"))) {
					dcbProps.load(dcbReader);
				}
			
				if (dcbProps.isEmpty()) {
					System.err.println("Cannot access DCB information from datalib");
					System.err.println("Program is ending abnormally!");
					System.exit(16);
				}
			}
			
			//Find the record length corresponding to the dsn we are opening
			Pattern pattern = Pattern.compile("^.+"+ Pattern.quote(File.separator) + "(.+$)");
			Matcher matcher = pattern.matcher(infile);
			if (matcher.find() && matcher.groupCount() > 0) {
				String dsn = matcher.group(1);
				System.out.println("Attempting " + dsn + "-lrecl lookup");
				String lrecStr = dcbProps.getProperty(dsn + "-lrecl");
				System.out.println("Found " + lrecStr);
				if (lrecStr != null) {
					reclen = Integer.parseInt(lrecStr);
				} else {
					System.err.println("Cannot determine LRECL information");
					System.err.println("Unable to continue. Exiting with abnormal end");
					System.exit(16);
				}
			} else {
				System.err.println("Cannot locate DCB information");
				System.err.println("Unable to continue. Exiting with abnormal end");
				System.exit(16);
			}
		} else {
			//Work with the DCB info that came from the command line
			dcbProps.load(
					new StringReader(parmVal)
			);
			if (dcbProps.isEmpty()) {
				System.err.println("Cannot determine LRECL from PARM value");
				System.exit(16);
			} else {
				System.out.println("Attempting PARM value lookup");
				String lrecStr = dcbProps.getProperty("LRECL");
				System.out.println("Found " + lrecStr);
				if (lrecStr != null) {
					reclen = Integer.parseInt(lrecStr);
				} else {
					System.err.println("Cannot determine LRECL value from PARM information");
					System.err.println("Unable to continue. Exiting with abnormal end");
					System.exit(16);
				}
			}
		}
		
		return reclen;
	}

	/**
	 * Reuses a passed-in context by re-initialising it for this program, or creates a new one when
	 * none is given.
	 */
	public Context setup(Context _passContext) {
		_context = _passContext;
		if(_context == null) {
			_context = new Context(_passContext, _programId,this);
		} else {
			_context.setupContext(_passContext, _programId,this);
		}

		return _context;
	}

	public boolean isDebugOn() {
		return debugOn;
	}

	public void setDebugOn(boolean debugOn) {
		this.debugOn = debugOn;
	}

	/**
	 * This and the remaining ICobolProgram entry points return null or do nothing; all of the
	 * conversion runs from main.
	 */
	public Object call(Context context) throws Throwable {
		return null;
	}

	public Object call(Context context, parameterList parameters)
			throws Throwable {
		return null;
	}

	public void cancel() {

	}

	public String redirectCall() {
		return null;
	}

	public void perform(int firstSection, int lastSection) throws Throwable {

	}

	public void run(int firstSection, int lastSection) throws Throwable {

	}

	public void call() throws Throwable {

	}

	public void call(parameterList parameters) throws Throwable {

	}

	public void run() {

	}

	public Object callGiving() throws Throwable {
		return null;
	}

	public Object callGiving(parameterList parameters) throws Throwable {
		return null;
	}

}
