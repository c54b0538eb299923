/*
 * Command-line entry that reads the dotclasspath argument, tries three look-and-feels in turn
 * until one loads, and opens a SimulatorWindow with that classpath. Any exception is logged, and
 * the finish message is always logged.
 */
package com.miretra.assemblies.plugin.simulator;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.cli.ArgumentParser;

import javax.swing.UIManager;

public class PluginSimulator {

  public static void main(String[] args) {
    HeadwayLogger.info("Starting Plugin Simulator ...");
    try {

      // check for and parse any arguments
      ArgumentParser ap = new ArgumentParser(args);

      String classpath = ap.getValue("dotclasspath", true);
      try {
        // Each fallback runs only if the previous look-and-feel failed to load; if all three fail,
        // Swing keeps its current look-and-feel.
        UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      } catch (Exception ex) {
        // next try quaqua
        try {
          UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
        }
        // finally try jgoodies plastic (not plastic XP)
        catch (Exception ex0) {
          try {
            UIManager.setLookAndFeel("com.jgoodies.looks.plastic.PlasticLookAndFeel");
          } catch (Exception ex2) {
            // no good
          }
        }
      }

      new SimulatorWindow(classpath);

    } catch (Exception ex) {
      HeadwayLogger.logStackTrace(ex);
    } finally {
      HeadwayLogger.info("Finished...");
    }
  }

}
