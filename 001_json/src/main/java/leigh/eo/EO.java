/*
 * Keeps named values in insertion order in a serializable map; string reads give toString text or
 * null for a missing key, and integer reads cast, throwing on other types.
 */
package leigh.eo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class EO implements Serializable {
	final Map<String, Object> values = new LinkedHashMap<>();

	public void setValue(String key, Object value) {
		values.put(key, value);
	}

	public String getValueString(String key) {
		final Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public Integer getValueInteger(String key) {
		return (Integer) values.get(key);
	}
}
