/*
 * Tests ScenarioLoader's static table of entries, reloaded from scenario.bin before each test. It
 * checks that update walks forward from step to each entry of the current scene and then reports
 * none left. It checks that restore decodes rows as big-endian ints and changes only the entries
 * it has rows for. It also checks that GameSession.capture's rows read back through restore give
 * the same indexes, negative ones included.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ScenarioLoaderTest {
    /**
     * The table is static, so reloading it keeps one test's changes from reaching the next.
     */
    @Before
    public void loadTable() {
        // scenario.bin gives entry n the index n
        ScenarioLoader.loadScenarios("/images/scenario.bin");
    }

    @Test
    public void updateFindsTheNextEntryOfTheCurrentSceneFromStep() {
        // Entry 9 now has index 5, so scene 5 sits in entries 5 and 9.
        ScenarioLoader.get(9).index = 5;
        ScenarioLoader.enter(5);
        ScenarioLoader.step = 0;
        // The first update finds entry 5 and leaves step at 6. The second finds entry 9, and the
        // third runs off the end with finished false.
        ScenarioLoader.update();
        assertTrue(ScenarioLoader.finished);
        assertEquals(5, ScenarioLoader.currentIndex);
        assertEquals(6, ScenarioLoader.step);
        ScenarioLoader.update();
        assertTrue(ScenarioLoader.finished);
        assertEquals(9, ScenarioLoader.currentIndex);
        ScenarioLoader.update();
        assertFalse(ScenarioLoader.finished);
    }

    @Test
    public void restoreReadsEachRowAsABigEndianInt() {
        // The & 0xFF masks stop byte sign bits from spreading, so 0x81828384 comes back intact.
        // With only two rows, entry 2 keeps its index of 2.
        ScenarioLoader.restore(new byte[][] {{0, 0, 0, 81}, {(byte) 0x81, (byte) 0x82, (byte) 0x83, (byte) 0x84}});
        assertEquals(81, ScenarioLoader.get(0).index);
        assertEquals(0x81828384, ScenarioLoader.get(1).index);
        assertEquals(2, ScenarioLoader.get(2).index);
    }

    @Test
    public void captureRowsAreReadBackByRestore() {
        // capture reads ResourceLoader.scenes, so the array is filled with the same table entries
        // that restore writes.
        ResourceLoader.scenes = new ScenarioLoader[28];
        for (int n = 0; n < 28; n++)
            ResourceLoader.scenes[n] = ScenarioLoader.get(n);
        ResourceLoader.scenes[3].index = 300;
        ResourceLoader.scenes[27].index = -2;
        byte[][] rows = GameSession.capture();
        // Reloading resets every index to n first, so 300 and -2 can only come back through the
        // rows.
        loadTable();
        ScenarioLoader.restore(rows);
        assertEquals(300, ScenarioLoader.get(3).index);
        assertEquals(-2, ScenarioLoader.get(27).index);
        assertEquals(26, ScenarioLoader.get(26).index);
    }
}
