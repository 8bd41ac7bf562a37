/*
 * Draws a finite-state-machine diagram in a high-contrast palette and hit-tests its states,
 * transitions and transition labels. Static colour tables are chosen by mark, selection and
 * highlight flags through getStateColor and getTransitionColor; the draw methods then paint
 * states, start arrows, transitions and labels. Drawing also stores geometry on the model objects
 * (state boxes, label offsets, arrowhead paths, label bounds), which the contains and onMouseOver
 * methods later read. Radius-derived sizes must be recomputed together, which setStateRadius does.
 */
package ch.ethz.exorciser.fsmgui;

import ch.ethz.exorciser.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;



public class ComponentContrastRenderer extends ComponentRendererAutoCalcTrans {
    

    
    /**
     * Static lookup key returned by getKey; it is read from the message bundle once, when the
     * class loads.
     */
    public static String key = Messages.getString("FSM.renderer.contrast.key");
    

    /**
     * Fill for unmarked, unselected, unhighlighted states and behind expanded labels; it is
     * static, so setBackground changes it for every instance.
     */
    public static Color BGR = new Color(255, 255, 255);
    public static Color TEXT = Color.black;

    
    public static Color STATE_LINE               = Color.black;
    public static Color STATE_HIGHLIGHTED        = new Color(110, 175, 245);
    public static Color STATE_SELECTED           = new Color(215, 195, 160);
    public static Color STATE_TEXT               = Color.black;
    
    public static Color STATE_MARKED_RED_LINE    = Color.black;
    public static Color STATE_MARKED_RED         = new Color(235, 135, 135);
    public static Color STATE_MARKED_RED_HIGHLIGHTED = new Color(255, 50, 50); 
    /**
     * Marked states reuse the highlighted colour when selected, so selection and highlight look
     * the same on a marked state.
     */
    public static Color STATE_MARKED_RED_SELECTED = STATE_MARKED_RED_HIGHLIGHTED; 

    public static Color STATE_MARKED_GREEN_LINE  = Color.black;
    public static Color STATE_MARKED_GREEN       = new Color(135, 235, 135); 
    public static Color STATE_MARKED_GREEN_HIGHLIGHTED = new Color(50, 255, 50); 
    public static Color STATE_MARKED_GREEN_SELECTED = STATE_MARKED_GREEN_HIGHLIGHTED;

    public static Color STATE_MARKED_BLUE_LINE   = Color.black;
    public static Color STATE_MARKED_BLUE        = new Color(135, 135, 235);
    public static Color STATE_MARKED_BLUE_HIGHLIGHTED = new Color(50, 50, 255);
    public static Color STATE_MARKED_BLUE_SELECTED = STATE_MARKED_BLUE_HIGHLIGHTED;

    
    public static Color TRANSITION               = Color.black;
    public static Color TRANSITION_HIGHLIGHTED    = Color.black;
    public static Color TRANSITION_SELECTED       = Color.black;
    public static Color TRANSITION_TEXT           = Color.black;
      
    /**
     * Marked transitions have one colour per mark, whatever their selection or highlight; unmarked
     * ones are all black, so the wider markedTransStroke also sets them apart.
     */
    public static Color TRANSITION_MARKED_RED     = new Color(190, 80, 80);
    public static Color TRANSITION_MARKED_RED_HIGHLIGHTED = TRANSITION_MARKED_RED;
    public static Color TRANSITION_MARKED_RED_SELECTED = TRANSITION_MARKED_RED;

    public static Color TRANSITION_MARKED_GREEN  = new Color(80, 190, 80);
    public static Color TRANSITION_MARKED_GREEN_HIGHLIGHTED = TRANSITION_MARKED_GREEN;
    public static Color TRANSITION_MARKED_GREEN_SELECTED = TRANSITION_MARKED_GREEN;

