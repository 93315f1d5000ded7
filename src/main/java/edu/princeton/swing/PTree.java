package edu.princeton.swing;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Extension of <code>JTree</code> and implementation of ClipboardTarget
 * and ActionListener support ready.
 * <br>
 * In addition to the additional functionality provided by implementing
 * <code>ClipboardTarget</code>, this tree has a popup menu that
 * appears when the right mouse button is pressed over the tree, and it also
 * will generate action events with the action command equal to the selected
 * string or tree node.
 */
public class PTree extends JTree
            implements ClipboardTarget {
    
    // ********************* Constants ***********************
    /** Toolkit for popup menu calculations */
    private static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
    
    
    // ********************** Fields *************************
    /** The popup menu the user sees */
    private JPopupMenu popupMenu;
    
    /** The listeners to be notified on double-click */
    private Vector actionListeners;
    
    /** The current action command */
    private String actionCommand;
    
    /** The listener for changes in the selection model */
    private Listener listener;
    
    
    // ********************* Constructors ********************
    public PTree() {
        // Every constructor calls initTree() after JTree has built its selection model, which the
        // listener is attached to.
        initTree();
    }
    
    public PTree(Hashtable value) {
        super(value);
        initTree();
    }
    
    public PTree(Object[] value) {
        super(value);
        initTree();
    }
    
    public PTree(TreeModel newModel) {
        super(newModel);
        initTree();
    }
    
    public PTree(TreeNode root) {
        super(root);
        initTree();
    }
    
    public PTree(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
        initTree();
    }
    
    public PTree(Vector value) {
        super(value);
        initTree();
    }
    
    private void initTree() {
        listener = new Listener();
        // The listener watches the selection mode, which decides canSelectAll().
        getSelectionModel().addPropertyChangeListener(listener);
        popupMenu = ClipboardTargetManager.createDefaultPopupMenu();
        actionListeners = new Vector();
        actionCommand = null;
        ClipboardTargetManager.installMappings(this);
        // No key events are enabled here. The tree raises its action only from a double-click.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    }
    
    
    // ******************* Listener Methods ******************
    public synchronized void addActionListener(ActionListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        
        actionListeners.add(listener);
    }
    
    public synchronized void removeActionListener(ActionListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        
        actionListeners.remove(listener);
    }
    
    
    // ***************** Action Command Methods **************
    public String getActionCommand() {
        return actionCommand;
    }
    
    public void setActionCommand(String actionCommand) {
        if (this.actionCommand != actionCommand &&
                (actionCommand == null ||
                !actionCommand.equals(this.actionCommand))) {
            String oldValue = this.actionCommand;
            this.actionCommand = actionCommand;
            firePropertyChange("actionCommand", oldValue, actionCommand);
        }
    }
    
    
    // *********** ClipboardTarget Implementation ************
    /**
     * Returns <code>false</code>. The user cannot edit the tree; thus,
     * it is impossible to cut the selected items.
     */
    public boolean canCut() {
        return false;
    }
    
    /**
     * Does nothing, since the user cannot edit the tree. This method
     * exists to satisfy the interface's requirements.
     */
    public void cut() {
        // Does nothing
    }
    
    /**
     * Returns <code>isEnabled()</code>.
     */
    public boolean canCopy() {
        return isEnabled();
    }
    
    /**
     * Copies the currently selected items.
     */
    public void copy() {
        if (isEnabled()) {
            TreePath[] paths = getSelectionPaths();
            
            // getSelectionPaths() gives null when nothing is selected, so copying is then a no-op.
            if (paths == null) {
                return;
            }
            
            int length = paths.length;
            
            if (length == 0) {
                return;
            }
            
            StringBuffer buffer = new StringBuffer();
            
            for (int ctr = 0; ctr < length; ctr++) {
                // Each selected node's toString() goes on its own line, with no trailing newline.
                // For nodes "a" and "b" the text is "a\nb".
                buffer.append(paths[ctr].getLastPathComponent());
                
                if (ctr < (length - 1)) {
                    buffer.append('\n');
                }
            }
            
            try {
                Clipboard clipboard = TOOLKIT.getSystemClipboard();
                StringSelection selection = new
                        StringSelection(buffer.toString());
                // Any failure to reach the system clipboard is swallowed, and the copy then
                // silently does nothing.
                clipboard.setContents(selection, selection);
            } catch (Exception x) {
                // The clipboard is not available; nothing to copy to
            }
        }
    }
    
    /**
     * Returns <code>false</code>.
     * The user cannot paste to the tree; thus, it is impossible
     * to paste text to it.
     */
    public boolean canPaste() {
        return false;
    }
    
    /**
     * Does nothing, since the user cannot edit the tree. This method
     * exists to satisfy the interface's requirements.
     */
    public void paste() {
        // Does nothing
    }
    
    /**
     * Returns <code>isEnabled() &&
     * (getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION)</code>.
     */
    public boolean canSelectAll() {
        // Single selection mode cannot hold every row, so select-all is offered only in the other
        // modes.
        return (isEnabled() &&
                (getSelectionModel().getSelectionMode() !=
                TreeSelectionModel.SINGLE_TREE_SELECTION));
    }
    
    /**
     * Selects all the currently visible rows of the tree.
     */
    public void selectAll() {
        if (isEnabled() &&
                (getSelectionModel().getSelectionMode() !=
                TreeSelectionModel.SINGLE_TREE_SELECTION)) {
            // Only rows currently visible are selected; collapsed children are not.
            setSelectionInterval(0, this.getRowCount() - 1);
        }
    }
    
    
    // ******************** Event Methods ********************
    @Override
    protected void processFocusEvent(FocusEvent e) {
        if (e.getID() == FocusEvent.FOCUS_GAINED) {
            ClipboardTargetManager.targetGainedFocus(this);
        } else if (e.getID() == FocusEvent.FOCUS_LOST) {
            ClipboardTargetManager.targetLostFocus(this);
        }
        
        super.processFocusEvent(e);
    }
    
    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        
        boolean passedToSuper = false;
        
        if ((popupMenu != null) && e.isPopupTrigger()) {
            // Force focus to follow a right mouse button click
            if (!hasFocus()) {
                requestFocus();
            }
            
            int x = e.getX();
            int y = e.getY();
            
            // If the popup menu will be off the screen, adjust so
            // that it will appear entirely on the screen.
            Point componentLocation = getLocationOnScreen();
            Dimension screenSize = TOOLKIT.getScreenSize();
            Dimension preferredSize = popupMenu.getPreferredSize();
            
            if ((componentLocation.x + x + preferredSize.width) >
                    screenSize.width) {
                x -= preferredSize.width;
            }
            
            if ((componentLocation.y + y + preferredSize.height) >
                    screenSize.height) {
                y -= preferredSize.height;
            }
            
            e.consume();
            passedToSuper = true;
            super.processMouseEvent(e);
            
            popupMenu.show(this, x, y);
        } else if ((e.getID() == MouseEvent.MOUSE_CLICKED) &&
                (e.getClickCount() == 2) &&
                ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)) {
            String actionCommand = this.actionCommand;
            
            // With no command set, the first selected node's toString() is used, or "" when
            // nothing is selected.
            if (actionCommand == null) {
                TreePath selectionPath = getSelectionPath();
                Object value = (selectionPath == null) ? null :
                        selectionPath.getLastPathComponent();
                
                if (value == null) {
                    actionCommand = "";
                } else {
                    actionCommand = value.toString();
                }
            }
            
            ActionEvent actionEvent = new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED, actionCommand);
            // Listeners are called from a snapshot, so they may add or remove listeners safely
            // during the callback.
            Object[] array = actionListeners.toArray();
            
            for (int ctr = 0; ctr < array.length; ctr++) {
                ((ActionListener)array[ctr]).actionPerformed(actionEvent);
            }
            
            // We do *not* consume this event, since we still want to
            // do what the JTree was going to do
        }
        
        if (!passedToSuper) {
            super.processMouseEvent(e);
        }
    }
    
    
    // ************* Ability Change Methods *****************
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // No setEditable override is needed, since canCut() and canPaste() are false whatever the
        // editability.
        ClipboardTargetManager.targetAbilityChanged(this);
    }
    
    
    // ********************* Bean Methods ********************
    @Override
    public void setSelectionModel(TreeSelectionModel selectionModel) {
        TreeSelectionModel model = getSelectionModel();
        // The listener moves from the old model to the new one, so selectionMode changes keep
        // reaching the manager.
        model.removePropertyChangeListener(listener);
        super.setSelectionModel(selectionModel);
        // The model is read back from the tree rather than taken from the argument.
        model = getSelectionModel();
        model.addPropertyChangeListener(listener);
    }
    
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }
    
    public void setPopupMenu(JPopupMenu popupMenu) {
        // The old menu is hidden before it is replaced, so it is not left showing.
        if (popupMenu != this.popupMenu) {
            if ((this.popupMenu != null) && this.popupMenu.isVisible()) {
                this.popupMenu.setVisible(false);
            }
            
            JPopupMenu oldValue = this.popupMenu;
            this.popupMenu = popupMenu;
            firePropertyChange("popupMenu", oldValue, popupMenu);
        }
    }
    
    
    // ********** Listener Class For Specific Needs **********
    /** The listener class for the selection model */
    protected class Listener
            implements PropertyChangeListener {
        
        public void propertyChange(PropertyChangeEvent e) {
            // Only selectionMode matters here, since it is the one property that affects
            // canSelectAll().
            if ("selectionMode".equals(e.getPropertyName())) {
                // This is the only property that affects canSelectAll()
                ClipboardTargetManager.targetAbilityChanged(PTree.this);
            }
        }
    }
}
