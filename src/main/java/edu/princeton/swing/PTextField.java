/*
 * A text field that reports each ENTER press to its own action listeners, shows a popup menu on
 * the platform's popup trigger, and reports focus and enabled or editable changes to
 * ClipboardTargetManager. Every constructor ends with initTextField, which sets up the popup, the
 * listener list and the event masks that the process*Event overrides depend on. The action command
 * sent is the one set explicitly, or the field's current text at the moment ENTER is pressed.
 */
package edu.princeton.swing;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Extension of <code>JTextField</code> and implementation of
 * ClipboardTarget.
 * <br>
 * In addition to the additional functionality provided by
 * implementing <code>ClipboardTarget</code>, this class adds support
 * for the ENTER key to signal that data entry in the <code>PTextField</code>
 * is complete. Listeners are added with <code>addActionListener()</code> and
 * handled by implementing <code>ActionListener</code>. Asking for the
 * action command in these cases will return the value of getText(), unless
 * the user has explicitly set an action command. 
 */
public class PTextField extends JTextField
        implements ClipboardTarget {
    
    // ********************* Constants ***********************
    /** Toolkit for popup menu calculations */
    private static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
    
    
    // ********************** Fields *************************
    /** The popup menu the user sees */
    private JPopupMenu popupMenu;
    
    /** The listeners for the user pressing the ENTER key */
    private Vector actionListeners;
    
    /** The current action command */
    private String actionCommand;
    
    
    // ********************* Constructors ********************
    public PTextField() {
        initTextField();
    }
    
    public PTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        initTextField();
    }
    
    public PTextField(int columns) {
        super(columns);
        initTextField();
    }
    
    public PTextField(String text) {
        super(text);
        initTextField();
    }
    
    public PTextField(String text, int columns) {
        super(text, columns);
        initTextField();
    }
    
    /**
     * enableEvents makes AWT deliver key, focus and mouse events to the process*Event overrides
     * even when no listener of that kind is registered.
     */
    private void initTextField() {
        popupMenu = ClipboardTargetManager.createDefaultPopupMenu();
        actionListeners = new Vector();
        actionCommand = null;
        ClipboardTargetManager.installMappings(this);
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK |
                AWTEvent.MOUSE_EVENT_MASK);
    }
    
    
    // ******************* Listener Methods ******************
    @Override
    public synchronized void addActionListener(ActionListener listener) {
        // Rejecting null keeps null out of the Vector, so the dispatch loop in processKeyEvent can
        // cast and call each entry without a check.
        if (listener == null) {
            throw new NullPointerException();
        }
        
        // Duplicates are kept, so a listener added twice is called twice per ENTER.
        actionListeners.add(listener);
    }
    
    @Override
    public synchronized void removeActionListener(ActionListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        
        // Vector.remove drops only the first equal entry and does nothing if the listener is
        // absent.
        actionListeners.remove(listener);
    }
    
    
    // ***************** Action Command Methods **************
    public String getActionCommand() {
        // Null here means no explicit command, and processKeyEvent then sends getText() instead.
        return actionCommand;
    }
    
    @Override
    public void setActionCommand(String actionCommand) {
        // The change event fires only on a real change. Null to null fails the identity test. Two
        // distinct "go" strings fail the equals test. Going from "go" to null fires.
        if (this.actionCommand != actionCommand &&
                (actionCommand == null ||
                !actionCommand.equals(this.actionCommand))) {
            String oldValue = this.actionCommand;
            this.actionCommand = actionCommand;
            firePropertyChange("actionCommand", oldValue, actionCommand);
        }
    }
    
    
    // *********** ClipboardTarget Implementation ************
    public boolean canCut() {
        // Cut and paste change the text, so they also need isEditable(). Copy and select all only
        // need the field to be enabled.
        return (isEnabled() && isEditable());
    }
    
    public boolean canCopy() {
        return isEnabled();
    }
    
    public boolean canPaste() {
        return (isEnabled() && isEditable());
    }
    
    public boolean canSelectAll() {
        return isEnabled();
    }
    
    
    // ******************** Event Methods ********************
    @Override
    protected void processKeyEvent(KeyEvent e) {
        // A matched ENTER event is consumed whether or not it is a press.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // With no listeners nothing is fired, but the event is still consumed below.
            if ((e.getID() == KeyEvent.KEY_PRESSED) &&
                    !actionListeners.isEmpty()) {
                String actionCommand = this.actionCommand;
                
                if (actionCommand == null) {
                    actionCommand = getText();
                }
                
                ActionEvent actionEvent = new ActionEvent(this,
                        ActionEvent.ACTION_PERFORMED, actionCommand);
                // Listeners are called from a snapshot array, so a listener that adds or removes
                // listeners during dispatch does not disturb this loop.
                Object[] array = actionListeners.toArray();
                
                for (int ctr = 0; ctr < array.length; ctr++) {
                    ((ActionListener)array[ctr]).actionPerformed(actionEvent);
                }
            }
            
            // Consuming the event stops JComponent from running the field's key bindings for it,
            // which it does only for unconsumed events. ENTER then reaches only this class's
            // listeners.
            e.consume();
        }
        
        super.processKeyEvent(e);
    }
    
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
        // A disabled field returns before super, so mouse listeners receive no mouse events at
        // all.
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
            
            // Example: the field is at screen x 900, the click is at x 50, the menu is 120 wide
            // and the screen is 1024 wide. Since 900 + 50 + 120 = 1070 > 1024, x becomes 50 - 120
            // = -70 and the menu opens to the left of the click.
            if ((componentLocation.x + x + preferredSize.width) >
                    screenSize.width) {
                x -= preferredSize.width;
            }
            
            if ((componentLocation.y + y + preferredSize.height) >
                    screenSize.height) {
                y -= preferredSize.height;
            }
            
            // The event is consumed yet still passed to super, so mouse listeners see it marked
            // consumed. passedToSuper stops it being dispatched a second time below.
            e.consume();
            passedToSuper = true;
            super.processMouseEvent(e);
            
            popupMenu.show(this, x, y);
        }
        
        if (!passedToSuper) {
            super.processMouseEvent(e);
        }
    }
    
    
    // ************* Ability Change Methods *****************
    @Override
    public void setEnabled(boolean enabled) {
        // The manager is notified after super, so canCut() and the other checks it calls see the
        // new state.
        super.setEnabled(enabled);
        ClipboardTargetManager.targetAbilityChanged(this);
    }
    
    @Override
    public void setEditable(boolean editable) {
        // Editability decides canCut() and canPaste(), so the manager must re-query them after the
        // change.
        super.setEditable(editable);
        ClipboardTargetManager.targetAbilityChanged(this);
    }
    
    
    // ********************* Bean Methods ********************
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }
    
    public void setPopupMenu(JPopupMenu popupMenu) {
        // Menus are compared by identity. Setting null turns the popup off, because
        // processMouseEvent skips a null menu.
        if (popupMenu != this.popupMenu) {
            // A visible old menu is hidden so it does not stay on screen once it is no longer this
            // field's menu.
            if ((this.popupMenu != null) && this.popupMenu.isVisible()) {
                this.popupMenu.setVisible(false);
            }
            
            JPopupMenu oldValue = this.popupMenu;
            this.popupMenu = popupMenu;
            firePropertyChange("popupMenu", oldValue, popupMenu);
        }
    }
}
