/*
 * A transparent component whose minimum, preferred and maximum sizes all equal the given size, so
 * layouts treat it as fixed empty space; a zero or negative width or height throws
 * IllegalArgumentException.
 */
package edu.princeton.swing;

import java.awt.Dimension;

import javax.swing.JComponent;

public class PSpacer extends JComponent {
	
	public PSpacer(int width, int height) {
		this(new Dimension(width,height));
	}
	
	public PSpacer(Dimension dimension) {
		super();
		if (dimension.width > 0 && dimension.height >0) {
			this.setOpaque(false);
			this.setMinimumSize(dimension);
			this.setPreferredSize(dimension);
			this.setMaximumSize(dimension);
		} else {
			throw new IllegalArgumentException();
		}
	}
}
