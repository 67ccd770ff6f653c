/*
 * Checks loadLayout against the menu layout resource: its counts, an empty animation and parts of
 * six shorts. It also checks, through a recording Graphics, that drawFrame sets one clip and one
 * image draw for each part, in order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourceLoaderTest {
    @Test
    public void loadLayoutReadsCountsAndParts() throws Exception {
        short[][][][] layout = ResourceLoader.loadLayout("/images/menu/menu.bin");
        assertEquals(5, layout.length);
        assertEquals(4, layout[2].length);
        assertEquals(0, layout[3].length);
        assertEquals(5, layout[1][1].length);
        // The first part of animation 2, frame 0, read back as its six shorts.
        assertArrayEquals(new short[] {0, 0, 160, 16, 8, 120}, layout[2][0][0]);
        assertArrayEquals(new short[] {0, 0, 0, 0, 40, 102}, layout[1][1][4]);
    }

    @Test
    public void drawFrameClipsEachPartToItsRectangle() {
        StringBuilder calls = new StringBuilder();
        // Only setClip and drawImage are overridden, so calls is a record of their order and
        // arguments. The null image is never used.
        Graphics graphics = new Graphics() {
            public void setClip(int x, int y, int width, int height) {
                calls.append("clip " + x + "," + y + "," + width + "," + height + "; ");
            }

            public void drawImage(Image image, int x, int y, int anchor) {
                calls.append("image " + x + "," + y + "," + anchor + "; ");
            }
        };
        ResourceLoader.drawFrame(null, 100, 50, graphics, new short[][] {{20, 10, 30, 8, 5, 7}, {0, 16, 4, 4, -3, 0}});
        // The second part clips at (100 - 3, 50 + 0) and draws the image at (97, 50 - 16), which
        // is (97, 34).
        assertEquals("clip 105,57,30,8; image 85,47,20; clip 97,50,4,4; image 97,34,20; ", calls.toString());
    }
}
