/*
 * Holds named architecture grids in two parallel lists, names and rows, indexed by grid number,
 * and tells where a class falls and which dependencies break the layering. findCell matches a
 * class name against cell patterns row by row. countDependencies applies it to both ends of every
 * dependency and serves both getViolations and getAlignment. readGrids and toGridElement convert
 * grids from and to grid-set XML.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringRuntime;
import com.miretra.util.patterns.Patterns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Grids that can be added to. Cell patterns are written with the separator; dotted class names are
 * matched against them with '.' replaced by the separator.
 */
public class MutableRuntime implements LayeringRuntime {

  private final char separator;
  /**
   * names and grids stay the same length because addGrid is the only method that appends to them.
   */
  private final List names = new ArrayList();
  private final List grids = new ArrayList();

  public MutableRuntime(char separator) {
    this.separator = separator;
  }

  public char getSeparatorChar() {
    return separator;
  }

  public void addGrid(String name, List rows) {
    names.add(name);
    grids.add(rows);
  }

  public int getGridCount() {
    return grids.size();
  }

  public String getGridName(int i) {
    return (String) names.get(i);
  }

  public List getRows(int i) {
    return (List) grids.get(i);
  }

  public int[] findCell(int i, String className) {
    // With separator '/', a.b.C is matched as a/b/C; the first match in row-then-cell order wins,
    // so a class matching two cells goes to the upper or leftmost one.
    String name = className.replace('.', separator);
    List rows = getRows(i);
    for (int r = 0; r < rows.size(); r++) {
      List cells = (List) rows.get(r);
      for (int c = 0; c < cells.size(); c++) {
        if (Patterns.matches((String) cells.get(c), name)) {
          return new int[] { r, c };
        }
      }
    }
    return null;
  }

  public List getViolations(int i, Map deps) {
    List violations = new ArrayList();
    countDependencies(i, deps, violations);
    return violations;
  }

  public double getAlignment(int i, Map deps) {
    List violations = new ArrayList();
    int inCells = countDependencies(i, deps, violations);
    // For example, 2 violations among 8 in-cell dependencies give 0.75; no in-cell dependencies
    // give 1.
    return inCells == 0 ? 1 : 1 - (double) violations.size() / inCells;
  }

  /**
   * Adds the violations to the list and gives the number of dependencies with both ends in cells.
   */
  private int countDependencies(int i, Map deps, List violations) {
    int inCells = 0;
    for (Iterator it = deps.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry) it.next();
      String from = (String) entry.getKey();
      int[] fromCell = findCell(i, from);
      // A dependency with either end outside every cell is neither counted nor a violation.
      if (fromCell == null) {
        continue;
      }
      for (Iterator tos = ((Set) entry.getValue()).iterator(); tos.hasNext(); ) {
        String to = (String) tos.next();
        int[] toCell = findCell(i, to);
        if (toCell == null) {
          continue;
        }
        inCells++;
        // A violation goes to a higher row (smaller index) or sideways to another cell of the same
        // row; downward and same-cell dependencies are allowed.
        if (toCell[0] < fromCell[0] || (toCell[0] == fromCell[0] && toCell[1] != fromCell[1])) {
          violations.add(new String[] { from, to });
        }
      }
    }
    return inCells;
  }

  public void readGrids(Element gridSet) {
    for (Iterator it = gridSet.getChildren("grid").iterator(); it.hasNext(); ) {
      Element grid = (Element) it.next();
      List rows = new ArrayList();
      for (Iterator r = grid.getChildren("row").iterator(); r.hasNext(); ) {
        List cells = new ArrayList();
        for (Iterator c = ((Element) r.next()).getChildren("cell").iterator(); c.hasNext(); ) {
          cells.add(((Element) c.next()).getAttributeValue("pattern"));
        }
        rows.add(cells);
      }
      // Each grid element appends one grid, so reading a grid set adds to the grids already held.
      addGrid(grid.getAttributeValue("name"), rows);
    }
  }

  public Element toGridElement(int i, String version) {
    Element grid = new Element("grid").setAttribute("name", getGridName(i));
    for (Iterator r = getRows(i).iterator(); r.hasNext(); ) {
      Element row = new Element("row");
      for (Iterator c = ((List) r.next()).iterator(); c.hasNext(); ) {
        row.addContent(new Element("cell").setAttribute("pattern", (String) c.next()));
      }
      grid.addContent(row);
    }
    // Each call wraps the single grid i in its own grid-set element carrying the given version and
    // this runtime's separator.
    Element gridSet = new Element("grid-set");
    gridSet.setAttribute("version", version);
    gridSet.setAttribute("sep", String.valueOf(separator));
    gridSet.addContent(grid);
    return gridSet;
  }

  /**
   * Same separator and the same grids.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof MutableRuntime)) {
      return false;
    }
    MutableRuntime other = (MutableRuntime) obj;
    return separator == other.separator && names.equals(other.names) && grids.equals(other.grids);
  }

  @Override
  public int hashCode() {
    // The hash uses the grids only, which stays consistent with equals because equal runtimes have
    // equal grids.
    return grids.hashCode();
  }

}
