package edu.princeton.swing;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Keeps the clipboard target that has the focus. Its shared cut, copy, paste and select-all
 * actions serve every popup menu and every shortcut key, and are enabled only while the focused
 * target allows them.
 */
public abstract class ClipboardTargetManager {
	private static final byte CUT = 0;
	private static final byte COPY = 1;
	private static final byte PASTE = 2;
	private static final byte SELECT_ALL = 3;
	
	private static final ClipboardAction[] ACTIONS = {
		new ClipboardAction("Cut",CUT,KeyEvent.VK_X),
		new ClipboardAction("Copy",COPY,KeyEvent.VK_C),
		new ClipboardAction("Paste",PASTE,KeyEvent.VK_V),
		new ClipboardAction("Select All",SELECT_ALL,KeyEvent.VK_A)
	};
	
	private static ClipboardTarget focusedTarget = null;
	
	/**
	 * Each menu is new, but its items share the actions, so they act on whichever target has the
	 * focus.
	 */
	public static JPopupMenu createDefaultPopupMenu() {
		JPopupMenu popupMenu = new JPopupMenu();
		for (int ctr=0;ctr<ACTIONS.length;ctr++) {
			popupMenu.add(ACTIONS[ctr]);
		}
		return popupMenu;
	}
	
	/**
	 * Binds menu-shortcut X, C, V and A. The focused map overrides the look and feel's own keys;
	 * the ancestor map serves a component whose inner view holds the focus.
	 */
	public static void installMappings(JComponent component) {
		int mask = PSwingUtilities.TOOLKIT.getMenuShortcutKeyMask();
		for (int ctr=0;ctr<ACTIONS.length;ctr++) {
			KeyStroke keyStroke = KeyStroke.getKeyStroke(ACTIONS[ctr].keyCode,mask);
			String name = "ClipboardTargetManager." + ACTIONS[ctr].getValue(AbstractAction.NAME);
			component.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke,name);
			component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke,name);
			component.getActionMap().put(name,ACTIONS[ctr]);
		}
	}
	
	public static void targetGainedFocus(ClipboardTarget target) {
		focusedTarget = target;
		updateActions();
	}
	
	/**
	 * A temporary loss, as to an open popup menu, leaves the target the permanent focus owner and
	 * keeps it.
	 */
	public static void targetLostFocus(ClipboardTarget target) {
		if (focusedTarget == target && KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() != target) {
			focusedTarget = null;
			updateActions();
		}
	}
	
	public static void targetAbilityChanged(ClipboardTarget target) {
		if (focusedTarget == target) {
			updateActions();
		}
	}
	
	private static void updateActions() {
		for (int ctr=0;ctr<ACTIONS.length;ctr++) {
			ACTIONS[ctr].setEnabled(focusedTarget != null && ACTIONS[ctr].canAct(focusedTarget));
		}
	}
	
	/**
	 * A key binding's source is the component that owns it, and that is the target. A menu item's
	 * source is not a target, so the focused target is used.
	 */
	private static class ClipboardAction extends AbstractAction {
		private byte kind;
		private int keyCode;
		
		private ClipboardAction(String name, byte kind, int keyCode) {
			super(name);
			this.kind = kind;
			this.keyCode = keyCode;
			this.setEnabled(false);
		}
		
		private boolean canAct(ClipboardTarget target) {
			switch (this.kind) {
				case CUT:
					return target.canCut();
				case COPY:
					return target.canCopy();
				case PASTE:
					return target.canPaste();
				default:
					return target.canSelectAll();
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			ClipboardTarget target = (source instanceof ClipboardTarget) ? (ClipboardTarget) source : focusedTarget;
			if (target == null || !this.canAct(target)) {
				return;
			}
			switch (this.kind) {
				case CUT:
					target.cut();
					break;
				case COPY:
					target.copy();
					break;
				case PASTE:
					target.paste();
					break;
				default:
					target.selectAll();
					break;
			}
		}
	}
}
