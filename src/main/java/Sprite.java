import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: modules (rectangles), frames (modules placed at offsets), animations (frame
 * entries with a duration and an offset), palettes, and bitmap fonts (a character to module and
 * advance map) that draw, measure and lay out text.
 *
 * <h3>Data format</h3>
 * One sprite is one sub-file of a pack (pack "/1", "/2", "/3" or "/6", read with
 * getResourceBytes). {@link #load} reads it from the given offset. All numbers are little-endian,
 * like the pack headers. u8 = unsigned byte, u16 = unsigned 16 bits, s16 = signed 16 bits.
 * <pre>
 * u16 moduleCount
 *     moduleCount x { u8 width, u8 height, u8 colour }
 *         colour: index into every palette's colours (below colourCount)
 * u16 frameCount
 *     frameCount x { u8 partCount,
 *                    partCount x { u8 module, s16 x, s16 y } }
 *         x, y: the module's top-left corner relative to the frame's origin
 * u16 animCount
 *     animCount x { u8 entryCount,
 *                   entryCount x { u8 frame, u8 duration, s16 x, s16 y, u8 flags } }
 *         duration: ticks the entry stays up (AnimationPlayer moves on once its timer reaches it)
 *         x, y: the entry's offset; flags: mirror bits applied to the frame (see below)
 * u8  paletteCount (at least 1), u8 colourCount (at least 1)
 *     paletteCount x colourCount x { u8 red, u8 green, u8 blue }
 * u8  fontCount (0 for a sprite that draws no text)
 *     fontCount x { u8 lineHeight, u16 charCount,
 *                   charCount x { u16 char, u8 module, u8 advance } }
 *         entries sorted by char, ascending; module 255 = no glyph (a space: only advances)
 * </pre>
 * Nothing follows; there is no header beyond the counts. A sprite without animations has
 * animCount 0, one that draws no text fontCount 0.
 *
 * <h3>Drawing</h3>
 * Flags (frames, animation entries): bit 1 mirrors left-right, bit 2 top-bottom; other bits are
 * ignored. The art is a placeholder: a module is a rectangle filled with its colour in the
 * current palette, except that a module some font maps a character to is drawn as that character
 * in the device's small font (so text stays readable), in the same colour. Drawing leaves the
 * Graphics colour and font as they were.
 */
public final class Sprite {

    /** Width of the text measured or drawn last: its widest line, in pixels. */
    public static int textWidth;
    /** Height of the text measured or drawn last: its line count times the font's line height. */
    public static int textHeight;

    static final int MIRROR_X = 1;
    static final int MIRROR_Y = 2;
    static final int NO_GLYPH = 255;

    /** Sprites whose frame images prepare() built, held weakly so releaseAll() can drop them. */
    private static final Vector prepared = new Vector();
    private static final int[] bounds = new int[4];
    private static Font glyphFont;

    /** Set before prepare(): also build left-right mirrored frame images. */
    public boolean buildMirrored;

    /** Animation a's entries start at entry animStart[a]; animStart[animCount] ends the last. */
    int[] animStart;
    /** Five values per animation entry: frame, duration, x, y, flags. */
    short[] animFrameData;
    /** Four values per frame: its bounding box x, y (signed) and width, height (0 to 255). */
    byte[] frameRects;

    int[] moduleWidth;
    int[] moduleHeight;
    int[] moduleColour;
    /** The character a font maps to each module, 0 for none. */
    char[] glyphChar;
    /** Three values per part of each frame: module, x, y. */
    short[][] frameParts;
    int[][] palettes;
    int[] lineHeights;
    char[][] fontChars;
    int[][] fontModules;
    int[][] fontAdvances;

    int palette;
    int font;
    /** Frame images by palette * 2 + mirrored, then by frame; null until prepare(). */
    Image[][] images;

    private byte[] data;
    private int pos;

    /**
     * Reads the sprite from data, starting at offset (format at the top). Any images built for a
     * previous content are dropped; palette and font go back to 0.
     */
    final void load(byte[] data, int offset) {
        this.data = data;
        this.pos = offset;
        this.images = null;
        this.palette = 0;
        this.font = 0;

        int count = readU16();
        this.moduleWidth = new int[count];
        this.moduleHeight = new int[count];
        this.moduleColour = new int[count];
        this.glyphChar = new char[count];
        for (int i = 0; i < count; i++) {
            this.moduleWidth[i] = readU8();
            this.moduleHeight[i] = readU8();
            this.moduleColour[i] = readU8();
        }

        count = readU16();
        this.frameParts = new short[count][];
        this.frameRects = new byte[count * 4];
        for (int i = 0; i < count; i++) {
            short[] part = new short[readU8() * 3];
            for (int j = 0; j < part.length; j += 3) {
                part[j] = (short) readU8();
                part[j + 1] = (short) readS16();
                part[j + 2] = (short) readS16();
            }
            this.frameParts[i] = part;
            frameBounds(i, 0, bounds);
            this.frameRects[i * 4] = (byte) clamp(bounds[0], -128, 127);
            this.frameRects[i * 4 + 1] = (byte) clamp(bounds[1], -128, 127);
            this.frameRects[i * 4 + 2] = (byte) clamp(bounds[2], 0, 255);
            this.frameRects[i * 4 + 3] = (byte) clamp(bounds[3], 0, 255);
        }

        count = readU16();
        this.animStart = new int[count + 1];
        // The entries are counted first so that animFrameData can be one flat array.
        int start = this.pos;
        int entries = 0;
        for (int i = 0; i < count; i++) {
            int n = readU8();
            this.animStart[i] = entries;
            entries += n;
            this.pos += n * 7;
        }
        this.animStart[count] = entries;
        this.pos = start;
        this.animFrameData = new short[entries * 5];
        int k = 0;
        for (int i = 0; i < count; i++) {
            int n = readU8();
            for (int j = 0; j < n; j++) {
                this.animFrameData[k] = (short) readU8();
                this.animFrameData[k + 1] = (short) readU8();
                this.animFrameData[k + 2] = (short) readS16();
                this.animFrameData[k + 3] = (short) readS16();
                this.animFrameData[k + 4] = (short) readU8();
                k += 5;
            }
        }

        count = readU8();
        int colours = readU8();
        this.palettes = new int[count][colours];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < colours; j++) {
                this.palettes[i][j] = (readU8() << 16) | (readU8() << 8) | readU8();
            }
        }

        count = readU8();
        this.lineHeights = new int[count];
        this.fontChars = new char[count][];
        this.fontModules = new int[count][];
        this.fontAdvances = new int[count][];
        for (int i = 0; i < count; i++) {
            this.lineHeights[i] = readU8();
            int n = readU16();
            this.fontChars[i] = new char[n];
            this.fontModules[i] = new int[n];
            this.fontAdvances[i] = new int[n];
            for (int j = 0; j < n; j++) {
                char c = (char) readU16();
                int m = readU8();
                this.fontChars[i][j] = c;
                this.fontModules[i][j] = m;
                this.fontAdvances[i][j] = readU8();
                if (m != NO_GLYPH && this.glyphChar[m] == 0) {
                    this.glyphChar[m] = c;
                }
            }
        }
        this.data = null;
    }

    /**
     * Builds the image of every frame in every palette (and, if buildMirrored is set, mirrored
     * left-right too), so that drawFrame draws one image per frame. Optional: without it frames
     * are drawn module by module, with the same result.
     */
    final void prepare() {
        int frames = this.frameParts.length;
        Image[][] built = new Image[this.palettes.length * 2][];
        for (int p = 0; p < this.palettes.length; p++) {
            built[p * 2] = new Image[frames];
            if (this.buildMirrored) {
                built[p * 2 + 1] = new Image[frames];
            }
            for (int f = 0; f < frames; f++) {
                built[p * 2][f] = buildImage(f, p, 0);
                if (this.buildMirrored) {
                    built[p * 2 + 1][f] = buildImage(f, p, MIRROR_X);
                }
            }
        }
        this.images = built;
        // Cleared references are dropped here, so the list only holds live sprites.
        for (int i = prepared.size() - 1; i >= 0; i--) {
            Object s = ((WeakReference) prepared.elementAt(i)).get();
            if (s == null) {
                prepared.removeElementAt(i);
            } else if (s == this) {
                return;
            }
        }
        prepared.addElement(new WeakReference(this));
    }

    /**
     * Drops the frame images that prepare() built for every sprite; the sprites keep their data
     * and draw module by module until prepared again.
     */
    static void releaseAll() {
        for (int i = 0; i < prepared.size(); i++) {
            Sprite s = (Sprite) ((WeakReference) prepared.elementAt(i)).get();
            if (s != null) {
                s.images = null;
            }
        }
        prepared.removeAllElements();
    }

    /**
     * Returns a new image of the frame in the palette, cut to the frame's bounding box; its
     * empty parts are transparent. An empty frame gives a transparent 1 by 1 image.
     */
    final Image render(int frame, int palette) {
        Image image = buildImage(frame, palette, 0);
        if (image == null) {
            image = Image.createRGBImage(new int[1], 1, 1, true);
        }
        return image;
    }

    /** Selects the palette that later drawing uses; a palette the sprite lacks draws as 0. */
    final void setPalette(int palette) {
        this.palette = palette;
    }

    /** Selects which of the sprite's fonts text uses; a font the sprite lacks reads as 0. */
    final void setFont(int font) {
        this.font = font;
    }

    /** Number of entries of the animation. */
    final int getFrameCount(int anim) {
        return this.animStart[anim + 1] - this.animStart[anim];
    }

    /** Duration, in ticks, of the animation's entry. */
    final int getFrameDuration(int anim, int frame) {
        return this.animFrameData[(this.animStart[anim] + frame) * 5 + 1];
    }

    /**
     * Draws module at (x, y), its top-left corner. A plain rectangle looks the same mirrored, so
     * flags change nothing here.
     */
    final void drawModule(Graphics g, int module, int x, int y, int flags) {
        int colour = g.getColor();
        g.setColor(colourOf(module, currentPalette()));
        if (this.glyphChar[module] != 0) {
            drawChar(g, this.glyphChar[module], x, y);
        } else {
            g.fillRect(x, y, this.moduleWidth[module], this.moduleHeight[module]);
        }
        g.setColor(colour);
    }

    /**
     * Draws frame with its origin at (x + dx, y + dy), mirrored as flags say, in the current
     * palette.
     */
    final void drawFrame(Graphics g, int frame, int x, int y, int flags, int dx, int dy) {
        x += dx;
        y += dy;
        int p = currentPalette();
        if (this.images != null && (flags & MIRROR_Y) == 0) {
            Image[] row = this.images[p * 2 + (flags & MIRROR_X)];
            if (row != null) {
                // A null image is an empty frame.
                if (row[frame] != null) {
                    frameBounds(frame, flags, bounds);
                    g.drawImage(row[frame], x + bounds[0], y + bounds[1], Graphics.TOP | Graphics.LEFT);
                }
                return;
            }
        }
        int colour = g.getColor();
        short[] part = this.frameParts[frame];
        for (int i = 0; i < part.length; i += 3) {
            int m = part[i];
            int w = this.moduleWidth[m];
            int h = this.moduleHeight[m];
            g.setColor(colourOf(m, p));
            g.fillRect((flags & MIRROR_X) != 0 ? x - part[i + 1] - w : x + part[i + 1],
                    (flags & MIRROR_Y) != 0 ? y - part[i + 2] - h : y + part[i + 2], w, h);
        }
        g.setColor(colour);
    }

    /**
     * Draws entry frame of animation anim. AnimationPlayer puts the first entry's offset into
     * (x, y), so an entry is moved by its offset minus the first entry's (mirrored with flags).
     * The entry's flags are combined with flags.
     */
    final void drawAnimFrame(Graphics g, int anim, int frame, int x, int y, int flags, int dx, int dy) {
        int first = this.animStart[anim] * 5;
        int entryIndex = (this.animStart[anim] + frame) * 5;
        int ox = this.animFrameData[entryIndex + 2] - this.animFrameData[first + 2];
        int oy = this.animFrameData[entryIndex + 3] - this.animFrameData[first + 3];
        x += (flags & MIRROR_X) != 0 ? -ox : ox;
        y += (flags & MIRROR_Y) != 0 ? -oy : oy;
        drawFrame(g, this.animFrameData[entryIndex], x, y, flags ^ this.animFrameData[entryIndex + 4], dx, dy);
    }

    /**
     * Measures text in the current font (null measures as empty): lines end at '\n'. Leaves the widest line's width in
     * textWidth and the line count times the line height in textHeight.
     */
    final void measure(String text) {
        if (text == null) {
            text = "";
        }
        int lines = 1;
        int widest = 0;
        int start = 0;
        int end;
        while ((end = text.indexOf('\n', start)) >= 0) {
            widest = Math.max(widest, lineWidth(text, start, end));
            lines++;
            start = end + 1;
        }
        textWidth = Math.max(widest, lineWidth(text, start, text.length()));
        textHeight = lines * this.lineHeights[currentFont()];
    }

    /**
     * Draws text as one block: anchor (Graphics' HCENTER, RIGHT, VCENTER, BOTTOM; otherwise left
     * and top) places the block measured by measure(), whose statics it leaves set, and every
     * line starts at the block's left edge.
     */
    final void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawLines(g, text, x, y, anchor, false);
    }

    /**
     * Like drawString, but each line is placed on its own by the horizontal part of anchor (each
     * line centred for HCENTER, right-aligned for RIGHT).
     */
    final void drawMultiline(Graphics g, String text, int x, int y, int anchor) {
        drawLines(g, text, x, y, anchor, true);
    }

    private void drawLines(Graphics g, String text, int x, int y, int anchor, boolean eachLine) {
        measure(text);
        int f = currentFont();
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            top -= textHeight >> 1;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            top -= textHeight;
        }
        int left = alignX(x, textWidth, anchor);
        int p = currentPalette();
        int colour = g.getColor();
        int start = 0;
        while (true) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            int cx = eachLine ? alignX(x, lineWidth(text, start, end), anchor) : left;
            for (int i = start; i < end; i++) {
                char c = text.charAt(i);
                int e = glyph(f, c);
                if (e < 0) {
                    continue;
                }
                int m = this.fontModules[f][e];
                if (m != NO_GLYPH) {
                    g.setColor(colourOf(m, p));
                    drawChar(g, c, cx, top);
                }
                cx += this.fontAdvances[f][e];
            }
            if (end >= text.length()) {
                break;
            }
            start = end + 1;
            top += this.lineHeights[f];
        }
        g.setColor(colour);
    }

    private int lineWidth(String text, int start, int end) {
        int f = currentFont();
        int width = 0;
        for (int i = start; i < end; i++) {
            int e = glyph(f, text.charAt(i));
            if (e >= 0) {
                width += this.fontAdvances[f][e];
            }
        }
        return width;
    }

    /** Index of c in font f's entries, or -1 when the font lacks it (it is then skipped). */
    private int glyph(int f, char c) {
        char[] chars = this.fontChars[f];
        int lo = 0;
        int hi = chars.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (chars[mid] < c) {
                lo = mid + 1;
            } else if (chars[mid] > c) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    private static int alignX(int x, int width, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - (width >> 1);
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - width;
        }
        return x;
    }

    /** The placeholder picture of a glyph: its character in the device's small font. */
    private static void drawChar(Graphics g, char c, int x, int y) {
        if (glyphFont == null) {
            glyphFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        Font saved = g.getFont();
        g.setFont(glyphFont);
        g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
        g.setFont(saved);
    }

    private int currentPalette() {
        return this.palette >= 0 && this.palette < this.palettes.length ? this.palette : 0;
    }

    private int currentFont() {
        return this.font >= 0 && this.font < this.lineHeights.length ? this.font : 0;
    }

    private int colourOf(int module, int palette) {
        return this.palettes[palette][this.moduleColour[module]];
    }

    /** Puts the frame's bounding box, mirrored as flags say, into out: x, y, width, height. */
    private void frameBounds(int frame, int flags, int[] out) {
        short[] part = this.frameParts[frame];
        int x0 = Integer.MAX_VALUE;
        int y0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE;
        int y1 = Integer.MIN_VALUE;
        for (int i = 0; i < part.length; i += 3) {
            int w = this.moduleWidth[part[i]];
            int h = this.moduleHeight[part[i]];
            int x = (flags & MIRROR_X) != 0 ? -part[i + 1] - w : part[i + 1];
            int y = (flags & MIRROR_Y) != 0 ? -part[i + 2] - h : part[i + 2];
            x0 = Math.min(x0, x);
            y0 = Math.min(y0, y);
            x1 = Math.max(x1, x + w);
            y1 = Math.max(y1, y + h);
        }
        if (part.length == 0) {
            x0 = y0 = x1 = y1 = 0;
        }
        out[0] = x0;
        out[1] = y0;
        out[2] = x1 - x0;
        out[3] = y1 - y0;
    }

    /** The frame in the palette as a transparent image of its bounding box; null when empty. */
    private Image buildImage(int frame, int palette, int flags) {
        if (palette < 0 || palette >= this.palettes.length) {
            palette = 0;
        }
        int[] box = new int[4];
        frameBounds(frame, flags, box);
        int width = box[2];
        int height = box[3];
        if (width <= 0 || height <= 0) {
            return null;
        }
        int[] argb = new int[width * height];
        short[] part = this.frameParts[frame];
        for (int i = 0; i < part.length; i += 3) {
            int m = part[i];
            int w = this.moduleWidth[m];
            int h = this.moduleHeight[m];
            int x = ((flags & MIRROR_X) != 0 ? -part[i + 1] - w : part[i + 1]) - box[0];
            int y = ((flags & MIRROR_Y) != 0 ? -part[i + 2] - h : part[i + 2]) - box[1];
            int colour = 0xFF000000 | colourOf(m, palette);
            for (int row = y; row < y + h; row++) {
                for (int col = x; col < x + w; col++) {
                    argb[row * width + col] = colour;
                }
            }
        }
        return Image.createRGBImage(argb, width, height, true);
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    private int readU8() {
        return this.data[this.pos++] & 0xFF;
    }

    private int readU16() {
        return readU8() | (readU8() << 8);
    }

    private int readS16() {
        return (short) readU16();
    }
}
