package com.miretra.plugins.sonar.configure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.commons.configuration.Configuration;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;

/**
 * Builds the whole headless XML tree in the constructor from plugin settings. The file is only
 * written when getHeadlessConfFile is called.
 */
public class HeadlessConfigurator implements HeadlessConfiguration {
	
	private File confFile;
	private final String structure101repository;
	private final String projectname;
	private String localproject;
	private String classpath;
	private final FileSystem fs;
	private Writer configWriter;
	private Document configDoc;
	private Element rootElement;
	private Element operations;
	private Element arguments;
	private final String s101outputdir;
	private final Configuration configuration;
	private final Logger logger;

	public HeadlessConfigurator(Project project, 
			Configuration configuration,
			Logger logger,
			boolean enableArchitecture,
			Settings setting,
			FileSystem fs) {

		this.logger = logger;
		structure101repository = setting.getString("structure101repository");
		projectname = setting.getString("project");
		localproject = setting.getString("localProject");
		
		classpath = setting.getString("classpath");
		this.configuration = configuration;
		this.fs =fs;
		/**
		 * XML document will be created here.
		 */
		confFile = new File(fs.workDir(), "headwayConfig.xml");
		try {
			// Creating the writer creates or empties the file right away. If that fails, a warning
			// is logged and the constructor fails.
			configWriter = new OutputStreamWriter(new FileOutputStream(confFile), "UTF-8");
		} catch (IOException ex) {
			logger.warn("Exception occured while configuring Structure101 plugin : ", ex);
			throw new RuntimeException("Unable to access headless configuration file.", ex);
		}

		// Ends with a separator so report file names can be appended directly, e.g. work dir "/w"
		// gives "/w/structure101report/xs-offender.xml".
		s101outputdir = fs.workDir().getAbsolutePath() + File.separator + "structure101report"+ File.separator;

		rootElement = new Element("headless");
		configDoc = new Document(rootElement);
		operations = new Element("operations");
		arguments = new Element("arguments");

		rootElement.addContent(operations);
		rootElement.addContent(arguments);

		// Configure XS Offender Report

		Operation reportxs = new Operation(OPERATIONS[0]);
		reportxs.addArgument("output-file", s101outputdir + "xs-offender.xml");
		operations.addContent(reportxs);

		// Configure Summary Report

		Operation reportSummary = new Operation(OPERATIONS[1]);
		reportSummary.addArgument("name", "sonar");
		reportSummary.addArgument("output-dir", s101outputdir);
		reportSummary.addArgument("overwrite", "true");
		reportSummary.addArgument("xml", "true");
		operations.addContent(reportSummary);

		// Configure Metric Report

		Operation reportMetrics = new Operation(OPERATIONS[2]);
		reportMetrics.addArgument("output-file", s101outputdir + "report-metric.xml");
		operations.addContent(reportMetrics);

		// Configure Architecture Report/Action Report (only when a license directory is set)

		if (this.configuration.containsKey("sonar.s101.license")) {
			this.configuration.getString("sonar.s101.license");

			if (enableArchitecture) {
				Operation reportArchitecture = new Operation(OPERATIONS[3]);
				reportArchitecture.addArgument("output-file", s101outputdir + "arch.xml");
				operations.addContent(reportArchitecture);
			}
			Operation reportAction = new Operation(OPERATIONS[4]);
			reportAction.addArgument("output-file", s101outputdir + "actions.xml");
			operations.addContent(reportAction);

		} else {
			logger.warn("Structure101 license directory not set. Architecture diagram will not be shown");
		}
		
		/**
		 * Configure arguments
		 */
		addArgument("repository", structure101repository);
		addArgument("project", projectname);

		Element elLocalProject = null;
		// With no local project, a local-project argument with no value is still added, so the
		// classpath override below has a parent element.
		if (localproject == null) {

			elLocalProject = new Element("argument");
			elLocalProject.setAttribute("name", "local-project");
			arguments.addContent(elLocalProject);
		} else {
			elLocalProject = addArgument("local-project", localproject);
		}
		
		Element cp = new Element("override");
		cp.setAttribute("attribute", "classpath");
		
		/** If class path is set by user, use it.**/
		if (classpath != null) {
			cp.setAttribute("value", classpath);
			elLocalProject.addContent(cp);

			logger.info("Classpath overriden : " + classpath);
		}
		/** If classpath is not set nor local-project is set, we use the classpath from Sonarqube.**/
		else if (localproject == null) {
			// The sonar.binaries value is passed through unchanged as the classpath. Without it the
			// project's own classpath stays.
			if (setting.getString("sonar.binaries") != null) {
				cp.setAttribute("value", setting.getString("sonar.binaries"));
				elLocalProject.addContent(cp);
			}

			logger.info("Default classpath is used : " + setting.getString("sonar.binaries"));
		}
		/** If classpath is not set but local-project is not null, we don't use any classpath.**/
		else {
			logger.info("Local Project file is used : " + localproject);
		}

		
	}

	/**
	 * Writes the document and closes the writer, so this should run once. An IO error is rethrown.
	 */
	public File getHeadlessConfFile() {
		try (Writer writer = configWriter) {
			/**
			 * This method writes the final headless configuration XML document.
			 */

			XMLOutputter xmlo = new XMLOutputter();
			xmlo.output(configDoc, writer);
		} catch (IOException e) {
			throw new RuntimeException("Unable to access headless configuration file.", e);
		}

		return confFile;
	}

	/**
	 * 
	 * Assist method to add new arguments
	 */

	private Element addArgument(String name, String value) {
		// Arguments appear in the output in the order this is called.
		logger.debug("Argument Name = " + name + " : Value = " + value);
		Element el = new Element("argument");
		el.setAttribute("name", name);
		el.setAttribute("value", value);
		arguments.addContent(el);
		return el;
	}

	public File getLicenseDir() {
		// Reads the key on every call; this only makes sense when sonar.s101.license is set.
		return new File(configuration.getString("sonar.s101.license"));
	}
}
