/*
 * Holds one named string setting with typed parsers, plus a map of override values keyed by name.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.logging.HeadwayLogger;

import java.util.HashMap;
import java.util.Map;

public class HeadlessSetting {
	
	public final String name;
	public final String value;
	public final Map overrides = new HashMap();

	public HeadlessSetting (String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public void putOverride(String key,String value){
		// Replacing an existing key is logged with the old and new values; the new value wins.
		Object o = overrides.put(key, value);
		if (o != null){
			HeadwayLogger.info("[INFO] Overriding \"" + key + "\". Old was: " + o.toString() + ", new is: " + value);
		}
	}
	
	public final double asDouble() {
		return Double.parseDouble(value);
	}
	
	public final int asInt() {
		return Integer.parseInt(value);
	}
	
	/**
	 * True only for "true" in any letter case; anything else, including null, gives false.
	 */
	public final boolean asBoolean() {
		return Boolean.parseBoolean(value);
	}

}
