/*
 * Drives a PList and a PWrappedList in real frames. Listeners are set up on the event thread
 * through Gui.onEdt, Gui.idle is called between steps, real input is sent with Gui.key and
 * Gui.click, and the frame is disposed in finally. The first test checks that the selection mode
 * decides whether select all works, through the method, popup item 3 and the menu shortcut, and
 * that a double click fires the clicked item as the action command. The second checks that a long
 * item wraps to the list's width.
 */
package edu.princeton.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.junit.Test;

/**
 * Job 10: PList's double-click action, select all and its selection model; job 11: PWrappedList.
 */
public class PListTest {

    @Test
    public void selectionModeDecidesSelectAllAndDoubleClickFiresTheValue() throws Exception {
        final PList list = new PList(new Object[] {"one", "two", "three"});
        final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        final List<String> commands = new ArrayList<String>();
        JFrame frame = Gui.show(list);
        try {
            Gui.onEdt(new Gui.Block() {
                public void run() {
                    assertTrue(list.getSelectionModel() instanceof DefaultPropertiedListSelectionModel);
                    ((PropertiedListSelectionModel) list.getSelectionModel()).addPropertyChangeListener(new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent e) {
                            events.add(e);
                        }
                    });
                    list.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            commands.add(e.getActionCommand());
                        }
                    });
                    // Focus is requested so that the select-all shortcut sent later goes to the
                    // list.
                    list.requestFocusInWindow();
                }
            });
            Gui.idle();
            Gui.onEdt(new Gui.Block() {
                public void run() {
                    // In the default multiple-interval mode, popup item 3 is enabled and selectAll
                    // selects all three items.
                    assertTrue(list.getPopupMenu().getComponent(3).isEnabled());
                    list.selectAll();
                    assertEquals(3, list.getSelectedIndices().length);
                    list.clearSelection();

                    // Setting the mode the model already has fires no event. Only the change to
                    // SINGLE_SELECTION fires, as one "selectionMode" event that carries the old
                    // and new modes.
                    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    assertTrue(events.isEmpty());
                    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    assertEquals(1, events.size());
                    assertEquals("selectionMode", events.get(0).getPropertyName());
                    assertEquals(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, events.get(0).getOldValue());
                    assertEquals(ListSelectionModel.SINGLE_SELECTION, events.get(0).getNewValue());

                    // In single selection, canSelectAll is false, selectAll leaves the selection
                    // empty and popup item 3 is disabled.
                    assertFalse(list.canSelectAll());
                    list.selectAll();
                    assertTrue(list.isSelectionEmpty());
                    assertFalse(list.getPopupMenu().getComponent(3).isEnabled());
                    try {
                        list.setSelectionModel(new DefaultListSelectionModel());
                        fail();
                    } catch (IllegalArgumentException e) {
                        // PList takes only a PropertiedListSelectionModel
                    }
                }
            });
            // The shortcut key follows the list's rule too, not the look and feel's.
            Gui.key(list, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
            // The menu-shortcut A also left the selection empty in single-selection mode.
            assertTrue(list.isSelectionEmpty());
            Rectangle cell = list.getCellBounds(1, 1);
            // A single click and then a click with count 2 on cell 1 fire exactly one action,
            // whose command is the item's value "two"; the single click fires nothing.
            Gui.click(list, cell.x + 5, cell.y + 3, 1, 0);
            Gui.click(list, cell.x + 5, cell.y + 3, 2, 0);
            assertEquals(1, commands.size());
            assertEquals("two", commands.get(0));
        } finally {
            Gui.dispose(frame);
        }
    }

    @Test
    public void wrappedListWrapsLongItemsAtItsWidth() throws Exception {
        final PWrappedList list = new PWrappedList(new Object[] {
                "short", "a long item of many words that cannot fit on one line of a narrow list"});
        JScrollPane pane = new JScrollPane(list);
        // At 150 pixels wide the long item cannot fit on one line. It must take the full list
        // width and at least three times the height of the one-line cell.
        pane.setPreferredSize(new Dimension(150, 300));
        JFrame frame = Gui.show(pane);
        try {
            Gui.idle();
            Gui.onEdt(new Gui.Block() {
                public void run() {
                    Rectangle shortCell = list.getCellBounds(0, 0);
                    Rectangle longCell = list.getCellBounds(1, 1);
                    assertEquals(list.getWidth(), longCell.width);
                    assertTrue(longCell.height >= 3 * shortCell.height);
                }
            });
        } finally {
            Gui.dispose(frame);
        }
    }
}
