/*
 * Draws NPDA configurations and transitions by laying each one out in a fixed logical box, 203 by
 * 56 units for a configuration and 101 by 22 for a transition, and scaling that box onto the
 * target rectangle. Each paint method first converts the target rectangle and the current clip
 * into logical units. It then scales the graphics context and draws. Finally it scales back and
 * restores the font and clip, so the caller gets the context back as it was. paintDetails either
 * stretches the NPDA's image over the rectangle or repeats the transition painting.
 */
package ch.ethz.exorciser.nondet.npda;

import ch.ethz.exorciser.Messages;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

/**
 * Functional class offering static methods that do the painting
 * of NPDA configurations and transitions for the tree view.
 */
public class Painter {
  
  /**
   * All positions below are given in these logical units and are stretched by the ratio between
   * the target rectangle and this box.
   */
  final static float width = 203, height = 56;
  final static float transWidth = 101, transHeight = 22;
  /**
   * Gap between a label and its value; for the state label it is subtracted instead, so the label
   * sits to the left of the number.
   */
  final static int offset = 40; // offset for string block "Word"/"Stack"/"State"

  /**
   * The background of an accepting configuration is painted green.
   */
  final static Rectangle2D.Float accepting = new Rectangle2D.Float(0, 0, width, height);
    
  /**
   * Upper graph, showing word being processed so far and current position
   */
  final static Rectangle2D.Float upper = new Rectangle2D.Float(10, 15, width-20, 16);

  /**
   * Lower graph, showing symbols currently on the stack
   */
  final static Rectangle2D.Float lower = new Rectangle2D.Float(10, 35, width-20, 16);

  /**
   * Position of word string block, relative to this rectangle.
   */
  final static Point2D.Float wordPos = new Point2D.Float(12,28);

  /**
   * Position of stack string block.
   */
  final static Point2D.Float stackPos = new Point2D.Float(12,48);

  /**
   * State box
   */
  final static Rectangle2D.Float stateRect = new Rectangle2D.Float(width-20, 0, 20, 20);

  /* Position of state number and string block "State...." */
  final static Point2D.Float statePos = new Point2D.Float(width-14, 16);

  /* Position of string block "Transition..."
   * Size of transRect is transWidth by transHeight
   */
  final static Point2D.Float transPos = new Point2D.Float(5, 15);

  /**
   * Paints a given NPDA configuration into a given graphics context
   * of a given rectangle.
   *
   * @param conf the configuration to be painted
   * @param g the graphics context
   * @param r the rectangle to use
   */
  public static void paint(NPDAConfiguration conf, Graphics g, Rectangle r) {
    Graphics2D g2d = (Graphics2D) g;

    // store various old attributes
    Rectangle oldClip = g2d.getClipBounds();
    Font oldFont = g2d.getFont();
    Color oldColor = g2d.getColor();

    // transformations
    float xfact = r.width / width;
    // For example, a 406 by 112 target gives factors of 2, and the inverse 0.5 maps r.x 100 to
    // logical 50, which the scaled context draws back at pixel 100.
    float yfact = r.height / height;
    float invxfact = width / r.width;
    float invyfact = height / r.height;

    // transform clipping rectangle into local coordinates
    Rectangle2D.Float oldClipTrans = new Rectangle2D.Float(invxfact*oldClip.x,
							   invyfact*oldClip.y,
							   invxfact*oldClip.width,
							   invyfact*oldClip.height);

    // and the given rectangle, too
    Rectangle2D.Float rTrans = new Rectangle2D.Float(invxfact*r.x,
						     invyfact*r.y,
						     invxfact*r.width,
						     invyfact*r.height);

    // then transfrom various rectangles and positions into these coordinates
    Rectangle2D.Float acceptingTrans = new Rectangle2D.Float(rTrans.x + accepting.x,
							     rTrans.y + accepting.y,
							     accepting.width,
							     accepting.height);

    // Each box is moved to the target's logical origin but keeps its logical size, because the
    // later scale turns that size into the target's pixel size.
    Rectangle2D.Float upperTrans = new Rectangle2D.Float(rTrans.x + upper.x,
							 rTrans.y + upper.y,
							 upper.width,
							 upper.height);

    Rectangle2D.Float lowerTrans = new Rectangle2D.Float(rTrans.x + lower.x,
							 rTrans.y + lower.y,
							 lower.width,
							 lower.height);

    // the word being processed as attributed string,
    // so that the current position is displayed with red background
    AttributedString word = new AttributedString(conf.word());
    word.addAttribute(TextAttribute.FONT, oldFont.deriveFont((float)12));
    // The 12-point font covers the whole word, but the red background covers only the one
    // character at the read position; once the position reaches the end, as 4 does in "010$", no
    // character is highlighted.
    if (conf.wordPos() < conf.word().length())
      word.addAttribute(TextAttribute.BACKGROUND, Color.red, conf.wordPos(), conf.wordPos() + 1);
    String stack = conf.getStackString();

    Rectangle2D.Float stateRectTrans = new Rectangle2D.Float(rTrans.x + stateRect.x,
							     rTrans.y + stateRect.y,
							     stateRect.width,
							     stateRect.height);

    // perform scaling and clipping of the graphics context
    g2d.scale(xfact,yfact);
    // The clip is set after scaling, so it is read in logical units; intersecting it with the old
    // clip keeps drawing inside both the target and the caller's clip.
    g2d.setClip(rTrans.createIntersection(oldClipTrans));

    // draw green background in case of accepting configuration
    if (conf.isAccepting()) {
      g2d.setColor(Color.green);
      g2d.fill(acceptingTrans);
      g2d.setColor(oldColor);
    }

    // paint word and stack
    g2d.setFont(oldFont.deriveFont((float)12));
    // Each text line is clipped to its own box, so a long word or stack is cut off at the box edge
    // instead of running into the line below or the state box.
    g2d.setClip(upperTrans.createIntersection(oldClipTrans));
    g2d.drawString(Messages.getString("NPDA.label.word"),
		   rTrans.x + wordPos.x,
		   rTrans.y + wordPos.y);
    g2d.drawString(word.getIterator(),
		   rTrans.x + wordPos.x + offset,
		   rTrans.y + wordPos.y);

    g2d.setClip(lowerTrans.createIntersection(oldClipTrans));
    g2d.drawString(Messages.getString("NPDA.label.stack"),
		   rTrans.x + stackPos.x,
		   rTrans.y + stackPos.y);
    g2d.drawString(stack,
		   rTrans.x + stackPos.x + offset, 
		   rTrans.y + stackPos.y);

    // draw boxes and state information
    g2d.setClip(rTrans.createIntersection(oldClipTrans));
    // These outlines are drawn after the clip is widened back to the whole target, since the state
    // box lies outside both text boxes.
    g2d.draw(upperTrans);
    g2d.draw(lowerTrans);
    if (conf.isAccepting())
      g2d.setColor(Color.green);
    else
      g2d.setColor(Color.white);
    g2d.fill(stateRectTrans);
    g2d.setColor(oldColor);
    // The outline is drawn after the fill, in the caller's color, so it stays visible over the
    // green or white fill.
    g2d.draw(stateRectTrans);
    g2d.drawString(Messages.getString("NPDA.label.state"),
		   rTrans.x + statePos.x - offset,
		   rTrans.y + statePos.y - 3);
    g2d.setFont(oldFont.deriveFont(Font.BOLD, 14));
    g2d.drawString(String.valueOf(conf.state()),
		   rTrans.x + statePos.x,
		   rTrans.y + statePos.y);

    // clean up: undo clipping and scaling
    g2d.scale(invxfact, invyfact);
    // Scaling by the inverse factors undoes the earlier scale, up to float rounding, before the
    // caller's font and clip are put back.
    g2d.setFont(oldFont);
    g2d.setClip(oldClip);
  }

