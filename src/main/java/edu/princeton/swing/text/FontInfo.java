package edu.princeton.swing.text;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * A {@code FontInfo} encapsulates information about a {@code Font} as
 * needed to display variable width {@code HighlightedDocument} instances.
 * A list of requested characters is specified, and based on this list,
 * various metrics are obtained.
 */
public class FontInfo
{
    /**
     * This DEFAULT_FONT_RENDER_CONTEXT is intended to simulate the fashion in
     * which a Graphics instance returned by Graphics.create computes or
     * obtains its font render context. Specifically, the defaults for this
     * FontRenderContext are as follows:
     * 
     * 1) transform -- null. This condition is true for a Graphics instance
     * returned by a call to create().
     * 
     * 2) isAntiAliased -- false. This value is the default among instances of
     * font render context constructed otherwise.
     * 
     * 3) usesFractionalMetrics -- false. This value is the default among
     * instances of font render context constructed otherwise.
     * 
     * This render context is intended to be used in conjunction with only
     * Font.getStringBounds() or Font.getLineMetrics.
     */
    private static final FontRenderContext DEFAULT_FONT_RENDER_CONTEXT =
        new FontRenderContext(null, false, false);

    /*
     * Font information.
     */
    private Font font;
    private int characterHeight;
    private int lineSpacing;
    private boolean monospaced;
    private int maxCharacterWidth;
    private int[] plainCharacterWidths;
    private int[] boldCharacterWidths;
    private int[] italicCharacterWidths;
    private int[] boldItalicCharacterWidths;

    /**
     * Create a font reporter based on the specified font and formatting
     * character list.
     */
    public FontInfo(Font font, boolean[] characterAllowed)
    {
        // Check arguments.
        if((font == null) || (characterAllowed == null))
            throw new NullPointerException();

        // Get four fonts: plain, bold, italic, bold-italic.
        Font plainFont = font.deriveFont(Font.PLAIN);
        // All four variants are measured up front because widths and ascents differ between
        // styles.
        Font boldFont = font.deriveFont(Font.BOLD);
        Font italicFont = font.deriveFont(Font.ITALIC);
        Font boldItalicFont = font.deriveFont(Font.BOLD | Font.ITALIC);

        // Store the plain font as the "natural" font.
        this.font = plainFont;

        // Determine which characters we're interested in.
        int characterAllowedLength = characterAllowed.length;

        // Build a test string from the allowed characters.
        StringBuffer buffer = new StringBuffer(characterAllowedLength);
        // The index into characterAllowed is the character code, so true at 65 and 66 gives the
        // test string "AB". An all-false array gives an empty test string.
        for(int ctr = 0; ctr < characterAllowedLength; ctr++)
            if(characterAllowed[ctr])
                buffer.append((char)ctr);
        // Line metrics are taken for this string only, so they reflect just the allowed
        // characters.
        String testString = buffer.toString();

        // Get line metrics for each of the fonts.
        LineMetrics lineMetrics = plainFont.getLineMetrics(
            testString, DEFAULT_FONT_RENDER_CONTEXT);
        // Height is the ascent rounded up to whole pixels, e.g. 11.2 gives 12. The largest of the
        // four style variants is kept so text in any style fits.
        characterHeight = (int)Math.ceil(
            lineMetrics.getAscent());
        // Spacing is descent plus leading rounded up, e.g. 2.3 + 0.5 gives 3. Like the height, it
        // takes the maximum over all four variants.
        lineSpacing = (int)Math.ceil(
            lineMetrics.getDescent() + lineMetrics.getLeading());
        lineMetrics = boldFont.getLineMetrics(
            testString, DEFAULT_FONT_RENDER_CONTEXT);
        characterHeight = Math.max(characterHeight, (int)Math.ceil(
            lineMetrics.getAscent()));
        lineSpacing = Math.max(lineSpacing, (int)Math.ceil(
            lineMetrics.getDescent() + lineMetrics.getLeading()));
        lineMetrics = italicFont.getLineMetrics(
            testString, DEFAULT_FONT_RENDER_CONTEXT);
        characterHeight = Math.max(characterHeight, (int)Math.ceil(
            lineMetrics.getAscent()));
        lineSpacing = Math.max(lineSpacing, (int)Math.ceil(
            lineMetrics.getDescent() + lineMetrics.getLeading()));
        lineMetrics = boldItalicFont.getLineMetrics(
            testString, DEFAULT_FONT_RENDER_CONTEXT);
        characterHeight = Math.max(characterHeight, (int)Math.ceil(
            lineMetrics.getAscent()));
        lineSpacing = Math.max(lineSpacing, (int)Math.ceil(
            lineMetrics.getDescent() + lineMetrics.getLeading()));

        // Get the widths of the individual characters.
        boolean monospaced = true;
        int maxCharacterWidth = 0;
        // Each width array is indexed by character code and has the same length as
        // characterAllowed. Entries for characters that are not allowed stay 0.
        int[] plainCharacterWidths = new int[characterAllowedLength];
        int[] boldCharacterWidths = new int[characterAllowedLength];
        int[] italicCharacterWidths = new int[characterAllowedLength];
        int[] boldItalicCharacterWidths = new int[characterAllowedLength];
        for(int ctr = 0, width; ctr < characterAllowedLength; ctr++)
        {
            // Linear search all characters.
            if(characterAllowed[ctr])
            {
                // Create a temporary string --
                char[] testArray = new char[1];
                testArray[0] = (char)ctr;

                // Plain font.
                Rectangle2D stringBounds = plainFont.getStringBounds(testArray,
                    0, 1, DEFAULT_FONT_RENDER_CONTEXT);
                // Rounding up turns 7.2 into 8, so the maximum width is never below any stored
                // width.
                width = (int)Math.ceil(stringBounds.getWidth());
                plainCharacterWidths[ctr] = width;
                // A maximum of 0 means no width has been taken yet. The first measured width sets
                // it without clearing monospaced.
                if(maxCharacterWidth == 0)
                    maxCharacterWidth = width;
                else if(width > maxCharacterWidth)
                {
                    // Non-monospaced font.
                    maxCharacterWidth = width;
                    // Any width that differs from the running maximum, in any of the four styles,
                    // clears monospaced. Once cleared it is never set true again.
                    monospaced = false;
                }
                else if(width < maxCharacterWidth)
                    // Non-monospaced font.
                    monospaced = false;

                // Bold font.
                stringBounds = boldFont.getStringBounds(testArray, 0, 1,
                    DEFAULT_FONT_RENDER_CONTEXT);
                // The same check runs on bold widths, so a font whose bold glyphs are wider than
                // its plain glyphs counts as not monospaced.
                width = (int)Math.ceil(stringBounds.getWidth());
                boldCharacterWidths[ctr] = width;
                if(maxCharacterWidth == 0)
                    maxCharacterWidth = width;
                else if(width > maxCharacterWidth)
                {
                    // Non-monospaced font.
                    maxCharacterWidth = width;
                    monospaced = false;
                }
                else if(width < maxCharacterWidth)
                    // Non-monospaced font.
                    monospaced = false;

                // Italic font.
                stringBounds = italicFont.getStringBounds(testArray, 0, 1,
                    DEFAULT_FONT_RENDER_CONTEXT);
                width = (int)Math.ceil(stringBounds.getWidth());
                italicCharacterWidths[ctr] = width;
                if(maxCharacterWidth == 0)
                    maxCharacterWidth = width;
                else if(width > maxCharacterWidth)
                {
                    // Non-monospaced font.
                    maxCharacterWidth = width;
                    monospaced = false;
                }
                else if(width < maxCharacterWidth)
                    // Non-monospaced font.
                    monospaced = false;

                // Bold italic font.
                stringBounds = boldItalicFont.getStringBounds(testArray, 0, 1,
                    DEFAULT_FONT_RENDER_CONTEXT);
                width = (int)Math.ceil(stringBounds.getWidth());
                boldItalicCharacterWidths[ctr] = width;
                if(maxCharacterWidth == 0)
                    maxCharacterWidth = width;
                else if(width > maxCharacterWidth)
                {
                    // Non-monospaced font.
                    maxCharacterWidth = width;
                    monospaced = false;
                }
                else if(width < maxCharacterWidth)
                    // Non-monospaced font.
                    monospaced = false;
            }
        }

        // Store new font information.
        this.monospaced = monospaced;
        // If no character is allowed, monospaced stays true and the maximum width stays 0.
        this.maxCharacterWidth = maxCharacterWidth;
        this.plainCharacterWidths = plainCharacterWidths;
        this.boldCharacterWidths = boldCharacterWidths;
        this.italicCharacterWidths = italicCharacterWidths;
        this.boldItalicCharacterWidths = boldItalicCharacterWidths;
    }

