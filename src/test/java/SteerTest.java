/*
 * Checks paddle steering through keys, the touch panels and the level's solid cells, stepping real
 * frames and reading each paddle's position and velocity.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class SteerTest {
    @Test
    public void holdingLeftSpeedsTheBottomPaddleToItsBoundAndMovesTheTopOneTheOtherWay() throws Exception {
        Play.newLevel();
        Play.noAttackers();
        Unit bottom = Play.unit(0);
        Unit top = Play.unit(1);
        int topX = top.worldX;
        Play.press(Play.code(Canvas.LEFT));
        // While Left is held, the bottom paddle's speed grows by 256, then by 512 each frame, up
        // to 2304, and the top paddle moves the other way.
        int[] speeds = {512, 768, 1280, 1792, 2304};
        for (int i = 0; i < speeds.length; i++) {
            Play.frames(1);
            assertEquals(-speeds[i], bottom.velX);
        }
        assertTrue(top.worldX > topX);
        Play.frames(20);
        // After 20 more frames both paddles rest at their bounds: the bottom one's left edge at 40
        // px, the top one's right edge at 190 px.
        assertEquals(40 << 8, bottom.worldX - bottom.getHalfSize());
        assertEquals(190 << 8, top.worldX + top.getHalfSize());
        Play.release(Play.code(Canvas.LEFT));
        Play.press(Canvas.KEY_NUM6);
        Play.frames(3);
        Play.release(Canvas.KEY_NUM6);
        // update moves once more at the old speed, then zeroes it.
        Play.frames(1);
        int x = bottom.worldX;
        Play.frames(2);
        assertEquals(0, bottom.velX);
        assertEquals(x, bottom.worldX);
    }

    @Test
    public void sidePaddlesFollowUpAndDownAndTouchPanelsHoldLeftAndRight() throws Exception {
        Play.newLevel();
        Unit right = Play.unit(2);
        int y = right.worldY;
        Play.press(Canvas.KEY_NUM2);
        Play.frames(3);
        Play.release(Canvas.KEY_NUM2);
        // Key 2 moves the right side paddle up.
        assertTrue(right.worldY < y);
        Unit bottom = Play.unit(0);
        int x = bottom.worldX;
        // Painting the paddles declares panels 7 and 8, the left and right halves of the play area.
        Play.paint();
        // (200, 300) lies in the right half, so pressing there holds right and the bottom paddle
        // moves right.
        Play.game.pointerPressed(200, 300);
        Play.frames(3);
        Play.game.pointerReleased(200, 300);
        assertTrue(bottom.worldX > x);
    }

    @Test
    public void solidCellsHoldAPaddleWhoseBoundsReachThem() throws Exception {
        Play.newLevel();
        Unit bottom = Play.unit(0);
        // Widening the bounds to the full 0 to 230 px lets the paddle reach the corner cells.
        bottom.setBounds(0, 230 << 8, 0, 355 << 8);
        Play.press(Play.code(Canvas.LEFT));
        Play.frames(30);
        Play.release(Play.code(Canvas.LEFT));
        int left = bottom.worldX - bottom.getHalfSize();
        // The corner cells end at 30 px.
        assertTrue(left >= 30 << 8 && left < 33 << 8);
        // Release steps no frame, so a zero velX shows that the cell stopped the paddle.
        assertEquals(0, bottom.velX);
    }
}
