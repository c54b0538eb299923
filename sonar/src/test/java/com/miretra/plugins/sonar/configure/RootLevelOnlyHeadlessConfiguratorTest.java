/*
 * Checks that the configuration written for a root project sets the local-project override to a
 * class path. That path is built from the root's sonar.binaries followed by each module's build
 * output, in the order the modules were attached.
 */
package com.miretra.plugins.sonar.configure;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;
import org.sonar.api.batch.fs.internal.DefaultFileSystem;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;
import org.sonar.api.resources.ProjectFileSystem;

public class RootLevelOnlyHeadlessConfiguratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void classpathJoinsRootBinariesAndModuleOutputs() throws Exception {
		Project root = new Project("root");
		File m1 = module(root, "m1"), m2 = module(root, "m2");
		Settings settings = new Settings().setProperty("structure101repository", "repo")
				.setProperty("project", "demo").setProperty("sonar.binaries", "bin");
		DefaultFileSystem fs = new DefaultFileSystem(tmp.getRoot()).setWorkDir(tmp.getRoot());

		File conf = new RootLevelOnlyHeadlessConfigurator(root, LoggerFactory.getLogger(getClass()), false, null, fs,
				settings).getHeadlessConfFile();

		Element local = null;
		// Scans the configuration's arguments for the one named local-project; the unchecked cast
		// fits JDOM's raw list.
		for (Element argument : (List<Element>) new SAXBuilder().build(conf).getRootElement().getChild("arguments")
				.getChildren("argument")) {
			if ("local-project".equals(argument.getAttributeValue("name"))) {
				local = argument;
			}
		}
		String sep = File.pathSeparator;
		// Each entry is followed by the separator, the last one included; on Unix with a temporary
		// root /t this reads bin:/t/m1/classes:/t/m2/classes:.
		assertEquals("bin" + sep + m1 + sep + m2 + sep, local.getChild("override").getAttributeValue("value"));
	}

	private File module(Project root, String key) {
		final File out = new File(tmp.getRoot(), key + "/classes");
		Project module = new Project(key);
		module.setParent(root);
		// Every call on the module's file system, whatever it asks for, answers the classes
		// folder.
		module.setFileSystem((ProjectFileSystem) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ProjectFileSystem.class }, (proxy, method, args) -> out));
		return out;
	}
}
