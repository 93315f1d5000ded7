/*
 * Opens a highlighted text area over a document that gives digits style 1, shows it in a window
 * for each test, and disposes the window afterwards. It checks key editing in insert and overwrite
 * mode, an auto-completer that consumes keys, and mouse selection in the text and the gutter. It
 * also checks offset and coordinate conversion in a document longer than a short can index, and
 * the painting of styles, column markers, the highlighted line, the selection, the caret and line
 * numbers. Key and mouse events go straight to the viewport's view through Gui. Pixel checks paint
 * into an image and count colours in cells located with modelToView.
 */
package edu.princeton.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

import edu.princeton.swing.text.AutoCompleter;
import edu.princeton.swing.text.HighlightStyle;
import edu.princeton.swing.text.HighlightedDocument;

/**
 * Jobs 1, 2, 3 and 5: editing with keys and mouse, painting styles, and the auto-completer.
 */
public class PHighlightedTextAreaTest {
    private PHighlightedTextArea area;
    /**
     * The viewport's view, which takes every key and mouse event in these tests.
     */
    private Component view;
    private JFrame frame;

    /** Digits get style 1, everything else style 0. */
    static class DigitDocument extends HighlightedDocument {
        public int getStyleCount() {
            return 2;
        }

        public int getTabSize() {
            return 4;
        }

        protected void assignStyles() {
            // Same rule as the example document: one byte per character, 1 for a digit and 0
            // otherwise.
            for (int ctr = 0; ctr < charCount; ctr++) {
                charStyles[ctr] = (byte) (Character.isDigit(chars[ctr]) ? 1 : 0);
            }
        }
    }

    private void open(final String text) throws Exception {
        // Built on the event thread and returned through Gui.call before the window is shown.
        area = Gui.call(new java.util.concurrent.Callable<PHighlightedTextArea>() {
            public PHighlightedTextArea call() {
                PHighlightedTextArea area = new PHighlightedTextArea(new DigitDocument(), 6, 30);
                area.setText(text);
                return area;
            }
        });
        view = area.getViewport().getView();
        frame = Gui.show(area);
    }

    @After
    public void close() throws Exception {
        // The frame stays null when a test fails before open shows it.
        if (frame != null) {
            Gui.dispose(frame);
        }
    }

    private void key(int keyCode) throws Exception {
        Gui.key(view, keyCode, KeyEvent.CHAR_UNDEFINED, 0);
    }

    private void shiftKey(int keyCode) throws Exception {
        Gui.key(view, keyCode, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_MASK);
    }

    private void assertSelection(int start, int end, int caret) {
        assertEquals(start, area.getSelectionStart());
        assertEquals(end, area.getSelectionEnd());
        assertEquals(caret, area.getCaretPosition());
    }

    /** A point inside the cell of a column and line. */
    private Point cell(int column, int line) {
        Point p = area.modelToView(column, line);
        // Moves one pixel right and two up from the point modelToView returns, so a click lands
        // inside the cell and not on its edge.
        return new Point(p.x + 1, p.y - 2);
    }

    @Test
    public void keysEditInInsertAndOverwriteModeAndShiftExtendsTheSelection() throws Exception {
        open("");
        Gui.type(view, "abc");
        key(KeyEvent.VK_LEFT);
        key(KeyEvent.VK_LEFT);
        // After "abc" and two Left presses the caret is at 1; Insert switches to overwrite mode,
        // so X replaces b to give "aXc".
        key(KeyEvent.VK_INSERT);
        assertFalse(area.getInsertMode());
        Gui.type(view, "X");
        assertEquals("aXc", area.getText());
        key(KeyEvent.VK_INSERT);
        key(KeyEvent.VK_END);
        // Tab adds four spaces, matching the document's tab size of 4.
        Gui.key(view, KeyEvent.VK_ENTER, '\n', 0);
        Gui.key(view, KeyEvent.VK_TAB, '\t', 0);
        Gui.type(view, "d");
        assertEquals("aXc\n    d", area.getText());
        key(KeyEvent.VK_BACK_SPACE);
        key(KeyEvent.VK_BACK_SPACE);
        key(KeyEvent.VK_HOME);
        assertSelection(4, 4, 4);
        key(KeyEvent.VK_UP);
        // Up moves to offset 0, and Delete removes "a".
        key(KeyEvent.VK_DELETE);
        assertEquals("Xc\n   ", area.getText());
        shiftKey(KeyEvent.VK_RIGHT);
        shiftKey(KeyEvent.VK_RIGHT);
        assertSelection(0, 2, 2);
        assertEquals("Xc", area.getSelectedText());
        shiftKey(KeyEvent.VK_DOWN);
        assertSelection(0, 5, 5);
        // Page Up and Page Down clear the selection and keep column 2, moving between offsets 2
        // and 5.
        key(KeyEvent.VK_PAGE_UP);
        assertSelection(2, 2, 2);
        key(KeyEvent.VK_PAGE_DOWN);
        assertSelection(5, 5, 5);
        shiftKey(KeyEvent.VK_HOME);
        assertSelection(3, 5, 3);
        key(KeyEvent.VK_DELETE);
        assertEquals("Xc\n ", area.getText());
    }

