package com.miretra.seaview.browse;

import com.miretra.seaview.RepositoryProxy;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Picks a repository: the recent ones of the context in a combo box, or a folder chosen with
 * the browse button. Repository listeners hear of each choice the user makes.
 */
public class RepositorySelector extends JPanel {

  private static final long serialVersionUID = 1L;

  private final RepositoryContext context;
  private final JComboBox combo = new JComboBox();
  private final List listeners = new ArrayList();
  private boolean reloading = false;

  /**
   * @param label the text before the combo box; null gives "Repository:"
   */
  public RepositorySelector(RepositoryContext context, String label) {
    super(new BorderLayout(5, 0));
    this.context = context;
    add(new JLabel(label != null ? label : "Repository:"), BorderLayout.WEST);
    add(combo, BorderLayout.CENTER);
    JButton browse = new JButton("Browse...");
    add(browse, BorderLayout.EAST);

    combo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!reloading) {
          fireRepositoryChanged();
        }
      }
    });
    browse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooseFolder();
      }
    });
    reload();
  }

  public RepositoryProxy getSelectedRepository() {
    return (RepositoryProxy) combo.getSelectedItem();
  }

  public void addRepositoryListener(ChangeListener l) {
    listeners.add(l);
  }

  /**
   * Lists the recents of the context again, the first one selected, without notifying the
   * listeners.
   */
  public void reload() {
    reloading = true;
    combo.removeAllItems();
    for (Iterator it = context.getRecentsList().getRecents().iterator(); it.hasNext();) {
      combo.addItem(it.next());
    }
    reloading = false;
  }

  private void chooseFolder() {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showOpenDialog(context.getOwner()) == JFileChooser.APPROVE_OPTION) {
      RepositoryProxy proxy = new RepositoryProxy(chooser.getSelectedFile().getAbsolutePath());
      context.getRecentsList().addRecent(proxy);
      reload();
      fireRepositoryChanged();
    }
  }

  private void fireRepositoryChanged() {
    ChangeEvent e = new ChangeEvent(this);
    for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
      ((ChangeListener) it.next()).stateChanged(e);
    }
  }

}
