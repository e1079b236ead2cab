/*
 * Writes EO objects to a byte stream as JSON: writeEo converts each object through
 * EOJsonSerializer and writes its text as UTF-8.
 */
package leigh.eo.json;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import leigh.eo.EO;
import leigh.eo.EOJsonSerializer;
import leigh.mecha.json.JSONObject;

public class JsonOutput implements Closeable {
	private final OutputStream os;

	public JsonOutput(OutputStream outputStream) {
		os = outputStream;
	}

	public void writeEo(EO obj) throws IOException {
		final JSONObject json = EOJsonSerializer.toJson(obj);
		// Nothing is written between successive objects, and the stream is not flushed here.
		os.write(json.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void close() throws IOException {
		os.close();
	}
}
