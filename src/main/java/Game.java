import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The full screen canvas and its loop, and everything the paddles share: the field, balls, bricks,
 * attackers, shots, effects, input, the HUD and the round. World values are 8-bit fixed point, a cell
 * is 10 px (2560), and the play area sits at screen offset (5, 45) below the HUD.
 */
final class Game extends Canvas implements Runnable {
    static int screen = 1;
    static int screenWidth;
    static int screenHeight;
    // Play area in cells
    static int viewWidth;
    static int viewHeight;
    static int cameraX = 0;
    static int cameraY = 0;
    // Results of normalize and crosses
    static int resultX;
    static int resultY;
    static long timeNow;
    /**
     * 40 is the frame length that scaleStep leaves unscaled.
     */
    static int frameDelta = 40;
    // 1 in play, 8 once the round is over
    static int gameState;
    static boolean isPaused;
    static boolean hudVisible = true;
    static boolean autoMode;
    static int commandMode;
    static boolean hasPathPoint;
    // Skill id chosen for the apply key
    static int selectedType = 1;
    // Text id shown in the HUD for one frame, 0 for none
    static int cursor;
    /**
     * Start levels of builds 11, 36, 35, 20, 14, 33 at 0-5, volley 6, beam 7, extra queue slots 11,
     * build time choice 12, magnet 13.
     */
    static byte[] levelStats = new byte[14];
    static short[][][] uiData;
    static int maxBuildTime;
    // Build queue capacity, set by Unit.initQueueSlots
    static int queueCapacity;
    static int[] args = new int[17];
    static int activeSlot = 0;
    // One row a player; [3] is its colour
    static int[][] unitData = {{0, 0, 0, 0x33CCFF}};
    static long bonusTime;
    static byte buildSound;
    static String lastSkill = "";
    // Lives, their cap, and ball speed steps
    static int lives;
    static int maxLives = 5;
    static int speedSteps;
    static Unit[] units = new Unit[20];
    static Unit currentUnit;
    static Unit selectedUnit;
    static Unit hoverUnit;
    // Balls; the first targetCount are in use.
    static Target[] targets = new Target[20];
    /**
     * Slots past targetCount hold spare Target objects, which newBall reuses.
     */
    static int targetCount;
    static Building[] buildings = new Building[0];
    static Attacker[] attackers = new Attacker[0];
    /**
     * Fixed pools of 50. A slot is in use while its owner is not 0.
     */
    static Animator[] shots = new Animator[50];
    static Animator[] effects = new Animator[50];
    // Shots in flight
    static int shotsFlying;
    static SpriteFrame[] sprites = new SpriteFrame[100];
    // Placeholder palettes, one colour a variant
    static int[] spriteSheetA = {0xFFAA00, 0xFFFFFF, 0x3399FF};
    static int[] spriteSheetB = {0x66FF66, 0xFFFFFF};
    static int[] spriteSheetC = {0x99CCFF, 0xFFFF00};
    // The graphics of the paint in progress
    static Graphics gfx;
    static boolean running;

    // Held keys by id: 1-4 the arrows, 5 fire, 7 and 8 the touch panels, 10 + n the number keys.
    private static boolean[] held = new boolean[20];
    private static int fireHeld;
    // Touch panels by id: x, y, width, height
    private static int[][] panels = new int[10][];
    private static boolean[][] solid;
    // Helper animators registered by addHelper
    private static Vector helpers = new Vector();
    private static Hashtable text = new Hashtable();
    private static String[] labels = new String[8];
    // A label's colour, x, y and id, and when it was shown
    private static int[][] labelData = new int[8][4];
    private static long[] labelTime = new long[8];
    private static int[] frameBox;
    private static long frameUntil;
    private static long flashUntil;
    private static long stopUntil;
    private static long roundTime;
    private static int hudMode;
    private static boolean restart;
    private static final int ROUND_TIME = 180000;
    /**
     * This array is shared and changed by spawnEffect, and init copies it. [9] = 1 gives each
     * effect a non-zero owner, so its slot counts as taken.
     */
    private static final int[] effectArgs = {-1, 0, 0, 0, 0, 0, 0, 0, 0, 1};
    private static final int[] brickColours = {0x3366FF, 0x33CC66, 0xCCCC33, 0xFF9933, 0xFF3333, 0xCC33CC};
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    Game() {
        this.setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 400;
        // With a 240 x 400 screen this gives 23 columns of 10 px and 35 rows.
        viewWidth = (screenWidth - 10) / 10;
        viewHeight = (screenHeight - 45) / 10;
        levelStats[11] = 2;
        levelStats[13] = 1;
        maxBuildTime = 20000;
        // Panel 22, the build queue: row 3 the current build, rows 4.. the queue. Column 2 holds the slot
        // pitch until initQueueSlots turns it into x, column 3 is y, and [7][6] the count's x.
        uiData = new short[23][][];
        uiData[22] = new short[9][7];
        uiData[22][3][2] = 24;
        for (int i = 3; i < 9; i++) {
            uiData[22][i][3] = 33;
        }
        uiData[22][7][6] = 200;
        loadText();
        // It reads the pitch set in uiData above, so it must come after it.
        Unit.initQueueSlots();
        for (int i = 0; i < 50; i++) {
            // The pools are filled once here. startLevel only frees their slots by setting owner
            // to 0.
            shots[i] = new Animator((byte) 0, 0, 0, new int[3], -1);
            effects[i] = new Animator((byte) 0, 0, 0, new int[3], -1);
        }
        for (int i = 0; i < targets.length; i++) {
            targets[i] = new Target();
        }
        loadSprite(7, 20, spriteSheetB, true);
        loadSprite(62, 21, spriteSheetB, true);
        loadSprite(79, 22, spriteSheetB, true);
        loadSprite(80, 23, spriteSheetC, true);
        Unit.loadSprites();
        timeNow = System.currentTimeMillis();
        // lives must be set before startLevel, which serves the first ball.
        lives = 3;
        startLevel();
        running = true;
    }

