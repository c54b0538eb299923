package com.miretra.foundation.layering;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Architecture grids: rows of cells, each cell a class-name pattern, top row first.
 */
public interface LayeringRuntime {

  int getGridCount();

  String getGridName(int i);

  /**
   * List of rows, top row first; each row a List of cell patterns.
   */
  List getRows(int i);

  /**
   * {row, cell} of the first cell matching the dotted class name, top row first; null when none
   * matches.
   */
  int[] findCell(int i, String className);

  /**
   * String[]{from, to} for each dependency that goes up a row, or to another cell of the same
   * row. deps maps a class name to a Set of the class names it depends on.
   */
  List getViolations(int i, Map deps);

  /**
   * 1 - violations / dependencies with both ends in cells; 1 when there are none.
   */
  double getAlignment(int i, Map deps);

  char getSeparatorChar();

  /**
   * Adds the grids of a grid-set element.
   */
  void readGrids(Element gridSet);

  /**
   * A grid-set element holding grid i.
   */
  Element toGridElement(int i, String version);

}
