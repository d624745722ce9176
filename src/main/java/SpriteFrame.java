import javax.microedition.lcdui.Graphics;

/**
 * A loaded sprite. The art is missing, so every frame is a blank placeholder: a plain box of the
 * frame's size in the sprite's colour for the current variant. The anchor is the bar's front face
 * centre, and the transform turns the box about it: 3 for side 1, 7 for side 2, 4 for side 3.
 */
final class SpriteFrame {
    /**
     * Frame sizes by resource id - 20: width in px (0 for a bar, as long as Levels.unitSize of its kind),
     * height, px added to a category-0 bar (below frame 68), and flags: 1 draws the box as an outline,
     * 2 centres it on the anchor.
     */
    private static final int[][] sizes = {
            {17, 17, 0, 3}, {6, 10, 0, 0}, {2, 20, 0, 0}, {0, 10, 0, 1},
            null, null, null, null, null, null,
            {0, 10, 20, 0}, {4, 4, 0, 0}, {0, 3, 0, 0}, {0, 3, 0, 0},
            {0, 14, 6, 1}, {0, 10, 0, 1}, {0, 3, 0, 0}, {0, 3, 0, 0}
    };

    private int[] size;

    // One colour a variant
    private int[] colours;

    private int variant;

    SpriteFrame(int res, int[] sheet) {
        // Only res 20 to 23 and 30 to 37 have a size row.
        this.size = sizes[res - 20];
        this.colours = sheet;
    }

    final void setVariant(int v) {
        this.variant = v;
    }

    final void draw(Graphics g, int frame, int x, int y, int transform, int anchorX, int anchorY) {
        int w = this.size[0];
        // Bar frames run by kind in blocks of six from 0, and from 68 for category 1; 61-67 show the
        // missiles of build 35, 4 px each. Category 0 is the selected paddle's, 20 px longer than its kind.
        if (w == 0 && frame > 60 && frame < 68) {
            // Frame 63 gives a 12 px missile.
            w = (frame - 60) * 4;
        } else if (w == 0) {
            // Frame 71 is category 1, kind 3: a 40 px bar. Frame 3 with a 20 px extra gives 60 px.
            w = Levels.unitSize[(frame < 68 ? frame : frame - 68) % 6] + (frame < 68 ? this.size[2] : 0);
        }
        int h = this.size[1];
        x += anchorX;
        y += anchorY;
        if ((this.size[3] & 2) != 0) {
            // Flag 2 moves the box up half its height so its centre sits on the anchor.
            y -= h >> 1;
        }
        // Sides 2 and 3 lie along Y, so their box is turned a quarter.
        int t = w;
        // Transforms 4 and 7 swap width and height; 4 also shifts the box left by its full new
        // width.
        switch (transform) {
            case 3:
                x -= w >> 1;
                y -= h;
                break;
            case 4:
                w = h;
                h = t;
                x -= w;
                y -= h >> 1;
                break;
            case 7:
                w = h;
                h = t;
                y -= h >> 1;
                break;
            default:
                x -= w >> 1;
                break;
        }
        // A variant past the sheet's end uses its last colour.
        g.setColor(this.colours[this.variant < this.colours.length ? this.variant : this.colours.length - 1]);
        if ((this.size[3] & 1) != 0) {
            // The one-pixel-smaller rect makes the outline cover the same w x h pixels as
            // fillRect.
            g.drawRect(x, y, w - 1, h - 1);
        } else {
            g.fillRect(x, y, w, h);
        }
    }
}
