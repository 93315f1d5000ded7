package edu.princeton.swing;

/**
 * A component whose content can be cut, copied, pasted or all selected. Each can method tells
 * whether the matching action may run now.
 */
public interface ClipboardTarget {
	
	public boolean canCut();
	public void cut();
	
	public boolean canCopy();
	public void copy();
	
	public boolean canPaste();
	public void paste();
	
	public boolean canSelectAll();
	public void selectAll();
}
