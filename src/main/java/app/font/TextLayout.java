/*
 * Turns a string into rows of glyph indexes into a font atlas's charset, then hands those rows to
 * a native string object that measures, scales and draws them. The constructor gets the font
 * through a lazily filled static cache, splits the text on newlines, and breaks each paragraph
 * with wrap according to a justify mode. Wrapping measures at a Java-side scale of 1.0, and the
 * derived pixel scale is stored only after the rows are built. fitToBox rebuilds layouts,
 * shrinking the scale until the wrapped row count fits a limit, then scales the result to fit the
 * box. The static font count, charset and name/type tables must be set before any layout is built.
 */
package app.font;

import app.resources.CharTable;
import app.resources.Units;
import app.ui.lang.GameException;
import util.core.Logger;

import java.util.ArrayList;

import mobi.tepexob.gamelib.GLView;

public class TextLayout {

    /**
     * Upper bound for ids accepted by loadFont and the number of slots in the font cache.
     */
    public static int fontCount;

    /**
     * Passed to FontAtlas only for fonts of type 1.
     */
    public static String fontCharset;
    /**
     * Created on the first loadFont call with one null slot per font id; a slot stays null until
     * that font loads.
     */
    public static ArrayList<FontAtlas> fontCache;
    /**
     * Native string object created at the end of the constructor and released in finalize; every
     * measurement and draw call goes through it.
     */
    public final long nativeHandle;
    /**
     * Each row holds one index into font.charset per glyph, not characters.
     */
    public int[][] lines;
    public FontAtlas font;
    public float scale;
    public float spacing;
    public int cursor = 0;
    public int lineCount = 0, charCount;

