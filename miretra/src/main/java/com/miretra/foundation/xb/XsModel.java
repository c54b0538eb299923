/*
 * Builds an XsItem for every method, top-level class, leaf package and meta-package of a CodeBase,
 * all in the constructor. Methods are measured by complexity, classes by member dependencies, and
 * leaf packages by class dependencies inside the package. Meta-packages are measured by the edges
 * between their direct children, and edges in cycles count as tangle. Items with excess that no
 * exclude pattern matches are summed and split into five slices keyed "metric_scope"; the getters
 * only return what the constructor computed.
 */
package com.miretra.foundation.xb;

import com.miretra.util.patterns.Patterns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The excess (XS) of a code base: every method, class, package and meta-package measured against
 * fixed thresholds, and the figures summed over them.
 */
public class XsModel {

  static final int METHOD_THRESHOLD = 15;
  static final int CLASS_THRESHOLD = 120;
  static final int PACKAGE_THRESHOLD = 120;
  static final int META_PACKAGE_THRESHOLD = 60;

  private final List items = new ArrayList();
  private final List offenders = new ArrayList();
  private int size;
  private int cumulativeXs;
  private final Map slices = new LinkedHashMap();

  public XsModel(CodeBase base, List xsExcludes) {
    Map deps = base.getDependencies();
    // Size is every class dependency plus every method complexity added below, and it is the
    // denominator of getAverageXs.
    size = base.getDependencyCount();
    for (Iterator i = base.getMethodComplexities().entrySet().iterator(); i.hasNext();) {
      Map.Entry method = (Map.Entry) i.next();
      int complexity = ((Integer) method.getValue()).intValue();
      size += complexity;
      items.add(new XsItem((String) method.getKey(), "method", complexity, METHOD_THRESHOLD, 0, 0));
    }
    Set packages = new TreeSet();
    Set leafPackages = new HashSet();
    for (Iterator i = base.getClassNames().iterator(); i.hasNext();) {
      String name = (String) i.next();
      // Relies on every class name having a member count, as CodeBase.read gives with its 0 start
      // values.
      int members = ((Integer) base.getMemberDependencies().get(name)).intValue();
      items.add(new XsItem(name, "class", members, CLASS_THRESHOLD, 0, 0));
      String pkg = packageOf(name);
      if (pkg.length() > 0) {
        leafPackages.add(pkg);
      }
      // Adds the package and all its ancestors, so "a.b.C" gives "a.b" and then "a".
      for (; pkg.length() > 0; pkg = packageOf(pkg)) {
        packages.add(pkg);
      }
    }
    Set metaPackages = new HashSet();
    for (Iterator i = packages.iterator(); i.hasNext();) {
      // A meta-package is any package that is the parent of another package, so "a.b" makes "a"
      // one.
      String pkg = packageOf((String) i.next());
      if (pkg.length() > 0) {
        metaPackages.add(pkg);
      }
    }
    for (Iterator i = packages.iterator(); i.hasNext();) {
      String pkg = (String) i.next();
      // One package gives both an item of type "package" and one of type "meta-package" when it
      // holds classes and also has sub-packages.
      if (leafPackages.contains(pkg)) {
        items.add(new XsItem(pkg, "package", packageDependencies(pkg, deps), PACKAGE_THRESHOLD, 0, 0));
      }
      if (metaPackages.contains(pkg)) {
        items.add(metaPackage(pkg, deps));
      }
    }

    // Slot order matches the keys below: tangled design, fat design, fat leaf package, fat class
    // and fat method. A meta-package splits its excess across the first two slots.
    int[] sliceXs = new int[5];
    for (Iterator i = items.iterator(); i.hasNext();) {
      XsItem item = (XsItem) i.next();
      // Excluded items stay in getItems but never reach offenders or the sums.
      if (item.getXs() > 0 && !Patterns.matchesAny(xsExcludes, item.getName())) {
        offenders.add(item);
        cumulativeXs += item.getXs();
        if (item.getType().equals("meta-package")) {
          sliceXs[0] += item.getTangleXs();
          sliceXs[1] += item.getFatXs();
        } else if (item.getType().equals("package")) {
          sliceXs[2] += item.getXs();
        } else if (item.getType().equals("class")) {
          sliceXs[3] += item.getXs();
        } else {
          sliceXs[4] += item.getXs();
        }
      }
    }
    String[][] keys = { { "tangled", "design" }, { "fat", "design" }, { "fat", "leaf package" }, { "fat", "class" },
        { "fat", "method" } };
    for (int i = 0; i < keys.length; i++) {
      // With no excess at all, every proportion is 0 rather than a division by zero.
      double proportion = cumulativeXs == 0 ? 0 : (double) sliceXs[i] / cumulativeXs;
      slices.put(keys[i][0] + "_" + keys[i][1], new XsSlice(keys[i][0], keys[i][1], sliceXs[i], proportion));
    }
  }

