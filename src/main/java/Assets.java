/**
 * The steering paths: each lists the key ids (see Game.keyId) that hold one direction. A is left,
 * B right, C up and D down.
 */
final class Assets {
    static final int[] defaultPathA = {1, 14, 7};
    static final int[] defaultPathB = {2, 16, 8};
    static final int[] defaultPathC = {3, 12};
    static final int[] defaultPathD = {4, 18};
    static final int[] activePathA = defaultPathA;
    static final int[] activePathB = defaultPathB;
    // A paddle that faces the player steers the other way round.
    static final int[] mirroredPathA = defaultPathB;
    static final int[] mirroredPathB = defaultPathA;
    static final int[] emptyPath = {};
}
