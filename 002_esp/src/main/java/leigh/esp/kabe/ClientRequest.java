/*
 * Lets a service read the request body and set the status, content type and reply without knowing
 * the transport behind them.
 */
package leigh.esp.kabe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ClientRequest {
    public String getPath();

    OutputStream getOutputStream() throws IOException;
    InputStream getInputStream() throws IOException;

    void setStatus(int statusCode);
    void setContentType(String contentType);
    String getOutputEncoding();
}