    private static void loadText() {
        // Each line is "<id> <text>". trim also drops the '\r' of CRLF lines, and a line whose id
        // starts at a space is skipped.
        InputStream in = Game.class.getResourceAsStream("/text.txt");
        StringBuffer line = new StringBuffer();
        try {
            // A line is stored only when its '\n' is read, so text after the last newline is not
            // kept.
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String s = line.toString().trim();
                int space = s.indexOf(' ');
                if (space > 0) {
                    text.put(new Integer(Integer.parseInt(s.substring(0, space))), s.substring(space + 1));
                }
                line.setLength(0);
            }
            in.close();
        } catch (IOException e) {
            // A read error leaves no text at all, and skillTable then returns "" for every id.
            text.clear();
        }
    }

    /**
     * Builds the level from Levels: cells, bricks, attackers, and one paddle a listed side, which
     * slides in. The first paddle in view is selected, and a ball is served on it.
     */
    static void startLevel() {
        gameState = 1;
        roundTime = 0;
        bonusTime = 0;
        targetCount = 0;
        shotsFlying = 0;
        stopUntil = 0;
        // Helper ids from the last level become invalid here.
        helpers.removeAllElements();
        for (int i = 0; i < 50; i++) {
            shots[i].owner = 0;
            effects[i].owner = 0;
        }
        String[] map = Levels.map;
        // Every row gets the width of the first map row, and findCell and cellX take the column
        // count from row 0.
        solid = new boolean[map.length][map[0].length()];
        Vector bricks = new Vector();
        Vector enemies = new Vector();
        // One map char is one 10 px cell. 'a'-'f' give brick kinds 0-5, and 'A' and 'B' give
        // attacker kinds 0 and 1.
        for (int cy = 0; cy < map.length; cy++) {
            for (int cx = 0; cx < map[cy].length(); cx++) {
                char c = map[cy].charAt(cx);
                if (c == '#') {
                    solid[cy][cx] = true;
                } else if (c >= 'a' && c <= 'f') {
                    bricks.addElement(new Building(cx * 2560, cy * 2560, c - 'a'));
                } else if (c == 'A' || c == 'B') {
                    enemies.addElement(new Attacker(cx * 2560, cy * 2560, c - 'A'));
                }
            }
        }
        buildings = new Building[bricks.size()];
        bricks.copyInto(buildings);
        attackers = new Attacker[enemies.size()];
        enemies.copyInto(attackers);

        for (int i = 0; i < 20; i++) {
            units[i] = null;
        }
        for (int i = 0; i < Levels.paddles.length; i++) {
            int[] p = Levels.paddles[i];
            Unit unit = new Unit(p[1], p[0], i + 1);
            if (p[0] == 1) {
                unit.loadKeys(true, true);
            }
            unit.setTargetX(p[2] << 8);
            unit.setTargetY(p[3] << 8);
            // Sides 0 and 1 get an X range of p[4]..p[5] px and the full field height. The other
            // sides get the full width and a Y range.
            if (p[0] < 2) {
                unit.setBounds(p[4] << 8, p[5] << 8, 0, screenHeight - 45 << 8);
            } else {
                unit.setBounds(0, screenWidth - 10 << 8, p[4] << 8, p[5] << 8);
            }
            unit.restorePosition();
            unit.createHelpers();
            unit.selectable = true;
            units[i] = unit;
        }
        // A level needs at least one paddle here, because markSelected and serve use the result.
        selectedUnit = currentUnit = Unit.findNearest();
        selectedUnit.markSelected(true);
        for (int i = 0; i < Levels.paddles.length; i++) {
            units[i].startRetreat();
        }
        serve(currentUnit, 1);
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // The delta is capped at 100 ms, so after a stall everything moves at most 2.5 frames'
            // worth (100 / 40).
            int delta = (int) (now - last);
            last = now;
            if (!isPaused) {
                // tick, the key handlers and paint all lock Game.class, so input never lands in
                // the middle of a frame.
                synchronized (Game.class) {
                    tick(delta < 100 ? delta : 100);
                }
            }
            this.repaint();
            try {
                // The 40 ms sleep comes after the work, so real frames run longer, and scaleStep
                // makes up the difference.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /**
     * One frame of delta ms: input, paddles, balls, aim, attackers, shots, effects, bricks, the round.
     */
    static void tick(int delta) {
        frameDelta = delta;
        timeNow += delta;
        // These per-frame values are cleared before anything can set them again this frame.
        cursor = 0;
        hoverUnit = null;
        hudMode = 0;
        if (held[5] || held[15]) {
            fireHeld += delta;
            // Holding fire repeats once the key has been down 300 ms.
            if (fireHeld >= 300 && selectedUnit != null) {
                // This runs every frame once the 300 ms have passed, not only once.
                selectedUnit.onFireRepeated();
            }
        }
        for (int i = 0; i < 20; i++) {
            Unit unit = units[i];
            if (unit == null) {
                continue;
            }
            // Steering, and the aim's move target with it, runs while one of the unit's directions is held.
            int left = pressed(unit.leftKeys);
            int right = pressed(unit.rightKeys);
            int up = pressed(unit.upKeys);
            int down = pressed(unit.downKeys);
            if (left + right + up + down > 0) {
                unit.steer(right - left, down - up);
            }
            // The unit's movement this frame is handed to ride, so held balls follow it.
            int oldX = unit.worldX;
            int oldY = unit.worldY;
            unit.update();
            ride(unit, unit.worldX - oldX, unit.worldY - oldY);
            unit.decayShake();
        }
        moveBalls();
        aim();
        moveAttackers();
        moveShots();
        for (int i = 0; i < 50; i++) {
            if (effects[i].owner != 0) {
                effects[i].tick();
                if (effects[i].sequence.isFinished()) {
                    effects[i].owner = 0;
                }
            }
        }
        int left = 0;
        for (int i = 0; i < buildings.length; i++) {
            // Every brick at charge 0 or below is removed here once a frame, whatever hit it.
            if (buildings[i] != null && buildings[i].charge <= 0) {
                buildings[i] = null;
                playSound(5);
            }
            if (buildings[i] != null) {
                left++;
            }
        }
        if (gameState != 8) {
            roundTime += delta;
            if (left == 0) {
                // Round over: the balls go and the paddles slide out.
                gameState = 8;
                targetCount = 0;
                for (int i = 0; i < 20; i++) {
                    if (units[i] != null && units[i].isActive()) {
                        units[i].startIdle();
                    }
                }
            } else if (ROUND_TIME + bonusTime - roundTime <= 0) {
                restart = true;
            }
        } else {
            // In state 8 the next startLevel waits until no paddle is active.
            boolean out = true;
            for (int i = 0; i < 20; i++) {
                if (units[i] != null && units[i].isActive()) {
                    out = false;
                }
            }
            if (out) {
                startLevel();
            }
        }
        // The restart is deferred to the end of the frame, so one requested during the frame runs
        // after every loop has finished.
        if (restart) {
            restart = false;
            lives = 3;
            startLevel();
        }
    }

    private static int pressed(int[] keys) {
        return isAnyHeld(keys) ? 1 : 0;
    }

    // Held balls in front of the unit move with it.
    private static void ride(Unit unit, int dx, int dy) {
        for (int i = 0; i < targetCount; i++) {
            Target target = targets[i];
            if (target.alerted && !target.moving) {
                target.worldX += dx;
                target.worldY += dy;
                // A step that would take the ball out of the holding band is undone, so it stops
                // at the band's edge.
                if (!isInTargetArea(target, unit)) {
                    target.worldX -= dx;
                    target.worldY -= dy;
                }
            }
        }
    }

    private static void moveBalls() {
        int fieldW = screenWidth - 10 << 8;
        int fieldH = screenHeight - 45 << 8;
        for (int i = 0; i < targetCount; i++) {
            Target t = targets[i];
            // A held ball is alerted and stopped. One that flies on drops a stale alerted.
            if (t.alerted && !t.moving) {
                continue;
            }
            t.alerted = false;
            if (!t.moving) {
                // A ball that is neither held nor moving waits 500 ms. It then gets spawnState 0
                // and refresh(true), and the count keeps running.
                t.waitTime += frameDelta;
                if (t.waitTime >= 500) {
                    t.spawnState = 0;
                    t.refresh(true);
                }
                continue;
            }
            // Time stop freezes moving balls but not the wait above.
            if (isTimeStopped()) {
                continue;
            }
            int oldX = t.worldX;
            int oldY = t.worldY;
            // Each axis moves on its own and is turned back when it runs into a solid cell or a brick.
            t.worldX += scaleStep(t.velX);
            if (hitsField(t)) {
                t.worldX = oldX;
                t.velX = -t.velX;
            }
            t.worldY += scaleStep(t.velY);
            if (hitsField(t)) {
                t.worldY = oldY;
                t.velY = -t.velY;
            }
            for (int j = 0; j < 20; j++) {
                Unit unit = units[j];
                if (unit != null && unit.isActive()) {
                    bounceOffUnit(t, unit, oldX, oldY);
                }
            }
            for (int j = 0; j < attackers.length; j++) {
                Attacker a = attackers[j];
                // The ball's box is its centre minus size, and 2 * size across.
                if (a.alive && hitTest(t.worldX - t.size, t.worldY - t.size, t.size << 1, t.size << 1,
                        a.x, a.y, a.width, a.height)) {
                    a.alive = false;
                    playSound(8);
                }
            }
            if (t.worldX < 0 || t.worldY < 0 || t.worldX > fieldW || t.worldY > fieldH) {
                // Exit side: bottom 0, top 1, right 2, left 3. It is matched against Unit.side
                // below.
                int side = t.worldY > fieldH ? 0 : t.worldY < 0 ? 1 : t.worldX > fieldW ? 2 : 3;
                t.spawnState = -1;
                // Swap-remove: the lost ball moves to the end of the in-use part, and i steps back
                // to visit the ball moved into its place.
                targets[i] = targets[--targetCount];
                targets[targetCount] = t;
                i--;
                if (targetCount == 0) {
                    Unit unit = currentUnit;
                    // The last active paddle on that side takes the loss. With none, currentUnit
                    // does.
                    for (int j = 0; j < 20; j++) {
                        if (units[j] != null && units[j].side == side && units[j].isActive()) {
                            unit = units[j];
                        }
                    }
                    unit.addShadow();
                    unit.resetState();
                    unit.stop();
                }
            }
        }
    }

    private static boolean hitsField(Target t) {
        int x = t.worldX - t.size;
        int y = t.worldY - t.size;
        int d = t.size << 1;
        if (overlapsTerrain(x, y, d, d)) {
            return true;
        }
        int hit = brickAt(x, y, d, d);
        if (hit >= 0) {
            // A ball sent off by a raging paddle breaks a brick at once.
            buildings[hit].charge = (t.flags & 0x100) != 0 ? 0 : buildings[hit].charge - 1;
            playSound(2);
        }
        return hit >= 0;
    }

    /**
     * The unit's bars (skill 26) and beam (skill 10) turn the ball back, and so does the bar itself:
     * the ball leaves with the deflection of its offset from the bar's centre, the rule that
     * Unit.moveTowardTarget scores with, and the unit recoils toward the ball's travel. Build 11
     * holds the ball instead.
     */
    private static void bounceOffUnit(Target t, Unit unit, int oldX, int oldY) {
        // The band runs from 295 px before the unit's worldY ((1280 - 76800) / 256) to 25 px past
        // it (6400 / 256).
        if (unit.barsOut && t.worldY > unit.worldY + 1280 - 15 * 5120 && t.worldY < unit.worldY + 6400) {
            // A ball that crossed either bar's x during this step is put back and turned on X.
            if (oldX < unit.barLeftX != t.worldX < unit.barLeftX
                    || oldX < unit.barRightX != t.worldX < unit.barRightX) {
                t.worldX = oldX;
                t.velX = -t.velX;
            }
        }
        boolean lane = unit.side < 2;
        // The beam turns only a ball whose velocity points against the unit's facing, which gives
        // a negative dot product with the offset.
        if (unit.buffLevel > 0 && t.velX * unit.getOffsetX() + t.velY * unit.getOffsetY() < 0
                && hitTest(t.worldX - t.size, t.worldY - t.size, t.size << 1, t.size << 1, unit.beamLeft,
                unit.beamTop, unit.beamRight - unit.beamLeft, unit.beamBottom - unit.beamTop)) {
            if (lane) {
                t.velY = -t.velY;
            } else {
                t.velX = -t.velX;
            }
        }
        int along = lane ? t.worldX - unit.getMidX() : t.worldY - unit.getMidY();
        int centre = lane ? unit.getMidY() : unit.getMidX();
        int before = lane ? oldY : oldX;
        int vel = lane ? t.velY : t.velX;
        // The ball bounces only when it is in range, within half the bar plus its radius along the
        // bar, and moving toward the centre line from its own side.
        if (!unit.isTargetInRange(t) || along > unit.getHalfSize() + t.size || -along > unit.getHalfSize() + t.size
                || !(vel > 0 && before < centre || vel < 0 && before > centre)) {
            return;
        }
        // Back out on the side the ball came from
        int out = centre + (before < centre ? -1 : 1) * (1280 + t.size);
        // along is floored to a whole px, doubled, scaled by speed over the length, then by 1.25.
        // With along at half of getLength the result is 1.25 * speed.
        int deflect = (along >> 8 << 8 << 1) * t.speed / unit.getLength() * 5 / 4;
        // Each axis gives -1, 0 or 1.
        unit.setTarget(t.velX > 0 ? 1 : t.velX < 0 ? -1 : 0, t.velY > 0 ? 1 : t.velY < 0 ? -1 : 0);
        if (lane) {
            t.worldY = out;
            t.velY = -t.velY;
            t.velX = deflect;
        } else {
            t.worldX = out;
            t.velX = -t.velX;
            t.velY = deflect;
        }
        t.refresh(true);
        // Bit 0x100 stays set only while the paddle rages, and hitsField then breaks a brick
        // outright.
        t.flags = unit.rageTimer > 0L ? t.flags | 0x100 : t.flags & ~0x100;
        if (unit.buildType == 11) {
            t.alerted = true;
            t.moving = false;
            playSound(buildSound);
            return;
        }
        playSound(1);
    }

    /**
     * Each paddle aims the ball heading for it, and drops its move target when none is.
     * hasPathPoint tells the HUD that an aim point was found this frame.
     */
    private static void aim() {
        hasPathPoint = false;
        for (int i = 0; i < targetCount; i++) {
            // Cleared for every ball first, so only balls found heading in this frame keep the
            // mark.
            targets[i].returning = false;
        }
        for (int j = 0; j < 20; j++) {
            Unit unit = units[j];
            if (unit == null || !unit.isActive()) {
                continue;
            }
            Target heading = null;
            for (int i = 0; i < targetCount; i++) {
                Target t = targets[i];
                unit.checkTarget(t);
                // Lane paddles check up (0) or down (1), and the others left (2) or right (3), by
                // the sign of the ball's velocity.
                int direction = unit.side < 2 ? (t.velY < 0 ? 0 : 1) : (t.velX < 0 ? 2 : 3);
                if (t.moving && !t.alerted && unit.checkAlignment(t.worldX - t.size, t.worldY - t.size,
                        t.size << 1, t.size << 1, direction)) {
                    t.returning = true;
                    // When several balls head in, the last one found is aimed.
                    heading = t;
                }
            }
            if (heading != null) {
                unit.moveTowardTarget(heading);
            } else if (unit.hasMoveTarget) {
                unit.clearTarget();
            }
        }
    }

    private static void moveAttackers() {
        for (int i = 0; i < attackers.length; i++) {
            Attacker a = attackers[i];
            if (!a.alive) {
                continue;
            }
            if (!isTimeStopped()) {
                a.x += scaleStep(a.velX);
                // The field's edges and solid cells both bounce it.
                if (a.x < 0 || a.x + a.width > screenWidth - 10 << 8 || overlapsTerrain(a.x, a.y, a.width, a.height)) {
                    // The step undone is the same scaleStep that was added, so the attacker
                    // returns exactly.
                    a.x -= scaleStep(a.velX);
                    a.velX = -a.velX;
                }
                a.y += scaleStep(a.velY);
                if (a.y < 0 || a.y + a.height > screenHeight - 45 << 8 || overlapsTerrain(a.x, a.y, a.width, a.height)) {
                    a.y -= scaleStep(a.velY);
                    a.velY = -a.velY;
                }
            }
            for (int j = 0; j < 20; j++) {
                Unit unit = units[j];
                if (unit != null && unit.isActive() && touches(unit, a.x, a.y, a.width, a.height)) {
                    // It shakes the paddle it touches, unless a shield is up, and heads back into the field.
                    if (unit.shieldTimer <= 0L) {
                        // With a shield up the attacker still bounces but causes no shake.
                        unit.shakeTimer = 12;
                    }
                    int speedX = a.velX < 0 ? -a.velX : a.velX;
                    int speedY = a.velY < 0 ? -a.velY : a.velY;
                    // Each axis keeps its speed and points the way the paddle faces. An axis the
                    // paddle does not face keeps its velocity.
                    a.velX = unit.getOffsetX() == 0 ? a.velX : unit.getOffsetX() < 0 ? -speedX : speedX;
                    a.velY = unit.getOffsetY() == 0 ? a.velY : unit.getOffsetY() < 0 ? -speedY : speedY;
                }
            }
        }
    }

    // Shots fly along their velocity, break the first brick they meet, and leave at the edge.
    private static void moveShots() {
        for (int i = 0; i < 50; i++) {
            Animator s = shots[i];
            if (s.owner == 0 || !s.active) {
                continue;
            }
            int x = s.getX() + scaleStep(s.args[12]);
            int y = s.getY() + scaleStep(s.args[13]);
            s.setPosition(x, y);
            // For sides 0 and 1 the box is args[3] wide and args[4] high. For the others the two
            // swap.
            int w = s.args[14] < 2 ? s.args[3] : s.args[4];
            int h = s.args[14] < 2 ? s.args[4] : s.args[3];
            int hit = brickAt(x - (w >> 1), y - (h >> 1), w, h);
            if (hit >= 0) {
                // A shot breaks the brick outright, whatever its charge.
                buildings[hit].charge = 0;
            }
            // The slot is freed on a hit or once the box is fully out of view, which keeps
            // shotsFlying in step with launch.
            if (hit >= 0 || !isRectVisible(x - (w >> 1), y - (h >> 1), w, h)) {
                s.owner = 0;
                s.active = false;
                shotsFlying--;
            }
        }
    }

    // True when the unit's box overlaps the rectangle
    private static boolean touches(Unit unit, int x, int y, int w, int h) {
        // Sides 0 and 1 are bars along X, 10 px thick (1280 is half). Sides 2 and 3 are bars along
        // Y.
        int halfW = unit.side < 2 ? unit.getHalfSize() : 1280;
        int halfH = unit.side < 2 ? 1280 : unit.getHalfSize();
        return hitTest(unit.getMidX() - halfW, unit.getMidY() - halfH, halfW << 1, halfH << 1, x, y, w, h);
    }

    protected void keyPressed(int keyCode) {
        int id = this.keyId(keyCode);
        // Auto-repeat presses of a key that is already held are dropped.
        if (id < 0 || held[id]) {
            return;
        }
        synchronized (Game.class) {
            held[id] = true;
            switch (id) {
                case 5:
                case 15:
                    fireHeld = 0;
                    // Fire launches a served ball, then drives the selected unit's build.
                    for (int i = 0; i < 20; i++) {
                        Unit unit = units[i];
                        if (unit != null && unit.ready) {
                            unit.alertNearby();
                            unit.clearAlert();
                            unit.ready = false;
                        }
                    }
                    if (selectedUnit != null) {
                        selectedUnit.onFirePressed();
                    }
                    break;
                case 10:
                    if (selectedUnit == null) {
                        break;
                    }
                    // These skill ids go through useSkill, and all others through applySkill.
                    switch (selectedType) {
                        case 11:
                        case 14:
                        case 20:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                            selectedUnit.useSkill(selectedType, true);
                            break;
                        default:
                            selectedUnit.applySkill(selectedType);
                            break;
                    }
                    break;
                case 11:
                    autoMode = !autoMode;
                    break;
                case 13:
                    // Cycles through 0 to 6.
                    commandMode = (commandMode + 1) % 7;
                    break;
                case 17:
                    // Cycles through 1 to 38: 38 % 38 + 1 = 1.
                    selectedType = selectedType % 38 + 1;
                    break;
                default:
                    break;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        int id = this.keyId(keyCode);
        if (id < 0) {
            return;
        }
        synchronized (Game.class) {
            held[id] = false;
            if ((id == 5 || id == 15) && selectedUnit != null) {
                selectedUnit.onFireReleased();
            }
        }
    }

    private int keyId(int keyCode) {
        // Number keys are tested before game actions, so 2, 4, 5, 6 and 8 arrive as ids 12-18. The
        // steering lists and the fire checks include those ids.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 10 + keyCode - KEY_NUM0;
        }
        switch (this.getGameAction(keyCode)) {
            case LEFT:
                return 1;
            case RIGHT:
                return 2;
            case UP:
                return 3;
            case DOWN:
                return 4;
            case FIRE:
                return 5;
            default:
                return -1;
        }
    }

    // A pointer held in a touch panel holds the key of the same id.
    protected void pointerPressed(int x, int y) {
        synchronized (Game.class) {
            // Each panel is set to whether the point lies inside it, so dragging out of a panel
            // releases its key.
            for (int id = 0; id < 10; id++) {
                int[] p = panels[id];
                if (p != null) {
                    held[id] = hitTest(x, y, 1, 1, p[0], p[1], p[2], p[3]);
                }
            }
        }
    }

    protected void pointerDragged(int x, int y) {
        this.pointerPressed(x, y);
    }

    protected void pointerReleased(int x, int y) {
        // A point left of and above the screen clears every panel drawn inside the screen.
        this.pointerPressed(-1, -1);
    }

    protected void paint(Graphics g) {
        synchronized (Game.class) {
            gfx = g;
            // The background turns white while a flash lasts.
            g.setColor(timeNow < flashUntil ? 0xFFFFFF : 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setFont(font);
            int ox = 5 - (cameraX >> 8);
            int oy = 45 - (cameraY >> 8);
            g.setColor(0x777777);
            for (int cy = 0; cy < solid.length; cy++) {
                for (int cx = 0; cx < solid[cy].length; cx++) {
                    if (solid[cy][cx]) {
                        g.fillRect(cx * 10 + ox, cy * 10 + oy, 10, 10);
                    }
                }
            }
            for (int i = 0; i < buildings.length; i++) {
                Building b = buildings[i];
                if (b != null) {
                    g.setColor(brickColours[b.kind % 6]);
                    // The -1 leaves a 1 px gap between neighbouring bricks.
                    g.fillRect((b.x >> 8) + ox, (b.y >> 8) + oy, b.size * 10 - 1, b.depth * 10 - 1);
                    if (b.targeted) {
                        g.setColor(0xFFFFFF);
                        // The outline is drawn 1 px smaller so it stays inside the fill.
                        g.drawRect((b.x >> 8) + ox, (b.y >> 8) + oy, b.size * 10 - 2, b.depth * 10 - 2);
                    }
                }
            }
            for (int i = 0; i < attackers.length; i++) {
                Attacker a = attackers[i];
                if (!a.alive) {
                    continue;
                }
                g.setColor(0xFF3333);
                g.fillRect((a.x >> 8) + ox, (a.y >> 8) + oy, a.width >> 8, a.height >> 8);
                // One heading straight for a paddle is outlined.
                for (int j = 0; j < 20; j++) {
                    Unit unit = units[j];
                    if (unit != null && unit.isActive() && unit.checkAlignmentInterior(a.x, a.y, a.width, a.height,
                            unit.side < 2 ? (a.velY < 0 ? 0 : 1) : (a.velX < 0 ? 2 : 3))) {
                        g.setColor(0xFFFF00);
                        g.drawRect((a.x >> 8) + ox - 2, (a.y >> 8) + oy - 2, (a.width >> 8) + 3, (a.height >> 8) + 3);
                    }
                }
            }
            for (int i = 0; i < targetCount; i++) {
                Target t = targets[i];
                int r = t.size >> 8;
                g.setColor(0xFFFFFF);
                g.fillArc((t.worldX >> 8) + ox - r, (t.worldY >> 8) + oy - r, r << 1, r << 1, 0, 360);
                // A ball shows its statuses as a ring in the colour of its bits.
                if (t.flags != 0) {
                    // Different flag sets give different colours. OR 0x404040 keeps each channel
                    // at 0x40 or more, so the ring never goes near black.
                    g.setColor(t.flags * 0x2F1D3B & 0xFFFFFF | 0x404040);
                    g.drawArc((t.worldX >> 8) + ox - r - 2, (t.worldY >> 8) + oy - r - 2, r + 2 << 1, r + 2 << 1, 0, 360);
                }
            }
            g.setColor(0xFFFF33);
            for (int i = 0; i < 50; i++) {
                Animator s = shots[i];
                if (s.owner != 0 && s.active) {
                    int w = (s.args[14] < 2 ? s.args[3] : s.args[4]) >> 8;
                    int h = (s.args[14] < 2 ? s.args[4] : s.args[3]) >> 8;
                    g.fillRect((s.getX() >> 8) + ox - (w >> 1), (s.getY() >> 8) + oy - (h >> 1), w, h);
                }
            }
            for (int i = 0; i < 50; i++) {
                if (effects[i].owner != 0) {
                    effects[i].paint(g);
                }
            }
            for (int i = 0; i < 20; i++) {
                Unit unit = units[i];
                if (unit == null || !unit.isOnScreen()) {
                    continue;
                }
                if (unit.shakeTimer > 0) {
                    // The shake switches between +2 and -2 px (512 / 256) every two counts of
                    // shakeTimer.
                    unit.paintWithOffset(g, (unit.shakeTimer & 2) == 0 ? 512 : -512);
                } else {
                    unit.paint(g);
                }
                unit.drawBeam(g, 0);
            }
            if (hoverUnit != null) {
                hoverUnit.drawBoxWithTarget(0);
            }
            for (int i = 0; i < labels.length; i++) {
                int[] d = labelData[i];
                // A label rises 1 px every 50 ms, so it has risen 30 px when it goes after 1.5 s.
                if (labels[i] != null && timeNow < labelTime[i] + 1500L) {
                    g.setColor(d[0]);
                    g.drawString(labels[i], d[1], d[2] - (int) (timeNow - labelTime[i]) / 50, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
            this.paintHud(g);
        }
    }

    private void paintHud(Graphics g) {
        if (hudVisible) {
            g.setColor(0x202040);
            g.fillRect(0, 0, screenWidth, 45);
        }
        g.setColor(0xFFFFFF);
        if (hudMode == 1) {
            g.drawString("Paused", 120, 15, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        g.drawString(lastSkill, 2, 1, Graphics.TOP | Graphics.LEFT);
        // CLDC has StringBuffer, not the StringBuilder that + compiles to.
        g.drawString(new StringBuffer("Lives ").append(lives).toString(), screenWidth - 2, 1,
                Graphics.TOP | Graphics.RIGHT);
        // The name is text id selectedType + 2120, so type 1 reads 2121 and type 38 reads 2158.
        g.drawString(new StringBuffer().append(selectedType).append(' ').append(skillTable(selectedType + 2121 - 1))
                .toString(), 2, 15, Graphics.TOP | Graphics.LEFT);
        // Whole seconds left. 185 shows as 3:05.
        long left = (ROUND_TIME + bonusTime - roundTime) / 1000;
        g.drawString(new StringBuffer().append(left / 60).append(left % 60 < 10 ? ":0" : ":").append(left % 60)
                .toString(), screenWidth - 2, 15, Graphics.TOP | Graphics.RIGHT);
        g.drawString(new StringBuffer(autoMode ? "A C" : "C").append(commandMode).append(hasPathPoint ? " aim" : "")
                .toString(), 2, 29, Graphics.TOP | Graphics.LEFT);
        if (cursor != 0) {
            g.drawString(skillTable(cursor), screenWidth - 2, 29, Graphics.TOP | Graphics.RIGHT);
        }
        if (selectedUnit != null) {
            selectedUnit.drawBuildQueue(g);
        }
        if (timeNow < frameUntil) {
            g.setColor(frameBox[4] == 7 ? 0xFFFFFF : 0xFFFF00);
            if (frameBox[5] == 1) {
                g.fillRect(frameBox[0], frameBox[1], frameBox[2], frameBox[3]);
            } else {
                g.drawRect(frameBox[0], frameBox[1], frameBox[2], frameBox[3]);
            }
        }
    }

    // The skill names and HUD text by id
    static String skillTable(int id) {
        String s = (String) text.get(new Integer(id));
        return s == null ? "" : s;
    }

    static boolean isKeyHeld(int id) {
        return held[id];
    }

    // True when any key of the list is held
    static boolean isAnyHeld(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (held[ids[i]]) {
                return true;
            }
        }
        return false;
    }

    static boolean hitTest(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        // The boxes are half-open, so boxes that only touch at an edge do not overlap, and a zero
        // width never hits.
        return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
    }

    static boolean isRectVisible(int x, int y, int w, int h) {
        // The view rectangle in world fixed point, starting at the camera.
        return hitTest(x, y, w, h, cameraX, cameraY, screenWidth - 10 << 8, screenHeight - 45 << 8);
    }

    // A value per 40 ms frame, scaled to this frame
    static int scaleStep(int v) {
        // At a 100 ms frame a value of 8 becomes 20. Integer division drops the remainder, so 1 at
        // a 20 ms frame becomes 0.
        return v * frameDelta / 40;
    }

    // The fixed-point product
    static int mul(int a, int b) {
        // For example 384 * 512 >> 8 = 768, that is 1.5 * 2 = 3.
        return a * b >> 8;
    }

    // Normalises (dx, dy) to length 256 into resultX/resultY.
    static void normalize(int dx, int dy) {
        // Squares are taken in double so large ints do not overflow. A zero vector gives (0, 0),
        // and (3, 4) gives (153, 204).
        double length = Math.sqrt((double) dx * dx + (double) dy * dy);
        resultX = length == 0 ? 0 : (int) (dx * 256 / length);
        resultY = length == 0 ? 0 : (int) (dy * 256 / length);
    }

    /**
     * True when segment a-b crosses segment c-d, leaving the crossing point in resultX/resultY.
     * With line, c-d is an infinite line and a-b runs on past b.
     */
    static boolean crosses(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy, boolean line) {
        // Longs keep the cross products from overflowing int.
        long rx = bx - ax;
        long ry = by - ay;
        long sx = dx - cx;
        long sy = dy - cy;
        long den = rx * sy - ry * sx;
        // Parallel or zero-length segments never cross.
        if (den == 0) {
            return false;
        }
        long qx = cx - ax;
        long qy = cy - ay;
        long t = qx * sy - qy * sx;
        long u = qx * ry - qy * rx;
        // With den made positive, t / den and u / den are the fractions along a-b and c-d, from 0
        // to 1 inside the segments.
        if (den < 0) {
            den = -den;
            t = -t;
            u = -u;
        }
        // t < 0 is refused even with line, so a crossing behind a is never reported.
        if (t < 0 || !line && (t > den || u < 0 || u > den)) {
            return false;
        }
        resultX = (int) (ax + rx * t / den);
        resultY = (int) (ay + ry * t / den);
        return true;
    }

    // A solid cell overlapping the rectangle, as row * columns + column, or -1
    static int findCell(int x, int y, int w, int h) {
        int columns = solid[0].length;
        // Negative coordinates start at cell 0, and the loops stop at the grid's edges, so parts
        // outside the grid count as open.
        for (int cy = y < 0 ? 0 : y / 2560; cy < solid.length && cy * 2560 < y + h; cy++) {
            for (int cx = x < 0 ? 0 : x / 2560; cx < columns && cx * 2560 < x + w; cx++) {
                if (solid[cy][cx]) {
                    return cy * columns + cx;
                }
            }
        }
        return -1;
    }

    // Centre of a cell
    static int cellX(int cell) {
        return cell % solid[0].length * 2560 + 1280;
    }

    static int cellY(int cell) {
        return cell / solid[0].length * 2560 + 1280;
    }

    static boolean overlapsTerrain(int x, int y, int w, int h) {
        return findCell(x, y, w, h) != -1;
    }

    static boolean overlapsObstacle(int x, int y, int w, int h) {
        return brickAt(x, y, w, h) != -1;
    }

    private static int brickAt(int x, int y, int w, int h) {
        for (int i = 0; i < buildings.length; i++) {
            Building b = buildings[i];
            // The first brick in array order wins, not the nearest.
            if (b != null && hitTest(x, y, w, h, b.x, b.y, b.size * 2560, b.depth * 2560)) {
                return i;
            }
        }
        return -1;
    }

    // Of the bricks that Unit.canAbsorb allows in the rectangle, the one reaching lowest, or -1
    static int findBuildingInColumn(int x, int y, int w, int h) {
        int found = -1;
        for (int i = 0; i < buildings.length; i++) {
            Building b = buildings[i];
            if (Unit.canAbsorb(b) && hitTest(x, y, w, h, b.x, b.y, b.size * 2560, b.depth * 2560)
                    && (found < 0 || b.getBottom() > buildings[found].getBottom())) {
                found = i;
            }
        }
        return found;
    }

    // findBuildingInColumn in cells
    static int findBuildingInRect(int cellX, int cellY, int cellsW, int cellsH) {
        return findBuildingInColumn(cellX * 2560, cellY * 2560, cellsW * 2560, cellsH * 2560);
    }

    // The brick in the rectangle nearest the unit across a lane along X
    static Building findBuildingA(Unit unit, int x, int y, int w, int h) {
        return nearestBuilding(unit, x, y, w, h, true);
    }

    // The same across a lane along Y
    static Building findBuildingB(Unit unit, int x, int y, int w, int h) {
        return nearestBuilding(unit, x, y, w, h, false);
    }

    private static Building nearestBuilding(Unit unit, int x, int y, int w, int h, boolean acrossY) {
        Building best = null;
        int bestDistance = 0;
        for (int i = 0; i < buildings.length; i++) {
            Building b = buildings[i];
            if (b == null || !hitTest(x, y, w, h, b.x, b.y, b.size * 2560, b.depth * 2560)) {
                continue;
            }
            int d = distance(unit, b.x, b.y, b.size * 2560, b.depth * 2560, acrossY);
            // On ties the earlier brick is kept.
            if (best == null || d < bestDistance) {
                best = b;
                bestDistance = d;
            }
        }
        return best;
    }

    static Attacker findAttacker(Unit unit, int x, int y, int w, int h) {
        return nearestAttacker(unit, x, y, w, h, true);
    }

    static Attacker findAttackerB(Unit unit, int x, int y, int w, int h) {
        return nearestAttacker(unit, x, y, w, h, false);
    }

    private static Attacker nearestAttacker(Unit unit, int x, int y, int w, int h, boolean acrossY) {
        Attacker best = null;
        int bestDistance = 0;
        for (int i = 0; i < attackers.length; i++) {
            Attacker a = attackers[i];
            if (!a.alive || !hitTest(x, y, w, h, a.x, a.y, a.width, a.height)) {
                continue;
            }
            int d = distance(unit, a.x, a.y, a.width, a.height, acrossY);
            if (best == null || d < bestDistance) {
                best = a;
                bestDistance = d;
            }
        }
        return best;
    }

    // From the unit's centre to the box's centre, along Y or along X
    private static int distance(Unit unit, int x, int y, int w, int h, boolean alongY) {
        // Only one axis counts: the vertical gap with alongY, else the horizontal gap.
        int d = alongY ? y + (h >> 1) - unit.getMidY() : x + (w >> 1) - unit.getMidX();
        return d < 0 ? -d : d;
    }

    static boolean hasAttackers() {
        for (int i = 0; i < attackers.length; i++) {
            if (attackers[i].alive) {
                return true;
            }
        }
        return false;
    }

    // The type while it is a build running on the selected unit, else -1
    static int runningBuild(int type) {
        if (selectedUnit != null && selectedUnit.buildType == type && selectedUnit.isBuilding()) {
            return type;
        }
        return -1;
    }

    // True while Fire is held: the press, hold and release drive the running build, so cancel waits.
    static boolean isFireHeld() {
        return held[5] || held[15];
    }

    /**
     * The band 30 px deep in front of the unit's face and as long as the bar: a ball there is held.
     */
    static boolean isInTargetArea(Target target, Unit unit) {
        // The band is centred 20 offset units ahead of the unit. 3840 is 15 px, half the band's 30
        // px depth.
        int x = unit.getMidX() + unit.getOffsetX() * 20;
        int y = unit.getMidY() + unit.getOffsetY() * 20;
        int halfW = unit.side < 2 ? unit.getHalfSize() : 3840;
        int halfH = unit.side < 2 ? 3840 : unit.getHalfSize();
        // Only the ball's centre point is tested.
        return hitTest(target.worldX, target.worldY, 1, 1, x - halfW, y - halfH, halfW << 1, halfH << 1);
    }

    // Sends the ball off along the unit's facing at its speed.
    static void alertTarget(Target target, Unit unit) {
        target.alerted = false;
        target.spawnState = 0;
        target.velX = unit.getOffsetX();
        target.velY = unit.getOffsetY();
        target.refresh(true);
    }

    // Releases every held ball from the paddle that holds it.
    static void releaseHeld() {
        for (int i = 0; i < targetCount; i++) {
            Target t = targets[i];
            // The loop ends once a paddle sends the ball off, because alertTarget clears alerted.
            for (int j = 0; j < 20 && t.alerted; j++) {
                if (units[j] != null && isInTargetArea(t, units[j])) {
                    alertTarget(t, units[j]);
                }
            }
            // A held ball outside every band loses the flag too, so moveBalls no longer treats it
            // as held.
            t.alerted = false;
        }
        for (int j = 0; j < 20; j++) {
            if (units[j] != null) {
                units[j].ready = false;
            }
        }
    }

    // Drops every paddle's aim.
    static void unselectAll() {
        hoverUnit = null;
        hasPathPoint = false;
        for (int j = 0; j < 20; j++) {
            if (units[j] != null) {
                units[j].clearTarget();
            }
        }
    }

    /**
     * Serves balls in front of the unit, or of another paddle when something stands in its way. The
     * unit holds them until fire.
     */
    static void serve(Unit unit, int balls) {
        // Another paddle is looked for only while the current choice is obstructed, and the first
        // active, unobstructed one ends the search. With none, the balls appear in front of the
        // obstructed unit.
        for (int j = 0; j < 20 && unit.isObstructed(); j++) {
            if (units[j] != null && units[j].isActive() && !units[j].isObstructed()) {
                unit = units[j];
            }
        }
        for (int i = 0; i < balls; i++) {
            newBall(unit, 0);
        }
        unit.ready = true;
        unit.scanForTargets();
    }

    private static Target newBall(Unit unit, int spawnState) {
        // When all 20 balls are in use none is added, and the caller gets null.
        if (targetCount == targets.length) {
            return null;
        }
        Target t = targets[targetCount++];
        t.spawnState = spawnState;
        t.flags = 0;
        t.alerted = false;
        t.moving = false;
        t.returning = false;
        t.waitTime = 0;
        // Speed starts at 4.0 in fixed point (1024) and gains 1.0 for each speedSteps.
        t.speed = 1024 + speedSteps * 256;
        t.velX = unit.getOffsetX();
        t.velY = unit.getOffsetY();
        t.refresh(false);
        // The ball starts 9 offset units ahead of the unit's centre.
        t.worldX = unit.getMidX() + unit.getOffsetX() * 9;
        t.worldY = unit.getMidY() + unit.getOffsetY() * 9;
        return t;
    }

    // A ball is lost and none is left: a life goes and the ball is served again, or the round starts over.
    static void onUnitStopped() {
        if (lives <= 0) {
            // At 0 lives no life is taken, and the restart at the end of the frame sets lives back
            // to 3.
            restart = true;
            return;
        }
        lives--;
        serve(currentUnit, 1);
    }

    static int addHelper(Animator helper) {
        helpers.addElement(helper);
        // The index returned is the id used by absorbBrick, loadAmmo and spawnTarget. It lasts
        // until startLevel empties the list.
        return helpers.size() - 1;
    }

    /**
     * The helper takes the brick into its store. Unit then sets the brick's charge to 0, so it breaks.
     */
    static void absorbBrick(int shotId, int building, int from, boolean take) {
        Animator helper = (Animator) helpers.elementAt(shotId);
        // When the store is full the brick's kind is dropped, but the mark is still cleared and
        // the effect still spawned.
        if (take && helper.counters[7] < helper.entries.length) {
            helper.entries[helper.counters[7]++] = buildings[building].kind;
        }
        buildings[building].targeted = false;
        spawnEffect(99, from, 0, buildings[building].x, buildings[building].y, 0);
    }

    // Loads one stored entry of the shot into the core while the core has room.
    static void loadAmmo(int shotId, int coreId) {
        Animator shot = (Animator) helpers.elementAt(shotId);
        Animator core = (Animator) helpers.elementAt(coreId);
        if (shot.active && shot.counters[7] > 0 && core.counters[7] < core.entries.length) {
            // The count was checked above, so popEntry does not return -1 here.
            core.entries[core.counters[7]++] = shot.popEntry();
        }
    }

    // A new ball in front of the paddle that owns the helper registered as slot; it flies after 500 ms.
    static void spawnTarget(int slot, int entry) {
        int owner = ((Animator) helpers.elementAt(slot)).owner;
        for (int j = 0; j < 20; j++) {
            // The first unit with that owner gets a ball with spawnState 1. With none, nothing is
            // served.
            if (units[j] != null && units[j].owner == owner) {
                newBall(units[j], 1);
                return;
            }
        }
    }

    // Every brick within (level + 2) cells of the point loses a hit.
    static void spawnBurst(int x, int y, int level) {
        // Level 0 reaches 2 cells (20 px) each way, a 40 px square.
        int r = (level + 2) * 2560;
        for (int i = 0; i < buildings.length; i++) {
            Building b = buildings[i];
            if (b != null && hitTest(x - r, y - r, r << 1, r << 1, b.x, b.y, b.size * 2560, b.depth * 2560)) {
                // Charge may go below 0, and tick breaks the brick either way.
                b.charge--;
            }
        }
        spawnEffect(73, 1, 0, x, y, 0);
        playSound(30);
    }

    // The selected bar's corner at (x, y) hits a brick there: breaks it with flag, else one hit.
    static void hitBrickAt(int x, int y, boolean flag) {
        int hit = brickAt(x, y, 1, 1);
        if (hit >= 0) {
            buildings[hit].charge = flag ? 0 : buildings[hit].charge - 1;
        }
    }

    // An attacker that the w x h probe at (x, y) touches is destroyed.
    static void hitAttackersAt(int x, int y, int w, int h) {
        for (int i = 0; i < attackers.length; i++) {
            Attacker a = attackers[i];
            if (a.alive && hitTest(x, y, w, h, a.x, a.y, a.width, a.height)) {
                a.alive = false;
            }
        }
    }

    static void spawnEffect(int sprite, int anim, int frame, int x, int y, int transform) {
        // When all 50 slots are in use the effect is dropped.
        for (int i = 0; i < 50; i++) {
            if (effects[i].owner == 0) {
                effectArgs[1] = frame;
                effects[i].init((byte) anim, x, y, effectArgs, sprite);
                // Set after init, which resets transform to 0.
                effects[i].transform = transform;
                return;
            }
        }
    }

    static void addDecal(int sprite, int anim, int frame, int x, int y) {
        spawnEffect(sprite, anim, frame, x, y, 0);
    }

    static void spawnSkillEffect(int textId, int colour, Unit unit, int id, int offset) {
        addLabel(skillTable(textId), colour, unit, id, offset);
    }

    static void useSkillEffect(String name, int colour, Unit unit, int skill) {
        addLabel(name, colour, unit, skill, 0);
    }

    // A label floats up from the unit for 1.5 s; one with the same id replaces it.
    private static void addLabel(String label, int colour, Unit unit, int id, int offset) {
        int slot = 0;
        // A label with the same id is preferred, and the loop stops on it. Otherwise the slot
        // shown longest ago is used, with the lower index on ties.
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null && labelData[i][3] == id) {
                slot = i;
                break;
            }
            if (labelTime[i] < labelTime[slot]) {
                slot = i;
            }
        }
        labels[slot] = label;
        int[] d = labelData[slot];
        d[0] = colour;
        // Stored in screen px when shown, so a later camera move does not shift the label.
        d[1] = (unit.getMidX() >> 8) + 5 - (cameraX >> 8);
        d[2] = (unit.getMidY() - offset >> 8) + 45 - (cameraY >> 8);
        d[3] = id;
        labelTime[slot] = timeNow;
    }

    static void flashScreen(long ms) {
        flashUntil = timeNow + ms;
    }

    // Balls and attackers stand still for 5 s.
    static void stopAll() {
        stopUntil = timeNow + 5000;
    }

    static boolean isTimeStopped() {
        return timeNow < stopUntil;
    }

    // Every attacker comes back at its spawn point.
    static void resetSpawn() {
        for (int i = 0; i < attackers.length; i++) {
            attackers[i].resetSpawn();
            attackers[i].alive = true;
        }
    }

    static int statFor(int stat, int level) {
        return Levels.stats[stat][level];
    }

    static void playSound(int id) {
        try {
            // Ids map to tones 60-83, each 60 ms long at volume 40.
            Manager.playTone(60 + id % 24, 60, 40);
        } catch (MediaException e) {
            // No sound on this device
        }
    }

    static void loadSprite(int id, int res, int[] sheet, boolean keep) {
        sprites[id] = new SpriteFrame(res, sheet);
    }

    static void releaseSprite(int id) {
        sprites[id] = null;
    }

    static void setUiSlot(int panel, int row, int col, int value) {
        // Values are cut to 16 bits.
        uiData[panel][row][col] = (short) value;
    }

    // Highlights a HUD box for 400 ms.
    static void drawFrame(int x, int y, int w, int h, int style, String label, boolean filled) {
        frameBox = new int[]{x, y, w, h, style, filled ? 1 : 0};
        frameUntil = timeNow + 400;
    }

    // A world rectangle in px, outlined on the paint in progress
    static void drawRect(int x, int y, int w, int h, int style, String label) {
        gfx.setColor(style == 1 ? 0x66FFFF : 0xFFFFFF);
        // x and y here are px, not fixed point.
        gfx.drawRect(x - (cameraX >> 8) + 5, y - (cameraY >> 8) + 45, w, h);
        if (label != null) {
            gfx.drawString(label, x - (cameraX >> 8) + 5, y - (cameraY >> 8) + 45, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Declares touch panel id at (x, y, w, h) and draws its icon at its centre, filled with colour
     * unless colour is -1.
     */
    static void drawPanel(int layer, int id, int flags, int x, int y, int w, int h, int colour, int[] icon, int frame) {
        // This draws on gfx, so it must run during paint. The panel is hit-tested from then on.
        panels[id] = new int[]{x, y, w, h};
        if (colour != -1) {
            gfx.setColor(colour);
            gfx.fillRect(x, y, w, h);
        }
        int cx = x + (w >> 1);
        int cy = y + (h >> 1);
        gfx.setColor(0x444466);
        for (int i = 0; i < 6; i += 2) {
            // icon holds three (x, y) points around the centre, and the three lines join them into
            // a closed triangle.
            gfx.drawLine(cx + icon[i], cy + icon[i + 1], cx + icon[(i + 2) % 6], cy + icon[(i + 3) % 6]);
        }
    }

    static void setHud(int mode) {
        hudMode = mode;
    }

    // Blanks the HUD strip.
    static void hideHud() {
        // This draws on gfx, so it only works during paint.
        gfx.setColor(0);
        gfx.fillRect(0, 0, screenWidth, 45);
    }
}
