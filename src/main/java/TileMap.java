import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Tile map loaded from a resource file.
 */
public class TileMap {

    // Public fields.
    public String mapName;
    public int width;
    public int height;
    public int offset;
    public int flags = 0;
    public int[][] grid;

    private byte[] rawData;
    private byte[] tileData; // The tile data in each location of the grid.

    private TileMap() {

    }

	/**
	 * 
	 * @param mapFileName
	 *            resource path of the map
	 */
	public TileMap(String mapFileName) {
		try {
			InputStream is = getClass().getResourceAsStream(mapFileName);
			if (is != null) {
				loadData(is);
				is.close();
			} else {
				System.out.println("Could not find map ");
			}
		} catch (IOException e) {
		}
		// With no map, or fewer than two bytes, the map is empty: width and height 0.
		if (rawData == null)
			rawData = new byte[2];
		
		// Sizes are stored as unsigned bytes.
		if(rawData[0]<0) {
			// The byte -56 gives width 200.
			width=rawData[0]&255;
		}else{
			width=rawData[0];
		}
		if(rawData[1]<0) {
			height=rawData[1]&255;
		}else{
			height=rawData[1];
		}
		
		grid = new int[width][height];	
		// Drops a four-character extension, so "/l1.map" gives "/l1". The name needs at least four
		// characters.
		mapName = mapFileName.substring(0, mapFileName.length() - 4);

		Random rand = new Random();

		int cont = 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Grid values stay signed bytes from -128 to 127. They are read row by row after
				// the two size bytes.
				grid[x][y] = rawData[cont++];
				
			}
		}
		
	}

    /**
     * Load the map data
     * @param in
     *            map data stream
     */
    private void loadData(InputStream in) {
        
        int width = 0;
        int height = 0;
        int index = 0;
        int value;
        rawData = null;
        
        try {
            // Stream layout: byte 1 is width, byte 2 is height, and bytes 3-4 are ignored. Then
            // come width*height pairs of grid value and tile value, and any bytes after the pairs
            // are ignored.
            while ((value = in.read()) != -1) {
                // Grab the map height and width
                index += 1;
                
                if (index == 1) {                
                    width = value;
                    
                } else if (index == 2) {
                    height = value;
                    rawData = new byte[width * height + 2]; // Raw map data.
                    tileData = new byte[width * height]; // The tile data in
                    // each location
                    // of the grid.
                    rawData[0] = (byte) width;
                    rawData[1] = (byte) height;
                    
                } else
                // Bytes 3 and 4 are skipped.
                if (index > 4 && index < (width * height * 2) + 5) { // Actual
                                                                        // map
                                                                        // data
                    if (index % 2 == 1) {
                        // Odd positions hold grid values after the two size bytes: position 5 goes
                        // to rawData[2] and 7 to rawData[3].
                        rawData[(index - 5) / 2 + 2] = (byte) value;
                    } else {
                        // Even positions hold tile values: position 6 goes to tileData[0].
                        tileData[(index - 6) / 2] = (byte) value;
                    }
                }
            }
        } catch (IOException ioe) {
            System.out.println("ft");
        }
    }
}
