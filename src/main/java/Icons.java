/**
 * The touch panels' arrow icons as triangles (x1, y1, x2, y2, x3, y3) about the panel's centre.
 */
final class Icons {
    /**
     * Tip at x -8 and base at x 8, so it points left; rightPanel mirrors it.
     */
    static final int[] leftPanel = {-8, 0, 8, -10, 8, 10};
    static final int[] rightPanel = {8, 0, -8, -10, -8, 10};
}
