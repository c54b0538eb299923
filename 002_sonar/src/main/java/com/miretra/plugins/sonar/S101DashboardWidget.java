package com.miretra.plugins.sonar;

import org.sonar.api.web.AbstractRubyTemplate;
import org.sonar.api.web.RubyRailsWidget;

/**
 * Dashboard widget with the Structure101 measures.
 */
public class S101DashboardWidget extends AbstractRubyTemplate implements RubyRailsWidget {

	public String getId() {
		return "structure101";
	}

	public String getTitle() {
		return "Structure101";
	}

	@Override
	protected String getTemplatePath() {
		return "/s101/dashboard_widget.html.erb";
	}
}