    public static Color TRANSITION_MARKED_BLUE   = new Color(80, 80, 190);
    public static Color TRANSITION_MARKED_BLUE_HIGHLIGHTED = TRANSITION_MARKED_BLUE;
    public static Color TRANSITION_MARKED_BLUE_SELECTED = TRANSITION_MARKED_BLUE;

    
    /**
     * Returns the fill for a state part; highlight takes precedence over selection, and
     * MARK_MARKED is drawn as red.
     */
    protected static Color getStateColor(Object mark, boolean selected, 
                                      boolean highlighted) {
        if (mark == MARK_MARKED || mark == MARK_RED) {
            if (highlighted) return STATE_MARKED_RED_HIGHLIGHTED;
            else if (selected) return STATE_MARKED_RED_SELECTED;
            else return STATE_MARKED_RED;
        } else if (mark == MARK_GREEN) {
            if (highlighted) return STATE_MARKED_GREEN_HIGHLIGHTED;
            else if (selected) return STATE_MARKED_GREEN_SELECTED;
            else return STATE_MARKED_GREEN;
        } else if (mark == MARK_BLUE) {
            if (highlighted) return STATE_MARKED_BLUE_HIGHLIGHTED;
            else if (selected) return STATE_MARKED_BLUE_SELECTED;
            else return STATE_MARKED_BLUE;
        } 
        else {
            if (highlighted) return STATE_HIGHLIGHTED;
            else if (selected) return STATE_SELECTED;
            else return BGR;
        }
    }
    
    /**
     * Same precedence as getStateColor (highlight, then selection, then plain), using the
     * transition palette.
     */
    protected static Color getTransitionColor(Object mark, boolean selected, 
                                      boolean highlighted) {
        
      if(mark == MARK_MARKED || mark == MARK_RED) {
          if (highlighted) return TRANSITION_MARKED_RED_HIGHLIGHTED;
          else if (selected)return TRANSITION_MARKED_RED_SELECTED;
          else return TRANSITION_MARKED_RED; 
      } else if (mark == MARK_GREEN) {
          if (highlighted) return TRANSITION_MARKED_GREEN_HIGHLIGHTED;
          else if (selected) return TRANSITION_MARKED_GREEN_SELECTED;
          else return TRANSITION_MARKED_GREEN;
      } else if (mark == MARK_BLUE) {
          if (highlighted) return TRANSITION_MARKED_BLUE_HIGHLIGHTED;
          else if (selected) return TRANSITION_MARKED_BLUE_SELECTED;
          else return TRANSITION_MARKED_BLUE;
      }
      else {
          if (highlighted) return TRANSITION_HIGHLIGHTED;
          else if (selected) return TRANSITION_SELECTED;
          else return TRANSITION; 
      }    
    }
    
    /**
     * Label text shares its transition's colour, so a coloured mark tints both the edge and its
     * label.
     */
    protected static Color getTransitionTextColor(Object mark, boolean selected, 
            boolean highlighted){
    	
        return getTransitionColor(mark, selected, highlighted);
	}

	/**
	 * Subtracts light from each channel and clamps at 0; e.g. darker((100,20,200), 50) gives
	 * (50,0,150). The three-int Color constructor makes the result opaque.
	 */
	public static Color darker(Color c, int light) {
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        return new Color(Math.max(r - light, 0),
                     Math.max(g - light, 0),
                     Math.max(b - light, 0));
    }
    
    /**
     * Adds light to each channel and clamps at 255; e.g. brighter((230,100,0), 50) gives
     * (255,150,50).
     */
    public static Color brighter(Color c, int light) {
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        return new Color(Math.min(r + light, 255),
                     Math.min(g + light, 255),
                     Math.min(b + light, 255));
    }
    
    protected double stateRadius = 23;
    
    
    /**
     * How far beyond the circle the state's mouse-sensitive zone reaches, used by onMouseOver and
     * contains.
     */
    double sensitive_Border_Overlap = 8;

    protected double getStateStrokeWidth() {
        return strokeWidth;
    }
    
    double strokeWidth = 1.5333333333333332;
    BasicStroke stateStroke = new BasicStroke((float)strokeWidth, 
                                              BasicStroke.CAP_BUTT, 
                                              BasicStroke.JOIN_MITER);
    
