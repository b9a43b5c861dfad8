/*
 * Paints the game canvas into an offscreen 176 by 220 image while the menu shows. It then reads
 * one pixel row and either measures runs of a colour or checks single pixels. Private fields are
 * set through Phone to drive the health bar, timer digits and boss bar, and bossFlash is read
 * after each paint.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: what the play screen's HUD draws, painted offscreen while the game waits in the menu. */
public class HudTest {
    private static final int RED = 0xFF001E, BLUE = 0x0000FF;
    private static GameCanvas game;

    @BeforeClass
    public static void start() {
        game = Phone.startToPlay();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MenuCanvas);
    }

    private static int[] paintRow(int y) {
        Image screen = Image.createImage(176, 220);
        game.paint(screen.getGraphics());
        int[] row = new int[176];
        screen.getRGB(row, 0, 176, 0, y, 176, 1);
        for (int i = 0; i < row.length; i++)
            row[i] &= 0xFFFFFF;
        return row;
    }

    /** The pixels of the colour in the row from x on: {first x, count}. */
    private static int[] run(int[] row, int colour, int from) {
        // Counts every matching pixel from x on, not only one contiguous run. first stays -1 if
        // nothing matches.
        int first = -1, length = 0;
        for (int x = from; x < row.length; x++)
            if (row[x] == colour) {
                if (first < 0)
                    first = x;
                length++;
            }
        return new int[] {first, length};
    }

    @Test
    public void healthBarIsRightAlignedAndScaled() {
        GameState.health = 50;
        int[] bar = run(paintRow(22), RED, 0);
        assertEquals(52, bar[0]);
        assertEquals(30, bar[1]);
    }

    @Test
    public void timerDigitsComeFromTimeLeft() {
        Image digits = Image.createImage(100, 12);
        Graphics g = digits.getGraphics();
        // Each 10-px digit cell gets its own colour, so a pixel shows which digit was drawn.
        // timeLeft 37 puts digit 3 at x 70 and digit 7 at x 80.
        for (int d = 0; d < 10; d++) {
            g.setColor(0x101000 * d + d);
            g.fillRect(d * 10, 0, 10, 12);
        }
        Phone.set(game, "scoreImage", digits);
        Phone.set(game, "timeLeft", 37);
        int[] row = paintRow(35);
        assertEquals(0x101000 * 3 + 3, row[70]);
        assertEquals(0x101000 * 7 + 7, row[80]);
    }

    @Test
    public void bossBarIsLayeredAndTheBannerBlinksUntilTheFirstHit() {
        Enemy boss = Phone.enemy(game, 0);
        boss.posX = 120;
        boss.posY = 200;
        boss.height = 25;
        boss.health = 250;
        boss.maxHealth = 300;
        boss.type = 4;
        Phone.set(game, "targetEnemy", 0);
        // Boss health 250 of 300 draws 30 red pixels from x 87. At 150, the 30 pixels are blue
        // instead.
        assertArrayEquals(new int[] {87, 30}, run(paintRow(22), RED, 84));
        boss.health = 150;
        assertEquals(30, run(paintRow(22), BLUE, 84)[1]);

        // While the boss is below full health, bossFlash holds across paints. At full health it
        // flips on every paint.
        boolean flash = (Boolean) Phone.get(game, "bossFlash");
        paintRow(0);
        assertEquals(flash, Phone.get(game, "bossFlash"));
        boss.health = 300;
        paintRow(0);
        assertNotEquals(flash, Phone.get(game, "bossFlash"));
        paintRow(0);
        assertEquals(flash, Phone.get(game, "bossFlash"));
    }
}
