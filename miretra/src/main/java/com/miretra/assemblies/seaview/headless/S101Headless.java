/*
 * Runs report operations without a GUI from an XML configuration file. headlessRunner parses the
 * file, builds one S101Headless from its arguments element, then calls run for each operation
 * element in document order. The constructor resolves the repository and project arguments to the
 * project's most recent snapshot. It takes settings from that snapshot or from a local-project
 * file, applies the attribute overrides, and reads the classpath into a CodeBase and XsModel.
 * Every operation shares that snapshot, settings model, code base and XS model and writes one XML
 * file; the architecture report also writes PNG grids.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.assemblies.seaview.JavaProjectSettings;
import com.miretra.foundation.layering.LayeringRuntime;
import com.miretra.foundation.restructuring.model.RestructuringAction;
import com.miretra.foundation.restructuring.model.RestructuringSet;
import com.miretra.foundation.xb.CodeBase;
import com.miretra.foundation.xb.EmptyBaseException;
import com.miretra.foundation.xb.XsItem;
import com.miretra.foundation.xb.XsModel;
import com.miretra.foundation.xb.XsSlice;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.Snapshot;
import com.miretra.util.patterns.Patterns;
import com.miretra.util.xml.XmlUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Runs the report operations of a headless configuration file, in file order.
 */
public class S101Headless {

	/**
	 * Grid drawing sizes in pixels: each cell is 240 by 40, with a 10-pixel gap around and between
	 * cells.
	 */
	private static final int CELL_WIDTH = 240;
	private static final int CELL_HEIGHT = 40;
	private static final int GAP = 10;

	/**
	 * Constructor arguments by name; a later argument with the same name replaces an earlier one.
	 */
	private final Map settings = new HashMap();
	private final Snapshot snapshot;
	/**
	 * Settings of the snapshot; the restructuring and layering used by the reports come from here
	 * even when a local-project file supplies the classpath.
	 */
	private final JavaProjectSettings model;
	private final CodeBase base;
	private final XsModel xs;

	public static void main(String[] args) throws Exception {
		headlessRunner(args);
	}

	/**
	 * args[0] is the configuration file; other arguments, such as -licensedirectory=DIR, are
	 * accepted as given.
	 */
	public static void headlessRunner(String[] args) throws S101HeadlessException, EmptyBaseException {
		Element root;
		try {
			// A missing or malformed configuration file becomes an S101HeadlessException naming
			// the file.
			root = new SAXBuilder().build(new File(args[0])).getRootElement();
		} catch (Exception ex) {
			throw new S101HeadlessException("Cannot read headless configuration " + args[0], ex);
		}
		S101Headless headless = new S101Headless(root.getChild("arguments"));
		Element operations = root.getChild("operations");
		// A configuration without operations only opens the project; an exception in one operation
		// stops the operations after it.
		if (operations != null) {
			for (Iterator it = operations.getChildren("operation").iterator(); it.hasNext();) {
				headless.run((Element) it.next());
			}
		}
	}

	private S101Headless(Element arguments) throws S101HeadlessException, EmptyBaseException {
		if (arguments != null) {
			for (Iterator it = arguments.getChildren("argument").iterator(); it.hasNext();) {
				Element arg = (Element) it.next();
				HeadlessSetting setting = new HeadlessSetting(arg.getAttributeValue("name"), arg.getAttributeValue("value"));
				for (Iterator o = arg.getChildren("override").iterator(); o.hasNext();) {
					Element override = (Element) o.next();
					// Overrides are kept for every argument, but only those of local-project are
					// later applied to the settings.
					setting.putOverride(override.getAttributeValue("attribute"), override.getAttributeValue("value"));
				}
				settings.put(setting.name, setting);
			}
		}
		String repositoryLocation = value("repository");
		String projectName = value("project");
		Repository repository;
		try {
			// Any failure to connect is reported with the repository location.
			repository = new RepositoryProxy(repositoryLocation).connect(null);
		} catch (Exception ex) {
			throw new S101HeadlessException("Cannot open repository " + repositoryLocation, ex);
		}
		// A missing project argument, depot or snapshot all end in the same error below.
		Depot depot = projectName == null ? null : repository.getDepot(projectName);
		snapshot = depot == null ? null : depot.getMostRecentSnapshot();
		if (snapshot == null) {
			throw new S101HeadlessException("No project " + projectName + " with a snapshot in repository " + repositoryLocation);
		}
		try {
			model = snapshot.getSettings();
			// local starts as the snapshot's own settings object, so without a local-project value
			// the overrides below change model itself.
			JavaProjectSettings local = model;
			HeadlessSetting localProject = (HeadlessSetting) settings.get("local-project");
			// An empty value counts as absent and leaves the snapshot settings in place.
			if (localProject != null && localProject.value != null && localProject.value.length() > 0) {
				local = JavaProjectSettings.read(new File(localProject.value));
			}
			// Overrides apply whether or not a file was given; for example, an override with
			// attribute classpath and value lib/a.jar replaces the classpath property before it is
			// read below.
			if (localProject != null) {
				for (Iterator it = localProject.overrides.entrySet().iterator(); it.hasNext();) {
					Map.Entry override = (Map.Entry) it.next();
					local.setProperty((String) override.getKey(), (String) override.getValue());
				}
			}
			// The code base comes from the chosen settings' classpath and excludes; an
			// EmptyBaseException is rethrown as is, and any other failure is wrapped with the
			// project name.
			base = CodeBase.read(local.getClasspathFiles(), local.getExcludes());
			xs = new XsModel(base, local.getXsExcludes());
		} catch (EmptyBaseException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new S101HeadlessException("Cannot read the project " + projectName, ex);
		}
	}

