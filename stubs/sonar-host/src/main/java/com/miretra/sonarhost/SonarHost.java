// Stands in for the SonarQube server and batch (SonarQube 4.5 needs Java 8 and is not served here).
package com.miretra.sonarhost;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.picocontainer.DefaultPicoContainer;
import org.sonar.api.Plugin;
import org.sonar.api.batch.rule.ActiveRules;
import org.sonar.api.batch.rule.internal.ActiveRulesBuilder;
import org.sonar.api.batch.rule.internal.NewActiveRule;
import org.sonar.api.config.PropertyDefinitions;
import org.sonar.api.rule.RuleKey;
import org.sonar.api.server.rule.RulesDefinition;
import org.sonar.api.utils.SonarException;

/**
 * Runs a packaged Sonar plug-in on a project:
 * {@code java -jar sonar-host.jar PLUGIN.jar sonar-project.properties [-Dkey=value ...] [-X]}.
 * The -D keys override the properties file's, and -X logs at debug level. Modules are analysed
 * before their parent; a build breaker's failure ends the run with status 1.
 */
public class SonarHost {

	public static void main(String[] args) throws Exception {
		File propertiesFile = new File(args[1]).getCanonicalFile();
		Properties read = new Properties();
		try (InputStream in = new FileInputStream(propertiesFile)) {
			read.load(in);
		}
		Map<String, String> properties = new LinkedHashMap<String, String>();
		read.stringPropertyNames().stream().sorted().forEach(key -> properties.put(key, read.getProperty(key).trim()));
		for (int i = 2; i < args.length; i++) {
			if (args[i].equals("-X"))
				System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "debug");
			else if (args[i].startsWith("-D") && args[i].contains("="))
				properties.put(args[i].substring(2, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}

		Plugin plugin = loadPlugin(new File(args[0]));
		List<?> extensions = plugin.getExtensions();
		PropertyDefinitions definitions = new PropertyDefinitions();
		definitions.addComponent(plugin);
		definitions.addComponents(extensions);

		File baseDir = propertiesFile.getParentFile();
		File workDir = new File(baseDir, ".sonar");
		Analysis root = new Analysis(new ModuleDefinition(properties, baseDir, workDir, workDir), null, definitions, activeRules(extensions), extensions);
		try {
			analyse(root);
		} catch (SonarException e) {
			System.out.println("ANALYSIS FAILED: " + e.getMessage());
			System.exit(1);
		}
	}

	private static void analyse(Analysis analysis) throws Exception {
		for (Analysis module : analysis.modules)
			analyse(module);
		analysis.run();
	}

	/**
	 * Loads the class named by the jar's Plugin-Class, with the jar and its META-INF/lib jars on the
	 * plug-in's class loader, whose parent holds the Sonar API.
	 */
	private static Plugin loadPlugin(File jar) throws Exception {
		List<URL> urls = new ArrayList<URL>();
		urls.add(jar.toURI().toURL());
		File libs = Files.createTempDirectory("sonar-host-plugin").toFile();
		libs.deleteOnExit();
		String pluginClass;
		try (JarFile jarFile = new JarFile(jar)) {
			pluginClass = jarFile.getManifest().getMainAttributes().getValue("Plugin-Class");
			for (JarEntry entry : Collections.list(jarFile.entries())) {
				if (entry.getName().startsWith("META-INF/lib/") && entry.getName().endsWith(".jar")) {
					File lib = new File(libs, entry.getName().substring("META-INF/lib/".length()));
					try (InputStream in = jarFile.getInputStream(entry)) {
						Files.copy(in, lib.toPath());
					}
					lib.deleteOnExit();
					urls.add(lib.toURI().toURL());
				}
			}
		}
		ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), SonarHost.class.getClassLoader());
		return (Plugin) loader.loadClass(pluginClass).getDeclaredConstructor().newInstance();
	}

	/**
	 * The server's part: the rules that the plug-in's rules definitions declare, all active with their
	 * parameters' default values, as a profile holding every rule would have them.
	 */
	private static ActiveRules activeRules(List<?> extensions) {
		DefaultPicoContainer container = new DefaultPicoContainer();
		for (Object extension : extensions)
			if (RulesDefinition.class.isAssignableFrom(extension instanceof Class ? (Class<?>) extension : extension.getClass()))
				container.addComponent(extension);
		RulesDefinition.Context context = new RulesDefinition.Context();
		for (RulesDefinition rulesDefinition : container.getComponents(RulesDefinition.class))
			rulesDefinition.define(context);
		ActiveRulesBuilder builder = new ActiveRulesBuilder();
		for (RulesDefinition.Repository repository : context.repositories()) {
			for (RulesDefinition.Rule rule : repository.rules()) {
				NewActiveRule active = builder.create(RuleKey.of(repository.key(), rule.key()))
						.setName(rule.name()).setSeverity(rule.severity()).setLanguage(repository.language()).setInternalKey(rule.internalKey());
				for (RulesDefinition.Param param : rule.params())
					active.setParam(param.key(), param.defaultValue());
				active.activate();
			}
		}
		return builder.build();
	}
}
