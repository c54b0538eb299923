/*
 * Fails the Sonar analysis when architecture violations were recorded, if breaking is switched on.
 * The constructor reads the sonar.s101.breakbuild flag from the configuration, defaulting to "no".
 * executeOn checks that flag together with the Settings entry, then reads the BUILD_BREAKER
 * measure from the sensor context.
 */
package com.miretra.plugins.sonar;

import org.apache.commons.configuration.Configuration;
import org.sonar.api.batch.BuildBreaker;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;

public class ArchViolationBuildBreaker extends BuildBreaker {
    private String breakbuild = "no";

    private final Settings settings;

    public ArchViolationBuildBreaker(final Configuration configuration,
            final Settings settings) {
        breakbuild = configuration.getString("sonar.s101.breakbuild", breakbuild);
        this.settings = settings;
    }

    public void executeOn(final Project project, final SensorContext context) {
        // Both conditions must hold: the Settings key must be present and the configuration value
        // must be "yes" in any case.
        if (settings.getString("sonar.s101.breakbuild") != null
                && breakbuild.equalsIgnoreCase("yes")) {
            System.out.println("Reading metric information : "
                    + context.getMeasure(S101Metrics.BUILD_BREAKER));
            // A missing measure leaves the build alone; only data text exactly equal to "true"
            // calls fail.
            if (context.getMeasure(S101Metrics.BUILD_BREAKER) != null
                    && context.getMeasure(S101Metrics.BUILD_BREAKER).getData().equals("true"))
                fail("Architecture violations exist! Build Failed");
        }
    }
}
