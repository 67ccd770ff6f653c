/*
 * Holds the game state that other classes share as static fields. These are the menu or game
 * state, request flags, the saved rows, the scenario entries, counters, the current map and the
 * tile image. initialize loads the tile image once. resetState drops a game's references and
 * clears ScenarioLoader's flags. loadLayout reads a nested binary layout of animations, frames and
 * parts, and drawFrame draws one such frame part by part through the clip.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    // The game's state: 0 is the menu, 2 the game
    public static int state;
    public static boolean startRequested;
    public static boolean loadRequested;
    public static boolean resumed;
    // The rows of a save that the next start restores
    public static byte savedData[][];
    public static ScenarioLoader scenarioTable[];
    /**
     * capture writes one row for each entry here, in this order, so the entries' order is the
     * order of the saved rows.
     */
    public static ScenarioLoader scenes[];
    public static ScenarioLoader firstScene;
    public static ScenarioLoader secondScene;
    public static ScenarioLoader thirdScene;
    public static ScenarioLoader sixthScene;
    public static int counters[];
    public static int secondaryCounters[];
    /**
     * Indexed [row][column], and each byte is the tile number that paintGame draws for that cell.
     */
    public static byte currentMap[][];
    public static Image tiles;

    public static void initialize()
    {
        try
        {
            // If loading fails, the trace is printed and tiles keeps whatever it held before.
            tiles = Image.createImage("/images/tiles.png");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public static void resetState()
    {
        // savedData and state are left alone here, so a save survives the reset.
        scenarioTable = null;
        scenes = null;
        firstScene = null;
        secondScene = null;
        thirdScene = null;
        sixthScene = null;
        counters = null;
        secondaryCounters = null;
        currentMap = null;
        ScenarioLoader.started = false;
        ScenarioLoader.finished = false;
        ScenarioLoader.current = null;
    }

    public static void finishSave()
    {
        // Only the flag is cleared; nothing is written here.
        MainMenu.saving = false;
    }

    public static short[][][][] loadLayout(String path) throws IOException
    {
        // Count bytes of animations, frames and parts, each part six shorts
        DataInputStream stream = new DataInputStream(ResourceLoader.class.getResourceAsStream(path));
        // Counts are read as signed bytes, so a count of 0 gives an empty level, as animation 3 of
        // the menu layout does.
        short layout[][][][] = new short[stream.readByte()][][][];
        for(int animation = 0; animation < layout.length; animation++)
        {
            layout[animation] = new short[stream.readByte()][][];
            for(int frame = 0; frame < layout[animation].length; frame++)
            {
                // readShort reads big-endian, so each part takes 12 bytes of the file.
                layout[animation][frame] = new short[stream.readByte()][6];
                for(int part = 0; part < layout[animation][frame].length; part++)
                    for(int value = 0; value < 6; value++)
                        layout[animation][frame][part][value] = stream.readShort();

            }

        }

        // Unlike initialize, loadLayout passes an IOException on to its caller.
        stream.close();
        return layout;
    }

    public static void drawFrame(Image image, int x, int y, Graphics graphics, short frame[][])
    {
        // A part is {source x, source y, width, height, x, y}. The clip is left at the last part.
        for(int part = 0; part < frame.length; part++)
        {
            short rectangle[] = frame[part];
            // From origin (100, 50), part {20, 10, 30, 8, 5, 7} clips to a 30 by 8 area at (105,
            // 57).
            graphics.setClip(x + rectangle[4], y + rectangle[5], rectangle[2], rectangle[3]);
            // The image is drawn at (85, 47), which lands source pixel (20, 10) on the clip's
            // top-left corner; anchor 20 is TOP | LEFT.
            graphics.drawImage(image, x + rectangle[4] - rectangle[0], y + rectangle[5] - rectangle[1], 20);
        }

    }
}
