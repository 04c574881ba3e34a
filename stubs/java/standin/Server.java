// Stands in for the mobile-TV operator's backend server: it answers every request the MIDlet makes (start-up, images,
// branding, texts, channels, guide, packages, billing, stream links); for development and tests only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers every request of the MIDlet from its data directory (server.properties, texts.properties, catalog.txt;
 * read afresh on every request) and its own per-client state.
 * Run: java -cp CLASSES standin.Server PORT [DATADIR]. Tests: Server.start(0, dir), getPort(), set(k, v), stop().
 */
public class Server {
  /** A package a client holds. end: epoch seconds (0 = none); recurring null = not sent. */
  public static final class Sub {
    public final String id;
    public String pricePointId;
    public long end;
    public Boolean recurring;
    public int duration;
    Sub(String id) { this.id = id; }
  }

  /** A refusal, answered as <result>KO</result> with the message as errorDescription. */
  @SuppressWarnings("serial")
  static final class Ko extends RuntimeException { Ko(String m) { super(m); } }

  private final HttpServer http;
  private final ExecutorService pool;
  private final File dir;
  private final Map<String, String> overrides = new HashMap<>();
  private final Map<String, Map<String, Sub>> clients = new HashMap<>();
  private final Object lock = new Object();
  private int nextId = 1001;
  private String lastClientId;
  public volatile boolean verbose;
  /** Every request as "METHOD /path?query", in order (for tests). */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

  public Server(int port, String dataDir) throws IOException {
    dir = new File(dataDir);
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
    http.setExecutor(pool);   // several at once: the client fetches images and price points while parsing
    http.createContext("/", this::handle);
    http.start();
  }

  public static Server start(int port, String dataDir) throws IOException { return new Server(port, dataDir); }

  public void stop() { http.stop(0); pool.shutdownNow(); }

  public int getPort() { return http.getAddress().getPort(); }

  /** Overrides a key of server.properties or texts.properties (e.g. status, update.priority); null removes it. */
  public void set(String key, String value) {
    synchronized (lock) { if (value == null) overrides.remove(key); else overrides.put(key, value); }
  }

  public String lastClientId() { synchronized (lock) { return lastClientId; } }

  /** A copy of a client's packages by id (null for an unknown client). */
  public Map<String, Sub> subscriptionsOf(String clientId) {
    synchronized (lock) { Map<String, Sub> m = clients.get(clientId); return m == null ? null : new LinkedHashMap<>(m); }
  }

  /** The payment decision for orders and resubscribe charges: unpaid. Only test code may override it. */
  protected boolean paid(String clientId, String subOptionId, String pricePointId) { return false; }

  public static void main(String[] a) throws IOException {
    System.setProperty("java.awt.headless", "true");
    Server s = new Server(Integer.parseInt(a[0]), a.length > 1 ? a[1] : "stubs/data");
    s.verbose = true;
    System.out.println("standin.Server on http://127.0.0.1:" + s.getPort() + "/mtvs/ with data " + s.dir);
  }

