package com.miretra.assemblies.plugin.settings;

import com.miretra.util.recent.RecentsList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Base of a plug-in's settings panel: the mode label and buttons (auto, on demand, disabled) and
 * what the subclass builds its components with. The subclass constructor calls buildComponents.
 */
public abstract class SettingsPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /** Parent of the dialogs the panel opens. */
  protected final Component owner;

  protected final Properties options = new Properties();

  /** Why the last repository could not be opened; null when it was. */
  protected String errorMessage = null;

  protected final JLabel modeLabel = new JLabel("Check architecture: ");
  protected final JRadioButton autoButton = new JRadioButton("Automatically");
  protected final JRadioButton onDemandButton = new JRadioButton("On demand");
  protected final JRadioButton disabledButton = new JRadioButton("Disabled");

  /**
   * Updates the enabled state of the components when a control it listens to changes.
   */
  protected final ActionListener enablementListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      updateEnabledState();
    }
  };

  protected SettingsPanel() {
    super(new BorderLayout());
    owner = this;
  }

  protected abstract void buildComponents();

  public abstract void setToSettings(UserSettings settings);

  public abstract UserSettings getSettings();

  /**
   * The recently used repositories, kept with the settings.
   */
  public abstract RecentsList getRecentsList();

  /**
   * The base panel has nothing that depends on other controls; subclasses enable theirs.
   */
  protected void updateEnabledState() {
  }

}