    public TextLayout(String text, int fontId, int width, int justify, float scale) {
        try {
            font = loadFont(fontId);
        } catch (GameException ex) {
            // The exception is logged and rethrown, so a failed font load aborts construction.
            Logger.error("fnt", "iFont[0]: id= " + fontId + "; Ex: '" + ex.getMessage() + "'");
            throw ex;
        }
        // s maps the font's unit height to the requested pixel height: if the requested height is
        // 24 px and the font is 48 high at scale 1.0, s is 0.5, and a 200 px width becomes w = 400
        // in unscaled font units.
        float s = Units.toPixels(scale) / GLView.MyFontGetHeight(font.nativeHandle, 1.0f);
        // Measuring at 1.0 keeps the widths from wrap and charWidth in the same units as w.
        this.scale = 1.0f;
        int w = (int) (width / s);
        // String.split drops trailing empty strings, so trailing newlines add no empty rows.
        String[] lns = text.split("\n");
        ArrayList<int[]> lines = new ArrayList<>();
        for (String ln : lns) {
            int[][] linesSplit;
            switch (justify) {
                // wrap to width
                case 0: linesSplit = wrap(ln, w); break;
                // single line, no wrapping
                case 1: linesSplit = wrap(ln, 0x7FFFFFFF); break;
                // first wrapped line only
                case 2: linesSplit = new int[][]{wrap(ln, w)[0]}; break;
                // truncate with trailing ellipsis
                case 3: {
                    int[][] _lines = wrap(ln, w);
                    // The ellipsis is only added when the paragraph needs more than one row.
                    if (_lines.length >= 2) {
                        float xw = charWidth('.', font, this.scale) * 3;
                        int xc = indexOfChar('.', font);
                        // Rewrapping with room kept for three periods makes the first row plus the
                        // ellipsis fit within w.
                        _lines = wrap(ln, w - xw);
                        linesSplit = new int[1][];
                        linesSplit[0] = new int[_lines[0].length + 3];
                        System.arraycopy(_lines[0], 0, linesSplit[0], 0, _lines[0].length);
                        linesSplit[0][_lines[0].length] = xc;
                        linesSplit[0][_lines[0].length + 1] = xc;
                        linesSplit[0][_lines[0].length + 2] = xc;
                    } else {
                        linesSplit = new int[1][];
                        linesSplit[0] = _lines[0];
                    }
                    break;
                }
                // ellipsis in the middle
                case 4: {
                    int[][] _lines = wrap(ln, w);
                    if (_lines.length >= 2) {
                        float xw = charWidth('.', font, this.scale) * 3;
                        int xc = indexOfChar('.', font);
                        _lines = wrap(ln, 0x7FFFFFFF);
                        linesSplit = new int[1][];
                        // avail is the width left after the ellipsis, split initially into equal
                        // head and tail budgets.
                        float avail = w - xw;
                        float half = (avail / 2.0f);
                        // widths are accumulated as floats, so fractional widths add up
                        float cur = 0;
                        int start, end;
                        // Walks the tail backwards until it passes half; start lands on the first
                        // tail glyph kept, and half becomes whatever avail the tail left over.
                        // With avail 100 and glyphs 12 wide, the fifth glyph from the end reaches
                        // 60 > 50, so four tail glyphs (48) are kept and half becomes 52.
                        for (start = _lines[0].length - 1; start >= 0; start--) {
                            cur += glyphWidth(_lines[0][start], font, this.scale);
                            if (cur > half){
                                half = avail - (cur - glyphWidth(_lines[0][start], font, this.scale));
                                start++;
                                break;
                            }
                        }
                        cur = 0;
                        // Fills the head from the front against the leftover budget: with 12-wide
                        // glyphs and 52, index 4 reaches 60, so indexes 0 to 3 are kept.
                        for (end = 0; end < _lines[0].length; end++) {
                            cur += glyphWidth(_lines[0][end], font, this.scale);
                            if (cur > half){
                                // end ends up at the last head glyph that still fits.
                                end--;
                                break;
                            }
                        }
                        // Head glyphs, three periods, then the tail glyphs.
                        linesSplit[0] = new int[end + 1 + 3 + _lines[0].length - start];
                        for (int k = 0, j = 0; k <= end; k++, j++) {
                            linesSplit[0][j] = _lines[0][k];
                        }
                        linesSplit[0][end + 1] = xc;
                        linesSplit[0][end + 2] = xc;
                        linesSplit[0][end + 3] = xc;
                        int j = end + 4;
                        for (int k = start; k < _lines[0].length; k++, j++) {
                            linesSplit[0][j] = _lines[0][k];
                        }
                    } else {
                        linesSplit = new int[1][];
                        linesSplit[0] = _lines[0];
                    }
                    break;
                }
                default:
                    linesSplit = null;
            }
            for (int i = 0; i < linesSplit.length; i++) {
                lines.add(linesSplit[i]);
            }
        }
        // charCount totals the glyphs over all rows.
        charCount = 0;
        this.lines = new int[lines.size()][];
        for (int i = 0; i < lines.size(); i++) {
            this.lines[i] = lines.get(i);
            charCount += this.lines[i].length;
        }
        lineCount = this.lines.length;
        spacing = 0;
        // Only now does the layout take the pixel scale; it is also the scale passed to the native
        // string.
        this.scale = s;
        cursor = -1;
        nativeHandle = GLView.MyStringNew(this.lines, font.nativeHandle, -1, s, 0, justify);
    }

