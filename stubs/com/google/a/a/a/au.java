/*
 * Stand-in for the hit builder of the analytics library the app was built with; no package
 * registry serves it. It turns its arguments into the map that p sends.
 */
package com.google.a.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class au {

	private final Map<String, String> hit = new LinkedHashMap<String, String>();

	/** An event hit; a null value is left out. */
	public static au a(String category, String action, String label, Long value) {
		au builder = new au();
		builder.hit.put("type", "event");
		builder.hit.put("category", category);
		builder.hit.put("action", action);
		builder.hit.put("label", label);
		if (value != null) {
			builder.hit.put("value", value.toString());
		}
		return builder;
	}

	/** The built hit. */
	public Map<String, String> a() {
		return hit;
	}
}
