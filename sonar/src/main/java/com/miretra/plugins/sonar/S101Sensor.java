/*
 * Runs an external headless architecture analysis on a Sonar project and turns its XML and image
 * output into Sonar measures and issues. shouldExecuteOnProject decides from settings whether
 * analyse runs at all. analyse takes one of two paths: if analysis is disabled but last results
 * are wanted, it replays stored measures from the time machine; otherwise it picks a configurator
 * from the analysis type and the project's place in the module tree, runs the headless runner,
 * then reads summary, diagram, violation and per-offender output located through a DataLocator.
 * Each reading step has its own try block, so one failed output does not stop the rest.
 */
package com.miretra.plugins.sonar;

import com.miretra.assemblies.seaview.headless.S101Headless;
import com.miretra.foundation.xb.EmptyBaseException;
import com.miretra.plugins.sonar.configure.HeadlessConfiguration;
import com.miretra.plugins.sonar.configure.HeadlessConfigurator;
import com.miretra.plugins.sonar.configure.RootLevelOnlyHeadlessConfigurator;
import com.miretra.plugins.sonar.diagrams.ImageEncoder;
import com.miretra.plugins.sonar.diagrams.ImageJoiner;
import com.miretra.plugins.sonar.xml.ArchViolation;
import com.miretra.plugins.sonar.xml.ArchViolationReader;
import com.miretra.plugins.sonar.xml.MetricsReader;
import com.miretra.plugins.sonar.xml.S101Offender;
import com.miretra.plugins.sonar.xml.SummaryReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonar.api.batch.Sensor;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.batch.TimeMachine;
import org.sonar.api.batch.TimeMachineQuery;
import org.sonar.api.batch.maven.DependsUponMavenPlugin;
import org.sonar.api.batch.maven.MavenPluginHandler;
import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.batch.rule.ActiveRule;
import org.sonar.api.batch.rule.ActiveRules;
import org.sonar.api.component.ResourcePerspectives;
import org.sonar.api.config.Settings;
import org.sonar.api.issue.Issuable;
import org.sonar.api.issue.Issue;
import org.sonar.api.measures.Measure;
import org.sonar.api.resources.InputFile;
import org.sonar.api.resources.Project;
import org.sonar.api.rule.RuleKey;

/**
 * This Class is called as a Sonar Plugin
 * 
 */
public class S101Sensor implements Sensor, DependsUponMavenPlugin {

	/**
	 * Holds the rule that architecture violations are raised under; looked up again for each
	 * violation.
	 */
	private final ActiveRules activeRules;
	private final FileSystem fs;
	private final ResourcePerspectives perspectives;
	/**
	 * Not final, unlike the other fields; it is set once in the constructor.
	 */
	private Logger logger;
	/**
	 * Supplies the license directory property and is passed to the per-module configurator.
	 */
	private final Configuration configuration;
	/**
	 * Used only by the replay path in analyse.
	 */
	private final TimeMachine machine;
	private final Settings settings;
	private final S101MavenPluginHandler mavenPluginHandler;

	/**
	 * Instantiates the Structure101 Sensor
	 * 
	 * @param perspectives
	 * @param activeRules
	 * @param config
	 */
	public S101Sensor(ResourcePerspectives perspectives, 
			ActiveRules activeRules, 
			Configuration config, TimeMachine timeMachine, FileSystem fs, Settings sonarSettings,
			S101MavenPluginHandler mavenPluginHandler) {
		this.fs = fs;
		this.activeRules = activeRules;

		this.perspectives = perspectives;

		// Logger is named after the runtime class, so a subclass logs under its own name.
		logger = LoggerFactory.getLogger(getClass());
		this.configuration = config;
		this.machine = timeMachine;
		this.settings = sonarSettings;
		this.mavenPluginHandler = mavenPluginHandler;
	}

	/**
	 * Sonar asks for this handler before the sensor analyses a Maven-driven build.
	 */
	public MavenPluginHandler getMavenPluginHandler(Project project) {
		// Returns the same injected handler whatever project is passed.
		return mavenPluginHandler;
	}

