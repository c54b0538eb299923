// Stands in for the SonarQube server and batch (SonarQube 4.5 needs Java 8 and is not served here).
package com.miretra.sonarhost;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.configuration.BaseConfiguration;
import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.behaviors.Caching;
import org.sonar.api.BatchExtension;
import org.sonar.api.batch.PostJob;
import org.sonar.api.batch.Sensor;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.batch.TimeMachine;
import org.sonar.api.batch.TimeMachineQuery;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.fs.internal.DefaultFileSystem;
import org.sonar.api.batch.fs.internal.DeprecatedDefaultInputFile;
import org.sonar.api.batch.rule.ActiveRules;
import org.sonar.api.component.ResourcePerspectives;
import org.sonar.api.config.PropertyDefinition;
import org.sonar.api.config.PropertyDefinitions;
import org.sonar.api.config.Settings;
import org.sonar.api.issue.Issuable;
import org.sonar.api.issue.internal.DefaultIssue;
import org.sonar.api.measures.Measure;
import org.sonar.api.measures.Metric;
import org.sonar.api.measures.Metrics;
import org.sonar.api.resources.Project;
import org.sonar.api.resources.ProjectFileSystem;
import org.sonar.api.resources.Resource;
import org.sonar.api.utils.SonarException;

/**
 * The analysis of one project or module: its Project, Settings, commons Configuration and file
 * system, the plug-in's batch extensions made by constructor injection, and the sensor context,
 * issues, time machine and old file system that answer what the plug-in calls. Measures are kept
 * by resource key; the project's own are written to the work folder's history after each analysis.
 */
class Analysis {

	private final Project project;
	private final ModuleDefinition definition;
	private final Settings settings;
	private final BaseConfiguration configuration = new BaseConfiguration();
	private final DefaultFileSystem fs;
	private final List<DeprecatedDefaultInputFile> sources = new ArrayList<DeprecatedDefaultInputFile>();
	private final List<File> binaries = new ArrayList<File>();
	private final ActiveRules activeRules;
	private final List<?> extensions;
	private final Map<String, Metric> metrics = new LinkedHashMap<String, Metric>();
	private final Map<String, Map<String, Measure>> measures = new LinkedHashMap<String, Map<String, Measure>>();
	private final List<DefaultIssue> issues = new ArrayList<DefaultIssue>();
	final List<Analysis> modules = new ArrayList<Analysis>();

	Analysis(ModuleDefinition definition, Project parent, PropertyDefinitions definitions, ActiveRules activeRules, List<?> extensions) throws IOException {
		this.definition = definition;
		this.activeRules = activeRules;
		this.extensions = extensions;
		settings = new Settings(definitions);
		settings.addProperties(definition.properties);
		// Plug-in defaults first, as the batch's commons configuration has them, then the project's keys.
		configuration.setDelimiterParsingDisabled(true);
		for (PropertyDefinition property : definitions.getAll())
			if (property.defaultValue() != null && !property.defaultValue().isEmpty())
				configuration.setProperty(property.key(), property.defaultValue());
		settings.getProperties().forEach(configuration::setProperty);

		definition.workDir.mkdirs();
		fs = new DefaultFileSystem(definition.baseDir).setWorkDir(definition.workDir);
		for (String dir : settings.getStringArray("sonar.sources"))
			try (Stream<Path> files = Files.walk(new File(dir).toPath())) {
				for (Path file : files.filter(f -> f.toString().endsWith(".java")).sorted().collect(Collectors.toList())) {
					String relativePath = definition.baseDir.toPath().relativize(file).toString().replace(File.separatorChar, '/');
					DeprecatedDefaultInputFile input = new DeprecatedDefaultInputFile(relativePath);
					input.setBasedir(definition.baseDir).setFile(file.toFile()).setLanguage("java").setType(InputFile.Type.MAIN).setKey(definition.key + ":" + relativePath);
					fs.add(input);
					sources.add(input);
				}
			}
		for (String dir : settings.getStringArray("sonar.binaries"))
			binaries.add(new File(dir));

		project = new Project(definition.key, null, definition.name);
		project.setParent(parent);
		project.setConfiguration(configuration);
		project.setAnalysisDate(new Date());
		project.setFileSystem(proxy(ProjectFileSystem.class, (p, m, a) -> switch (m.getName()) {
			case "getBasedir" -> definition.baseDir;
			case "getBuildOutputDir" -> binaries.isEmpty() ? null : binaries.get(0);
			case "mainFiles" -> sources.stream().filter(f -> ((String[]) a[0]).length == 0 || Arrays.asList((String[]) a[0]).contains(f.language())).collect(Collectors.toList());
			// ProjectFileSystem here answers only getBasedir, getBuildOutputDir and mainFiles, and
			// any other method throws UnsupportedOperationException, whereas Sonar's batch
			// implements the whole interface.
			default -> throw new UnsupportedOperationException("ProjectFileSystem." + m.getName());
		}));
		for (ModuleDefinition module : definition.modules)
			modules.add(new Analysis(module, project, definitions, activeRules, extensions));
	}

