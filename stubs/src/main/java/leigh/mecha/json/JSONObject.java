// Stand-in for JSONObject of the maker's leigh.mecha library, handing on to org.json.
package leigh.mecha.json;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class JSONObject extends org.json.JSONObject {
    public JSONObject() {
    }

    public JSONObject(InputStream inputStream) throws IOException {
        super(readObject(inputStream));
    }

    private static String readObject(InputStream inputStream) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int depth = 0;
        boolean quoted = false;
        boolean escaped = false;
        int c;
        do {
            c = inputStream.read();
            if (c < 0) {
                throw new EOFException("End of stream before a whole JSON object");
            }
            text.write(c);
            if (escaped) {
                escaped = false;
            } else if (quoted) {
                escaped = c == '\\';
                quoted = c != '"';
            } else if (c == '"') {
                quoted = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        } while (depth > 0 || Character.isWhitespace(c));
        return text.toString(StandardCharsets.UTF_8);
    }
}
