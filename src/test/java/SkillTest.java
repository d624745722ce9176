/*
 * Checks the skill keys and what the skills do. Play.applySkill steps key 7 until the wanted id is
 * selected, then applies it with key 0 to the selected paddle, which after a new level is the
 * bottom one. The tests then read the paddle, ball, brick and game fields that each skill changes,
 * and check their limits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class SkillTest {
    @Test
    public void theSkillKeysChooseASkillAndApplyItToTheSelectedPaddle() throws Exception {
        Play.newLevel();
        Unit bottom = Play.unit(0);
        Play.applySkill(4);
        // The name is looked up from the selected type plus a fixed offset, and the applied
        // skill's name is kept in lastSkill.
        assertEquals("Long Paddle", Game.skillTable(Game.selectedType + 2121 - 1));
        assertEquals("Long Paddle", Game.lastSkill);
        // Kind 4 is a 50 px bar, and the selected paddle is 20 px longer.
        assertEquals(50 + 20, bottom.getPixelLength());
        Play.applySkill(5);
        // Skill 5 takes the paddle back down by 10 px.
        assertEquals(40 + 20, bottom.getPixelLength());
    }

    @Test
    public void livesSpeedAndLengthStayWithinTheirLimits() throws Exception {
        Play.newLevel();
        Play.applySkill(1);
        Play.applySkill(1);
        Play.applySkill(1);
        // Three extra lives stop at maxLives.
        assertEquals(Game.maxLives, Game.lives);
        Play.fire();
        Play.applySkill(2);
        Target ball = Game.targets[0];
        // One speed step adds 256 to the launched ball's 1024, and its upward velocity follows at
        // once.
        assertEquals(1280, ball.speed);
        assertEquals(-1280, ball.velY);
        // A ball served later keeps the step.
        Play.applySkill(6);
        assertEquals(2, Game.targetCount);
        assertEquals(1280, Game.targets[1].speed);
        Play.applySkill(3);
        assertEquals(0, Game.speedSteps);
        Unit bottom = Play.unit(0);
        for (int i = 0; i < 4; i++) {
            Play.applySkill(4);
        }
        // Four lengthenings stop at kind 5, and seven shortenings stop at kind 0.
        assertEquals(5, bottom.kind);
        for (int i = 0; i < 7; i++) {
            Play.applySkill(5);
        }
        assertEquals(0, bottom.kind);
    }

    @Test
    public void theBeamAndTheBarsTurnTheBallBack() throws Exception {
        Play.newLevel();
        Play.noAttackers();
        Play.applySkill(10);
        // Beside the paddle, falling past it
        Target ball = Play.ball(60, 335, 0, 1024);
        Play.frames(6);
        assertTrue(ball.velY < 0);
        assertEquals(1, Game.targetCount);
        Play.applySkill(26);
        Play.frames(30);
        Unit bottom = Play.unit(0);
        assertTrue(bottom.barRightX > bottom.worldX);
        // Sent right from 8 px inside the right bar, the ball bounces back and stays left of it.
        ball = Play.ball((bottom.barRightX >> 8) - 8, 250, 1024, 0);
        Play.frames(4);
        assertTrue(ball.velX < 0);
        assertTrue(ball.worldX < bottom.barRightX);
        // Only the bottom paddle has bars; on another paddle the skill paints no bars.
        Play.unit(1).applySkill(26);
        // No assertion follows, so the test passes as long as painting returns without an
        // exception.
        Play.paint();
    }

    @Test
    public void reverseRageBonusTimeAndTimeStop() throws Exception {
        Play.newLevel();
        Play.noAttackers();
        Unit bottom = Play.unit(0);
        Play.applySkill(27);
        int x = bottom.worldX;
        Play.press(Play.code(Canvas.LEFT));
        Play.frames(3);
        Play.release(Play.code(Canvas.LEFT));
        assertTrue(bottom.worldX > x);
        Play.applySkill(32);
        assertEquals(10000L, Game.bonusTime);
        // A ball off a raging paddle breaks a three-hit brick of the top row at once.
        Play.applySkill(29);
        for (int i = 7; i < 42; i++) {
            Game.buildings[i] = null;
        }
        Play.ball(bottom.worldX >> 8, 320, 0, 1024);
        // Only the top row is left. After 90 frames the charges sum to 18, six three-hit bricks
        // intact, so exactly one of the seven was broken whole.
        Play.frames(90);
        int left = 0;
        for (int i = 0; i < 7; i++) {
            left += Game.buildings[i] == null ? 0 : Game.buildings[i].charge;
        }
        assertEquals(6 * 3, left);
        Game.attackers[0].alive = true;
        Game.attackers[0].x += 5120;
        Target ball = Play.ball(100, 200, 0, 1024);
        // Time stop holds the ball at 200 px and attacker 0 at x 100 px for 10 frames, and the
        // ball moves again 120 frames later.
        Play.applySkill(38);
        Play.frames(10);
        assertEquals(200 << 8, ball.worldY);
        assertEquals(100 << 8, Game.attackers[0].x);
        Play.frames(120);
        assertTrue(ball.worldY != 200 << 8);
    }
}