	@Override
	/**
	 * Validates the system to determine whether this one can be executed on the 
	 * particular system or not. This Check is performed based on whether the user has
	 * specified the repository name and project name or not
	 * 
	 * @return true if Structure101 is disabled but the last results are to be shown,
	 * false if it is disabled or repository name and project name are not specified.
	 * Otherwise returns true.
	 * 
	 */
	public boolean shouldExecuteOnProject(Project project) {
		String disabled = settings.getString("structure101Disabled");
		String showLastResults = settings.getString("showLastResults");
		// Both flags "true" (any case) lets analyse replay past measures; disabled "true" alone
		// skips the project; any other disabled value falls through to the repository and project
		// check.
		if (disabled != null){

			if (showLastResults != null && disabled.equalsIgnoreCase("true") && showLastResults.equalsIgnoreCase("true")){
				return true;
			}
			else if (disabled.equalsIgnoreCase("true")){
				return false;
			}

		}
		// Both settings must be non-null for a normal analysis to run.
		if ((settings.getString("structure101repository") !=null) && (settings.getString("project") !=null)){
			return true;
		}

		
		return false; 
	}


	/**
	 * This method start the Sensor Plugin to perform analysis , fetching metrics, diagrams etc
	 * 
	 */	
	public void analyse(Project project, SensorContext sensorContext) {

		String showLastResults = settings.getString("showLastResults");

		String disabled = settings.getString("structure101Disabled");
		// Matches the replay case in shouldExecuteOnProject, so only projects admitted that way
		// take this path.
		if (disabled != null && disabled.equalsIgnoreCase("true") && showLastResults != null && showLastResults.equalsIgnoreCase("true")){
			TimeMachineQuery query = new TimeMachineQuery(project);
			query.setMetrics(S101Metrics.getMetricForLastAnalysis());
			// Any failure while querying or saving is swallowed, and whatever was saved before it
			// stays saved.
			try {
				List<Measure> measures = machine.getMeasures(query);
				// Requires at least one more stored measure than there are last-analysis metrics.
				// For example, with 5 metrics and 8 measures sizecheck is 2 and the loop saves
				// indexes 7 down to 3, the five trailing entries; with exactly 5 measures
				// sizecheck is -1 and nothing is saved.
				int sizecheck = measures.size() - S101Metrics.getMetricForLastAnalysis().size() - 1;
				if (!measures.isEmpty() && sizecheck >=0){
				for (int i =measures.size() - 1 ; i > measures.size() - S101Metrics.getMetricForLastAnalysis().size() -1  ; i--){
					System.out.println("Measure = " + measures.get(i).getMetricKey() +" Value=" + measures.get(i).getValue() + " Date=" + measures.get(i).getDate());

					sensorContext.saveMeasure(measures.get(i));
				}
				}
				else return;
			}
			catch (Exception e){
			}
			// Returns so the headless run never happens in replay mode.
			return;

		}

		// A null license directory means no license argument is passed and, under ROOT, no
		// architecture analysis.
		String licensedirectory = configuration.getString("sonar.s101.license"); 

		HeadlessConfiguration hc = null;

		String archAnalysis = settings.getString(Property.ARCHITECTURE_ANALYSIS.getName()); 

		// If this mapping yields null, the first equals call throws, hc stays null and the catch
		// below returns.
		ValidValues analysisType = Property.ARCHITECTURE_ANALYSIS.getValidValue(archAnalysis);

		boolean analyseArchitecture=false;


		try{
			// ALL uses the root-level configurator on a root with modules and the per-module one
			// elsewhere, and always reads violations.
			if (analysisType.equals(ValidValues.ALL)){

				if (project.isRoot() && project.getModules().size()>0){
					hc = new RootLevelOnlyHeadlessConfigurator(project,logger,licensedirectory != null,licensedirectory,fs, settings);
				}
				else
					hc = new HeadlessConfigurator(project,configuration,logger,true,settings,fs);
				analyseArchitecture=true;
			}
			else if (analysisType.equals(ValidValues.ROOT)){
				// ROOT analyses only the root project; modules return at once.
				if (!project.isRoot()){

					return;
				}
				hc = new RootLevelOnlyHeadlessConfigurator(project,logger, licensedirectory != null, licensedirectory,fs, settings);
				// Under ROOT, violations are read only when a license directory is configured.
				analyseArchitecture = licensedirectory != null;
			}
			else if (analysisType.equals(ValidValues.MODULE)){
				
				
				// MODULE skips every project that is not a module.
				if (!project.isModule()){

					return;
				}
				hc = new HeadlessConfigurator(project, configuration, logger,true,settings,fs);

				analyseArchitecture=true;
				
			}
			else if (analysisType.equals(ValidValues.DISABLE)){

				// DISABLE still runs the headless tool and saves metrics, but passes false to the
				// configurator and never reads violations.
				if (project.isRoot() && project.getModules().size()>0)
				{
					hc = new RootLevelOnlyHeadlessConfigurator(project,logger,false, licensedirectory,fs, settings);
				}
				else
					hc = new HeadlessConfigurator(project, configuration, logger,false,settings,fs);
				analyseArchitecture=false;
			}
		}
		catch ( Exception ex)
		{

			// If hc was built before the exception, analysis continues with it. If no branch
			// matched, hc stays null and the next block fails and returns.
			if (hc == null) {
				logger.debug("Configurator is null ", ex);
				return;
			}
		}


		List<String> arglist = new ArrayList<String>();

		try{


			// The configuration file path must be the first argument to the headless runner.
			arglist.add(hc.getHeadlessConfFile().getAbsolutePath());



		}
		catch (Exception ex)
		{
			logger.debug("Headless configuration file cannot be created.");

			return;
		}

		// Passed as "-licensedirectory=<dir>" after the configuration file.
		if (licensedirectory != null)
			arglist.add("-licensedirectory="+licensedirectory);
		
		
		

		
		String[] args = arglist.toArray(new String[0]);

		/** Starting the Headless Call */

		try
		{
			// Runs the analysis synchronously; the output files read below are produced here.
			S101Headless.headlessRunner(args);

		}
		catch (com.miretra.foundation.xb.EmptyBaseException ebe)
		{
			// No classes means no output, so nothing further is read.
			logger.warn("No classes to analyse. " + project.getName());

			return;
		}
		catch (Exception ex)
		{
			// Other failures are only logged, and reading proceeds with whatever output files
			// exist.
			logger.error("Major error in Structure101 sensor : " ,ex);

		}

		DataLocator dataLocator = new DataLocator(project, fs);


		/* start. Reading the Summary Metrics from XML
		 * Using SummaryReader Class 
		 */

		SummaryReader sm;

		try {
			// If the summary cannot be read, the outer catch skips all four steps below, including
			// diagrams, violations and offenders.
			sm = new SummaryReader(dataLocator.getSummaryFilePath());



			// Each step has its own try, so a failure in one does not prevent the later ones.
			try{
				saveNumericMeasure(sensorContext, sm);
			}
			catch(Exception ex)
			{
				logger.debug("Exception occured while saving Metrics " ,ex);
			}
			try{
				saveDiagrams(sensorContext, dataLocator);
			}
			catch(Exception ex)
			{
				logger.debug("Exception occured while saving diagram " ,ex);
			}
			try{
				if (analyseArchitecture)
				check_and_save_ArchViolations(project, sensorContext, dataLocator);
			}
			catch(Exception ex)
			{
				logger.debug("Exception occured while analysing Architecture " ,ex);
			}
			try
			{
				saveXsPerOffender(sensorContext, dataLocator, project);
			}
			catch(Exception ex)
			{
				logger.debug("Exception occured while saving offender data " ,ex);
			}
		}


		catch (Exception ex)
		{
			logger.debug("Exception occured while saving offender data " ,ex);

		}

	}


