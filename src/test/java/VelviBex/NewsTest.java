/*
 * Tests the News applet by hosting it the way a browser would. Each test writes text files and an
 * HTML page into a temporary folder, then builds AppletHost by reflection. That constructor
 * creates News and runs init and start. Tests poll the applet's fields (text, xScroll, kicker)
 * through await until its background thread reaches the expected state, and they read what was
 * printed from a captured standard output. close restores the output and shuts the applet down
 * after each test.
 */
package VelviBex;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// News hosted by the stand-in AppletHost, as the README's start command hosts it (under Xvfb)
public class NewsTest {
  /**
   * A fresh folder for each test, deleted afterwards, so files never carry over between tests.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  /**
   * Captured when the test object is built, so close can put it back after host swaps it out.
   */
  PrintStream stdout = System.out;
  /**
   * Stays null in tests that host nothing, which tells close to skip stop and dispose.
   */
  News news;

  // a 400x50 page with these name/value params, hosted as the user's run hosts it
  News host(String... params) throws Exception {
    StringBuilder page = new StringBuilder("<applet code=\"VelviBex.News\" width=\"400\" height=\"50\">\n");
    // Params alternate name, value; for example ("URL","a.txt","Time","1") gives two param tags,
    // and an odd count throws on params[i + 1].
    for (int i = 0; i < params.length; i += 2) {
      page.append("<param name=\"" + params[i] + "\" value=\"" + params[i + 1] + "\">\n");
    }
    // The page sits beside the text files, so plain names such as a.txt are found next to it.
    File html = write("page.html", "UTF-8", page + "</applet>");
    // Redirected before the host is built, because init and start already run inside its
    // constructor.
    System.setOut(new PrintStream(out, true));
    // AppletHost is in the unnamed package, which a class in package VelviBex cannot import, so it
    // is loaded by name.
    Object host = Class.forName("AppletHost").getConstructor(String.class).newInstance(html.getPath());
    return news = (News) host.getClass().getField("applet").get(host);
  }

  File write(String name, String charset, String... lines) throws Exception {
    File f = new File(dir.getRoot(), name);
    // Lines are joined with "\n" with no trailing newline, then encoded in the given charset, so
    // News must decode those bytes itself.
    Files.write(f.toPath(), String.join("\n", lines).getBytes(charset));
    return f;
  }

  static void await(BooleanSupplier done) throws InterruptedException {
    // Checks every 5 ms and fails after 1000 checks, roughly five seconds plus the checks' own
    // time.
    for (int i = 0; !done.getAsBoolean(); i++) {
      assertTrue("timed out", i < 1000);
      Thread.sleep(5);
    }
  }

  @After public void close() {
    System.setOut(stdout);
    if (news != null) {
      // The applet's parent is the Frame AppletHost made, so disposing it frees the window.
      news.stop();
      ((Frame) news.getParent()).dispose();
    }
  }

  @Test public void scrollsEachLineInTurnInThePagesEncodeAndRepeats() throws Exception {
    write("a.txt", "UTF-8", "http://localhost/a", "一行目", "second");
    host("URL", "a.txt", "encode", "UTF-8", "Time", "1");
    await(() -> "一行目".equals(news.text));
    int x = news.xScroll;
    // xScroll dropping more than 5 while the same line shows proves the text moves leftwards.
    await(() -> news.xScroll < x - 5 && "一行目".equals(news.text));
    await(() -> "second".equals(news.text));
    await(() -> "一行目".equals(news.text));
    assertTrue(out.toString().contains("a.txt"));
  }

  @Test public void readsShiftJisWhenNoEncodeIsGiven() throws Exception {
    write("s.txt", "Shift_JIS", "http://localhost/s", "本日のニュース");
    host("URL", "s.txt", "Time", "1");
    await(() -> "本日のニュース".equals(news.text));
  }

  @Test public void aFileThatCannotBeReadPrintsIoErrorAndKeepsTheLoadingText() throws Exception {
    host("URL", "missing.txt", "Time", "1");
    await(() -> out.toString().contains("IO ERROR"));
    // A failed read leaves text at its initial value.
    assertEquals("読みこみ中", news.text);
  }

  void click() {
    // Clicks at (10,10) with click count 1, sent straight to the applet without real input.
    news.dispatchEvent(new MouseEvent(news, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
  }

  @Test public void aClickOpensTheFirstLineInTargetTest() throws Exception {
    write("a.txt", "UTF-8", "http://localhost/link", "news");
    host("URL", "a.txt", "Time", "1");
    await(() -> "news".equals(news.text));
    click();
    assertTrue(out.toString().contains("showDocument http://localhost/link test"));
  }

  @Test public void aFirstLineThatIsNoUrlPrintsNotfound() throws Exception {
    write("a.txt", "UTF-8", "no link here", "news");
    host("URL", "a.txt", "Time", "1");
    await(() -> "news".equals(news.text));
    click();
    assertTrue(out.toString().contains("notfound"));
    assertFalse(out.toString().contains("showDocument"));
  }

  @Test public void changeFileSwitchesToTheOtherFile() throws Exception {
    write("a.txt", "UTF-8", "http://localhost/a", "from a");
    write("b.txt", "UTF-8", "http://localhost/b", "from b");
    host("URL", "a.txt", "Time", "100"); // the old thread is mid-sleep at changeFile
    await(() -> "from a".equals(news.text));
    Thread old = news.kicker;
    news.changeFile("b.txt");
    // Checked at once, with no waiting, so changeFile itself must end the old thread before
    // returning.
    assertFalse("old thread still scrolls", old.isAlive());
    await(() -> "from b".equals(news.text));
  }

  @Test public void startAfterStopScrollsAgain() throws Exception {
    write("a.txt", "UTF-8", "http://localhost/a", "a long line that takes a while to pass");
    host("URL", "a.txt", "Time", "1");
    await(() -> news.xScroll < -5);
    news.stop();
    // The pause lets any step already under way finish before x is sampled.
    Thread.sleep(50);
    int x = news.xScroll;
    news.start();
    await(() -> news.xScroll != x);
  }

  @Test public void paintClearsTheWholeImage() throws Exception {
    write("a.txt", "UTF-8", "http://localhost/a", "MMMMMMMMMMMMMMMMMMMMMMMMMMMMMM");
    host("URL", "a.txt", "Time", "1", "COLOR", "ff0000");
    await(() -> news.xScroll < -5);
    news.stop();
    Thread.sleep(50);
    news.text = "MMMMMMMMMMMMMMMMMMMMMMMMMMMMMM";
    news.xScroll = -1000; // the text has moved away
    BufferedImage shot = new BufferedImage(400, 50, BufferedImage.TYPE_INT_RGB);
    news.paint(shot.getGraphics());
    // TYPE_INT_RGB starts all black, so white pixels prove that paint filled them.
    for (int x = 200; x < 400; x++) {
      for (int y = 0; y < 50; y++) {
        assertEquals("pixel " + x + "," + y, 0xffffff, shot.getRGB(x, y) & 0xffffff);
      }
    }
    news.text = null; // as run leaves it between passes
    // A null text must not make paint throw.
    news.paint(shot.getGraphics());
  }

  @Test public void answersAppletAndParameterInfoAsWritten() {
    assertEquals("Applet Information", new News().getAppletInfo());
    assertNull(new News().getParameterInfo());
  }
}
