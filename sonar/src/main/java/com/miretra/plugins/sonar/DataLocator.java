package com.miretra.plugins.sonar;

import java.io.File;

import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.resources.Project;

/**
 * Keeps the information about where the data of project can be found. This is
 * an adapter around Sonar's {@link Project} class.
 */
public class DataLocator {

    private final Project project;

    /** Full path to report dir */
    private String s101reportDir;

    public DataLocator(final Project project, FileSystem fs) {
        this.project = project;
        // Every report file lives in "structure101report" under the scanner work dir, e.g. a work
        // dir of /tmp/w gives /tmp/w/structure101report/arch.xml.
        this.s101reportDir = fs.workDir() + File.separator
                + "structure101report";

    }

    public String getSummaryFilePath() {
        // Concatenates to "sonar-summary.xml".
        return s101reportDir + File.separator + "sonar" + "-summary.xml";
    }

    public String getXsOffenderFilePath() {
        return s101reportDir + File.separator + "xs-offender.xml";
    }

    public String getReportMetricFilePath() {
        return s101reportDir + File.separator + "report-metric.xml";
    }

    /**
     * Unlike the path getters above, these return File objects built from the same report
     * directory.
     */
    public File getArchViolationFile() {
        return new File(s101reportDir, "arch.xml");
    }

    public File getReportDirectory() {
        return new File(s101reportDir);
    }

    public File getActionsFile() {
        return new File(s101reportDir, "actions.xml");
    }

}
