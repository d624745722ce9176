/**
 * A ball (type 1) in world fixed point, worldX/worldY at its centre and size its radius. spawnState
 * is 0 in play, 1 while a new ball waits to appear and -1 once it is lost or free.
 */
final class Target {
    int worldX;

    int worldY;

    int size = 768;

    int velX;

    int velY;

    // Length of the velocity
    int speed;

    int type = 1;

    // Flies while set. A stopped ball that nothing holds waits waitTime up to 500 ms, then flies again.
    boolean moving;

    int waitTime;

    // Heading for a paddle that aims it
    boolean returning;

    // Held in front of a paddle, riding with it
    boolean alerted;

    // Status bits from the skills
    int flags;

    /**
     * Starts at -1, so a new Target is free until spawned.
     */
    int spawnState = -1;

    final boolean isActive() {
        return this.spawnState == 0;
    }

    /**
     * Unlike isActive, this also counts a ball waiting to appear.
     */
    final boolean isAlive() {
        return this.spawnState >= 0;
    }

    final void addStatus(int bit) {
        this.flags |= bit;
    }

    /**
     * Scales the velocity to speed, keeping its direction. With restart the ball also flies again.
     */
    final void refresh(boolean restart) {
        // This must run first, since the next two lines read its result from the shared
        // Game.resultX and resultY.
        Game.normalize(this.velX, this.velY);
        this.velX = Game.resultX * this.speed >> 8;
        this.velY = Game.resultY * this.speed >> 8;
        if (restart) {
            this.moving = true;
            // Clearing waitTime makes a later stop wait the full time again.
            this.waitTime = 0;
        }
    }
}
