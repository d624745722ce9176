/**
 * An enemy box that moves through the field. A ball that hits it destroys it.
 */
final class Attacker {
    int x;

    int y;

    /**
     * The box is 15 px square (3840 / 256).
     */
    int width = 3840;

    int height = 3840;

    int velX;

    int velY;

    boolean alive = true;

    // Where resetSpawn puts it back
    private int spawnX;

    private int spawnY;

    Attacker(int x, int y, int kind) {
        this.spawnX = x;
        this.spawnY = y;
        this.velX = Game.statFor(1, kind);
        // It starts on a diagonal at the same speed on both axes, taken from Levels.stats row 1 by
        // kind.
        this.velY = this.velX;
        this.resetSpawn();
    }

    final void resetSpawn() {
        this.x = this.spawnX;
        this.y = this.spawnY;
    }

    final int getLeft() {
        return this.x;
    }

    final int getRight() {
        return this.x + this.width;
    }

    final int getTop() {
        return this.y;
    }

    final int getBottom() {
        return this.y + this.height;
    }
}
