/*
 * Registers a Rails dashboard widget by a fixed id and title, and Sonar renders its page from the
 * ERB template at the classpath path that getTemplatePath returns.
 */
package com.miretra.plugins.sonar;

import org.sonar.api.web.AbstractRubyTemplate;
import org.sonar.api.web.RubyRailsWidget;

/**
 * Dashboard widget with the architecture diagrams that ImageWebService serves.
 */
public class S101ArchDiagramWidget extends AbstractRubyTemplate implements RubyRailsWidget {

	public String getId() {
		return "s101_arch_diagram";
	}

	public String getTitle() {
		return "Architecture Diagrams";
	}

	@Override
	protected String getTemplatePath() {
		return "/s101/arch_diagram_widget.html.erb";
	}
}
