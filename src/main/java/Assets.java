/**
 * The steering keys: each list holds the key ids (see Game.keyId) that hold one direction.
 */
final class Assets {
    static final int[] defaultLeftKeys = {1, 14, 7};
    static final int[] defaultRightKeys = {2, 16, 8};
    static final int[] defaultUpKeys = {3, 12};
    static final int[] defaultDownKeys = {4, 18};
    /**
     * These alias the default arrays, not copies.
     */
    static final int[] activeLeftKeys = defaultLeftKeys;
    static final int[] activeRightKeys = defaultRightKeys;
    // A paddle that faces the player steers the other way round.
    static final int[] mirroredLeftKeys = defaultRightKeys;
    static final int[] mirroredRightKeys = defaultLeftKeys;
    /**
     * An empty list is never held, so a unit given it cannot steer that way.
     */
    static final int[] noKeys = {};
}
