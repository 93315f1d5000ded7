package edu.princeton.swing;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JComponent;

/**
 * A panel which is transparent.
 */
public class PTransparentPanel extends JComponent {

    /**
     * Creates a transparent panel with its internal double buffer
     * enabled. The layout will initially be set to the given layout.
     */
    public PTransparentPanel(LayoutManager layout) {
        // A non-opaque component makes Swing paint whatever lies behind it first.
        this.setOpaque(false);
        this.setDoubleBuffered(true);
        this.setLayout(layout);
    }
    
    /**
     * Creates a transparent panel with its internal double buffer
     * enabled. The layout will initially be set to <code>FlowLayout</code>.
     */
    public PTransparentPanel() {
        this(new FlowLayout());
    }
}
