package app.battle;

// A quadratic curve start -> mid -> end (throws and aim previews).
public final class Trajectory {
    public int startX;
    public int startY;
    public int midX;
    public int midY;
    public int endX;
    public int endY;

    public Trajectory(int startX, int startY, int midX, int midY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.midX = midX;
        this.midY = midY;
        this.endX = endX;
        this.endY = endY;
    }

    // point at t/80 of the curve
    public int[] arcPoint(int t) {
        int u = 80 - t;
        return new int[] {
            (u * u * this.startX + 2 * u * t * this.midX + t * t * this.endX) / 6400,
            (u * u * this.startY + 2 * u * t * this.midY + t * t * this.endY) / 6400};
    }

    // projectile position at i/40 of the flight
    public int[] linearPoint(int i) {
        return this.arcPoint(i << 1);
    }
}
