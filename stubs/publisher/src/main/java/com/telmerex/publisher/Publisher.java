/*
 * Stand-in for the publishing host program, which is not part of this project and calls the
 * transport service in-process. See the project README, "Stand-ins".
 */
package com.telmerex.publisher;

import com.telmerex.transport.TransportService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Hands each transport instructions file given as argument to the transport service, prints
 * the summary, then prints the deployment notifications for a bounded time
 * (-Dpublisher.pollSeconds, default 30, every -Dpublisher.pollInterval ms, default 2000) and
 * stops the service.
 */
public final class Publisher {

    private Publisher() {
    }

    public static void main(String[] args) throws Exception {
        TransportService service = TransportService.getInstance();
        if (service == null) {
            System.err.println("The transport service could not be configured");
            System.exit(1);
        }
        service.start();
        try {
            for (String file : args) {
                String xml = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                System.out.println("== " + file);
                System.out.println(service.handleTransaction(xml));
            }
            long interval = Long.getLong("publisher.pollInterval", 2000L);
            long end = System.currentTimeMillis() + Long.getLong("publisher.pollSeconds", 30L) * 1000L;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(interval);
                String notifications = service.getDeploymentNotification();
                if (notifications != null && notifications.contains("<TransportSummary ")) {
                    System.out.println("== notifications");
                    System.out.println(notifications);
                }
            }
        } finally {
            service.stop();
        }
        System.exit(0);
    }
}
