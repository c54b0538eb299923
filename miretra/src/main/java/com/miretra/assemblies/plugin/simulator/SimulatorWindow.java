/*
 * Runs a builder outside the IDE. The constructor reads the .classpath XML and keeps the resolved
 * paths of its output and lib entries, restores the builder's user settings from the neighbouring
 * settings file, and places the builder's settings panel above the buttons and report list. Each
 * Build or Check press goes through run, which clears the list, pushes the panel's values into the
 * settings, saves them and hands the classpath to the builder. The builder answers through report,
 * the IBuilderListener callback, which appends to the same list model the window shows.
 */
package com.miretra.assemblies.plugin.simulator;

import com.miretra.assemblies.plugin.IBuilder;
import com.miretra.assemblies.plugin.IBuilderListener;
import com.miretra.assemblies.plugin.java.JBuilderFactory;
import com.miretra.assemblies.plugin.settings.PluginException;
import com.miretra.util.files.PathResolver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Stands in for the IDE: the classes of an Eclipse .classpath (its output and lib entries), the
 * builder's settings panel, Build and Check buttons and the list of what the builder reports.
 * The settings are kept in .plugin-settings beside the .classpath.
 */
public class SimulatorWindow extends JFrame implements IBuilderListener {

  private static final long serialVersionUID = 1L;

  /**
   * Resolved entries in .classpath document order; filled once in the constructor and passed as is
   * to every build or check.
   */
  private final List classpath = new ArrayList();
  private final String settingsFile;
  private final IBuilder builder;
  private final DefaultListModel reports = new DefaultListModel();

  public SimulatorWindow(String dotClasspath) throws Exception {
    super("Plugin Simulator - " + dotClasspath);
    File file = new File(dotClasspath);
    Element root = new SAXBuilder().build(file).getRootElement();
    for (Iterator it = root.getChildren("classpathentry").iterator(); it.hasNext();) {
      Element entry = (Element) it.next();
      String kind = entry.getAttributeValue("kind");
      if ("output".equals(kind) || "lib".equals(kind)) {
        // Each path is resolved with the .classpath file passed as the reference point; entries of
        // any other kind, such as src or con, are skipped.
        classpath.add(PathResolver.resolve(entry.getAttributeValue("path"), file));
      }
    }
    // getAbsoluteFile comes first because a bare name such as .classpath has no parent, which
    // would make getParentFile null.
    settingsFile = new File(file.getAbsoluteFile().getParentFile(), ".plugin-settings").getPath();

    builder = JBuilderFactory.newJBuilder(this);
    // The settings file is read before showSettings is called; run writes the same path again on
    // every press.
    builder.getUserSettings().restore(settingsFile);
    builder.showSettings();

    JButton build = new JButton("Build");
    build.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run(false);
      }
    });
    JButton check = new JButton("Check");
    check.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run(true);
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(build);
    buttons.add(check);

    JScrollPane reportScroll = new JScrollPane(new JList(reports));
    reportScroll.setPreferredSize(new Dimension(900, 150));
    JPanel south = new JPanel(new BorderLayout());
    south.add(buttons, BorderLayout.NORTH);
    south.add(reportScroll, BorderLayout.CENTER);

    getContentPane().add(builder.getSettingsPanel(), BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    pack();
    setVisible(true);
  }

  /**
   * Listener callback from the builder; each report becomes one line such as "error: message" and
   * stays until the next run clears the list.
   */
  public void report(String severity, String message) {
    reports.addElement(severity + ": " + message);
  }

  /**
   * Takes the settings from the panel and saves them, then builds or checks the classpath.
   */
  private void run(boolean check) {
    // Old reports are cleared first so the list holds only this run's output.
    reports.clear();
    builder.applySettings();
    // Settings are applied and saved before the builder runs, so the panel's values reach disk
    // even when the build then fails.
    builder.getUserSettings().save(settingsFile);
    try {
      if (check) {
        builder.check(classpath);
      } else {
        builder.build(classpath);
      }
    } catch (PluginException ex) {
      report("error", ex.getMessage());
    }
  }

}
