/*
 * Tests XsModel over a code base. Items of type method, class, package and meta-package become fat
 * only past a threshold. Cycles between subpackages make a meta-package tangled, and the model
 * totals and averages the Xs figures and groups them into named slices. Helpers build dependency
 * maps directly, give every class a member count, and look items up by name and type.
 */
package com.miretra.foundation.xb;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

public class XsModelTest {

  /**
   * Both ends become keys, so a class with no outgoing dependency still appears in the key set.
   */
  private static void add(Map deps, String from, String to) {
    if (!deps.containsKey(from)) deps.put(from, new TreeSet());
    if (!deps.containsKey(to)) deps.put(to, new TreeSet());
    ((Set) deps.get(from)).add(to);
  }

  /** The first n pairs of 12 classes; only i < j ones when dag. */
  private static Map pairs(String fmt, int n, boolean dag) {
    Map deps = new TreeMap();
    // Counts n down across the 132 ordered pairs of 12 classes; with dag only the 66 pairs with i
    // < j qualify, so no cycle arises.
    for (int i = 0; i < 12; i++)
      for (int j = 0; j < 12; j++)
        if (i != j && (!dag || i < j) && n-- > 0) add(deps, String.format(fmt, i), String.format(fmt, j));
    return deps;
  }

  private static XsModel model(Map deps, Map members, String... xsExcludes) {
    for (Iterator i = deps.keySet().iterator(); i.hasNext();) {
      Object c = i.next();
      // A class with no given member count gets 0.
      if (!members.containsKey(c)) members.put(c, new Integer(0));
    }
    return new XsModel(new CodeBase(new TreeSet(deps.keySet()), deps, new TreeMap(), members), Arrays.asList(xsExcludes));
  }

  private static XsItem item(XsModel m, String name, String type) {
    for (Iterator i = m.getItems().iterator(); i.hasNext();) {
      XsItem item = (XsItem) i.next();
      if (item.getName().equals(name) && item.getType().equals(type)) return item;
    }
    throw new AssertionError(name);
  }

  /**
   * At the threshold an item is not fat and has Xs 0; one past it, it is fat with Xs 1.
   */
  private static void assertFat(XsItem atThreshold, XsItem over) {
    assertFalse(atThreshold.isFat());
    assertEquals(0, atThreshold.getXs());
    assertTrue(over.isFat());
    assertEquals(1, over.getXs());
  }

  @Test
  public void fatAtThresholdAndOneOver() throws Exception {
    Map members = new HashMap();
    // Member counts of 120 and 121 put the class threshold at 120; package q likewise sits at 120
    // dependencies against 121, and meta-package r at 60 against 61.
    members.put("q.C0", new Integer(120));
    members.put("q.C1", new Integer(121));
    XsModel m = model(pairs("q.C%d", 120, false), members);
    assertFat(item(m, "q.C0", "class"), item(m, "q.C1", "class"));
    assertFat(item(m, "q", "package"), item(model(pairs("q.C%d", 121, false), new HashMap()), "q", "package"));
    XsItem meta = item(model(pairs("r.s%d.C", 60, true), new HashMap()), "r", "meta-package");
    assertFat(meta, item(model(pairs("r.s%d.C", 61, true), new HashMap()), "r", "meta-package"));
    assertFalse(meta.isTangled());

    // Each method repeats the if statement 14 or 15 times, giving complexities 15 and 16 against a
    // method threshold of 15; with 1 for the implicit constructor, the size is 32.
    m = new XsModel(CodeBase.read(Arrays.asList(CodeBaseTest.compile("p/M.java", "package p; class M {"
        + " int m14(int a) {" + new String(new char[14]).replace("\0", "if (a > 0) a++;") + "return a; }"
        + " int m15(int a) {" + new String(new char[15]).replace("\0", "if (a > 0) a++;") + "return a; } }")),
        Arrays.asList()), Arrays.asList());
    assertFat(item(m, "p.M.m14(I)I", "method"), item(m, "p.M.m15(I)I", "method"));
    assertEquals(15 + 16 + 1, m.getSize());
  }

  @Test
  public void tangleSlicesAndAverage() {
    Map deps = new TreeMap();
    add(deps, "t.a.X", "t.b.Y");
    add(deps, "t.a.X2", "t.b.Y");
    add(deps, "t.b.Y", "t.a.X");
    add(deps, "t.b.Y", "t.c.Z");
    Map members = new HashMap();
    members.put("t.a.X", new Integer(125));
    members.put("t.c.Z", new Integer(130));
    // "t.c.*" is left out of Xs, so Z's 130 members add nothing.
    XsModel m = model(deps, members, "t.c.*");

    XsItem t = item(m, "t", "meta-package");
    assertTrue(t.isTangled());
    // Three of the four class dependencies, X to Y, X2 to Y and Y to X, lie on the t.a/t.b cycle,
    // so 0.75.
    assertEquals(0.75, t.getTangledValue(), 1e-9);
    assertEquals(3, t.getXs());
    assertEquals(2, m.getOffenders().size());
    // Tangle Xs 3 plus X's 125 - 120 = 5 gives 8 across two offenders; over the 4 classes that
    // averages 2.0, and fat_class holds 5/8 = 0.625.
    assertEquals(8, m.getCumulativeXs());
    assertEquals(4, m.getSize());
    assertEquals(2.0, m.getAverageXs(), 1e-9);
    // Slice names come out in this fixed order.
    assertEquals(Arrays.asList("tangled_design", "fat_design", "fat_leaf package", "fat_class", "fat_method"),
        Arrays.asList(m.getSlices().keySet().toArray()));
    assertEquals(3, ((XsSlice) m.getSlices().get("tangled_design")).getCumulativeXs());
    assertEquals(0.625, ((XsSlice) m.getSlices().get("fat_class")).getProportionOfXs(), 1e-9);
  }

}
