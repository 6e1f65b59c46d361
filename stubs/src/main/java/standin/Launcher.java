// Stand-in for Paper's server API.
package standin;

import java.io.*;
import java.net.*;
import java.util.concurrent.*;
import net.kyori.adventure.text.Component;

/** java -jar paper-stand-in-1.0.jar plugin.jar: 20 ticks a second, stdin lines are console commands. */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start(new File("."));
        server.load(new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, Launcher.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // end of input
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    server.stop();
                    System.exit(0);
                }
                try {
                    if (!server.dispatch(server.console(), line.trim())) {
                        server.console().sendMessage(Component.text("Unknown command."));
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            try {
                server.tick(1);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
        }
    }
}
