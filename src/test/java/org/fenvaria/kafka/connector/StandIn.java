package org.fenvaria.kafka.connector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/ExchangeStandIn.java the way the README does, on a free port, and keeps what it
 * prints so a test can wait for a line.
 */
public final class StandIn implements AutoCloseable {

    public static final String USER = "TEST01";
    public static final String PASSWORD = "secret";

    public final int port;
    private final Process process;
    private final List<String> lines = new CopyOnWriteArrayList<>();

    public StandIn(String mode, String file) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "stubs/ExchangeStandIn.java", "0", USER, PASSWORD, mode, file)
                .redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = reader.readLine();
        port = Integer.parseInt(first.substring(first.lastIndexOf(' ') + 1));
        Thread drain = new Thread(() -> {
            try {
                reader.lines().forEach(lines::add);
            } catch (UncheckedIOException closed) {
                // close() destroyed the process
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** Waits up to five seconds for a printed line that contains text. */
    public boolean printed(String text) throws InterruptedException {
        return waitFor(() -> lines.stream().anyMatch(line -> line.contains(text)));
    }

    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        return condition.getAsBoolean();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
