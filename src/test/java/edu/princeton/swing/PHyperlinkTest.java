/*
 * Tests that a PHyperlink's inner label changes its foreground colour and underline border as
 * mouse events, enabling and the model's selected (visited) flag change its state, and that a
 * click fires the action listeners. Each test runs on the event thread through Gui.onEdt. create()
 * builds a link whose seven states all have different colours, so assertLook can tell the state
 * from the colour alone, and mouse() sends synthetic events straight to the label. The last test
 * paints the link into an image and counts pixels, which checks what is actually drawn rather than
 * the label's properties.
 */
package edu.princeton.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * Job 14: PHyperlink's colours per state, its action on a click and the visited state.
 */
public class PHyperlinkTest {
    /**
     * The colours differ only so the states can be told apart; in create() each is followed by its
     * underline flag, and the assertions expect exactly those pairs, such as HOVER with an
     * underline and VISITED without one.
     */
    private static final Color LINK = new Color(1, 1, 1);
    private static final Color HOVER = new Color(2, 2, 2);
    private static final Color DISABLED = new Color(3, 3, 3);
    private static final Color VISITED = new Color(4, 4, 4);
    private static final Color VISITED_HOVER = new Color(5, 5, 5);
    private static final Color VISITED_DISABLED = new Color(6, 6, 6);
    private static final Color ACTIVE = new Color(7, 7, 7);

    private PHyperlink link;
    private JLabel label;
    /**
     * Counts actionPerformed calls; JUnit makes a new instance per test, so each test starts at
     * zero.
     */
    private int actions;

    private void create() {
        link = new PHyperlink("link", null, LINK, false, HOVER, true, DISABLED, false, VISITED, false,
                VISITED_HOVER, true, VISITED_DISABLED, false, ACTIVE, true);
        link.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actions++;
            }
        });
        // The text label is child 0 of the link; events are sent to it and the assertions read its
        // foreground and border.
        label = (JLabel) link.getComponent(0);
    }

    private void mouse(int id) {
        // Each event is button 1 at (2, 2), inside the label, with a click count of 1.
        // dispatchEvent handles it at once, so the state can be checked on the next line.
        label.dispatchEvent(new MouseEvent(label, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
    }

    private void assertLook(Color color, boolean underlined) {
        assertEquals(color, label.getForeground());
        // Only a PHyperlink.UnderlineBorder counts as an underline; any other border, or none,
        // reads as not underlined.
        assertEquals(underlined, label.getBorder() instanceof PHyperlink.UnderlineBorder);
    }

    /**
     * Walks one full click: entering gives hover, pressing gives active, and releasing over the
     * link fires once and marks it visited, so the rollover colour becomes VISITED_HOVER. Exiting
     * then leaves VISITED, and disabling a visited link gives VISITED_DISABLED.
     */
    @Test
    public void clickFiresTheActionAndVisitsTheLinkWithAColourForEachState() throws Exception {
        Gui.onEdt(new Gui.Block() {
            public void run() {
                create();
                assertLook(LINK, false);
                mouse(MouseEvent.MOUSE_ENTERED);
                assertLook(HOVER, true);
                mouse(MouseEvent.MOUSE_PRESSED);
                assertLook(ACTIVE, true);
                mouse(MouseEvent.MOUSE_RELEASED);
                assertEquals(1, actions);
                assertTrue(link.isSelected());
                assertLook(VISITED_HOVER, true);
                mouse(MouseEvent.MOUSE_EXITED);
                assertLook(VISITED, false);
                link.setEnabled(false);
                assertLook(VISITED_DISABLED, false);
            }
        });
    }

    /**
     * Checks which state wins when several hold. Disabled beats rollover. Pressed stays ACTIVE
     * after the mouse leaves, and a release outside the link fires nothing and does not visit it.
     * Setting the model's selected flag directly also counts as visited.
     */
    @Test
    public void statesTakeDisabledThenPressedThenRolloverThenVisitedAndAReleaseOutsideDoesNothing() throws Exception {
        Gui.onEdt(new Gui.Block() {
            public void run() {
                create();
                mouse(MouseEvent.MOUSE_ENTERED);
                link.setEnabled(false);
                assertLook(DISABLED, false);
                link.setEnabled(true);

                mouse(MouseEvent.MOUSE_ENTERED);
                mouse(MouseEvent.MOUSE_PRESSED);
                assertLook(ACTIVE, true);
                mouse(MouseEvent.MOUSE_EXITED);
                assertLook(ACTIVE, true);
                mouse(MouseEvent.MOUSE_RELEASED);
                assertEquals(0, actions);
                assertFalse(link.isSelected());
                assertLook(LINK, false);

                link.getModel().setSelected(true);
                assertLook(VISITED, false);

                // The style constructor takes its colours from BLUE_STYLE, which gives pure blue
                // text and a border.
                PHyperlink blue = new PHyperlink("blue", null, PHyperlink.BLUE_STYLE);
                assertEquals(new Color(0, 0, 255), ((JLabel) blue.getComponent(0)).getForeground());
                assertNotNull(((JLabel) blue.getComponent(0)).getBorder());
            }
        });
    }

    /** Counts the pixels of a colour above the bottom row, where the underline lies. */
    private int textPixels(Color color) {
        // The image starts black. Only exact RGB matches count, so blended edge pixels are
        // ignored; a result above zero means some text was drawn in that colour.
        BufferedImage image = new BufferedImage(link.getWidth(), link.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        link.paint(g);
        g.dispose();
        int answer = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight() - 1; y++) {
                answer += (image.getRGB(x, y) == color.getRGB()) ? 1 : 0;
            }
        }
        return answer;
    }

    /**
     * The link is sized to its preferred size and laid out before painting, because an image of
     * zero width or height cannot be created. The default disabled text is grey (128, 128, 128);
     * after setDisabledColor the text is green. A visited, disabled link uses the visited-disabled
     * colour. Once it is unselected and enabled through the model, the default link colour is
     * plain blue.
     */
    @Test
    public void disabledTextIsPaintedInTheStateColour() throws Exception {
        Gui.onEdt(new Gui.Block() {
            public void run() {
                link = new PHyperlink("some link text");
                link.setSize(link.getPreferredSize());
                link.doLayout();
                link.setEnabled(false);
                assertTrue(textPixels(new Color(128, 128, 128)) > 0);
                link.setDisabledColor(new Color(0, 160, 0));
                link.setDisabledUnderline(true);
                assertTrue(textPixels(new Color(0, 160, 0)) > 0);
                link.setVisitedDisabledColor(VISITED_DISABLED);
                link.getModel().setSelected(true);
                assertTrue(textPixels(VISITED_DISABLED) > 0);
                link.setSelected(false);
                link.getModel().setEnabled(true);
                assertTrue(textPixels(Color.blue) > 0);
            }
        });
    }
}