    @Test
    public void autoCompleterThatConsumesAKeyStopsItBeingTyped() throws Exception {
        open("");
        Gui.onEdt(new Gui.Block() {
            public void run() {
                area.setAutoCompleter(new AutoCompleter() {
                    public boolean interceptKeyEvent(PHighlightedTextArea comp, KeyEvent evt) {
                        // Consumes only 'x', so typing "axbx" leaves "ab".
                        return evt.getKeyChar() == 'x';
                    }
                });
            }
        });
        Gui.type(view, "axbx");
        assertEquals("ab", area.getText());

        // A taken key leaves later outside edits their resize.
        Gui.onEdt(new Gui.Block() {
            public void run() {
                int height = view.getPreferredSize().height;
                // Ten lines replace the text from outside the keyboard, so the view's preferred
                // height must grow even though keys were consumed earlier.
                area.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10");
                assertTrue(view.getPreferredSize().height > height);
            }
        });
    }

    @Test
    public void mouseSelectsByClickDragWordLineAndGutter() throws Exception {
        open("foo bar\nsecond line");
        Point p = cell(5, 0);
        Gui.click(view, p.x, p.y, 1, 0);
        assertSelection(5, 5, 5);
        p = cell(2, 1);
        Gui.click(view, p.x, p.y, 1, InputEvent.SHIFT_MASK);
        assertSelection(5, 10, 10);
        p = cell(1, 0);
        Gui.click(view, p.x, p.y, 1, 0);
        p = cell(3, 0);
        Gui.drag(view, p.x, p.y);
        assertSelection(1, 3, 3);
        p = cell(5, 0);
        // Clicking twice on "bar" selects that word, and clicking three times selects the whole
        // first line.
        Gui.click(view, p.x, p.y, 2, 0);
        assertEquals("bar", area.getSelectedText());
        Gui.click(view, p.x, p.y, 3, 0);
        assertEquals("foo bar", area.getSelectedText());

        Component gutter = area.getRowHeader().getView();
        p = cell(0, 1);
        Gui.click(gutter, 3, p.y, 1, 0);
        assertEquals("second line", area.getSelectedText());
        Gui.drag(gutter, 3, cell(0, 0).y);
        assertEquals("foo bar\nsecond line", area.getSelectedText());
        assertEquals(0, area.getCaretPosition());
    }