	private String value(String name) {
		HeadlessSetting setting = (HeadlessSetting) settings.get(name);
		return setting == null ? null : setting.value;
	}

	/**
	 * Operation arguments are local to each operation and carry no overrides; the type picks one
	 * report, and an unknown type is an error.
	 */
	private void run(Element operation) throws S101HeadlessException {
		String type = operation.getAttributeValue("type");
		Map args = new HashMap();
		for (Iterator it = operation.getChildren("argument").iterator(); it.hasNext();) {
			Element arg = (Element) it.next();
			args.put(arg.getAttributeValue("name"), new HeadlessSetting(arg.getAttributeValue("name"), arg.getAttributeValue("value")));
		}
		HeadwayLogger.info("Running " + type);
		try {
			if ("report-xs".equals(type)) {
				write(itemsElement("xs-offenders", xs.getOffenders(), false), outputFile(args));
			} else if ("report-summary".equals(type)) {
				// The summary file is output-dir/name-summary.xml; for example, output-dir out and
				// name core give out/core-summary.xml.
				File out = new File(((HeadlessSetting) args.get("output-dir")).value, ((HeadlessSetting) args.get("name")).value + "-summary.xml");
				HeadlessSetting overwrite = (HeadlessSetting) args.get("overwrite");
				// An existing summary is replaced only when overwrite is given and reads as true.
				if (out.exists() && (overwrite == null || !overwrite.asBoolean())) {
					throw new S101HeadlessException("Summary " + out + " exists and overwrite is false");
				}
				write(summaryElement(((HeadlessSetting) args.get("name")).value), out);
			} else if ("report-metrics".equals(type)) {
				write(itemsElement("metrics", xs.getItems(), true), outputFile(args));
			} else if ("report-architecture".equals(type)) {
				File out = outputFile(args);
				// The grid PNGs go into the same folder as the report file.
				write(architectureElement(out.getAbsoluteFile().getParentFile()), out);
			} else if ("report-actions".equals(type)) {
				write(model.getRestructuring().toElement("restructuring"), outputFile(args));
			} else {
				throw new S101HeadlessException("Unknown operation " + type);
			}
		} catch (IOException ex) {
			// IO failures while writing become an S101HeadlessException naming the operation type.
			throw new S101HeadlessException("Operation " + type + " failed", ex);
		}
	}

	private static File outputFile(Map args) {
		return new File(((HeadlessSetting) args.get("output-file")).value);
	}

	private static void write(Element element, File out) throws IOException {
		// Parent folders are created first; getAbsoluteFile gives a parent even for a bare name
		// such as report.xml.
		out.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(out);
		// The stream is closed in finally, so the file is released even when output fails.
		try {
			XmlUtil.outputter.output(new Document(element), os);
		} finally {
			os.close();
		}
	}

	/**
	 * The fat metric is written for every item when allFigures is set, else only for fat items.
	 */
	private static Element itemsElement(String rootName, List items, boolean allFigures) {
		Element root = new Element(rootName);
		for (Iterator it = items.iterator(); it.hasNext();) {
			XsItem item = (XsItem) it.next();
			Element e = new Element("offender");
			e.setAttribute("name", item.getName());
			e.setAttribute("type", item.getType());
			e.setAttribute("xs", String.valueOf(item.getXs()));
			if (allFigures || item.isFat()) {
				e.addContent(metric("fat", String.valueOf(item.getFat())));
			}
			if (item.isTangled()) {
				e.addContent(metric("tangled", String.valueOf(item.getTangledValue())));
			}
			root.addContent(e);
		}
		return root;
	}

	private static Element metric(String name, String value) {
		Element metric = new Element("metric");
		metric.setAttribute("name", name);
		metric.setAttribute("value", value);
		return metric;
	}

