/*
 * Static helpers that lay out or paint at once instead of waiting for Swing's queued revalidate
 * and repaint. revalidateImmediately validates the nearest JComponent ancestor that is a validate
 * root, and paintWindowImmediately paints the enclosing Window. Both walk up from the given
 * component, which counts as its own ancestor, and do nothing when no such ancestor exists.
 */
package edu.princeton.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JComponent;

public abstract class PSwingUtilities {
	public static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
	
	public static void revalidateImmediately(Component component) {
		while (component != null && (!(component instanceof JComponent) || !((JComponent) component).isValidateRoot())) {
			component = component.getParent();
		}
		if(component != null) {
			component.validate();
		}
	}
	
	public static void paintWindowImmediately(Component component) {
		while (component != null && !(component instanceof Window)) {
			component = component.getParent();
		}
		if (component != null) {
			if (component instanceof JComponent) {
				((JComponent) component).paintImmediately(0,0,component.getWidth(),component.getHeight());
			} else {
				Graphics g = component.getGraphics();
				component.paint(g);
				if (g != null) {
					g.dispose();
				}
			}
		}
	}
}
