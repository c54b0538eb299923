package com.miretra.plugins.sonar.configure;

import org.jdom.Element;
import org.slf4j.Logger;

/**
 * The operations and arguments children are added first, so in the output operations always come
 * before arguments, whatever order the methods are called in.
 */
public class HeadlessRoot extends Element {

	private final Element operations = new Element("operations");

	private final Element arguments = new Element("arguments");

	private final Logger logger;

	public HeadlessRoot(Logger logger) {
		super("headless");
		addContent(operations);
		addContent(arguments);
		this.logger = logger;
	}

	public void addOperation(Operation operation) {
		operations.addContent(operation);
	}

	/**
	 * 
	 * @param localproject
	 * @param classpath
	 * @param buildOutputDir
	 *            : build output dir for the module
	 * @param overrideClasspath
	 *            : if false and a local project is given, do not override
	 *            class path.
	 */
	public void configureLocalProject(String localproject, String classpath, String buildOutputDir, boolean overrideClasspath) {
		Element elLocalProject = null;
		// With no local project, an empty local-project argument still gives the classpath
		// override a parent element.
		if (localproject == null) {

			elLocalProject = new Element("argument");
			elLocalProject.setAttribute("name", "local-project");
			arguments.addContent(elLocalProject);
		} else {
			elLocalProject = addArgument("local-project", localproject);
			// if local project is specified, then we override class path is
			// enabled only if override classpath is true
			logger.info("Local project is used = " + localproject);
			// With a local project and overrideClasspath false, this returns before any override
			// element is created.
			if (!overrideClasspath) {
				logger.info("Classpath not overriden.");
				return;
			}
		}

		Element cp = new Element("override");
		cp.setAttribute("attribute", "classpath");

		/** If class path is set by user, use it.* */
		if (classpath != null) {
			cp.setAttribute("value", classpath);
			elLocalProject.addContent(cp);

			logger.info("Classpath overriden : " + classpath);
		}
		/**
		 * If classpath is not set nor local-project is set, we use the
		 * classpath from Sonarqube.*
		 */
		else if (localproject == null) {
			cp.setAttribute("value", buildOutputDir);
			elLocalProject.addContent(cp);

			logger.info("Default classpath is used : " + buildOutputDir);
		}
		/**
		 * If classpath is not set but local-project is not null, we don't use
		 * any classpath.*
		 */
		else {
			logger.info("Local Project file is used : " + localproject);
		}

	}

	public void configureRepository(String structure101repository) {

		// A null or empty repository stops configuration here. A project name is not checked this
		// way.
		if (structure101repository == null || structure101repository.length() == 0) {
			throw new RuntimeException("Invalid value of Structure101 Repository " + structure101repository);
		}

		addArgument("repository", structure101repository);

	}

	public void configureProjectName(String projectname) {

		addArgument("project", projectname);

	}

	public Element addArgument(String name, String value) {

		// A null value is only logged; the element is still built and added.
		if (value == null) {
			logger.error(name + " cannot be set to " + value);
		}
		Element el = new Element("argument");
		el.setAttribute("name", name);
		el.setAttribute("value", value);
		arguments.addContent(el);
		return el;
	}

}
