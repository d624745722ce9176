/**
 * The level: bar lengths, the field map, the paddles and the stat tables that Game.statFor reads.
 */
final class Levels {
    // Bar length in pixels by kind. Kind 3, the default, is a 40 px bar.
    static final int[] unitSize = {10, 20, 30, 40, 50, 60};

    /**
     * The 230 x 350 px field, one character a 10 px cell: '#' a solid cell, 'a' to 'f' the left cell
     * of a brick of kind 0 to 5 (two cells wide, one deep), 'A' and 'B' an attacker of kind 0 or 1.
     */
    static final String[] map = {
            "###.................###",
            "###.................###",
            "###.................###",
            ".......................",
            ".......................",
            ".......................",
            "....f.f.f.f.f.f.f......",
            "....e.e.e.e.e.e.e......",
            "....d.d.d.d.d.d.d......",
            "....c.c.c.c.c.c.c......",
            "....b.b.b.b.b.b.b......",
            "....a.a.a.a.a.a.a......",
            ".......................",
            ".......................",
            ".......................",
            ".......................",
            "..........A............",
            ".......................",
            ".......................",
            ".......................",
            "......B................",
            ".......................",
            ".......................",
            ".......................",
            ".......................",
            ".......................",
            ".......................",
            ".......................",
            ".......................",
            ".......................",
            ".......................",
            ".......................",
            "###.................###",
            "###.................###",
            "###.................###"
    };

    /**
     * One paddle a row: side, category, home X and home Y in px, then the lane it may use in px
     * (X for sides 0 and 1, Y for sides 2 and 3).
     */
    static final int[][] paddles = {
            {0, 0, 115, 340, 40, 190},
            {1, 1, 115, 15, 40, 190},
            {2, 1, 215, 177, 40, 315},
            {3, 1, 15, 177, 40, 315}
    };

    // Row 0: a brick's hits by kind. Row 1: an attacker's speed by kind. Row 2: the catch sound by level.
    static final int[][] stats = {
            {1, 1, 2, 2, 3, 3},
            {512, 768},
            {20, 21, 22, 23, 24}
    };
}
