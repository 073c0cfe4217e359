/*
 * Loads packed bitmap fonts from resource streams and draws strings with them on a MIDP Graphics.
 * readFont parses a sorted character table, five metric bytes per glyph and 8-bit alpha masks. The
 * constructor evens out digit widths, turns each mask into a white PNG image through encodePng and
 * the CRC helpers, and picks the fallback glyph. Text calls map each character to a glyph index by
 * binary search, then draw the glyph images left to right, moving the pen by each glyph's advance
 * minus spacing. loadFonts must run before menuFont or helpFont is read; the CRC table is filled
 * once in the static initializer.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    /**
     * Characters the font covers, in ascending order, which every binary search here relies on;
     * entry i owns metrics at glyphData[i*5] and the image glyphImages[i].
     */
    private char[] glyphChars;
    /**
     * Five bytes per glyph: width, height, vertical draw offset, horizontal draw offset and
     * advance; readFont has already folded width and horizontal offset into the advance.
     */
    private byte[] glyphData;
    /**
     * One image per glyph; an entry stays null when width or height is zero, and drawGlyphs skips
     * it while still moving the pen.
     */
    private Image[] glyphImages;
    /**
     * Subtracted from every advance, so a negative value widens text; the total width adds it back
     * once only when it is zero or positive.
     */
    public int spacing;
    public final int lineHeight;
    /**
     * Added to the y of every drawText call: menuFont passes -2 and helpFont 0.
     */
    private final int baseline;
    /**
     * Glyph used for characters missing from the table: the '?' glyph, or index 1 when the font
     * has none.
     */
    private final int defaultIndex;
    public static BitmapFont menuFont;
    public static BitmapFont helpFont;
    /**
     * Template bytes: encodePng copies the first 16 to the start of every image and the last 12 to
     * its end.
     */
    private static final byte[] pngHeader;
    /**
     * Byte-wise lookup table for the reflected CRC-32 polynomial 0xEDB88320, read by crc32.
     */
    public static int[] crcTable;
    
    static {
        pngHeader = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
        BitmapFont.crcTable = new int[256];
        // Counts n down from 255 to 0 and leaves the labelled block once it goes negative.
        int n = 256;
        Label_0089: {
            while (true) {
            	--n;
                
                if (n < 0) {
                    break Label_0089;
                }
                int entry = n;
                // Eight shift steps per entry: each shifts right and XORs in the polynomial when
                // the bit shifted out was 1.
                for (int i = 8; --i >= 0; entry = ((entry & 0x1) != 0x0) ? (entry >>> 1 ^ 0xEDB88320) : (entry >>> 1)) {}
                BitmapFont.crcTable[n] = entry;
            }
        }
    }
    
    public static final void loadFonts() {
        // Each font loads on its own; any exception, such as a missing resource, is swallowed and
        // leaves that field unchanged, which is null on the first call.
        try {
            final DataInputStream dataInputStream = new DataInputStream(BitmapFont.class.getResourceAsStream("/menu_font.rpf"));
            // menuFont: line height 5, spacing -1 so each glyph advances one pixel further, and a
            // baseline shift of -2.
            menuFont = readFont(5, dataInputStream, -1, false, -2);
            dataInputStream.close();
        }
        catch (Exception ex) {}
        try {
            final DataInputStream dataInputStream = new DataInputStream(BitmapFont.class.getResourceAsStream("/help_font.rpf"));
            // helpFont: line height 6, spacing 0 and no baseline shift.
            helpFont = readFont(6, dataInputStream, -1, false, 0);
            dataInputStream.close();
        }
        catch (Exception ex2) {}
    }
    
    private BitmapFont(final int lineHeight, final char[] glyphChars, final byte[] glyphData, final int[] glyphOffsets, final byte[] alphaData, final int spacing, final boolean flag, final int baseline) {
        this.glyphChars = glyphChars;
        this.glyphData = glyphData;
        this.spacing = spacing;
        this.lineHeight = lineHeight;
        this.baseline = baseline;
        // Runs before glyph 0's advance is overwritten below, so the digit pass sees the advances
        // readFont produced.
        this.computeMetrics();
        // Glyph 0's advance becomes glyph 1's advance minus a third of it, using integer division:
        // an advance of 9 gives 9 - 3 = 6.
        glyphData[4] = (byte)(glyphData[9] - glyphData[9] / 3);
        this.glyphImages = new Image[this.glyphChars.length];
        int n = this.glyphChars.length;
        while (--n >= 0) {
            int metricIndex = n * 5;
            final byte width = glyphData[metricIndex++];
            final int pixelCount = width * glyphData[metricIndex];
            // Glyphs with no pixels get no image, but their advance still moves the pen.
            if (pixelCount != 0) {
                final int offset = glyphOffsets[n];
                final int[] pixels = new int[pixelCount];
                int p = pixelCount;
                while (--p >= 0) {
                    // White pixel with the stored alpha
                    pixels[p] = alphaData[offset + p] << 24 | 0xFFFFFF;
                }
                // encodePng takes the row count from pixelCount / width, so each mask must hold
                // width*height bytes in row order.
                final byte[] encodePng = encodePng(pixels, width, true);
                this.glyphImages[n] = Image.createImage(encodePng, 0, encodePng.length);
            }
        }
        // Index of '?', used for characters missing from the font
        int n12 = (0 + this.glyphChars.length - 1) / 2;
        // Same lookup as toGlyphIndices: the last and first entries are checked first, then the
        // range between them is bisected, and a match stops the loop with n12 on it.
        if (this.glyphChars[0 + this.glyphChars.length - 1] == '?') {
            n12 = 0 + this.glyphChars.length - 1;
        }
        else if (this.glyphChars[0] == '?') {
            n12 = 0;
        }
        else {
            int low = 0;
            int high = 0 + this.glyphChars.length - 1;
            while (high - low > 1) {
                if (this.glyphChars[n12] > '?') {
                    high = n12;
                }
                else {
                    if (this.glyphChars[n12] >= '?') {
                        break;
                    }
                    low = n12;
                }
                n12 = (low + high) / 2;
            }
            if (this.glyphChars[n12] != '?') {
                // When the font has no '?', the fallback is glyph 1.
                n12 = 1;
            }
        }
        this.defaultIndex = n12;
    }
    
    // Gives the digits '0'..'9' the same advance so numbers line up
    private void computeMetrics() {
        int i;
        // Treats the entry for '0' and the nine after it as the digits, so the table must hold '0'
        // followed by at least nine more characters, or the indexing runs past the array and
        // throws.
        for (i = 0; this.glyphChars[i] != '0'; ++i) {}
        byte maxAdvance = 0;
        int j = i + 10;
        while (--j >= i) {
            if (maxAdvance < this.glyphData[j * 5 + 4]) {
                maxAdvance = this.glyphData[j * 5 + 4];
            }
        }
        int k = i + 10;
        while (--k >= i) {
            // Each digit is centred in the widest advance: with a maximum of 7 and a width of 5,
            // the horizontal offset becomes (7 - 5) / 2 = 1.
            this.glyphData[k * 5 + 3] = (byte)((maxAdvance - this.glyphData[k * 5]) / 2);
            this.glyphData[k * 5 + 4] = (byte)maxAdvance;
        }
    }
    
    public final int getLineHeight() {
        // One and a half line heights, rounded down: 5 gives 5 + 2 = 7, and 6 gives 9.
        return this.lineHeight + (this.lineHeight >> 1);
    }
    
    private static BitmapFont readFont(final int lineHeight, final DataInputStream dataInputStream, final int spacing, final boolean flag, final int baseline) throws IOException {
        final Object o = null;
        // Stream layout: a short glyph count, that many chars, five metric bytes per glyph, then
        // the alpha masks of all glyphs back to back.
        final char[] chars = new char[dataInputStream.readShort()];
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = dataInputStream.readChar();
        }
        final byte[] metrics = new byte[5 * chars.length];
        dataInputStream.readFully(metrics);
        int pixelTotal = 0;
        final int[] offsets = new int[chars.length];
        for (int j = 0; j < chars.length; ++j) {
            final int base = j * 5;
            // offsets[j] is where glyph j's mask starts in the alpha block: the running sum of
            // width*height over the earlier glyphs.
            offsets[j] = pixelTotal;
            final byte width = metrics[base];
            pixelTotal += width * metrics[base + 1];
            final byte offsetX = metrics[base + 3];
            // The advance is made absolute: a stored 2 with width 4 and x offset 1 becomes 7, the
            // pen step that drawGlyphs and measureText use.
            metrics[base + 4] += width + offsetX;
        }
        final byte[] alpha = new byte[pixelTotal];
        dataInputStream.readFully(alpha);
        return new BitmapFont(lineHeight, chars, metrics, offsets, alpha, spacing, flag, baseline);
    }
    
    public final void drawTextClipped(final String s, final int x, final int y, final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Draws across the whole 128x160 area whatever the current clip is, anchored top-left
        // (Graphics.TOP|LEFT = 20), then restores the caller's clip.
        graphics.setClip(0, 0, 128, 160);
        this.drawText(s, x, y, graphics, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    public final void drawText(final String s, final int x, final int y, final Graphics graphics, final int anchor) {
        if (s != null && s.length() > 0) {
            final int[] glyphIndex = this.toGlyphIndices(s);
            // Bit 0x1 is Graphics.HCENTER; centred text starts half the total width (element 0 of
            // the index array) to the left of x. No other anchor bit is tested.
            if ((anchor & 0x1) > 0) {
                this.drawGlyphs(graphics, glyphIndex, x - glyphIndex[0] / 2, y + this.baseline);
            }
            else {
                this.drawGlyphs(graphics, glyphIndex, x, y + this.baseline);
            }
        }
    }
    
    public final void drawGlyphs(final Graphics graphics, final int[] indices, int x, final int y) {
        // Element 0 of indices is the total width, so glyphs are read from index 1 and count
        // equals the number of characters.
        for (int count = -1 + indices.length, j = 0; j < count; ++j) {
            final int glyph = indices[j + 1];
            // glyph * 5, computed with a shift and an add.
            final int base = (glyph << 2) + glyph;
            if (this.glyphImages[glyph] != null) {
                graphics.drawImage(this.glyphImages[glyph], x + this.glyphData[base + 3], y + this.glyphData[base + 2], 20);
            }
            // The pen moves even for glyphs with no image, so blank characters keep their width.
            x += this.glyphData[base + 4] - this.spacing;
        }
    }
    
    // Element 0 holds the total width, the rest the glyph index of each character
    public final int[] toGlyphIndices(final String s) {
        final int length = s.length();
        if (length == 0) {
            // An empty string yields null instead of an array; drawText never calls this with one.
            return null;
        }
        final int[] array = new int[length + 1];
        int width = 0;
        for (int i = 0; i < length; ++i) {
            final char char1 = s.charAt(i);
            // Bisects the sorted character table; a character that is not found falls back to
            // defaultIndex.
            int index = (0 + this.glyphChars.length - 1) / 2;
            if (this.glyphChars[0 + this.glyphChars.length - 1] == char1) {
                index = 0 + this.glyphChars.length - 1;
            }
            else if (this.glyphChars[0] == char1) {
                index = 0;
            }
            else {
                int low = 0;
                int high = 0 + this.glyphChars.length - 1;
                while (high - low > 1) {
                    if (this.glyphChars[index] > char1) {
                        high = index;
                    }
                    else {
                        if (this.glyphChars[index] >= char1) {
                            break;
                        }
                        low = index;
                    }
                    index = (low + high) / 2;
                }
                if (this.glyphChars[index] != char1) {
                    index = this.defaultIndex;
                }
            }
            array[i + 1] = index;
            width += this.glyphData[index * 5 + 4] - this.spacing;
        }
        // A positive spacing is added back once: advances 5 and 6 with spacing 1 give 4 + 5 + 1 =
        // 10. With spacing -1, every glyph is one pixel wider and nothing is added.
        array[0] = width + ((this.spacing < 0) ? 0 : this.spacing);
        return array;
    }
    
    public final int getTextWidth(final String s) {
        // A null string throws here, whereas drawText checks for null.
        return this.measureText(s, 0, s.length());
    }
    
    /**
     * Same lookup and sum as toGlyphIndices over characters start to end-1, without building an
     * array, so for the same text it matches element 0.
     */
    public final int measureText(final String s, final int start, final int end) {
        int width = 0;
        for (int i = start; i < end; ++i) {
            final char char1 = s.charAt(i);
            int index = (0 + this.glyphChars.length - 1) / 2;
            if (this.glyphChars[0 + this.glyphChars.length - 1] == char1) {
                index = 0 + this.glyphChars.length - 1;
            }
            else if (this.glyphChars[0] == char1) {
                index = 0;
            }
            else {
                int low = 0;
                int high = 0 + this.glyphChars.length - 1;
                while (high - low > 1) {
                    if (this.glyphChars[index] > char1) {
                        high = index;
                    }
                    else {
                        if (this.glyphChars[index] >= char1) {
                            break;
                        }
                        low = index;
                    }
                    index = (low + high) / 2;
                }
                if (this.glyphChars[index] != char1) {
                    index = this.defaultIndex;
                }
            }
            width += this.glyphData[index * 5 + 4] - this.spacing;
        }
        return width + ((this.spacing < 0) ? 0 : this.spacing);
    }
    
    public final int centerOffset(final int y, final int height) {
        // Top y that centres one lineHeight inside a box: y 10, height 20 and lineHeight 6 give 10
        // + 7 = 17.
        return y + (height - this.lineHeight) / 2;
    }
    
    // Builds a PNG from ARGB pixels using uncompressed (stored) deflate blocks
    public static final byte[] encodePng(final int[] pixels, final int width, final boolean alpha) {
        int pixelIndex = 0;
        // width must be nonzero; the integer division drops any pixels beyond the last full row.
        int rowsLeft = pixels.length / width;
        final int bytesPerPixel = alpha ? 4 : 3;
        // A stored deflate block holds at most 65535 bytes, so each block carries whole rows of
        // one filter byte plus the pixels: width 10 with alpha gives 41-byte rows and 1598 rows
        // per block.
        final int rowsPerBlock = 65535 / (width * bytesPerPixel + 1);
        int blockCount = (rowsLeft - 1) / rowsPerBlock + 1;
        // Data length: all rows, 5 header bytes per block, plus 2 stream header bytes and the
        // 4-byte Adler-32 at the end.
        final int dataLength = rowsLeft * (width * bytesPerPixel + 1) + blockCount * 5 + 6;
        // 57 covers the 41 bytes before the data, the 4-byte chunk CRC after it and the 12
        // trailing template bytes.
        final byte[] png = new byte[57 + dataLength];
        System.arraycopy(BitmapFont.pngHeader, 0, png, 0, 16);
        // Width and height are stored as big-endian 32-bit values.
        png[16] = (byte)(width >> 24);
        png[17] = (byte)(width >> 16);
        png[18] = (byte)(width >> 8);
        png[19] = (byte)width;
        png[20] = (byte)(rowsLeft >> 24);
        png[21] = (byte)(rowsLeft >> 16);
        png[22] = (byte)(rowsLeft >> 8);
        png[23] = (byte)rowsLeft;
        png[24] = 8;
        png[25] = (byte)(alpha ? 6 : 2);
        png[26] = 0;
        png[27] = 0;
        png[28] = 0;
        // CRC over bytes 12 to 28 is written to bytes 29 to 32, and pos continues at 33.
        int pos = appendAndCrc(png, 12, 29);
        png[pos++] = (byte)(dataLength >> 24);
        png[pos++] = (byte)(dataLength >> 16);
        png[pos++] = (byte)(dataLength >> 8);
        png[pos++] = (byte)dataLength;
        // chunkStart marks the chunk type, where the range covered by the final CRC begins.
        final int chunkStart = pos;
        png[pos++] = 73;
        png[pos++] = 68;
        png[pos++] = 65;
        png[pos++] = 84;
        png[pos++] = 120;
        png[pos++] = 1;
        // Running Adler-32 sums over the uncompressed data, brought up to date after each block is
        // written.
        int adlerLow = 1;
        int adlerHigh = 0;
        while (--blockCount >= 0) {
            // Only the last block carries the final-block flag, since blockCount counts down to 0.
            png[pos++] = (byte)((blockCount == 0) ? 1 : 0);
            int rows = (rowsLeft > rowsPerBlock) ? rowsPerBlock : rowsLeft;
            int blockLength = rows * (width * bytesPerPixel + 1);
            rowsLeft -= rows;
            // Stored block length in little-endian order, followed by its ones' complement.
            png[pos++] = (byte)blockLength;
            png[pos++] = (byte)(blockLength >> 8);
            png[pos++] = (byte)~blockLength;
            png[pos++] = (byte)(~blockLength >> 8);
            // Java zero-fills the new array, which is why skipping the filter byte leaves it at 0.
            while (--rows >= 0) {
                // Filter type byte stays 0
                pos++;
                int column = width;
                while (--column >= 0) {
                    final int pixel = pixels[pixelIndex++];
                    // Pixels are ARGB ints; they are written as R, G, B and, with alpha, A last.
                    png[pos++] = (byte)(pixel >> 16);
                    png[pos++] = (byte)(pixel >> 8);
                    png[pos++] = (byte)pixel;
                    if (alpha) {
                        png[pos++] = (byte)(pixel >> 24);
                    }
                }
            }
            while (blockLength > 0) {
                // Walks the block's blockLength bytes from first to last, reducing both sums
                // modulo 65521 at every step.
                adlerLow = (adlerLow + (png[pos - blockLength--] & 0xFF)) % 65521;
                adlerHigh = (adlerHigh + adlerLow) % 65521;
            }
        }
        // The Adler-32 value is written high sum first, big-endian.
        png[pos++] = (byte)(adlerHigh >> 8);
        png[pos++] = (byte)adlerHigh;
        png[pos++] = (byte)(adlerLow >> 8);
        png[pos++] = (byte)adlerLow;
        // The CRC covers the chunk type and its data; the 12 template bytes then close the image.
        final int appendAndCrc3 = appendAndCrc(png, chunkStart, pos);
        System.arraycopy(BitmapFont.pngHeader, 16, png, appendAndCrc3, 12);
        return png;
    }
    
    /**
     * Table-driven CRC-32: start with all bits set, fold in each byte, and invert at the end.
     */
    private static int crc32(final byte[] array, int offset, final int length) {
        int crc = -1;
        int remaining = length;
        while (remaining-- > 0) {
            crc = (BitmapFont.crcTable[(crc ^ array[offset++]) & 0xFF] ^ crc >>> 8);
        }
        return ~crc;
    }
    
    /**
     * Writes the CRC of bytes start to end-1 big-endian at end, and returns the index just past
     * it.
     */
    private static int appendAndCrc(final byte[] array, final int start, int end) {
        final int crc32 = crc32(array, start, end - start);
        array[end++] = (byte)(crc32 >> 24);
        array[end++] = (byte)(crc32 >> 16);
        array[end++] = (byte)(crc32 >> 8);
        array[end++] = (byte)crc32;
        return end;
    }
}