    /**
     * Builds a layout that fits w by h pixels using at most the given number of rows.
     */
    public static TextLayout fitToBox(String str, int font, float w, float h, int lines) {
        int width = (int) w;
        // Each paragraph takes at least one line, so the limit is never below their count.
        lines = Math.max(lines, str.split("\n").length);
        // Starting size gives each allowed row an equal share of the box height.
        float s = Units.fromPixels(h / lines);
        // Mode 1 with unlimited width keeps each paragraph on one row, so row 0 measures the whole
        // first paragraph.
        TextLayout tl = new TextLayout(str, font, Integer.MAX_VALUE, 1, s);
        // Total row length available, e.g. 200 px wide and 3 rows gives 600.
        float lengthMax = width * lines;
        float lengthAct = tl.getLineWidth(0);
        if (lengthAct > lengthMax) {
            // Shrinks s in proportion to the overflow; with a single row, rescaling this unwrapped
            // layout is enough.
            s *= lengthMax / lengthAct;
            if (lines == 1) {
                tl.setScale(tl.scale * (lengthMax / lengthAct));
                return tl;
            }
        }
        float spaceLen = tl.font.spaceWidth;
        // Each pass rewraps at the current s until the row count is within the limit.
        while (true) {
            tl = new TextLayout(str, font, width, 0, s);
            if (tl.lineCount <= lines) {
                break;
            }
            // Width of the first row past the limit.
            float overflowLineWidth = GLView.MyStringGetWidthLine(tl.nativeHandle, lines);
            float allLastLinesLen = overflowLineWidth + tl.getLineWidth(lines - 1);
            // Ratio of the box width to the last allowed row plus the first overflow row plus two
            // spaces at the current scale, used to rescale s.
            float dif = width / (allLastLinesLen + (2.0f * tl.scale * spaceLen));
            // A ratio this near 1 is forced to 0.98, so s still shrinks by 2% and the loop does
            // not repeat with an almost unchanged layout.
            if (dif > 0.98f && dif < 1.02f) {
                dif = 0.98f;
            }
            s *= dif;
        }
        // Final scale is multiplied by the smaller of the width-fit and height-fit ratios.
        tl.setScale(tl.scale * Math.min(width / GLView.MyStringGetWidthMax(tl.nativeHandle), h / tl.getTotalHeight()));
        return tl;
    }

    public static float charWidth(char ch, FontAtlas font, float s) {
        int indexSymbol = indexOfChar(ch, font);
        return GLView.MyFontGetSymbolWidth(font.nativeHandle, indexSymbol, s);
    }

    /**
     * Returns the charset index of ch, otherwise the index of its counterpart at the same position
     * in the other equivalents string, otherwise -1.
     */
    public static int indexOfChar(char ch, FontAtlas font) {
        int i = font.charset.indexOf(ch);
        if (i != -1) {
            return i;
        }
        i = CharTable.equivalents[0].indexOf(ch);
        if (i != -1) {
            return font.charset.indexOf(CharTable.equivalents[1].charAt(i));
        }
        i = CharTable.equivalents[1].indexOf(ch);
        if (i != -1) {
            return font.charset.indexOf(CharTable.equivalents[0].charAt(i));
        }
        return -1;
    }

    /**
     * Takes a charset index directly, as stored in rows, instead of a character.
     */
    public static float glyphWidth(int fontChar, FontAtlas font, float s) {
        return GLView.MyFontGetSymbolWidth(font.nativeHandle, fontChar, s);
    }

    public static FontAtlas loadFont(int id) {
        // Out-of-range ids return null after a warning, without touching the cache.
        if (id < 0 || id >= fontCount) {
            Logger.warn("fnt", "iFont[1]: id= " + id + "; all= " + fontCount);
            return null;
        }
        if (fontCache == null) {
            fontCache = new ArrayList<>(fontCount);
            for (int i = 0; i < fontCount; i++) {
                fontCache.add(null);
            }
        } else if (fontCache.get(id) != null) {
            return fontCache.get(id);
        }
        FontAtlas fa = null;
        if (FontAtlas.fontNames == null) {
            Logger.error("fnt", "iFont[2]: FONTS_NAMES is Null: id= " + id);
            throw new GameException(10, 2);
        }
        // An unknown type stores null, so the next call for that id tries to load it again.
        switch (FontAtlas.fontTypes[id]) {
            case 0:
                fa = new FontAtlas(id);
                break;
            case 1:
                fa = new FontAtlas(id, fontCharset);
                break;
            default:
                Logger.error("fnt", "iFont[3]: Unknw type: id= " + id + "; type= " + FontAtlas.fontTypes[id]);
                break;
        }
        fontCache.set(id, fa);
        return fa;
    }