	/**
	 * Runs the sensors, prints and records the results, then runs the post-jobs, such as build breakers.
	 */
	void run() throws IOException {
		DefaultPicoContainer container = new DefaultPicoContainer(new Caching());
		container.addComponent(project).addComponent(settings).addComponent(configuration).addComponent(fs).addComponent(activeRules);
		container.addComponent(proxy(ResourcePerspectives.class, this::perspective));
		container.addComponent(proxy(TimeMachine.class, (p, m, a) -> {
			if (m.getName().equals("getMeasures"))
				return history((TimeMachineQuery) a[0]);
			// Only getMeasures works on this TimeMachine, and it reads from history files in the
			// work folder rather than from Sonar's database; every other method throws.
			throw new UnsupportedOperationException("TimeMachine." + m.getName());
		}));
		for (Object extension : extensions)
			if (BatchExtension.class.isAssignableFrom(extension instanceof Class ? (Class<?>) extension : extension.getClass()))
				container.addComponent(extension);
		for (Metrics plugInMetrics : container.getComponents(Metrics.class))
			for (Metric metric : plugInMetrics.getMetrics())
				metrics.put(metric.getKey(), metric);

		SensorContext context = proxy(SensorContext.class, this::sensorContext);
		System.out.println("== Analysing " + project.getKey() + " (" + project.getName() + ")");
		for (Sensor sensor : container.getComponents(Sensor.class))
			if (sensor.shouldExecuteOnProject(project))
				sensor.analyse(project, context);
		print();
		saveHistory();
		for (PostJob postJob : container.getComponents(PostJob.class))
			postJob.executeOn(project, context);
	}

	private Object sensorContext(Object proxy, Method method, Object[] args) {
		Class<?>[] types = method.getParameterTypes();
		Resource resource = types.length > 0 && types[0] == Resource.class && args[0] != null ? (Resource) args[0] : project;
		switch (method.getName()) {
		case "saveMeasure":
			Object last = args[args.length - 1];
			return save(resource, last instanceof Measure ? (Measure) last : new Measure((Metric) args[args.length - 2], (Double) last));
		case "getMeasure":
			return measures.getOrDefault(resource.getKey(), Collections.emptyMap()).get(((Metric) args[args.length - 1]).getKey());
		case "getResource":
			// Only the indexed source files are known resources.
			return args[0] instanceof org.sonar.api.resources.File && fs.inputFile(fs.predicates().hasRelativePath(resource.getKey())) != null ? resource : null;
		}
		// This SensorContext answers only saveMeasure, getMeasure and getResource, and the rest
		// throw, whereas Sonar's batch implements every method.
		throw new UnsupportedOperationException("SensorContext." + method.getName());
	}

