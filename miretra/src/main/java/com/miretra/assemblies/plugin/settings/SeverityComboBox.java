package com.miretra.assemblies.plugin.settings;

import javax.swing.JComboBox;

/**
 * Chooses how a kind of violation is reported; "ignore" reports nothing.
 */
public class SeverityComboBox extends JComboBox {

  private static final long serialVersionUID = 1L;

  public static final String ERROR = "error";
  public static final String WARNING = "warning";
  public static final String INFO = "info";
  public static final String IGNORE = "ignore";

  public SeverityComboBox() {
    super(new String[] { ERROR, WARNING, INFO, IGNORE });
  }

}