    @Test
    public void documentPastShortOffsetsPaintsConvertsAndTakesClicks() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int ctr = 0; ctr < 1000; ctr++) {
            // Every line is 40 characters: "line ", four digits, a space, 26 letters, "..." and a
            // newline.
            text.append(String.format("line %04d abcdefghijklmnopqrstuvwxyz...\n", ctr));
        }
        open(text.toString());
        assertEquals(36005, area.getDocument().coordinateToOffset(5, 900));
        assertEquals(new Point(5, 900), area.getDocument().offsetToCoordinate(36005));
        Gui.onEdt(new Gui.Block() {
            public void run() {
                area.getViewport().setViewPosition(new Point(0, area.modelToView(0, 974).y));
                paint(area);
            }
        });
        Point p = cell(2, 973);
        Gui.click(view, p.x, p.y, 1, 0);
        Gui.type(view, "z");
        assertEquals(973 * 40 + 3, area.getCaretPosition());
        assertEquals("lizne 0973", area.getText().substring(973 * 40, 973 * 40 + 10));
    }

    private static BufferedImage paint(JComponent component) {
        // Paints the component into an RGB image of its current size, without the screen.
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        component.paint(g);
        g.dispose();
        return image;
    }

    /** Counts the pixels of a colour in the cells of the given columns of a line. */
    private int count(BufferedImage image, Color color, int fromColumn, int toColumn, int line) {
        Point from = area.modelToView(fromColumn, line);
        Point to = area.modelToView(toColumn, line);
        int answer = 0;
        // Scans x from the left edge of fromColumn up to, but not including, toColumn, and y from
        // 14 pixels above to 2 below the row's point, counting exact RGB matches.
        for (int x = from.x; x < to.x; x++) {
            for (int y = from.y - 14; y < from.y + 3; y++) {
                if (image.getRGB(x, y) == color.getRGB()) {
                    answer++;
                }
            }
        }
        return answer;
    }

    @Test
    public void paintsStylesMarkersHighlightSelectionAndCaretInAnyFont() throws Exception {
        // In "ab 12 cd" the digits are at columns 3 and 4, so red is expected only there; the same
        // checks run with a fixed-width and a proportional font.
        open("ab 12 cd\nline two");
        final Color red = new Color(255, 0, 0);
        final Font[] fonts = {new Font("Monospaced", Font.PLAIN, 14), new Font("SansSerif", Font.PLAIN, 14)};
        for (int ctr = 0; ctr < fonts.length; ctr++) {
            final Font font = fonts[ctr];
            Gui.onEdt(new Gui.Block() {
                public void run() {
                    area.setFont(font);
                    area.setStyle(new HighlightStyle(Color.black, false, false), 0);
                    area.setStyle(new HighlightStyle(red, false, false), 1);
                    area.setHighlightedLine(PHighlightedTextArea.NO_HIGHLIGHT);
                    // Resizes the area to its preferred size for the new font and lays it out
                    // again before painting.
                    area.setSize(area.getPreferredSize());
                    area.validate();
                }
            });
            Gui.onEdt(new Gui.Block() {
                public void run() {
                    JComponent text = (JComponent) view;
                    BufferedImage image = paint(text);
                    assertTrue(count(image, red, 3, 5, 0) > 0);
                    assertEquals(0, count(image, red, 0, 3, 0));
                    assertTrue(count(image, Color.black, 0, 2, 0) > 0);
                    int plain = count(image, red, 3, 5, 0);

                    // With its first flag set, style 1 must paint more red pixels in the digit
                    // cells than the plain style did.
                    area.setStyle(new HighlightStyle(red, true, false), 1);
                    assertTrue(count(paint(text), red, 3, 5, 0) > plain);

                    area.setColumnMarkers(new int[] {12});
                    try {
                        // The negative column is refused with IllegalArgumentException, and the
                        // marker at column 12 must still paint.
                        area.setColumnMarkers(new int[] {7, -1});
                        throw new AssertionError();
                    } catch (IllegalArgumentException e) {
                        // a refused array leaves the markers as they were
                    }
                    area.setHighlightedLine(1);
                    area.select(0, 2);
                    image = paint(text);
                    Point marker = area.modelToView(12, 5);
                    assertEquals(area.getMarkerColor().getRGB(), image.getRGB(marker.x, marker.y));
                    int rules = 0;
                    for (int y = area.modelToView(0, 0).y; y <= area.modelToView(0, 2).y; y++) {
                        rules += (image.getRGB(area.modelToView(20, 1).x, y) == area.getHighlightColor().getRGB()) ? 1 : 0;
                    }
                    assertEquals(2, rules);
                    // The selection 0 to 2 fills columns 0 and 1 with the selection colour and
                    // leaves columns 2 and 3 without it.
                    assertTrue(count(image, area.getSelectionColor(), 0, 2, 0) > 0);
                    assertEquals(0, count(image, area.getSelectionColor(), 2, 4, 0));
                    // Clears the markers and selection so the pass with the next font starts from
                    // the same state.
                    area.setColumnMarkers(new int[0]);
                    area.select(0, 0);
                }
            });
        }

        // The caret shows while the area has the focus; line numbers can be turned off.
        Gui.onEdt(new Gui.Block() {
            public void run() {
                view.requestFocusInWindow();
                area.setCaretColor(Color.green);
            }
        });
        // Lets the focus events run before the caret is painted.
        Gui.idle();
        Gui.onEdt(new Gui.Block() {
            public void run() {
                area.setCaretPosition(6);
                Point caret = area.modelToView(6, 0);
                assertEquals(Color.green.getRGB(), paint((JComponent) view).getRGB(caret.x, caret.y - 2));
                assertTrue(count(paint((JComponent) area.getRowHeader().getView()), area.getLineNumberColor(), 0, 1, 1) > 0);
                // Turning line numbers off leaves the row header with no view.
                area.setShowLineNumbers(false);
                assertNull(area.getRowHeader().getView());
            }
        });
    }
}
