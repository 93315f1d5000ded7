/*
 * PScrollablePanel is a JPanel that implements Scrollable for use inside a JViewport. Scroll
 * increments are handed to a Scrollable child lying just beyond the visible area in the scroll
 * direction, so scrolling into that child moves by its own steps. With no such child, a unit is a
 * tenth of the visible extent and a block is the whole extent. Width and height each have a
 * tracking policy that decides whether the viewport stretches the panel. The preferred viewport
 * size falls back to the panel's preferred size until one is set, and setters fire property
 * changes only on real changes.
 */
package edu.princeton.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class PScrollablePanel extends JPanel implements Scrollable {
	/**
	 * Tracking policies: never follow the viewport, follow it only when the viewport is larger
	 * than the preferred size, or always follow it.
	 */
	public static final byte TRACKING_POLICY_NEVER = 0;
	public static final byte TRACKING_POLICY_IF_WILL_EXPAND = 1;
	public static final byte TRACKING_POLICY_ALWAYS = 2;
	
	/**
	 * Null means getPreferredScrollableViewportSize falls back to getPreferredSize.
	 */
	private Dimension preferredScrollableViewportSize;
	private byte widthTrackingPolicy;
	private byte heightTrackingPolicy;
	
	public PScrollablePanel() {
		super();
		this.initPanel();
	}
	
	public PScrollablePanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		this.initPanel();
	}
	
	 public PScrollablePanel(LayoutManager layout) {
	 	super(layout);
	 	this.initPanel();
	 }
	
	 public PScrollablePanel(LayoutManager layout, boolean isDoubleBuffered) {
	 	super(layout,isDoubleBuffered);
	 	this.initPanel();
	 }
	 
	 private void initPanel() {
	 	this.preferredScrollableViewportSize = null;
	 	this.widthTrackingPolicy = TRACKING_POLICY_IF_WILL_EXPAND;
	 	this.heightTrackingPolicy = TRACKING_POLICY_IF_WILL_EXPAND;
	 }
	 
	 public Dimension getPreferredScrollableViewportSize() {
	 	if (this.preferredScrollableViewportSize == null) {
	 		return this.getPreferredSize();
	 	}
	 	return this.preferredScrollableViewportSize;
	 }
	 
	 /**
	  * Returns the stored value, which may be null, unlike getPreferredScrollableViewportSize.
	  */
	 public Dimension getActualPreferredScrollableViewportSize() {
	 	return this.preferredScrollableViewportSize;
	 }
	 
	 public void setPreferredScrollableViewportSize(Dimension preferredScrollableViewportSize) {
	 	if (this.preferredScrollableViewportSize != preferredScrollableViewportSize && (preferredScrollableViewportSize==null || !preferredScrollableViewportSize.equals(this.preferredScrollableViewportSize))) {
	 		Dimension oldValue = this.preferredScrollableViewportSize;
	 		this.preferredScrollableViewportSize = preferredScrollableViewportSize;
	 		this.firePropertyChange("preferredScrollableViewportSize",oldValue,preferredScrollableViewportSize);
	 	}
	 }
	 
	 public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
	 	
	 	Component component = null;
	 	
	 	// Probes the point one pixel past the edge being scrolled toward, at the middle of that
	 	// edge; for example, scrolling down through a 300 by 200 view at (0,100) probes (150,301).
	 	if (orientation == SwingConstants.VERTICAL) {
	 		if (direction < 0) {
	 			component = this.getComponentAt(visibleRect.x + visibleRect.width/2,visibleRect.y-1);
	 		} else {
	 			component = this.getComponentAt(visibleRect.x + visibleRect.width/2,visibleRect.y + visibleRect.height + 1);
	 		}
	 	} else {
	 		if (direction < 0) {
	 			component = this.getComponentAt(visibleRect.x -1, visibleRect.y + visibleRect.height/2);
	 		} else {
		 		component = this.getComponentAt(visibleRect.x + visibleRect.width + 1, visibleRect.y + visibleRect.height/2);
		 	}
	 	}
	 	// With no Scrollable child there, or only the panel itself, one unit is a tenth of the
	 	// visible extent: a 250-pixel-high view scrolls 25 pixels per vertical unit.
	 	if (component == null || component == this || !(component instanceof Scrollable)) {
	 		if (orientation == SwingConstants.VERTICAL) {
	 			return visibleRect.height / 10;
	 		} else {
	 			return visibleRect.width / 10;
	 		}
	 	}
	 	Scrollable scrollable = (Scrollable) component;
	 	int x = component.getX();
	 	int y = component.getY();
	 	// The child expects the visible rectangle in its own coordinates. The caller's rectangle
	 	// is shifted by the child's position and shifted back afterwards, because it is changed in
	 	// place.
	 	visibleRect.x -= x;
	 	visibleRect.y -= y;
	 	int answer = scrollable.getScrollableUnitIncrement(visibleRect,orientation,direction);
	 	visibleRect.x += x;
	 	visibleRect.y += y;
	 	return answer;
	}
	
	/**
	 * Probes the same way as the unit increment, but with no Scrollable child a block is the whole
	 * visible width or height.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
	 	
	 	Component component = null;
	 	
	 	if (orientation == SwingConstants.VERTICAL) {
	 		if (direction < 0) {
	 			component = this.getComponentAt(visibleRect.x + visibleRect.width/2,visibleRect.y-1);
	 		} else {
	 			component = this.getComponentAt(visibleRect.x + visibleRect.width/2,visibleRect.y + visibleRect.height + 1);
	 		}
	 	} else {
	 		if (direction < 0) {
	 			component = this.getComponentAt(visibleRect.x -1, visibleRect.y + visibleRect.height/2);
	 		} else {
		 		component = this.getComponentAt(visibleRect.x + visibleRect.width + 1, visibleRect.y + visibleRect.height/2);
		 	}
	 	}
	 	if (component == null || component == this || !(component instanceof Scrollable)) {
	 		if (orientation == SwingConstants.VERTICAL) {
	 			return visibleRect.height;
	 		} else {
	 			return visibleRect.width;
	 		}
	 	}
	 	Scrollable scrollable = (Scrollable) component;
	 	int x = component.getX();
	 	int y = component.getY();
	 	visibleRect.x -= x;
	 	visibleRect.y -= y;
	 	int answer = scrollable.getScrollableBlockIncrement(visibleRect,orientation,direction);
	 	visibleRect.x += x;
	 	visibleRect.y += y;
	 	return answer;
	}
	
	public byte getWidthTrackingPolicy() {
		return this.widthTrackingPolicy;
	}
	
	public void setWidthTrackingPolicy(byte widthTrackingPolicy) {
		// Only the three policy constants are accepted; any other value throws
		// IllegalArgumentException.
		if (widthTrackingPolicy != TRACKING_POLICY_NEVER && widthTrackingPolicy != TRACKING_POLICY_IF_WILL_EXPAND && widthTrackingPolicy != TRACKING_POLICY_ALWAYS) { 
			throw new IllegalArgumentException();
		}
		if (this.widthTrackingPolicy != widthTrackingPolicy) {
			byte oldValue = this.widthTrackingPolicy;
			this.widthTrackingPolicy = widthTrackingPolicy;
			this.firePropertyChange("widthTrackingPolicy",oldValue,widthTrackingPolicy);
		}
	}
	
	public boolean getScrollableTracksViewportWidth() {
		if (this.widthTrackingPolicy == TRACKING_POLICY_NEVER) {
			return false;
		}
		if (this.widthTrackingPolicy == TRACKING_POLICY_IF_WILL_EXPAND) {
			// Under IF_WILL_EXPAND the panel tracks only when the viewport is wider than its
			// preferred width. A 400-wide viewport stretches a panel that prefers 300, while a
			// 200-wide one leaves it at 300 and scrolls. Outside a JViewport it does not track.
			if (this.getParent() instanceof JViewport) {
				return ((JViewport) this.getParent()).getWidth() > this.getPreferredSize().width;
			}
			return false;
		}
		return true;
	}
	
	public byte getHeightTrackingPolicy() {
		return this.heightTrackingPolicy;
	}
	
	public void setHeightTrackingPolicy(byte heightTrackingPolicy) {
		if (heightTrackingPolicy != TRACKING_POLICY_NEVER && heightTrackingPolicy != TRACKING_POLICY_IF_WILL_EXPAND && heightTrackingPolicy != TRACKING_POLICY_ALWAYS) { 
			throw new IllegalArgumentException();
		}
		if (this.heightTrackingPolicy != heightTrackingPolicy) {
			byte oldValue = this.heightTrackingPolicy;
			this.heightTrackingPolicy = heightTrackingPolicy;
			this.firePropertyChange("heightTrackingPolicy",oldValue,heightTrackingPolicy);
		}
	}
	
	public boolean getScrollableTracksViewportHeight() {
		if (this.heightTrackingPolicy == TRACKING_POLICY_NEVER) {
			return false;
		}
		if (this.heightTrackingPolicy == TRACKING_POLICY_IF_WILL_EXPAND) {
			// Same rule as for the width, applied to heights.
			if (this.getParent() instanceof JViewport) {
				return ((JViewport) this.getParent()).getHeight() > this.getPreferredSize().height;
			}
			return false;
		}
		return true;
	}
}