	/**
	 * Measures are saved for Structure101 while analysing the java project
	 * 
	 * @param context
	 * @param sm
	 */
	private void saveNumericMeasure(SensorContext context, SummaryReader sm) {

		// Counts are multiplied by 1.0 to save them as doubles; fractions are scaled by 100, so an
		// average of 0.25 is saved as 25.0.
		context.saveMeasure(S101Metrics.XS , sm.getCumulative_xs() * 1.0);
		context.saveMeasure(S101Metrics.XS_PERCENT , sm.getAverage_xs() * 100.);
		// Slices are looked up by metric name; if a lookup returns null the call throws, and the
		// later measures in this method are not saved.
		context.saveMeasure(S101Metrics.TANGLE_DESIGN, sm.getSlices().get(S101Metric.TANGLED_DESIGN.toString()).getProportionOfXs() * 100.0);
		context.saveMeasure(S101Metrics.FAT_DESIGN, sm.getSlices().get(S101Metric.FAT_DESIGN.toString()).getCumulativeXS() * 1.0);
		context.saveMeasure(S101Metrics.FAT_LEAF_PACKAGE, sm.getSlices().get(S101Metric.FAT_LEAF_PACKAGE.toString()).getCumulativeXS() * 1.0);
		context.saveMeasure(S101Metrics.FAT_CLASS, sm.getSlices().get(S101Metric.FAT_CLASS.toString()).getCumulativeXS() * 1.0);
		context.saveMeasure(S101Metrics.FAT_METHOD, sm.getSlices().get(S101Metric.FAT_METHOD.toString()).getCumulativeXS() * 1.0);

		// The model is saved as a text measure rather than a number.
		context.saveMeasure(new Measure(S101Metrics.MODEL , sm.getCurrent_model()));
		context.saveMeasure(S101Metrics.SEQUENTIAL_ACTIONS, sm.getSequential_actions());
		context.saveMeasure(S101Metrics.REFACTORING_ACTIONS, sm.getRefactoring_actions());
		context.saveMeasure(S101Metrics.CLASS_MAPPINGS, sm.getClass_mappings());
		context.saveMeasure(S101Metrics.ALIGNMENT, sm.getAlignment()*100.0);




	}


