/**
 * The steps of an animator's current animation: it runs LENGTH ticks, then starts again or stays on
 * its last step.
 */
final class Sequence {
    static final int LENGTH = 4;

    int pos;

    boolean loop;

    final boolean isFinished() {
        // A looping animation never finishes; others finish on step LENGTH - 1, which is 3.
        return !this.loop && this.pos >= LENGTH - 1;
    }
}
