/*
 * Exercises the headless runner end to end: configure() writes a configuration file to the
 * temporary folder, the runner writes its XML reports under structure101report, and the plug-in's
 * readers parse them. The first test then edits the configuration with JDOM to add the
 * architecture and actions operations and runs again. Finally it switches one argument to false to
 * see a rerun fail. The second test checks the failures on an empty classpath and on an unknown
 * project.
 */
package com.miretra.plugins.sonar.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.miretra.assemblies.seaview.headless.S101Headless;
import com.miretra.assemblies.seaview.headless.S101HeadlessException;
import com.miretra.foundation.xb.EmptyBaseException;
import com.miretra.plugins.sonar.xml.ActionReader;
import com.miretra.plugins.sonar.xml.ArchViolationReader;
import com.miretra.plugins.sonar.xml.MetricsReader;
import com.miretra.plugins.sonar.xml.S101Offender;
import com.miretra.plugins.sonar.xml.SummaryReader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.configuration.MapConfiguration;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;
import org.sonar.api.batch.fs.internal.DefaultFileSystem;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;

/**
 * Runs the headless runner on the example's classes and repository, with configurations as
 * HeadlessConfigurator writes them.
 */
public class HeadlessRunnerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Settings settings = new Settings()
			.setProperty("structure101repository", new File("../example/repository").getAbsolutePath())
			.setProperty("project", "acme")
			.setProperty("sonar.binaries", new File("../example/target/classes").getAbsolutePath());

	private File configure() {
		// The work folder is the temporary root, which is why reports are looked up under it.
		DefaultFileSystem fs = new DefaultFileSystem(tmp.getRoot()).setWorkDir(tmp.getRoot());
		return new HeadlessConfigurator(new Project("acme"), new MapConfiguration(new HashMap<String, Object>()),
				LoggerFactory.getLogger(getClass()), true, settings, fs).getHeadlessConfFile();
	}

	private File report(String name) {
		return new File(tmp.getRoot(), "structure101report/" + name);
	}

	/** Whether this process holds the file open. */
	private static boolean isOpen(File file) throws IOException {
		// Relies on Linux's /proc/self/fd, where each open descriptor is a link to its file;
		// canonical paths compare the link targets.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalFile().equals(file.getCanonicalFile()))
				return true;
		return false;
	}

	@Test
	public void reportsOffendersSummaryArchitectureAndActions() throws Exception {
		File conf = configure();
		S101Headless.headlessRunner(new String[] { conf.getPath() });
		// Without the architecture operation in the configuration, the first run writes no
		// arch.xml.
		assertFalse(report("arch.xml").exists());

		MetricsReader offenders = new MetricsReader(report("xs-offender.xml").getPath());
		// xs-offender.xml lists only offenders, in report order: a fat method, an item with XS 23,
		// and a tangled meta-package whose tangled value is kept as the string 0.75.
		assertEquals(3, offenders.getItems().size());
		S101Offender method = offenders.getItems().get(0);
		assertEquals("com.acme.core.ShippingRules.cost(ID)D", method.getName());
		assertEquals(3, method.getXS());
		assertEquals("18", method.getFatValue());
		assertEquals(23, offenders.getItems().get(1).getXS());
		S101Offender tangle = offenders.getItems().get(2);
		assertEquals("meta-package", tangle.getType());
		assertTrue(tangle.isTangled() && !tangle.isFat());
		assertEquals("0.75", tangle.getTangledValue());

		// Every item with its figures, offenders or not.
		S101Offender order = null;
		for (S101Offender item : new MetricsReader(report("report-metric.xml").getPath()).getItems())
			if (item.getName().equals("com.acme.core.Order"))
				order = item;
		assertEquals("6", order.getFatValue());

		SummaryReader summary = new SummaryReader(report("sonar-summary.xml").getPath());
		assertEquals(29.0, summary.getCumulative_xs(), 0);
		// 29 / 50 = 0.58, and fat_method's proportion is its 3 XS over the 29 total.
		assertEquals(29.0 / 50, summary.getAverage_xs(), 1e-9);
		assertEquals(3.0 / 29, summary.getSlices().get("fat_method").getProportionOfXs(), 1e-9);
		assertEquals(3.0, summary.getSlices().get("tangled_design").getCumulativeXS(), 0);
		assertEquals("v1", summary.getCurrent_model());
		assertEquals(2.0, summary.getSequential_actions(), 0);
		assertEquals(2.0, summary.getClass_mappings(), 0);
		assertEquals(5.0 / 6, summary.getAlignment(), 1e-9);

		// The architecture and actions operations, as the configuration holds them behind the licence switch.
		Document doc = new SAXBuilder().build(conf);
		Element operations = doc.getRootElement().getChild("operations");
		Operation architecture = Operations.REPORT_ARCHITECTURE.getOperation();
		architecture.addArgument("output-file", report("arch.xml").getPath());
		operations.addContent(architecture);
		Operation actions = Operations.REPORT_ACTIONS.getOperation();
		actions.addArgument("output-file", report("actions.xml").getPath());
		operations.addContent(actions);
		// The edited document overwrites the configuration file, and the runner reads it again
		// from disk.
		FileWriter writer = new FileWriter(conf);
		new XMLOutputter().output(doc, writer);
		writer.close();
		S101Headless.headlessRunner(new String[] { conf.getPath() });

		ArchViolationReader violations = new ArchViolationReader(report("arch.xml"));
		assertEquals(1, violations.getTotalViolations());
		assertEquals("com.acme.core.OrderService", violations.getArchViolations().get(0).getFrom());
		assertEquals("com.acme.web.Formats", violations.getArchViolations().get(0).getTo());
		assertTrue(report("layers.png").length() > 0);
		assertEquals(2, new SAXBuilder().build(report("actions.xml")).getRootElement().getChildren("action").size());
		new ActionReader(report("actions.xml"));
		// ActionReader must close the file it reads, and this check looks for actions.xml among
		// this process's open descriptors.
		assertFalse(isOpen(report("actions.xml")));

		// An existing summary is kept when overwrite is false.
		((Element) ((Element) operations.getChildren().get(1)).getChildren().get(2)).setAttribute("value", "false");
		writer = new FileWriter(conf);
		new XMLOutputter().output(doc, writer);
		writer.close();
		try {
			S101Headless.headlessRunner(new String[] { conf.getPath() });
			fail();
		} catch (S101HeadlessException expected) {
		}
	}

	@Test
	public void emptyClasspathAndMissingProjectFail() throws Exception {
		// The folder exists but holds no classes, which the runner reports as EmptyBaseException.
		settings.setProperty("sonar.binaries", tmp.newFolder("empty").getPath());
		try {
			S101Headless.headlessRunner(new String[] { configure().getPath() });
			fail();
		} catch (EmptyBaseException expected) {
		}
		// sonar.binaries still names the empty folder here, and configure() writes a new file on
		// each call from the changed settings.
		settings.setProperty("project", "missing");
		try {
			S101Headless.headlessRunner(new String[] { configure().getPath() });
			fail();
		} catch (S101HeadlessException expected) {
		}
	}
}
