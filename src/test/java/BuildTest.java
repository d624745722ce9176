/*
 * Drives the paddle builds. startBuild gives each test a level with no ball and no attacker, and
 * starts one build on the bottom paddle through the skill keys. The test then fires, holds keys or
 * steps frames, and checks buildType, shots, bricks and ball. A further skill key either raises
 * the running build or queues another, and a queued build starts when the running one ends, by
 * time or by key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class BuildTest {
    // A level with no ball and no attacker, and the build started on the bottom paddle from the keys
    private static Unit startBuild(int id) throws Exception {
        Play.newLevel();
        Play.noAttackers();
        Unit bottom = Play.unit(0);
        // Clearing ready and targetCount takes the served ball away, so Fire acts on the build
        // alone.
        bottom.ready = false;
        Game.targetCount = 0;
        Play.applySkill(id);
        assertEquals(id, bottom.buildType);
        return bottom;
    }

    /**
     * Counts live shots among the first 50 slots, those with a nonzero owner, whose args[3] equals
     * length.
     */
    private static int shotsOfLength(int length) {
        int n = 0;
        for (int i = 0; i < 50; i++) {
            if (Game.shots[i].owner != 0 && Game.shots[i].args[3] == length) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void buildsStartRaiseQueueAndTheNextStartsWhenOneEnds() throws Exception {
        Unit bottom = startBuild(14);
        Play.frames(1);
        assertEquals(2594, Game.cursor);
        // Applying 14 again raises the running build. runningBuild returns the id while that build
        // runs, and −1 otherwise. The two 35s and the 20 are queued.
        Play.applySkill(14);
        assertEquals(14, Game.runningBuild(14));
        assertEquals(-1, Game.runningBuild(35));
        Play.applySkill(35);
        Play.applySkill(35);
        Play.applySkill(20);
        assertEquals(14, bottom.buildType);
        // 14 raised to level 1 fires two shots.
        Play.fire();
        assertEquals(2, Game.shotsFlying);
        // Holding 9 cancels nothing while Fire is held, and ends 14 once it is let go.
        Play.press(Play.code(Canvas.FIRE));
        Play.press(Canvas.KEY_NUM9);
        Play.frames(5);
        assertEquals(14, bottom.buildType);
        Play.release(Play.code(Canvas.FIRE));
        Play.frames(2);
        assertEquals(-1, bottom.buildType);
        Play.release(Canvas.KEY_NUM9);
        // Letting go of 9 starts 35 from the queue. The second 35 raised it, so it has four
        // missiles, against three unraised.
        Play.frames(1);
        assertEquals(35, bottom.buildType);
        // 35 came from the queue raised to level 1: four missiles.
        assertEquals(4, bottom.missileCount);
        // 20000 / 40 + 1 is 501 frames of 40 ms, 20040 ms, just past 20 s, after which the queued
        // 20 runs.
        Play.frames(20000 / 40 + 1);
        assertEquals(20, bottom.buildType);
    }

    @Test
    public void build34EndsWhenItsTimeRunsOutAndTheQueuedOneStarts() throws Exception {
        Unit bottom = startBuild(34);
        Play.applySkill(14);
        Play.frames(20000 / 40 + 1);
        assertEquals(14, bottom.buildType);
    }

    @Test
    public void gunShotsBreakTheFirstBrickAboveThePaddle() throws Exception {
        startBuild(14);
        // The paddle's centre, 115 px, is under the fourth brick of each row.
        Play.fire();
        assertEquals(1, Game.shotsFlying);
        Play.frames(30);
        assertNull(Game.buildings[38]);
        assertTrue(Game.buildings[31] != null);
        assertEquals(0, Game.shotsFlying);
    }

    @Test
    public void waveShootsABarLongShotAndJumpLiftsThePaddle15Px() throws Exception {
        Unit bottom = startBuild(33);
        Play.fire();
        assertEquals(1, shotsOfLength(bottom.getLength()));
        bottom = startBuild(20);
        int y = bottom.worldY;
        Play.fire();
        // top keeps the smallest y over 12 frames. The paddle must have risen at least 15 px and
        // then be back where it started.
        int top = y;
        for (int i = 0; i < 12; i++) {
            Play.frames(1);
            top = Math.min(top, bottom.worldY);
        }
        assertTrue(y - top >= 15 << 8);
        assertEquals(y, bottom.worldY);
    }

    @Test
    public void bombsBurstAtEveryBallAndBreakTheBricksAroundIt() throws Exception {
        Unit bottom = startBuild(35);
        assertEquals(3, bottom.missileCount);
        // A still ball sits at (110, 125) px, just under brick 38. Firing uses one missile, and
        // the burst removes 38 but not 36, two bricks to its left.
        Play.ball(110, 125, 0, 0);
        Play.fire();
        assertEquals(2, bottom.missileCount);
        Play.frames(1);
        assertNull(Game.buildings[38]);
        assertTrue(Game.buildings[36] != null);
    }

    @Test
    public void magnetCatchesABallOnFireAndThrowsItOnHold() throws Exception {
        Unit bottom = startBuild(37);
        Target ball = Play.ball(bottom.worldX >> 8, 320, 0, 256);
        // Holding Fire as a slow ball arrives catches it, and its y stays put until Fire is let
        // go, which throws it upward.
        Play.press(Play.code(Canvas.FIRE));
        Play.frames(1);
        assertTrue(ball.alerted);
        int y = ball.worldY;
        Play.frames(2);
        assertEquals(y, ball.worldY);
        Play.frames(8);
        Play.release(Play.code(Canvas.FIRE));
        assertFalse(ball.alerted);
        assertTrue(ball.velY < 0);
    }

    @Test
    public void catchHoldsTheBallUntilTheBuildEnds() throws Exception {
        Unit bottom = startBuild(11);
        Target ball = Play.ball(bottom.worldX >> 8, 320, 0, 1024);
        // The ball is held still. After 500 more frames, 20 s, the build ends and the ball leaves
        // upward.
        Play.frames(10);
        assertTrue(ball.alerted);
        assertFalse(ball.moving);
        Play.frames(20000 / 40);
        assertFalse(ball.alerted);
        assertTrue(ball.velY < 0);
    }

    @Test
    public void absorbTakesABrickAndSendsItOutAsABallOnRelease() throws Exception {
        startBuild(36);
        Play.frames(20);
        // The lowest brick above the paddle is taken, and with it the next ones up.
        assertNull(Game.buildings[38]);
        Play.press(Play.code(Canvas.FIRE));
        Play.frames(1);
        Play.release(Play.code(Canvas.FIRE));
        Play.frames(1);
        // After Fire at least one ball is in play, and 20 frames later targets[0] is moving.
        assertTrue(Game.targetCount >= 1);
        Play.frames(20);
        assertTrue(Game.targets[0].moving);
    }
}