  private void handle(HttpExchange ex) throws IOException {
    int code = 200;
    String type = "text/xml; charset=utf-8";
    byte[] out;
    try {
      Call c = new Call(ex);
      synchronized (lock) { out = c.run(); }
      if (c.png) type = "image/png";
      if (out == null) { code = 404; type = "text/plain"; out = "unknown request".getBytes(UTF_8); }
    } catch (Exception e) {
      code = 500; type = "text/plain"; out = String.valueOf(e).getBytes(UTF_8);
    }
    if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
    requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, out.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(out); }
  }

  /** One request: its parameters, the data as it is now, and the answer being built. */
  private final class Call {
    final HttpExchange ex;
    final String name, base;
    final Map<String, String> q = new HashMap<>();
    final Properties p = new Properties();
    final List<String[]> cat = new ArrayList<>();
    final StringBuilder sb = new StringBuilder();
    final long now = System.currentTimeMillis() / 1000;
    String rootAttrs = "";
    boolean png;

    Call(HttpExchange ex) throws IOException {
      this.ex = ex;
      String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host"), raw = ex.getRequestURI().getRawQuery();
      name = path.substring(path.lastIndexOf('/') + 1);
      base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + path.substring(0, path.lastIndexOf('/') + 1);
      if (raw != null) for (String kv : raw.split("&")) {
        int i = kv.indexOf('=');   // the bare &<millis> cache-buster has none
        if (i > 0) q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
      }
      for (String f : new String[] {"server.properties", "texts.properties"})
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dir, f)), UTF_8)) { p.load(r); }
      try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir, "catalog.txt")), UTF_8))) {
        for (String l; (l = r.readLine()) != null; ) if (!l.trim().isEmpty() && !l.startsWith("#")) cat.add(l.split("\\|", -1));
      }
    }

    byte[] run() throws IOException {
      p.putAll(overrides);
      String root = name.equals("getSubscriptionAlternatives") || name.equals("prepareSubscription") ? name : name + "Result";
      try {
        switch (name) {
          case "rdmlClient": rdmlClient(); break;
          case "getImage": return image();
          case "getBrandingXml": client(); items("color."); items("image."); break;
          case "getLanguageFile": client(); items("lang."); break;
          case "getHelpFile": client(); items("help."); break;
          case "getChannels": channels(); break;
          case "getChannelEPG": epg(); break;
          case "getSubscriptionAlternatives": alternatives(); break;
          case "getPricePoints": pricePoints(); break;
          case "prepareSubscription": prepare(); break;
          case "orderSubscription": order(); break;
          case "controlRecurringCharge": recurring(); break;
          case "getAuthLink": authLink(); break;
          case "streamingControl": streamingControl(); break;
          default: return null;
        }
        return ("<" + root + rootAttrs + "><result>OK</result>" + sb + "</" + root + ">").getBytes(UTF_8);
      } catch (Ko k) {
        return ("<" + root + "><result>KO</result><errorDescription>" + esc(k.getMessage()) + "</errorDescription></" + root + ">").getBytes(UTF_8);
      }
    }

    String p(String key, String dflt) { return p.getProperty(key, dflt).trim(); }

    String need(String key) {
      String v = q.get(key);
      if (v == null || v.isEmpty()) throw new Ko("Missing parameter: " + key);
      return v;
    }

    Map<String, Sub> client() {
      Map<String, Sub> subs = clients.get(need("clientId"));
      if (subs == null) throw new Ko("Unknown client: " + q.get("clientId"));
      return subs;
    }

    List<String[]> recs(String type) {
      List<String[]> l = new ArrayList<>();
      for (String[] r : cat) if (r[0].equals(type)) l.add(r);
      return l;
    }

    String[] find(String type, String id) {
      for (String[] r : recs(type)) if (r[1].equals(id)) return r;
      throw new Ko("Unknown " + type + ": " + id);
    }

    /** The package's price point of that id, or its first recurring one when id is null. */
    String[] price(String so, String id) {
      for (String[] r : recs("price")) if (r[1].equals(so) && (id == null ? "true".equals(r[6]) : r[2].equals(id))) return r;
      throw new Ko("Unknown price point: " + id);
    }

    /** Appends <tag a="v"...> or <tag .../>; pairs with a null value are left out. */
    void tag(String tag, boolean empty, String... av) {
      sb.append('<').append(tag);
      for (int i = 0; i < av.length; i += 2) if (av[i + 1] != null) sb.append(' ').append(av[i]).append("=\"").append(esc(av[i + 1])).append('"');
      sb.append(empty ? "/>" : ">");
    }

    /** Appends <tag>text</tag>, or nothing for an empty text (the client would read stale text). */
    void el(String tag, String text) {
      if (text != null && !text.isEmpty()) sb.append('<').append(tag).append('>').append(esc(text)).append("</").append(tag).append('>');
    }

    void rdmlClient() {
      need("version");
      String status = p("status", "OK"), text = p("statusText", "");
      if (status.equalsIgnoreCase("KO")) throw new Ko(text.isEmpty() ? "Service not available" : text);
      String id = "C" + nextId++;
      Map<String, Sub> subs = new LinkedHashMap<>();
      for (String[] r : recs("package")) if ("true".equals(r[4])) subs.put(r[1], new Sub(r[1]));
      clients.put(id, subs);
      lastClientId = id;
      int off = TimeZone.getDefault().getRawOffset() / 3600000;
      rootAttrs = String.format(" clientId=\"%s\" date=\"%d\" gmt=\"GMT%s%02d\"", id, now, off < 0 ? "-" : "+", Math.abs(off))
        + (p("subtype", "").isEmpty() ? "" : " subtype=\"" + esc(p("subtype", "")) + "\"");
      String priority = p("update.priority", "0");
      if (!priority.equals("0")) { tag("update", false, "priority", priority); el("url", p("update.url", base)); sb.append("</update>"); }
      sb.append("<splash>"); el("modtime", p("modtime.splash", "1"));
      sb.append("</splash><branding>"); el("modtime", p("modtime.branding", "1")); sb.append("</branding>");
      tag("languageFile", true, "modtime", p("modtime.language", "1"));
      tag("helpFile", true, "modtime", p("modtime.help", "1"));
      tag("fullScreen", true, "rotation", p("fullScreen.rotation", "true"));
      el("backgroundColor", p("backgroundColor", ""));
      sb.append("<authorization>"); el("code", status); el("text", text); sb.append("</authorization>");
      for (String m : p("modules", "LIVE").split(",")) {
        m = m.trim();
        sb.append("<menuItem>"); el("name", m);
        el("url", base + (m.equals("LIVE") ? "getChannels" : m.equals("EPG") ? "getChannelEPG" : m) + "?clientId=" + id);
        sb.append("</menuItem>");
      }
    }

    byte[] image() throws IOException {
      String id = need("imageId");
      client();
      boolean logo = false;
      for (String[] r : recs("channel")) logo |= r[1].equals(id);
      png = true;
      return drawPng(id, logo);
    }

    /** brandingElement, languageElement or helpElement for each non-empty key with this prefix. */
    void items(String prefix) {
      for (String k : new TreeSet<>(p.stringPropertyNames())) {
        String id = k.substring(Math.min(k.length(), prefix.length())), v = p(k, "");
        if (!k.startsWith(prefix) || v.isEmpty()) continue;
        if (prefix.equals("image.")) { tag("brandingElement", true, "id", id, "type", "image", "modtime", v); continue; }
        String t = prefix.equals("color.") ? "brandingElement" : prefix.equals("lang.") ? "languageElement" : "helpElement";
        tag(t, false, "id", id, "type", prefix.equals("color.") ? "color" : null);
        sb.append(esc(v)).append("</").append(t).append('>');
      }
    }

    void channels() {
      Map<String, Sub> subs = client();
      boolean open = false;
      for (String[] r : cat) {
        if (r[0].equals("bundle")) {
          sb.append(open ? "</channels>" : "");
          tag("channels", false, "epgName", r[1], "streamer", r[2], "submodtime", p("submodtime", "1"));
          open = true;
        } else if (r[0].equals("channel") && open) {
          tag("channel", false, "id", r[1], "sequenceId", r[2], "name", r[3], "modtime", r[4],
            "authenticate", r[5].isEmpty() ? null : r[5], "live", "1", "vod", "0", "logoOption", r[6]);
          el("rtspUrl", r[7]);
          sb.append("</channel>");
        }
      }
      sb.append(open ? "</channels>" : "").append("<subscriptions>");
      for (Iterator<Sub> it = subs.values().iterator(); it.hasNext(); ) {
        Sub s = it.next();
        if (s.end > 0 && s.end < now) { it.remove(); continue; }   // expired
        tag("subscription", false, "endTime", s.end > 0 ? "" + s.end : null,
          "recurring", s.recurring == null ? null : "" + s.recurring, "duration", s.duration > 0 ? "" + s.duration : null);
        el("id", s.id);   // last child: the client takes the last text at </subscription>
        sb.append("</subscription>");
      }
      sb.append("</subscriptions>");
    }

    /** A channel's shows repeat back to back from local midnight 1970-01-01; sends 2 ended, the current and 6 upcoming. */
    void epg() {
      client();
      String ch = need("channelId");
      find("channel", ch);
      List<String[]> shows = new ArrayList<>();
      long cycle = 0;
      for (String[] r : recs("show")) if (r[1].equals(ch)) { shows.add(r); cycle += Long.parseLong(r[2]); }
      if (shows.isEmpty()) return;
      long ms = System.currentTimeMillis(), local = (ms + TimeZone.getDefault().getOffset(ms)) / 60000;
      long t = local - Math.floorMod(local, cycle) - cycle;
      List<long[]> items = new ArrayList<>();   // {start minute, length, show}
      int cur = -1;
      for (int i = 0; cur < 0 || items.size() < cur + 7; i++) {
        long d = Long.parseLong(shows.get(i % shows.size())[2]);
        if (t <= local && local < t + d) cur = items.size();
        items.add(new long[] {t, d, i % shows.size()});
        t += d;
      }
      for (long[] it : items.subList(Math.max(0, cur - 2), items.size())) {
        String[] s = shows.get((int) it[2]);
        tag("item", false, "id", "" + (Integer.parseInt(ch) * 100000L + it[0] % 100000), "modtime", "1", "name", s[3],
          "stime", hhmm(it[0]), "etime", hhmm(it[0] + it[1]));
        el("comment", s[4]);
        sb.append("</item>");
      }
    }

    void alternatives() {
      client();
      el("baseText", p("baseText", ""));
      for (String[] r : recs("package")) {
        tag("alternative", false, "subOptionId", r[1], "subName", r[2], "base", r[3], "modtime", r[5], "free", r[4]);
        for (String c : r[6].split(",")) if (!c.trim().isEmpty()) tag("ch", true, "id", c.trim());
        el("packageText", r[7]);
        el("packageInformationText", r[8]);
        sb.append("</alternative>");
      }
    }

    void pricePoints() {
      client();
      String so = need("subOptionId");
      find("package", so);
      for (String[] r : recs("price")) {
        if (!r[1].equals(so)) continue;
        tag("pricePoint", false, "id", r[2], "price", r[3], "duration", r[4], "customerType", r[5], "recurring", r[6]);
        el("successfulPurchaseText", r[7]);
        el("costText", r[8]);
        sb.append("</pricePoint>");
      }
    }

    void prepare() {
      Map<String, Sub> subs = client();
      String so = need("subOptionId"), action = need("action");
      String[] pk = find("package", so), pp;
      if (!action.equals("subscribe") && !action.equals("resubscribe")) throw new Ko("Unknown action: " + action);
      if ("true".equals(pk[4])) {   // free: nothing to charge, so the order is complete now
        subs.putIfAbsent(so, new Sub(so));
        rootAttrs = " aocRequired=\"false\"";
        return;
      }
      if (action.equals("subscribe")) pp = price(so, need("pricePointId"));
      else {
        Sub s = held(subs, so, pk);
        pp = price(so, s.recurring == null ? null : s.pricePointId);   // renew at its recurring price point
      }
      rootAttrs = " aocRequired=\"true\"";
      tag("Subscription", true, "pricePointId", pp[2], "price", pp[3]);
      el("aocText", p("aoc." + action, "{0}: {1}").replace("{0}", pk[2]).replace("{1}", pp[3]).replace("{2}", pp[8]));
    }

    Sub held(Map<String, Sub> subs, String so, String[] pk) {
      Sub s = subs.get(so);
      if (s == null) throw new Ko("You do not hold the package " + pk[2]);
      return s;
    }

    void charge(String so, String ppId) {
      if (!paid(q.get("clientId"), so, ppId)) throw new Ko(p("billing.unpaid", "The payment was not made."));
    }

    void order() {
      Map<String, Sub> subs = client();
      String so = need("subOptionId"), ppId = need("pricePointId");
      find("package", so);
      String[] pp = price(so, ppId);
      charge(so, ppId);
      Sub s = new Sub(so);
      s.pricePointId = ppId;
      s.duration = Integer.parseInt(pp[4]);
      s.end = now + s.duration * 60L;
      s.recurring = "true".equals(pp[6]) ? Boolean.TRUE : null;   // no attribute = not recurring, false = cancelled
      subs.put(so, s);
    }

    /** action=false stops the recurring charge; action=true charges again and restarts it. */
    void recurring() {
      Map<String, Sub> subs = client();
      String so = need("subOptionId"), action = need("action");
      String[] pk = find("package", so);
      Sub s = held(subs, so, pk);
      if (!action.equals("true") && !action.equals("false")) throw new Ko("Unknown action: " + action);
      if (action.equals("true") && !"true".equals(pk[4])) {
        String[] pp = price(so, s.recurring == null ? null : s.pricePointId);
        charge(so, pp[2]);
        s.pricePointId = pp[2];
        s.duration = Integer.parseInt(pp[4]);
        if (s.end < now) s.end = now + s.duration * 60L;
      }
      s.recurring = action.equals("true");
    }

    /** The playable locator: the decoded url plus a token; refused for a known channel in no package the client holds. */
    void authLink() {
      Map<String, Sub> subs = client();
      String url = need("url");
      for (String[] c : recs("channel")) {
        if (!c[7].equals(url) || "false".equals(q.get("authenticate"))) continue;
        boolean ok = false;
        for (String[] r : recs("package")) {
          Sub s = subs.get(r[1]);
          ok |= s != null && (s.end == 0 || s.end >= now) && Arrays.asList(r[6].split(",")).contains(c[1]);
        }
        if (!ok) throw new Ko(p("auth.denied", "You have not subscribed to this channel."));
      }
      el("url", url + (url.indexOf('?') < 0 ? "?" : "&") + "token=" + q.get("clientId") + "-" + now);
    }

    void streamingControl() throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      InputStream in = ex.getRequestBody();
      for (int n; (n = in.read()) >= 0; ) b.write(n);
      String body = new String(b.toByteArray(), UTF_8), seq = between(body, "sequenceID");
      q.put("clientId", between(body, "clientID"));
      client();
      for (String[] c : recs("channel")) if (c[2].equals(seq)) return;
      if (seq != null) throw new Ko("Unknown channel: " + seq);
    }
  }

  static String between(String s, String tag) {
    int a = s.indexOf("<" + tag + ">"), b = s.indexOf("</" + tag + ">");
    return a < 0 || b < a ? null : s.substring(a + tag.length() + 2, b).trim();
  }

  static String hhmm(long localMinutes) {
    long m = Math.floorMod(localMinutes, 1440);
    return String.format("%02d:%02d", m / 60, m % 60);
  }

  /** Decodes %hh escapes as UTF-8 bytes; '+' stays '+' (the client does not form-encode, and tz holds a raw '+'). */
  static String dec(String s) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int i = 0; i < s.length(); i++) {
      int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1, lo = hi < 0 ? -1 : Character.digit(s.charAt(i + 2), 16);
      if (s.charAt(i) == '%' && lo >= 0) { b.write(hi * 16 + lo); i += 2; continue; }
      byte[] x = s.substring(i, i + 1).getBytes(UTF_8);
      b.write(x, 0, x.length);
    }
    return new String(b.toByteArray(), UTF_8);
  }

  static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** Plain shapes: splash 176x208, loadbar_N 96x12 (N sixths full), channel logos 40x40, anything else 16x16. */
  static byte[] drawPng(String id, boolean logo) throws IOException {
    boolean splash = id.equals("splash"), bar = id.startsWith("loadbar_");
    int w = splash ? 176 : bar ? 96 : logo ? 40 : 16, h = splash ? 208 : bar ? 12 : w;
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = im.createGraphics();
    g.setColor(splash ? new Color(0x102040) : bar ? Color.DARK_GRAY : id.equals("overlay_OPEN") ? new Color(0x30c030)
      : id.equals("overlay_locked") ? new Color(0xd03030) : Color.getHSBColor((id.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f));
    if (splash || bar || logo) g.fillRect(0, 0, w, h); else g.fillOval(0, 0, w, h);
    g.setColor(bar ? Color.ORANGE : Color.WHITE);
    if (bar) g.fillRect(2, 2, (w - 4) * Math.min(Math.max(id.charAt(id.length() - 1) - '0', 0), 6) / 6, h - 4);
    else if (splash || logo) g.fillOval(w / 4, h / 4, w / 2, w / 2);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(im, "png", out);
    return out.toByteArray();
  }
}
