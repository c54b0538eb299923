/*
 * Maps report kinds to operation type names; each getOperation call builds a new Operation element
 * that is not attached anywhere.
 */
package com.miretra.plugins.sonar.configure;

public enum Operations {
	
	REPORT_SUMMARY("report-summary"),REPORT_METRICS("report-metrics"), REPORT_ARCHITECTURE(
			"report-architecture"), REPORT_ACTIONS("report-actions");

	private String operation;
	
	Operations(String operation){
		this.operation = operation;
	}
	
	public Operation getOperation(){
		return new Operation(operation);
	}

	
}
