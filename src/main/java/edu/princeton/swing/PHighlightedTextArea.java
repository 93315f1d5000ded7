/*
 * A scrollable, editable text view over a HighlightedDocument. It draws every character in a
 * fixed-width cell, using per-style colors and font style masks, and can show a line-number gutter
 * as the row header. The outer scroll pane holds all settings (colors, fonts, styles, selection,
 * insert mode), while the inner text and gutter components read them when painting and turn key
 * and mouse input into document edits and select calls. The selection is a PositionTriplet taken
 * from the current document, and the document reports changes through textValueChanged unless an
 * edit started here has set supressReaction. Pixel positions come from modelToView and
 * viewToModel, which use metrics filled in by setFont, and a thread started on focus gain blinks
 * the caret every half second.
 */
package edu.princeton.swing;

import edu.princeton.swing.text.AutoCompleter;
import edu.princeton.swing.text.DefaultAutoCompleter;
import edu.princeton.swing.text.DefaultHighlightedDocument;
import edu.princeton.swing.text.FontInfo;
import edu.princeton.swing.text.HighlightStyle;
import edu.princeton.swing.text.HighlightedDocument;
import edu.princeton.swing.text.HighlightedDocumentRenderer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Serves as the public ClipboardTarget and as the TextListener registered on the current document;
 * the inner text area forwards its own clipboard calls here so both share one implementation.
 */
public class PHighlightedTextArea extends JScrollPane implements TextListener, ClipboardTarget {

    /**
     * Special values for highlightedLine: FOLLOW_CARET frames the caret's line, and when painting,
     * any other value outside 0..lineCount-1, including NEVER_HIGHLIGHT and NO_HIGHLIGHT, frames
     * nothing.
     */
    public static final int FOLLOW_CARET = -3;
    public static final int NEVER_HIGHLIGHT = -2;
    public static final int NO_HIGHLIGHT = -1;
    /**
     * Passed to setCaretPosition or either select method to keep the current value of that
     * position instead of giving a new offset.
     */
    public static final int NO_CHANGE = Integer.MIN_VALUE;

    /**
     * Shared by every instance as the initial completer; setAutoCompleter refuses null, so
     * processKeyEvent always has one to consult.
     */
    public static final AutoCompleter DEFAULT_AUTO_COMPLETER = new DefaultAutoCompleter();

    /**
     * Fallbacks used by the painting code whenever getBackground or getForeground returns null.
     */
    public static final Color DEFAULT_FOREGROUND, DEFAULT_BACKGROUND;
    static {
        DEFAULT_FOREGROUND = Color.black;
        DEFAULT_BACKGROUND = Color.white;
    }

    /**
     * Cached one-character strings for codes 0 to 127, so a typed key reuses a string instead of
     * building one; the KEY_TYPED filter in processKeyEvent only admits characters below 128,
     * which keeps the index in range.
     */
    private static final String[] CHARACTER_STRINGS;
    static {
        CHARACTER_STRINGS = new String[128];
        for (int ctr = 0; ctr < CHARACTER_STRINGS.length; ctr++) {
            CHARACTER_STRINGS[ctr] = String.valueOf((char) ctr);
        }
    }

    /**
     * Supplies the system clipboard for cut, copy and paste, and the screen size used to keep
     * popup menus on screen.
     */
    private static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();

    /**
     * Maps a plain Font to its measured FontInfo; it is static, so every instance using the same
     * font name and size reuses one measurement, and Hashtable synchronizes access to it.
     */
    private static final Hashtable fontInfoTable = new Hashtable();


    //components
    private InternalNumberedArea numberedArea;
    /**
     * The viewport view, which paints the document and handles editing input; numberedArea is the
     * row header that paints line numbers and selects whole lines.
     */
    private InternalTextArea textArea;

    //document
    private HighlightedDocument document;

    //font for plain characters and one font per highlight style; styles
    //may alter the font style mask, but not the name or size
    private Font plainFont;
    /**
     * Indexed like highlightStyles; entry i has the plain font's name and size with style i's
     * style mask, and is rebuilt by setFont for every slot and by setStyle for one slot.
     */
    private Font[] highlightFonts;

    //highlighting styles
    private HighlightStyle[] highlightStyles;

    //line to highlight
    private int highlightedLine;

    //pixel margins around the inside of the component
    private Insets margin;

    //size bounds
    private int rows, columns;

    //column position markers
    private int[] columnMarkers;

    //selection and caret position
    private HighlightedDocument.PositionTriplet selection;

    //toggle states
    private boolean supressReaction, showLineNumbers, editable, insertMode;

    //font metrics
    private boolean monospaced;
    /**
     * Width of one text cell in pixels; every character advances the pen by this amount whatever
     * its own glyph width, which is what lets columns map linearly to x in modelToView.
     */
    private int maxCharacterWidth;
    /**
     * Per-character widths for each style mask, indexed by char code; they are read only when the
     * font is not monospaced, to center each glyph inside its cell.
     */
    private int[] plainCharacterWidths;
    private int[] boldCharacterWidths;
    private int[] italicCharacterWidths;
    private int[] boldItalicCharacterWidths;
    /**
     * Height from a line's top to its baseline; lineSpacing is the gap below the baseline, so one
     * line takes characterHeight + lineSpacing pixels.
     */
    private int characterHeight;
    private int lineSpacing;

    //colors and colorable options
    private Color caretColor,
            lineNumberColor,
            disabledTextColor,
            selectedTextColor,
            selectionColor,
            highlightedTextColor,
            highlightColor,
            markerColor;

    //client-based auto-completion and popup menu facilities
    private AutoCompleter autoCompleter;
    /**
     * Shown on popup triggers in either inner component; null turns off the popup branch, and
     * those events then go through the normal mouse handling.
     */
    private JPopupMenu popupMenu;

    //caret blinking and issues
    private volatile boolean caretVisible, keepCaretVisible;
    /**
     * The caret blink thread that is currently allowed to run; a blink loop continues only while
     * this field refers to its own thread, so assigning a new thread or null stops the previous
     * one at its next check. The caret flags are volatile because this thread and the event thread
     * both read and write them.
     */
    private volatile Thread runner;



    /**
     * Uses a new DefaultHighlightedDocument with a minimum size of 10 rows by 10 columns.
     */
    public PHighlightedTextArea() {
        this(new DefaultHighlightedDocument(), 10, 10);
    }

    public PHighlightedTextArea(HighlightedDocument document) {
        this(document, 10, 10);
    }

    public PHighlightedTextArea(int rows, int columns) {
        this(new DefaultHighlightedDocument(), rows, columns);
    }

    /**
     * Builds both inner components, installs them as row header and viewport view, sets defaults,
     * then calls setDocument and setFont in that order before the final sizing.
     */
    public PHighlightedTextArea(HighlightedDocument document, int rows, int columns) {
        // With the vertical bar always shown, the viewport width does not change as lines are
        // added or removed.
        super(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setDoubleBuffered(true);

        // Rejects a null document and non-positive row or column counts before any further state
        // is built.
        if (document == null) {
            throw new NullPointerException();
        }

        if (rows <= 0 || columns <= 0) {
            throw new IllegalArgumentException();
        }

        this.supressReaction = false;
        this.numberedArea = new InternalNumberedArea();
        this.textArea = new InternalTextArea();

        this.setRowHeaderView(numberedArea);
        this.setViewportView(textArea);

        // Plain panels fill the lower corners where the horizontal bar meets the gutter and the
        // vertical bar.
        this.setCorner(JScrollPane.LOWER_LEFT_CORNER, new JPanel());
        this.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new JPanel());

        this.insertMode = true;
        this.editable = true;
        this.rows = rows;
        this.columns = columns;
        // margin must exist before setFont runs, because setFont writes into this same Insets
        // object instead of replacing it.
        this.margin = new Insets(6, 6, 6, 6);
        this.columnMarkers = new int[0];
        this.showLineNumbers = true;
        this.highlightedLine = FOLLOW_CARET;

        // Making highlightStyles non-null is the signal setFont uses to tell that construction has
        // reached this point; setDocument then resizes both arrays to the document's style count.
        this.highlightStyles = new HighlightStyle[0];
        this.highlightFonts = new Font[0];

        // setDocument fills highlightFonts from plainFont, which is still null at this point, and
        // sizes with zero metrics; the setFont call below rebuilds every style font and supplies
        // the real metrics.
        this.setDocument(document);
        this.autoCompleter = DEFAULT_AUTO_COMPLETER;

        this.setFont(new Font("Monospaced", Font.PLAIN, 12));

        this.setForeground(DEFAULT_FOREGROUND);
        this.setBackground(DEFAULT_BACKGROUND);

        this.caretColor = null;
        // A null caretColor falls back to the foreground, and a null selectedTextColor or
        // highlightedTextColor falls through to the next rule in doRender's color order.
        this.lineNumberColor = new Color(148, 148, 148);
        this.disabledTextColor = new Color(148, 148, 148);
        this.selectedTextColor = null;
        this.selectionColor = new Color(204, 204, 255);
        this.highlightedTextColor = null;
        this.highlightColor = new Color(186, 186, 255);
        this.markerColor = new Color(206, 206, 206);

        // Registers clipboard mappings on this component and takes a default popup menu from
        // ClipboardTargetManager; recalculateSizes then sizes both inner components with the final
        // font metrics.
        ClipboardTargetManager.installMappings(this);
        this.popupMenu = ClipboardTargetManager.createDefaultPopupMenu();
        this.recalculateSizes();
    }

    /**
     * Clearing runner ends any blink loop still running for this area at its next check.
     */
    public void finalize() throws Throwable {
        this.runner = null;
        super.finalize();
    }

    public Point modelToView(Point p) {
        return modelToView(p.x, p.y);
    }

    public Point modelToView(int column, int line) {
        return new Point(this.margin.left + column * this.maxCharacterWidth, this.margin.top + (line + 1) * this.characterHeight + line * this.lineSpacing);
    }

    public Point viewToModel(Point p) {
        return viewToModel(p.x, p.y);
    }

