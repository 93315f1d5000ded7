/*
 * Declares a ListSelectionModel to which PropertyChangeListeners can be added and removed.
 */
package edu.princeton.swing;

import java.beans.PropertyChangeListener;

import javax.swing.ListSelectionModel;

public interface PListSelectionModel extends ListSelectionModel {

	public void addPropertyChangeListener(PropertyChangeListener listener);
	public void removePropertyChangeListener(PropertyChangeListener listener);
}
