/*
 * Base for requests that fetch XML over HTTP and parse it with kXML. sendGet and sendPost reset
 * the status flags and start an HttpRequest with this object as callback. onStatusChanged handles
 * the response code: it parses a 200 body, dispatching start and end tags to overridable hooks, or
 * records an error message. It then closes the request and marks it done. Callers block either
 * with waitOn, which is woken through a shared semaphore, or with waitForCompletion, which polls
 * the done flag. loadBytes fetches binary content separately through a reused BinaryResource.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ServerRequest {
    /**
     * Empty until a 200 response stores the header value from the request.
     */
    protected String contentType = "";
    private String tag;
    protected String characters;
    private boolean cancelled = false;
    protected boolean failed = false;
    protected String errorMessage;
    protected String url;
    protected HttpRequest request;
    private BinaryResource loader;
    /**
     * Recorded by waitOn so onStatusChanged knows which object to notify; volatile because the two
     * run on different threads.
     */
    private volatile Object semaphore;
    private volatile boolean done = false;
    private boolean timedOut;
    protected KXmlParser xpp;

    /**
     * Checks run in order: 200 parses and marks failed on any parse exception; a cancelled request
     * clears the flag without failing; anything else fails. For example, a 500 gives the server
     * error, while a 404 or a timed-out request gives the communication error.
     */
    public final void onStatusChanged(int responseCode) {
        if (responseCode == HttpConnection.HTTP_OK) {
            try {
                this.contentType = this.request.getContentType();
                this.parseResponse();
            }
            catch (Exception exception) {
                this.failed = true;
            }
        } else if (this.cancelled) {
            this.cancelled = false;
        } else {
            this.failed = true;
            if (this.timedOut) {
                this.errorMessage = Messages.getMessage("error.comm");
            } else if (responseCode == HttpConnection.HTTP_INTERNAL_ERROR) {
                this.errorMessage = Messages.getMessage("error.server");
            } else {
                this.errorMessage = Messages.getMessage("error.comm");
            }
        }
        try {
            this.request.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // done is set before notifying, and notification happens only if a waiter has registered a
        // semaphore.
        this.done = true;
        if (this.semaphore != null) {
            synchronized (this.semaphore) {
                this.semaphore.notifyAll();
            }
        }
    }

    /**
     * Runs on every end tag against the last text seen: result text of KO, in any case, marks
     * failure. errorDescription text is trimmed, and a blank one falls back to the generic server
     * message.
     */
    protected final void checkResult() {
        if (this.isTag("result")) {
            if ("KO".equalsIgnoreCase(this.characters)) {
                this.failed = true;
            }
            return;
        }
        if (this.isTag("errorDescription")) {
            this.errorMessage = this.characters.trim();
            if (this.errorMessage.equals("")) {
                this.errorMessage = Messages.getMessage("error.server");
            }
        }
    }

    public final void cancel() {
        // The flag makes a following non-200 status count as a cancellation rather than a failure.
        this.cancelled = true;
        try {
            this.request.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isFailed() {
        return this.failed;
    }

    protected void parseResponse() throws IOException, XmlPullParserException {
        InputStream stream = this.request.getInputStream();
        this.xpp = new KXmlParser();
        this.xpp.setInput(stream, "UTF-8");
        int event = this.xpp.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            try {
                if (event == XmlPullParser.START_TAG) {
                    this.tag = this.xpp.getName();
                    this.onStartTag();
                } else if (event == XmlPullParser.END_TAG) {
                    this.tag = this.xpp.getName();
                    this.onEndTag();
                } else if (event == XmlPullParser.TEXT) {
                    this.characters = this.xpp.getText();
                    // CR and LF are removed so the hooks see each text value on one line.
                    this.characters = StringUtil.replaceAllOccurrences(this.characters, "\n", "");
                    this.characters = StringUtil.replaceAllOccurrences(this.characters, "\r", "");
                }
                event = this.xpp.next();
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any hook or parser error is rethrown as an XmlPullParserException, which
                // onStatusChanged turns into a failed request.
                throw new XmlPullParserException(null, this.xpp, e);
            }
        }
    }

    public void onStartTag() {
    }

    public void onEndTag() {
        this.checkResult();
    }

    public final String getErrorMessage() {
        // Without a recorded message, the fallback depends on whether waitForCompletion gave up.
        if (this.errorMessage == null) {
            if (this.timedOut) {
                return Messages.getMessage("error.comm");
            }
            return Messages.getMessage("error.server");
        }
        return this.errorMessage;
    }

    protected final void sendGet(String url) {
        // Every status flag is reset so a reused instance does not report the previous request's
        // outcome.
        this.failed = false;
        this.errorMessage = null;
        this.done = false;
        this.timedOut = false;
        this.request = new HttpRequest(url);
        this.request.setCallback(this);
        this.request.start();
    }

    protected final void sendPost(String url, byte[] data) {
        this.failed = false;
        this.errorMessage = null;
        this.done = false;
        this.timedOut = false;
        this.request = new HttpRequest(url);
        this.request.setCallback(this);
        this.request.post(data);
    }

    /**
     * Returns at once if the request already failed or finished; an interrupt ends the wait early
     * after printing its stack trace.
     */
    public final void waitOn(Object semaphore) {
        if (this.failed || this.done) {
            return;
        }
        this.semaphore = semaphore;
        synchronized (semaphore) {
            try {
                if (!this.done) semaphore.wait();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * Case-insensitive match against the most recent start or end tag name; before any tag is seen
     * the null name throws and the result is false.
     */
    protected final boolean isTag(String tag) {
        try {
            return this.tag.equalsIgnoreCase(tag);
        }
        catch (Exception e) {
            return false;
        }
    }

    protected final String getContentType() {
        // Content type of the last loadBytes download, not of the XML response held in
        // contentType.
        return this.loader.contentType;
    }

    /**
     * One BinaryResource is reused, with its url swapped and state reset before each fetch. Each
     * fetch waits up to 30 seconds, and any exception returns null.
     */
    protected final byte[] loadBytes(String url) {
        if (this.loader == null) {
            this.loader = new BinaryResource(url);
        }
        this.loader.url = url;
        try {
            this.loader.reset();
            this.loader.waitForCompletion(30000L);
            return this.loader.getContent();
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Polls done every 100 ms. With a 250 ms timeout the counter reaches 300 after three sleeps
     * and the request is marked timed out. A timeout of 0 skips the loop and times out at once. An
     * interrupted sleep does not advance the counter, so interrupts lengthen the wait.
     */
    public final void waitForCompletion(long timeout) {
        int TIMER_RESOLUTION = 100;
        long timerLimit = timeout;
        long i = 0L;
        while (i < timerLimit && !this.done) {
            try {
                Thread.sleep(TIMER_RESOLUTION);
                i += TIMER_RESOLUTION;
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (i >= timerLimit) {
            this.timedOut = true;
            try {
                // Closing the connection stops the request; a failure to close is ignored.
                this.request.close();
            } catch (Exception e) {
                return;
            }
        }
    }
}
