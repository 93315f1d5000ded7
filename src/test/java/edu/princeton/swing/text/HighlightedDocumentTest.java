/*
 * Tests DefaultHighlightedDocument. An UndoManager shows how typed, backspaced and deleted runs
 * group into undo steps. The tests also cover the text filtering done by setText, word bounds,
 * conversion between offsets and column/line coordinates, Positions that follow edits, clamping of
 * offsets and lengths that are too large, buffer growth, and setText moving every position to 0.
 */
package edu.princeton.swing.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Point;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.undo.UndoManager;

import org.junit.Test;

/**
 * Jobs 6 and 7: the document's undo steps, filtering, lines, words, coordinates and positions.
 */
public class HighlightedDocumentTest {

    /** Types the text one character at a time, as the text area does. */
    private static void type(HighlightedDocument document, int offset, String text) {
        for (int ctr = 0; ctr < text.length(); ctr++) {
            // Each one-character insert passes true, as every edit in the undo test does; the
            // other tests pass false.
            document.insertString(offset + ctr, text.substring(ctr, ctr + 1), true);
        }
    }

    @Test
    public void undoManagerUndoesRunsOfTypingDeleteAndBackspaceInOneStep() {
        DefaultHighlightedDocument document = new DefaultHighlightedDocument();
        UndoManager undoManager = new UndoManager();
        document.addUndoableEditListener(undoManager);

        type(document, 0, "hello");
        undoManager.undo();
        assertEquals("", document.getText());
        undoManager.redo();
        assertEquals("hello", document.getText());

        for (int offset = 5; offset > 0; offset--) {
            // Removes the character before offsets 5, 4, 3, 2 and 1. The whole run undoes and
            // redoes as one step.
            document.remove(offset - 1, 1, true);  // Backspace
        }
        assertEquals("", document.getText());
        undoManager.undo();
        assertEquals("hello", document.getText());
        undoManager.redo();
        assertEquals("", document.getText());
        // Restores "hello" before the Delete run, which removes offset 0 five times and also
        // undoes in one step.
        undoManager.undo();

        for (int ctr = 0; ctr < 5; ctr++) {
            document.remove(0, 1, true);  // Delete
        }
        undoManager.undo();
        assertEquals("hello", document.getText());

        // A word and the space after it are separate steps.
        type(document, 5, " you");
        // "hello you" undoes to "hello ", so only "you" is removed.
        undoManager.undo();
        assertEquals("hello ", document.getText());
    }

    @Test
    public void documentFiltersTextAndKeepsLinesWordsCoordinatesAndPositions() {
        DefaultHighlightedDocument document = new DefaultHighlightedDocument();
        final int[] changes = new int[1];
        document.addTextListener(new TextListener() {
            public void textValueChanged(TextEvent e) {
                changes[0]++;
            }
        });
        // The listener counts one change for the whole setText. In the result, the tab became four
        // spaces, both \r\n and \r became \n, the curly quotes became plain quotes and é was
        // dropped. The lines are 7, 4 and 8 characters long, so the longest is 8.
        document.setText("ab\tc\r\nd\u00e9\u201cf\u201d\rfoo  bar");
        assertEquals(1, changes[0]);
        assertEquals("ab    c\nd\"f\"\nfoo  bar", document.getText());
        assertEquals(3, document.getLineCount());
        assertEquals(8, document.getMaxLineLength());

        int line2 = 13;
        // A run of spaces is a word of its own: offset 17 gives the two spaces [16, 18), offset 14
        // gives "foo" [13, 16), the \n at 7 stands alone, and offset 3 gives the four spaces [2,
        // 6).
        assertArrayEquals(new int[] {line2 + 3, line2 + 5}, document.getWordBounds(line2 + 4));
        assertArrayEquals(new int[] {line2, line2 + 3}, document.getWordBounds(line2 + 1));
        assertArrayEquals(new int[] {7, 8}, document.getWordBounds(7));
        assertArrayEquals(new int[] {2, 6}, document.getWordBounds(3));

        assertEquals(new Point(0, 1), document.offsetToCoordinate(8));
        assertEquals(new Point(2, 2), document.offsetToCoordinate(line2 + 2));
        assertEquals(12, document.coordinateToOffset(99, 1));
        assertEquals(line2, document.coordinateToOffset(new Point(0, 7)));
        assertEquals(0, document.coordinateToOffset(-3, -1));

        HighlightedDocument.Position before = document.createPosition(1);
        HighlightedDocument.Position inside = document.createPosition(4);
        HighlightedDocument.Position after = document.createPosition(8);
        // The four spaces at offset 2 are replaced by two characters. A position after the range
        // moves back by 2 (8 to 6), one inside it stays at 4, and one before it is unchanged.
        document.replace(2, 4, "XY", false);
        assertEquals("abXYc", document.getText(0, 5));
        assertEquals(1, before.getOffset());
        assertEquals(4, inside.getOffset());
        assertEquals(6, after.getOffset());
        // A freed position no longer follows edits: inserting "__" at 0 moves before from 1 to 3,
        // but after stays at 6.
        document.freePosition(after);
        document.insertString(0, "__", false);
        assertEquals(3, before.getOffset());
        assertEquals(6, after.getOffset());
    }

    @Test
    public void offsetsAndLengthsAreClampedAndBuffersGrow() {
        DefaultHighlightedDocument document = new DefaultHighlightedDocument("abc");
        // Offset 99 is clamped to the end, so "d" is appended; the too-long lengths in remove and
        // getText are cut at the end too, and a position at 99 lands at the length, 2.
        document.insertString(99, "d", false);
        assertEquals("abcd", document.getText());
        document.remove(2, 99, false);
        assertEquals("ab", document.getText());
        assertEquals("b", document.getText(1, 99));
        assertEquals(2, document.createPosition(99).getOffset());
        try {
            document.remove(-1, 1, false);
            fail();
        } catch (IllegalArgumentException e) {
            // negative offsets are refused
        }

        StringBuffer big = new StringBuffer();
        for (int ctr = 0; ctr < 120000; ctr++) {
            big.append((char) ('a' + ctr % 26));
        }
        // Inserting 120000 characters into the middle of "ab" must grow the buffer and keep the
        // text exact: "a", then the block, then "b".
        document.insertString(1, big.toString(), false);
        assertEquals(120002, document.getLength());
        assertEquals("a" + big + "b", document.getText());
    }

    @Test
    public void setTextMovesEveryPositionToTheStart() {
        DefaultHighlightedDocument document = new DefaultHighlightedDocument("some text");
        HighlightedDocument.Position position = document.createPosition(5);
        HighlightedDocument.PositionTriplet triplet = document.createPositionTriplet();
        triplet.set(2, 7, 7);
        // setText sends the single position and both checked triplet offsets to 0, even though the
        // new text is long enough to hold their old offsets.
        document.setText("other words");
        assertEquals(0, position.getOffset());
        assertEquals(0, triplet.getSelectionEndOffset());
        assertEquals(0, triplet.getCaretPositionOffset());
    }
}
