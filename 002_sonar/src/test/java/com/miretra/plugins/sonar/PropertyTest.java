package com.miretra.plugins.sonar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PropertyTest {

	@Test
	public void getValidValueMapsAnyCaseAndDefaultsToAll() {
		Property p = Property.ARCHITECTURE_ANALYSIS;
		assertEquals(ValidValues.ALL, p.getValidValue("All"));
		assertEquals(ValidValues.ROOT, p.getValidValue("root"));
		assertEquals(ValidValues.MODULE, p.getValidValue("MODULE"));
		assertEquals(ValidValues.DISABLE, p.getValidValue("Disable"));
		assertEquals(ValidValues.ALL, p.getValidValue(null));
		assertEquals(ValidValues.ALL, p.getValidValue("other"));
	}
}
