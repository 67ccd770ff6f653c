/*
 * Loads the menu images and a four-level short layout table, then builds a grid of menu items
 * whose screen positions are read from that table. Key codes arrive through handleKey, which moves
 * the selection, follows an item's target or parent to switch menus, or saves and quits; paint
 * redraws the current menu from the same static fields. The static currentMenu and selectedIndex
 * index the item grid, and every menu switch resets selectedIndex to 0 before the next lookup.
 * Choosing a game-starting item drops the images and layout, and startGame then sets up scenario
 * and map state in ResourceLoader and ScenarioLoader.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu {
    /**
     * First index into layout for the frame drawn behind menus 4 to 7; paint sets it back to 2
     * whenever menu 0 or 1 is shown.
     */
    public static int overlayIndex = 2;
    /**
     * Set by saveGame and never cleared here; while true, paint writes a status string over the
     * overlay on menus 4 to 7.
     */
    public static boolean saving = false;
    public static int currentMenu;
    public static int selectedIndex;
    /**
     * Copied from the selected item's keyMode on every paint and menu switch, so it decides both
     * the labels drawn and what key codes 5 and 6 do. Value 13 has no named constant: it draws
     * only the left label, and key 5 then goes back.
     */
    public static int softKeyMode;
    /**
     * Rows are menu numbers and columns are slots filled in order by addItem, so the first null
     * slot marks the end of a menu.
     */
    private MenuItem items[][] = new MenuItem[20][20];
    /**
     * Scratch reference reused by the drawing loop in paint.
     */
    private MenuItem currentItem = new MenuItem();
    // Soft key layouts drawn at the bottom of the screen
    private static final byte KEYS_EXIT_SELECT = 9;
    private static final byte KEYS_NO_YES = 10;
    private static final byte KEYS_BACK_SELECT = 11;
    private static final byte KEYS_SELECT = 12;
    /**
     * Holds positions where, as read by buildMenus and paint, element [4] is an x and element [5]
     * is a y coordinate.
     */
    public static short layout[][][][] = null;
    public Image background;
    public Image menuImage;
    public Image overlay;

    public MainMenu()
    {
        selectedIndex = 0;
        softKeyMode = KEYS_EXIT_SELECT;
        try
        {
            background = Image.createImage("/images/menu/background.png");
            menuImage = Image.createImage("/images/menu/menu.png");
            overlay = Image.createImage("/images/menu/background.png");
            layout = ResourceLoader.loadLayout("/images/menu/menu.bin");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        // Must run after layout is loaded, because every item position is read from the table.
        buildMenus();
    }

    public final void handleKey(int key)
    {
        switch(key)
        {
        default:
            break;

        // Under KEYS_EXIT_SELECT, menu 0 switches to 6 and menu 1 to 7, each holding a single
        // question item; in any other menu only the selection resets.
        case 5:
            if(softKeyMode == KEYS_EXIT_SELECT)
            {
                if(currentMenu == 0)
                    currentMenu = 6;
                else
                if(currentMenu == 1)
                    currentMenu = 7;
                selectedIndex = 0;
            } else
            if(softKeyMode == KEYS_BACK_SELECT || softKeyMode == 13)
                goBack();
            else
            if(softKeyMode == KEYS_NO_YES)
                goBack();
            break;

        case 0:
            selectPrevious();
            break;

        case 1:
            selectNext();
            break;

        case 4:
            activate();
            break;

        case 6:
            if(softKeyMode == KEYS_EXIT_SELECT || softKeyMode == KEYS_BACK_SELECT || softKeyMode == KEYS_SELECT)
                activate();
            else
            if(softKeyMode == KEYS_NO_YES)
            {
                // Saves only once a game has been set up (scenes is non-null) and the first
                // scene's index is below 81; the application is destroyed either way.
                if(ResourceLoader.scenes != null && ResourceLoader.firstScene.index < 81)
                    saveGame();
                Main.instance.destroyApp(true);
                Main.instance.notifyDestroyed();
            }
            break;

        case 2:
            break;

        case 3:
            break;
        }
    }

    public static void saveGame()
    {
        saving = true;
        GameSession.save(GameSession.capture());
        ResourceLoader.finishSave();
    }

    public final void paint(Graphics graphics)
    {
        System.gc();
        if(currentMenu == 0 || currentMenu == 1)
            overlayIndex = 2;

        // Recomputed each frame, so the selected item always overrides any mode set elsewhere.
        softKeyMode = items[currentMenu][selectedIndex].keyMode;
        if(background != null)
            graphics.drawImage(background, 0, 0, 20);
        if(menuImage != null)
        {
            if(currentMenu == 0)
                ResourceLoader.drawFrame(menuImage, 0, 0, graphics, layout[4][0]);
            if(currentMenu == 1)
                ResourceLoader.drawFrame(menuImage, 0, 0, graphics, layout[4][1]);
            // The highlight frame index differs per menu: selecting slot 1 draws layout[2][0] in
            // menu 0 but layout[1][0] in menu 1.
            if(currentMenu == 0)
                ResourceLoader.drawFrame(menuImage, 0, 0, graphics, layout[selectedIndex + 1][0]);
            if(currentMenu == 1)
                ResourceLoader.drawFrame(menuImage, 0, 0, graphics, layout[selectedIndex][0]);
            if(currentMenu == 6 || currentMenu == 7 || currentMenu == 4 || currentMenu == 5)
            {
                ResourceLoader.drawFrame(menuImage, 0, 0, graphics, layout[overlayIndex][0]);
                // Resets the clip to the full 176 by 220 screen, since drawFrame calls may have
                // narrowed it.
                graphics.setClip(0, 0, 176, 220);
                graphics.drawImage(overlay, layout[2][1][1][4], layout[2][1][1][5], 20);
                if(saving)
                    Main.drawText("\u0421\u041E\u0425\u0420\u0410\u041D\u0415\u041D\u0418\u0415...", layout[2][2][1][4] + 10, layout[2][2][1][5] + 30, graphics, 1);
                if(currentMenu == 4 || currentMenu == 5)
                    Main.drawHelp(graphics);
            }
        }
        if(softKeyMode == KEYS_EXIT_SELECT)
        {
            Main.drawText("\u0412\u042B\u0425\u041E\u0414", 5, 210, graphics, 0);
            Main.drawText("\u0412\u042B\u0411\u041E\u0420", 147, 210, graphics, 0);
        }
        if(softKeyMode == KEYS_NO_YES)
        {
            Main.drawText("\u041D\u0415\u0422", 5, 210, graphics, 0);
            Main.drawText("   \u0414\u0410", 147, 210, graphics, 0);
        }
        if(softKeyMode == KEYS_BACK_SELECT)
        {
            Main.drawText("\u041D\u0410\u0417\u0410\u0414", 5, 210, graphics, 0);
            Main.drawText("\u0412\u042B\u0411\u041E\u0420", 147, 210, graphics, 0);
        }
        if(softKeyMode == 13)
            Main.drawText("\u041D\u0410\u0417\u0410\u0414", 5, 210, graphics, 0);
        if(softKeyMode == KEYS_SELECT)
            Main.drawText("\u0412\u042B\u0411\u041E\u0420", 147, 210, graphics, 0);
        // Draws only the first five slots, with style 2 for the selected item and style 1 for the
        // rest.
        for(byte index = 0; index < 5; index++)
            if(items[currentMenu][index] != null)
            {
                currentItem = items[currentMenu][index];
                if(index == selectedIndex)
                    Main.drawText(currentItem.text, currentItem.x, currentItem.y, graphics, 2);
                else
                    Main.drawText(currentItem.text, currentItem.x, currentItem.y, graphics, 1);
            }

    }

    /**
     * Appends to the first free of the first six slots of the given menu; if all six are taken the
     * item is not added.
     */
    private void addItem(int menu, String text, int x, int y, int target, int parent, int keyMode)
    {
        for(byte slot = 0; slot < 6; slot++)
        {
            if(items[menu][slot] != null)
                continue;
            items[menu][slot] = new MenuItem(text, x, y, target, parent, keyMode);
            return;
        }

    }

    /**
     * Pre-increments and wraps to 0 on reaching an empty slot; in menu 0 with two items, index 1
     * becomes 2, slot 2 is null, so it becomes 0.
     */
    private void selectNext()
    {
        if(items[currentMenu][++selectedIndex] == null)
            selectedIndex = 0;
    }

    /**
     * Post-decrement moves up from any nonzero index; from 0 it wraps by finding the first null
     * slot and taking the one before it, so in menu 1 slot 3 is null and selectedIndex becomes 2.
     */
    private void selectPrevious()
    {
        if(selectedIndex-- != 0)
            return;
        // Wrap around to the last item of the current menu
        for(int slot = 0; slot < 6; slot++)
        {
            if(items[currentMenu][slot] == null)
            {
                slot--;
                selectedIndex = slot;
                return;
            }
        }

    }

    private void activate()
    {
        // Target 8 marks an item that starts the game instead of opening another menu
        if(items[currentMenu][selectedIndex].target == 8)
        {
            start:
            {
                // Menu 0 slot 0 starts a game straight away with whatever savedData holds, then
                // falls through to the menu 1 check, which breaks out.
                if(currentMenu == 0 && selectedIndex == 0)
                {
                    ResourceLoader.startRequested = true;
                    ResourceLoader.loadRequested = true;
                    menuImage = null;
                    background = null;
                    overlay = null;
                    layout = null;
                    System.gc();
                    startGame();
                }
                if(currentMenu != 1)
                    break start;
                if(selectedIndex == 0)
                {
                    // Without saved data, state is reset and initialized first so startGame
                    // restores from the run-once file; with saved data startGame restores from it.
                    // In both cases the state is then set to 2 and marked as resumed.
                    if(ResourceLoader.savedData == null)
                    {
                        ResourceLoader.resetState();
                        ResourceLoader.initialize();
                        menuImage = null;
                        background = null;
                        overlay = null;
                        layout = null;
                        System.gc();
                        ResourceLoader.startRequested = true;
                        ResourceLoader.loadRequested = true;
                        startGame();
                    } else
                    if(ResourceLoader.savedData != null)
                    {
                        ResourceLoader.startRequested = true;
                        ResourceLoader.loadRequested = true;
                        menuImage = null;
                        background = null;
                        overlay = null;
                        layout = null;
                        System.gc();
                        startGame();
                    }
                    ResourceLoader.state = 2;
                    ResourceLoader.resumed = true;
                    break start;
                }
                // Clears savedData before startGame so the game restores from the run-once file
                // rather than a save.
                if(selectedIndex == 1)
                {
                    ResourceLoader.startRequested = true;
                    ResourceLoader.loadRequested = true;
                    menuImage = null;
                    background = null;
                    overlay = null;
                    layout = null;
                    System.gc();
                    ResourceLoader.savedData = null;
                    startGame();
                    selectedIndex = 0;
                }
            }
        } else
        {
            // Non-game items open the menu named by their target, and the soft key mode is taken
            // from that menu's first item.
            currentMenu = items[currentMenu][selectedIndex].target;
            selectedIndex = 0;
            softKeyMode = items[currentMenu][selectedIndex].keyMode;
        }
    }

    private void goBack()
    {
        // Returns to the parent of the selected item; for menus 4 to 7 the parent is the menu 0 or
        // 1 they were reached from.
        currentMenu = items[currentMenu][selectedIndex].parent;
        selectedIndex = 0;
        softKeyMode = items[currentMenu][selectedIndex].keyMode;
    }

    private void buildMenus()
    {
        // The call order fixes slot order. Items with target 8 start the game, menus 4 and 5 hold
        // one item with mode 13, and menus 6 and 7 hold one KEYS_NO_YES item.
        addItem(0, "\u041D\u041E\u0412\u0410\u042F \u0418\u0413\u0420\u0410", layout[0][1][3][4], layout[0][1][3][5], 8, 0, KEYS_EXIT_SELECT);
        addItem(0, "\u041F\u041E\u041C\u041E\u0429\u042C", layout[0][1][2][4], layout[0][1][2][5], 4, 0, KEYS_EXIT_SELECT);
        addItem(1, "\u041F\u0420\u041E\u0414\u041E\u041B\u0416\u0418\u0422\u042C", layout[1][1][1][4], layout[1][1][1][5], 8, 1, KEYS_EXIT_SELECT);
        addItem(1, "\u041D\u041E\u0412\u0410\u042F \u0418\u0413\u0420\u0410", layout[1][1][4][4], layout[1][1][4][5], 8, 1, KEYS_EXIT_SELECT);
        addItem(1, "\u041F\u041E\u041C\u041E\u0429\u042C", layout[1][1][3][4], layout[1][1][3][5], 5, 1, KEYS_EXIT_SELECT);
        addItem(4, "\u041F\u041E\u041C\u041E\u0429\u042C", layout[2][3][1][4], layout[2][3][1][5], 8, 0, 13);
        addItem(5, "\u041F\u041E\u041C\u041E\u0429\u042C", layout[2][3][1][4], layout[2][3][1][5], 8, 1, 13);
        addItem(6, "\u0412\u042B\u0425\u041E\u0414 \u0418\u0417 \u0418\u0413\u0420\u042B?", layout[2][2][1][4], layout[2][2][1][5], 8, 0, KEYS_NO_YES);
        addItem(7, "\u0412\u042B\u0425\u041E\u0414 \u0418\u0417 \u0418\u0413\u0420\u042B?", layout[2][2][1][4], layout[2][2][1][5], 8, 1, KEYS_NO_YES);
    }

    /**
     * Initializes resources and loads the scenario table, caching scenes 0, 1, 2 and 5 and the
     * first 28 scenes. It restores state from savedData or the run-once file, then enters the
     * second scene's map at position 0 and sets state 2.
     */
    private void startGame()
    {
        ResourceLoader.initialize();
        ScenarioLoader.mapWidth = 17;
        ScenarioLoader.mapHeight = 22;
        ResourceLoader.scenarioTable = ScenarioLoader.loadScenarios("/images/scenario.bin");
        ResourceLoader.firstScene = ScenarioLoader.get(0);
        ResourceLoader.secondScene = ScenarioLoader.get(1);
        ResourceLoader.thirdScene = ScenarioLoader.get(2);
        ResourceLoader.sixthScene = ScenarioLoader.get(5);
        ResourceLoader.counters = new int [3];
        ResourceLoader.secondaryCounters = new int [3];
        ResourceLoader.scenes = new ScenarioLoader [28];
        for(byte index = 0; index < 28; index++)
            ResourceLoader.scenes[index] = ScenarioLoader.get(index);

        // Saved data is used once and then released; otherwise the bundled run-once rows supply
        // the starting state.
        if(ResourceLoader.savedData == null)
            ScenarioLoader.restore(loadRunOnce());
        else
        if(ResourceLoader.savedData != null)
        {
            ScenarioLoader.restore(ResourceLoader.savedData);
            ResourceLoader.savedData = null;
            System.gc();
        }
        ScenarioLoader.enter(ResourceLoader.secondScene.index);
        ResourceLoader.currentMap = ScenarioLoader.loadMap(ResourceLoader.secondScene.index);
        ScenarioLoader.setPosition(0, ResourceLoader.secondScene.index, 0);
        // Runs one scenario update from step 0 only if no scenario has started; if that update
        // finishes, the current scenario is taken from scenarioTable at currentIndex.
        if(!ScenarioLoader.started)
        {
            ScenarioLoader.step = 0;
            ScenarioLoader.update();
            if(ScenarioLoader.finished)
            {
                ScenarioLoader.current = ResourceLoader.scenarioTable[ScenarioLoader.currentIndex];
                ScenarioLoader.started = true;
            }
        }
        ResourceLoader.state = 2;
    }

    /**
     * Reads a count byte and then that many rows of four bytes each; if reading the count fails,
     * count stays 0 and an empty array is returned.
     */
    private static byte[][] loadRunOnce()
    {
        String path = "/images/runonce.bin";
        byte count = 0;
        // path.getClass() is String.class, and the leading slash makes the resource path absolute.
        DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
        try
        {
            count = stream.readByte();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        byte data[][] = new byte[count][4];
        try
        {
            for(byte row = 0; row < count; row++)
            {
                for(byte column = 0; column < 4; column++)
                    data[row][column] = stream.readByte();

            }

            // A read failure part way through leaves the remaining rows zero-filled and skips
            // close.
            stream.close();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        System.gc();
        return data;
    }
}
