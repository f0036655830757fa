/*
 * Stand-in for the browser's applet host; not part of the product. It reads a page's <applet> tag
 * and params, shows the applet in a window, calls init/start/stop/destroy as a browser does,
 * prints what showDocument is asked to open, and passes each line typed on standard input to the
 * applet's changeFile, as the page's script would.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext {
  static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");
  URL page, codeBase;
  Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  boolean active;
  public Applet applet;

  public static void main(String[] args) throws Exception {
    AppletHost host = new AppletHost(args[0]);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      host.applet.getClass().getMethod("changeFile", String.class).invoke(host.applet, line);
    }
  }

  public AppletHost(String where) throws Exception {
    page = where.contains(":/") ? new URL(where) : new File(where).toURI().toURL();
    codeBase = new URL(page, ".");
    String html;
    try (InputStream in = page.openStream()) {
      html = new String(in.readAllBytes(), "UTF-8");
    }
    // the <applet> tag, then each <param> up to </applet>
    Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>").matcher(html);
    if (!tag.find()) throw new IllegalArgumentException("no <applet> tag in " + page);
    Map<String, String> attrs = attributes(tag.group(1));
    Matcher param = Pattern.compile("(?i)<param\\b([^>]*)>").matcher(tag.group(2));
    while (param.find()) {
      Map<String, String> p = attributes(param.group(1));
      params.put(p.get("name"), p.get("value"));
    }
    String code = attrs.get("code").replaceAll("\\.class$", "");
    applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
    applet.setStub(this);
    applet.setPreferredSize(new Dimension(Integer.parseInt(attrs.get("width")),
        Integer.parseInt(attrs.get("height"))));
    Frame frame = new Frame(code);
    frame.add(applet);
    frame.pack(); // displayable and sized before init
    frame.addWindowListener(new WindowAdapter() {
      public void windowIconified(WindowEvent e) {
        active = false;
        applet.stop();
      }
      public void windowDeiconified(WindowEvent e) {
        applet.start();
        active = true;
      }
      public void windowClosing(WindowEvent e) {
        active = false;
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    applet.init();
    frame.setVisible(true);
    applet.start();
    active = true;
  }

  // name -> value, case-insensitive as in HTML; quotes taken off
  static Map<String, String> attributes(String s) {
    Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for (Matcher a = ATTR.matcher(s); a.find(); ) {
      String v = a.group(2);
      m.put(a.group(1), v.matches("\".*\"|'.*'") ? v.substring(1, v.length() - 1) : v);
    }
    return m;
  }

  //AppletStub
  public boolean isActive() { return active; }
  public URL getDocumentBase() { return page; }
  public URL getCodeBase() { return codeBase; }
  public String getParameter(String name) { return params.get(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

  //AppletContext: no browser here, so a document to open is printed
  public void showDocument(URL url, String target) {
    System.out.println("showDocument " + url + " " + target);
  }
  public void showDocument(URL url) { showDocument(url, "_self"); }
  public void showStatus(String status) {}
  public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public Applet getApplet(String name) { return null; } // pages here name no applets
  public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