	private Element summaryElement(String name) {
		Element summary = new Element("summary");
		summary.setAttribute("name", name);
		Element total = new Element("xs");
		// Overall XS figures come first, then one slice element per value of getSlices, in that
		// map's iteration order.
		total.setAttribute("cumulative", String.valueOf(xs.getCumulativeXs()));
		total.setAttribute("average", String.valueOf(xs.getAverageXs()));
		total.setAttribute("size", String.valueOf(xs.getSize()));
		summary.addContent(total);
		for (Iterator it = xs.getSlices().values().iterator(); it.hasNext();) {
			XsSlice slice = (XsSlice) it.next();
			Element e = new Element("slice");
			e.setAttribute("metric", slice.getMetric());
			e.setAttribute("scope", slice.getScope());
			e.setAttribute("cumulative-xs", String.valueOf(slice.getCumulativeXs()));
			e.setAttribute("proportion-of-xs", String.valueOf(slice.getProportionOfXs()));
			summary.addContent(e);
		}
		RestructuringSet actions = model.getRestructuring();
		int refactoring = 0;
		List mappingPatterns = new ArrayList();
		// Actions that are not flatten count as refactoring actions; the from pattern of each move
		// or rename action is collected for the mapping count.
		for (Iterator it = actions.getActions().iterator(); it.hasNext();) {
			RestructuringAction action = (RestructuringAction) it.next();
			if (!actions.isFlatten(action)) {
				refactoring++;
			}
			if ("move".equals(action.getType()) || "rename".equals(action.getType())) {
				mappingPatterns.add(action.getFrom());
			}
		}
		int mappings = 0;
		// class-mappings counts the class names matched by at least one collected pattern; for
		// example, if the patterns match a.X and a.Y but not b.Z, the count is 2, however many
		// patterns match each class.
		for (Iterator it = base.getClassNames().iterator(); it.hasNext();) {
			if (Patterns.matchesAny(mappingPatterns, (String) it.next())) {
				mappings++;
			}
		}
		LayeringRuntime layering = model.getLayeringRuntime();
		Element figures = new Element("model");
		figures.setAttribute("current-model", snapshot.getLabel());
		figures.setAttribute("sequential-actions", String.valueOf(actions.size()));
		figures.setAttribute("refactoring-actions", String.valueOf(refactoring));
		figures.setAttribute("class-mappings", String.valueOf(mappings));
		// Alignment uses only the first grid; with no grids it is written as 1.0.
		figures.setAttribute("alignment", String.valueOf(layering.getGridCount() > 0 ? layering.getAlignment(0, base.getDependencies()) : 1.0));
		summary.addContent(figures);
		return summary;
	}

	/**
	 * Lists the violations of every grid and draws each grid into a PNG beside the report.
	 */
	private Element architectureElement(File dir) throws IOException {
		LayeringRuntime layering = model.getLayeringRuntime();
		dir.mkdirs();
		Element architecture = new Element("architecture");
		int total = 0;
		// Each grid gets its own set of marked cells and its own PNG named after the grid, while
		// total sums the violations over all grids.
		for (int i = 0; i < layering.getGridCount(); i++) {
			Set marked = new HashSet();
			List violations = layering.getViolations(i, base.getDependencies());
			for (Iterator it = violations.iterator(); it.hasNext();) {
				String[] v = (String[]) it.next();
				Element e = new Element("violation");
				e.setAttribute("from", v[0]);
				e.setAttribute("to", v[1]);
				e.setAttribute("diagram", layering.getGridName(i));
				architecture.addContent(e);
				// Both ends of a violation are marked, keyed as row:column to match drawGrid's
				// lookup.
				marked.add(cellKey(layering.findCell(i, v[0])));
				marked.add(cellKey(layering.findCell(i, v[1])));
			}
			total += violations.size();
			ImageIO.write(drawGrid(layering.getRows(i), marked), "png", new File(dir, layering.getGridName(i) + ".png"));
		}
		architecture.setAttribute("violations", String.valueOf(total));
		return architecture;
	}

	private static String cellKey(int[] cell) {
		return cell[0] + ":" + cell[1];
	}

	private static BufferedImage drawGrid(List rows, Set marked) {
		// At least one column and one row, so an empty grid still gives a small image.
		int columns = 1;
		for (Iterator it = rows.iterator(); it.hasNext();) {
			columns = Math.max(columns, ((List) it.next()).size());
		}
		// Width is GAP + columns*(CELL_WIDTH+GAP); for example, 3 columns and 2 rows give
		// 10+3*250=760 by 10+2*50=110 pixels.
		BufferedImage image = new BufferedImage(GAP + columns * (CELL_WIDTH + GAP), GAP + Math.max(1, rows.size()) * (CELL_HEIGHT + GAP), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setStroke(new BasicStroke(2));
		for (int r = 0; r < rows.size(); r++) {
			List cells = (List) rows.get(r);
			for (int c = 0; c < cells.size(); c++) {
				int x = GAP + c * (CELL_WIDTH + GAP);
				int y = GAP + r * (CELL_HEIGHT + GAP);
				boolean violating = marked.contains(r + ":" + c);
				// Violating cells are pink with a red border; the others are light blue with a
				// dark grey border.
				g.setColor(violating ? new Color(255, 210, 210) : new Color(210, 230, 255));
				g.fillRect(x, y, CELL_WIDTH, CELL_HEIGHT);
				g.setColor(violating ? Color.RED : Color.DARK_GRAY);
				g.drawRect(x, y, CELL_WIDTH, CELL_HEIGHT);
				g.setColor(Color.BLACK);
				// The text starts 8 pixels in from the cell's left edge with its baseline at y +
				// 25, about mid-height.
				g.drawString((String) cells.get(c), x + 8, y + CELL_HEIGHT / 2 + 5);
			}
		}
		g.dispose();
		return image;
	}

}
