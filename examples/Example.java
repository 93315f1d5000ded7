/*
 * Builds one window on the Swing event thread that shows the library's components together. A
 * highlighted text area uses a document that gives digits their own style and draws a marker at
 * column 30. A text field, a tristate check box and a hyperlink sit stacked on the right, and the
 * field and link print to standard output when used. A scrolled plain text area, list and tree
 * share a row along the bottom.
 */
import edu.princeton.swing.PHighlightedTextArea;
import edu.princeton.swing.PHyperlink;
import edu.princeton.swing.PList;
import edu.princeton.swing.PTextArea;
import edu.princeton.swing.PTextField;
import edu.princeton.swing.PTree;
import edu.princeton.swing.PTristateCheckBox;
import edu.princeton.swing.text.HighlightStyle;
import edu.princeton.swing.text.HighlightedDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The library's example: one window holding its components.
 */
public class Example {

    /** Digits get style 1, everything else style 0. */
    static class DigitDocument extends HighlightedDocument {
        DigitDocument(String text) {
            // Loads the text at construction, so the area opens already showing it.
            setText(text);
        }

        public int getStyleCount() {
            return 2;
        }

        public int getTabSize() {
            return 4;
        }

        protected void assignStyles() {
            // Writes one style byte for each of the first charCount characters; in "Order 66", the
            // two 6s get style 1 and the other characters get 0.
            for (int ctr = 0; ctr < charCount; ctr++) {
                charStyles[ctr] = (byte) (Character.isDigit(chars[ctr]) ? 1 : 0);
            }
        }
    }

    public static void main(String[] args) {
        // Every component is created and shown inside invokeLater, so all Swing work runs on the
        // event dispatch thread and not on the main thread.
        SwingUtilities.invokeLater(() -> {
            PHighlightedTextArea area = new PHighlightedTextArea(
                    new DigitDocument("Order 66 shipped 3 boxes\nof 12 items on day 7."), 6, 40);
            // Style indices 0 and 1 match the two values assignStyles writes, so digits paint red
            // and other text dark grey.
            area.setStyle(new HighlightStyle(Color.darkGray, false, false), 0);
            area.setStyle(new HighlightStyle(Color.red, true, false), 1);
            area.setColumnMarkers(new int[] {30});

            PTextField field = new PTextField("Type, then press Enter", 20);
            field.addActionListener(e -> System.out.println("Entered: " + e.getActionCommand()));
            PTristateCheckBox box = new PTristateCheckBox("Tristate", false, true);
            PHyperlink link = new PHyperlink("A hyperlink");
            link.addActionListener(e -> System.out.println("Hyperlink clicked"));

            // Zero rows and one column lets any number of controls stack vertically.
            JPanel controls = new JPanel(new GridLayout(0, 1));
            controls.add(field);
            controls.add(box);
            controls.add(link);

            // One row and zero columns places the three scroll panes side by side.
            JPanel lists = new JPanel(new GridLayout(1, 0));
            lists.add(new JScrollPane(new PTextArea("A plain text area", 4, 15)));
            lists.add(new JScrollPane(new PList(new Object[] {"One", "Two", "Three"})));
            lists.add(new JScrollPane(new PTree(new Object[] {"Apple", "Banana", "Cherry"})));

            JFrame frame = new JFrame("edu.princeton.swing example");
            frame.add(area, BorderLayout.CENTER);
            frame.add(controls, BorderLayout.EAST);
            frame.add(lists, BorderLayout.SOUTH);
            // Closing the window ends the program.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
