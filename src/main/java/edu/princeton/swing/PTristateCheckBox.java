package edu.princeton.swing;

import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Implementation of a tristate <code>JCheckBox</code>. This means
 * that in addition to supporting <code>true</code> and <code>false</code>,
 * the checkbox supports the <code>null</code> state.
 * <br>
 * Due to the way JCheckBox and ButtonModel are implemented, this is
 * accomplished through a companion component of type JCheckBox, which
 * is only drawn when the checkbox is in the <code>null</code> state.
 */
public class PTristateCheckBox extends JCheckBox {
    
    // **************** Fields ******************
    /** The checkbox used when in the tristated state */
    private JCheckBox tristateComponent;
    
    
    // **************** Constructors ******************
    public PTristateCheckBox() {
        this(null, null, false, false);
    }
    
    public PTristateCheckBox(Icon icon) {
        this(null, icon, false, false);
    }
    
    public PTristateCheckBox(Icon icon, boolean selected) {
        this(null, icon, selected, false);
    }
    
    public PTristateCheckBox(Icon icon, boolean selected, boolean tristate) {
        this(null, icon, selected, tristate);
    }
    
    public PTristateCheckBox(String text) {
        this(text, null, false, false);
    }
    
    public PTristateCheckBox(Action action) {
        this(null, null, false, false);
        // The action is set after construction, so its properties replace the null text and icon.
        setAction(action);
    }
    
    public PTristateCheckBox(String text, boolean selected) {
        this(text, null, selected, false);
    }
    
    public PTristateCheckBox(String text, boolean selected, boolean tristate) {
        this(text, null, selected, tristate);
    }
    
    public PTristateCheckBox(String text, Icon icon) {
        this(text, icon, false, false);
    }
    
    public PTristateCheckBox(String text, Icon icon, boolean selected) {
        this(text, icon, selected, false);
    }
    
    public PTristateCheckBox(String text, Icon icon, boolean selected,
            boolean tristate) {
        super(text, icon, selected);
        // The default model is wrapped so that paint() can ask whether the box is in the tristate
        // state.
        setModel(new DefaultTristateButtonModel(getModel()));
        ((TristateButtonModel)getModel()).setTristate(tristate);
        setBorderPainted(false);
        setHorizontalAlignment(SwingConstants.LEADING);
        // The companion is never added to a container. It exists only to paint this box in the
        // tristate state.
        tristateComponent = new JCheckBox();
    }
    
    
    // ****************** Paint Method ******************
    /**
     * Overrides JCheckBox.paint() to paint the companion checkbox instead,
     * if and only if the model is a <code>TristateButtonModel</code> and
     * that model is in its tristate state. Otherwise, <code>super.paint()</code>
     * is called.
     */
    @Override
    public void paint(Graphics g) {
        // If this checkbox is tristated, then we do not run
        // the normal paint code, as it wouldn't know what to
        // do. Instead, we set up a companion JCheckBox and use it
        // to paint ourselves.
        ButtonModel model = getModel();
        
        // A plain ButtonModel set later with setModel() always takes the normal paint path.
        if ((model instanceof TristateButtonModel) &&
                ((TristateButtonModel)model).isTristate()) {
            tristateComponent.setBackground(this.getBackground());
            tristateComponent.setForeground(this.getForeground());
            tristateComponent.setFont(this.getFont());
            tristateComponent.setText(this.getText());
            tristateComponent.setIcon(this.getIcon());
            tristateComponent.setEnabled(this.isEnabled());
            tristateComponent.setBorder(this.getBorder());
            // The companion gets the same size, so its text and icon lay out just as this box's
            // would.
            tristateComponent.setBounds(this.getBounds());
            
            ButtonModel componentModel = tristateComponent.getModel();
            componentModel.setEnabled(model.isEnabled());
            // The companion is always drawn armed and pressed; it shows
            // as selected unless this checkbox is armed right now
            componentModel.setSelected(!model.isArmed());
            componentModel.setArmed(true);
            componentModel.setPressed(true);
            componentModel.setRollover(model.isRollover());
            
            // Now that the tristate component is set up just like this
            // class, draw that component instead of this class, for it
            // can paint the tristate state
            tristateComponent.paint(g);
        } else {
            super.paint(g);
        }
    }
}
