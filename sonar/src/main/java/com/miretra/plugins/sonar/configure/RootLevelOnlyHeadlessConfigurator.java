/*
 * Builds one headless configuration for a root project and its whole module tree, to be written to
 * headwayConfig.xml in the work directory. The constructor gathers a classpath from sonar.binaries
 * plus each module's build output directory. It then assembles a HeadlessRoot with architecture,
 * summary and metrics operations and the repository, project and local-project arguments, and
 * opens the file writer last. getHeadlessConfFile serializes that document and closes the writer,
 * so it is meant to be called once after construction.
 */
package com.miretra.plugins.sonar.configure;

import com.miretra.plugins.sonar.Property;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;

public class RootLevelOnlyHeadlessConfigurator implements HeadlessConfiguration {

	private final File configFile;
	private final FileSystem fs;
	private final Project project;
	private final String s101outputdir;
	private final String licenseDirectory;
	private final Writer configWriter;
	private final Document configDoc;
	/**
	 * Filled by the constructor and recurseClassPath; every entry, including the last, is followed
	 * by File.pathSeparator.
	 */
	final StringBuilder classPath = new StringBuilder();

	final Logger logger;

	/**
	 * 
	 * @param project
	 * @param logger
	 * @param enableArchAnalysis
	 * @param licenseDirectory
	 * @param fs
	 * @param settings
	 * @throws Exception
	 */
	public RootLevelOnlyHeadlessConfigurator(Project project, 
			Logger logger, 
			boolean enableArchAnalysis,
			String licenseDirectory, 
			FileSystem fs, 
			Settings settings) throws Exception {

		this.project = project;
		this.logger = logger;
		this.licenseDirectory = licenseDirectory;
		this.fs = fs;

		

		// Non-root projects are rejected before any setting is read or any file is touched.
		if(!project.isRoot()){
			throw new RuntimeException("Root level Analysis cannot be done for " + project.getLongName()+" because this is not a root project");
		}
		

		List<Project> modules =  this.project.getModules();
		
		classPath.append(settings.getString("sonar.binaries"));
		classPath.append(File.pathSeparator);

		logger.debug("Classptah till now for root project = " + classPath);
		logger.debug("Total number of Modules = " + modules.size());

		if(project.isRoot()){
			// Modules are visited depth-first: with module A containing A1, plus module B, the
			// path on Unix becomes binaries:A:A1:B: using their absolute build output directories.
			for (Project module : modules) {			
				recurseClassPath(module);			
			}
		}
		
		logger.debug("Class Path after module visit = " + classPath);
		// Ends with a separator so report file names can be appended directly.
		s101outputdir = fs.workDir().getAbsolutePath() + File.separator + "structure101report" + File.separator;
		configFile = new File(fs.workDir(),"headwayConfig.xml");

		HeadlessRoot root = new HeadlessRoot(logger);

		if (enableArchAnalysis) {
			Operation reportArchitecture = Operations.REPORT_ARCHITECTURE.getOperation();
			reportArchitecture.addArgument("output-file", s101outputdir + "arch.xml");
			root.addOperation(reportArchitecture);
		}

		Operation reportSummary = Operations.REPORT_SUMMARY.getOperation();

		reportSummary.addArgument("name", "sonar");
		reportSummary.addArgument("output-dir", s101outputdir);
		reportSummary.addArgument("overwrite", "true");
		reportSummary.addArgument("xml", "true");

		root.addOperation(reportSummary);
		Operation reportMetrics = Operations.REPORT_METRICS.getOperation();
		
		reportMetrics.addArgument("output-file", s101outputdir + "report-metric.xml");
		root.addOperation(reportMetrics);

		root.configureRepository(settings.getString(Property.STRUCTURE101_REPOSITORY.getName()));
		root.configureProjectName(settings.getString(Property.PROJECT.getName()));

		boolean overrideClasspath = true;
		// An absent setting keeps true; any present value other than a case-insensitive "true"
		// gives false.
		if(settings.getString(Property.OVERRIDECLASSPATH.getName()) != null){
			overrideClasspath = Boolean.parseBoolean(settings.getString(Property.OVERRIDECLASSPATH.getName()));
		}
		
		// classPath.toString() is never null, so whenever HeadlessRoot applies an override it uses
		// this aggregated path; with a local project set, that happens only if overrideClasspath
		// is true.
		root.configureLocalProject(settings.getString(Property.LOCAL_PROJECT.getName()), classPath.toString(),settings.getString("sonar.binaries"),overrideClasspath);
		// Opened last, so headwayConfig.xml is created or emptied only after the checks above,
		// including the repository check, have passed.
		configWriter = new OutputStreamWriter(new FileOutputStream(configFile), "UTF-8");
		this.configDoc = new Document(root);

	}

	private void recurseClassPath(Project project){		
		classPath.append(project.getFileSystem().getBuildOutputDir().getAbsolutePath());
		classPath.append(File.pathSeparator);
		logger.debug("Classspath in recursion for project " +project.getName() +" is = " + classPath);
		List<Project> modules =  project.getModules();
		for (Project module : modules) {
			recurseClassPath(module);
		}		
	}

	@Override
	public File getHeadlessConfFile() { 
		// Try-with-resources closes the shared writer; a second call would write to a closed
		// stream and surface as a RuntimeException.
		try (Writer writer = configWriter) {
			/**
			 * This method writes the final headless configuration XML document.
			 */

			XMLOutputter xmlo = new XMLOutputter();
			xmlo.output(configDoc, writer);
		} catch (IOException ex) {			
			throw new RuntimeException("Unable to access headless configuration file.");
		}

		return configFile;
	}

	@Override
	public File getLicenseDir() {	
		return new File(licenseDirectory);
	}

}