    /**
     * Inset of the inner accepting ring and the selection border: with the default radius 23 this
     * is about 1.533 + 6.133 = 7.667.
     */
    double acptBord = strokeWidth + stateRadius * 0.26666666666666666;
    double selBorder = acptBord;
    /**
     * Widest label that fits inside the selection border: 46 - 2*7.667, about 30.67 at the default
     * radius.
     */
    double MAX_LABEL_LENGTH = 2 * stateRadius - 2 * selBorder;
    
    double startNickAngle = Math.toRadians(0);
    /**
     * Horizontal reach of the start marker left of a state's centre; markState recomputes it from
     * font metrics, so getStateBounds only reflects the real arrow after a state has been marked.
     */
    double startMarkWidth = 80;
    double saDepth = 12;
    double saWidth = 7.2;
    double saTail = 12; 
    /**
     * Seven (x,y) points of the start arrow with its tip at the origin pointing along +x: barbs at
     * x = -13, y = ±3.6, and a shaft as thick as the stroke running from x = -12 to -24.
     */
    double startSymbolCoords[] = { 0.0, 0.0,
                                   -saDepth - 1, -saWidth/2,
                                   -saDepth, -strokeWidth/2,
                                   -saDepth - saTail, -strokeWidth/2,
                                   -saDepth - saTail, strokeWidth/2,
                                   -saDepth, strokeWidth/2,
                                   -saDepth - 1, saWidth/2 };
    
    
    public ComponentContrastRenderer() {
        this(null);
    }

    public ComponentContrastRenderer(FSMView fsmView) {
        this.fsmView = fsmView;
    }
    
    public String getKey() {
        return key;
    }
    
    /**
     * Field initializers run only once, so the derived insets and label limit are recomputed here;
     * e.g. r = 30 gives acptBord about 9.53 and MAX_LABEL_LENGTH about 40.93.
     */
    public void setStateRadius(double r) {
        stateRadius = r;
        acptBord = strokeWidth + stateRadius * 0.26666666666666666;
        selBorder = acptBord;
        MAX_LABEL_LENGTH = 2 * stateRadius - 2 * selBorder;
    }
    
    public void setBackground(java.awt.Color bgr) {
        BGR = bgr;
    }
    
    /**
     * Clears with the view's background rather than BGR, so it needs a renderer built with a view.
     */
    public void drawBackground(int width, int height, Graphics2D g) {
        g.setBackground(fsmView.getMyBackground());
        g.clearRect(0, 0, width, height);
    }

    public Color getTextColor() {
        return TEXT;
    }

    /**
     * Diameter is the same at every angle because states are circles.
     */
    public double getStateDiameter(double angle) {
        return (stateRadius * 2);
    }
    
    /**
     * Starts from the circle's square and widens it to the self-loop curve's integer bounds,
     * recomputing that loop's coordinates first. For a start state the left edge moves to centerX
     * - startMarkWidth; with the initial 80 and no loop, x goes from centerX-23 to centerX-80, so
     * dx = 57 and width becomes 103.
     */
    public Rectangle2D getStateBounds(State s) { 
        if (s == null) return null;
        double x = s.centerX - stateRadius;
        double y = s.centerY - stateRadius;
        double width = 2 * stateRadius;
        double height = 2 * stateRadius;                                   
        Transition self = s.getSelfTransition();
        if (self != null) {
            calcTransitionCoords(self);
            Rectangle selfbounds 
                = new CubicCurve2D.Double(self.fromX, self.fromY, 
                              self.ctrlFromX, self.ctrlFromY, 
                              self.ctrlToX, self.ctrlToY, 
                              self.toX, self.toY).getBounds();
            double maxX = Math.max(selfbounds.x + selfbounds.width, x + width);
            double maxY = Math.max(selfbounds.y + selfbounds.height, 
                                   y + height);
            x = Math.min(selfbounds.x, x);
            y = Math.min(selfbounds.y, y);
            width = maxX - x;
            height = maxY - y;
        }
        if (s.isStart()) {
            double dx = x - Math.min(x, s.centerX - startMarkWidth);
            x -= dx;
            width += dx;
        }
        return new Rectangle2D.Double(x, y, width, height);
    }
    
