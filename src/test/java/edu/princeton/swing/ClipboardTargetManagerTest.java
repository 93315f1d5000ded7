/*
 * Drives one window holding five clipboard targets with a real Robot, so focus, key bindings and
 * popup triggers all go through the platform. The steps run in a fixed order, because each click
 * moves the focus to a new target and the shared actions act on whichever target has it. The test
 * copies a two-item list selection and uses select-all, cut and paste by shortcut in the
 * highlighted area. It then checks which popup items are enabled in an editable and a read-only
 * field and in a tree, opens the area's popup from its gutter, and cuts in the plain area. The
 * frame is disposed in finally, even when an assertion fails.
 */
package edu.princeton.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GridLayout;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.junit.Test;

/**
 * Job 4: the clipboard on every target, from the shortcut keys and from the popup menu, with real
 * keys and clicks.
 */
public class ClipboardTargetManagerTest {
    private PHighlightedTextArea area;
    private PTextField field;
    private PTextArea textArea;
    private PList list;
    private PTree tree;

    /**
     * Reads the enabled state of the first four popup items, in the order the default menu adds
     * them: Cut, Copy, Paste, Select All.
     */
    private static boolean[] enabledItems(JPopupMenu menu) {
        boolean[] answer = new boolean[4];
        for (int ctr = 0; ctr < 4; ctr++) {
            answer[ctr] = ((JMenuItem) menu.getComponent(ctr)).isEnabled();
        }
        return answer;
    }

    /**
     * Hides the menu on the event thread so that the next robot click reaches the component and
     * not the open popup.
     */
    private static void hide(final JPopupMenu menu) throws Exception {
        Gui.onEdt(new Gui.Block() {
            public void run() {
                menu.setVisible(false);
            }
        });
    }

    @Test
    public void shortcutKeysAndPopupMenusActOnTheFocusedTarget() throws Exception {
        // Declared final so that the anonymous block can fill it on the event thread.
        final JPanel panel = new JPanel(new GridLayout(0, 1));
        Gui.onEdt(new Gui.Block() {
            public void run() {
                area = new PHighlightedTextArea(4, 20);
                area.setText("alpha beta");
                field = new PTextField("field text");
                textArea = new PTextArea("area text");
                list = new PList(new Object[] {"one", "two", "three"});
                tree = new PTree(new Object[] {"leaf"});
                panel.add(area);
                panel.add(field);
                panel.add(textArea);
                panel.add(list);
                panel.add(tree);
            }
        });
        JFrame frame = Gui.show(panel);
        Robot robot = new Robot();
        // Puts 30 ms between robot events, and waitForIdle lets the frame finish appearing before
        // the first click.
        robot.setAutoDelay(30);
        robot.waitForIdle();
        try {
            // Copy from the list: two values joined by a newline.
            Gui.robotClick(robot, list, 5, list.getCellBounds(0, 0).y + 3, InputEvent.BUTTON1_DOWN_MASK);
            robot.keyPress(KeyEvent.VK_CONTROL);
            Gui.robotClick(robot, list, 5, list.getCellBounds(2, 2).y + 3, InputEvent.BUTTON1_DOWN_MASK);
            robot.keyRelease(KeyEvent.VK_CONTROL);
            Gui.robotShortcut(robot, KeyEvent.VK_C);
            assertEquals("one\nthree", Gui.clipboard());

            // Select all and cut in the highlighted area, then paste it back.
            Gui.robotClick(robot, area.getViewport().getView(), 30, 10, InputEvent.BUTTON1_DOWN_MASK);
            Gui.robotShortcut(robot, KeyEvent.VK_A);
            Gui.robotShortcut(robot, KeyEvent.VK_X);
            assertEquals("alpha beta", Gui.clipboard());
            // The cut empties the area, and the paste at 402 restores the text that the later
            // gutter-popup step copies.
            assertEquals("", area.getText());
            Gui.robotShortcut(robot, KeyEvent.VK_V);
            assertEquals("alpha beta", area.getText());

            // The text field's popup: all four items, then only Copy and Select All when read-only.
            Gui.robotClick(robot, field, 10, 5, InputEvent.BUTTON3_DOWN_MASK);
            assertTrue(field.getPopupMenu().isVisible());
            assertArrayEquals(new boolean[] {true, true, true, true}, enabledItems(field.getPopupMenu()));
            hide(field.getPopupMenu());
            // Makes the field read-only and selects its first five characters, "field"; Cut and
            // Paste should then be disabled, while Copy and Select All stay enabled.
            Gui.onEdt(new Gui.Block() {
                public void run() {
                    field.setEditable(false);
                    field.select(0, 5);
                }
            });
            Gui.robotClick(robot, field, 10, 5, InputEvent.BUTTON3_DOWN_MASK);
            assertArrayEquals(new boolean[] {false, true, false, true}, enabledItems(field.getPopupMenu()));
            ((JMenuItem) field.getPopupMenu().getComponent(1)).doClick();
            // Item 1 is Copy, so the clipboard now holds the selected word.
            assertEquals("field", Gui.clipboard());
            hide(field.getPopupMenu());

            // The tree's popup copies the selected node and cannot cut or paste.
            Gui.robotClick(robot, tree, tree.getRowBounds(0).x + 20, tree.getRowBounds(0).y + 3, InputEvent.BUTTON1_DOWN_MASK);
            Gui.robotClick(robot, tree, tree.getRowBounds(0).x + 20, tree.getRowBounds(0).y + 3, InputEvent.BUTTON3_DOWN_MASK);
            assertArrayEquals(new boolean[] {false, true, false, true}, enabledItems(tree.getPopupMenu()));
            ((JMenuItem) tree.getPopupMenu().getComponent(1)).doClick();
            assertEquals("leaf", Gui.clipboard());
            hide(tree.getPopupMenu());

            // A right-click in the gutter opens the area's popup, acting on its text.
            Gui.robotClick(robot, area.getRowHeader().getView(), 5, 10, InputEvent.BUTTON3_DOWN_MASK);
            assertTrue(area.getPopupMenu().isVisible());
            ((JMenuItem) area.getPopupMenu().getComponent(3)).doClick();
            ((JMenuItem) area.getPopupMenu().getComponent(1)).doClick();
            assertEquals("alpha beta", Gui.clipboard());
            hide(area.getPopupMenu());

            // The plain text area cuts with the shortcut key.
            Gui.robotClick(robot, textArea, 10, 5, InputEvent.BUTTON1_DOWN_MASK);
            Gui.robotShortcut(robot, KeyEvent.VK_A);
            Gui.robotShortcut(robot, KeyEvent.VK_X);
            assertEquals("area text", Gui.clipboard());
            assertEquals("", textArea.getText());
            // Confirms that the area's popup stays hidden after the later clicks and shortcuts
            // aimed at another target.
            assertFalse(area.getPopupMenu().isVisible());
        } finally {
            Gui.dispose(frame);
        }
    }
}
