/*
 * Checks the third state of PTristateCheckBox. A box built with tristate on reports it through its
 * TristateButtonModel, paints different pixels from a plain checked box, and leaves that state
 * when clicked. A plain box starts unselected, fires a change event when tristate is set, and
 * toggles its selection on each click.
 */
package edu.princeton.swing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

/**
 * Job 13: the three states of PTristateCheckBox.
 */
public class PTristateCheckBoxTest {

    private static TristateButtonModel model(PTristateCheckBox box) {
        return (TristateButtonModel) box.getModel();
    }

    /**
     * Sizes the box to its preferred size, paints it into an RGB image and returns every pixel row
     * by row, so two boxes can be compared with Arrays.equals.
     */
    private static int[] paint(PTristateCheckBox box) {
        box.setSize(box.getPreferredSize());
        BufferedImage image = new BufferedImage(box.getWidth(), box.getHeight(), BufferedImage.TYPE_INT_RGB);
        box.paint(image.getGraphics());
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    public void nullStatePaintsThroughTheCompanionAndAClickLeavesIt() throws Exception {
        Gui.onEdt(new Gui.Block() {
            public void run() {
                // The two boxes differ only in their third argument, which the asserts show sets
                // the tristate flag.
                PTristateCheckBox tristate = new PTristateCheckBox("a", true, true);
                PTristateCheckBox checked = new PTristateCheckBox("a", true, false);
                assertTrue(model(tristate).isTristate());
                assertFalse(model(checked).isTristate());
                assertFalse(Arrays.equals(paint(tristate), paint(checked)));

                tristate.doClick();
                assertFalse(model(tristate).isTristate());

                PTristateCheckBox plain = new PTristateCheckBox("b");
                assertFalse(plain.isSelected());
                assertFalse(model(plain).isTristate());
                final boolean[] changed = new boolean[1];
                plain.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        changed[0] = true;
                    }
                });
                model(plain).setTristate(true);
                assertTrue(changed[0]);
                model(plain).setTristate(false);

                plain.doClick();
                assertTrue(plain.isSelected());
                plain.doClick();
                assertFalse(plain.isSelected());
            }
        });
    }
}
