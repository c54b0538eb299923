// Stands in for the SonarQube server and batch (SonarQube 4.5 needs Java 8 and is not served here).
package com.miretra.sonarhost;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A project or module of a sonar-project.properties, read as sonar-runner reads it: modules are
 * named by sonar.modules and configured by keys prefixed with their id, inherit the parent's
 * other keys, and get their paths resolved against their own base folder. An aggregator (a project
 * with modules) keeps no sources or binaries.
 */
class ModuleDefinition {

	private static final List<String> NOT_INHERITED = Arrays.asList("sonar.modules", "sonar.projectBaseDir", "sonar.projectDescription");

	final String key;
	final String name;
	final File baseDir;
	final File workDir;
	final Map<String, String> properties;
	final List<ModuleDefinition> modules = new ArrayList<ModuleDefinition>();

	/** The root's work folder is also each module's parent folder. */
	ModuleDefinition(Map<String, String> properties, File baseDir, File workDir, File rootWorkDir) throws IOException {
		this.properties = properties;
		this.key = properties.get("sonar.projectKey");
		this.name = properties.getOrDefault("sonar.projectName", key);
		this.baseDir = baseDir;
		this.workDir = workDir;
		List<String> ids = list(properties.get("sonar.modules"));
		for (String id : ids) {
			Map<String, String> child = new LinkedHashMap<String, String>();
			properties.forEach((k, v) -> {
				if (k.startsWith(id + "."))
					child.put(k.substring(id.length() + 1), v);
			});
			child.putIfAbsent("sonar.projectKey", key + ":" + id);
			child.putIfAbsent("sonar.projectName", id);
			properties.forEach((k, v) -> {
				if (!NOT_INHERITED.contains(k) && ids.stream().noneMatch(other -> k.startsWith(other + ".")))
					child.putIfAbsent(k, v);
			});
			File childBase = resolve(baseDir, child.getOrDefault("sonar.projectBaseDir", id));
			modules.add(new ModuleDefinition(child, childBase, new File(rootWorkDir, child.get("sonar.projectKey").replace(':', '_')), rootWorkDir));
		}
		for (String path : new String[] { "sonar.sources", "sonar.binaries" }) {
			if (!modules.isEmpty()) {
				properties.remove(path);
			} else if (properties.containsKey(path)) {
				List<String> resolved = new ArrayList<String>();
				for (String p : list(properties.get(path)))
					resolved.add(resolve(baseDir, p).getPath());
				properties.put(path, String.join(",", resolved));
			}
		}
	}

	static List<String> list(String value) {
		List<String> items = new ArrayList<String>();
		if (value != null)
			for (String item : value.split(","))
				if (!item.trim().isEmpty())
					items.add(item.trim());
		return items;
	}

	static File resolve(File baseDir, String path) throws IOException {
		File file = new File(path);
		return file.isAbsolute() ? file : new File(baseDir, path).getCanonicalFile();
	}
}
