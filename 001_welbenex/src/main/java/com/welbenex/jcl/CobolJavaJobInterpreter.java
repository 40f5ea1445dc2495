/*
 * Runs a job as a separate Java process. The job dataset supplies a jar path, either directly or
 * through a short command file, and execute builds the command line, starts the process in the
 * working directory, copies stdin, stdout and stderr between the process and the job's datasets,
 * waits, and returns the exit code. pleaseStop, pleaseCheckpoint and getReturnCode act on the
 * process that execute stored in theProcess, so they only take effect once execute has started it.
 */
package com.welbenex.jcl;

import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.ebp.JobInput;
import com.welbenex.ebp.JobOutput;
import com.welbenex.pgm.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class CobolJavaJobInterpreter extends JobInterpreter {

    public CobolJavaJobInterpreter(String workingdirectory, JobInput jobinput, JobOutput joboutput){
        super(workingdirectory, jobinput, joboutput);
        // getReturnCode later resets this to null again whenever the process is absent or still
        // running.
        exitValue = null;       // null indicates executable has not started yet
    }

    /**
     * Kills the process and blocks until it has exited; an interrupt while waiting is swallowed,
     * so the method can return before the exit is confirmed.
     */
    public void pleaseStop() {
        theProcess.destroy();
        try {theProcess.waitFor();} catch (InterruptedException e) {

        }
    }

    /**
     * Behaves exactly like pleaseStop: no checkpoint state is saved, and the process is destroyed
     * and awaited.
     */
    public void pleaseCheckpoint() {
        theProcess.destroy();
        try {theProcess.waitFor();} catch (InterruptedException e) {

        }
    }

    /**
     * Process.exitValue throws while the process is still running, and theProcess is null before
     * execute starts it; both cases yield null instead of an exception.
     */
    public Integer getReturnCode() {
        try { exitValue = theProcess.exitValue(); } catch (Exception e) { exitValue = null; }
        return exitValue;
    }

    public static boolean canThisRun(JobInput candidateJob) {
        return true;
    }

    public int execute() {
        String inputScriptPathName = jobInput.getJobDatasetPath();
        try {
            File f = new File(inputScriptPathName);
            // When the dataset is a readable file holding fewer than 200 bytes, its trimmed text
            // becomes the path. For example, a file containing run.jar plus a newline reads 8
            // bytes and yields run.jar. An empty file, or one of 200 bytes or more, keeps the
            // dataset path itself.
            if (f.canRead()) {
                byte[] buf = new byte[200]; // a command file is expected to hold fewer than 200 bytes
                FileInputStream fis = new FileInputStream(f);
                int bytesRead = fis.read(buf, 0, 200);
                fis.close();
                if (bytesRead > 0 && bytesRead < 200) {
                    inputScriptPathName = new String(buf, 0, bytesRead).trim();
                    EBP.log(true, "HCI001D", new Object[]{"CobolJavaJobInterpreter changing command to " + inputScriptPathName});
                }
            }
        } catch (Exception e) {
            EBP.log(true, "HCI720E", new Object[]{inputScriptPathName});
        }
        // With no javacommand property the path is run as a jar; otherwise the configured command
        // is used as a prefix and the path is appended as its last argument.
        String javacmd = EBPConfig.getPropertyString("javacommand");
        if (javacmd == null) {
            javacmd = "java  -DEBP-ENVIRONMENT=1  -jar " + inputScriptPathName;
        } else {
            javacmd = javacmd + " -DEBP-ENVIRONMENT=1 " + inputScriptPathName;
        }
        // Both output datasets are allocated before the process starts so that the pipe threads
        // below have streams to write to.
        jobOutput.allocateDataset("", "STDOUT", jobInput.getJobMsgClass(), false);
        jobOutput.allocateDataset("", "STDERR", jobInput.getJobMsgClass(), false);
        // Splitting on runs of spaces absorbs the double space in the default command, so no empty
        // arguments are produced.
        String args[] = javacmd.split(" +");
        theProcessBuilder = new ProcessBuilder(args);
        Map<String,String> env = theProcessBuilder.environment();
        env.put("HCI","EBP");
        theProcessBuilder.directory(new File(workingDirectory));
        int rc;
        try {
            theProcess = theProcessBuilder.start();
            jobInput.remember(JobInput.Remembered.PROCESS, theProcess);

            Thread th1 = Utils.pipe(jobOutput.getInputStream("","STDIN"), theProcess.getOutputStream());
            Thread th2 = Utils.pipe(theProcess.getInputStream(), jobOutput.getPrintStream("","STDOUT"));
            Thread th3 = Utils.pipe(theProcess.getErrorStream(), jobOutput.getPrintStream("","STDERR"));

            // Waiting for exit and then joining each copier thread ensures all output has been
            // copied before the exit value is read and the datasets are deallocated; a null thread
            // is skipped.
            theProcess.waitFor();
            if (th1 != null) {
                th1.join();
            }
            if (th2 != null)
                th2.join();
            if (th3 != null) {
                th3.join();
            }
            rc = theProcess.exitValue();
        } catch (InterruptedException e) {
            theProcess.destroy();
            EBP.log(true, "HCI001E", new Object[]{"CobolJavaScript exception: " + e.getMessage()});
            // An interrupt, or a failure to start or pipe the process, is reported as return code
            // 16.
            rc = 16;
        } catch (IOException e) {
            EBP.log(true, "HCI001E", new Object[]{"CobolJavaScript exception: " + e.getMessage()});
            rc = 16;
        }
        // Reached on every path, including both failure paths above.
        jobOutput.deallocateDatasets(null);
        return rc;
    }

    public boolean scan() {
        return false;   // no syntax-check scan for this job type
    }

    public void finish() {
    }

    public Map<String, Map<String, String>> outputDirectives() {
        return null;
    }
}
