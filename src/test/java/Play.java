import org.microemu.app.Headless;

/**
 * Starts the suite once in-process on a headless 240 x 400 device, stops its loop so that the tests
 * step the frames themselves, and gives each test a fresh level.
 */
final class Play {
    private static boolean started;

    static synchronized void newLevel() throws InterruptedException {
        if (!started) {
            started = true;
            Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "400", "Main"});
            while (!Game.running) {
                Thread.sleep(20);
            }
            Game.running = false;
            Thread.sleep(200);
        }
        Game.skillCountA = 3;
        Game.skillCountB = 0;
        Game.autoMode = false;
        Game.commandMode = 0;
        Game.startLevel();
    }

    // Steps whole 40 ms frames.
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            Game.tick(40);
        }
    }
}
