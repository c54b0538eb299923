package com.miretra.plugins.sonar;

import org.sonar.api.batch.maven.MavenPlugin;
import org.sonar.api.batch.maven.MavenPluginHandler;
import org.sonar.api.resources.Project;

/**
 * Has Maven compile the project before a Maven-driven analysis, so there are classes to read.
 */
public class S101MavenPluginHandler implements MavenPluginHandler {

	public String getGroupId() {
		return "org.apache.maven.plugins";
	}

	public String getArtifactId() {
		return "maven-compiler-plugin";
	}

	public String getVersion() {
		return null;
	}

	public boolean isFixedVersion() {
		return false;
	}

	public String[] getGoals() {
		return new String[] { "compile" };
	}

	public void configure(Project project, MavenPlugin plugin) {
	}
}
