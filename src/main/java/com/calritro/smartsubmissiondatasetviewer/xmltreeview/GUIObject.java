/*
 * Shared Swing helpers: a per-instance registry of components keyed by their names, plus named
 * button groups created on first request. It also has a static calculator that sizes a child from
 * its container's inner area, a mouse listener that opens a popup menu, and loaders that read
 * classpath resources as images (kept in a static cache) or as text. The registries and the image
 * cache are Hashtables filled only through the methods here.
 */
package com.calritro.smartsubmissiondatasetviewer.xmltreeview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

public class GUIObject {

    Logger logger = Logger.getLogger("MYLOGGER");

    /**
     * Filled by add and read by getComponent; asking for a name that was never registered yields
     * null.
     */
    private Hashtable components = new Hashtable();
    private Hashtable buttonGroups = new Hashtable();

    public GUIObject() {      
    }

    public Component getComponent(String componentName) {
        return (Component)components.get(componentName);
    }

    /**
     * Stores the component under its current name, so a later add with the same name replaces the
     * earlier entry, and a null name makes Hashtable.put throw. Returns this so calls can be
     * chained.
     */
    protected GUIObject add(Component component) {
    components.put(component.getName(), component);
    return this;
  }

  private void addButtonGroup(String groupName, ButtonGroup group) {
    buttonGroups.put(groupName, group);
  }

  /**
   * The first call for a name creates and stores a group, and later calls return that same group,
   * so buttons added to it through different calls stay mutually exclusive.
   */
  public ButtonGroup getButtonGroup(String groupName) {
    ButtonGroup group = (ButtonGroup)buttonGroups.get(groupName);
    if (group == null) {
      group = new ButtonGroup();
      addButtonGroup(groupName, group);
    }
    return group;
  }

    
  /**
   * Each axis is (inner extent minus gap share) times mul divided by div, plus the optional
   * addend. A null div keeps the default extent for that axis, and a null mul counts as 1.
   * Example: width 400, insets 5 and 5, hgap 10, div "2", mul "1", plus "3" gives 390, minus
   * 10*2/1 = 370, times 1/2 = 185, plus 3 = 188.
   */
  public static Dimension getPreferredSize(Dimension preferredDefault, Container container, String sdivX, String sdivY,
                                 String smulX, String smulY,
                                 String splusX, String splusY) {
    int divX, divY;
    int mulX, mulY;
    int hgap=0;
    int vgap=0;
    // Get Inset-Values
    Insets insets = container.getInsets();
    // Get Layout-Managers Inset-Values
    if (FlowLayout.class.isInstance(container.getLayout())) {
      FlowLayout lm = (FlowLayout)container.getLayout();
      hgap = lm.getHgap();
      vgap = lm.getVgap();
    }
    if (BorderLayout.class.isInstance(container.getLayout())) {
      BorderLayout lm = (BorderLayout)container.getLayout();
      hgap = lm.getHgap();
      vgap = lm.getVgap();
    }
    if (GridLayout.class.isInstance(container.getLayout())) {
      GridLayout lm = (GridLayout)container.getLayout();
      hgap = lm.getHgap();
      vgap = lm.getVgap();
    }
    int dimX = preferredDefault.width;
    int dimY = preferredDefault.height;
    // A string that is not an integer, or a zero divisor, throws into the catch, which returns the
    // default for both axes, not just the failing one.
    try {
       mulX = (smulX==null)?1:Integer.parseInt(smulX);
      if (sdivX!=null) {
        divX = Integer.parseInt(sdivX);
        int nettoWidth = container.getWidth() - insets.left - insets.right;
        // subtract layout gaps
        if (hgap != 0) {
          // only correct for hgap != 0 !
          nettoWidth -= hgap*divX/mulX;
        }
        dimX = nettoWidth*mulX/divX;
      }
      if (splusX!=null) dimX += Integer.parseInt(splusX);
       mulY = (smulY==null)?1:Integer.parseInt(smulY);
      if (sdivY!=null) {
        divY = Integer.parseInt(sdivY);
        int nettoHeight = container.getHeight() - insets.top - insets.bottom;
        // subtract layout gaps
        if (vgap != 0) {
          // only correct for vgap != 0 !
          nettoHeight -= vgap*divY/mulY;
        }
        dimY = nettoHeight*mulY/divY;
      }
      if (splusY!=null) dimY += Integer.parseInt(splusY);
    } catch (Exception e) {
      // invalid number --> use default value
      return preferredDefault;
    }
    return new Dimension(dimX, dimY);
  }

    /**
     * Registers itself on the component in the constructor, so creating one is enough to enable
     * the menu; the offsets shift the menu away from the mouse point.
     */
    public static class PopupMenuController extends MouseAdapter
    {
        // add a controller to the popupAble, which just will open the
        // attached popupMenu
        JPopupMenu popupMenu;
        Component popupAble;
        int addX;
        int addY;

        public PopupMenuController(JPopupMenu p, Component c, int ax, int ay)
        {
            popupMenu = p;
            popupAble = c;
            addX = ax;
            addY = ay;
            popupAble.addMouseListener(this);
        }

        public PopupMenuController(JPopupMenu p, Component c)
        {
            // simplified constructor with will let the menu pop up right
            // at the popupAble.
            this(p, c, 0,0);
        }

        public void mousePressed(MouseEvent e) { showPopupMenu(e); }
        public void mouseClicked(MouseEvent e) { showPopupMenu(e); }
        public void mouseReleased(MouseEvent e){ showPopupMenu(e); }

        /**
         * The popup trigger arrives on press on some platforms and on release on others, so all
         * three handlers forward here and isPopupTrigger decides.
         */
        private void showPopupMenu(MouseEvent e)
        {
            if (e.isPopupTrigger()) popupMenu.show(popupAble, e.getX()+addX, e.getY()+addY);
        }
    }

    // ----------------------------------------------------------------------------
    // Common helper methods
    // ----------------------------------------------------------------------------
    public static Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
    private static Hashtable images = new Hashtable();

    /**
     * A cached image is returned at once. Otherwise the resource is read fully into memory, turned
     * into an image and cached. A missing resource or null image throws RuntimeException, and read
     * errors are wrapped in one.
     */
    public static Image getImageResource(String imageName) {
      Image image = (Image)images.get(imageName);
      if (image != null) {
        return image;
      }
      try {
        InputStream in = GUIObject.class.getResourceAsStream(imageName);
        if (in!=null) {
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          int ch;
          try {
            while ((ch = in.read()) != -1)
              buffer.write(ch);
          } finally {
            in.close();
          }
          image = defaultToolkit.createImage(buffer.toByteArray());
          if (image != null) {
            images.put(imageName, image);
            return image;
          }
        }
      } catch (Exception ex) {
            throw new RuntimeException(ex);
      }
        throw new RuntimeException("ImageResource not found (Image:"+imageName);
    }

    /**
     * Joins the lines with "\n", so the result ends with a newline whenever at least one line was
     * read. A missing resource makes the reader fail, and that failure, like any read error,
     * becomes a RuntimeException.
     */
    public static String getFileResource(String fileName) {
        try {
            StringBuffer sb;
            InputStream in = GUIObject.class.getResourceAsStream(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            sb = new StringBuffer();
            while((line=reader.readLine())!=null){
                sb.append(line).append("\n");
            }
            in.close();
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException("FileResource not found (File:"+fileName);
        }
    }

}
