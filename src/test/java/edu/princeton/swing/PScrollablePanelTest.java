/*
 * Tests PScrollablePanel's answers as a Scrollable: whether it tracks the viewport's width and
 * height under each tracking policy, and the unit and block steps it returns. When a Scrollable
 * child lies just past the visible rectangle in the scroll direction, the panel hands the step to
 * that child; otherwise the step comes from the visible extent. Child returns numbers built from
 * the rectangle it receives, so each assert shows which rectangle the panel passed to it.
 */
package edu.princeton.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.Test;

/**
 * Job 15: PScrollablePanel's tracking policies and the scroll steps it hands to a Scrollable child.
 */
public class PScrollablePanelTest {

    /** A Scrollable child whose steps tell where it was asked from. */
    static class Child extends JComponent implements Scrollable {
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            // A result of 1100 means the child got y = -100, which is the panel's visible
            // rectangle moved into the coordinates of a child at y = 100.
            return 1000 - visibleRect.y;
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // The same trick on x: 2000 means x = 0 (a child at x = 0), and 2100 means x = -100 (a
            // child at x = 100).
            return 2000 - visibleRect.x;
        }

        public boolean getScrollableTracksViewportWidth() {
            return false;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }

    @Test
    public void followsTrackingPoliciesInAViewport() throws Exception {
        Gui.onEdt(new Gui.Block() {
            public void run() {
                PScrollablePanel panel = new PScrollablePanel();
                panel.setPreferredSize(new Dimension(100, 400));
                JScrollPane pane = new JScrollPane(panel);
                pane.getViewport().setSize(200, 200);
                assertTrue(panel.getScrollableTracksViewportWidth());
                assertFalse(panel.getScrollableTracksViewportHeight());
                panel.setWidthTrackingPolicy(PScrollablePanel.TRACKING_POLICY_NEVER);
                panel.setHeightTrackingPolicy(PScrollablePanel.TRACKING_POLICY_ALWAYS);
                assertFalse(panel.getScrollableTracksViewportWidth());
                assertTrue(panel.getScrollableTracksViewportHeight());
                try {
                    panel.setWidthTrackingPolicy((byte) 3);
                    throw new AssertionError();
                } catch (IllegalArgumentException e) {
                    // only the three policies are taken
                }
                assertFalse(new PScrollablePanel().getScrollableTracksViewportHeight());
            }
        });
    }

    @Test
    public void handsStepsToAScrollableChildAtTheEdge() throws Exception {
        Gui.onEdt(new Gui.Block() {
            public void run() {
                // The null layout keeps the bounds set below. The child below starts at y = 100
                // and the child to the right at x = 100, both just past the 99×99 visible
                // rectangle.
                PScrollablePanel panel = new PScrollablePanel(null);
                panel.setSize(300, 300);
                Child below = new Child();
                below.setBounds(0, 100, 300, 50);
                panel.add(below);
                Child right = new Child();
                right.setBounds(100, 0, 50, 100);
                panel.add(right);

                Rectangle visible = new Rectangle(0, 0, 99, 99);
                assertEquals(1000 + 100, panel.getScrollableUnitIncrement(visible, SwingConstants.VERTICAL, 1));
                // The panel moves a copy of the rectangle for the child and leaves the caller's
                // rectangle unchanged.
                assertEquals(new Rectangle(0, 0, 99, 99), visible);
                assertEquals(2000 - 0, panel.getScrollableBlockIncrement(visible, SwingConstants.VERTICAL, 1));
                assertEquals(2000 + 100, panel.getScrollableBlockIncrement(visible, SwingConstants.HORIZONTAL, 1));
                // No child lies above or to the left, so the panel answers alone. 9 matches 99 /
                // 10 in integer division, and the block step of 99 is the full visible width.
                assertEquals(9, panel.getScrollableUnitIncrement(visible, SwingConstants.VERTICAL, -1));
                assertEquals(99, panel.getScrollableBlockIncrement(visible, SwingConstants.HORIZONTAL, -1));
            }
        });
    }

    @Test
    public void aGapOfTheLayoutStepsByTheVisibleExtent() throws Exception {
        // A one-column grid with a 20-pixel gap between the labels, so a step can start in a gap
        // rather than at a child.
        final PScrollablePanel panel = new PScrollablePanel(new GridLayout(0, 1, 0, 20));
        for (int ctr = 0; ctr < 40; ctr++) {
            panel.add(new JLabel("label " + ctr));
        }
        final JScrollPane pane = new JScrollPane(panel);
        pane.setPreferredSize(new Dimension(200, 200));
        JFrame frame = Gui.show(pane);
        try {
            Gui.onEdt(new Gui.Block() {
                public void run() {
                    // For a visible height of 154, the unit step is 154 / 10 = 15 and the block
                    // step is the full 154.
                    Rectangle visible = new Rectangle(0, 0, 200, 154);
                    assertEquals(15, panel.getScrollableUnitIncrement(visible, SwingConstants.VERTICAL, 1));
                    assertEquals(154, panel.getScrollableBlockIncrement(visible, SwingConstants.VERTICAL, 1));
                }
            });
            // Clicking the down arrow of the vertical bar once must scroll from the top by one
            // tenth of the viewport's height.
            for (Component button : pane.getVerticalScrollBar().getComponents()) {
                if (button instanceof BasicArrowButton && ((BasicArrowButton) button).getDirection() == SwingConstants.SOUTH) {
                    Gui.click(button, 2, 2, 1, 0);
                }
            }
            assertEquals(pane.getViewport().getExtentSize().height / 10, pane.getViewport().getViewPosition().y);
        } finally {
            Gui.dispose(frame);
        }
    }
}