    /**
     * Drawing is done entirely by the native string; the arguments are passed through unchanged.
     */
    public void draw(float dx, float dy, int ixc, int ixl) {
        GLView.MyStringDrawLine(this.nativeHandle, dx, dy, ixc, ixl);
    }

    public float getTotalHeight() {
        return GLView.MyStringGetHeightAll(nativeHandle);
    }

    public float getLineHeight() {
        return GLView.MyStringGetHeightLine(nativeHandle);
    }

    @Override
    public void finalize() throws Throwable {
        // Releases the native string, then clears the rows and counts.
        GLView.MyStringFree(nativeHandle);
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                lines[i] = null;
            }
        }
        lines = null;
        lineCount = 0;
        charCount = 0;
        super.finalize();
    }

    /**
     * After construction, scale is the pixel scale s unless setScale changed it.
     */
    public float getFontHeight() {
        return GLView.MyFontGetHeight(font.nativeHandle, scale);
    }

    public float getLineWidth(int index) {
        return GLView.MyStringGetWidthLine(nativeHandle, index);
    }

    /**
     * Splits one paragraph into rows whose measured width stays under maxWidth, preferring breaks
     * after a space or punctuation, then maps each character to a charset index.
     */
    public final int[][] wrap(String str, float maxWidth) {
        if (str == null) {
            return new int[0][];
        }
        // An empty paragraph yields one empty row, so it still takes up a line.
        if (str.equals("")) {
            GLView.MyFontGetSymbolWidth(font.nativeHandle, 0, scale);
            return new int[1][str.length()];
        }
        // Text containing a newline yields no rows; the constructor splits on newlines beforehand.
        if (str.indexOf('\n') != -1) {
            return new int[0][];
        }
        ArrayList<String> words = new ArrayList<>();
        // start of current segment
        int cur = 0;
        // width of current line
        float width = 0;
        // last break position
        int slash = -1;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            float wd = charWidth(ch, font, scale);
            width += wd;
            // Reaching maxWidth exactly also breaks. With glyphs 10 wide, maxWidth 50 and "ab
            // cdef": the space at index 2 sets slash, 'd' reaches 50, so "ab " is cut, i rewinds
            // to 2, and "cdef" ends as the last row.
            if (maxWidth <= width) {
                // With no break character past cur, the row is cut before i and the current glyph
                // starts the new row with its own width.
                if (slash <= cur) {
                    String part = str.substring(cur, i);
                    if (!part.equals("")) {
                        words.add(part);
                    }
                    cur = i;
                    slash = cur;
                    width = wd;
                } else {
                    String part = str.substring(cur, slash + 1);
                    if (!part.equals("")) {
                        words.add(part);
                    }
                    cur = slash + 1;
                    // Rewinding to slash makes the loop's increment resume at the glyph after the
                    // break.
                    i = slash;
                    width = 0;
                }
            } else {
                // Break positions are recorded only for characters that still fit on the row.
                switch (ch) {
                    case ' ':
                    case '.':
                    case '-':
                    case '+':
                    case ',':
                    case ';':
                    case ':':
                    case '?':
                    case '!':
                        slash = i;
                        break;
                    default:
                        break;
                }
            }
        }
        String part = str.substring(cur);
        if (!part.equals("")) {
            words.add(part);
        }
        int[][] lines = new int[words.size()][];
        for (int l = 0; l < lines.length; l++) {
            // Trimming drops the spaces kept at row edges by the breaks, so rows can be shorter
            // than their segment.
            String lineW = words.get(l).trim();
            lines[l] = new int[lineW.length()];
            for (int i = 0; i < lineW.length(); i++) {
                int index = indexOfChar(lineW.charAt(i), font);
                if (index == -1) {
                    // Characters the font lacks are drawn as the glyph at index 0.
                    index = 0;
                }
                lines[l][i] = index;
            }
        }
        return lines;
    }

    public void setScale(float scale) {
        // Native and Java scales are updated together so getFontHeight matches what is drawn.
        GLView.MyStringSetScale(nativeHandle, scale);
        this.scale = scale;
    }
}
