package unnamed;

public final class XmlParseException
extends Exception {
    private Throwable cause;

    public XmlParseException(String desc, XmlReader xpp, Throwable cause) {
        super((desc == null ? "" : desc + " ") + (xpp == null ? "" : "(position:" + xpp.getPosition() + ") ") + (cause == null ? "" : "caused by: " + cause));
        this.cause = cause;
    }

    public final void printStackTrace() {
        if (this.cause == null) {
            super.printStackTrace();
            return;
        }
        synchronized (System.err) {
            System.err.println(super.getMessage() + "; nested exception is:");
            this.cause.printStackTrace();
        }
    }
}
