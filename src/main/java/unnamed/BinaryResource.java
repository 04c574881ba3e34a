/*
 * Downloads a resource with a GET request and keeps the whole response body as bytes; reset starts
 * a new request, and parseResponse fills the content.
 */
package unnamed;

import java.io.IOException;

public final class BinaryResource extends ServerRequest {
    private byte[] content;

    public BinaryResource(String url) {
        super.url = url;
    }

    private BinaryResource() {
    }

    public final void reset() {
        this.content = null;
        super.contentType = "";
        super.sendGet(super.url);
    }

    public final void parseResponse() throws IOException {
        // This is null when the request has no input stream, because readAll returns null for a
        // null stream.
        this.content = StreamUtil.readAll(super.request.getInputStream());
    }

    public final byte[] getContent() {
        return this.content;
    }
}
