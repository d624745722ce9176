/**
 * A brick of size x depth 10 px cells, its top-left corner at (x, y) in world fixed point. A hit
 * lowers charge, and the Game breaks it at 0.
 */
final class Building {
    int x;

    int y;

    int size;

    int depth;

    int kind;

    // [0] holds the kind
    int[] tags;

    int charge;

    // Chosen by build 36
    boolean targeted;

    Building(int x, int y, int kind) {
        this.x = x;
        this.y = y;
        // Two cells wide and one deep. brickAt and paint scale these by 2560 and 10 px.
        this.size = 2;
        this.depth = 1;
        this.kind = kind;
        this.tags = new int[]{kind};
        // The hits it takes, from Levels.stats row 0 by kind.
        this.charge = Game.statFor(0, kind);
    }

    final int getLeft() {
        return this.x;
    }

    final int getTop() {
        return this.y;
    }

    /**
     * The bottom edge: the higher it is, the nearer the brick is to a bottom bar.
     */
    final int getBottom() {
        return this.y + this.depth * 2560;
    }
}
