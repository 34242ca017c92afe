package app.cache.model;

import farm.game.client.ui.model.PlayerEntry;
import game.platform.IImage;

import vn.me.screen.item.Drawable;

// One arena room: its number, the two players, the stake, state and time.
public final class Monster implements Drawable {
    public int roomId;
    public PlayerEntry[] players;
    public int stake;
    // Bit 0: the left player is ready; bit 1: the right player.
    public byte state;
    private int time;

    public Monster(int roomId, PlayerEntry[] players) {
        this.roomId = roomId;
        this.players = players;
    }

    public final void setTime(int time) {
        this.time = time;
    }

    public final int getStake() {
        return this.stake;
    }

    public final boolean isReady(boolean leftSide) {
        // Bit value 1 is the left player and 2 the right, so state 3 means both are ready.
        return (this.state & (leftSide ? 1 : 2)) != 0;
    }

    public final String getName() {
        // Rooms are shown numbered from 1: roomId 0 gives "P.1".
        return "P." + (this.roomId + 1);
    }

    public final String getDescription() {
        return null;
    }

    public final IImage getIcon() {
        return null;
    }

    public final String getValueText() {
        return null;
    }

    public final IImage getCornerIcon() {
        return null;
    }
}
