/*
 * Turns JSON read from a byte stream into EO objects: readEo parses a JSONObject from the shared
 * stream, then hands it to EOJsonSerializer for conversion.
 */
package leigh.eo.json;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import leigh.eo.EO;
import leigh.eo.EOJsonSerializer;
import leigh.mecha.json.JSONObject;

public class JsonInput implements Closeable {
	private final PushbackInputStream inputStream;

	public JsonInput(InputStream inputStream) {
		this.inputStream = new PushbackInputStream(inputStream);
	}

	public EO readEo() throws IOException {
		final JSONObject jo = new JSONObject(inputStream);
		return EOJsonSerializer.toEo(jo);
	}

	@Override
	public void close() throws IOException {
		// Closing the pushback wrapper also closes the caller's stream.
		inputStream.close();
	}
}