    /**
     * Inverse of modelToView with rounding: half a cell is added to x, so a click on the right
     * half of a character lands after it, and y is shifted by lineSpacing minus half
     * characterHeight before being divided by the line pitch. With the numbers from modelToView,
     * (20, 37) gives column (20 - 6 + 3) / 7 = 2 and line (37 - 6 + 3 - 7) / 17 = 1. Points left
     * of or above the margin can give 0 or negative values, which painting clamps with Math.max.
     */
    public Point viewToModel(int x, int y) {
        return new Point((x - this.margin.left + this.maxCharacterWidth / 2) / this.maxCharacterWidth, (y - this.margin.top + this.lineSpacing - this.characterHeight / 2) / (this.characterHeight + this.lineSpacing));
    }

    public JPopupMenu getPopupMenu() {
        return this.popupMenu;
    }

    /**
     * Hides the old menu if it is showing before the swap, so a replaced menu is not left open;
     * null is accepted and turns off popup handling.
     */
    public void setPopupMenu(JPopupMenu popupMenu) {
        if (popupMenu != this.popupMenu) {
            if (this.popupMenu != null && this.popupMenu.isVisible()) {
                this.popupMenu.setVisible(false);
            }

            JPopupMenu oldValue = this.popupMenu;
            this.popupMenu = popupMenu;
            this.firePropertyChange("popupMenu", oldValue, popupMenu);
        }
    }

