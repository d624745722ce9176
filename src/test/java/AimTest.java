/*
 * Checks how the game aims paddles and finds what to aim at. Two tests drive a real level through
 * Play, hold a key until the ball bounces, and project the rebound to a target's height. The rest
 * call the geometry and search helpers on Game directly and check resultX and resultY, the shared
 * results those helpers leave behind. Positions are pixels shifted left by 8, so 2560 is 10 px.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class AimTest {
    // Holds Left until the ball has bounced off the bottom paddle; returns where the bounce sends it at the brick's height.
    private static int aimAt(Target ball, int y) {
        boolean aimed = false;
        Play.press(Play.code(Canvas.LEFT));
        for (int i = 0; i < 60 && ball.velY > 0; i++) {
            Play.frames(1);
            aimed |= Game.hasPathPoint;
        }
        Play.release(Play.code(Canvas.LEFT));
        assertTrue(aimed);
        assertTrue(ball.velY < 0);
        // Projects the rising ball along a straight line to height y: worldX + velX·(y −
        // worldY)/velY, with the long cast keeping the product within range. For velX 512, velY
        // −1024, worldY 320 px and y 110 px, dy is −53760 units and the result is worldX + 26880,
        // 105 px to the right.
        return ball.worldX + (int) ((long) ball.velX * (y - ball.worldY) / ball.velY);
    }

    @Test
    public void commandModeOneBouncesTheFallingBallAtTheNearestBrick() throws Exception {
        Play.newLevel();
        Play.noAttackers();
        // Only the lowest brick on the left is left.
        Building brick = Game.buildings[35];
        for (int i = 0; i < Game.buildings.length; i++) {
            Game.buildings[i] = null;
        }
        Game.buildings[35] = brick;
        Play.press(Canvas.KEY_NUM3);
        Play.release(Canvas.KEY_NUM3);
        assertEquals(1, Game.commandMode);
        Target ball = Play.ball(140, 200, 0, 1024);
        int x = aimAt(ball, brick.getBottom());
        // Passes when the projected point lies within 10 px of the spot 10 px in from the brick's
        // left edge.
        assertTrue(Math.abs(x - brick.getLeft() - 2560) < 2560);
    }

    @Test
    public void autoModeAimsAtALiveAttackerAndCommandModeSixOnlyFollowsTheKey() throws Exception {
        Play.newLevel();
        Play.noAttackers();
        Attacker a = Game.attackers[0];
        a.alive = true;
        a.velX = 0;
        a.velY = 0;
        // The attacker is parked at (40, 200) px with no velocity, so it is still there when the
        // ball rebounds.
        a.x = 40 << 8;
        a.y = 200 << 8;
        Play.press(Canvas.KEY_NUM1);
        Play.release(Canvas.KEY_NUM1);
        Game.commandMode = 1;
        assertTrue(Game.hasAttackers());
        Target ball = Play.ball(130, 230, 0, 1024);
        // The move target steers only while a direction is held.
        Unit bottom = Play.unit(0);
        // Three frames with no key held must set a move target but leave the paddle at home.
        int home = bottom.worldX;
        Play.frames(3);
        assertTrue(bottom.hasMoveTarget);
        assertEquals(home, bottom.worldX);
        int x = aimAt(ball, a.getBottom());
        // The projected point must fall within 10 px of the attacker's horizontal centre.
        assertTrue(Math.abs(x - a.getLeft() - (a.width >> 1)) < 2560);
        // Mode 6, with a fresh falling ball and no key held, must leave the paddle with no move
        // target.
        Game.commandMode = 6;
        Play.ball(80, 250, 0, 1024);
        Play.frames(2);
        assertFalse(bottom.hasMoveTarget);
    }

    @Test
    public void isClearLineCrossesSegmentsAndWithLineRunsOnPastTheFirst() {
        // The diagonals of a 10 px square cross at its centre, 1280 (5 px) on each axis.
        assertTrue(Game.crosses(0, 0, 2560, 2560, 0, 2560, 2560, 0, false));
        assertEquals(1280, Game.resultX);
        assertEquals(1280, Game.resultY);
        // Short of the crossing, parallel, and behind the start
        assertFalse(Game.crosses(0, 0, 512, 512, 0, 2560, 2560, 0, false));
        assertFalse(Game.crosses(0, 0, 2560, 0, 0, 256, 2560, 256, true));
        assertFalse(Game.crosses(0, 0, -256, -256, 0, 2560, 256, 2560, true));
        // With the last argument true, the first segment runs on from its start: direction (256,
        // 512) reaches y 5120 at x 2560, past the end of both segments, and still counts.
        assertTrue(Game.crosses(0, 0, 256, 512, 0, 5120, 256, 5120, true));
        assertEquals(2560, Game.resultX);
        assertEquals(5120, Game.resultY);
    }

    @Test
    public void aSidePaddleFacesOnlyWhatMovesTowardIt() throws Exception {
        Play.newLevel();
        // A 10 px ball or attacker between the side paddles, moving left (2) or right (3)
        int x = 110 << 8;
        int y = 170 << 8;
        int w = 10 << 8;
        // Runs the same checks for category 1 and then 0, so the category does not change which
        // side paddle a mover faces.
        for (int category = 1; category >= 0; category--) {
            Unit left = Play.unit(3);
            Unit right = Play.unit(2);
            left.category = category;
            right.category = category;
            assertTrue(left.checkAlignment(x, y, w, w, 2));
            assertFalse(right.checkAlignment(x, y, w, w, 2));
            assertTrue(right.checkAlignmentInterior(x, y, w, w, 3));
            assertFalse(right.checkAlignmentInterior(x, y, w, w, 2));
        }
    }

    @Test
    public void moveCameraNormalisesTo256AndLeavesZeroAlone() {
        // The vector (3000, −4000) has length 5000. Scaled to 256 it gives 153.6 and −204.8,
        // truncated toward zero to 153 and −204.
        Game.normalize(3000, -4000);
        assertEquals(153, Game.resultX);
        assertEquals(-204, Game.resultY);
        // A zero vector gives zeros instead of dividing by its zero length.
        Game.normalize(0, 0);
        assertEquals(0, Game.resultX);
        assertEquals(0, Game.resultY);
    }

    @Test
    public void searchesFindTheNearestInTheirStripAndMissOutsideIt() throws Exception {
        Play.newLevel();
        Unit bottom = Play.unit(0);
        // The lowest row is nearest the bottom paddle, the top row is nearest the top one.
        Building low = Game.findBuildingA(bottom, 0, 0, 230 << 8, bottom.worldY);
        // Brick tops run from 60 px for the top row to 110 px for the lowest.
        assertEquals(110 << 8, low.getTop());
        assertEquals(60 << 8, Game.findBuildingA(Play.unit(1), 0, 0, 230 << 8, 355 << 8).getTop());
        assertEquals(40 << 8, Game.findBuildingB(Play.unit(3), 0, 0, 230 << 8, 355 << 8).getLeft());
        assertNull(Game.findBuildingA(bottom, 0, 130 << 8, 230 << 8, 100 << 8));
        // A rectangle that only touches a brick's edge does not reach it.
        assertNull(Game.findBuildingA(bottom, 0, 120 << 8, 230 << 8, 10 << 8));
        // findBuildingInRect takes small integers, not shifted positions, and returns an index,
        // here the slot holding brick 35.
        int found = Game.findBuildingInRect(4, 6, 2, 6);
        assertSame(Game.buildings[35], Game.buildings[found]);
        assertEquals(-1, Game.findBuildingInColumn(0, 0, 30 << 8, 355 << 8));
        // findCell packs a cell into one int that cellX and cellY unpack, here x 1280 and y 335
        // px. The search below finds none and returns −1.
        int cell = Game.findCell(0, 330 << 8, 230 << 8, 25 << 8);
        assertEquals(1280, Game.cellX(cell));
        assertEquals(335 << 8, Game.cellY(cell));
        assertEquals(-1, Game.findCell(40 << 8, 0, 150 << 8, 355 << 8));
        Game.attackers[0].alive = false;
        Attacker other = Game.attackers[1];
        // With attacker 0 dead, the search skips it and returns attacker 1.
        assertSame(other, Game.findAttacker(bottom, 0, 0, 230 << 8, 340 << 8));
        assertNull(Game.findAttackerB(bottom, 0, 0, 50 << 8, 100 << 8));
    }
}
