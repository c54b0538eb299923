package com.miretra.widgets.layout;

import java.awt.Component;

import javax.swing.Box;

public class BoxRows {

  /**
   * Adds to the box a row holding the given components side by side, gap pixels apart; a null
   * item is glue that takes the spare width.
   */
  public static void addRow(Box box, Object[] items, int gap) {
    Box row = Box.createHorizontalBox();
    for (int i = 0; i < items.length; i++) {
      if (i > 0 && gap > 0) {
        row.add(Box.createHorizontalStrut(gap));
      }
      row.add(items[i] == null ? Box.createHorizontalGlue() : (Component) items[i]);
    }
    box.add(row);
  }

}
