import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the suite once in-process on a headless 240 x 400 device, stops its loop so that the tests
 * step the frames themselves, and gives each test a fresh level with the paddles in place.
 */
final class Play {
    static Game game;

    static synchronized void newLevel() throws InterruptedException {
        // The emulator is started once and shared by every test. synchronized keeps it from being
        // started twice.
        if (game == null) {
            Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "400", "Main"});
            while (!Game.running) {
                Thread.sleep(20);
            }
            // Stops the game's own loop, so that only frames() steps the game.
            Game.running = false;
            // Gives the loop time to stop before the tests step frames themselves.
            Thread.sleep(200);
            game = (Game) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        // These static fields outlive each test, so they are reset before every level.
        Game.lives = 3;
        Game.speedSteps = 0;
        Game.autoMode = false;
        Game.commandMode = 0;
        Game.selectedType = 1;
        Game.startLevel();
        // 40 frames let the paddles finish sliding in.
        frames(40);
    }

    // Steps whole 40 ms frames.
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            Game.tick(40);
        }
    }

    // Paints one frame, as the device does between frames.
    static void paint() {
        game.paint(Image.createImage(240, 400).getGraphics());
    }

    static int code(int action) {
        return game.getKeyCode(action);
    }

    static void press(int keyCode) {
        game.keyPressed(keyCode);
    }

    static void release(int keyCode) {
        game.keyReleased(keyCode);
    }

    static void fire() {
        press(code(Canvas.FIRE));
        release(code(Canvas.FIRE));
    }

    // Steps the skill key until the skill is chosen, then applies it.
    static void applySkill(int id) {
        // id must be reachable with key 7, or this loop never ends.
        while (Game.selectedType != id) {
            press(Canvas.KEY_NUM7);
            release(Canvas.KEY_NUM7);
        }
        press(Canvas.KEY_NUM0);
        release(Canvas.KEY_NUM0);
    }

    static Unit unit(int side) {
        // Only the first 20 unit slots are searched. Returns null if no unit is on that side.
        for (int i = 0; i < 20; i++) {
            if (Game.units[i] != null && Game.units[i].side == side) {
                return Game.units[i];
            }
        }
        return null;
    }

    // The only ball left, placed at (x, y) px and flying along (velX, velY)
    static Target ball(int x, int y, int velX, int velY) {
        Target t = Game.targets[0];
        // Leaves this ball as the only one counted.
        Game.targetCount = 1;
        // Stops the bottom paddle from carrying the ball as a served one.
        Game.units[0].ready = false;
        t.alerted = false;
        t.moving = true;
        t.spawnState = 0;
        t.worldX = x << 8;
        t.worldY = y << 8;
        t.velX = velX;
        t.velY = velY;
        return t;
    }

    // Removes the attackers, so that nothing but the test's own moves happens.
    static void noAttackers() {
        for (int i = 0; i < Game.attackers.length; i++) {
            Game.attackers[i].alive = false;
        }
    }
}
