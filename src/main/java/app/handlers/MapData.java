package app.handlers;

import app.event.SceneManager;

// Tile layers of the tiled maps (6 rows of 64-px tiles, indexes into SceneManager's map tiles)
// and the panel reset of the maps that have panels.
public final class MapData {
    public static byte[][] commonLayer = build(16, 10);
    public static byte[][] publicMapLayer = build(16, 11);
    public static byte[][] battleLayer = build(6, 11);
    public static boolean ready;

    /**
     * Rows 0 to 4 alternate between tiles 2r and 2r+1 by column parity, so row 2 reads 4,5,4,5 and
     * so on. Row 5 is all lastTile.
     */
    private static byte[][] build(int columns, int lastTile) {
        byte[][] rows = new byte[6][columns];
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < columns; c++) {
                rows[r][c] = (byte) (r < 5 ? r * 2 + (c & 1) : lastTile);
            }
        }
        return rows;
    }

    public static void load() {
        ready = true;
    }

    // makes the three map panels exist, empty, in the scene
    public static void reset() {
        // Existing panels are reused and cleared to owner 0 with an empty label. The contains
        // check stops repeated resets from adding a panel to the scene twice.
        for (int i = 0; i < 3; i++) {
            if (WorldMapScreen.panels[i] == null) {
                WorldMapScreen.panels[i] = new Panel(i);
            }
            WorldMapScreen.panels[i].setLabel(0, "");
            if (!SceneManager.entities.contains(WorldMapScreen.panels[i])) {
                SceneManager.entities.addElement(WorldMapScreen.panels[i]);
            }
        }
    }
}