    /**
     * Get the natural font.
     * 
     * @return The natural font.
     */
    public Font getFont()
    {
        return font;
    }

    /**
     * Return whether the font is monospaced. That is, whether all characters
     * of the font are the same width. True if the font is monospaced, false
     * otherwise.
     * 
     * @return True if the font is monospaced, false otherwise.
     */
    public boolean isMonospaced()
    {
        return monospaced;
    }

    /**
     * If this font is monospaced, this method returns a simple value:
     * character width. If the font is not monospaced, this method returns
     * the maximum width of all characters specified. This method is
     * guaranteed to return a value which is greater than or equal to the
     * width of all specified individual characters.
     * 
     * @return The maximum font width over all specified characters.
     */
    public int getMaxCharacterWidth()
    {
        return maxCharacterWidth;
    }

    /**
     * Get the widths of the requested range of printable characters for the
     * "plain" font.
     * 
     * @return The array of requested character plain font widths.
     */
    public int[] getPlainCharacterWidths()
    {
        // This returns the internal array itself, so a caller that changes it changes this
        // object's widths. The same holds for the other width getters.
        return plainCharacterWidths;
    }

    /**
     * Get the widths of the requested range of printable characters for the
     * "bold" font.
     * 
     * @return The array of requested character bold font widths.
     */
    public int[] getBoldCharacterWidths()
    {
        return boldCharacterWidths;
    }

    /**
     * Get the widths of the requested range of printable characters for the
     * "italic" font.
     * 
     * @return The array of requested character italic font widths.
     */
    public int[] getItalicCharacterWidths()
    {
        return italicCharacterWidths;
    }

    /**
     * Get the widths of the requested range of printable characters for the
     * "bold italic" font.
     * 
     * @return The array of requested character bold italic font widths.
     */
    public int[] getBoldItalicCharacterWidths()
    {
        return boldItalicCharacterWidths;
    }

    /**
     * Get the height of a character in the natural font.
     * 
     * @return The height of a character in the natural font, in pixels.
     */
    public int getCharacterHeight()
    {
        // This is the ascent only. Descent and leading are reported separately by getLineSpacing.
        return characterHeight;
    }

    /**
     * Get the vertical spacing between lines in the natural font.
     * 
     * @return The vertical spacing between lines, in the natural font, in
     * pixels.
     */
    public int getLineSpacing()
    {
        return lineSpacing;
    }
}
