package app.farm.hud;

// An interaction between two avatars that ends after a delay (SceneManager.scheduleInteraction).
public final class TimedEvent {
    public int type;
    public long time;
    public CacheUtil first;
    public CacheUtil second;
    public byte flag;
    public int x;
    public int y;
}
