package edu.princeton.swing;

import javax.swing.ButtonModel;

/**
 * An extension of <code>ButtonModel</code> that adds support for
 * tristate buttons (check-boxes). A tristate button has three states,
 * in this case TRUE, FALSE or null. The tristate property determines
 * if the button is in tristate or not.
 */
public interface TristateButtonModel
        extends ButtonModel {
    /**
     * Returns <code>true</code> if the button is tristate,
     * <code>false</code> if it isn't.
     */
    public boolean isTristate();
    
    /**
     * Mutator for the tristate property.
     */
    public void setTristate(boolean tristate);
}
