/*
 * Builds each extension the plug-in declares, roughly as Sonar's container would, then checks the
 * parts that meet Sonar. It checks that the architecture-violation rule is defined and that each
 * Ruby template path resolves on the classpath. It also checks that the component depending on a
 * Maven plug-in hands back a compiler handler that runs compile.
 */
package com.miretra.plugins.sonar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.configuration.MapConfiguration;
import org.junit.Test;
import org.sonar.api.Extension;
import org.sonar.api.batch.maven.DependsUponMavenPlugin;
import org.sonar.api.batch.maven.MavenPluginHandler;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;
import org.sonar.api.server.rule.RulesDefinition;
import org.sonar.api.web.AbstractRubyTemplate;

public class S101SonarPluginTest {

	@Test
	public void extensionsDefineTheRuleFindTheirTemplatesAndHandOnTheMavenHandler() throws Exception {
		// As Sonar's container does: each extension gets the components that its constructor asks for,
		// Sonar's own settings among them.
		List<Class<? extends Extension>> types = new S101SonarPlugin().getExtensions();
		List<Object> components = new ArrayList<Object>();
		components.add(new Settings());
		components.add(new MapConfiguration(new HashMap<String, Object>()));
		// Pass 0 makes the no-argument extensions and pass 1 makes the rest, so a constructor can
		// receive extensions built in pass 0 as well as Settings and the Configuration. Only the
		// first public constructor is used. A parameter that no component fits stays null, and
		// when several fit, the last one added wins.
		for (int pass = 0; pass < 2; pass++) {
			for (Class<?> type : types) {
				Constructor<?> constructor = type.getConstructors()[0];
				Class<?>[] parameters = constructor.getParameterTypes();
				if ((parameters.length == 0) != (pass == 0))
					continue;
				Object[] args = new Object[parameters.length];
				for (int i = 0; i < args.length; i++)
					for (Object component : components)
						if (parameters[i].isInstance(component))
							args[i] = component;
				components.add(constructor.newInstance(args));
			}
		}

		RulesDefinition.Context context = new RulesDefinition.Context();
		// getTemplatePath is protected, so it is read by reflection.
		Method templatePath = AbstractRubyTemplate.class.getDeclaredMethod("getTemplatePath");
		templatePath.setAccessible(true);
		int templates = 0;
		MavenPluginHandler handler = null;
		for (Object component : components) {
			if (component instanceof RulesDefinition)
				((RulesDefinition) component).define(context);
			if (component instanceof AbstractRubyTemplate) {
				assertNotNull(getClass().getResource((String) templatePath.invoke(component)));
				templates++;
			}
			// Should several extensions depend on a Maven plug-in, the handler of the last one is
			// the one checked.
			if (component instanceof DependsUponMavenPlugin)
				handler = ((DependsUponMavenPlugin) component).getMavenPluginHandler(new Project("demo"));
		}
		assertNotNull(context.repository(S101RulesDefinition.REPOSITORY_KEY).rule("s101.arch.violation.rule.key"));
		assertEquals(3, templates);
		assertEquals("maven-compiler-plugin", handler.getArtifactId());
		assertEquals(Arrays.asList("compile"), Arrays.asList(handler.getGoals()));
	}
}
