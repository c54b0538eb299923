package com.miretra.assemblies.plugin.settings;

import com.miretra.logging.HeadwayLogger;

import java.awt.Desktop;
import java.net.URI;

public class BrowserLauncher {

  /**
   * Opens the URL in the system browser; a failure is only logged.
   */
  public static void openUrl(String url) {
    try {
      Desktop.getDesktop().browse(new URI(url));
    } catch (Exception ex) {
      HeadwayLogger.warning("Could not open " + url + ": " + ex);
    }
  }

}