  static String packageOf(String name) {
    int dot = name.lastIndexOf('.');
    // "a.b.C" gives "a.b"; a name without a dot gives "", which ends the ancestor loop.
    return dot < 0 ? "" : name.substring(0, dot);
  }

  private static int packageDependencies(String pkg, Map deps) {
    int count = 0;
    for (Iterator i = deps.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      // Counts only edges whose source and target sit directly in pkg, not in its sub-packages.
      if (packageOf((String) e.getKey()).equals(pkg)) {
        for (Iterator t = ((Set) e.getValue()).iterator(); t.hasNext();) {
          if (packageOf((String) t.next()).equals(pkg)) {
            count++;
          }
        }
      }
    }
    return count;
  }

  /**
   * The child of a meta-package that holds a class: the class itself when it is directly in the
   * meta-package, else its direct sub-package. Null for a class outside.
   */
  private static String childOf(String pkg, String name) {
    if (!name.startsWith(pkg + ".")) {
      return null;
    }
    // For pkg "a", the name "a.b.C" gives "a.b", while "a.C" has no further dot and returns
    // itself.
    int dot = name.indexOf('.', pkg.length() + 1);
    return dot < 0 ? name : name.substring(0, dot);
  }

  private static XsItem metaPackage(String pkg, Map deps) {
    Map weights = new TreeMap();
    int total = 0;
    for (Iterator i = deps.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      String x = childOf(pkg, (String) e.getKey());
      if (x == null) {
        continue;
      }
      for (Iterator t = ((Set) e.getValue()).iterator(); t.hasNext();) {
        String y = childOf(pkg, (String) t.next());
        // Edges between classes under the same child are skipped. Each other class edge adds 1 to
        // its child edge weight and to total.
        if (y != null && !y.equals(x)) {
          Map row = (Map) weights.get(x);
          if (row == null) {
            row = new TreeMap();
            weights.put(x, row);
          }
          Integer w = (Integer) row.get(y);
          row.put(y, new Integer(w == null ? 1 : w.intValue() + 1));
          total++;
        }
      }
    }
    // An edge x->y lies inside a strongly connected group exactly when y reaches x back.
    int fat = 0;
    int tangled = 0;
    for (Iterator i = weights.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      Map row = (Map) e.getValue();
      fat += row.size();
      for (Iterator t = row.entrySet().iterator(); t.hasNext();) {
        Map.Entry edge = (Map.Entry) t.next();
        // Each edge starts a fresh seen set, so the search runs again for every edge.
        if (reaches(weights, (String) edge.getKey(), (String) e.getKey(), new HashSet())) {
          tangled += ((Integer) edge.getValue()).intValue();
        }
      }
    }
    // Tangled value is tangle weight over all child edge weight, so 3 of 12 gives 0.25; with no
    // edges it is 0.
    return new XsItem(pkg, "meta-package", fat, META_PACKAGE_THRESHOLD, tangled, total == 0 ? 0 : (double) tangled / total);
  }

  private static boolean reaches(Map weights, String from, String to, Set seen) {
    if (from.equals(to)) {
      return true;
    }
    // A node already visited, or one with no outgoing edges, ends this path, which stops the
    // search looping in cycles.
    if (!seen.add(from) || !weights.containsKey(from)) {
      return false;
    }
    for (Iterator i = ((Map) weights.get(from)).keySet().iterator(); i.hasNext();) {
      if (reaches(weights, (String) i.next(), to, seen)) {
        return true;
      }
    }
    return false;
  }

  public List getItems() {
    return items;
  }

  public List getOffenders() {
    return offenders;
  }

  public int getSize() {
    return size;
  }

  public int getCumulativeXs() {
    return cumulativeXs;
  }

  public double getAverageXs() {
    return size == 0 ? 0 : (double) cumulativeXs / size;
  }

  public Map getSlices() {
    return slices;
  }

}
