/*
 * Holds one navigation menu entry: its fixed label text, target layout id and icon drawable, plus
 * two colour resource ids that NavigationMenu.updateActive rewrites and getView applies to the
 * row.
 */
package com.belsabex.component.impl;

public class MenuItem {
  private final String text;
  /**
   * A value of -1 means the entry opens no screen; the logout entry is built this way.
   */
  private final int layoutId;
  private final int icon;
  private int colourId;
  private int textViewBackground;

  public MenuItem(final String _text, final int _layout, final int _icon) {
    layoutId = _layout;
    text = _text;
    icon = _icon;
  }

  public String getText() {
    return text;
  }

  public int getLayoutId() {
    return layoutId;
  }
  
  public int getColourId() {
    return colourId;
  }
  public void setColourId(final int colourId) {
    this.colourId = colourId;
  }
  public int getTextViewBackground() {
    return textViewBackground;
  }
  public void setTextViewBackground(final int textViewBackground) {
    this.textViewBackground = textViewBackground;
  }
  public int getIcon() {
    return icon;
  }
}
