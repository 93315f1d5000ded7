/*
 * Checks that PSwingUtilities.revalidateImmediately lays out a newly added child at once, so it
 * fills the 120×80 BorderLayout panel without waiting for the event queue. It also checks that
 * paintWindowImmediately paints the child exactly once. The last two calls pass components that
 * are in no window and must return without throwing.
 */
package edu.princeton.swing;

import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * Job 17: validating and painting at once.
 */
public class PSwingUtilitiesTest {

    @Test
    public void validatesAndPaintsTheWindowAtOnce() throws Exception {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(120, 80));
        final JFrame frame = Gui.show(panel);
        final int[] paints = new int[1];
        try {
            Gui.onEdt(new Gui.Block() {
                public void run() {
                    JPanel child = new JPanel() {
                        protected void paintComponent(Graphics g) {
                            paints[0]++;
                        }
                    };
                    panel.add(child);
                    PSwingUtilities.revalidateImmediately(child);
                    assertEquals(new Dimension(120, 80), child.getSize());

                    // The counter is cleared so that only the paint done by the next call is
                    // counted.
                    paints[0] = 0;
                    PSwingUtilities.paintWindowImmediately(child);
                    assertEquals(1, paints[0]);

                    PSwingUtilities.revalidateImmediately(new JPanel());
                    PSwingUtilities.paintWindowImmediately(new JPanel());
                }
            });
        } finally {
            Gui.dispose(frame);
        }
    }
}
