/*
 * Registers a Java rule repository with one architecture-violation rule. The rule gets a debt
 * characteristic, a remediation cost of one hour per occurrence with no offset, and an integer
 * parameter defaulting to 0.
 */
package com.miretra.plugins.sonar;

import org.sonar.api.server.rule.RuleParamType;
import org.sonar.api.server.rule.RulesDefinition;

/**
 * Defines the Structure101 architecture rule repository.
 */
public class S101RulesDefinition implements RulesDefinition {

    public static String REPOSITORY_KEY = "structure101_rarchitecture";

    @Override
    public void define(Context context) {
        NewRepository repository = context.createRepository(REPOSITORY_KEY,
                "java").setName("Structure101 Architecture");

        NewRule rule = repository
                .createRule("s101.arch.violation.rule.key")
                .setName("Architecture Violation")
                .setHtmlDescription(
                        "Architecture Violation from Structure101");
        
        rule.setDebtSubCharacteristic("INTEGRATION_TESTABILITY").setDebtRemediationFunction(
                rule.debtRemediationFunctions().linearWithOffset("1h", "00min"));
        
        rule.createParam("acceptArchViolation")
            .setDefaultValue("0")
            .setType(RuleParamType.INTEGER)
            .setDescription("Accept architecture violation on this line");
        

        // done() completes the repository definition, so the rule created above is registered with
        // it.
        repository.done();

    }

}