    /**
     * Paints the whole disc in the border colour, then an inner disc inset by selBorder in the
     * centre colour, so border and centre highlights show independently. It also writes the
     * state's bounding box, which drawAcceptingBlip, drawStateOutline and the expanded-label box
     * use.
     */
    public void drawState(State s, Graphics2D g) {
        Color borderCol = getStateColor(s.mark, 
                                           s.SELECTED, 
                                           s.HIGHLIGHT_BORDER); 
        Color centerCol = getStateColor(s.mark, 
                                           s.SELECTED, 
                                           s.HIGHLIGHT_CENTER);
        s.x = s.centerX - stateRadius;
        s.y = s.centerY - stateRadius;
        s.width = 2 * stateRadius;
        s.height = 2 * stateRadius;                                   
        g.setPaint(borderCol);
        g.fill(new Ellipse2D.Double(s.x, s.y, s.width, s.height));
        g.setPaint(centerCol);
        g.fill(new Ellipse2D.Double(s.x + selBorder, s.y + selBorder, 
                                        s.width - 2 * selBorder, 
                                        s.height - 2 * selBorder));
        
        g.setStroke(stateStroke);
        g.setPaint(STATE_LINE);
       
        drawStateOutline(s, g);

        if (s.isAccepting()) {
            drawAcceptingBlip(s, g);
        }

        Font backup = g.getFont();
        FontMetrics metrics = g.getFontMetrics();
        // Label layout is computed only while the state has no cached font or size for this
        // renderer; later calls reuse the stored visible label, offsets and font.
        if (s.getFontSize(this) == null || s.getFont() == null) {
            String visibleLabel = s.label;
            float fsize = g.getFont().getSize();
            // shrink the font first, then cut the label until it fits
            while (metrics.stringWidth(visibleLabel) > MAX_LABEL_LENGTH 
                    && fsize > 6) {
                // Each pass scales the size by 0.9, e.g. 12 → 10.8 → 9.72, until the text fits or
                // the size is 6 or less.
                fsize*=.9;
                g.setFont(g.getFont().deriveFont(fsize));
                metrics = g.getFontMetrics();
            }

            // When even the smallest font is too wide, characters are cut from the end one at a
            // time until the text fits.
            while (metrics.stringWidth(visibleLabel) > MAX_LABEL_LENGTH) {
                visibleLabel = visibleLabel.substring(0,
                                                  visibleLabel.length() - 1);
            }
            
            // Integer division: the offsets are whole pixels, so a 21-pixel label gets offset 10.
            s.labelOffsX = metrics.stringWidth(visibleLabel) / 2;
            s.labelOffsY = metrics.getAscent() / 3;
            s.setFontSize(this, fsize);
            s.setVisibleLabel(visibleLabel);
            s.setFont(g.getFont().deriveFont(s.getFontSize(this).floatValue()));
            
        }
        g.setFont(s.getFont());
        metrics = g.getFontMetrics();
        g.setPaint(STATE_TEXT);
        g.drawString(s.getVisibleLabel(), (float)(s.centerX - s.labelOffsX),
                 (float)(s.centerY + s.labelOffsY));
        g.setFont(backup);
    }

    /**
     * Accepting states get a second outline inset by acptBord inside the outer circle.
     */
    public void drawAcceptingBlip(State s, Graphics2D g) {
        g.draw(new Ellipse2D.Double(s.x + acptBord, s.y + acptBord, 
                                            s.width - 2 * acptBord, 
                                            s.height - 2 * acptBord));
    }
    
    public void drawStateOutline(State s, Graphics2D g) {
        g.draw(new Ellipse2D.Double(s.x, s.y, s.width, s.height));
    }

