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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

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

	private S101Sensor sensor(ActiveRules rules) {
		fs = new DefaultFileSystem(tmp.getRoot()).setWorkDir(new File(tmp.getRoot(), ".sonar"));
		fs.workDir().mkdirs();
		return new S101Sensor(sonar.as(ResourcePerspectives.class), rules, conf, sonar.as(TimeMachine.class), fs,
				settings);
	}

	@Test
	public void shouldExecuteOnProject() {
		S101Sensor sensor = sensor(new ActiveRulesBuilder().build());
		Project project = new Project("demo");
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
		for (int i = 0; i <= metrics.size(); i++) {
			sonar.stored.add(new Measure(metrics.get(i % metrics.size()), (double) i));
		}
		sensor(new ActiveRulesBuilder().build()).analyse(new Project("demo"), sonar.as(SensorContext.class));
		assertEquals(metrics.size(), sonar.measures.size());
		assertEquals(9.0, sonar.value("xs"), 0);
		assertEquals(1.0, sonar.value("xs_percent"), 0);
	}

	/** Needs the real headless runner. */
	@Test
	public void analysisSavesMeasuresDiagramsAndArchitectureIssues() throws Exception {
		File base = tmp.getRoot(), classes = new File(base, "classes");
		File a = write("src/p/a/A.java", "package p.a; public class A { p.b.B b; }");
		File b = write("src/p/b/B.java", "package p.b; public class B { p.a.A a; }");
		classes.mkdirs();
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), a.getPath(), b.getPath());
		write("repo/demo/v1.xml", "<snapshot label='v1' date='2024-01-01 00:00:00'><grid-set sep='.'>"
				+ "<grid name='layers'><row><cell pattern='p.a.*'/></row><row><cell pattern='p.b.*'/></row></grid>"
				+ "</grid-set></snapshot>");
		settings.setProperty("structure101repository", new File(base, "repo").getPath()).setProperty("project", "demo")
				.setProperty("sonar.binaries", classes.getPath());
		S101Sensor sensor = sensor(new ActiveRulesBuilder()
				.create(RuleKey.of(S101RulesDefinition.REPOSITORY_KEY, "s101.arch.violation.rule.key")).activate().build());
		fs.add(new DefaultInputFile("src/p/a/A.java").setFile(a)).add(new DefaultInputFile("src/p/b/B.java").setFile(b));
		Project project = new Project("demo");
		project.setFileSystem((ProjectFileSystem) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ProjectFileSystem.class }, (proxy, method, args) -> base));
		S101Headless.headlessRunner(new String[] { new RootLevelOnlyHeadlessConfigurator(project,
				LoggerFactory.getLogger(getClass()), true, null, fs, settings).getHeadlessConfFile().getPath() });
		SensorContext context = sonar.as(SensorContext.class);
		settings.setProperty("sonar.s101.breakbuild", "yes");
		conf.setProperty("sonar.s101.breakbuild", "yes");
		new ArchViolationBuildBreaker(conf, settings).executeOn(project, context); // nothing recorded yet

		assertTrue(sensor.shouldExecuteOnProject(project));
		sensor.analyse(project, context);

		assertEquals(2.0, sonar.value("xs"), 0);
		assertEquals(100.0, sonar.value("tangle_design"), 0);
		assertEquals(50.0, sonar.value("s101_model_alignment"), 0);
		assertEquals("v1", sonar.measures.get("s101_model_name").getData());
		assertEquals(100.0, sonar.value("p tangle_design"), 0);
		assertTrue(sonar.value("p xs") > 0);
		assertNotNull(ImageIO.read(new ByteArrayInputStream(
				Base64.getDecoder().decode(sonar.measures.get("arch-diagrams").getData()))));
		assertEquals(1.0, sonar.value("arch_violations"), 0);
		assertEquals(Arrays.asList("src/p/b/B.java p.b.B -> p.a.A"), sonar.issues);
		try {
			new ArchViolationBuildBreaker(conf, settings).executeOn(project, context);
			fail();
		} catch (SonarException expected) {
		}
		conf.clear();
		new ArchViolationBuildBreaker(conf, settings.setProperty("sonar.s101.breakbuild", "no")).executeOn(project,
				context);
	}

	private File write(String path, String text) throws Exception {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** Stands in for Sonar's context, perspectives, issuable, issue builder and time machine. */
	static class Sonar implements InvocationHandler {
		final Map<String, Measure> measures = new HashMap<String, Measure>();
		final List<Measure> stored = new ArrayList<Measure>();
		final List<String> issues = new ArrayList<String>();
		String on, message;

		<T> T as(Class<T> type) {
			return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, this));
		}

		double value(String key) {
			return measures.get(key).getValue();
		}

		public Object invoke(Object proxy, Method method, Object[] a) {
			switch (method.getName()) {
			case "saveMeasure":
				Object last = a[a.length - 1];
				Measure m = last instanceof Measure ? (Measure) last : new Measure((Metric) a[a.length - 2], (Double) last);
				measures.put((a[0] instanceof Resource ? ((Resource) a[0]).getKey() + " " : "") + m.getMetricKey(), m);
				return m;
			case "getMeasure":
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
				return method.getReturnType().isInstance(proxy) ? proxy : null;
			}
		}
	}
}
