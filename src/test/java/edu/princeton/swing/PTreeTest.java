/*
 * Builds a tree of root, folder (which holds "hidden") and leaf, shows it, and checks that a
 * double click on a row fires that node's text as the action command and that select all takes
 * only the visible rows. It then swaps in a plain DefaultTreeSelectionModel and sets single
 * selection on it after the swap. The tree must still follow the mode: canSelectAll, popup item 3
 * and selectAll all refuse.
 */
package edu.princeton.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeSelectionModel;

import org.junit.Test;

/**
 * Job 12: PTree's double-click action, select all and a replaced selection model.
 */
public class PTreeTest {

    @Test
    public void doubleClickFiresTheNodeAndSelectAllTakesTheVisibleRows() throws Exception {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode folder = new DefaultMutableTreeNode("folder");
        folder.add(new DefaultMutableTreeNode("hidden"));
        root.add(folder);
        root.add(new DefaultMutableTreeNode("leaf"));
        final PTree tree = new PTree(root);
        final List<String> commands = new ArrayList<String>();
        JFrame frame = Gui.show(tree);
        try {
            Gui.onEdt(new Gui.Block() {
                public void run() {
                    tree.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            commands.add(e.getActionCommand());
                        }
                    });
                    tree.requestFocusInWindow();
                }
            });
            Gui.idle();
            // The folder starts collapsed, so the visible rows are root (0), folder (1) and leaf
            // (2); row 2 is "leaf".
            Rectangle row = tree.getRowBounds(2);
            Gui.click(tree, row.x + 5, row.y + 3, 1, 0);
            Gui.click(tree, row.x + 5, row.y + 3, 2, 0);
            assertEquals(1, commands.size());
            assertEquals("leaf", commands.get(0));

            Gui.onEdt(new Gui.Block() {
                public void run() {
                    tree.selectAll();
                    // 3 counts root, folder and leaf; "hidden" lies in the collapsed folder and is
                    // not selected.
                    assertEquals(3, tree.getSelectionCount());

                    // A plain tree selection model is taken, and its mode still reaches the popup.
                    assertTrue(tree.getPopupMenu().getComponent(3).isEnabled());
                    DefaultTreeSelectionModel model = new DefaultTreeSelectionModel();
                    tree.setSelectionModel(model);
                    // The mode changes on the model after it is installed, so the tree has to
                    // notice changes made on the model itself, not only ones made through the
                    // tree.
                    model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
                    assertFalse(tree.canSelectAll());
                    assertFalse(tree.getPopupMenu().getComponent(3).isEnabled());
                    tree.selectAll();
                    assertEquals(0, tree.getSelectionCount());
                }
            });
        } finally {
            Gui.dispose(frame);
        }
    }
}