    /**
     * Uses the current font metrics both to size the start marker and to place the START text left
     * of the arrow. With angle 0 the arrow's tip sits on the circle's leftmost point, and the text
     * ends saDepth + saTail = 24 pixels further left.
     */
    public void markState(State s, Graphics2D g) {
        if (s != null && s.isStart())  {
            FontMetrics metrics = g.getFontMetrics();
            startMarkWidth = stateRadius * Math.cos(startNickAngle)
                                   + saDepth + saTail 
                                   + metrics.stringWidth(START);
            AffineTransform at = new AffineTransform();
            at.translate(s.centerX - stateRadius * Math.cos(startNickAngle),
                         s.centerY - stateRadius * Math.sin(startNickAngle));
            at.rotate(startNickAngle);
            float res[] = new float[startSymbolCoords.length];
            // The shift by one converts the coordinate count to a point count: 14 values, 7
            // points.
            at.transform(startSymbolCoords, 0, res, 0,
                     startSymbolCoords.length >> 1);
            g.setPaint(Color.black);
            g.fill(makePath(res));
            g.setColor(TRANSITION_TEXT);
        g.drawString(START, (float)(s.centerX - stateRadius * Math.cos(startNickAngle) 
                                - saDepth - saTail 
                                - metrics.stringWidth(START)), 
                     (float)(s.centerY - stateRadius * Math.sin(startNickAngle) 
                                + metrics.getAscent() / 3));
        }
        // The full label is drawn over the state in a grey-framed box, filled with BGR, when the
        // pointer is on the centre and the label was shortened or its font is below 8.
        if (s.SHOW_WHOLE_LABEL && 
                (s.getVisibleLabel().length() != s.getLabel().length()  
                        || s.getFontSize(this).floatValue() < 8)) {
            
            // Overwrites the cached fm, so later label bounds use whatever font this graphics
            // context has now.
            fm = g.getFontMetrics();
            g.setColor(BGR);
            g.fill(s.getWholeLabelBounds(fm));
            g.setColor(Color.gray);
            g.draw(s.getWholeLabelBounds(fm));
            g.setColor(STATE_TEXT);
            g.drawString(s.getLabel(), (float)(s.centerX - fm.stringWidth(
                    s.getLabel()) / 2),
                    (float)(s.centerY + fm.getAscent() / 3));
            }
        
    }
    
    
    float transWidth = (float)strokeWidth;
    /**
     * Marked transitions are drawn one unit thicker than plain ones.
     */
    float markedTransWidth = (float)(strokeWidth + 1);
    BasicStroke transStroke = new BasicStroke(transWidth, 
                                                  BasicStroke.CAP_BUTT, 
                                                  BasicStroke.JOIN_MITER);
    BasicStroke markedTransStroke = new BasicStroke(markedTransWidth, 
                BasicStroke.CAP_BUTT, 
                BasicStroke.JOIN_MITER);
    
    double HEADWIDTH = 7.2; 
    /**
     * The sensitive head is a 25 by 25 triangle, much larger than the drawn head, so arrows are
     * easy to hit.
     */
    double SENS_HEADWIDTH = 25;
    double SENS_HEADLENGTH = 25;
    double EDGEMIDDLEDIFF = 2.0;
    
    /**
     * Four points of the drawn arrowhead: a tip at -HEADLENGTH/2, two back corners EDGEMIDDLEDIFF
     * behind a central notch at +HEADLENGTH/2, giving an indented base.
     */
    double head[] = { 0.0, -HEADLENGTH / 2, 
                           -HEADWIDTH / 2, HEADLENGTH / 2 + EDGEMIDDLEDIFF,
                           0, HEADLENGTH / 2,
                           HEADWIDTH / 2, HEADLENGTH / 2 + EDGEMIDDLEDIFF };

    double sensHead[] = { 0.0, -SENS_HEADLENGTH / 2,
            -SENS_HEADWIDTH / 2, SENS_HEADLENGTH / 2,
            SENS_HEADWIDTH / 2, SENS_HEADLENGTH / 2                  
            };

