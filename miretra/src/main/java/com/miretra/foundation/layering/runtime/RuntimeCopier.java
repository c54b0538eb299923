/*
 * Copies the grids of any LayeringRuntime into a MutableRuntime, turning cell patterns from the
 * source separator to the target one.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringRuntime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RuntimeCopier {

  /**
   * Adds every grid of from to to, with the cell patterns rewritten for to's separator.
   */
  public static void copy(LayeringRuntime from, MutableRuntime to) {
    char oldSep = from.getSeparatorChar();
    char newSep = to.getSeparatorChar();
    for (int i = 0; i < from.getGridCount(); i++) {
      List rows = new ArrayList();
      for (Iterator r = from.getRows(i).iterator(); r.hasNext(); ) {
        List cells = new ArrayList();
        for (Iterator c = ((List) r.next()).iterator(); c.hasNext(); ) {
          cells.add(((String) c.next()).replace(oldSep, newSep));
        }
        rows.add(cells);
      }
      to.addGrid(from.getGridName(i), rows);
    }
  }

}
