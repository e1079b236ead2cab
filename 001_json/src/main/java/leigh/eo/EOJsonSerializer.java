/*
 * Copies an EO's entries into a new JSON object in map order, and copies every key of a JSON
 * object into a fresh EO.
 */
package leigh.eo;

import leigh.mecha.json.JSONObject;

public class EOJsonSerializer {
	public static JSONObject toJson(EO obj) {
		final JSONObject json = new JSONObject();
		obj.values.forEach(json::put);
		return json;
	}

	public static EO toEo(JSONObject json) {
		final EO obj = new EO();
		for (String key : json.keySet()) {
			obj.setValue(key, json.get(key));
		}
		return obj;
	}
}
