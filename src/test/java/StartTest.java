import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void levelComesUpWithFourPaddlesInPlace() throws Exception {
        Play.newLevel();
        Play.frames(60);
        for (int i = 0; i < 4; i++) {
            Unit unit = Game.unitSurvived[i];
            assertNotNull(unit);
            System.out.println(unit.side + " state " + unit.getState() + " x " + (unit.worldX >> 8) + " y " + (unit.worldY >> 8) + " limit " + unit.limit());
        }
    }
}
