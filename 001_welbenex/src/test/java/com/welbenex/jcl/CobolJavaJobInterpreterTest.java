/*
 * Builds a runnable jar during the test and runs it as a COBOLJAVA job. A small class is compiled
 * with the JDK compiler and packed with a manifest naming its main class, and the job's input is
 * just the jar's path. CobolJavaJobInterpreter must return the program's exit code and leave its
 * standard output and error in the job's spool as STDOUT and STDERR.
 */
package com.welbenex.jcl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welbenex.ebp.JobInput;
import com.welbenex.ebp.JobOutput;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CobolJavaJobInterpreterTest {

    @TempDir
    Path dir;

    @Test
    void runnableJarPrintsIntoTheJobSpool() throws Exception {
        // The spool and job-input folders sit under the temporary directory, so each run starts
        // empty.
        Path props = Path.of(System.getenv("ebppropdir"));
        Files.createDirectories(props);
        Files.writeString(props.resolve("ebp.properties"),
                "outputspooldir=" + dir.resolve("spool") + "\njobinputdir=" + dir.resolve("jobs") + "\n");
        Files.writeString(dir.resolve("Hello.java"), "public class Hello { public static void main(String[] a) {"
                + " System.out.println(\"to stdout\"); System.err.println(\"to stderr\"); System.exit(3); } }");
        // The system compiler exists only on a JDK, and a result of 0 means Hello.class was
        // written next to the source.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, dir.resolve("Hello.java").toString()));
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // MAIN_CLASS lets the jar run without naming the class.
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "Hello");
        Path jar = dir.resolve("hello.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry("Hello.class"));
            out.write(Files.readAllBytes(dir.resolve("Hello.class")));
        }

        // The job's input text is just the jar's path, read as ISO-8859-1.
        JobInput ji = new JobInput(new ByteArrayInputStream(jar.toString().getBytes()), "COBOLJAVA",
                StandardCharsets.ISO_8859_1);
        ji.save();
        // The output takes its id, name and message class from the saved input, so the input is
        // saved first.
        JobOutput jo = new JobOutput(ji.getJobId(), ji.getJobName(), ji.getJobMsgClass());

        // The 3 passed to System.exit comes back as execute's result.
        assertEquals(3, new CobolJavaJobInterpreter(dir.toString(), ji, jo).execute());
        assertEquals("to stdout", read(jo.getInputStream("", "STDOUT")));
        assertEquals("to stderr", read(jo.getInputStream("", "STDERR")));
    }

    static String read(InputStream in) throws Exception {
        try (in) {
            // trim drops the line break that println adds. new String decodes with the platform
            // charset.
            return new String(in.readAllBytes()).trim();
        }
    }
}
