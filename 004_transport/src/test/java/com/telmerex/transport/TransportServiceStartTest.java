package com.telmerex.transport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Starts TransportService.main from the shipped configuration in a process of its own, as a new
 * user would.
 */
class TransportServiceStartTest {

    @Test
    void mainStartsFromShippedConfigurationAndKeepsRunning() throws Exception {
        File home = TransportTestSupport.folder("start");
        File log = new File(home, "service.log");
        Process process = startMain(home, log);
        try {
            TransportTestSupport.await(() -> read(log).contains("Service heartbeat"), "the heartbeat");
            String output = read(log);
            assertTrue(output.contains("Starting Transport Service"), output);
            for (String type : new String[] {"HTTPS", "FTP", "SFTP", "SSHFTP", "File"}) {
                assertTrue(output.contains("Registering connector to the poolmanager: " + type), output);
            }
            assertTrue(new File(home, "work/transport").isDirectory());
            Thread.sleep(500);
            assertTrue(process.isAlive(), "the service keeps running until stopped");
        } finally {
            process.destroyForcibly().waitFor();
        }
    }

    @Test
    void mainFailsWithTheConfigurationErrorOnAnUnreadableConfiguration() throws Exception {
        File home = TransportTestSupport.folder("start-invalid");
        Files.write(new File(home, "cd_transport_conf.xml").toPath(), "<TransportService>".getBytes(StandardCharsets.UTF_8));
        File log = new File(home, "service.log");

        Process process = startMain(home, log);

        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        String output = read(log);
        assertTrue(output.contains("Could not get TransportService instance") && !output.contains("NullPointerException"), output);
    }

    /** Runs main in a process of its own in the given folder. */
    private static Process startMain(File home, File log) throws java.io.IOException {
        // the class path without the test classes, whose configuration would shadow the shipped one
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classPath, TransportService.class.getName())
                .directory(home).redirectErrorStream(true).redirectOutput(log).start();
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
