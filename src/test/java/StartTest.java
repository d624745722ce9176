/*
 * Checks how a level comes up through the app's startup. Each row of Levels.paddles gives a
 * paddle's side, category and pixel position, and the first test compares each paddle against its
 * row after Play.newLevel. The second test restarts the level to watch the paddles slide in.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void levelComesUpThroughMainWithFourPaddlesInPlace() throws Exception {
        Play.newLevel();
        int[][] paddles = Levels.paddles;
        for (int i = 0; i < paddles.length; i++) {
            Unit unit = Play.unit(paddles[i][0]);
            assertEquals(paddles[i][1], unit.category);
            assertEquals(0, unit.getState());
            assertEquals(paddles[i][2] << 8, unit.worldX);
            assertEquals(paddles[i][3] << 8, unit.worldY);
        }
        assertSame(Play.unit(0), Game.selectedUnit);
        assertSame(Play.unit(0), Game.currentUnit);
        assertEquals(42, Game.buildings.length);
        // The served ball waits on the bottom paddle.
        assertEquals(1, Game.targetCount);
        assertTrue(Game.targets[0].alerted);
        assertTrue(Play.unit(0).ready);
    }

    @Test
    public void paddlesSlideInFromTheLeft() throws Exception {
        Play.newLevel();
        // Calling startLevel again without the 40 settling frames catches the bottom paddle in
        // state 5, left of the screen. Forty frames bring it to 115 px in state 0.
        Game.startLevel();
        Play.frames(1);
        Unit bottom = Play.unit(0);
        assertEquals(5, bottom.getState());
        assertTrue(bottom.worldX < 0);
        Play.frames(40);
        assertEquals(0, bottom.getState());
        assertEquals(115 << 8, bottom.worldX);
    }
}
