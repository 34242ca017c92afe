package app.errors;

// a value that eases toward its target
public final class Cursor {

    public int target;
    public int position;

    public void animate() {
        int d = this.target - this.position;
        if (d != 0) {
            this.position += d / 3 != 0 ? d / 3 : (d > 0 ? 1 : -1);
        }
    }
}