    /**
     * The text cursor appears only when the area is both editable and enabled, and setEditable
     * applies the same rule, so each setter checks the other flag. The clipboard manager is
     * notified because canCut, canCopy, canPaste and canSelectAll all depend on isEnabled.
     */
    public void setEnabled(boolean enabled) {
        if (this.isEnabled() != enabled) {
            super.setEnabled(enabled);

            if (this.editable && this.isEnabled()) {
                this.textArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            }
            else {
                this.textArea.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            ClipboardTargetManager.targetAbilityChanged(this.textArea);
        }
    }

    public Color getCaretColor() {
        return this.caretColor;
    }

    public void setCaretColor(Color caretColor) {
        // The identity test catches two nulls or the same object and equals catches equal colors,
        // so only a real change fires a property event and repaints; every color setter here uses
        // the same guard.
        if (caretColor != this.caretColor && (caretColor == null || !caretColor.equals(this.caretColor))) {
            Color oldValue = this.caretColor;
            this.caretColor = caretColor;
            this.firePropertyChange("caretColor", oldValue, caretColor);

            this.repaint();
        }
    }

    public Color getLineNumberColor() {
        return this.lineNumberColor;
    }

    public void setLineNumberColor(Color lineNumberColor) {
        if (lineNumberColor != this.lineNumberColor && (lineNumberColor == null || !lineNumberColor.equals(this.lineNumberColor))) {
            Color oldValue = this.lineNumberColor;
            this.lineNumberColor = lineNumberColor;
            this.firePropertyChange("lineNumberColor", oldValue, lineNumberColor);

            this.repaint();
        }
    }

    public Color getDisabledTextColor() {
        return this.disabledTextColor;
    }

    public void setDisabledTextColor(Color disabledTextColor) {
        if (disabledTextColor != this.disabledTextColor && (disabledTextColor == null || !disabledTextColor.equals(this.disabledTextColor))) {
            Color oldValue = this.disabledTextColor;
            this.disabledTextColor = disabledTextColor;
            this.firePropertyChange("disabledTextColor", oldValue, disabledTextColor);

            this.repaint();
        }
    }

    public boolean getShowLineNumbers() {
        return this.showLineNumbers;
    }

    /**
     * Hides the gutter by removing it as the row header; numberedArea itself is kept and still
     * resized by recalculateSizes, so showing it again needs no rebuild.
     */
    public void setShowLineNumbers(boolean showLineNumbers) {
        if (showLineNumbers != this.showLineNumbers) {
            boolean oldValue = this.showLineNumbers;
            this.showLineNumbers = showLineNumbers;

            if (showLineNumbers) {
                this.setRowHeaderView(this.numberedArea);
            }
            else {
                this.setRowHeaderView(null);
            }

            this.firePropertyChange("showLineNumbers", oldValue, showLineNumbers);
        }
    }

    public boolean isEditable() {
        return this.editable;
    }

    /**
     * The repaint shows or hides the caret, which doRender draws only for editable areas, and the
     * clipboard manager is told because canCut and canPaste depend on this flag.
     */
    public void setEditable(boolean editable) {
        if (this.editable != editable) {
            boolean oldValue = this.editable;
            this.editable = editable;

            if (editable && this.isEnabled()) {
                this.textArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            }
            else {
                this.textArea.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            this.firePropertyChange("editable", oldValue, editable);
            ClipboardTargetManager.targetAbilityChanged(this.textArea);
            this.repaint();
        }
    }

    public boolean getInsertMode() {
        return this.insertMode;
    }

    /**
     * Switches the caret between a vertical bar (insert) and an underline (overwrite), and decides
     * whether typed keys and pastes without a selection insert or overwrite. The caret is forced
     * visible so the new shape appears at once instead of waiting for the blink.
     */
    public void setInsertMode(boolean insertMode) {
        if (insertMode != this.insertMode) {
            boolean oldValue = this.insertMode;
            this.insertMode = insertMode;

            this.firePropertyChange("insertMode", oldValue, insertMode);

            this.caretVisible = true;
            this.keepCaretVisible = true;
            this.scrollToCaret();
        }
    }

    public Color getMarkerColor() {
        return this.markerColor;
    }

    public void setMarkerColor(Color markerColor) {
        if (markerColor != this.markerColor && (markerColor == null || !markerColor.equals(this.markerColor))) {
            Color oldValue = this.markerColor;
            this.markerColor = markerColor;
            this.firePropertyChange("markerColor", oldValue, markerColor);

            this.repaint();
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored markers without going through
     * setColumnMarkers.
     */
    public int[] getColumnMarkers() {
        int[] answer = new int[this.columnMarkers.length];
        for (int ctr = 0; ctr < this.columnMarkers.length; ctr++) {
            answer[ctr] = this.columnMarkers[ctr];
        }

        return answer;
    }

    /**
     * Stores a copy of the caller's array; a negative column throws before the copy replaces the
     * old markers, which leaves them unchanged, and a null array throws NullPointerException. The
     * property event reports the caller's array as the new value. Each marker is a column index
     * drawn as a vertical line at modelToView(column, 0).x, so marker 80 sits at the left edge of
     * column 80.
     */
    public void setColumnMarkers(int[] columnMarkers) {
        if (columnMarkers != this.columnMarkers) {
            int[] oldValue = this.columnMarkers;
            int[] newValue = new int[columnMarkers.length];
            for (int ctr = 0; ctr < columnMarkers.length; ctr++) {
                if (columnMarkers[ctr] < 0) {
                    throw new IllegalArgumentException();
                }

                newValue[ctr] = columnMarkers[ctr];
            }
            this.columnMarkers = newValue;

            this.firePropertyChange("columnMarkers", oldValue, columnMarkers);

            this.repaint();
        }
    }

    public int getCaretPosition() {
        return this.selection.getCaretPositionOffset();
    }

    /**
     * Collapses the selection onto the caret; NO_CHANGE keeps the current caret offset and only
     * drops any selection.
     */
    public void setCaretPosition(int caretPosition) {
        if (caretPosition == NO_CHANGE) {
            caretPosition = this.selection.getCaretPositionOffset();
        }

        select(caretPosition, caretPosition, caretPosition);
    }

    public Color getSelectedTextColor() {
        return this.selectedTextColor;
    }

    public void setSelectedTextColor(Color selectedTextColor) {
        if (selectedTextColor != this.selectedTextColor && (selectedTextColor == null || !selectedTextColor.equals(this.selectedTextColor))) {
            Color oldValue = this.selectedTextColor;
            this.selectedTextColor = selectedTextColor;
            this.firePropertyChange("selectedTextColor", oldValue, selectedTextColor);

            this.repaint();
        }
    }

    public Color getSelectionColor() {
        return this.selectionColor;
    }

    public void setSelectionColor(Color selectionColor) {
        if (selectionColor != this.selectionColor && (selectionColor == null || !selectionColor.equals(this.selectionColor))) {
            Color oldValue = this.selectionColor;
            this.selectionColor = selectionColor;
            this.firePropertyChange("selectionColor", oldValue, selectionColor);

            this.repaint();
        }
    }

    public int getSelectionStart() {
        return this.selection.getSelectionStartOffset();
    }

    public int getSelectionEnd() {
        return this.selection.getSelectionEndOffset();
    }

    public int getSelectionDot() {
        return this.selection.getSelectionDotOffset();
    }

    public int getSelectionMark() {
        return this.selection.getSelectionMarkOffset();
    }

    /**
     * Here document.getText takes a start and an end offset, while remove and replace take a start
     * and a length.
     */
    public String getSelectedText() {
        return this.document.getText(this.selection.getSelectionStartOffset(), this.selection.getSelectionEndOffset());
    }

    /**
     * Selecting needs only an enabled area, not an editable one.
     */
    public boolean canSelectAll() {
        return this.isEnabled();
    }

    /**
     * Passes Integer.MAX_VALUE as the mark and caret instead of reading the document length.
     */
    public void selectAll() {
        select(0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * The caret goes to the dot. A NO_CHANGE dot is first replaced by the current dot so the caret
     * gets a real offset, while a NO_CHANGE mark is passed on to the triplet as is, which is how
     * shift-extended moves keep their anchor.
     */
    public void select(int selectionDot, int selectionMark) {
        if (selectionDot == NO_CHANGE) {
            selectionDot = this.selection.getSelectionDotOffset();
        }

        select(selectionDot, selectionMark, selectionDot);
    }

    /**
     * Does nothing only when all three arguments are NO_CHANGE. Otherwise it updates the triplet,
     * makes the caret stay solid through the next blink tick, and scrolls, which also repaints.
     */
    public void select(int selectionDot, int selectionMark, int caretPosition) {
        if (selectionDot != NO_CHANGE || selectionMark != NO_CHANGE || caretPosition != NO_CHANGE) {
            this.selection.set(selectionDot, selectionMark, caretPosition);
            this.caretVisible = true;
            this.keepCaretVisible = true;
            this.scrollToCaret();
        }
    }

    public Color getHighlightedTextColor() {
        return this.highlightedTextColor;
    }

    public void setHighlightedTextColor(Color highlightedTextColor) {
        if (highlightedTextColor != this.highlightedTextColor && (highlightedTextColor == null || !highlightedTextColor.equals(this.highlightedTextColor))) {
            Color oldValue = this.highlightedTextColor;
            this.highlightedTextColor = highlightedTextColor;
            this.firePropertyChange("highlightedTextColor", oldValue, highlightedTextColor);

            this.repaint();
        }
    }

    public Color getHighlightColor() {
        return this.highlightColor;
    }

    public void setHighlightColor(Color highlightColor) {
        if (highlightColor != this.highlightColor && (highlightColor == null || !highlightColor.equals(this.highlightColor))) {
            Color oldValue = this.highlightColor;
            this.highlightColor = highlightColor;
            this.firePropertyChange("highlightColor", oldValue, highlightColor);

            this.repaint();
        }
    }

    public int getHighlightedLine() {
        return this.highlightedLine;
    }

    /**
     * Accepts any int: FOLLOW_CARET tracks the caret's line, a valid line index frames that line,
     * and anything else frames nothing. Only a repaint happens here; scrolling to the line waits
     * for the next scrollToCaret call.
     */
    public void setHighlightedLine(int highlightedLine) {
        if (highlightedLine != this.highlightedLine) {
            int oldValue = this.highlightedLine;
            this.highlightedLine = highlightedLine;
            this.firePropertyChange("highlightedLine", oldValue, highlightedLine);

            this.repaint();
        }
    }

    public boolean canCut() {
        return (this.editable && this.isEnabled());
    }

    /**
     * supressReaction stays true across the edit, so textValueChanged does not also resize and
     * scroll; this method does both itself at the end. With an empty selection nothing is copied
     * or removed, but sizes are still recalculated and the caret is shown.
     */
    public void cut() {
        if (!this.editable || !this.isEnabled()) {
            return;
        }

        int selectionStartOffset = this.selection.getSelectionStartOffset();
        int selectionEndOffset = this.selection.getSelectionEndOffset();

        this.supressReaction = true;

        if (selectionStartOffset != selectionEndOffset) {
            // An exception from the clipboard or the document skips the rest of this block; the
            // steps after it still run and supressReaction is still reset.
            try {
                Clipboard clipboard = TOOLKIT.getSystemClipboard();
                StringSelection stringSelection = new StringSelection(this.document.getText(selectionStartOffset, selectionEndOffset));
                clipboard.setContents(stringSelection, stringSelection);

                // The selection start is read again after the removal, from the triplet the
                // document maintains, and the caret collapses onto that fresh value.
                this.document.remove(selectionStartOffset, selectionEndOffset - selectionStartOffset, false);

                selectionStartOffset = this.selection.getSelectionStartOffset();
                this.select(selectionStartOffset, selectionStartOffset, selectionStartOffset);
            }
            catch (Exception e) {
            }
        }

        this.recalculateSizes();
        this.caretVisible = true;
        this.keepCaretVisible = true;
        this.scrollToCaret();

        this.supressReaction = false;
    }

    public boolean canCopy() {
        return this.isEnabled();
    }

    /**
     * Copying needs only an enabled area, not an editable one, so read-only text can still be
     * copied; nothing goes to the clipboard for an empty selection.
     */
    public void copy() {
        if (!this.isEnabled()) {
            return;
        }

        int selectionStartOffset = this.selection.getSelectionStartOffset();
        int selectionEndOffset = this.selection.getSelectionEndOffset();

        if (selectionStartOffset != selectionEndOffset) {
            try {
                Clipboard clipboard = TOOLKIT.getSystemClipboard();
                StringSelection selection = new StringSelection(this.document.getText(selectionStartOffset, selectionEndOffset));
                clipboard.setContents(selection, selection);
            }
            catch (Exception e) {
            }
        }
    }

    public boolean canPaste() {
        return this.editable && this.isEnabled();
    }

    /**
     * The edit depends on the state: a selection is replaced by the clipboard text, otherwise
     * insert mode inserts at the caret, and overwrite mode replaces as many characters as the text
     * has. With the caret at 4 in overwrite mode, pasting xyz calls replace(4, 3, "xyz").
     */
    public void paste() {
        if (!this.editable || !this.isEnabled()) {
            return;
        }

        int selectionStartOffset = this.selection.getSelectionStartOffset();
        int selectionEndOffset = this.selection.getSelectionEndOffset();

        this.supressReaction = true;

        try {
            Clipboard clipboard = TOOLKIT.getSystemClipboard();
            // Reading as stringFlavor throws for clipboard content that is not text, which skips
            // the edit but still runs the sizing and scrolling below.
            String string = (String) clipboard.getContents(this).getTransferData(DataFlavor.stringFlavor);

            if (selectionStartOffset != selectionEndOffset) {
                this.document.replace(selectionStartOffset, selectionEndOffset - selectionStartOffset, string, false);
            }
            else if (this.insertMode) {
                this.document.insertString(selectionStartOffset, string, false);
            }
            else {
                this.document.replace(selectionStartOffset, string.length(), string, false);
            }

            selectionStartOffset = this.selection.getSelectionStartOffset();
            this.select(selectionStartOffset, selectionStartOffset, selectionStartOffset);
        }
        catch (Exception e) {
        }

        this.recalculateSizes();
        this.caretVisible = true;
        this.keepCaretVisible = true;
        this.scrollToCaret();

        this.supressReaction = false;
    }

    public String getText() {
        return this.document.getText();
    }

    /**
     * Unlike the editing paths in this class, this sets neither supressReaction nor calls
     * recalculateSizes, so sizing follows from textValueChanged; the caret then moves to the
     * start.
     */
    public void setText(String text) {
        this.document.setText(text);
        this.select(0, 0, 0);
    }

    public HighlightedDocument getDocument() {
        return this.document;
    }

    /**
     * Moves the listener and the selection triplet from the old document to the new one, handing
     * the old triplet back to the old document before creating the new one. Style slots are sized
     * to the new document's style count and all reset to HighlightStyle.DEFAULT_STYLE, so custom
     * styles do not carry over. Passing the current document again does nothing.
     */
    public void setDocument(HighlightedDocument document) {
        if (document == null) {
            throw new NullPointerException();
        }

        if (document != this.document) {
            if (this.document != null) {
                this.document.removeTextListener(this);
                this.document.freePositionTriplet(this.selection);
            }

            HighlightedDocument oldValue = this.document;
            this.document = document;
            document.addTextListener(this);
            this.selection = document.createPositionTriplet();

            int styleCount = document.getStyleCount();

            // The arrays are reallocated only when the count differs, but every slot is
            // overwritten below in either case.
            if (this.highlightStyles.length != styleCount) {
                this.highlightStyles = new HighlightStyle[styleCount];
                this.highlightFonts = new Font[styleCount];
            }

            for (int ctr = 0; ctr < styleCount; ctr++) {
                this.highlightStyles[ctr] = HighlightStyle.DEFAULT_STYLE;
                // plainFont was built with DEFAULT_STYLE's mask, so it is the matching font for a
                // default style slot.
                this.highlightFonts[ctr] = this.plainFont;
            }

            this.select(0, 0, 0);
            this.firePropertyChange("document", oldValue, document);
            this.recalculateSizes();
        }
    }

    /**
     * Only the font's name and size shape the text: plainFont gets DEFAULT_STYLE's mask and each
     * style font gets its own mask, while the font as given is stored by super.setFont and used by
     * the gutter for line numbers. The margins become half the font size, so a 12-point font gives
     * 6-pixel margins on all four sides.
     */
    public void setFont(Font font) {
        if (this.highlightStyles == null) {
            return; //we're in the parent's constructor
        }

        if (font == null) {
            throw new NullPointerException();
        }

        String name = font.getName();
        int size = font.getSize();

        this.margin.top = size / 2;
        this.margin.left = size / 2;
        this.margin.bottom = size / 2;
        this.margin.right = size / 2;

        this.plainFont = new Font(name, HighlightStyle.DEFAULT_STYLE.getStyleMask(), size);
        // Measuring is cached per plain font in the shared table, so only the first area to use a
        // font measures it and later ones reuse its FontInfo.
        FontInfo fontInfo = (FontInfo) fontInfoTable.get(this.plainFont);
        if (fontInfo == null) {
            fontInfo = new FontInfo(this.plainFont, HighlightedDocument.CHARACTER_ALLOWED);
            fontInfoTable.put(this.plainFont, fontInfo);
        }

        this.monospaced = fontInfo.isMonospaced();
        this.maxCharacterWidth = fontInfo.getMaxCharacterWidth();
        this.plainCharacterWidths = fontInfo.getPlainCharacterWidths();
        this.boldCharacterWidths = fontInfo.getBoldCharacterWidths();
        this.italicCharacterWidths = fontInfo.getItalicCharacterWidths();
        this.boldItalicCharacterWidths = fontInfo.getBoldItalicCharacterWidths();
        this.characterHeight = fontInfo.getCharacterHeight();
        this.lineSpacing = fontInfo.getLineSpacing();

        // Rebuilt for every style so that a change of name or size reaches all style fonts;
        // setStyle updates only a single slot.
        for (int ctr = 0; ctr < this.highlightStyles.length; ctr++) {
            this.highlightFonts[ctr] = new Font(name, this.highlightStyles[ctr].getStyleMask(), size);
        }

        super.setFont(font);
        this.recalculateSizes();
    }

    public int getStyleCount() {
        return this.highlightStyles.length;
    }

    public HighlightStyle getStyle(int index) {
        return this.highlightStyles[index];
    }

    /**
     * index must be within 0..getStyleCount()-1, otherwise the array access throws. The font is
     * rebuilt from getFont's name and size with the new style's mask, and the property name
     * carries the index, for example highlightStyles[2].
     */
    public void setStyle(HighlightStyle style, int index) {
        if (style == null) {
            throw new NullPointerException();
        }

        if (this.highlightStyles[index] != style) {
            HighlightStyle oldValue = this.highlightStyles[index];
            this.highlightStyles[index] = style;
            this.highlightFonts[index] = new Font(this.getFont().getName(), style.getStyleMask(), this.getFont().getSize());

            this.firePropertyChange("highlightStyles[" + index + "]", oldValue, style);
            this.repaint();
        }
    }

    public AutoCompleter getAutoCompleter() {
        return this.autoCompleter;
    }

    /**
     * Null is refused because processKeyEvent calls the completer for every key event without a
     * check.
     */
    public void setAutoCompleter(AutoCompleter autoCompleter) {
        if (autoCompleter == null) {
            throw new NullPointerException();
        }

        if (this.autoCompleter != autoCompleter) {
            AutoCompleter oldValue = this.autoCompleter;
            this.autoCompleter = autoCompleter;
            this.firePropertyChange("autoCompleter", oldValue, autoCompleter);
        }
    }

    /**
     * Sets the minimum size from the rows and columns given to the constructor and the preferred
     * size from the document's extent, never below the minimum. With 10 rows, characterHeight 14,
     * lineSpacing 3 and margins 6, the minimum height is 10*17 - 3 + 12 = 179. The gutter takes
     * the text area's heights so both scroll together, and a width of one cell per digit plus one
     * spare cell.
     */
    public void recalculateSizes() {
        int lineCount = this.document.getLineCount();
        int maxLineLength = this.document.getMaxLineLength();

        Dimension textAreaPreferredSize = this.textArea.getPreferredSize();
        Dimension textAreaMinimumSize = this.textArea.getMinimumSize();
        textAreaMinimumSize.width = this.columns * this.maxCharacterWidth + this.margin.left + this.margin.right;
        textAreaMinimumSize.height = this.rows * (this.characterHeight + this.lineSpacing) - this.lineSpacing + this.margin.top + this.margin.bottom;

        // The extra cell beyond the longest line leaves room for the caret after the last
        // character.
        textAreaPreferredSize.width = this.maxCharacterWidth * (maxLineLength + 1) + this.margin.left + this.margin.right;
        if (textAreaPreferredSize.width < textAreaMinimumSize.width) {
            textAreaPreferredSize.width = textAreaMinimumSize.width;
        }

        // Each line takes characterHeight + lineSpacing, with one more lineSpacing below the last
        // line.
        textAreaPreferredSize.height = (this.characterHeight + this.lineSpacing) * lineCount + this.lineSpacing + this.margin.top + this.margin.bottom;
        if (textAreaPreferredSize.height < textAreaMinimumSize.height) {
            textAreaPreferredSize.height = textAreaMinimumSize.height;
        }

        this.textArea.setPreferredSize(textAreaPreferredSize);
        this.textArea.setMinimumSize(textAreaMinimumSize);

        // The gutter's painting bounds the numbers it draws by this count.
        this.numberedArea.lineCount = lineCount;

        // Counts the decimal digits of the line count: 120 lines goes 120, 12, 1 and gives 3, and
        // any count below 10 gives 1.
        int digitCount = 1;
        while (lineCount >= 10) {
            lineCount /= 10;
            digitCount++;
        }
        this.numberedArea.digitCount = digitCount;
        Dimension numberedAreaPreferredSize = this.numberedArea.getPreferredSize();
        Dimension numberedAreaMinimumSize = this.numberedArea.getMinimumSize();

        numberedAreaPreferredSize.width = this.maxCharacterWidth * (digitCount + 1) + this.margin.left + this.margin.right;
        numberedAreaPreferredSize.height = textAreaPreferredSize.height;
        numberedAreaMinimumSize.width = numberedAreaPreferredSize.width;
        numberedAreaMinimumSize.height = textAreaMinimumSize.height;

        this.numberedArea.setPreferredSize(numberedAreaPreferredSize);
        this.numberedArea.setMinimumSize(numberedAreaMinimumSize);

        // revalidate makes the scroll pane lay out again with the new sizes, which updates the
        // scroll bars.
        this.textArea.revalidate();
        this.numberedArea.revalidate();
    }

    /**
     * With focus, scrolls to the caret's cell; without focus, scrolls to column 0 of the caret's
     * line when highlightedLine is FOLLOW_CARET, or of the highlighted line when that is a valid
     * index. In any other case nothing scrolls, but the repaint at the end always happens.
     */
    public void scrollToCaret() {
        if (this.textArea.hasFocus() ||
                this.highlightedLine == FOLLOW_CARET ||
                this.highlightedLine >= 0 &&
                this.highlightedLine < this.document.getLineCount()) {
            Rectangle significantRect;

            if (this.textArea.hasFocus()) {
                significantRect = new Rectangle(this.modelToView(this.document.offsetToCoordinate(this.selection.getCaretPositionOffset())));
            }
            else if (this.highlightedLine == FOLLOW_CARET) {
                significantRect = new Rectangle(this.modelToView(0, this.document.offsetToCoordinate(this.selection.getCaretPositionOffset()).y));
            }
            else {
                significantRect = new Rectangle(this.modelToView(0, this.highlightedLine));
            }

            // modelToView gives the baseline, so moving up by characterHeight reaches the line's
            // top; the rectangle then covers one full line pitch and one cell centered on the
            // caret's x.
            significantRect.y -= this.characterHeight;
            significantRect.height = this.characterHeight + this.lineSpacing;

            significantRect.x -= this.maxCharacterWidth / 2;
            significantRect.width = this.maxCharacterWidth;

            this.textArea.scrollRectToVisible(significantRect);
        }

        this.repaint();
    }

    /**
     * Reacts only to changes not started by this area's own editing code, which sets
     * supressReaction around its edits and does the same resizing and scrolling itself.
     */
    public void textValueChanged(TextEvent e) {
        if (!this.supressReaction) {
            this.recalculateSizes();
            this.scrollToCaret();
        }
    }

    /**
     * Gutter that paints right-aligned line numbers and selects whole lines on press and drag. It
     * reads all metrics and colors from the enclosing area, and lineCount and digitCount from
     * recalculateSizes.
     */
    protected class InternalNumberedArea extends JComponent {

        //line counts
        private int anchorLine;
        /**
         * Written by recalculateSizes before painting; digitCount sizes the character buffer and
         * lineCount bounds the lines drawn.
         */
        protected int lineCount;
        protected int digitCount;

        protected InternalNumberedArea() {
            // Mouse input is handled by overriding the process methods below, which needs these
            // event types enabled.
            this.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }

        /**
         * Never takes focus; presses here move focus to the text area instead.
         */
        public boolean isFocusable() {
            return false;
        }

        /**
         * Paints only the lines that meet the clip, each as digitCount characters padded with
         * leading spaces. The highlighted line is framed as in the text area, and its number may
         * use highlightedTextColor.
         */
        public void paintComponent(Graphics g) {
            Rectangle clip = g.getClipBounds();
            char[] chars = new char[this.digitCount];

            //copy over values so that they don't change while we're repainting
            boolean monospaced = PHighlightedTextArea.this.monospaced;

            int maxCharacterWidth = PHighlightedTextArea.this.maxCharacterWidth;
            int characterHeight = PHighlightedTextArea.this.characterHeight;
            int lineSpacing = PHighlightedTextArea.this.lineSpacing;

            // The caret's line is needed when highlightedLine is FOLLOW_CARET.
            int caretPositionOffset = PHighlightedTextArea.this.selection.getCaretPositionOffset();
            Point caretPositionPoint = PHighlightedTextArea.this.document.offsetToCoordinate(caretPositionOffset);

            int actualHighlightedLine = PHighlightedTextArea.this.highlightedLine;
            if (actualHighlightedLine == FOLLOW_CARET) {
                actualHighlightedLine = caretPositionPoint.y;
            }
            else if (actualHighlightedLine < 0 || actualHighlightedLine >= this.lineCount) {
                actualHighlightedLine = NO_HIGHLIGHT;
            }

            //clear the background
            Color background = PHighlightedTextArea.this.getBackground();
            if (background != null) {
                g.setColor(background);
            }
            else {
                g.setColor(DEFAULT_BACKGROUND);
            }

            g.fillRect(clip.x, clip.y, clip.width, clip.height);

            //highlight line only if visible and enabled
            if (actualHighlightedLine != NO_HIGHLIGHT && PHighlightedTextArea.this.highlightColor != null) {
                // Two horizontal lines frame the line, one at its top (baseline minus
                // characterHeight) and one at the bottom of its spacing.
                int y = PHighlightedTextArea.this.modelToView(0, actualHighlightedLine).y;

                g.setColor(PHighlightedTextArea.this.highlightColor);
                g.drawLine(clip.x, y - characterHeight, clip.x + clip.width, y - characterHeight);
                g.drawLine(clip.x, y + lineSpacing, clip.x + clip.width, y + lineSpacing);
            }

            //get the viewable lines, crop if the clip bounds extend past the line positions
            int lineStart = Math.max(0, PHighlightedTextArea.this.viewToModel(clip.x, clip.y).y);
            // With lineStart clamped at 0, the loop covers only lines that meet the clip; the +1
            // makes the end exclusive while still including the line at the clip's bottom, and
            // lineCount caps it so nothing past the last line is drawn.
            int lineEnd = Math.min(this.lineCount, PHighlightedTextArea.this.viewToModel(clip.x, clip.y + clip.height).y + 1);

            //set line number color, get out the font we'll be using
            if (PHighlightedTextArea.this.lineNumberColor != null) {
                g.setColor(PHighlightedTextArea.this.lineNumberColor);
            }
            else {
                Color foreground = PHighlightedTextArea.this.getForeground();
                if (foreground != null) {
                    g.setColor(foreground);
                }
                else {
                    g.setColor(DEFAULT_FOREGROUND);
                }
            }

            // The gutter draws with the area's font as set, not a style font, so that font's bold
            // and italic flags choose the width table below.
            Font font = PHighlightedTextArea.this.getFont();
            g.setFont(font);

            //perform rendering on just the characters, offset off the left edge
            Point p = PHighlightedTextArea.this.modelToView(0, lineStart);
            for (int lineCtr = lineStart; lineCtr < lineEnd; lineCtr++) {
                if (lineCtr == actualHighlightedLine && PHighlightedTextArea.this.highlightedTextColor != null) {
                    g.setColor(PHighlightedTextArea.this.highlightedTextColor);
                }

                //copy this first, we need to modify it
                int lineNumber = lineCtr + 1;

                for (int ctr = this.digitCount - 1; ctr >= 0; ctr--) {
                    if (lineNumber == 0) {
                        chars[ctr] = ' ';
                    }
                    else {
                        chars[ctr] = (char) ('0' + lineNumber % 10);
                        lineNumber /= 10;
                    }
                }

                // Monospaced fonts draw the whole number at once; otherwise each digit is centered
                // in its own cell by its width, so a 5-pixel digit in a 7-pixel cell moves right
                // by (7 - 5) / 2 = 1.
                if (monospaced) {
                    g.drawChars(chars, 0, this.digitCount, p.x, p.y);
                }
                else {
                    int[] characterWidths;

                    if (font.isBold()) {
                        if (font.isItalic()) {
                            characterWidths = PHighlightedTextArea.this.boldItalicCharacterWidths;
                        }
                        else {
                            characterWidths = PHighlightedTextArea.this.boldCharacterWidths;
                        }
                    }
                    else if (font.isItalic()) {
                        characterWidths = PHighlightedTextArea.this.italicCharacterWidths;
                    }
                    else {
                        characterWidths = PHighlightedTextArea.this.plainCharacterWidths;
                    }

                    for (int ctr = 0; ctr < this.digitCount; ctr++) {
                        g.drawChars(chars, ctr, 1, p.x + ctr * maxCharacterWidth +
                                (maxCharacterWidth - characterWidths[chars[ctr]]) / 2, p.y);
                    }
                }

                // Advances one line pitch to the next baseline.
                p.y += characterHeight + lineSpacing;

                // Restores the normal number color after the highlighted line, repeating the
                // choice made before the loop.
                if (lineCtr == actualHighlightedLine && PHighlightedTextArea.this.highlightedTextColor != null) {
                    if (PHighlightedTextArea.this.lineNumberColor != null) {
                        g.setColor(PHighlightedTextArea.this.lineNumberColor);
                    }
                    else {
                        Color foreground = PHighlightedTextArea.this.getForeground();
                        if (foreground != null) {
                            g.setColor(foreground);
                        }
                        else {
                            g.setColor(DEFAULT_FOREGROUND);
                        }
                    }
                }
            }
        }

        /**
         * A popup trigger shows the menu, moved left or up if it would run past the screen edge; a
         * left press selects the whole line under the pointer and records it as anchorLine for
         * dragging. Disabled areas drop mouse events without passing them to super.
         */
        protected void processMouseEvent(MouseEvent e) {
            if (!PHighlightedTextArea.this.isEnabled()) {
                return;
            }

            boolean passedToSuper = false;
            if (PHighlightedTextArea.this.popupMenu != null && e.isPopupTrigger()) {
                if (!PHighlightedTextArea.this.textArea.hasFocus()) {
                    PHighlightedTextArea.this.textArea.requestFocus();
                }

                int x = e.getX();
                int y = e.getY();
                Point componentLocation = this.getLocationOnScreen();
                Dimension screenSize = TOOLKIT.getScreenSize();
                Dimension preferredSize = PHighlightedTextArea.this.popupMenu.getPreferredSize();

                // With the component at screen x 900, a click at x 100 and a 150-pixel menu on a
                // 1024-pixel screen, 1150 exceeds 1024, so the menu opens at x -50, to the left of
                // the pointer.
                if (componentLocation.x + x + preferredSize.width > screenSize.width) {
                    x -= preferredSize.width;
                }

                if (componentLocation.y + y + preferredSize.height > screenSize.height) {
                    y -= preferredSize.height;
                }

                //first consume our event, then pass it to the ancestor
                e.consume();
                // passedToSuper keeps the call at the end from handing the same event to super a
                // second time.
                passedToSuper = true;
                super.processMouseEvent(e);

                PHighlightedTextArea.this.popupMenu.show(this, x, y);
                this.repaint();
            }
            else if (e.getID() == MouseEvent.MOUSE_PRESSED && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                if (!PHighlightedTextArea.this.textArea.hasFocus()) {
                    PHighlightedTextArea.this.textArea.requestFocus();
                }

                Point coordinate = PHighlightedTextArea.this.viewToModel(e.getX(), e.getY());
                this.anchorLine = coordinate.y;
                // Selects from the start of the clicked line to its end, using Integer.MAX_VALUE
                // as the column for the line's end as the End key also does, with the caret at the
                // line start.
                int offset = PHighlightedTextArea.this.document.coordinateToOffset(0, coordinate.y);
                PHighlightedTextArea.this.select(offset, PHighlightedTextArea.this.document.coordinateToOffset(Integer.MAX_VALUE, coordinate.y), offset);
                PHighlightedTextArea.this.caretVisible = true;
                PHighlightedTextArea.this.keepCaretVisible = true;
                PHighlightedTextArea.this.scrollToCaret();

                e.consume();
            }

            if (!passedToSuper) {
                super.processMouseEvent(e);
            }
        }

        /**
         * Dragging extends a whole-line selection from anchorLine. At or above the anchor, it runs
         * from the drag line's start to the anchor line's end with the caret at the top; below it,
         * it runs from the anchor line's start to the drag line's end with the caret at the drag
         * line's start.
         */
        protected void processMouseMotionEvent(MouseEvent e) {
            if (!PHighlightedTextArea.this.isEnabled()) {
                return;
            }

            if (e.getID() == MouseEvent.MOUSE_DRAGGED && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                Point coordinate = PHighlightedTextArea.this.viewToModel(e.getX(), e.getY());
                if (coordinate.y <= this.anchorLine) {
                    int offset = PHighlightedTextArea.this.document.coordinateToOffset(0, coordinate.y);
                    PHighlightedTextArea.this.select(offset, PHighlightedTextArea.this.document.coordinateToOffset(Integer.MAX_VALUE, this.anchorLine), offset);
                }
                else {
                    PHighlightedTextArea.this.select(PHighlightedTextArea.this.document.coordinateToOffset(0, this.anchorLine),
                            PHighlightedTextArea.this.document.coordinateToOffset(Integer.MAX_VALUE, coordinate.y),
                            PHighlightedTextArea.this.document.coordinateToOffset(0, coordinate.y));
                }

                PHighlightedTextArea.this.caretVisible = true;
                PHighlightedTextArea.this.keepCaretVisible = true;
                PHighlightedTextArea.this.scrollToCaret();

                e.consume();
            }

            super.processMouseMotionEvent(e);
        }

    }

    /**
     * Viewport view that paints the document, blinks the caret on its own thread, and turns key
     * and mouse input into edits and selection changes on the enclosing area. Its clipboard
     * methods forward to the enclosing area.
     */
    protected class InternalTextArea extends JComponent
            implements Runnable, HighlightedDocumentRenderer, Scrollable, ClipboardTarget {

        protected InternalTextArea() {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            // Focus, key and mouse input are handled by overriding the process methods below,
            // which needs these event types enabled.
            this.enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }

        public boolean isManagingFocus() {
            return true;
        }

        public boolean isFocusable() {
            return true;
        }

        /**
         * Hands this renderer and the Graphics to the document; the drawing itself happens in
         * doRender, which takes the Graphics back out of extraInfo.
         */
        public void paintComponent(Graphics g) {
            PHighlightedTextArea.this.document.allowRender(this, g);
        }

        public boolean canCut() {
            return PHighlightedTextArea.this.canCut();
        }

        public void cut() {
            PHighlightedTextArea.this.cut();
        }

        public boolean canCopy() {
            return PHighlightedTextArea.this.canCopy();
        }

        public void copy() {
            PHighlightedTextArea.this.copy();
        }

        public boolean canPaste() {
            return PHighlightedTextArea.this.canPaste();
        }

        public void paste() {
            PHighlightedTextArea.this.paste();
        }

        public boolean canSelectAll() {
            return PHighlightedTextArea.this.canSelectAll();
        }

        public void selectAll() {
            PHighlightedTextArea.this.selectAll();
        }

        /**
         * Paints in layers: background, column markers, selection fill, highlighted-line frame,
         * text in runs, and the caret on top. chars and charStyles are indexed by document offset,
         * as the comparisons with selection offsets show, and lineOffsets[i] is the offset where
         * line i starts.
         */
        public void doRender(char[] chars, byte[] charStyles, int charCount, int[] lineOffsets, int lineCount, Object extraInfo) {
            Graphics g = (Graphics) extraInfo;
            Rectangle clip = g.getClipBounds();

            //copy over values so that they don't change while we're repainting
            boolean monospaced = PHighlightedTextArea.this.monospaced;

            int maxCharacterWidth = PHighlightedTextArea.this.maxCharacterWidth;
            int characterHeight = PHighlightedTextArea.this.characterHeight;
            int lineSpacing = PHighlightedTextArea.this.lineSpacing;

            // Selection ends are needed both as offsets, to split text runs, and as coordinates,
            // to fill the selection background.
            int caretPositionOffset = PHighlightedTextArea.this.selection.getCaretPositionOffset();
            Point caretPositionPoint = PHighlightedTextArea.this.document.offsetToCoordinate(caretPositionOffset);
            int selectionStartOffset = PHighlightedTextArea.this.selection.getSelectionStartOffset();
            Point selectionStartPoint = PHighlightedTextArea.this.document.offsetToCoordinate(selectionStartOffset);
            int selectionEndOffset = PHighlightedTextArea.this.selection.getSelectionEndOffset();
            Point selectionEndPoint = PHighlightedTextArea.this.document.offsetToCoordinate(selectionEndOffset);

            // Same rule as in the gutter: FOLLOW_CARET frames the caret's line, and any other
            // value outside 0..lineCount-1 frames nothing.
            int actualHighlightedLine = PHighlightedTextArea.this.highlightedLine;
            if (actualHighlightedLine == FOLLOW_CARET) {
                actualHighlightedLine = caretPositionPoint.y;
            }
            else if (actualHighlightedLine < 0 || actualHighlightedLine >= lineCount) {
                actualHighlightedLine = NO_HIGHLIGHT;
            }

            //clear the background
            Color background = PHighlightedTextArea.this.getBackground();
            if (background != null) {
                g.setColor(background);
            }
            else {
                g.setColor(DEFAULT_BACKGROUND);
            }

            g.fillRect(clip.x, clip.y, clip.width, clip.height);

            //draw column markers below everything else
            if (PHighlightedTextArea.this.columnMarkers.length > 0 && PHighlightedTextArea.this.markerColor != null) {
                g.setColor(PHighlightedTextArea.this.markerColor);

                for (int ctr = 0; ctr < PHighlightedTextArea.this.columnMarkers.length; ctr++) {
                    Point p = PHighlightedTextArea.this.modelToView(PHighlightedTextArea.this.columnMarkers[ctr], 0);
                    g.drawLine(p.x, clip.y, p.x, clip.y + clip.height);
                }
            }

            //fill the selection background
            if (selectionStartOffset != selectionEndOffset && PHighlightedTextArea.this.selectionColor != null) {
                // A single-line selection is one rectangle. A multi-line one is the first line
                // from the start to the clip's right edge, a middle block for the lines strictly
                // between, and the last line from the left margin to the end. Each rectangle
                // starts at a line top and is a whole number of line pitches tall, so the middle
                // block has zero height when the selection spans just two lines.
                Point selectionStartPixel = PHighlightedTextArea.this.modelToView(selectionStartPoint);
                Point selectionEndPixel = PHighlightedTextArea.this.modelToView(selectionEndPoint);

                g.setColor(PHighlightedTextArea.this.selectionColor);

                if (selectionStartPoint.y == selectionEndPoint.y) {
                    g.fillRect(selectionStartPixel.x, selectionStartPixel.y - characterHeight,
                            selectionEndPixel.x - selectionStartPixel.x, characterHeight + lineSpacing);
                }
                else {
                    //upper line
                    g.fillRect(selectionStartPixel.x, selectionStartPixel.y - characterHeight,
                            clip.x + clip.width - selectionStartPixel.x, characterHeight + lineSpacing);

                    //center block, if any
                    g.fillRect(Math.max(PHighlightedTextArea.this.margin.left, clip.x), selectionStartPixel.y + lineSpacing,
                            clip.width, (selectionEndPoint.y - selectionStartPoint.y - 1) * (characterHeight + lineSpacing));

                    //bottom line
                    g.fillRect(PHighlightedTextArea.this.margin.left, selectionEndPixel.y - characterHeight,
                            selectionEndPixel.x - PHighlightedTextArea.this.margin.left, characterHeight + lineSpacing);
                }
            }

            //highlight line only if visible and enabled
            if (actualHighlightedLine != NO_HIGHLIGHT && PHighlightedTextArea.this.highlightColor != null) {
                int y = PHighlightedTextArea.this.modelToView(0, actualHighlightedLine).y;

                g.setColor(PHighlightedTextArea.this.highlightColor);
                g.drawLine(clip.x, y - characterHeight, clip.x + clip.width, y - characterHeight);
                g.drawLine(clip.x, y + lineSpacing, clip.x + clip.width, y + lineSpacing);
            }

            //get the viewable lines, crop if the clip bounds extend past the line positions
            int lineStart = Math.max(0, PHighlightedTextArea.this.viewToModel(clip.x, clip.y).y);
            int lineEnd = Math.min(lineCount, PHighlightedTextArea.this.viewToModel(clip.x, clip.y + clip.height).y + 1);

            //perform rendering on just the characters, offset off the left edge
            for (int lineCtr = lineStart; lineCtr < lineEnd; lineCtr++) {
                // A line's characters end one before the next line's start, which leaves out the
                // separator; the last line runs to charCount.
                int charStart = lineOffsets[lineCtr];
                int charEnd;
                if (lineCtr + 1 < lineCount) {
                    charEnd = lineOffsets[lineCtr + 1] - 1;
                }
                else {
                    charEnd = charCount;
                }

                // p starts at the line's baseline, and its x advances one cell per character,
                // drawn or not.
                Point p = PHighlightedTextArea.this.modelToView(0, lineCtr);

                int charCtr = charStart;
                while (charCtr < charEnd) {
                    // Spaces, control characters such as tabs, and anything past '~' are not drawn
                    // but still take one cell, so columns stay aligned with modelToView.
                    if (chars[charCtr] < '!' || chars[charCtr] > '~') {
                        p.x += maxCharacterWidth;
                        charCtr++;
                        continue;
                    }

                    byte styleIndex = charStyles[charCtr];

                    //now we get a maximal run of the same style, not crossing the selection bounds
                    int runEnd = charCtr + 1;
                    // A run stops at the line end and at the next selection boundary, so text
                    // inside and outside the selection can take different colors. For a line at
                    // offset 0 reading "ab cd" in one style with selection 1..3, the runs are "a",
                    // then "b " ending at 3, then "cd".
                    int maxRunEnd;
                    if (charCtr < selectionStartOffset) {
                        maxRunEnd = Math.min(charEnd, selectionStartOffset);
                    }
                    else if (charCtr < selectionEndOffset) {
                        maxRunEnd = Math.min(charEnd, selectionEndOffset);
                    }
                    else {
                        maxRunEnd = charEnd;
                    }

                    // Spaces may continue a run although a run cannot start on one, so a styled
                    // phrase with spaces is drawn in one call.
                    while (runEnd < maxRunEnd && charStyles[runEnd] == styleIndex &&
                            chars[runEnd] >= ' ' && chars[runEnd] <= '~') {
                        runEnd++;
                    }

                    //now we have the run, pick its color
                    if (charCtr >= selectionStartOffset && charCtr < selectionEndOffset &&
                            PHighlightedTextArea.this.selectedTextColor != null) {
                        // Color order is selected text, then the highlighted line's text, then
                        // disabled text, then the style's own color; a null color at any step
                        // falls through to the next.
                        g.setColor(PHighlightedTextArea.this.selectedTextColor);
                    }
                    else if (lineCtr == actualHighlightedLine && PHighlightedTextArea.this.highlightedTextColor != null) {
                        g.setColor(PHighlightedTextArea.this.highlightedTextColor);
                    }
                    else if (!PHighlightedTextArea.this.isEnabled() && PHighlightedTextArea.this.disabledTextColor != null) {
                        g.setColor(PHighlightedTextArea.this.disabledTextColor);
                    }
                    else {
                        g.setColor(PHighlightedTextArea.this.highlightStyles[styleIndex].getColor());
                    }

                    // The style index from charStyles picks both the fallback color and the font,
                    // so it must be below getStyleCount().
                    Font font = PHighlightedTextArea.this.highlightFonts[styleIndex];
                    g.setFont(font);

                    // Monospaced text is drawn as one string; otherwise each glyph is centered in
                    // its cell as in the gutter, so a 2-pixel glyph in an 8-pixel cell moves right
                    // by (8 - 2) / 2 = 3.
                    if (monospaced) {
                        g.drawChars(chars, charCtr, runEnd - charCtr, p.x, p.y);
                    }
                    else {
                        int[] characterWidths;
                        if (font.isBold()) {
                            if (font.isItalic()) {
                                characterWidths = PHighlightedTextArea.this.boldItalicCharacterWidths;
                            }
                            else {
                                characterWidths = PHighlightedTextArea.this.boldCharacterWidths;
                            }
                        }
                        else if (font.isItalic()) {
                            characterWidths = PHighlightedTextArea.this.italicCharacterWidths;
                        }
                        else {
                            characterWidths = PHighlightedTextArea.this.plainCharacterWidths;
                        }

                        for (int ctr = charCtr; ctr < runEnd; ctr++) {
                            g.drawChars(chars, ctr, 1, p.x + (ctr - charCtr) * maxCharacterWidth +
                                    (maxCharacterWidth - characterWidths[chars[ctr]]) / 2, p.y);
                        }
                    }

                    // The pen moves by whole cells for the run, whatever the glyphs' own widths.
                    p.x += maxCharacterWidth * (runEnd - charCtr);
                    charCtr = runEnd;
                }
            }

            //draw the caret, but only if we have the focus
            if (PHighlightedTextArea.this.isEnabled() && PHighlightedTextArea.this.editable &&
                    (PHighlightedTextArea.this.caretVisible && this.hasFocus() ||
                    PHighlightedTextArea.this.popupMenu != null && PHighlightedTextArea.this.popupMenu.isVisible())) {
                // While the popup menu is visible, the caret is drawn regardless of focus or blink
                // phase.
                Point p = PHighlightedTextArea.this.modelToView(caretPositionPoint);

                if (PHighlightedTextArea.this.caretColor != null) {
                    g.setColor(PHighlightedTextArea.this.caretColor);
                }
                else {
                    Color foreground = PHighlightedTextArea.this.getForeground();
                    if (foreground != null) {
                        g.setColor(foreground);
                    }
                    else {
                        g.setColor(DEFAULT_FOREGROUND);
                    }
                }

                // Insert mode draws a vertical bar from the line top to the bottom of its spacing;
                // overwrite mode draws a two-pixel underline one cell wide at the bottom of the
                // spacing, under the character that would be replaced.
                if (PHighlightedTextArea.this.insertMode) {
                    g.drawLine(p.x, p.y - characterHeight, p.x, p.y + lineSpacing - 1);
                }
                else {
                    g.drawLine(p.x, p.y + lineSpacing - 2, p.x + maxCharacterWidth - 1, p.y + lineSpacing - 2);
                    g.drawLine(p.x, p.y + lineSpacing - 1, p.x + maxCharacterWidth - 1, p.y + lineSpacing - 1);
                }
            }
        }

        /**
         * Every 500 ms, while the area is enabled, editable and focused, toggles caretVisible,
         * except that a pending keepCaretVisible forces one visible tick so the caret stays solid
         * right after input. Otherwise a visible caret is turned off once. Only the caret's cell
         * is repainted, padded by 2 pixels on each side to cover both caret shapes.
         */
        public void run() {
            Thread thisThread = Thread.currentThread();

            // Stops when runner no longer refers to this thread, which happens on focus loss or
            // when a newer thread replaces it on the next focus gain.
            while (PHighlightedTextArea.this.runner == thisThread) {
                if (PHighlightedTextArea.this.isEnabled() && PHighlightedTextArea.this.editable && this.hasFocus()) {
                    if (PHighlightedTextArea.this.keepCaretVisible) {
                        PHighlightedTextArea.this.caretVisible = true;
                        PHighlightedTextArea.this.keepCaretVisible = false;
                    }
                    else {
                        PHighlightedTextArea.this.caretVisible = !PHighlightedTextArea.this.caretVisible;
                    }

                    Point p = PHighlightedTextArea.this.modelToView(PHighlightedTextArea.this.document.offsetToCoordinate(PHighlightedTextArea.this.selection.getCaretPositionOffset()));
                    this.repaint(p.x - 2, p.y - PHighlightedTextArea.this.characterHeight - 2,
                            PHighlightedTextArea.this.maxCharacterWidth + 4,
                            PHighlightedTextArea.this.characterHeight + PHighlightedTextArea.this.lineSpacing + 4);
                }
                else if (PHighlightedTextArea.this.caretVisible) {
                    PHighlightedTextArea.this.caretVisible = false;

                    Point p = PHighlightedTextArea.this.modelToView(PHighlightedTextArea.this.document.offsetToCoordinate(PHighlightedTextArea.this.selection.getCaretPositionOffset()));
                    this.repaint(p.x - 2, p.y - PHighlightedTextArea.this.characterHeight - 2,
                            PHighlightedTextArea.this.maxCharacterWidth + 4,
                            PHighlightedTextArea.this.characterHeight + PHighlightedTextArea.this.lineSpacing + 4);
                }

                try {
                    // An interrupt only cuts a sleep short; the loop condition alone decides when
                    // to stop.
                    Thread.sleep(500);
                }
                catch (Exception e) {
                }
            }

            //force a nonvisible caret
            Point p = PHighlightedTextArea.this.modelToView(PHighlightedTextArea.this.document.offsetToCoordinate(PHighlightedTextArea.this.selection.getCaretPositionOffset()));
            // caretVisible is not cleared here; this repaint lets doRender decide, and without
            // focus or a visible popup it draws no caret.
            this.repaint(p.x - 2, p.y - PHighlightedTextArea.this.characterHeight - 2,
                    PHighlightedTextArea.this.maxCharacterWidth + 4,
                    PHighlightedTextArea.this.characterHeight + PHighlightedTextArea.this.lineSpacing + 4);
        }

        /**
         * Asks for the full preferred size, which recalculateSizes keeps at least the requested
         * rows by columns.
         */
        public Dimension getPreferredScrollableViewportSize() {
            return this.getPreferredSize();
        }

        /**
         * Arrow-button scrolling moves a tenth of the visible size, so a 170-pixel-high view
         * scrolls 17 pixels per unit.
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            switch (orientation) {
                case SwingConstants.HORIZONTAL:
                    return visibleRect.width / 10;

                case SwingConstants.VERTICAL:
                    return visibleRect.height / 10;

                default:
                    throw new IllegalArgumentException("Invalid orientation: " + orientation);
            }
        }

        /**
         * Page scrolling moves by one full visible width or height.
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            switch (orientation) {
                case SwingConstants.HORIZONTAL:
                    return visibleRect.width;

                case SwingConstants.VERTICAL:
                    return visibleRect.height;

                default:
                    throw new IllegalArgumentException("Invalid orientation: " + orientation);
            }
        }

        /**
         * Stretches to the viewport's width when the viewport is wider than the preferred size, so
         * this component and its background fill cover the whole viewport.
         */
        public boolean getScrollableTracksViewportWidth() {
            if (this.getParent() instanceof JViewport) {
                return (((JViewport) this.getParent()).getWidth() > this.getPreferredSize().width);
            }
            else {
                return false;
            }
        }

        public boolean getScrollableTracksViewportHeight() {
            if (this.getParent() instanceof JViewport) {
                return (((JViewport) this.getParent()).getHeight() > this.getPreferredSize().height);
            }
            else {
                return false;
            }
        }

        /**
         * Each focus gain starts a new blink thread and records it in runner, and focus loss
         * clears runner, so the running loop ends after its current sleep. The clipboard manager
         * is told of both changes.
         */
        protected void processFocusEvent(FocusEvent e) {
            if (e.getID() == FocusEvent.FOCUS_GAINED) {
                ClipboardTargetManager.targetGainedFocus(this);
                PHighlightedTextArea.this.runner = new Thread(this);
                PHighlightedTextArea.this.runner.start();
            }
            else if (e.getID() == FocusEvent.FOCUS_LOST) {
                ClipboardTargetManager.targetLostFocus(this);
                PHighlightedTextArea.this.runner = null;
            }

            super.processFocusEvent(e);
        }

        /**
         * The auto-completer sees every event first and may claim it. Otherwise KEY_PRESSED
         * handles navigation, deletion and the Insert toggle, and KEY_TYPED inserts printable
         * ASCII, carriage return, newline and tab. supressReaction stays true throughout, so
         * textValueChanged leaves sizing to these handlers. Disabled areas drop key events without
         * passing them to super.
         */
        protected void processKeyEvent(KeyEvent e) {
            if (!PHighlightedTextArea.this.isEnabled()) {
                return;
            }

            PHighlightedTextArea.this.supressReaction = true;

            // A claimed event counts as fully handled: sizes and scrolling are updated here
            // because textValueChanged is suppressed, and the flag is reset before returning.
            if (PHighlightedTextArea.this.autoCompleter.interceptKeyEvent(PHighlightedTextArea.this, e)) {
                PHighlightedTextArea.this.recalculateSizes();
                PHighlightedTextArea.this.scrollToCaret();
                e.consume();
                PHighlightedTextArea.this.supressReaction = false;
                return;
            }

            if (e.getID() == KeyEvent.KEY_PRESSED) {
                int caretPositionOffset = PHighlightedTextArea.this.selection.getCaretPositionOffset();
                int selectionStartOffset = PHighlightedTextArea.this.selection.getSelectionStartOffset();
                int selectionEndOffset = PHighlightedTextArea.this.selection.getSelectionEndOffset();

                boolean handled = true;
                int offset;

                switch (e.getKeyCode()) {
                    // With a selection, removes it and collapses onto its start; otherwise removes
                    // the one character before the caret, and does nothing at offset 0.
                    // Single-character edits here and in KEY_TYPED pass true as the last argument,
                    // while selection-wide edits pass false.
                    case KeyEvent.VK_BACK_SPACE:
                        if (selectionStartOffset != selectionEndOffset) {
                            PHighlightedTextArea.this.document.remove(selectionStartOffset, selectionEndOffset - selectionStartOffset, false);
                            selectionStartOffset = PHighlightedTextArea.this.selection.getSelectionStartOffset();
                            PHighlightedTextArea.this.select(selectionStartOffset, selectionStartOffset, selectionStartOffset);
                        }
                        else if (caretPositionOffset > 0) {
                            PHighlightedTextArea.this.document.remove(caretPositionOffset - 1, 1, true);
                        }

                        PHighlightedTextArea.this.recalculateSizes();
                        break;

                    case KeyEvent.VK_PAGE_UP:
                        // The page size is how many whole lines fit in the viewport: a 170-pixel
                        // view with a 17-pixel line pitch moves 10 lines, keeping the caret's
                        // column.
                        int pageSize = PHighlightedTextArea.this.getViewport().getVisibleRect().height /
                                (PHighlightedTextArea.this.characterHeight + PHighlightedTextArea.this.lineSpacing);
                        Point p = PHighlightedTextArea.this.document.offsetToCoordinate(caretPositionOffset);
                        offset = PHighlightedTextArea.this.document.coordinateToOffset(p.x, p.y - pageSize);

                        // Shift extends the selection only when the caret sits at one of its ends:
                        // the dot moves with the caret and the mark is kept through NO_CHANGE.
                        // Otherwise, or without Shift, the selection collapses to the new offset.
                        // Every movement key below follows the same rule.
                        if (e.isShiftDown() && (caretPositionOffset == selectionStartOffset || caretPositionOffset == selectionEndOffset)) {
                            PHighlightedTextArea.this.select(offset, NO_CHANGE, offset);
                        }
                        else {
                            PHighlightedTextArea.this.select(offset, offset, offset);
                        }
                        break;

                    case KeyEvent.VK_PAGE_DOWN:
                        pageSize = PHighlightedTextArea.this.getViewport().getVisibleRect().height /
                                (PHighlightedTextArea.this.characterHeight + PHighlightedTextArea.this.lineSpacing);
                        p = PHighlightedTextArea.this.document.offsetToCoordinate(caretPositionOffset);
                        offset = PHighlightedTextArea.this.document.coordinateToOffset(p.x, p.y + pageSize);

                        if (e.isShiftDown() && (caretPositionOffset == selectionStartOffset || caretPositionOffset == selectionEndOffset)) {
                            PHighlightedTextArea.this.select(offset, NO_CHANGE, offset);
                        }
                        else {
                            PHighlightedTextArea.this.select(offset, offset, offset);
                        }
                        break;

                    case KeyEvent.VK_END:
                        p = PHighlightedTextArea.this.document.offsetToCoordinate(caretPositionOffset);
                        // Integer.MAX_VALUE as the column stands for the end of the caret's line.
                        offset = PHighlightedTextArea.this.document.coordinateToOffset(Integer.MAX_VALUE, p.y);

                        if (e.isShiftDown() && (caretPositionOffset == selectionStartOffset || caretPositionOffset == selectionEndOffset)) {
                            PHighlightedTextArea.this.select(offset, NO_CHANGE, offset);
                        }
                        else {
                            PHighlightedTextArea.this.select(offset, offset, offset);
                        }
                        break;

                    case KeyEvent.VK_HOME:
                        p = PHighlightedTextArea.this.document.offsetToCoordinate(caretPositionOffset);
                        offset = PHighlightedTextArea.this.document.coordinateToOffset(0, p.y);

                        if (e.isShiftDown() && (caretPositionOffset == selectionStartOffset || caretPositionOffset == selectionEndOffset)) {
                            PHighlightedTextArea.this.select(offset, NO_CHANGE, offset);
                        }
                        else {
                            PHighlightedTextArea.this.select(offset, offset, offset);
                        }
                        break;

                    case KeyEvent.VK_LEFT:
                        // Left and right step one offset, so a line break also takes one step.
                        offset = caretPositionOffset - 1;

                        if (e.isShiftDown() && (caretPositionOffset == selectionStartOffset || caretPositionOffset == selectionEndOffset)) {
                            PHighlightedTextArea.this.select(offset, NO_CHANGE, offset);
                        }
                        else {
                            PHighlightedTextArea.this.select(offset, offset, offset);
                        }
                        break;

                    case KeyEvent.VK_UP:
                        p = PHighlightedTextArea.this.document.offsetToCoordinate(caretPositionOffset);
                        // Keeps the column from the caret's current coordinate and changes the
                        // line by one.
                        offset = PHighlightedTextArea.this.document.coordinateToOffset(p.x, p.y - 1);

                        if (e.isShiftDown() && (caretPositionOffset == selectionStartOffset || caretPositionOffset == selectionEndOffset)) {
                            PHighlightedTextArea.this.select(offset, NO_CHANGE, offset);
                        }
                        else {
                            PHighlightedTextArea.this.select(offset, offset, offset);
                        }
                        break;

                    case KeyEvent.VK_RIGHT:
                        offset = caretPositionOffset + 1;

                        if (e.isShiftDown() && (caretPositionOffset == selectionStartOffset || caretPositionOffset == selectionEndOffset)) {
                            PHighlightedTextArea.this.select(offset, NO_CHANGE, offset);
                        }
                        else {
                            PHighlightedTextArea.this.select(offset, offset, offset);
                        }
                        break;

                    case KeyEvent.VK_DOWN:
                        p = PHighlightedTextArea.this.document.offsetToCoordinate(caretPositionOffset);
                        offset = PHighlightedTextArea.this.document.coordinateToOffset(p.x, p.y + 1);

                        if (e.isShiftDown() && (caretPositionOffset == selectionStartOffset || caretPositionOffset == selectionEndOffset)) {
                            PHighlightedTextArea.this.select(offset, NO_CHANGE, offset);
                        }
                        else {
                            PHighlightedTextArea.this.select(offset, offset, offset);
                        }
                        break;

                    case KeyEvent.VK_DELETE:
                        if (selectionStartOffset != selectionEndOffset) {
                            PHighlightedTextArea.this.document.remove(selectionStartOffset, selectionEndOffset - selectionStartOffset, false);
                            selectionStartOffset = PHighlightedTextArea.this.selection.getSelectionStartOffset();
                            PHighlightedTextArea.this.select(selectionStartOffset, selectionStartOffset, selectionStartOffset);
                        }
                        else {
                            // Without a selection, removes the character at the caret.
                            PHighlightedTextArea.this.document.remove(caretPositionOffset, 1, true);
                        }

                        PHighlightedTextArea.this.recalculateSizes();
                        break;

                    case KeyEvent.VK_INSERT:
                        // Goes through setInsertMode, so the property event fires and the caret
                        // changes shape at once.
                        PHighlightedTextArea.this.setInsertMode(!PHighlightedTextArea.this.insertMode);
                        break;

                    default:
                        handled = false;
                }

                // A handled key is consumed and leaves the caret solid and scrolled into view;
                // unhandled keys go on to the KEY_TYPED check and to super.
                if (handled) {
                    e.consume();
                    PHighlightedTextArea.this.caretVisible = true;
                    PHighlightedTextArea.this.keepCaretVisible = true;
                    PHighlightedTextArea.this.scrollToCaret();
                }
            }

            if (e.getID() == KeyEvent.KEY_TYPED) {
                char ch = e.getKeyChar();

                // Accepts printable ASCII from space to '~' plus carriage return, newline and tab,
                // and only while no Alt, Ctrl, Meta or AltGr key is held, so shortcuts reach other
                // handlers. A matching character is consumed even when the area is not editable.
                if (((ch >= ' ' && ch <= '~') || ch == '\r' || ch == '\n' || ch == '\t') && !e.isAltDown() && !e.isControlDown() && !e.isMetaDown() && !e.isAltGraphDown()) {
                    if (PHighlightedTextArea.this.editable) {
                        int caretPositionOffset = PHighlightedTextArea.this.selection.getCaretPositionOffset();
                        int selectionStartOffset = PHighlightedTextArea.this.selection.getSelectionStartOffset();
                        int selectionEndOffset = PHighlightedTextArea.this.selection.getSelectionEndOffset();

                        // After the filter above, ch is below 128, so it is a valid index into
                        // CHARACTER_STRINGS.
                        String string = CHARACTER_STRINGS[ch];

                        // A selection is replaced by the character; otherwise insert mode inserts
                        // it at the caret and overwrite mode replaces the one character there.
                        if (selectionStartOffset != selectionEndOffset) {
                            PHighlightedTextArea.this.document.replace(selectionStartOffset, selectionEndOffset - selectionStartOffset, string, false);
                        }
                        else if (PHighlightedTextArea.this.insertMode) {
                            PHighlightedTextArea.this.document.insertString(selectionStartOffset, string, true);
                        }
                        else {
                            PHighlightedTextArea.this.document.replace(selectionStartOffset, string.length(), string, true);
                        }

                        // The start is read again from the triplet after the edit, not taken from
                        // the offset captured above, and the caret collapses onto it.
                        selectionStartOffset = PHighlightedTextArea.this.selection.getSelectionStartOffset();
                        PHighlightedTextArea.this.select(selectionStartOffset, selectionStartOffset, selectionStartOffset);
                        PHighlightedTextArea.this.caretVisible = true;
                        PHighlightedTextArea.this.keepCaretVisible = true;

                        PHighlightedTextArea.this.recalculateSizes();
                        PHighlightedTextArea.this.scrollToCaret();
                    }

                    e.consume();
                }
            }

            // Tab is consumed whether pressed, typed or released, so nothing after this handler
            // acts on it.
            if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyChar() == '\t') {
                e.consume();
            }

            // Reset before passing the event to super, so edits made by key listeners notified
            // there are resized through textValueChanged.
            PHighlightedTextArea.this.supressReaction = false;
            super.processKeyEvent(e);
        }

        /**
         * A popup trigger focuses the area and, if there is no selection, moves the caret to the
         * pointer before showing the menu, so an existing selection survives for menu actions. A
         * left press places the caret, or extends the selection when Shift is held, and multiple
         * clicks then select a word or a line.
         */
        protected void processMouseEvent(MouseEvent e) {
            if (!PHighlightedTextArea.this.isEnabled()) {
                return;
            }

            boolean passedToSuper = false;
            if (PHighlightedTextArea.this.popupMenu != null && e.isPopupTrigger()) {
                if (!this.hasFocus()) {
                    this.requestFocus();
                }

                if (PHighlightedTextArea.this.selection.getSelectionDotOffset() == PHighlightedTextArea.this.selection.getSelectionMarkOffset()) {
                    int offset = PHighlightedTextArea.this.document.coordinateToOffset(PHighlightedTextArea.this.viewToModel(e.getX(), e.getY()));
                    PHighlightedTextArea.this.select(offset, offset, offset);
                }

                int x = e.getX();
                int y = e.getY();
                Point componentLocation = this.getLocationOnScreen();
                Dimension screenSize = TOOLKIT.getScreenSize();
                Dimension preferredSize = PHighlightedTextArea.this.popupMenu.getPreferredSize();

                if (componentLocation.x + x + preferredSize.width > screenSize.width) {
                    x -= preferredSize.width;
                }

                if (componentLocation.y + y + preferredSize.height > screenSize.height) {
                    y -= preferredSize.height;
                }

                //first consume our event, then pass it to the ancestor
                e.consume();
                passedToSuper = true;
                super.processMouseEvent(e);

                PHighlightedTextArea.this.popupMenu.show(this, x, y);
                this.repaint();
            }
            else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                    if (!this.hasFocus()) {
                        this.requestFocus();
                    }

                    int offset = PHighlightedTextArea.this.document.coordinateToOffset(PHighlightedTextArea.this.viewToModel(e.getX(), e.getY()));

                    if (e.isShiftDown()) {
                        PHighlightedTextArea.this.select(offset, NO_CHANGE, offset);
                    }
                    else {
                        PHighlightedTextArea.this.select(offset, offset, offset);
                    }

                    PHighlightedTextArea.this.caretVisible = true;
                    PHighlightedTextArea.this.keepCaretVisible = true;
                    PHighlightedTextArea.this.scrollToCaret();

                    e.consume();
                }

                // Even click counts (2, 4, ...) select the word around the pointer with the caret
                // at its end; odd counts from 3 up select the whole line with the caret at its
                // start. The press handler has already placed the caret for these clicks.
                if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() > 1) {
                    if (e.getClickCount() % 2 == 0) {
                        int[] wordBounds = PHighlightedTextArea.this.document.getWordBounds(PHighlightedTextArea.this.document.coordinateToOffset(PHighlightedTextArea.this.viewToModel(e.getX(), e.getY())));
                        PHighlightedTextArea.this.select(wordBounds[0], wordBounds[1], wordBounds[1]);
                    }
                    else {
                        int line = PHighlightedTextArea.this.viewToModel(e.getX(), e.getY()).y;
                        int offset = PHighlightedTextArea.this.document.coordinateToOffset(0, line);
                        PHighlightedTextArea.this.select(offset, PHighlightedTextArea.this.document.coordinateToOffset(Integer.MAX_VALUE, line), offset);
                    }

                    PHighlightedTextArea.this.caretVisible = true;
                    PHighlightedTextArea.this.keepCaretVisible = true;
                    PHighlightedTextArea.this.scrollToCaret();

                    e.consume();
                }
            }

            if (!passedToSuper) {
                super.processMouseEvent(e);
            }
        }

        /**
         * Dragging moves the dot and caret to the pointer and keeps the mark set by the press,
         * which allows drag selection in either direction.
         */
        protected void processMouseMotionEvent(MouseEvent e) {
            if (!PHighlightedTextArea.this.isEnabled()) {
                return;
            }

            if (e.getID() == MouseEvent.MOUSE_DRAGGED && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                int offset = PHighlightedTextArea.this.document.coordinateToOffset(PHighlightedTextArea.this.viewToModel(e.getX(), e.getY()));
                PHighlightedTextArea.this.select(offset, NO_CHANGE, offset);

                PHighlightedTextArea.this.caretVisible = true;
                PHighlightedTextArea.this.keepCaretVisible = true;
                PHighlightedTextArea.this.scrollToCaret();

                e.consume();
            }

            super.processMouseMotionEvent(e);
        }

    }

}
