package com.miretra.foundation.xb;

import com.miretra.analysis.asm.AsmClassParser;
import com.miretra.analysis.jvm.parser.ClassParser;
import com.miretra.analysis.jvm.parser.ParseException;
import com.miretra.analysis.jvm.parser.ParsedClass;
import com.miretra.archive.entry.ResourceEntry;
import com.miretra.archive.entry.ResourceOwner;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.patterns.Patterns;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The top-level classes read from a classpath, with the dependencies between them. A nested class
 * "a.B$C" is folded into "a.B".
 */
public class CodeBase {

  private final Set classNames;
  private final Map dependencies;
  private final Map methodComplexities;
  private final Map memberDependencies;

  /**
   * @param dependencies dotted class to Set of dotted classes, a key for every class
   * @param methodComplexities method item name to Integer
   * @param memberDependencies dotted class to Integer
   */
  CodeBase(Set classNames, Map dependencies, Map methodComplexities, Map memberDependencies) {
    this.classNames = classNames;
    this.dependencies = dependencies;
    this.methodComplexities = methodComplexities;
    this.memberDependencies = memberDependencies;
  }

  public static CodeBase read(List classpath, List excludePatterns) throws IOException, EmptyBaseException {
    ClassParser parser = new AsmClassParser();
    List parsed = new ArrayList();
    Set names = new TreeSet();
    // An entry that is missing or listed twice is read at most once.
    for (Iterator i = new LinkedHashSet(classpath).iterator(); i.hasNext();) {
      ResourceOwner owner = new ResourceOwner((File) i.next());
      if (!owner.getFile().exists()) {
        HeadwayLogger.warning("No classpath entry " + owner);
        continue;
      }
      for (Iterator e = owner.getClassEntries().iterator(); e.hasNext();) {
        ResourceEntry entry = (ResourceEntry) e.next();
        ParsedClass pc;
        try {
          pc = parser.parse(entry.openStream(), entry.getName());
        } catch (ParseException ex) {
          HeadwayLogger.warning("Cannot parse " + entry.getName() + " in " + owner + ": " + ex.getMessage());
          continue;
        }
        String top = topLevel(pc.getName());
        if (!top.endsWith("package-info") && !top.equals("module-info") && !Patterns.matchesAny(excludePatterns, top)) {
          parsed.add(pc);
          names.add(top);
        }
      }
    }
    if (names.isEmpty()) {
      throw new EmptyBaseException("No classes read from the classpath " + classpath);
    }

    Map deps = new TreeMap();
    Map members = new TreeMap();
    for (Iterator i = names.iterator(); i.hasNext();) {
      String name = (String) i.next();
      deps.put(name, new TreeSet());
      members.put(name, new Integer(0));
    }
    Map methods = new TreeMap();
    for (Iterator i = parsed.iterator(); i.hasNext();) {
      ParsedClass pc = (ParsedClass) i.next();
      String from = topLevel(pc.getName());
      Set tos = (Set) deps.get(from);
      for (Iterator r = pc.getReferences().iterator(); r.hasNext();) {
        String to = topLevel((String) r.next());
        if (names.contains(to) && !to.equals(from)) {
          tos.add(to);
        }
      }
      String dotted = pc.getName().replace('/', '.');
      for (Iterator m = pc.getMethodComplexities().entrySet().iterator(); m.hasNext();) {
        Map.Entry method = (Map.Entry) m.next();
        methods.put(dotted + "." + method.getKey(), method.getValue());
      }
      int count = ((Integer) members.get(from)).intValue() + pc.getMemberDependencyCount();
      members.put(from, new Integer(count));
    }
    return new CodeBase(names, deps, methods, members);
  }

  static String topLevel(String internalName) {
    String name = internalName.replace('/', '.');
    int nested = name.indexOf('$');
    return nested < 0 ? name : name.substring(0, nested);
  }

  public Set getClassNames() {
    return classNames;
  }

  public Map getDependencies() {
    return dependencies;
  }

  public int getDependencyCount() {
    int count = 0;
    for (Iterator i = dependencies.values().iterator(); i.hasNext();) {
      count += ((Set) i.next()).size();
    }
    return count;
  }

  /**
   * Method item name ("a.B.m(I)V"; a nested class keeps its own name, "a.B$C.m()V") to its
   * cyclomatic complexity (Integer).
   */
  Map getMethodComplexities() {
    return methodComplexities;
  }

  /**
   * Dotted top-level class to the dependencies between its own members (Integer), its nested
   * classes' added.
   */
  Map getMemberDependencies() {
    return memberDependencies;
  }

}