	/**
	 * Diagrams are also stored in the dashboard.
	 * 
	 * @param context
	 * @param dataLocator
	 */
	private void saveDiagrams(SensorContext context, DataLocator dataLocator) {


		// Joins the png images in the report directory into one file.
		ImageJoiner imageJoiner = new ImageJoiner(dataLocator.getReportDirectory(),"png");
		File outputImageFile = new File(dataLocator.getReportDirectory(),"diagrams.png");
		// The joined file is removed when the JVM exits, not right after encoding.
		outputImageFile.deleteOnExit();

		// A measure is saved only when join reports success.
		if (imageJoiner.join(outputImageFile))
		{
			ImageEncoder encoder = new ImageEncoder();
			// The encoded bytes become a String using the platform default charset and are stored
			// as the ARCH_DIAGRAMS text measure.
			String encodedImage = new String(encoder.encodeImage(outputImageFile));

			Measure images = new Measure(S101Metrics.ARCH_DIAGRAMS , encodedImage);
			context.saveMeasure(images);
		}

	}


	/**
	 * Violations are stored in the dashboard 
	 * 
	 * @param project
	 * @param context
	 * @param dataLocator
	 */
	private void check_and_save_ArchViolations(Project project, SensorContext context,
			DataLocator dataLocator) {

		// Without a violation file neither the build breaker flag nor a violation count is saved,
		// not even zero.
		if (!dataLocator.getArchViolationFile().exists())
		{
			return;
		}


		ArchViolationReader violationReader;
		try {
			violationReader = new ArchViolationReader(dataLocator.getArchViolationFile());

			// BUILD_BREAKER is saved as "true" only when there is at least one violation; it is
			// never saved as false.
			if (violationReader.getTotalViolations()>0)
			{
				Measure m = new Measure(S101Metrics.BUILD_BREAKER, "true");
				context.saveMeasure(m);
			}
			// The count is saved even when it is zero.
			context.saveMeasure(S101Metrics.ARCH_VIOLATIONS, violationReader.getTotalViolations() * 1.0);




			/** Write to Dash Board **/


			for (ArchViolation av : violationReader.getArchViolations())
			{
				try
				{

					// The key is REPOSITORY_KEY followed by ":s101.arch.violation.rule.key"; a
					// null result means the rule is inactive and no issue is created.
					ActiveRule activerule = activeRules.find(RuleKey.parse(S101RulesDefinition.REPOSITORY_KEY
							+ ":"
							+ "s101.arch.violation.rule.key"));
					Issuable issuable = null;


					org.sonar.api.resources.File from = null;
					// Searches for the file matching the violation's source name and stops at the
					// first one the sensor context knows as a resource. If none qualifies, from
					// holds the last candidate converted, or null.
					Iterable<File> froms = fs.files(new JavaFilePredicate(av.getFrom()));
					for (File f : froms)
					{
						if (f == null) continue;
						from = org.sonar.api.resources.File.fromIOFile(f, project);

						if (from != null)
							if (context.getResource(from) != null)
								break;
					}


					if  (context.getResource(from) != null)
					{
						issuable = perspectives.as(Issuable.class, from);
					}
					else
					{
						logger.debug("Starting work around for "+ av.getFrom());

						String[] b = av.getFrom().split("\\.");


						String pattern = "**/*" +   b[b.length - 1] + "*";

						logger.debug("Pattern created " + pattern);

						// Now pattern matching to check if a class file name is there in the project then put Architecture Violation
						// at the class level else check the child elements.
						if (!project.matchFilePattern(pattern))
						{

							boolean patternMatched = false;
							// Searches each module's main java files for a path containing the
							// dotted name with dots turned into separators, so "a.b.Foo" looks for
							// "a/b/Foo" on a system using slashes.
							for (Project child : project.getModules()){

								logger.debug("Pattern matching started - testing in " + child.getLongName());
								try{
									List<InputFile> mainFiles = child.getFileSystem().mainFiles("java");
									for (InputFile inf : mainFiles)
									{
										if (inf.getFile().getAbsolutePath().contains(av.getFrom().replaceAll("\\.",File.separator)))
										{

											from = org.sonar.api.resources.File.fromIOFile(inf.getFile(), child);


											issuable = perspectives.as(Issuable.class, from);
											patternMatched = true;
											break;
										}
									}

									if (patternMatched)
										break;
									// A module with no matching file supplies the issue target
									// only if none was set yet; a later module's file match still
									// replaces it.
									if (issuable == null)
										issuable = perspectives.as(Issuable.class, (org.sonar.api.resources.Resource) child);
								}
								catch (Exception ex)
								{
									logger.debug("Source file not found for the " +av.getFrom());
								}
								


							}
							// No module matched, or there are no modules, so the issue goes on the
							// project.
							if (issuable == null)
							{

								issuable = perspectives.as(Issuable.class, (org.sonar.api.resources.Resource) project);
							}
						}
						else
						{
							// The pattern exists at project level but the file could not be
							// resolved, so the issue is attached to the project itself.
							issuable = perspectives.as(Issuable.class, (org.sonar.api.resources.Resource) project);
							logger.debug("Pattern matched in " + project.getLongName());
						}
					}


					if(activerule != null){
						Issuable.IssueBuilder issueBuilder = issuable.newIssueBuilder();

						Issue issue = issueBuilder.ruleKey(activerule.ruleKey()).message(av.getFrom()+" -> "+av.getTo()).line(1).effortToFix(1.0).build();

						issuable.addIssue(issue);
					}
					else
					{
						logger.debug("Structure101 Architecture Violation rule is not Active");
					}


				}catch(Exception ex)
				{
					// A failure on one violation is logged and the loop moves on to the next.
					logger.debug("Error in Structure101 Sensor 1", ex);
				}
			}

		} catch (XMLStreamException ex) {

			// A parse or missing-file error ends the violation step; measures saved before it
			// remain.
			logger.debug("Error in Structure101 Sensor 2", ex);

		} catch (FileNotFoundException ex) {
			logger.debug("Error in Structure101 Sensor 3", ex);

		}

	}

