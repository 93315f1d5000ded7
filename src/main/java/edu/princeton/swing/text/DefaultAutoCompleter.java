package edu.princeton.swing.text;

import edu.princeton.swing.PHighlightedTextArea;

import java.awt.event.KeyEvent;

/**
 * {@code DefaultAutoCompleter} is a trivial implementation of the
 * {@code AutoCompleter} interface that simply returns {@code false} for
 * all input key events.
 * 
 */
public class DefaultAutoCompleter
implements AutoCompleter
{
    // The default auto-completer intercepts nothing...
    public boolean interceptKeyEvent(
        PHighlightedTextArea comp, KeyEvent evt)
    {
        // Returning false lets every key event continue through normal processing, so this
        // completer never consumes input.
        return false;
    }
}
