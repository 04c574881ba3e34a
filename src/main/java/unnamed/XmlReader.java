package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlReader {
    private KXmlParser parser = new KXmlParser();

    public final void open(InputStream stream, String enc) throws XmlParseException {
        try {
            this.parser.setInput(stream, enc);
        }
        catch (XmlPullParserException e) {
            throw new XmlParseException(null, this, e);
        }
    }

    public final int nextEvent() throws IOException, XmlParseException {
        try {
            return this.parser.next();
        }
        catch (XmlPullParserException e) {
            throw new XmlParseException(null, this, e);
        }
    }

    public final int next() throws IOException, XmlParseException {
        return this.nextEvent();
    }

    public final String getName() {
        return this.parser.getName();
    }

    public final String getText() {
        return this.parser.getText();
    }

    public final String getAttributeValue(String ns, String name) {
        return this.parser.getAttributeValue(ns, name);
    }

    public final String getAttribute(String ns, String name) {
        return this.parser.getAttributeValue(ns, name);
    }

    public final String getPosition() {
        return this.parser.getPositionDescription();
    }
}
