/*
 * Checks that PSpacer reports one size as its minimum, preferred and maximum size and refuses any
 * side that is zero or negative. It also checks that PTransparentPanel is not opaque, lays out its
 * children and does not fill its background when painted, even with a blue background set.
 */
package edu.princeton.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * Job 16: PSpacer's one fixed size, and PTransparentPanel's layout without a background.
 */
public class PSpacerTest {

    @Test
    public void spacerHoldsOnePositiveSize() {
        PSpacer spacer = new PSpacer(4, 7);
        Dimension size = new Dimension(4, 7);
        assertEquals(size, spacer.getMinimumSize());
        assertEquals(size, spacer.getPreferredSize());
        assertEquals(size, spacer.getMaximumSize());
        // Each pair has a zero or negative side, and each must make the constructor throw
        // IllegalArgumentException.
        int[][] refused = {{0, 5}, {5, 0}, {-1, 5}};
        for (int ctr = 0; ctr < refused.length; ctr++) {
            try {
                new PSpacer(refused[ctr][0], refused[ctr][1]);
                throw new AssertionError();
            } catch (IllegalArgumentException e) {
                // refused
            }
        }
    }

    @Test
    public void transparentPanelLaysOutChildrenOverWhatLiesBehind() throws Exception {
        Gui.onEdt(new Gui.Block() {
            public void run() {
                PTransparentPanel panel = new PTransparentPanel();
                panel.setBackground(Color.blue);
                panel.add(new JLabel("label"));
                panel.add(new PSpacer(10, 10));
                panel.setSize(200, 50);
                panel.doLayout();
                assertFalse(panel.isOpaque());
                assertEquals(10, panel.getComponent(1).getHeight());

                // The image is filled red first. If the corner pixel is still red after the panel
                // paints, the blue background was not filled.
                BufferedImage image = new BufferedImage(200, 50, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(Color.red);
                g.fillRect(0, 0, 200, 50);
                panel.paint(g);
                assertEquals(Color.red.getRGB(), image.getRGB(199, 49));
            }
        });
    }
}
