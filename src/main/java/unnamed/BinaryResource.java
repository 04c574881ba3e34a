package unnamed;

import java.io.IOException;

public final class BinaryResource extends ServerRequest {
    private byte[] content;

    public BinaryResource(String name) {
        super.serviceName = name;
    }

    private BinaryResource() {
    }

    public final void reset() {
        this.content = null;
        super.response = "";
        super.sendGet(super.serviceName);
    }

    public final void parseResponse() throws IOException {
        this.content = StreamUtil.readAll(super.connection.getInputStream());
    }

    public final byte[] getContent() {
        return this.content;
    }
}
