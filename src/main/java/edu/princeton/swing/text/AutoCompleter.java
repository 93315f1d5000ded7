package edu.princeton.swing.text;

import edu.princeton.swing.PHighlightedTextArea;

import java.awt.event.KeyEvent;

/**
 * A text component may have an {@code AutoCompleter} to provide controlled
 * keyboard input. An {@code AutoCompleter} may contain input pre-processing,
 * or bypass further key event processing.
 * 
 */
public interface AutoCompleter
{
    /**
     * Intercept key input to the specified component. If the method returns
     * {@code false}, key event processing will continue normally. If the
     * event is to be consumed and no further processing should be done, the
     * method should return {@code true}.
     * 
     * @param comp
     * The component receiving the key input.
     * @param evt
     * The event.
     * 
     * @return {@code true} if the event should be consumed with no further
     * processing taking place, {@code false} otherwise.
     */
    public boolean interceptKeyEvent(PHighlightedTextArea comp, KeyEvent evt);
}
