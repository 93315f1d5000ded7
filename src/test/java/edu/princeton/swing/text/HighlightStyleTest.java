/*
 * Checks that HighlightStyle writes a code of the form '#RRGGBB-BOLD-ITALIC', leaving a field
 * empty when its flag is off, and that it reads the same code back. Malformed codes must give
 * null. It also checks that FontInfo tells monospaced fonts from proportional ones and measures
 * the width of each character.
 */
package edu.princeton.swing.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

/**
 * Job 8: style codes both ways; and FontInfo's monospaced check, which the painting rests on.
 */
public class HighlightStyleTest {

    @Test
    public void stylesWriteAndReadTheirCodes() {
        HighlightStyle italic = new HighlightStyle(new Color(164, 36, 253), false, true);
        // 164, 36 and 253 are written as the uppercase hex A4, 24 and FD. Lowercase hex is
        // accepted when parsing, and the parsed style is equal to the original with the same hash
        // code.
        assertEquals("#A424FD--ITALIC", italic.toString());
        assertEquals(italic, HighlightStyle.parseStyle("#a424fd--ITALIC"));
        assertEquals(italic.hashCode(), HighlightStyle.parseStyle("#a424fd--ITALIC").hashCode());

        HighlightStyle red = HighlightStyle.parseStyle("#FF0000-BOLD-");
        assertEquals(Color.red, red.getColor());
        assertTrue(red.isBold());
        assertFalse(red.isItalic());
        assertEquals("#FF0000-BOLD-", red.toString());

        HighlightStyle both = new HighlightStyle(Color.black, true, true);
        assertEquals(both, HighlightStyle.parseStyle(both.toString()));
        // Black with neither flag set equals DEFAULT_STYLE.
        assertEquals(HighlightStyle.DEFAULT_STYLE, HighlightStyle.parseStyle("#000000--"));
    }

    @Test
    public void malformedCodesGiveNull() {
        // Each code breaks the form: it is empty, has too few or too many dashes, misspells a
        // flag, puts a flag in the wrong field, lacks the '#', or has a non-hex digit. The code
        // itself is the failure message.
        String[] codes = {"", "#FF0000-", "#FF0000---", "#FF0000-BOLD", "#FF0000-BOLX-", "#FF0000-ITALIC",
            "#FF0000--ITALIK", "#FF0000-BOLD-ITALIX", "FF0000---", "#FF00G0--", "#FF0000-BOLD-ITALIC-"};
        for (int ctr = 0; ctr < codes.length; ctr++) {
            assertNull(codes[ctr], HighlightStyle.parseStyle(codes[ctr]));
        }
    }

    @Test
    public void fontInfoTellsMonospacedFromProportionalFonts() {
        FontInfo monospaced = new FontInfo(new Font("Monospaced", Font.PLAIN, 12), HighlightedDocument.CHARACTER_ALLOWED);
        FontInfo proportional = new FontInfo(new Font("SansSerif", Font.PLAIN, 12), HighlightedDocument.CHARACTER_ALLOWED);
        assertTrue(monospaced.isMonospaced());
        assertFalse(proportional.isMonospaced());
        int[] widths = proportional.getPlainCharacterWidths();
        // The width array is indexed by character, and in a proportional font 'W' is wider than
        // 'i'.
        assertTrue(widths['W'] > widths['i']);
    }
}
