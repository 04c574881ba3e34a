package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ServerRequest {
    protected String message = "";
    private String tag;
    protected String characters;
    private boolean cancelled = false;
    protected boolean failed = false;
    protected String msg;
    protected String service;
    protected HttpRequest request;
    private BinaryResource loader;
    private volatile Object semaphore;
    private volatile boolean done = false;
    private boolean timeout;
    protected KXmlParser xpp;

    public final void onStatusChanged(int n) {
        new StringBuffer().append("statusChanged: ").append(n).toString();
        if (n == 200) {
            try {
                this.message = this.request.getContentType();
                this.parseResponse();
            }
            catch (Exception exception) {
                this.failed = true;
            }
        } else if (this.cancelled) {
            this.cancelled = false;
        } else {
            new StringBuffer().append("ERROR rc=").append(n).toString();
            this.failed = true;
            if (this.timeout) {
                this.msg = Messages.getMessage("error.comm");
            } else if (n == 500) {
                this.msg = Messages.getMessage("error.server");
            } else {
                this.msg = Messages.getMessage("error.comm");
            }
        }
        try {
            this.request.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        this.done = true;
        if (this.semaphore != null) {
            Object object = this.semaphore;
            synchronized (object) {
                this.semaphore.notifyAll();
            }
        }
    }

    protected final void checkResult() {
        if (this.isTag("result")) {
            if ("KO".equalsIgnoreCase(this.characters)) {
                this.failed = true;
            }
            return;
        }
        if (this.isTag("errorDescription")) {
            this.msg = this.characters.trim();
            if (this.msg.equals("")) {
                this.msg = Messages.getMessage("error.server");
            }
        }
    }

    public final void cancel() {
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
                    this.characters = StringUtil.replaceAllOccurrences(this.characters, "\n", "");
                    this.characters = StringUtil.replaceAllOccurrences(this.characters, "\r", "");
                }
                event = this.xpp.next();
            }
            catch (Exception e) {
                e.printStackTrace();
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
        if (this.msg == null) {
            if (this.timeout) {
                return Messages.getMessage("error.comm");
            }
            return Messages.getMessage("error.server");
        }
        return this.msg;
    }

    protected final void sendGet(String url) {
        this.failed = false;
        this.msg = null;
        this.done = false;
        this.timeout = false;
        this.request = new HttpRequest(url);
        this.request.setCallback(this);
        this.request.start();
    }

    protected final void sendPost(String url, byte[] data) {
        this.failed = false;
        this.msg = null;
        this.done = false;
        this.timeout = false;
        this.request = new HttpRequest(url);
        this.request.setCallback(this);
        this.request.post(data);
    }

    public final void waitOn(Object semaphore) {
        if (this.failed || this.done) {
            return;
        }
        this.semaphore = semaphore;
        Object object = semaphore;
        synchronized (object) {
            try {
                if (!this.done) semaphore.wait();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void setServiceName(String serviceName) {
        this.service = serviceName;
    }

    protected final boolean isTag(String tag) {
        try {
            return this.tag.equalsIgnoreCase(tag);
        }
        catch (Exception e) {
            return false;
        }
    }

    protected final String getContentType() {
        return this.loader.message;
    }

    protected final byte[] loadBytes(String url) {
        if (this.loader == null) {
            this.loader = new BinaryResource(url);
        }
        this.loader.service = url;
        try {
            this.loader.reset();
            this.loader.waitForCompletion(30000L);
            return this.loader.getContent();
        }
        catch (Exception e) {
            return null;
        }
    }

    public final void waitForCompletion(long timeout) {
        int TIMER_RESOLUTION = 100;
        long timerLimit = timeout;
        new StringBuffer().append("********* waitAndTimeOut ").append(timeout).toString();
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
            this.timeout = true;
            try {
                this.request.close();
            } catch (Exception e) {
                return;
            }
        }
    }
}
