/*
 * An applet that reads lines of text from a file at a URL and scrolls each line leftward across
 * itself, then opens a link when clicked. init reads the applet parameters and sets up the font,
 * colour, encoding and an off-screen image, and start launches a thread that runs run. That thread
 * takes the first line of the file as the link target and moves each later line one pixel per
 * tick, repainting after each step. paint draws the current text at xScroll into the buffer, and
 * the running thread shares text, xScroll and ThrRunFlg with it. changeFile stops the current loop
 * through the flag and then starts a new thread on another file.
 */
package VelviBex;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class News extends Applet implements Runnable {
  boolean isStandalone = false;
  volatile boolean ThrRunFlg = true;   //thread run flag
  Dimension d;               //for Applet Widget
  String encode = null;               //encode
  String text = "読みこみ中";//message String
  String URL_Str = ".";       //URL_string Variable
  String gfont = "TimesRoman";//Font_Family
  String workStr = null;      //String Variable for paramater
  int workInt = 0;            //Integer Variable for paramater
  int gtime = 10;             //wait time default 10msec
  int gfontsize = 20;         //font size default 20pix
  Thread kicker = null;       //Thread
  int xScroll = 0;            //scroll value
  int y_Point;                //Y_POINT
  Font font;
  //Font measure
  int strHeight;
  int strWidth;
  String colorStr;            //font color string
  //Double Buffering Principle
  Image offs;
  Graphics grf;
  //URL
  URL url;
  Cursor _cursor = new Cursor(Cursor.HAND_CURSOR);
  DataInputStream dis;
  //file_open
  BufferedReader br;
  String LinkURL_Str = ".";

  //APPLET PARAMETER GET
  public String getParameter(String key, String def) {
    // When standalone, values come from system properties; otherwise the applet parameter is used,
    // falling back to def when it is absent.
    return isStandalone ? System.getProperty(key, def) :
        (getParameter(key) != null ? getParameter(key) : def);
  }
//Construct the applet

  public News() {
  }
//Initialize the applet

  public void init() {
    // Each click is passed to this_mouseClicked, which opens LinkURL_Str.
    this.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        this_mouseClicked(e);
      }
    });


    try {
      //LINK URL GET/////////////////////////////////////////////////////////////////////
      workStr = getParameter("LINK_URL");
      if (workStr != null) {
        LinkURL_Str = workStr;
        workStr = null;
      }
      //TIME/////////////////////////////////////////////////////////////////////////
      try {
        workInt = Integer.parseInt(getParameter("Time", "0"));
      } catch (NumberFormatException e) { //not a number: the default stays
      }
      if (workInt != 0) {
        gtime = workInt;
        workInt = 0;
      }
      //FONT_Family//////////////////////////////////////////////////////////////////
      workStr = getParameter("Font");
      if (workStr != null) {
        gfont = workStr;
        workStr = null;
      }
      //FontSize///////////////////////////////////////////////////////////////////////
      try {
        workInt = Integer.parseInt(getParameter("FontSize", "0"));
      } catch (NumberFormatException e) { //not a number: the default stays
      }
      if (workInt != 0) {
        gfontsize = workInt;
      }
      //create font_metrics for measure
      font = new Font(gfont, Font.BOLD, gfontsize);
      strWidth = getFontMetrics(font).stringWidth(text);
      //font color
      colorStr = getParameter("COLOR");
      if (colorStr == null) {
        // COLOR is a hex RGB string with no prefix, parsed in base 16 in paint; the default is
        // white.
        colorStr = "ffffff";
      }
      //Encode
      encode = getParameter("encode");
      if (encode == null) {
        // The encoding name is passed to InputStreamReader as the charset for the text file.
        encode = "SJIS";
      }

      //Dimension is Applet Size
      d = getSize();
      //text baseline in the vertical middle
      y_Point = d.height/2 + gfontsize/2;
      //Double_Buffering
      offs = createImage(d.width, d.height);
      grf = offs.getGraphics();

      // The value may be relative; run resolves it against the document base.
      URL_Str = getParameter("URL");
      this.setCursor(_cursor);


      //Component initialization
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception {
    this.setLayout(null);
  }

  //Get Applet information
  public String getAppletInfo() {
    return "Applet Information";
  }
//Get parameter info

  public String[][] getParameterInfo() {
    return null;
  }

  //Thread
  public void run() {
    try {
      // Each pass reads the whole file again from the start, so the lines repeat until the flag is
      // cleared.
      while (ThrRunFlg) {
        System.out.println(URL_Str + "\n");
        //URL
        url = new URL(getDocumentBase(), URL_Str);
        //input
        dis = new DataInputStream(url.openStream());
        br = new BufferedReader(new InputStreamReader(dis, encode));
        //first line is the link URL
        LinkURL_Str = br.readLine();
        while ((text = br.readLine()) != null && ThrRunFlg) {
          System.out.println(text);
          while (ThrRunFlg) {
            // One pixel per tick, so with gtime 10 the text moves about 100 pixels a second.
            xScroll--; //advance of scroll value
            repaint(); //repaint
            //Is it necessary to repeat?
            if (xScroll < -(text.length() * gfontsize) ){
              xScroll = d.width;
              break; //over display area
            }
            try {
              Thread.sleep(gtime); //wait time ***mil second
            }
            catch (InterruptedException e) {
            }
          }
        }
        //dispose
        br.close();
        dis.close();
        br = null;
        dis = null;
        text=null;
        url = null;
      }
    }
    catch (IOException e) {
      // An IO error ends the thread, and the last text stays on screen.
      System.out.println("IO ERROR " + e);
      try {
        if (dis != null) dis.close(); //the stream the error left open
      } catch (IOException e2) {
      }
    }
  }

  //paint
  public void paint(Graphics g) {
    // All drawing goes to the off-screen image first and is then copied in one call.
    grf.setFont(font);
    grf.setColor(Color.white);
    grf.fillRect(0, 0, d.width, d.height);
    grf.setColor(new Color(Integer.parseInt(colorStr, 16)));
    String s = text; //run sets text to null between passes
    if (s != null) grf.drawString(s, xScroll, y_Point); //string display

    g.drawImage(offs, 0, 0, this);
  }

  //Application start
  public void start() {
    ThrRunFlg = true;
    kicker = new Thread(this);
    kicker.start();
  }

  //Update
  public void update(Graphics g) {
    // Background clearing is skipped because paint already fills the buffer.
    paint(g);
  }

  //Stop Thread
  public void stop() {
    // The run loops test this flag, so the thread ends at its next check after a sleep.
    ThrRunFlg = false;
    kicker = null;
  }

  //change file and restart Thread
  public void changeFile(String URL_Str) {
    this.URL_Str = URL_Str;
    xScroll = 0;
    ThrRunFlg = false;

    // Wake the old thread from its sleep and wait until it has seen the cleared flag and ended, so
    // two threads never scroll at once.
    Thread old = kicker;
    try {
      if (old != null) {
        old.interrupt();
        old.join();
      }
    }
    catch (InterruptedException e) {
    }
    ThrRunFlg = true;
    start();
  }

  void this_mouseClicked(MouseEvent e) {
    try {
      URL target = new URL(LinkURL_Str);
      // The page opens in a browser window or frame named "test".
      getAppletContext().showDocument(target, "test");
    } catch (MalformedURLException e2) {
      System.out.println("notfound");
    }
  }

}
