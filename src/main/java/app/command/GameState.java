/*
 * Holds shared client context in static fields: the local and visited player, screen and map ids,
 * the invite setting and a mode. It also loads the per-player saved selection.
 */
package app.command;

import app.errors.CacheEntry;
import app.farm.hud.CacheUtil;
import app.farm.ui.FarmSprite;
import app.errors.GameProtocol;

public final class GameState
{
    public static void setMode(int mode)
    {
        GameState.mode = mode;
    }

    public static boolean isActive()
    {
        // Every mode except 1 counts as active, including the default 0.
        if (mode != 1)
            return true;
        return false;
    }

    private static String keyPrefix()
    {
        // Needs localPlayer set; an id of 42 gives the prefix "42.".
        return localPlayer.id + ".";
    }

    public static void loadSettings()
    {
        // A failed read is ignored, and savedSelection keeps its previous value.
        try
        {
            savedSelection = GameProtocol.readInteger(keyPrefix() + FarmSprite.getText(190));
            GameProtocol.readInteger(keyPrefix() + FarmSprite.getText(189));
        }
        catch (Exception ex)
        {
        }
    }

    public static String serverName;
    public static CacheEntry localPlayer;
    public static CacheEntry visitedPlayer;
    public static byte screenId;
    private static int mode = 0;
    public static boolean acceptInvites = true;
    public static CacheUtil mapOwner;
    public static int savedSelection = 0;
    public static int ownMapId;
    public static int mapId;
    public static int mapOwnerId;
}
