/*
 * Drives S101Sensor through Sonar's batch interfaces without a server: each interface it is handed
 * is a proxy over one nested Sonar handler, which records saved measures, replays the stored
 * history list and collects raised issues, and the tests assert on those. sensor() makes a fresh
 * file system each time, and example() points settings and a proxied ProjectFileSystem at the
 * ../example project. architecture() runs the real headless runner so that the architecture report
 * exists before analyse reads it.
 */
package com.miretra.plugins.sonar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.miretra.assemblies.seaview.headless.S101Headless;
import com.miretra.plugins.sonar.configure.RootLevelOnlyHeadlessConfigurator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.configuration.MapConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.batch.TimeMachine;
import org.sonar.api.batch.fs.internal.DefaultFileSystem;
import org.sonar.api.batch.fs.internal.DefaultInputFile;
import org.sonar.api.batch.rule.ActiveRules;
import org.sonar.api.batch.rule.internal.ActiveRulesBuilder;
import org.sonar.api.component.ResourcePerspectives;
import org.sonar.api.config.Settings;
import org.sonar.api.issue.Issuable;
import org.sonar.api.measures.Measure;
import org.sonar.api.measures.Metric;
import org.sonar.api.resources.InputFileUtils;
import org.sonar.api.resources.Project;
import org.sonar.api.resources.ProjectFileSystem;
import org.sonar.api.resources.Resource;
import org.sonar.api.rule.RuleKey;
import org.sonar.api.utils.SonarException;

