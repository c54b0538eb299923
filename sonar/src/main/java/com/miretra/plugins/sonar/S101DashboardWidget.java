/*
 * A Rails widget needs only these three answers, and S101SonarPluginTest checks that the template
 * path resolves to a resource on the classpath.
 */
package com.miretra.plugins.sonar;

import org.sonar.api.web.AbstractRubyTemplate;
import org.sonar.api.web.RubyRailsWidget;

/**
 * Dashboard widget with the plug-in's measures.
 */
public class S101DashboardWidget extends AbstractRubyTemplate implements RubyRailsWidget {

	public String getId() {
		return "s101_dashboard";
	}

	public String getTitle() {
		return "Structure measures";
	}

	@Override
	protected String getTemplatePath() {
		return "/s101/dashboard_widget.html.erb";
	}
}
