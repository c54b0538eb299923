/*
 * Java-project settings built on ProjectSettings, either from a project alone or from a parsed
 * project XML element. read parses a local-project file and wraps its root element, and
 * getClasspathFiles turns the classpath property string into absolute File objects.
 */
package com.miretra.assemblies.seaview;

import com.miretra.seaview.SeaviewProject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The settings of a Java project; its classpath is the "classpath" property.
 */
public class JavaProjectSettings extends ProjectSettings {

  public JavaProjectSettings(SeaviewProject p) {
    super(p);
  }

  public JavaProjectSettings(SeaviewProject p, Element tags, File projectFile) {
    super(p, tags, projectFile);
  }

  /**
   * Reads a local-project file.
   */
  public static JavaProjectSettings read(File localProjectFile) throws IOException, JDOMException {
    Element root = new SAXBuilder().build(localProjectFile).getRootElement();
    return new JavaProjectSettings(SeaviewProject.java(), root, localProjectFile);
  }

  public String getClasspath() {
    return getProperty("classpath");
  }

  /**
   * Entries are separated by the path separator or ','; relative ones are taken from relative-to
   * when set, else from the working folder.
   */
  public List getClasspathFiles() {
    List files = new ArrayList();
    if (getClasspath() == null) {
      return files;
    }
    // The character class holds ',' and the quoted path separator, so on Windows
    // "a.jar;lib/b.jar,c" gives three entries; separators in a row give empty strings, which are
    // skipped below.
    String[] entries = getClasspath().split("[," + Pattern.quote(File.pathSeparator) + "]");
    for (int i = 0; i < entries.length; i++) {
      String entry = entries[i].trim();
      if (entry.length() == 0) {
        continue;
      }
      File f = new File(entry);
      // With relative-to /p, the entry lib/a.jar becomes /p/lib/a.jar; absolute entries keep their
      // path, and getAbsoluteFile below leaves them unchanged.
      if (!f.isAbsolute() && getRelativeTo() != null) {
        f = new File(getRelativeTo(), entry);
      }
      files.add(f.getAbsoluteFile());
    }
    return files;
  }

  @Override
  protected void writeSettings(Element settings, File outputFile) {
  }

  @Override
  protected boolean isEquivalent(ProjectSettings ps) {
    // Equivalent when excludes, XS excludes, transformations, restructuring and layering runtime
    // all compare equal; the lists are compared element by element, so order matters.
    return excludes.equals(ps.excludes) && xsExcludes.equals(ps.xsExcludes)
        && transformations.equals(ps.transformations)
        && getRestructuring().equals(ps.getRestructuring())
        && getLayeringRuntime().equals(ps.getLayeringRuntime());
  }

}
