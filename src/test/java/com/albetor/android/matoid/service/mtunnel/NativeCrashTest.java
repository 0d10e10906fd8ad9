/*
 * Runs CrashTest.doCrash in a separate JVM so its native crash cannot end the test runner. The
 * test then checks the child's nonzero exit code, its output for SIGSEGV, and its error log for
 * the crashing frame.
 */
package com.albetor.android.matoid.service.mtunnel;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** CrashTest.doCrash, with the libcrash.so stand-in, ends the JVM with a native crash. */
public class NativeCrashTest {

    /** The child JVM's entry point. */
    public static final class Crash {
        public static void main(String[] args) {
            new CrashTest().doCrash();
        }
    }

    @Test
    public void doCrashCrashesTheProcessNatively() throws Exception {
        File errorFile = File.createTempFile("hs_err", ".log");
        // The child uses this JVM's java binary and loads native libraries from target/native. Its
        // error log goes to a temp file, and core dumps are disabled.
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.library.path=target/native", "-XX:ErrorFile=" + errorFile, "-XX:-CreateCoredumpOnCrash",
                "-cp", "target/classes" + File.pathSeparator + "target/test-classes", Crash.class.getName())
                .redirectErrorStream(true).start();
        // Reading all output before waitFor stops the child from blocking on a full pipe.
        String output = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertNotEquals(0, child.waitFor());
        assertTrue(output, output.contains("SIGSEGV"));
        assertTrue(new String(Files.readAllBytes(errorFile.toPath())).contains("CrashTest.doCrash"));
    }
}
