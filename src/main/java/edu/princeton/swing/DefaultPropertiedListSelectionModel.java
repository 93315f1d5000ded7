package edu.princeton.swing;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.DefaultListSelectionModel;

/**
 * A DefaultListSelectionModel that reports a change of its selection mode as a "selectionMode"
 * property change.
 */
public class DefaultPropertiedListSelectionModel extends DefaultListSelectionModel implements PropertiedListSelectionModel {
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.propertyChangeSupport.removePropertyChangeListener(listener);
	}
	
	/**
	 * Fires only when the mode really changes.
	 */
	public void setSelectionMode(int selectionMode) {
		int oldValue = this.getSelectionMode();
		super.setSelectionMode(selectionMode);
		this.propertyChangeSupport.firePropertyChange("selectionMode",oldValue,selectionMode);
	}
}