  /**
   * Paints a given NPDA transition into a given graphics context
   * of a given rectangle.
   *
   * @param trans the transition to be painted
   * @param g the graphics context
   * @param r the rectangle to use
   */
  public static void paint(NPDATransition trans, Graphics g, Rectangle r) {
    // Uses the same scale, draw and unscale steps as the configuration version, but against the
    // 101 by 22 box, and draws only one line of the transition's toString text.
    Graphics2D g2d = (Graphics2D) g;
    Rectangle oldClip = g2d.getClipBounds();
    Font oldFont = g2d.getFont();

    float xfact = r.width / transWidth;
    float yfact = r.height / transHeight;
    float invxfact = transWidth / r.width;
    float invyfact = transHeight / r.height;

    Rectangle2D.Float oldClipTrans = new Rectangle2D.Float(invxfact*oldClip.x,
							   invyfact*oldClip.y,
							   invxfact*oldClip.width,
							   invyfact*oldClip.height);
    Rectangle2D.Float rTrans = new Rectangle2D.Float(invxfact*r.x,
						     invyfact*r.y,
						     invxfact*r.width,
						     invyfact*r.height);

    g2d.scale(xfact,yfact);
    g2d.setClip(rTrans.createIntersection(oldClipTrans));
    g2d.setFont(new Font("Lucida Sans", Font.PLAIN, 12));
    g2d.drawString(trans.toString(), rTrans.x + transPos.x, rTrans.y + transPos.y);
    g2d.scale(invxfact, invyfact);
    g2d.setFont(oldFont);
    g2d.setClip(oldClip);
  }


  /**
   * Paints an image into the graphics. Used for the image tabs.
   */
  public static void paintDetails(NPDAConfiguration c, Graphics g, Rectangle r) {
    Graphics2D g2d = (Graphics2D)g;
    // getClip keeps the full clip shape rather than just its bounds, so the caller's clip is
    // restored exactly after clipping to r.
    Shape clip = g2d.getClip();
    g2d.setClip(r);
    // The image is stretched to r's width and height whatever its own aspect ratio.
    g2d.drawImage(c._npda.image(), r.x, r.y, r.width, r.height, null);
    g2d.setClip(clip);
  }

  
  public static void paintDetails(NPDATransition t, Graphics g, Rectangle r) {
    paint(t, g, r);
  }

}
