/*
 * Checks how TileMap loads a map file the test writes into the classpath root, a name with no file
 * behind it, and the three stage maps, through its public width, height, mapName and grid fields.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

/** Job 16: TileMap reads sizes as unsigned bytes, then grid values row by row; no map is empty. */
public class TileMapTest {
    @Test
    public void readsLargeSizesAndTheGridRowByRow() throws IOException {
        // Both sizes exceed 127, so as single bytes they are negative (200 is -56, 130 is -126),
        // and only an unsigned read gives them back.
        int width = 200, height = 130;
        File file = new File(TileMapTest.class.getResource("/").getPath(), "large.map");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) width, (byte) height, 9, 9});
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) {
                    // x varies fastest, so the file runs row by row while the grid is indexed
                    // [x][y]; each value is followed by a 0xEE byte the grid never holds. For
                    // x=199, y=129 the value is 586 % 256 = 74.
                    out.write((x + 3 * y) % 256);
                    out.write(0xEE);
                }
        }
        TileMap map = new TileMap("/large.map");
        assertEquals(width, map.width);
        assertEquals(height, map.height);
        // The name keeps the leading slash and drops the .map ending.
        assertEquals("/large", map.mapName);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                assertEquals((byte) (x + 3 * y), map.grid[x][y]);
    }

    @Test
    public void aMissingMapIsEmpty() {
        TileMap map = new TileMap("/none.map");
        assertEquals(0, map.width);
        assertEquals(0, map.height);
    }

    @Test
    public void stageMapsHoldTileNumbersForEveryDrawnColumn() {
        for (int stage = 1; stage <= 3; stage++) {
            // Stage names have no leading slash, unlike the names in the other tests.
            TileMap map = new TileMap(stage + ".map");
            assertEquals(20, map.width);
            assertEquals(2, map.height);
            for (int x = 0; x < map.width; x++)
                for (int y = 0; y < map.height; y++)
                    assertEquals(y + 1, map.grid[x][y]);
        }
    }
}