    /**
     * Both head shapes are built around the end point, rotated by PI - angleHead, and stored on
     * the transition; contains(Transition) tests the stored sensitive head. The curve drawn
     * depends on the transition's type: cubic, quadratic or straight.
     */
    public void drawTransition(Transition t, Graphics2D g) {
        calcTransitionCoords(t);

        AffineTransform at = new AffineTransform();
        at.translate(t.toX, t.toY);
        at.rotate(Math.PI - t.angleHead);
        float headtf[] = new float[head.length];
        at.transform(head, 0, headtf, 0, head.length >> 1);
        t.headGP = makePath(headtf);
        
        float sensHeadtf[] = new float[sensHead.length];
        at.transform(sensHead, 0, sensHeadtf, 0, sensHead.length >> 1);
        t.sensHeadGP = makePath(sensHeadtf);
        
        if (t.mark != ComponentRenderer.MARK_NOT_MARKED) g.setStroke(markedTransStroke);        
        else g.setStroke(transStroke);

        g.setPaint(getTransitionColor(t.mark, t.SELECTED, t.HIGHLIGHTED));
        if (t.type == Transition.CUBIC) {
            g.draw(new CubicCurve2D.Double(t.fromX, t.fromY, 
                                 t.ctrlFromX, t.ctrlFromY, 
                                 t.ctrlToX, t.ctrlToY, 
                                 t.toX, t.toY));
            g.fill(t.headGP);
        } else if (t.type == Transition.QUAD) {
            g.draw(new QuadCurve2D.Double(t.fromX, t.fromY, 
                                t.ctrlFromX, t.ctrlFromY, 
                                t.toX, t.toY));
            g.fill(t.headGP);
        } else if (t.type == Transition.LINE) {
            g.draw(new Line2D.Double(t.fromX, t.fromY, t.toX, t.toY));
            g.fill(t.headGP);
        }
    }
    
    public void drawTransitionLabelQuick(TransitionLabel tl, Graphics2D g) {
    	
    }
    
    double labelMargin = 5;
    
    
    /**
     * Metrics cached from the first graphics context that draws a label, then reused for every
     * label layout and hit box.
     */
    FontMetrics fm = null;
      
    double labelCorner = 8; 
    double sensitive_TransLabel_Border_Overlap = 6;
    
    /**
     * Label position and bounds are recomputed only while the view reports a topology change;
     * otherwise the previous coordinates are reused. Nothing is drawn when the label string is
     * null.
     */
    public void drawTransitionLabel(TransitionLabel tl, Graphics2D g) {
    	if (fm == null) fm = g.getFontMetrics();    	
    	tl.updateLabelString();
    	
    	
    	if(tl.labelString != null){
    		if(fsmView.TOPOLOGY_CHANGED){
    			calcTransitionLabelCoords(tl);
    			
    			updateTransitionLabelBounds(tl);
    		}
    		
    		// An optional rounded patch in the view background clears the edge under the text so
    		// the label stays readable.
    		if (tl.hasRenderingHint(RenderingHint_WithBGR)) {
    			g.setColor(fsmView.getMyBackground());
    			g.fill(new RoundRectangle2D.Double(
    					tl.x - fm.stringWidth(tl.labelString)/2, tl.y - fm.getAscent() * .5, 
    					fm.stringWidth(tl.labelString) + .3, fm.getAscent() * 1, 
    					labelCorner, labelCorner));
    		}
    		
    		g.setColor(getTransitionTextColor(tl.fat.mark,
    				tl.fat.SELECTED,
    				tl.fat.HIGHLIGHTED));

    		// Centred on the label point with a 0.9-pixel right shift, and lowered by 0.35 of the
    		// ascent to centre it vertically.
    		g.drawString(tl.labelString, (float)(tl.x - fm.stringWidth(tl.labelString) * .5 + 0.9),
    				(float)(tl.y + fm.getAscent() * .35)); 
    		
    	}
    		   	
    	
    }
    
    
    private double fromLineOffset = 1.0; 
    
    /**
     * Offsets a label from its edge by half its width plus fromLineOffset, scaled by the sine of
     * the angle; at angle 0 the x offset is 0.
     */
    protected double getAdjustX(TransitionLabel tl, double adjustAngle){
        return (tl.bounds.width * .5 + fromLineOffset) * Math.sin(adjustAngle);
    }
    