public class S101SensorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Settings settings = new Settings();
	private final MapConfiguration conf = new MapConfiguration(new HashMap<String, Object>());
	private final Sonar sonar = new Sonar();
	private DefaultFileSystem fs;
	private final File exampleFolder = new File("../example").getAbsoluteFile();
	private final File orderService = new File(exampleFolder, "src/main/java/com/acme/core/OrderService.java");

	/**
	 * Also assigns fs, so it must run before fs.add or architecture(), both of which use the
	 * field; mkdirs makes sure the work folder exists.
	 */
	private S101Sensor sensor(ActiveRules rules) {
		fs = new DefaultFileSystem(tmp.getRoot()).setWorkDir(new File(tmp.getRoot(), ".sonar"));
		fs.workDir().mkdirs();
		return new S101Sensor(sonar.as(ResourcePerspectives.class), rules, conf, sonar.as(TimeMachine.class), fs,
				settings, new S101MavenPluginHandler());
	}

	@Test
	public void shouldExecuteOnProject() {
		S101Sensor sensor = sensor(new ActiveRulesBuilder().build());
		Project project = new Project("demo");
		// The repository setting alone is not enough, because the project key is needed too.
		// structure101Disabled, given here in upper case, switches the sensor off, and
		// showLastResults switches it back on.
		settings.setProperty("structure101repository", "repo");
		assertFalse(sensor.shouldExecuteOnProject(project));
		settings.setProperty("project", "demo");
		assertTrue(sensor.shouldExecuteOnProject(project));
		settings.setProperty("structure101Disabled", "TRUE");
		assertFalse(sensor.shouldExecuteOnProject(project));
		settings.setProperty("showLastResults", "true");
		assertTrue(sensor.shouldExecuteOnProject(project));
	}

	@Test
	public void showLastResultsReplaysTheNewestStoredMeasures() {
		settings.setProperty("structure101Disabled", "true").setProperty("showLastResults", "true");
		List<Metric> metrics = S101Metrics.getMetricForLastAnalysis();
		// i runs to metrics.size() inclusive, so the metric at index 0 gets two stored measures, 0
		// and then metrics.size(), and each other metric gets its index k. The handler refuses a
		// second save of one key, so the sensor must replay exactly one measure per metric, as the
		// count check asserts.
		for (int i = 0; i <= metrics.size(); i++) {
			sonar.stored.add(new Measure(metrics.get(i % metrics.size()), (double) i));
		}
		sensor(new ActiveRulesBuilder().build()).analyse(new Project("demo"), sonar.as(SensorContext.class));
		assertEquals(metrics.size(), sonar.measures.size());
		assertEquals(9.0, sonar.value("xs"), 0);
		assertEquals(1.0, sonar.value("xs_percent"), 0);
	}

	/** Analyses the example's classes against its repository. */
	private Project example(String key, Project parent, final org.sonar.api.resources.InputFile... mainFiles) {
		// The runner reads the example's compiled classes, and acme must be a project in the
		// example's repository, since HeadlessRunnerTest shows that an unknown one fails.
		settings.setProperty("structure101repository", new File(exampleFolder, "repository").getPath()).setProperty("project", "acme")
				.setProperty("sonar.binaries", new File(exampleFolder, "target/classes").getPath());
		Project project = new Project(key).setParent(parent);
		// Only mainFiles and getBasedir get their own answers; every other ProjectFileSystem call,
		// such as the one for the build output folder, returns target/classes.
		project.setFileSystem((ProjectFileSystem) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ProjectFileSystem.class }, (proxy, method, args) -> method.getName().equals("mainFiles")
						? Arrays.asList(mainFiles) : method.getName().equals("getBasedir") ? exampleFolder : new File(exampleFolder, "target/classes")));
		return project;
	}

	/** Writes arch.xml as the headless runner does when the configuration holds the architecture operation. */
	private void architecture(Project project) throws Exception {
		S101Headless.headlessRunner(new String[] { new RootLevelOnlyHeadlessConfigurator(project,
				LoggerFactory.getLogger(getClass()), true, null, fs, settings).getHeadlessConfFile().getPath() });
	}

	private static ActiveRules archRule() {
		// The issue assertions need this rule active, while the first two tests pass an empty rule
		// set.
		return new ActiveRulesBuilder()
				.create(RuleKey.of(S101RulesDefinition.REPOSITORY_KEY, "s101.arch.violation.rule.key")).activate().build();
	}

	/** Needs the real headless runner. */
	@Test
	public void analysisSavesMeasuresDiagramsAndArchitectureIssues() throws Exception {
		S101Sensor sensor = sensor(archRule());
		// Indexes OrderService so the violation from that class has a file to land on; the issue's
		// component is this relative path.
		fs.add(new DefaultInputFile("src/main/java/com/acme/core/OrderService.java").setFile(orderService));
		Project project = example("acme", null);
		architecture(project);
		SensorContext context = sonar.as(SensorContext.class);
		// breakbuild is set in both Settings and the commons Configuration. Before analyse there
		// is no arch_violations measure, so the breaker must not throw.
		settings.setProperty("sonar.s101.breakbuild", "yes");
		conf.setProperty("sonar.s101.breakbuild", "yes");
		new ArchViolationBuildBreaker(conf, settings).executeOn(project, context); // nothing recorded yet

		assertTrue(sensor.shouldExecuteOnProject(project));
		sensor.analyse(project, context);

		// 10.3 matches the tangled_design slice's 3 XS out of 29 as a percent to one decimal (3 /
		// 29 = 0.1034), and 83.3 matches the 5/6 alignment. Keys with a resource prefix, such as
		// com.acme tangle_design, come from saves that name a resource.
		assertEquals(29.0, sonar.value("xs"), 0);
		assertEquals(10.3, sonar.value("tangle_design"), 0);
		assertEquals(83.3, sonar.value("s101_model_alignment"), 0);
		assertEquals("v1", sonar.measures.get("s101_model_name").getData());
		assertEquals(75.0, sonar.value("com.acme tangle_design"), 0);
		assertEquals(23.0, sonar.value("com.acme.core.Tariff xs"), 0);
		assertNotNull(ImageIO.read(new ByteArrayInputStream(
				Base64.getDecoder().decode(sonar.measures.get("arch-diagrams").getData()))));
		assertEquals(1.0, sonar.value("arch_violations"), 0);
		assertEquals(Arrays.asList("src/main/java/com/acme/core/OrderService.java com.acme.core.OrderService -> com.acme.web.Formats"),
				sonar.issues);
		// With one violation recorded and breakbuild set to yes, the breaker must throw
		// SonarException. With the Configuration cleared and Settings set to no, it must let the
		// build pass.
		try {
			new ArchViolationBuildBreaker(conf, settings).executeOn(project, context);
			fail();
		} catch (SonarException expected) {
		}
		conf.clear();
		new ArchViolationBuildBreaker(conf, settings.setProperty("sonar.s101.breakbuild", "no")).executeOn(project,
				context);
	}

	@Test
	public void modesChooseRootOrModulesAndDisableLeavesArchitectureUnread() throws Exception {
		S101Sensor sensor = sensor(archRule());
		Project root = example("root", null), front = example("front", root);
		Project back = example("back", root, InputFileUtils.create(exampleFolder, orderService));
		SensorContext context = sonar.as(SensorContext.class);
		architecture(root);

		// A violation found in a module lands on its file there.
		sensor.analyse(root, context);
		assertEquals(1.0, sonar.value("arch_violations"), 0);
		assertEquals(Arrays.asList("src/main/java/com/acme/core/OrderService.java com.acme.core.OrderService -> com.acme.web.Formats"),
				sonar.issues);

		// root analyses the root and not the modules, module the reverse.
		String[] modes = { "root", "module" };
		Project[][] skippedAndAnalysed = { { front, root }, { root, front } };
		for (int i = 0; i < modes.length; i++) {
			settings.setProperty("architectureAnalysis", modes[i]);
			// Cleared for each mode because the handler refuses a second save of a key, and the
			// emptiness check must see only this mode's saves.
			sonar.measures.clear();
			sensor.analyse(skippedAndAnalysed[i][0], context);
			assertTrue(sonar.measures.isEmpty());
			sensor.analyse(skippedAndAnalysed[i][1], context);
			assertEquals(29.0, sonar.value("xs"), 0);
		}

		settings.setProperty("architectureAnalysis", "disable");
		sonar.measures.clear();
		// back holds the violating file, yet disable leaves arch_violations unsaved.
		sensor.analyse(back, context);
		assertEquals(29.0, sonar.value("xs"), 0);
		assertFalse(sonar.measures.containsKey("arch_violations"));
	}

	/** Stands in for Sonar's context, perspectives, issuable, issue builder and time machine. */
	static class Sonar implements InvocationHandler {
		final Map<String, Measure> measures = new HashMap<String, Measure>();
		final List<Measure> stored = new ArrayList<Measure>();
		final List<String> issues = new ArrayList<String>();
		/**
		 * The last resource given to ResourcePerspectives.as and the last builder message.
		 * addIssue joins the two, so each issue must be built after the as call for its own
		 * resource.
		 */
		String on, message;

		<T> T as(Class<T> type) {
			// All proxies share this handler, so the context, perspectives, time machine and
			// builders use the same maps and lists.
			return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, this));
		}

		double value(String key) {
			return measures.get(key).getValue();
		}

		public Object invoke(Object proxy, Method method, Object[] a) {
			switch (method.getName()) {
			case "saveMeasure":
				// Accepts saveMeasure with a Measure last, or with a Metric and a Double last. A
				// leading Resource prefixes the key with its own key and a space.
				Object last = a[a.length - 1];
				Measure m = last instanceof Measure ? (Measure) last : new Measure((Metric) a[a.length - 2], (Double) last);
				String key = (a[0] instanceof Resource ? ((Resource) a[0]).getKey() + " " : "") + m.getMetricKey();
				// As Sonar does, refuses a second measure and one of a metric the plug-in does not register.
				if (measures.containsKey(key) || !new S101Metrics().getMetrics().contains(m.getMetric()))
					throw new SonarException("Can not save " + key);
				measures.put(key, m);
				return m;
			case "getMeasure":
				// Looks up the bare metric key only, ignoring any resource.
				return measures.get(((Metric) a[0]).getKey());
			case "getResource":
				return a[0];
			case "getMeasures":
				return stored;
			case "as":
				on = ((Resource) a[1]).getKey();
				return as(Issuable.class);
			case "newIssueBuilder":
				return as(Issuable.IssueBuilder.class);
			case "message":
				message = (String) a[0];
				return proxy;
			case "addIssue":
				return issues.add(on + " " + message);
			default:
				// Fluent calls whose return type the proxy fits get the proxy back, so builder
				// chains work; the rest return null.
				return method.getReturnType().isInstance(proxy) ? proxy : null;
			}
		}
	}
}
