/*
 * Renders a clickable hyperlink as a button whose look follows its button model. A JLabel child
 * fills the component and shows the text and icon. Mouse events on that label drive the model
 * through the inner Listener, and every model change calls updateLabel. updateLabel picks a color,
 * an underline border and an icon from seven states: link, hover, disabled, visited, visited
 * hover, visited disabled and active. HyperlinkButtonModel turns the model's selected flag into
 * "visited" when a press is released while armed, and UnderlineBorder draws the underline in the
 * label's current foreground.
 */
package edu.princeton.swing;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PHyperlink extends AbstractButton {
  /**
   * Row indexes into STYLE_COLORS and STYLE_UNDERLINES. A style byte outside 0 to 3 makes the
   * style constructors throw ArrayIndexOutOfBoundsException.
   */
  public static final byte CLASSIC_STYLE =       0;
  public static final byte CLASSIC_HOVER_STYLE = 1;
  public static final byte BLUE_STYLE =          2;
  public static final byte METAL_STYLE =         3;
  /**
   * One row per style constant. Columns follow the constructor's argument order: link, hover,
   * disabled, visited, visited hover, visited disabled, active. For example, BLUE_STYLE column 6
   * gives an active color of (73, 77, 255).
   */
  private static final Color[][] STYLE_COLORS = {{ new Color(  0,   0, 255), new Color(  0,   0, 255), new Color(128, 128, 128), new Color(128,   0, 128), new Color(128,   0, 128), new Color(128, 128, 128), new Color(255,   0,   0) },
                                                 { new Color(  0,   0, 255), new Color(  0,   0, 255), new Color(128, 128, 128), new Color(128,   0, 128), new Color(128,   0, 128), new Color(128, 128, 128), new Color(255,   0,   0) },
                                                 { new Color(  0,   0, 255), new Color(  0,   0, 255), new Color(128, 128, 128), new Color(  0,   0, 255), new Color(  0,   0, 255), new Color(128, 128, 128), new Color( 73,  77, 255) },
                                                 { new Color(102, 102, 153), new Color(102, 102, 153), new Color(128, 128, 128), new Color(102, 102, 153), new Color(102, 102, 153), new Color(128, 128, 128), new Color(145, 146, 183) }};
  /**
   * Same layout as STYLE_COLORS. Only the CLASSIC_STYLE row underlines the plain and visited
   * states; every other row underlines just hover, visited hover and active.
   */
  private static final boolean[][] STYLE_UNDERLINES = {{ true,  true, false,  true,  true, false, true },
                                                       {false,  true, false, false,  true, false, true },
                                                       {false,  true, false, false,  true, false, true },
                                                       {false,  true, false, false,  true, false, true }};
  /**
   * Its bottom inset of 1 equals UNDERLINE_BORDER's pad 0 plus thickness 1, so switching the
   * underline on or off does not change the label's size or shift its text.
   */
  private static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 1, 0);
  /**
   * A null color makes the line take the label's foreground, so one shared instance serves every
   * state and every link.
   */
  private static final Border UNDERLINE_BORDER = new UnderlineBorder(null, 0, 1);
  private JLabel label;
  /**
   * Kept apart from the superclass's model so setModel can tell when the model really changes and
   * move the change listener from the old model to the new one.
   */
  private ButtonModel model;
  private Listener listener;
  private Color linkColor;
  private boolean linkUnderline;
  private Color hoverColor;
  private boolean hoverUnderline;
  private Color disabledColor;
  private boolean disabledUnderline;
  private Color visitedColor;
  private boolean visitedUnderline;
  private Color visitedHoverColor;
  private boolean visitedHoverUnderline;
  private Color visitedDisabledColor;
  private boolean visitedDisabledUnderline;
  private Color activeColor;
  private boolean activeUnderline;
  
  /**
   * These defaults equal the CLASSIC_HOVER_STYLE row. Color.blue, Color.gray and Color.red match
   * (0,0,255), (128,128,128) and (255,0,0).
   */
  public PHyperlink() {
    this("", null, Color.blue, false, Color.blue, true, Color.gray, false, new Color(128, 0, 128), false, new Color(128, 0, 128), true, Color.gray, false, Color.red, true);
  }
  
  public PHyperlink(final String text) {
    this(text, null, Color.blue, false, Color.blue, true, Color.gray, false, new Color(128, 0, 128), false, new Color(128, 0, 128), true, Color.gray, false, Color.red, true);
  }
  
  public PHyperlink(final String text, final Icon icon) {
    this(text, icon, Color.blue, false, Color.blue, true, Color.gray, false, new Color(128, 0, 128), false, new Color(128, 0, 128), true, Color.gray, false, Color.red, true);
  }
  
  public PHyperlink(final String text, final Icon icon, final byte style) {
    this(text, icon, STYLE_COLORS[style][0], STYLE_UNDERLINES[style][0], STYLE_COLORS[style][1], STYLE_UNDERLINES[style][1], STYLE_COLORS[style][2], STYLE_UNDERLINES[style][2], STYLE_COLORS[style][3], STYLE_UNDERLINES[style][3], STYLE_COLORS[style][4], STYLE_UNDERLINES[style][4], STYLE_COLORS[style][5], STYLE_UNDERLINES[style][5], STYLE_COLORS[style][6], STYLE_UNDERLINES[style][6]);
  }
  
  public PHyperlink(final Action a) {
    // setAction runs after construction, so the action's properties are applied to a label that
    // already exists.
    this((String) a.getValue(Action.NAME), (Icon) a.getValue(Action.SMALL_ICON));
    setAction(a);
  }
  
  public PHyperlink(final Action a, final byte style) {
    this((String) a.getValue(Action.NAME), (Icon) a.getValue(Action.SMALL_ICON), STYLE_COLORS[style][0], STYLE_UNDERLINES[style][0], STYLE_COLORS[style][1], STYLE_UNDERLINES[style][1], STYLE_COLORS[style][2], STYLE_UNDERLINES[style][2], STYLE_COLORS[style][3], STYLE_UNDERLINES[style][3], STYLE_COLORS[style][4], STYLE_UNDERLINES[style][4], STYLE_COLORS[style][5], STYLE_UNDERLINES[style][5], STYLE_COLORS[style][6], STYLE_UNDERLINES[style][6]);
    setAction(a);
  }
  
  public PHyperlink(final String text, final Icon icon, final Color linkColor, final boolean linkUnderline, final Color hoverColor, final boolean hoverUnderline, final Color disabledColor, final boolean disabledUnderline, final Color visitedColor, final boolean visitedUnderline, final Color visitedHoverColor, final boolean visitedHoverUnderline, final Color visitedDisabledColor, final boolean visitedDisabledUnderline, final Color activeColor, final boolean activeUnderline) {
    // Must run first. setText, setIcon and updateLabel all dereference label and model, which
    // initHyperlink creates. Because each setter returns early when the value is unchanged, a
    // false underline argument fires no property change event.
    initHyperlink();
    setText(text);
    setIcon(icon);
    setLinkColor(linkColor);
    setLinkUnderline(linkUnderline);
    setHoverColor(hoverColor);
    setHoverUnderline(hoverUnderline);
    setDisabledColor(disabledColor);
    setDisabledUnderline(disabledUnderline);
    setVisitedColor(visitedColor);
    setVisitedUnderline(visitedUnderline);
    setVisitedHoverColor(visitedHoverColor);
    setVisitedHoverUnderline(visitedHoverUnderline);
    setVisitedDisabledColor(visitedDisabledColor);
    setVisitedDisabledUnderline(visitedDisabledUnderline);
    setActiveColor(activeColor);
    setActiveUnderline(activeUnderline);
  }
  
  public void initHyperlink() {
    // Created before setModel is called at the end, because setModel only installs a change
    // listener when listener is non-null.
    listener = new Listener();
    setBackground(null);
    // CardLayout stretches the single label over the whole component, so the label, not the
    // button, receives the mouse events.
    setLayout(new CardLayout());
    label = new JLabel(getText(), getIcon(), JLabel.LEFT);
    label.setBackground(null);
    // The hyperlink's font becomes a plain version of the label's default font. Clearing the
    // label's own font makes it inherit that font from this component.
    setFont(label.getFont().deriveFont(Font.PLAIN));
    label.setFont(null);
    label.setBorder(EMPTY_BORDER);
    label.addMouseListener(listener);
    add(label, "label");
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    setModel(new HyperlinkButtonModel());
  }
  
  private void updateLabel() {
    // Checks run in priority order: disabled, then pressed, then rollover, then visited
    // (selected), then plain. A null state color falls back to linkColor. For example, an enabled,
    // selected link under the mouse uses visitedHoverColor, or linkColor if that is null. Pressed
    // ignores the selected flag.
    if (!model.isEnabled()) {
      if (model.isSelected()) {
        label.setForeground((visitedDisabledColor != null) ? visitedDisabledColor : linkColor);
        label.setBorder(visitedDisabledUnderline ? UNDERLINE_BORDER : EMPTY_BORDER);
        label.setIcon(getDisabledSelectedIcon());
      } else {
        label.setForeground((disabledColor != null) ? disabledColor : linkColor);
        label.setBorder(disabledUnderline ? UNDERLINE_BORDER : EMPTY_BORDER);
        label.setIcon(getDisabledIcon());
      }
    } else if (model.isPressed()) {
      label.setForeground((activeColor != null) ? activeColor : linkColor);
      label.setBorder(activeUnderline ? UNDERLINE_BORDER : EMPTY_BORDER);
      label.setIcon(getPressedIcon());
    } else if (model.isRollover()) {
      if (model.isSelected()) {
        label.setForeground((visitedHoverColor != null) ? visitedHoverColor : linkColor);
        label.setBorder(visitedHoverUnderline ? UNDERLINE_BORDER : EMPTY_BORDER);
        label.setIcon(getRolloverSelectedIcon());
      } else {
        label.setForeground((hoverColor != null) ? hoverColor : linkColor);
        label.setBorder(hoverUnderline ? UNDERLINE_BORDER : EMPTY_BORDER);
        label.setIcon(getRolloverIcon());
      }
    } else if (model.isSelected()) {
      label.setForeground((visitedColor != null) ? visitedColor : linkColor);
      label.setBorder(visitedUnderline ? UNDERLINE_BORDER : EMPTY_BORDER);
      label.setIcon(getSelectedIcon());
    } else {
      label.setForeground(linkColor);
      label.setBorder(linkUnderline ? UNDERLINE_BORDER : EMPTY_BORDER);
      label.setIcon(getIcon());
    }
  }
  
  public void setModel(final ButtonModel model) {
    super.setModel(model);
    // The model is compared with the locally kept field, not the one super.setModel just stored.
    // Calls made before initHyperlink, while listener is still null, only update the superclass.
    if (model != this.model && listener != null) {
      if (this.model != null) {
        this.model.removeChangeListener(listener);
      }
      this.model = model;
      model.addChangeListener(listener);
      updateLabel();
    }
  }
  
  public void setEnabled(final boolean enabled) {
    super.setEnabled(enabled);
    // Redraws the label straight away, even when the model's change event has already done so.
    updateLabel();
  }
  
  public void setText(final String text) {
    super.setText(text);
    // The label shows the text; super keeps it only for the AbstractButton API and Action support.
    label.setText(text);
  }
  
  /**
   * Each icon setter refreshes the label, because updateLabel chooses which stored icon to show
   * for the current state.
   */
  public void setPressedIcon(final Icon icon) {
    super.setPressedIcon(icon);
    updateLabel();
  }
  
  public void setIcon(final Icon icon) {
    super.setIcon(icon);
    updateLabel();
  }
  
  public void setSelectedIcon(final Icon icon) {
    super.setSelectedIcon(icon);
    updateLabel();
  }
  
  public void setRolloverIcon(final Icon icon) {
    super.setRolloverIcon(icon);
    updateLabel();
  }
  
  public void setRolloverSelectedIcon(final Icon icon) {
    super.setRolloverSelectedIcon(icon);
    updateLabel();
  }
  
  public void setDisabledIcon(final Icon icon) {
    super.setDisabledIcon(icon);
    updateLabel();
  }
  
  public void setDisabledSelectedIcon(final Icon icon) {
    super.setDisabledSelectedIcon(icon);
    updateLabel();
  }
  
  /**
   * Colors are compared by reference, so passing a different Color object with equal components
   * still fires "linkColor" and redraws. Every color and underline setter below follows this
   * compare, fire, refresh pattern.
   */
  public void setLinkColor(final Color color) {
    if (color != linkColor) {
      final Color oldValue = linkColor;
      linkColor = color;
      firePropertyChange("linkColor", oldValue, color);
      updateLabel();
    }
  }
  
  public Color getLinkColor() {
    return linkColor;
  }
  
  public void setLinkUnderline(final boolean underline) {
    if (underline != linkUnderline) {
      final boolean oldValue = linkUnderline;
      linkUnderline = underline;
      firePropertyChange("linkUnderline", oldValue, underline);
      updateLabel();
    }
  }
  
  public boolean getLinkUnderline() {
    return linkUnderline;
  }
  
  public void setHoverColor(final Color color) {
    if (color != hoverColor) {
      final Color oldValue = hoverColor;
      hoverColor = color;
      firePropertyChange("hoverColor", oldValue, color);
      updateLabel();
    }
  }
  
  public Color getHoverColor() {
    return hoverColor;
  }
  
  public void setHoverUnderline(final boolean underline) {
    if (underline != hoverUnderline) {
      final boolean oldValue = hoverUnderline;
      hoverUnderline = underline;
      firePropertyChange("hoverUnderline", oldValue, underline);
      updateLabel();
    }
  }
  
  public boolean getHoverUnderline() {
    return hoverUnderline;
  }
  
  public void setDisabledColor(final Color color) {
    if (color != disabledColor) {
      final Color oldValue = disabledColor;
      disabledColor = color;
      firePropertyChange("disabledColor", oldValue, color);
      updateLabel();
    }
  }
  
  public Color getDisabledColor() {
    return disabledColor;
  }
  
  public void setDisabledUnderline(final boolean underline) {
    if (underline != disabledUnderline) {
      final boolean oldValue = disabledUnderline;
      disabledUnderline = underline;
      firePropertyChange("disabledUnderline", oldValue, underline);
      updateLabel();
    }
  }
  
  public boolean getDisabledUnderline() {
    return disabledUnderline;
  }
  
  public void setVisitedColor(final Color color) {
    if (color != visitedColor) {
      final Color oldValue = visitedColor;
      visitedColor = color;
      firePropertyChange("visitedColor", oldValue, color);
      updateLabel();
    }
  }
  
  public Color getVisitedColor() {
    return visitedColor;
  }
  
  public void setVisitedUnderline(final boolean underline) {
    if (underline != visitedUnderline) {
      final boolean oldValue = visitedUnderline;
      visitedUnderline = underline;
      firePropertyChange("visitedUnderline", oldValue, underline);
      updateLabel();
    }
  }
  
  public boolean getVisitedUnderline() {
    return visitedUnderline;
  }
  
  public void setVisitedHoverColor(final Color color) {
    if (color != visitedHoverColor) {
      final Color oldValue = visitedHoverColor;
      visitedHoverColor = color;
      firePropertyChange("visitedHoverColor", oldValue, color);
      updateLabel();
    }
  }
  
  public Color getVisitedHoverColor() {
    return visitedHoverColor;
  }
  
  public void setVisitedHoverUnderline(final boolean underline) {
    if (underline != visitedHoverUnderline) {
      final boolean oldValue = visitedHoverUnderline;
      visitedHoverUnderline = underline;
      firePropertyChange("visitedHoverUnderline", oldValue, underline);
      updateLabel();
    }
  }
  
  public boolean getVisitedHoverUnderline() {
    return visitedHoverUnderline;
  }
  
  public void setVisitedDisabledColor(final Color color) {
    if (color != visitedDisabledColor) {
      final Color oldValue = visitedDisabledColor;
      visitedDisabledColor = color;
      firePropertyChange("visitedDisabledColor", oldValue, color);
      updateLabel();
    }
  }
  
  public Color getVisitedDisabledColor() {
    return visitedDisabledColor;
  }
  
  public void setVisitedDisabledUnderline(final boolean underline) {
    if (underline != visitedDisabledUnderline) {
      final boolean oldValue = visitedDisabledUnderline;
      visitedDisabledUnderline = underline;
      firePropertyChange("visitedDisabledUnderline", oldValue, underline);
      updateLabel();
    }
  }
  
  public boolean getVisitedDisabledUnderline() {
    return visitedDisabledUnderline;
  }
  
  public void setActiveColor(final Color color) {
    if (color != activeColor) {
      final Color oldValue = activeColor;
      activeColor = color;
      firePropertyChange("activeColor", oldValue, color);
      updateLabel();
    }
  }
  
  public Color getActiveColor() {
    return activeColor;
  }
  
  public void setActiveUnderline(final boolean underline) {
    if (underline != activeUnderline) {
      final boolean oldValue = activeUnderline;
      activeUnderline = underline;
      firePropertyChange("activeUnderline", oldValue, underline);
      updateLabel();
    }
  }
  
  public boolean getActiveUnderline() {
    return activeUnderline;
  }
  
  /**
   * Connects the label to the model in both directions. Mouse events on the label set model flags,
   * and model change events redraw the label.
   */
  protected class Listener implements ChangeListener, MouseListener {
    public void stateChanged(ChangeEvent e) {
      // If code changed the model's enabled flag directly, the component is brought into line
      // through setEnabled, which also redraws the label.
      if (model.isEnabled() != isEnabled()) {
        setEnabled(model.isEnabled());
      } else {
        updateLabel();
      }
    }
    
    public void mouseClicked(MouseEvent e) {
      // do nothing
    }
    
    public void mousePressed(MouseEvent e) {
      // Arming before pressing lets a release over the link count as a click.
      model.setArmed(true);
      model.setPressed(true);
    }
    
    public void mouseReleased(MouseEvent e) {
      // Press is cleared while still armed, so HyperlinkButtonModel sees an armed release and
      // marks the link visited. Reversing these two lines would lose the click.
      model.setPressed(false);
      model.setArmed(false);
    }
    
    public void mouseEntered(MouseEvent e) {
      // Re-arms only when the button is still held, so dragging out and back in keeps the click
      // alive.
      model.setArmed(model.isPressed());
      model.setRollover(true);
    }
    
    public void mouseExited(MouseEvent e) {
      model.setRollover(false);
      // Disarms so that releasing outside the label does not count as a click.
      model.setArmed(false);
    }
  }
  
  // helper class for PHyperlink class
  public static class HyperlinkButtonModel extends DefaultButtonModel {
    public void setPressed(final boolean b) {
      // ignores presses while disabled; releasing an armed link marks it visited
      if ((isPressed() != b) && isEnabled()) {
        // setSelected runs before super.setPressed, so the visited state and its change event come
        // before the release handling in DefaultButtonModel. This class never clears selected, so
        // a link stays visited unless other code clears it.
        if (!b && isArmed() && !isSelected()) {
          setSelected(true);
        }
        super.setPressed(b);
      }
    }
  }
  
  // helper class for PHyperlink class
  public static class UnderlineBorder extends AbstractBorder {
    /**
     * Null means the component's foreground is used each time the border is painted.
     */
    private Color color;
    private int pad;
    private int thickness;
    
    public UnderlineBorder(final Color color, final int pad, final int thickness) {
      this.color = color;
      // Negative pad or thickness is rejected. A thickness of 0 is accepted and draws nothing.
      if (pad < 0) {
        throw new IllegalArgumentException();
      }
      this.pad = pad;
      if (thickness < 0) {
        throw new IllegalArgumentException();
      }
      this.thickness = thickness;
    }
    
    public Color getColor() {
      return color;
    }
    
    public int getPad() {
      return pad;
    }
    
    public int getThickness() {
      return thickness;
    }
    
    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
      final Color oldColor = g.getColor();
      Color color = this.color;
      if (color == null) {
        color = c.getForeground();
      }
      if (color == null) {
        return;
      }
      g.setColor(color);
      // The line covers the bottom thickness rows of the border area. For example, with y = 0,
      // height = 20 and thickness = 1, row 19 is filled across the full width.
      g.fillRect(x, y + height - thickness, width, thickness);
      // Restores the caller's color so later painting on the same Graphics is unaffected.
      g.setColor(oldColor);
    }
    
    public Insets getBorderInsets(final Component c) {
      // Only the bottom is inset, by the gap plus the line. For example, pad 0 and thickness 1
      // give a bottom inset of 1, matching EMPTY_BORDER.
      return new Insets(0, 0, pad + thickness, 0);
    }
    
    public Insets getBorderInsets(final Component c, final Insets insets) {
      // Fills in and returns the caller's Insets object instead of allocating a new one.
      insets.top = 0;
      insets.left = 0;
      insets.bottom = pad + thickness;
      insets.right = 0;
      return insets;
    }
    
    public boolean isBorderOpaque() {
      // With no pad, the filled line covers the whole inset area; any pad leaves a gap that is not
      // painted.
      return (pad == 0);
    }
  }
}