    /**
     * Matching vertical offset by the cosine; at angle 0 it is half the height plus 1.
     */
    protected double getAdjustY(TransitionLabel tl, double adjustAngle){
        return (tl.bounds.height * .5 + fromLineOffset) * Math.cos(adjustAngle);
    }
    
 
    /**
     * Classifies the pointer by distance: inside radius - selBorder (about 15.33 by default) is
     * the centre, up to radius + 8 (31) is the border. It returns true only when a highlight flag
     * turns on; leaving the state clears only SHOW_WHOLE_LABEL and keeps the highlight flags as
     * they were.
     */
    public boolean onMouseOver(State s, double x, double y) {
        double dx = x - s.centerX;
        double dy = y - s.centerY;
        double dist = Math.sqrt(dx * dx + dy * dy);
        boolean changed = false;
        if (dist < stateRadius - selBorder) {
            if (!s.HIGHLIGHT_CENTER) {
                changed = true;
            }
            s.HIGHLIGHT_CENTER = true;
            s.HIGHLIGHT_BORDER = false;
            s.SHOW_WHOLE_LABEL = true;
        } else if (dist < stateRadius + sensitive_Border_Overlap) {
                if (!s.HIGHLIGHT_BORDER) {
                    changed = true;
                }
                s.HIGHLIGHT_BORDER = true;
                s.HIGHLIGHT_CENTER = false;
                s.SHOW_WHOLE_LABEL = false;
            } else {
                s.SHOW_WHOLE_LABEL = false;
            }
        return changed;
    }
    
    /**
     * A hit is any point within the circle plus the border overlap, matching the outer zone of
     * onMouseOver.
     */
    public boolean contains(State s, double x, double y) {
    	
        double dx = x - s.centerX;
        double dy = y - s.centerY;
        if (Math.sqrt(dx * dx + dy * dy) < stateRadius + sensitive_Border_Overlap) {
        	     return true;
        }
        return false;
        
    }
    
    public void onMouseOver(Transition t, double x, double y) {
    }
    
    /**
     * Tests only the enlarged head triangle, which drawTransition builds, so the curve itself is
     * not clickable.
     */
    public boolean contains(Transition t, double x, double y) {
        return t.sensHeadGP.contains(x, y);
    }

    public void onMouseOver(TransitionLabel tl, double x, double y) {
    }


    /**
     * Coordinates are cast to int, so fractions are truncated toward zero before the test.
     */
    public boolean contains(TransitionLabel tl, double x, double y) {
        return tl.sensBounds.contains((int) x, (int) y);
    }

    /**
     * Builds two boxes around the label text: bounds adds labelMargin (5) on each side, sensBounds
     * a further 6. E.g. text 20 wide and ascent 10 at (100,50) gives bounds (85,40,30,20) and
     * sensBounds (79,34,42,32); the halves use integer division. Nothing is updated until fm has
     * been cached.
     */
    protected void updateTransitionLabelBounds(TransitionLabel tl) {
        if (tl.labelString != null && fm != null) {
        	tl.bounds.x = tl.x - fm.stringWidth(tl.labelString) / 2 - labelMargin;
        	tl.bounds.y = tl.y - fm.getAscent() / 2 - labelMargin;
        	tl.bounds.width =   fm.stringWidth(tl.labelString) + 2 * labelMargin;
        	tl.bounds.height = fm.getAscent() + 2 * labelMargin;
        	
        	tl.sensBounds.x = tl.x - fm.stringWidth(tl.labelString) / 2
              - labelMargin - sensitive_TransLabel_Border_Overlap;
        	tl.sensBounds.y = tl.y - fm.getAscent() / 2 - labelMargin
              - sensitive_TransLabel_Border_Overlap;
        	tl.sensBounds.width = fm.stringWidth(tl.labelString) + 
        	      2 * (labelMargin + sensitive_TransLabel_Border_Overlap);
        	tl.sensBounds.height = fm.getAscent() + 2 * (labelMargin +
        			sensitive_TransLabel_Border_Overlap);
        }	
    }

}
