package edu.princeton.swing.text;

import java.awt.Color;

/**
 * A HighlightStyle indicates the color and font properties of text to be
 * used for text in a {@code HighlightedTextArea} or subclass. Each style
 * contains a color, a boolean indicating whether the text is bold, and a
 * boolean indicating whether the text is italic. Strikethrough styles are
 * not supported.
 * 
 * <p>
 * Note: objects of this type are immutable.
 * 
 */
public class HighlightStyle
{
    /**
     * The set of characters permissible in hexadecimal numbers (upper case)
     */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * The plain, black text style.
     */
    public static final HighlightStyle DEFAULT_STYLE =
        new HighlightStyle(Color.black, false, false);

    // Attributes of this style...
    private Color color;
    private boolean bold;
    private boolean italic;

    /**
     * Create a new highlight style with the specified color, bold and/or
     * italic flags.
     * 
     * @param color
     * The color of this style (required non-null).
     * @param bold
     * Should text in this style be bold?
     * @param italic
     * Should text in this style be italic?
     */
    public HighlightStyle(Color color, boolean bold, boolean italic)
    {
        // Color is rejected when null, so getColor, equals and toString can use it without checks.
        if(color == null)
            throw new NullPointerException();

        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    /**
     * Get the color of this style.
     * 
     * @return The color.
     */
    public Color getColor()
    {
        return color;
    }

    /**
     * Should text of this {@code HighlightStyle} be bold?
     * 
     * @return True if the text should be displayed in bold, false otherwise.
     */
    public boolean isBold()
    {
        return bold;
    }

    /**
     * Should text of this {@code HighlightStyle} be italic?
     * 
     * @return True if the text should be displayed in italic, false otherwise.
     */
    public boolean isItalic()
    {
        return italic;
    }

    /**
     * The style applied for text in this {@code HighlightStyle} as a byte-bit
     * mask. The various bits of the result of this method have the following
     * meanings:<br>
     * <br>
     * 0) Bold<br>
     * 1) Italic<br>
     * <br>
     * As an example, a bold, non-italic style would result in the value 1;
     * a plain, italic style would return the value 2. Plain, non-italic
     * styles return 0.
     * 
     * @return The style properties of this style as a mask.
     */
    public int getStyleMask()
    {
        // Bit 0 is bold and bit 1 is italic, so a bold italic style gives 3.
        return (bold ? 1 : 0) | (italic ? 2 : 0);
    }

    /**
     * Highlight styles are equal if they have the same color and the same
     * bold and italic flags.
     * 
     * @param obj
     * Another highlight style.
     * 
     * @return True if this style is equal to the other, false otherwise.
     */
    public boolean equals(Object obj)
    {
        if((obj == null) || !(obj instanceof HighlightStyle))
            return false;
        HighlightStyle style = (HighlightStyle)obj;
        // Color.equals compares the packed ARGB value, so alpha counts here even though toString
        // writes only RGB.
        return ((bold == style.bold) && (italic == style.italic) &&
            color.equals(style.color));
    }

    /**
     * Equal styles give equal hash codes, so styles may serve as keys.
     * 
     * @return A hash of the color and the style mask.
     */
    public int hashCode()
    {
        return color.hashCode() * 4 + getStyleMask();
    }

    /**
     * Each highlight style has a string representation, encoding the attributes
     * of the highlight style. The string begins with a '#' and the hexadecimal
     * representation of the style's color, where:<br>
     * <br>
     * 1) Hexadecimal digits are upper-case.<br>
     * 2) Two hexadecimal digits are used to represent every color channel,
     * regardless of whether they are identically zero.<br>
     * 3) Color channels are represented in the order RGB, left to
     * right.<br>
     * <br>
     * After the color attribute, a dash is placed, followed by the word BOLD
     * if and only if the text of this {@code HighlightStyle} should be bolded.
     * After this, another dash is placed, followed by the word ITALIC if and
     * only if the text of this {@code HighlightStyle} should be in italic.<br>
     * <br>
     * This is a complete example of a string representation of a highlight
     * style: #A424FD--ITALIC. In this example, the text is colored with the
     * specified hex triple, is italicized, but is not bolded; the empty
     * space between the dashes indicates no bolding. A second example
     * demonstrates a block of red, non-italicized, bolded text: #FF0000-BOLD-.
     * 
     * @return A string representation of this highlight style.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append('#');
        // Only RGB is written. The alpha of the color is not part of the code.
        int channel = color.getRed();
        // The high nibble is written first. Red 164 gives 'A' (164 >> 4 = 10), then '4' (164 & 15
        // = 4).
        buffer.append(HEX_DIGITS[(channel >> 4) & 0xF]);
        buffer.append(HEX_DIGITS[channel & 0xF]);
        channel = color.getGreen();
        buffer.append(HEX_DIGITS[(channel >> 4) & 0xF]);
        buffer.append(HEX_DIGITS[channel & 0xF]);
        channel = color.getBlue();
        buffer.append(HEX_DIGITS[(channel >> 4) & 0xF]);
        buffer.append(HEX_DIGITS[channel & 0xF]);
        buffer.append('-');
        if(bold)
            buffer.append("BOLD");
        // Both dashes are always written, so a code is always 9, 13, 15 or 19 characters long.
        // parseStyle relies on these lengths.
        buffer.append('-');
        if(italic)
            buffer.append("ITALIC");
        return buffer.toString();
    }

    /**
     * Return a highlight style based on the specified code. If the code is
     * malformed, this method returns null. Otherwise, the highlight style
     * is returned. The code is required to be in the format given by
     * {@code HighlightStyle.toString}.
     * 
     * @param string
     * The highlight style code string.
     * 
     * @return The highlight corresponding to the code, or null if the code
     * is not valid.
     */
    public static HighlightStyle parseStyle(String string)
    {
        // Get the (apparent) length of the string...
        int length = string.length();

        // Determine the size of this code, based on supposed style
        boolean bold, italic;
        // The length alone selects the flags, and the suffix check then confirms them. Together
        // with the digit check, this covers every character of the code. For example, 9 is '#'
        // plus six digits plus "--". A null string throws NullPointerException from length()
        // rather than giving null.
        if(length == 9) // min code length (#RRGGBB--)
        {
            if(!string.endsWith("--"))
                return null;
            bold = false;
            italic = false;
        }
        else if(length == 13) // #RRGGBB-BOLD-
        {
            if(!string.endsWith("-BOLD-"))
                return null;
            bold = true;
            italic = false;
        }
        else if(length == 15) // #RRGGBB--ITALIC
        {
            if(!string.endsWith("--ITALIC"))
                return null;
            bold = false;
            italic = true;
        }
        else if(length == 19) // max code length (#RRGGBB-BOLD-ITALIC)
        {
            if(!string.endsWith("-BOLD-ITALIC"))
                return null;
            bold = true;
            italic = true;
        }
        else
            return null;

        // Check the argument for valid digits.
        if((string.charAt(0) != '#') ||
            !isHexDigit(string.charAt(1)) || !isHexDigit(string.charAt(2)) ||
            !isHexDigit(string.charAt(3)) || !isHexDigit(string.charAt(4)) ||
            !isHexDigit(string.charAt(5)) || !isHexDigit(string.charAt(6)))
            return null;

        // Parse the color information.
        Color color = new Color(hexDigitToInt(string.charAt(1)) * 16 +
            hexDigitToInt(string.charAt(2)), hexDigitToInt(string.charAt(3)) *
            16 + hexDigitToInt(string.charAt(4)), hexDigitToInt(
            string.charAt(5)) * 16 + hexDigitToInt(string.charAt(6)));

        // Return the constructed highlight style.
        return new HighlightStyle(color, bold, italic);
    }

    /**
     * @param c
     * The character to test.
     * 
     * @return True if the specified character is a hexadecimal digit, false
     * otherwise.
     */
    public static boolean isHexDigit(char c)
    {
        // Lower case is accepted even though toString writes only upper case, so parseStyle also
        // reads "#a424fd--".
        return (((c >= '0') && (c <= '9')) ||
            ((c >= 'A') && (c <= 'F')) || ((c >= 'a') && (c <= 'f')));
    }

    /**
     * Get the integral value of the specified hexadecimal digit
     * 
     * @param c
     * The character to translate.
     * 
     * @return The value of the quoted hex digit: [0, 15].
     * 
     * @throws IllegalArgumentException
     * If c is not a hexadecimal digit.
     */
    public static int hexDigitToInt(char c)
    {
        // Callers should check isHexDigit first. parseStyle does, so the exception is never
        // reached from there.
        if((c >= '0') && (c <= '9'))
            return c - '0';
        if((c >= 'A') && (c <= 'F'))
            return (c - 'A') + 10;
        if((c >= 'a') && (c <= 'f'))
            return (c - 'a') + 10;
        throw new IllegalArgumentException();
    }
}
