package edu.princeton.swing;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Extension of <code>PList</code> that wraps text lines, and otherwise
 * behaves identically to <code>PList</code>.
 */
public class PWrappedList extends PList {
    
    // ********************* Constructors ********************
    public PWrappedList() {
        // Every constructor ends in initList(), so the wrapping renderer and resize handling are
        // always installed.
        initList();
    }
    
    public PWrappedList(ListModel dataModel) {
        super(dataModel);
        initList();
    }
    
    public PWrappedList(Object[] listData) {
        super(listData);
        initList();
    }
    
    public PWrappedList(Vector listData) {
        super(listData);
        initList();
    }
    
    private void initList() {
        setCellRenderer(new CellRenderer());
        // Enabling component events lets resizes reach processComponentEvent even with no
        // listeners registered.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    }
    
    
    // ******************* Property Access *******************
    /**
     * Returns <code>true</code>.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // The list always matches the viewport's width, so there is no horizontal scrolling; text
        // wraps to the visible width instead.
        return true;
    }
    
    
    // ******************** Event Methods ********************
    @Override
    protected void processComponentEvent(ComponentEvent e) {
        super.processComponentEvent(e);
        
        if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
            // Fixing the cell width to the list's width makes every cell wrap at it. The height
            // still comes from each cell's renderer.
            setFixedCellWidth(getWidth());
        }
    }
    
    
    // ************** ListCellRenderer Class *****************
    /** The cell renderer for the list */
    protected static class CellRenderer extends JTextArea
            implements ListCellRenderer {
        
        /** The border to draw around cells when not focused */
        private static final Border EMPTY_BORDER =
                new EmptyBorder(1, 1, 1, 1);
        
        /** The preferred size of the cell, which we cache to reduce new'ing */
        private Dimension preferredSize;
        
        /** The default constructor */
        protected CellRenderer() {
            // We need to save excessive new'ing
            preferredSize = new Dimension();
            // Wrap lines at word boundaries
            setLineWrap(true);
            setWrapStyleWord(true);
        }
        
        /**
         * Returns the size computed for the wrapped text by the last
         * call to <code>getListCellRendererComponent()</code>.
         */
        @Override
        public Dimension getPreferredSize() {
            // The same Dimension object is returned each time, and the next render overwrites it.
            return preferredSize;
        }
        
        /**
         * Returns the correctly inited component.
         */
        public Component getListCellRendererComponent(JList list,
                Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            if (list instanceof PList) {
                // If we can, we use the PList versions of the
                // borders.
                if (cellHasFocus) {
                    setBorder(((PList)list).getFocusedCellBorder());
                } else {
                    setBorder(((PList)list).getUnfocusedCellBorder());
                }
            } else {
                // If we cannot reach these by PList, then we have to use
                // UIManager.
                if (cellHasFocus) {
                    setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
                } else {
                    setBorder(EMPTY_BORDER);
                }
            }
            
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            
            // A null list element shows as an empty item.
            setText(value == null ? "" : value.toString());
            // We set the bounds to the list's width and an arbitrary
            // height, so that we can then ask for the preferred size
            // of the wrapped text
            setBounds(0, 0, list.getWidth(), 100);
            // Don't want the cached preferred size, thus super.getPreferredSize()
            Dimension wrappedSize = super.getPreferredSize();
            // The values are copied into the cached Dimension rather than keeping the returned
            // object.
            preferredSize.width = wrappedSize.width;
            preferredSize.height = wrappedSize.height;
            
            return this;
        }
    }
}
