/*
 * Plays the ball through whole frames of a real level: serving and launching, paddle bounces,
 * breaking bricks, losing the ball, clearing the level and hitting attackers. Each test starts
 * from Play.newLevel and places the one ball with Play.ball, in pixels with a shifted velocity. It
 * then checks Game state after a fixed count of frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class BallTest {
    @Test
    public void servedBallRidesWithThePaddleUntilFireLaunchesIt() throws Exception {
        Play.newLevel();
        Play.noAttackers();
        Unit bottom = Play.unit(0);
        Target ball = Game.targets[0];
        // offset is the ball's distance from the paddle centre. It must be unchanged after four
        // frames of Left and two more, so a served ball rides with the paddle.
        int offset = ball.worldX - bottom.worldX;
        Play.press(Play.code(Canvas.LEFT));
        Play.frames(4);
        Play.release(Play.code(Canvas.LEFT));
        Play.frames(2);
        assertEquals(offset, ball.worldX - bottom.worldX);
        assertTrue(ball.alerted);
        // Fire clears the paddle's ready flag and the ball's alerted flag, and sends the ball
        // straight up at −1024.
        Play.fire();
        assertFalse(bottom.ready);
        assertFalse(ball.alerted);
        int y = ball.worldY;
        Play.frames(2);
        assertEquals(0, ball.velX);
        assertEquals(-1024, ball.velY);
        assertTrue(ball.worldY < y);
    }

    @Test
    public void ballBouncesOffAPaddleAtAnAngleFromItsOffsetAndThePaddleDips() throws Exception {
        Play.newLevel();
        Play.noAttackers();
        Unit bottom = Play.unit(0);
        // Dropped 20 px right of the paddle's 115 px centre. dipped records whether the paddle's y
        // grew on any frame of the bounce.
        Target ball = Play.ball(135, 320, 0, 1024);
        int y = bottom.worldY;
        boolean dipped = false;
        for (int i = 0; i < 10 && ball.velY > 0; i++) {
            Play.frames(1);
            dipped |= bottom.worldY > y;
        }
        assertTrue(dipped);
        assertTrue(ball.velY < 0);
        assertTrue(ball.velX > 0);
        // The speed was 1024 before the bounce, and the angled rebound may round it off by less
        // than 8.
        int speed = (int) Math.sqrt(ball.velX * ball.velX + ball.velY * ball.velY);
        // The speed holds, less the rounding of the unit vector.
        assertTrue(Math.abs(speed - 1024) < 8);
        // Left of the centre sends it left; the double-sided top paddle turns it back down.
        ball = Play.ball(95, 320, 0, 1024);
        Play.frames(10);
        assertTrue(ball.velY < 0 && ball.velX < 0);
        // Rising at 30 px, the ball meets the top paddle and must come back down.
        ball = Play.ball(115, 30, 0, -1024);
        Play.frames(10);
        assertTrue(ball.velY > 0);
    }

    @Test
    public void bricksBreakAfterTheirHits() throws Exception {
        Play.newLevel();
        Play.noAttackers();
        // Rows from the bottom: kinds 0 and 1 take one hit, kind 2 two.
        Building low = Game.buildings[35];
        assertEquals(1, low.charge);
        // Starts 10 px in from the brick's left edge at 140 px, below the lowest row, and rises.
        Target ball = Play.ball((low.x >> 8) + 10, 140, 0, -1024);
        Play.frames(10);
        assertNull(Game.buildings[35]);
        assertTrue(ball.velY > 0);
        assertEquals(-1, Game.findBuildingInColumn(low.x, low.y, 5120, 2560));
        Building twoHits = Game.buildings[21];
        assertEquals(2, twoHits.charge);
        // With 7 bricks to a row, 21, 28 and 35 share a column. With 35 already gone, clearing 28
        // lets the ball reach 21, whose charge drops from two to one.
        Game.buildings[28] = null;
        Play.ball((twoHits.x >> 8) + 10, 140, 0, -1024);
        Play.frames(10);
        assertEquals(1, twoHits.charge);
        assertTrue(Game.buildings[21] != null);
    }

    @Test
    public void aLostBallCostsALifeAndIsServedAgainUntilNoneAreLeft() throws Exception {
        Play.newLevel();
        Play.noAttackers();
        // Dropped below the bottom paddle, the ball is lost: one life goes and a new ball waits on
        // the paddle.
        Play.ball(20, 350, 0, 1024);
        Play.frames(3);
        assertEquals(2, Game.lives);
        assertEquals(1, Game.targetCount);
        assertTrue(Game.targets[0].alerted);
        assertTrue(Play.unit(0).ready);
        // With no lives left, losing the ball restarts the level: lives return to 3 and brick 0,
        // cleared here, is back.
        Game.lives = 0;
        Game.buildings[0] = null;
        Play.ball(20, 350, 0, 1024);
        Play.frames(3);
        assertEquals(3, Game.lives);
        assertTrue(Game.buildings[0] != null);
    }

    @Test
    public void clearingTheBricksSlidesThePaddlesOutAndTheLevelComesAgain() throws Exception {
        Play.newLevel();
        for (int i = 0; i < Game.buildings.length; i++) {
            Game.buildings[i] = null;
        }
        // One frame after the last brick goes, gameState is 8, the paddle is in state 6 and no
        // ball is left. Forty frames later gameState is 1 with 42 bricks, and 40 more bring the
        // paddle home.
        Play.frames(1);
        assertEquals(8, Game.gameState);
        assertEquals(6, Play.unit(0).getState());
        assertEquals(0, Game.targetCount);
        Play.frames(40);
        assertEquals(1, Game.gameState);
        assertEquals(42, Game.buildings.length);
        Play.frames(40);
        assertEquals(0, Play.unit(0).getState());
        assertEquals(115 << 8, Play.unit(0).worldX);
    }

    @Test
    public void attackersDieToTheBallAndShakeAnUnshieldedPaddle() throws Exception {
        Play.newLevel();
        Attacker a = Game.attackers[0];
        Game.attackers[1].alive = false;
        a.velX = 0;
        a.velY = 0;
        // Attacker 1 is killed and attacker 0 held still. The rising ball, 7 px right of attacker
        // 0's x and 30 px below, can only hit attacker 0.
        Play.ball((a.x >> 8) + 7, (a.y >> 8) + 30, 0, -1024);
        Play.frames(8);
        assertFalse(a.alive);
        Unit bottom = Play.unit(0);
        a.alive = true;
        // A live attacker placed 3000 units above the paddle centre starts shakeTimer within one
        // frame. Twenty frames with it dead run the timer down to 0.
        a.x = bottom.worldX;
        a.y = bottom.worldY - 3000;
        Play.frames(1);
        assertTrue(bottom.shakeTimer > 0);
        a.alive = false;
        Play.frames(20);
        assertEquals(0, bottom.shakeTimer);
        // After skill 30, the same contact must leave shakeTimer at 0.
        Play.applySkill(30);
        a.alive = true;
        a.velX = 0;
        a.velY = 0;
        a.x = bottom.worldX;
        a.y = bottom.worldY - 3000;
        Play.frames(1);
        assertEquals(0, bottom.shakeTimer);
    }
}
