import java.io.DataInputStream;
import java.io.IOException;

/**
 * One entry of the scenario table. Its index is the scene it takes place in.
 */
public final class ScenarioLoader {
    // A map's width and height in tiles
    public static int mapWidth;
    public static int mapHeight;
    public static boolean started;
    public static boolean finished;
    public static int step;
    public static int currentIndex;
    public static ScenarioLoader current;
    // The current scene and the hero's column and row in it
    public static int scene;
    public static int column;
    public static int row;
    private static ScenarioLoader table[];
    public int index;

    public static ScenarioLoader[] loadScenarios(String path)
    {
        // A count byte, then one index byte an entry
        DataInputStream stream = new DataInputStream(ScenarioLoader.class.getResourceAsStream(path));
        try
        {
            table = new ScenarioLoader[stream.readByte()];
            for(int entry = 0; entry < table.length; entry++)
            {
                table[entry] = new ScenarioLoader();
                table[entry].index = stream.readByte();
            }

            stream.close();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        return table;
    }

    public static ScenarioLoader get(int n)
    {
        return table[n];
    }

    public static void restore(byte rows[][])
    {
        // Row n holds entry n's index as a big-endian int
        for(int n = 0; n < rows.length; n++)
            table[n].index = (rows[n][0] & 0xFF) << 24 | (rows[n][1] & 0xFF) << 16 | (rows[n][2] & 0xFF) << 8 | rows[n][3] & 0xFF;

    }

    public static void enter(int scene)
    {
        ScenarioLoader.scene = scene;
    }

    public static byte[][] loadMap(int scene)
    {
        byte map[][] = new byte[mapHeight][mapWidth];
        DataInputStream stream = new DataInputStream(ScenarioLoader.class.getResourceAsStream("/images/map" + scene + ".bin"));
        try
        {
            for(int line = 0; line < mapHeight; line++)
                stream.readFully(map[line]);

            stream.close();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        return map;
    }

    public static void setPosition(int column, int scene, int row)
    {
        ScenarioLoader.column = column;
        ScenarioLoader.scene = scene;
        ScenarioLoader.row = row;
    }

    public static void update()
    {
        // From entry step on, the first entry of the current scene
        for(; step < table.length; step++)
            if(table[step].index == scene)
            {
                currentIndex = step++;
                finished = true;
                return;
            }

        finished = false;
    }
}
