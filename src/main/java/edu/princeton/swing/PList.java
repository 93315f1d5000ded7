/*
 * PList is a JList that acts as a ClipboardTarget: it supports copy and select-all but not cut or
 * paste, shows a popup menu on the platform popup trigger, and sends ActionEvents to its own
 * listeners on a left double-click. Each constructor runs initList after the JList constructor.
 * initList hooks a listener onto the selection model, installs the default popup menu, a custom
 * cell renderer and the manager's mappings, and enables mouse and focus events. Focus changes, and
 * changes to enabled state, selection colour or selection mode, are reported to
 * ClipboardTargetManager.
 */
package edu.princeton.swing;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PList extends JList implements ClipboardTarget {
	/**
	 * One-pixel empty border for cells without focus, so their insets match those of cells drawn
	 * with the one-pixel focused line border.
	 */
	private static final Border EMPTY_BORDER = new EmptyBorder(1,1,1,1);
	private static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
	
	private JPopupMenu popupMenu;
	/**
	 * Listeners for double-click ActionEvents, kept in the order they were added;
	 * addActionListener refuses null with NullPointerException.
	 */
	private Vector actionListeners;
	/**
	 * Command sent with each ActionEvent; when null, the selected value's text is used instead.
	 */
	private String actionCommand;
	/**
	 * One listener instance is kept so setSelectionModel can detach it from the old selection
	 * model and attach it to the new one.
	 */
	private Listener listener;
	/**
	 * Line border one shade darker than the selection background; only setSelectionBackground
	 * assigns it, so it stays null until that method has run.
	 */
	protected Border focusedCellBorder;
	
	public PList() {
		super();
		initList();
	}
	
	public PList(ListModel dataModel) {
		super(dataModel);
		initList();
	}
	
	public PList(Object[] listData) {
		super(listData);
		initList();
	}
	
	public PList(Vector listData) {
		super(listData);
		initList();
	}
	
	private void initList() {
		
		this.listener = new Listener();
		
		// The cast requires the model from createSelectionModel to be a
		// PropertiedListSelectionModel; the listener then watches it for selection mode changes.
		PropertiedListSelectionModel selectionModel = (PropertiedListSelectionModel) this.getSelectionModel();
		selectionModel.addPropertyChangeListener(this.listener);
		
		this.popupMenu = ClipboardTargetManager.createDefaultPopupMenu();
		
		this.setCellRenderer(new PListCellRenderer());
		
		this.actionListeners = new Vector();
		this.actionCommand = null;
		
		ClipboardTargetManager.installMappings(this);
		
		// Without these masks, processMouseEvent and processFocusEvent would get no events unless
		// some listener of that kind were registered.
		this.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
	}
	
	public synchronized void addActionListener(ActionListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		this.actionListeners.add(listener);
	}
	
	public synchronized void removeActionListener(ActionListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		this.actionListeners.remove(listener);
	}
	
	public String getActionCommand() {
		return this.actionCommand;
	}
	
	public void setActionCommand(String actionCommand) {
		// Fires only on a real change: the same reference, two nulls or two equal strings leave
		// the field and the listeners untouched.
		if (this.actionCommand != actionCommand && (actionCommand==null || !actionCommand.equals(this.actionCommand))) {
			String oldValue = this.actionCommand;
			this.actionCommand = actionCommand;
			this.firePropertyChange("actionCommand",oldValue,actionCommand);
		}
	}
	
	public boolean canCut() {
		return false;
	}
	
	public void cut() {}
	
	public boolean canCopy() {
		return this.isEnabled();
	}
	
	/**
	 * Copies the text of each selected value, one per line with no trailing newline; for example,
	 * a selection of "red" and "blue" becomes "red\nblue". Does nothing when disabled or when
	 * nothing is selected.
	 */
	public void copy() {
		if (this.isEnabled()) {
			Object[] values = this.getSelectedValues();
			int length = values.length;
			if (length == 0) {
				return;
			}
			StringBuffer buffer = new StringBuffer();
			for (int ctr=0;ctr<length;ctr++) {
				buffer.append(values[ctr]);
				if (ctr+1<length) {
					buffer.append('\n');
				}
			}
			// Any exception from getting or setting the system clipboard is caught, so copy
			// returns normally.
			try {
				Clipboard clipboard = TOOLKIT.getSystemClipboard();
				StringSelection selection = new StringSelection(buffer.toString());
				clipboard.setContents(selection,selection);
			} catch (Exception e) {}
		}
	}
	
	public boolean canPaste() {
		return false;
	}
	
	public void paste() {}
	
	public boolean canSelectAll() {
		// Select-all is offered only when the list is enabled and the selection mode allows more
		// than one index.
		return this.isEnabled() && this.getSelectionMode()!=ListSelectionModel.SINGLE_SELECTION;
	}
	
	public void selectAll() {
		if (this.isEnabled() && this.getSelectionMode()!=ListSelectionModel.SINGLE_SELECTION) {
			// Selects every index from 0 to the last row of the model.
			this.setSelectionInterval(0,this.getModel().getSize()-1);
		}
	}
	
	/**
	 * The manager is told before the normal focus handling runs.
	 */
	protected void processFocusEvent(FocusEvent e) {
		if (e.getID() == FocusEvent.FOCUS_GAINED) {
			ClipboardTargetManager.targetGainedFocus(this);
		} else if (e.getID() == FocusEvent.FOCUS_LOST) {
			ClipboardTargetManager.targetLostFocus(this);
		}
		super.processFocusEvent(e);
	}
	
	protected void processMouseEvent(MouseEvent e) {
		// A disabled list drops every mouse event here, so even the base JList handling never sees
		// it.
		if (!this.isEnabled()) {
			return;
		}
		boolean passedToSuper = false;
		// On the popup trigger the list takes focus first, then opens the menu at the click point,
		// moved left or up by the menu's size when it would run past the screen edge.
		if (this.popupMenu != null && e.isPopupTrigger()) {
			if (!this.hasFocus()) {
				this.requestFocus();
			}
			int x = e.getX();
			int y = e.getY();
			Point componentLocation = this.getLocationOnScreen();
			Dimension screenSize = TOOLKIT.getScreenSize();
			Dimension preferredSize = this.popupMenu.getPreferredSize();
			// Example: list at screen x 900, click at x 50, menu 120 wide, screen 1024 wide:
			// 900+50+120 = 1070 > 1024, so x becomes -70 and the menu opens to the left of the
			// pointer.
			if (componentLocation.x + x + preferredSize.width > screenSize.width) {
				x = x - preferredSize.width;
			}
			if (componentLocation.y + y + preferredSize.height > screenSize.height) {
				y = y - preferredSize.height;
			}
			// The event is consumed and handed to super before the menu shows; passedToSuper stops
			// a second delivery below.
			e.consume();
			passedToSuper = true;
			super.processMouseEvent(e);
			
			this.popupMenu.show(this,x,y);
		} else if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2 && (e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0){
			String actionCommand = this.actionCommand;
			// With no action command set, the command is the selected value's text, or an empty
			// string when nothing is selected.
			if (actionCommand == null) {
				Object value = this.getSelectedValue();
				if (value == null) {
					actionCommand = "";
				} else {
					actionCommand = value.toString();
				}
			}
			ActionEvent actionEvent = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,actionCommand);
			// Listeners are copied to an array first, so a listener may add or remove listeners
			// during dispatch without disturbing this loop.
			Object[] array = this.actionListeners.toArray();
			for (int ctr=0;ctr<array.length;ctr++) {
				((ActionListener) array[ctr]).actionPerformed(actionEvent);
			}
		}
		if (!passedToSuper) {
			super.processMouseEvent(e);
		}
	}
	
	public void setSelectionBackground(Color selectionBackground) {
		// Keeps the focused-cell border in step with the new colour; a null colour throws
		// NullPointerException at darker().
		this.focusedCellBorder = new LineBorder(selectionBackground.darker(),1);
		super.setSelectionBackground(selectionBackground);
		ClipboardTargetManager.targetAbilityChanged(this);
	}
	
	public Border getFocusedCellBorder() {
		return this.focusedCellBorder;
	}
	
	public Border getUnfocusedCellBorder() {
		return EMPTY_BORDER;
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		ClipboardTargetManager.targetAbilityChanged(this);
	}
	
	public void setSelectionModel(ListSelectionModel selectionModel) {
		// Other model types are refused before anything changes, because the list depends on the
		// property listener attached to its model.
		if (!(selectionModel instanceof PropertiedListSelectionModel)) {
			throw new IllegalArgumentException();
		}
		// The listener moves from the old model to the new one, so selection mode changes keep
		// being reported.
		PropertiedListSelectionModel propertiedSelectionModel = (PropertiedListSelectionModel) this.getSelectionModel();
		propertiedSelectionModel.removePropertyChangeListener(this.listener);
		super.setSelectionModel(selectionModel);
		propertiedSelectionModel = (PropertiedListSelectionModel) this.getSelectionModel();
		propertiedSelectionModel.addPropertyChangeListener(this.listener);
	}
	
	protected ListSelectionModel createSelectionModel() {
		return new DefaultPropertiedListSelectionModel();
	}
	
	public JPopupMenu getPopupMenu() {
		return this.popupMenu;
	}
	
	public void setPopupMenu(JPopupMenu popupMenu) {
		// Passing null turns the popup off, since processMouseEvent checks for null; a visible old
		// menu is hidden before it is replaced.
		if (popupMenu != this.popupMenu) {
			if (this.popupMenu != null && this.popupMenu.isVisible()) {
				this.popupMenu.setVisible(false);
			}
			JPopupMenu oldValue = this.popupMenu;
			this.popupMenu = popupMenu;
			this.firePropertyChange("popupMenu",oldValue,popupMenu);
		}
	}
	
	protected static class PListCellRenderer extends DefaultListCellRenderer {
		/**
		 * The border is set after the default renderer has set its own, so this choice wins. A
		 * PList supplies its own borders; other lists get the look-and-feel focus border or the
		 * one-pixel empty border.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component comp = super.getListCellRendererComponent(list, value,index,isSelected,cellHasFocus);
			if (list instanceof PList) {
				if (cellHasFocus) {
					this.setBorder(((PList) list).getFocusedCellBorder());
				} else {
					this.setBorder(((PList) list).getUnfocusedCellBorder());
				}
			} else if (cellHasFocus) {
				this.setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
			} else {
				this.setBorder(EMPTY_BORDER); 
			}
			return comp;
		}
	}
	
	protected class Listener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			// Only the selection mode matters here, because canSelectAll and selectAll depend on
			// it.
			if ("selectionMode".equals(e.getPropertyName())) {
				ClipboardTargetManager.targetAbilityChanged(PList.this);
			}
		}
	}
}
