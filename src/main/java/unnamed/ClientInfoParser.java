/*
 * Requests client information from the server and parses the reply into the client id, time
 * offset, update priority and URL, file modification times, authorization code and text, and a
 * name-to-URL module table. Several values are written straight into Config and Theme as their
 * tags arrive. After parsing, startModules turns the module table into LIVE and EPG screens
 * registered in ChannelRegistry.
 */
package unnamed;

import com.soldetix.MainMIDlet;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ClientInfoParser extends ServerRequest
{
  private int priority;
  private String updateUrl;
  private String moduleName;
  private String moduleUrl;
  private String clientId;
  private Hashtable modules;
  private Long brandingModtime;
  private int subtype = -1;
  private Long splashModtime;
  private boolean splash = false;

  private long languageModtime = 0L;

  private long helpModtime = 0L;

  private com.soldetix.MainController context;
  private boolean authorization = false;
  private String code;
  private String authorizationText;

  public ClientInfoParser(com.soldetix.MainController controller)
  {
    this.context = controller;
  }

  public final void requestClientInfo()
  {
    // The preferred language is appended only when set; the time zone and client type are always
    // appended.
    sendGet(Config.baseUrl + "rdmlClient" + "?version=" + Config.appVersion + (MainMIDlet.settings.getLanguage() != null ? new StringBuffer().append("&preferredLanguage=").append(MainMIDlet.settings.getLanguage()).toString() : "") + "&tz=" + TimeUtil.timezoneLabel() + "&clientType=java");
  }
  public final void onStartTag() {
    String str;
    if (isTag("rdmlClientResult")) {
      try {
        this.clientId = this.xpp.getAttributeValue(null, "clientId");
        // The date attribute is in seconds. clockDifference is local time minus server time in
        // seconds, e.g. 30 when the device runs 30 seconds ahead.
        Config.serverTime = new Date(1000L * Long.parseLong(this.xpp.getAttributeValue(null, "date")));
        Config.clockDifference = (System.currentTimeMillis() - Config.serverTime.getTime()) / 1000L;
        str = this.xpp.getAttributeValue(null, "gmt");
        // Skips the first four characters of gmt and negates the result if a minus appears, so
        // "GMT-05" gives -5. Any failure in this block skips the remaining attributes, subtype
        // included, because they all share one catch.
        Config.serverGmtOffset = Integer.parseInt(str.substring(4));
        if (str.indexOf("-") != -1) {
          Config.serverGmtOffset = -Config.serverGmtOffset;
        }
        if ((str = this.xpp.getAttributeValue(null, "subtype")) != null)
          this.subtype = SubscriptionOptions.parsePaymentType(str.trim());
      }
      catch (Exception e)
      {
      }
    }
    else if (isTag("update")) {
      // Unlike the block above, a missing or non-numeric priority throws out of this method.
      this.priority = Integer.parseInt(this.xpp.getAttributeValue(null, "priority").trim());
    } else if (isTag("splash")) {
      // Marks that the next modtime element belongs to the splash screen.
      this.splash = true;
    } else if (isTag("languageFile")) {
      if ((str = this.xpp.getAttributeValue(null, "modtime")) != null) {
        this.languageModtime = Long.parseLong(str);
      }
    } else if (isTag("helpFile")) {
      if ((str = this.xpp.getAttributeValue(null, "modtime")) != null) {
        this.helpModtime = Long.parseLong(str);
      }
    } else if (isTag("fullScreen")) {
      if ((str = this.xpp.getAttributeValue(null, "rotation")) != null)
        Config.videoRotationSupported = "true".equalsIgnoreCase(str);
    }
    else if (isTag("authorization")) {
      this.authorization = true;
    }
  }

  public final void onEndTag()
  {
    // A menuItem is stored under the name and url read from its child elements; a repeated name
    // overwrites the earlier URL.
    if (isTag("menuItem"))
    {
      if (this.modules == null)
      {
        this.modules = new Hashtable();
      }
      this.modules.put(this.moduleName, this.moduleUrl);
    }
    else if (isTag("name"))
    {
      this.moduleName = this.characters.trim();
    }
    else if (isTag("url"))
    {
      this.moduleUrl = this.characters.trim();
    }
    else if (isTag("update"))
    {
      // Takes the url read most recently, so the url child must come before the update end tag.
      this.updateUrl = this.moduleUrl;
    }
    else if (isTag("modtime"))
    {
      // The splash flag routes one modtime to splashModtime and is then cleared; every other
      // modtime goes to brandingModtime.
      if (this.splash)
      {
        this.splashModtime = new Long(Long.parseLong(this.characters));

        this.splash = false; } else {
        this.brandingModtime = new Long(Long.parseLong(this.characters));
      }
    }
    else if (isTag("backgroundColor"))
    {
      Theme.colorBackground = StringUtil.parseHexColor(this.characters);
    } else if (isTag("authorization")) {
        // Leaving authorization stops code and text elements from being captured.
        this.authorization = false;
      }
    else if ((this.authorization) && (isTag("code"))) {
        this.code = this.characters;
      } else if ((this.authorization) && (isTag("text"))) {
        // Kept apart from the inherited text field, which the next element overwrites; getAuthorizationText
        // returns this copy.
        this.authorizationText = this.characters;
      } else
        checkResult();
  }

  /**
   * Needs at least one parsed menuItem, because modules is otherwise null. Hashtable order decides
   * the screen order. VOD and unknown names create no screen, and the resulting vector replaces
   * the registry's modules.
   */
  public final void startModules()
  {
    Vector screens = new Vector();
    Enumeration names = this.modules.keys();
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      String url = (String)this.modules.get(name);
      Object screen;
      if (name.equalsIgnoreCase("LIVE")) {
        screen = new ChannelListScreen(this.context);
        ((ChannelListScreen)screen).setModuleUrl(url);
        screens.addElement(screen);
      } else if (!name.equalsIgnoreCase("VOD")) {
        if (name.equalsIgnoreCase("EPG")) {
          screen = new EpgScreen(this.context);
          ((EpgScreen)screen).setModuleUrl(url);
          screens.addElement(screen);
        }
      }
    }
    ChannelRegistry.getInstance().setModules(screens);
  }
  public final int getPriority() {
    return this.priority; } 
  public final String getUpdateUrl() { return this.updateUrl; } 
  public final String getClientId() { return this.clientId; } 
  public final Long getBrandingModtime() { return this.brandingModtime; }


  public final long getLanguageModtime()
  {
    return this.languageModtime;
  }

  public final Long getSplashModtime() { return this.splashModtime; } 
  public final long getHelpModtime() {
    return this.helpModtime; } 
  public final String getCode() { return this.code; } 
  public final String getAuthorizationText() { return this.authorizationText; }

}
