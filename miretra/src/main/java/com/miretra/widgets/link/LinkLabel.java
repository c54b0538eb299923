/*
 * Makes a Swing label act as a clickable link. It shows a hand cursor, and on each mouse click it
 * builds one ACTION_PERFORMED event sourced from the label and passes it to every registered
 * listener in the order the listeners were added.
 */
package com.miretra.widgets.link;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

/**
 * A label that acts as a link: a click notifies its link listeners.
 */
public class LinkLabel extends JLabel {

  private static final long serialVersionUID = 1L;

  private final List listeners = new ArrayList();

  public LinkLabel(String text) {
    super(text);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // The command string is the label text read at click time, so a later setText changes what
        // listeners receive.
        ActionEvent ae = new ActionEvent(LinkLabel.this, ActionEvent.ACTION_PERFORMED, getText());
        for (Iterator it = listeners.iterator(); it.hasNext();) {
          ((ActionListener) it.next()).actionPerformed(ae);
        }
      }
    });
  }

  public void addLinkListener(ActionListener l) {
    listeners.add(l);
  }

}
