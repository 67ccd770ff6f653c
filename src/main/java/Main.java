/*
 * Starts the MIDlet. It loads any save and builds the MainMenu, then installs a full-screen
 * canvas. The canvas paints the game when ResourceLoader.state is 2 and the menu otherwise, and
 * key presses follow the same split. In the game, the left soft key captures the scene indexes
 * into ResourceLoader.savedData, rebuilds the menu at menu 1 and sets state back to 0. paintGame
 * draws the tile map, a marker on the hero's cell and a soft key label. drawText and drawHelp are
 * the shared text routines, with three colour styles, all clipped to a 176 by 220 area.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public static Main instance;
    /**
     * Replaced by a new MainMenu each time the game hands back to the menu.
     */
    public static MainMenu menu;
    // Text colours of style 0 (soft keys), 1 (items) and 2 (the highlighted item)
    private static final int COLOURS[] = {0xFFFFFF, 0xA0A8C0, 0xFFE000};
    /**
     * drawHelp draws these lines in style 1, one line every 16 pixels down from y 50.
     */
    private static final String HELP[] = {
        "\u0412\u0412\u0415\u0420\u0425/\u0412\u041D\u0418\u0417 - \u041F\u0423\u041D\u041A\u0422",
        "\u041E\u0413\u041E\u041D\u042C - \u0412\u042B\u0411\u041E\u0420",
        "\u041B\u0415\u0412\u0410\u042F - \u0412\u042B\u0425\u041E\u0414, \u041D\u0410\u0417\u0410\u0414",
        "\u041F\u0420\u0410\u0412\u0410\u042F - \u0412\u042B\u0411\u041E\u0420, \u0414\u0410",
        "\u0412 \u0418\u0413\u0420\u0415 \u041B\u0415\u0412\u0410\u042F - \u041C\u0415\u041D\u042E"
    };

    protected void startApp()
    {
        instance = this;
        // A save opens menu 1, where the game can be continued
        ResourceLoader.savedData = GameSession.load();
        // A null from load means there is no save. currentMenu is set before the MainMenu below is
        // built.
        if(ResourceLoader.savedData != null)
            MainMenu.currentMenu = 1;
        menu = new MainMenu();
        Canvas canvas = new Canvas() {
            protected void paint(Graphics graphics)
            {
                // Only state 2 paints the game, and any other state paints the menu.
                if(ResourceLoader.state == 2)
                    paintGame(graphics);
                else
                    menu.paint(graphics);
            }

            // In the menu every key goes on to handleKey, so FIRE at -5 arrives as key 4. In the
            // game only -6 is acted on, and every other key just repaints.
            protected void keyPressed(int keyCode)
            {
                // The phone's codes -1 to -7 are the menu's keys 0 to 6
                if(ResourceLoader.state != 2)
                    menu.handleKey(-keyCode - 1);
                else
                if(keyCode == -6)
                {
                    // The left soft key keeps the game and goes back to menu 1
                    ResourceLoader.savedData = GameSession.capture();
                    // The capture above runs while ResourceLoader.scenes still holds the game's
                    // entries.
                    MainMenu.currentMenu = 1;
                    // The menu is rebuilt only after currentMenu is set to 1.
                    menu = new MainMenu();
                    // State 0 makes the repaint below draw the menu in place of the map.
                    ResourceLoader.state = 0;
                }
                // Every key repaints, in both states.
                repaint();
            }
        };
        canvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    private static void paintGame(Graphics graphics)
    {
        graphics.setColor(0);
        // The whole area is cleared to black before the tiles go down.
        graphics.fillRect(0, 0, 176, 220);
        // Tile t is the 10x10 square at x = 10t of the tile image
        for(int row = 0; row < ScenarioLoader.mapHeight; row++)
            for(int column = 0; column < ScenarioLoader.mapWidth; column++)
            {
                graphics.setClip(column * 10, row * 10, 10, 10);
                // The image is shifted left by ten times the tile value, so that tile's square
                // falls inside the cell's clip. Tile 3 at column 2, row 1 gets a clip at (20, 10)
                // and an image x of -10, so image pixels 30 to 39 fill screen pixels 20 to 29.
                // Anchor 20 is TOP | LEFT.
                graphics.drawImage(ResourceLoader.tiles, (column - ResourceLoader.currentMap[row][column]) * 10, row * 10, 20);
            }

        // The loop leaves the clip on the last tile, so it is widened again before the marker is
        // drawn.
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0xFF0000);
        // A 6 by 6 marker inset 2 pixels in the hero's cell, so column 4, row 3 fills from (42,
        // 32).
        graphics.fillRect(ScenarioLoader.column * 10 + 2, ScenarioLoader.row * 10 + 2, 6, 6);
        // The soft key label, drawn in style 0 near the bottom left.
        drawText("\u041C\u0415\u041D\u042E", 5, 210, graphics, 0);
    }

    public static void drawText(String text, int x, int y, Graphics graphics, int style)
    {
        // Style 2 is bold and the other styles are plain, all in the small system font.
        Font font = Font.getFont(Font.FACE_SYSTEM, style == 2 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Earlier drawing can leave the clip narrowed, and drawFrame leaves it on its last part.
        graphics.setClip(0, 0, 176, 220);
        graphics.setFont(font);
        // COLOURS[style] needs a style from 0 to 2. Below, text 60 pixels wide asked for at x 150
        // is drawn at x 116, and anchor 20 puts y at the top of the text.
        graphics.setColor(COLOURS[style]);
        // Text that would run off the right edge ends at it
        graphics.drawString(text, Math.min(x, 176 - font.stringWidth(text)), y, 20);
    }

    public static void drawHelp(Graphics graphics)
    {
        for(int line = 0; line < HELP.length; line++)
            drawText(HELP[line], 10, 50 + line * 16, graphics, 1);
    }
}
