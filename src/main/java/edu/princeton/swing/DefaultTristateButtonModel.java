package edu.princeton.swing;

import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

/**
 * Default implementation of <code>TristateButtonModel</code>. It starts
 * with the selected state of the check box's own model, and a click
 * toggles it as it does a <code>JCheckBox</code>. Any call to
 * <code>setSelected</code>, the one a click makes included, ends the
 * tristate (null) state.
 */
public class DefaultTristateButtonModel extends JToggleButton.ToggleButtonModel
        implements TristateButtonModel {
    
    // ********************** Fields *************************
    /** Whether the button is in the null state */
    private boolean tristate;
    
    
    // ********************* Constructors ********************
    public DefaultTristateButtonModel(ButtonModel model) {
        setSelected(model.isSelected());
    }
    
    
    // ************* TristateButtonModel Methods *************
    public boolean isTristate() {
        return tristate;
    }
    
    public void setTristate(boolean tristate) {
        if (this.tristate != tristate) {
            this.tristate = tristate;
            // The button listens for state changes and repaints.
            fireStateChanged();
        }
    }
    
    @Override
    public void setSelected(boolean selected) {
        setTristate(false);
        super.setSelected(selected);
    }
}