	private Measure save(Resource resource, Measure measure) {
		if (!metrics.containsKey(measure.getMetricKey()))
			throw new SonarException("Unknown metric: " + measure.getMetricKey());
		Map<String, Measure> saved = measures.computeIfAbsent(resource.getKey(), key -> new LinkedHashMap<String, Measure>());
		if (saved.putIfAbsent(measure.getMetricKey(), measure) != null)
			throw new SonarException("Can not add the same measure twice on " + resource.getKey() + ": " + measure.getMetricKey());
		return measure;
	}

	private Object perspective(Object proxy, Method method, Object[] args) {
		String component = args[1] instanceof Resource ? ((Resource) args[1]).getKey() : ((org.sonar.api.batch.fs.InputPath) args[1]).relativePath();
		return proxy(Issuable.class, (p, m, a) -> switch (m.getName()) {
			case "newIssueBuilder" -> issueBuilder(new DefaultIssue().setComponentKey(component));
			case "addIssue" -> issues.add((DefaultIssue) a[0]);
			// Any other Issuable method throws here, unlike in Sonar.
			default -> throw new UnsupportedOperationException("Issuable." + m.getName());
		});
	}

	/** Each builder call sets the issue's property of the same name. */
	private static Issuable.IssueBuilder issueBuilder(DefaultIssue issue) {
		return proxy(Issuable.IssueBuilder.class, (p, m, a) -> {
			if (m.getName().equals("build"))
				return issue;
			String setter = "set" + Character.toUpperCase(m.getName().charAt(0)) + m.getName().substring(1);
			DefaultIssue.class.getMethod(setter, m.getParameterTypes()).invoke(issue, a);
			return p;
		});
	}

	private void print() {
		measures.forEach((resource, saved) -> {
			System.out.println(resource);
			for (Measure measure : saved.values()) {
				Object value = measure.getValue() != null ? measure.getValue() : measure.getData();
				if (metrics.get(measure.getMetricKey()).getType() == Metric.ValueType.DATA)
					value = "<" + measure.getData().length() + " bytes Base64>";
				System.out.println("  " + measure.getMetricKey() + " = " + value);
			}
		});
		for (DefaultIssue issue : issues)
			System.out.println("ISSUE " + issue.ruleKey() + " " + issue.message() + " on " + issue.componentKey() + " line " + issue.line());
	}

	private static final String HISTORY_DATE = "yyyyMMddHHmmssSSS";

	/** One properties file per analysis, named by its date: metric key = v:value or d:data. */
	private void saveHistory() throws IOException {
		Properties saved = new Properties();
		for (Measure measure : measures.getOrDefault(project.getKey(), Collections.emptyMap()).values())
			saved.setProperty(measure.getMetricKey(), measure.getValue() != null ? "v:" + measure.getValue() : "d:" + measure.getData());
		File history = new File(definition.workDir, "history");
		history.mkdirs();
		try (Writer out = new FileWriter(new File(history, new SimpleDateFormat(HISTORY_DATE).format(project.getAnalysisDate()) + ".properties"))) {
			saved.store(out, null);
		}
	}

	/** The earlier analyses' measures of the query's metrics, oldest first. */
	private List<Measure> history(TimeMachineQuery query) throws Exception {
		List<Measure> found = new ArrayList<Measure>();
		String[] names = new File(definition.workDir, "history").list();
		if (names == null)
			return found;
		Arrays.sort(names);
		for (String name : names) {
			Properties saved = new Properties();
			try (Reader in = new FileReader(new File(definition.workDir, "history/" + name))) {
				saved.load(in);
			}
			Date date = new SimpleDateFormat(HISTORY_DATE).parse(name.substring(0, HISTORY_DATE.length()));
			for (Metric metric : query.getMetrics()) {
				String value = saved.getProperty(metric.getKey());
				if (value != null)
					found.add((value.startsWith("v:") ? new Measure(metric, Double.valueOf(value.substring(2))) : new Measure(metric, value.substring(2))).setDate(date));
			}
		}
		return found;
	}

	/** A proxy of the interface whose calls, but those of Object, go to the handler. */
	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (m.getDeclaringClass() == Object.class)
				return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getSimpleName();
			return handler.invoke(p, m, a == null ? new Object[0] : a);
		});
	}
}