	/**
	 * Saves the XS Score,Tangle and Fat for each Packages
	 * 
	 * @param context
	 * @param dataLocator
	 * @param project
	 */
	private void saveXsPerOffender(SensorContext context, DataLocator dataLocator, Project project) {

		MetricsReader mr;

		try{
			// Each offender item has its XS, fat and tangled measures saved in separate tries, so
			// one bad value does not skip the others.
			mr = new MetricsReader (dataLocator.getXsOffenderFilePath());


			for(int i =0;i<mr.getItems().size();i++)
			{
				S101Offender item = mr.getItems().get(i);
				try{

					logger.debug("Saving xs per offender " + item.getName() );
					// The item is resolved to a Sonar resource on each save; XS is saved for every
					// item whose resource resolves.
					context.saveMeasure(item.getResource(fs,project, context), S101Metrics.XS, Double.valueOf(item.getXS()));


				}catch (Exception ex)
				{
					logger.debug("XS : measure not saved for " + item.getName());
				}

				try{

					if (item.isFat())
						context.saveMeasure(item.getResource(fs,project, context), S101Metrics.getMetricForItemType(item.getType(),"fat") , Double.parseDouble(item.getFatValue()));
				}
				catch (Exception ex)
				{
					logger.debug("Fat : " + item.getName());

				}
				try{
					if (item.isTangled())
					{
						// The tangled value is a fraction scaled to a percentage, so 0.12 is saved
						// as 12.0.
						context.saveMeasure(item.getResource(fs,project, context), S101Metrics.getMetricForItemType(item.getType(),"tangled") , Double.parseDouble(item.getTangledValue())*100.0);
					}
				}catch(Exception ex)
				{
					logger.debug("Tangled : " + item.getName());

				}
			}




		}
		catch (XMLStreamException ex)
		{

			// A short message is logged at error level, and the stack trace only at debug level.
			logger.error("Error occured in Strctur101 Sensor 4");
			logger.debug("Error in Structure101 Sensor 4", ex);
		}
		catch (FileNotFoundException ex)
		{
			logger.error("Error occured in Strctur101 Sensor 5");
			logger.debug("Error in Structure101 Sensor 5", ex);
		}

	}

}
