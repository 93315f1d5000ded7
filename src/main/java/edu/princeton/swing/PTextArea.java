/*
 * PTextArea is a JTextArea that acts as a ClipboardTarget. It uses JTextArea's own cut, copy,
 * paste and selectAll and reports when each is allowed: cut and paste need the area enabled and
 * editable, while copy and select-all need it enabled. Each constructor runs initTextArea after
 * the JTextArea constructor, which installs the default popup menu and the manager's mappings and
 * enables mouse and focus events. Focus changes and changes to the enabled or editable state are
 * reported to ClipboardTargetManager.
 */
package edu.princeton.swing;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.Document;

public class PTextArea extends JTextArea implements ClipboardTarget {
	private static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
	
	private JPopupMenu popupMenu;
	
	public PTextArea() {
		super();
		this.initTextArea();
	}
	
	public PTextArea(String text) {
		super(text);
		this.initTextArea();
	}
	
	public PTextArea(int rows, int columns) {
		super(rows,columns);
		this.initTextArea();
	}
	
	public PTextArea(String text, int rows, int columns) {
		super(text,rows,columns);
		this.initTextArea();
	}
	
	public PTextArea(Document doc) {
		super(doc);
		this.initTextArea();
	}
	
	public PTextArea(Document doc, String text, int rows, int columns) {
		super(doc,text,rows,columns);
		this.initTextArea();
	}
	
	private void initTextArea() {
		this.popupMenu = ClipboardTargetManager.createDefaultPopupMenu();
		ClipboardTargetManager.installMappings(this);
		this.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
	}
	
	public boolean canCut() {
		return this.isEnabled() && this.isEditable();
	}
	
	public boolean canCopy() {
		return this.isEnabled();
	}
	
	public boolean canPaste() {
		return this.isEnabled() && this.isEditable();
	}
	
	public boolean canSelectAll() {
		return this.isEnabled();
	}
	
	protected void processFocusEvent(FocusEvent e) {
		if (e.getID() == FocusEvent.FOCUS_GAINED) {
			ClipboardTargetManager.targetGainedFocus(this);
		} else if (e.getID() == FocusEvent.FOCUS_LOST) {
			ClipboardTargetManager.targetLostFocus(this);
		}
		super.processFocusEvent(e);
	}
	
	/**
	 * A disabled area drops every mouse event, base text handling included. On the popup trigger
	 * the area takes focus, moves the menu left or up when it would run past the screen edge, and
	 * passes the consumed event to super once before showing the menu; other events go to super
	 * unchanged.
	 */
	protected void processMouseEvent(MouseEvent e) {
		if (!this.isEnabled()) {
			return;
		}
		boolean passedToSuper = false;
		if (this.popupMenu != null && e.isPopupTrigger()) {
			if (!this.hasFocus()) {
				this.requestFocus();
			}
			int x = e.getX();
			int y = e.getY();
			Point componentLocation = this.getLocationOnScreen();
			Dimension screenSize = TOOLKIT.getScreenSize();
			Dimension preferredSize = this.popupMenu.getPreferredSize();
			// Example: area at screen y 700, click at y 40, menu 100 high, screen 768 high:
			// 700+40+100 = 840 > 768, so y becomes -60 and the menu opens above the pointer.
			if (componentLocation.x + x + preferredSize.width > screenSize.width) {
				x = x - preferredSize.width;
			}
			if (componentLocation.y + y + preferredSize.height > screenSize.height) {
				y = y - preferredSize.height;
			}
			e.consume();
			passedToSuper = true;
			super.processMouseEvent(e);
			
			this.popupMenu.show(this,x,y);
		}
		if (!passedToSuper) {
			super.processMouseEvent(e);
		}
	}
	
	/**
	 * Every can-method depends on the enabled state, so the manager is told after each change.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		ClipboardTargetManager.targetAbilityChanged(this);
	}
	
	/**
	 * Editability changes what canCut and canPaste answer, so the manager is told after each
	 * change.
	 */
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		ClipboardTargetManager.targetAbilityChanged(this);
	}
	
	public JPopupMenu getPopupMenu() {
		return this.popupMenu;
	}
	
	/**
	 * Null turns the popup off. A visible old menu is hidden before it is replaced, and a property
	 * change fires only when the menu differs.
	 */
	public void setPopupMenu(JPopupMenu popupMenu) {
		if (popupMenu != this.popupMenu) {
			if (this.popupMenu != null && this.popupMenu.isVisible()) {
				this.popupMenu.setVisible(false);
			}
			JPopupMenu oldValue = this.popupMenu;
			this.popupMenu = popupMenu;
			this.firePropertyChange("popupMenu",oldValue,popupMenu);
		}
	}
}
