package edu.princeton.swing;

import java.beans.PropertyChangeListener;

import javax.swing.ListSelectionModel;

/**
 * Interface defining a <code>ListSelectionModel</code> that has bound
 * properties.
 */
public interface PropertiedListSelectionModel
        extends ListSelectionModel {
    
    /** Adds the given property listener */
    public void addPropertyChangeListener(PropertyChangeListener listener);
    
    /** Removes the given property listener */
    public void removePropertyChangeListener(PropertyChangeListener listener);
    
}
