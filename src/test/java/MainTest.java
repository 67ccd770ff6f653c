/*
 * Starts the MIDlet headless, sends key presses through the emulator's display access and waits
 * for the event queue after each press. It then reads static game fields by reflection. The tests
 * cover highlight wrap-around, opening help and going back, exiting with no game, starting and
 * continuing a game, and a save that outlives a restart in a file record store. One test also
 * checks that leaving with progress 81 writes no store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the real MIDlet in MicroEmulator, under its MIDlet class loader, where the game's fields are read.
 */
public class MainTest {
    /**
     * Main turns code k into menu key -k - 1, so FIRE at -5 becomes key 4 and LEFT_SOFT at -6
     * becomes key 5.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private MIDlet midlet;

    @BeforeClass
    public static void home() throws Exception {
        // AWT runs headless, so the emulator needs no screen.
        System.setProperty("java.awt.headless", "true");
        // The file record store lies under user.home
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }

    private void start(String rms) {
        // The tests pass "memory" or "file" as the record store. The save test uses "file" so its
        // save outlives the first MIDlet.
        Headless.main(new String[] {"--rms", rms, "Main"});
        midlet = MIDletBridge.getCurrentMIDlet();
        assertEquals("Main", midlet.getClass().getName());
    }

    private void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            // Twice through the event queue: the key, then the repaint it asks for
            for (int pass = 0; pass < 2; pass++) {
                CountDownLatch done = new CountDownLatch(1);
                // callSerially runs the latch's runnable after the events already queued, and the
                // wait gives up after 5 seconds.
                Display.getDisplay(midlet).callSerially(done::countDown);
                assertTrue(done.await(5, TimeUnit.SECONDS));
            }
        }
    }

    /** ВЫХОД, then ДА, which ends the MIDlet and its event queue. */
    private void exit() throws Exception {
        press(LEFT_SOFT);
        // The last key is not sent through press, because ending the MIDlet stops the queue that
        // callSerially needs. Instead the loop below polls every 50 ms, up to 100 times, until the
        // current MIDlet changes.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(RIGHT_SOFT);
        for (int wait = 0; MIDletBridge.getCurrentMIDlet() == midlet; wait++) {
            assertTrue(wait < 100);
            Thread.sleep(50);
        }
    }

    private Object get(String type, String field) throws Exception {
        // getField on an int field returns an Integer, and assertEquals compares that Integer with
        // the boxed expected int.
        return midlet.getClass().getClassLoader().loadClass(type).getField(field).get(null);
    }

    private void setIndex(String scene, int index) throws Exception {
        Object entry = get("ResourceLoader", scene);
        entry.getClass().getField("index").setInt(entry, index);
    }

    /**
     * Checks three things: the game state is 2, the scene is the expected one, and currentMap
     * equals that scene's map file row by row.
     */
    private void assertInScene(int scene) throws Exception {
        assertEquals(2, get("ResourceLoader", "state"));
        assertEquals(scene, get("ScenarioLoader", "scene"));
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        for (byte[] row : (byte[][]) get("ResourceLoader", "currentMap"))
            map.write(row);
        // The map file is read from the source resources, relative to the working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/images/map" + scene + ".bin")), map.toByteArray());
    }

    @Test
    public void upAndDownMoveTheHighlightRound() throws Exception {
        start("memory");
        assertEquals(0, get("MainMenu", "currentMenu"));
        // The highlight wraps, so DOWN from 1 gives 0 and UP from 0 gives 1.
        press(DOWN);
        assertEquals(1, get("MainMenu", "selectedIndex"));
        press(DOWN);
        assertEquals(0, get("MainMenu", "selectedIndex"));
        press(UP);
        assertEquals(1, get("MainMenu", "selectedIndex"));
    }

    @Test
    public void helpOpensAndGoesBack() throws Exception {
        start("memory");
        // The second item opens menu 4, and LEFT_SOFT goes back to menu 0.
        press(DOWN, FIRE);
        assertEquals(4, get("MainMenu", "currentMenu"));
        press(LEFT_SOFT);
        assertEquals(0, get("MainMenu", "currentMenu"));
    }

    @Test
    public void exitAsksAndEndsWithNoGameToSave() throws Exception {
        start("memory");
        press(LEFT_SOFT);
        // LEFT_SOFT in menu 0 opens menu 6, and a second LEFT_SOFT returns to menu 0.
        assertEquals(6, get("MainMenu", "currentMenu"));
        press(LEFT_SOFT);
        assertEquals(0, get("MainMenu", "currentMenu"));
        exit();
        // With no game played, exiting leaves no record store at all.
        assertNull(RecordStore.listRecordStores());
    }

    @Test
    public void newGameEntersTheRunOnceSceneAndMenu1ContinuesItOrStartsAfresh() throws Exception {
        start("memory");
        // FIRE on the first item starts a new game in scene 3.
        press(FIRE);
        assertInScene(3);
        // Moving secondScene's index to 5 is what the continued game then enters.
        setIndex("secondScene", 5);
        press(LEFT_SOFT);
        assertEquals(1, get("MainMenu", "currentMenu"));
        assertEquals(0, get("ResourceLoader", "state"));
        press(FIRE);
        assertInScene(5);
        // LEFT_SOFT, then DOWN, then FIRE picks the second item of menu 1, which starts afresh in
        // scene 3.
        press(LEFT_SOFT, DOWN, FIRE);
        assertInScene(3);
    }

    @Test
    public void exitSavesTheGameAndTheNextStartContinuesIt() throws Exception {
        start("file");
        press(FIRE);
        // The index change is captured when LEFT_SOFT leaves the game, and exit then writes it to
        // the file store.
        setIndex("secondScene", 5);
        press(LEFT_SOFT);
        exit();
        start("file");
        // The restarted MIDlet found the save, so it opens at menu 1.
        assertEquals(1, get("MainMenu", "currentMenu"));
        press(FIRE);
        assertInScene(5);
    }

    @Test
    public void noSaveFromProgress81() throws Exception {
        start("memory");
        press(FIRE);
        // Progress 81 on firstScene still ends with no record store after exit.
        setIndex("firstScene", 81);
        press(LEFT_SOFT);
        exit();
        assertNull(RecordStore.listRecordStores());
    }
}
