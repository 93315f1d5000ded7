package edu.princeton.swing.text;

/**
 * DefaultHighlightedDocument is a basic implementation of
 * {@code HighlightedDocument}. This implementation simply assigns
 * the style {@code STYLE_PLAIN} to all characters in the document.
 */
public class DefaultHighlightedDocument
extends HighlightedDocument
{
    /**
     * The one and only style used: Plain
     */
    public static final byte STYLE_PLAIN = 0;

    /**
     * Create an empty document.
     */
    public DefaultHighlightedDocument()
    {
        // An empty document goes through the same setText path as any other text.
        this("");
    }

    /**
     * Create a document with the specified text.
     * 
     * @param text
     * The text of the document.
     */
    public DefaultHighlightedDocument(String text)
    {
        setText(text);
    }

    /**
     * This method should return the number of different styles recognized by
     * this {@code HighlightedDocument}.
     * 
     * @return The number of styles supported by this {@code
     * HighlightedDocument}.
     */
    public int getStyleCount()
    {
        // This must stay in step with assignStyles, which only ever assigns STYLE_PLAIN.
        return 1;
    }

    /**
     * Get the number of spaces represented by a tab character in the
     * document.
     * 
     * @return The character width of a tab stop within the document.
     */
    public int getTabSize()
    {
        return 4;
    }

    /**
     * Each character in the document should be assigned a style. This
     * implementation assigns the plain style to every character.
     */
    protected void assignStyles()
    {
        // Every character gets style 0, matching getStyleCount returning 1. charStyles must hold
        // at least charCount entries or this loop overruns it.
        for(int ctr = 0; ctr < charCount; ctr++)
            charStyles[ctr] = STYLE_PLAIN;
    }
}
