/*
 * Paints a finite-state-machine graph in a pseudo-3D style. It draws a dark background with random
 * grey star pixels, states as layered gradient discs, start states with a bevelled notch and a
 * labelled stub line, and transitions as lines or curves ending in filled arrowheads. Each
 * element's colour comes from its mark (marked/red, green, blue or none) and its selected and
 * highlighted flags, and highlighting wins over selection. drawState and drawTransition store
 * geometry (bounds, label offsets, arrowhead paths) in the State and Transition objects, and the
 * hit tests contains and onMouseOver read it back later. Font metrics cached in fm by markState or
 * drawTransitionLabel are what updateTransitionLabelBounds measures with.
 */
package ch.ethz.exorciser.fsmgui;

import ch.ethz.exorciser.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Component3DRenderer is a <code>ComponentRenderer</code> that draws quite
 * realistic 3-dimensional graphs, using smooth colour gradiants.
 */
public class Component3DRenderer extends ComponentRendererAutoCalcTrans {

    /**
     * Text looked up from the message bundle and returned by getKey as this renderer's key.
     */
    public static String key = Messages.getString("FSM.renderer.3d.key"); //$NON-NLS-1$
    /**
     * Amount added to and subtracted from each RGB channel to get the two ends of a state
     * gradient; for STATE (105,125,130) the gradient runs from (30,50,55) to (180,200,205).
     */
    public static int LIGHT = 75;

    /* various colors */
    public static Color BGR = new Color(0, 0, 10); // Hintergrund
    /**
     * Returned by getTextColor.
     */
    public static Color TEXT = new Color(125, 205, 225);

    /**
     * Each colour group holds a base, a highlighted and a selected variant, chosen by the
     * getXxxColor methods below.
     */
    public static Color STATE = new Color(105, 125, 130);
        public static Color STATE_HIGHLIGHTED = new Color(125, 205, 225);
        public static Color STATE_SELECTED = new Color(78, 129, 151); // Hellblau

        public static Color STATE_TEXT = new Color(40, 0, 45);
        public static Color STATE_TEXT_HIGHLIGHTED = new Color(90, 60, 95);
        public static Color STATE_TEXT_SELECTED = STATE_TEXT;

    /**
     * The red group is used for both MARK_MARKED and MARK_RED.
     */
    public static Color STATE_MARKED_RED = new Color(170, 65, 80); // staarkes altrosa= istRot
        public static Color STATE_MARKED_RED_HIGHLIGHTED = new Color(230, 150, 160); // hellrosa
        public static Color STATE_MARKED_RED_SELECTED = STATE_MARKED_RED_HIGHLIGHTED;
        public static Color STATE_MARKED_RED_TEXT = new Color(0, 25, 20);
        public static Color STATE_MARKED_RED_TEXT_HIGHLIGHTED = new Color(40, 65, 60);
        public static Color STATE_MARKED_RED_TEXT_SELECTED = STATE_MARKED_RED_TEXT_HIGHLIGHTED;

    public static Color STATE_MARKED_GREEN = new Color(75, 165, 75); // dunkelgruen
        public static Color STATE_MARKED_GREEN_HIGHLIGHTED = new Color(175, 240, 140); // hellgruen
        public static Color STATE_MARKED_GREEN_SELECTED = STATE_MARKED_GREEN_HIGHLIGHTED;
        public static Color STATE_MARKED_GREEN_TEXT = STATE_TEXT;
        public static Color STATE_MARKED_GREEN_TEXT_HIGHLIGHTED = STATE_TEXT_HIGHLIGHTED;
        public static Color STATE_MARKED_GREEN_TEXT_SELECTED = STATE_TEXT_HIGHLIGHTED;

    public static Color STATE_MARKED_BLUE = new Color(70, 130, 180); // dunkelblau
        public static Color STATE_MARKED_BLUE_HIGHLIGHTED = new Color(75, 190, 255); // hellblau
        public static Color STATE_MARKED_BLUE_SELECTED = STATE_MARKED_BLUE_HIGHLIGHTED;
        public static Color STATE_MARKED_BLUE_TEXT = new Color(25, 20, 0); // dunkelbraun
        public static Color STATE_MARKED_BLUE_TEXT_HIGHLIGHTED = new Color(65, 60, 40); // hellbraun
        public static Color STATE_MARKED_BLUE_TEXT_SELECTED = STATE_MARKED_BLUE_TEXT_HIGHLIGHTED;

    public static Color TRANSITION = new Color(110, 120, 105); // Kanten zwischen States
        public static Color TRANSITION_HIGHLIGHTED = new Color(137, 165, 132);
        public static Color TRANSITION_SELECTED = TRANSITION_HIGHLIGHTED;
        public static Color TRANSITION_TEXT = new Color(30, 20, 20); // Schriftfarbe Kantenbeschriftung
        public static Color TRANSITION_TEXT_HIGHLIGHTED = TRANSITION_TEXT;
        public static Color TRANSITION_TEXT_SELECTED = TRANSITION_TEXT;

    /**
     * Transition colours reuse the state colours, and the highlighted variants are raised by 40
     * per channel, e.g. red (170,65,80) becomes (210,105,120).
     */
    public static Color TRANSITION_MARKED_RED = STATE_MARKED_RED;
        public static Color TRANSITION_MARKED_RED_HIGHLIGHTED = brighter(STATE_MARKED_RED, 40);
        public static Color TRANSITION_MARKED_RED_SELECTED = TRANSITION_MARKED_RED_HIGHLIGHTED;
        public static Color TRANSITION_MARKED_RED_TEXT = STATE_MARKED_RED_TEXT;
        public static Color TRANSITION_MARKED_RED_TEXT_HIGHLIGHTED = STATE_MARKED_RED_TEXT_HIGHLIGHTED;
        public static Color TRANSITION_MARKED_RED_TEXT_SELECTED = STATE_MARKED_RED_TEXT_HIGHLIGHTED;

    public static Color TRANSITION_MARKED_GREEN = STATE_MARKED_GREEN;
        public static Color TRANSITION_MARKED_GREEN_HIGHLIGHTED = brighter(STATE_MARKED_GREEN, 40);
        public static Color TRANSITION_MARKED_GREEN_SELECTED = TRANSITION_MARKED_GREEN_HIGHLIGHTED;
        public static Color TRANSITION_MARKED_GREEN_TEXT = STATE_MARKED_GREEN_TEXT;
        public static Color TRANSITION_MARKED_GREEN_TEXT_HIGHLIGHTED = STATE_MARKED_GREEN_TEXT_HIGHLIGHTED;
        public static Color TRANSITION_MARKED_GREEN_TEXT_SELECTED = STATE_MARKED_GREEN_TEXT_HIGHLIGHTED;

    public static Color TRANSITION_MARKED_BLUE = STATE_MARKED_BLUE;
        public static Color TRANSITION_MARKED_BLUE_HIGHLIGHTED = brighter(STATE_MARKED_BLUE, 40);
        public static Color TRANSITION_MARKED_BLUE_SELECTED = TRANSITION_MARKED_BLUE_HIGHLIGHTED;
        public static Color TRANSITION_MARKED_BLUE_TEXT = STATE_MARKED_BLUE_TEXT;
        public static Color TRANSITION_MARKED_BLUE_TEXT_HIGHLIGHTED = STATE_MARKED_BLUE_TEXT_HIGHLIGHTED;
        public static Color TRANSITION_MARKED_BLUE_TEXT_SELECTED = STATE_MARKED_BLUE_TEXT_HIGHLIGHTED;

    /**
     * Marks are compared by identity (==), so only the exact MARK_* objects match and anything
     * else, including null, gets the plain colours; within each mark, highlighted is checked
     * before selected.
     */
    protected Color getStateColor(Object mark, boolean selected, boolean highlighted) {
        if (mark == MARK_MARKED || mark == MARK_RED) {
            if (highlighted)
                return STATE_MARKED_RED_HIGHLIGHTED;
            if (selected)
                return STATE_MARKED_RED_SELECTED;
            return STATE_MARKED_RED;
        }
        if (mark == MARK_GREEN) {
            if (highlighted)
                return STATE_MARKED_GREEN_HIGHLIGHTED;
            if (selected)
                return STATE_MARKED_GREEN_SELECTED;
            return STATE_MARKED_GREEN;
        }
        if (mark == MARK_BLUE) {
            if (highlighted)
                return STATE_MARKED_BLUE_HIGHLIGHTED;
            if (selected)
                return STATE_MARKED_BLUE_SELECTED;
            return STATE_MARKED_BLUE;
        }
        if (highlighted)
            return STATE_HIGHLIGHTED;
        if (selected)
            return STATE_SELECTED;
        return STATE;
    }

    /**
     * Same selection order as getStateColor, applied to the colour of the text inside a state.
     */
    protected Color getStateTextColor(Object mark, boolean selected, boolean highlighted) {
        if (mark == MARK_MARKED || mark == MARK_RED) {
            if (highlighted)
                return STATE_MARKED_RED_TEXT_HIGHLIGHTED;
            if (selected)
                return STATE_MARKED_RED_TEXT_SELECTED;
            return STATE_MARKED_RED_TEXT;
        }
        if (mark == MARK_GREEN) {
            if (highlighted)
                return STATE_MARKED_GREEN_TEXT_HIGHLIGHTED;
            if (selected)
                return STATE_MARKED_GREEN_TEXT_SELECTED;
            return STATE_MARKED_GREEN_TEXT;
        }
        if (mark == MARK_BLUE) {
            if (highlighted)
                return STATE_MARKED_BLUE_TEXT_HIGHLIGHTED;
            if (selected)
                return STATE_MARKED_BLUE_TEXT_SELECTED;
            return STATE_MARKED_BLUE_TEXT;
        }
        if (highlighted)
            return STATE_TEXT_HIGHLIGHTED;
        if (selected)
            return STATE_TEXT_SELECTED;
        return STATE_TEXT;
    }

    /**
     * Same selection order as getStateColor, for the stroke and arrowhead of a transition.
     */
    protected Color getTransitionColor(Object mark, boolean selected, boolean highlighted) {
        if (mark == MARK_MARKED || mark == MARK_RED) {
            if (highlighted)
                return TRANSITION_MARKED_RED_HIGHLIGHTED;
            if (selected)
                return TRANSITION_MARKED_RED_SELECTED;
            return TRANSITION_MARKED_RED;
        }
        if (mark == MARK_GREEN) {
            if (highlighted)
                return TRANSITION_MARKED_GREEN_HIGHLIGHTED;
            if (selected)
                return TRANSITION_MARKED_GREEN_SELECTED;
            return TRANSITION_MARKED_GREEN;
        }
        if (mark == MARK_BLUE) {
            if (highlighted)
                return TRANSITION_MARKED_BLUE_HIGHLIGHTED;
            if (selected)
                return TRANSITION_MARKED_BLUE_SELECTED;
            return TRANSITION_MARKED_BLUE;
        }
        if (highlighted)
            return TRANSITION_HIGHLIGHTED;
        if (selected)
            return TRANSITION_SELECTED;
        return TRANSITION;
    }

    /**
     * Label boxes use the transition colour raised by labelBright (55) per channel and capped at
     * 255, e.g. TRANSITION (110,120,105) becomes (165,175,160).
     */
    protected Color getTransitionLabelColor(Object mark, boolean selected, boolean highlighted) {
        return brighter(getTransitionColor(mark, selected, highlighted), labelBright);
    }

    /**
     * Same selection order as getStateColor, for the text inside transition label boxes.
     */
    protected Color getTransitionTextColor(Object mark, boolean selected, boolean highlighted) {
        if (mark == MARK_MARKED || mark == MARK_RED) {
            if (highlighted)
                return TRANSITION_MARKED_RED_TEXT_HIGHLIGHTED;
            if (selected)
                return TRANSITION_MARKED_RED_TEXT_SELECTED;
            return TRANSITION_MARKED_RED_TEXT;
        }
        if (mark == MARK_GREEN) {
            if (highlighted)
                return TRANSITION_MARKED_GREEN_TEXT_HIGHLIGHTED;
            if (selected)
                return TRANSITION_MARKED_GREEN_TEXT_SELECTED;
            return TRANSITION_MARKED_GREEN_TEXT;
        }
        if (mark == MARK_BLUE) {
            if (highlighted)
                return TRANSITION_MARKED_BLUE_TEXT_HIGHLIGHTED;
            if (selected)
                return TRANSITION_MARKED_BLUE_TEXT_SELECTED;
            return TRANSITION_MARKED_BLUE_TEXT;
        }
        if (highlighted)
            return TRANSITION_TEXT_HIGHLIGHTED;
        if (selected)
            return TRANSITION_TEXT_SELECTED;
        return TRANSITION_TEXT;
    }

    /**
     * Subtracts light from each channel with a floor of 0, e.g. (40,0,45) minus 75 gives (0,0,0);
     * the result is built with the three-argument Color constructor, so it is always opaque.
     */
    public static Color darker(Color color, int light) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        return new Color(Math.max(r - light, 0), Math.max(g - light, 0), Math.max(b - light, 0));
    }

    /**
     * Adds light to each channel with a cap of 255, e.g. (230,150,160) plus 40 gives
     * (255,190,200); the result is always opaque.
     */
    public static Color brighter(Color color, int light) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        return new Color(Math.min(r + light, 255), Math.min(g + light, 255), Math.min(b + light, 255));
    }

    /**
     * Font for the "start" label and for transition labels.
     */
    Font font = new Font("Dialog", Font.PLAIN, 12); //$NON-NLS-1$

    /** States will be drawn with an <code>double</code> radius. */
    protected double stateRadius = 24; // one state is stateRadius*2 in size!
    /** The outer gradiant border of a state is <code>border</code> pixels wide */
    double border = stateRadius * 0.1;
    /** The extra border of accepting states is <code>acptBord</code> pixels wide */
    double acptBord = stateRadius * 0.2;
    /** The width of the selection border in pixels */
    double selBorder = border + acptBord + stateRadius * (2.0 / 30);
    /** The width of the labels inside states. */
    double MAX_LABEL_LENGTH = 2 * stateRadius - 2 * selBorder;
    /**
     * Using this angle the start symbols are painted around the
     * <code>State</code>.
     */
    double startNickAngle = Math.toRadians(0);
    /** The width of 'start' + the start symbol and distance between them. */
    double startMarkWidth = 74;
    /** Distance between the beginning of the start symbol and the state. */
    double smDist = 17; // 'nickel' on stick dist from 3D-start-mark
    /** Determines a kind of border around the 3D start symbol. */
    double nDepth = selBorder * 1.7;
    /**
     * The key angle, 'Grundwinkel' where one half (there are two halves) of the
     * surface of the start symbol (nickel on stick) can be defined with.
     */
    double nAngle = Math.toRadians(9);
    /** The other key angle... */
    double nAngleB = Math.toRadians(13);

    /** Depth of the tip of the start symbol's beveled surface. */
    double nDepth2 = stateRadius
    - stateRadius * Math.cos(nAngle) + stateRadius * Math.sin(nAngle) * 
    ( (stateRadius - border) * Math.cos(nAngleB) + nDepth - stateRadius ) / 
    ( (stateRadius - border) * Math.sin(nAngleB));
    
    /** Beveled surface. */
    double[] startSymbolCoords = new double[] {
    // translation must be done afterwards! (transform this start symbol)
    nDepth2, 0, // 0 -
    stateRadius - (stateRadius + 1) * Math.cos(nAngle), (stateRadius + 3) * Math.sin(nAngle), // 1..2
    -1, 0, // 3
    stateRadius - (stateRadius + 1) * Math.cos(nAngle), -(stateRadius + 3) * Math.sin(nAngle), // 4..5
    };

    /** Upper shadowed part. */
    double[] startSymbolCoordsUp = new double[] {
    // translation must be done afterwards! (transform this start symbol)
    nDepth, 0, // 0,
    stateRadius - (stateRadius - border) * Math.cos(nAngleB), -(stateRadius - border) * Math.sin(nAngleB), // 1..2
    stateRadius - stateRadius * Math.cos(nAngle), -stateRadius * Math.sin(nAngle), // 3..4
    0, 0, // 5
    };

    /** Lower, normal lit part. */
    double[] startSymbolCoordsDown = new double[] {
    // translation must be done afterwards! (transform this start symbol)
    nDepth, 0, // 0,
    stateRadius - (stateRadius - border) * Math.cos(nAngleB), (stateRadius - border) * Math.sin(nAngleB), // 1..2
    stateRadius - stateRadius * Math.cos(nAngle), stateRadius * Math.sin(nAngle), // 3..4
    0, 0, // 5
    };

    /**
     * Stroke width for transitions and for the start stub line.
     */
    float transWidth = 2.5f;
    BasicStroke transStroke = new BasicStroke(transWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    
    // Use this to draw the tooltip
    float toolTipWidth = 1.5f;
    /**
     * Outline stroke for the box that shows a state's whole label in markState.
     */
    BasicStroke toolTipStroke = new BasicStroke(toolTipWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    /**
     * Base width of the arrowhead drawn at a transition's end.
     */
    double HEADWIDTH = 10;
    /**
     * Size of the larger arrowhead path used as the transition's hit area in contains; it is never
     * filled.
     */
    double SENS_HEADWIDTH = 18;
    double SENS_HEADLENGTH = 18;

    /** Arrowhead that goes right to left. */
    double[] head = new double[] {
            0, -HEADLENGTH / 2, -HEADWIDTH / 2, HEADLENGTH / 2, HEADWIDTH / 2, HEADLENGTH / 2,
    };

    /** Larger (for sensitivity) arrowhead that goes right to left. */
    double[] sensHead = new double[] {
            0, -SENS_HEADLENGTH / 2, -SENS_HEADWIDTH / 2, SENS_HEADLENGTH / 2, SENS_HEADWIDTH / 2, SENS_HEADLENGTH / 2,
    };

    /**
     * Shared metrics cache; it stays null until markState shows a whole label or
     * drawTransitionLabel runs, and until then updateTransitionLabelBounds leaves bounds
     * unchanged.
     */
    FontMetrics fm = null;

    /**
     * Padding in pixels added on each side of a transition label's text.
     */
    double labelMargin = 3;
    /**
     * Arc width and height of the rounded label box.
     */
    double labelCorner = 14;
    /**
     * Per-channel lift used for label backgrounds and the start label box.
     */
    int labelBright = 55;

    /** Used to make a 'sky full of stars' ;-) */
    int[] stars;

    /**
     * Creates a renderer with no view attached.
     */
    public Component3DRenderer() {
        this(null);
    }

    /**
     * Stores the view in the inherited fsmView field.
     */
    public Component3DRenderer(FSMView fsmView) {
        this.fsmView = fsmView;
    }

    public String getKey() {
        return key;
    }

    /** Sets the state's <code>Radius</code> in pixels. */
    public void setStateRadius(double r) {
        // Only acptBord, selBorder and MAX_LABEL_LENGTH are recomputed; border and the
        // start-symbol arrays keep the values from the initial radius of 24. With r = 30: acptBord
        // = 6, selBorder = 2.4 + 6 + 2 = 10.4, MAX_LABEL_LENGTH = 60 - 20.8 = 39.2.
        this.stateRadius = r;
        acptBord = stateRadius * 0.2;
        selBorder = border + acptBord + stateRadius * (2.0 / 30);
        MAX_LABEL_LENGTH = 2 * stateRadius - 2 * selBorder;
    }

    public void setBackground(Color bgr) {
        // BGR is static, so this changes the background of every instance.
        this.BGR = bgr;
    }

    /**
     * Draws the graph background in BGR colour and with stars in it after
     * that.
     */
    public void drawBackground(int width, int height, Graphics2D g) {
        // The fill comes first so the stars land on top of it.
        g.setColor(BGR);
        g.fillRect(0, 0, width, height);
        stardust(width, height, g);
    }

    /**
     * Stars per pixel; an 800x600 canvas gets 480 stars, stored in 1440 ints.
     */
    double density = 0.001;

    /** Draws stars ob the background pixels. */
    protected void stardust(int w, int h, Graphics2D g) {
        // re-calc positions if dimension of Canvas changed:
        if (stars == null || stars.length != 3 * (int) (w * h * density)) {
            // Each star takes three ints: a grey level from 70 to 219, then x and y. The array is
            // rebuilt only when the star count changes, so the stars keep their places across
            // repaints.
            stars = new int[3 * (int) (w * h * density)];
            for (int i = 0; i < stars.length - 2; i += 3) {
                stars[i] = 70 + (int) (Math.random() * 150); // nicer in gray scale
                stars[i + 1] = (int) (Math.random() * w);
                stars[i + 2] = (int) (Math.random() * h);
            }
        }
        // A line whose two ends are the same point draws a single pixel.
        for (int i = 0; i < stars.length - 2; i += 3) {
            g.setColor(new Color(stars[i], stars[i], stars[i]));
            g.drawLine(stars[i + 1], stars[i + 2], stars[i + 1], stars[i + 2]);
        }
    }

    public Color getTextColor() {
        return TEXT;
    }

    /**
     * States are circles, so the angle does not affect the diameter.
     */
    public double getStateDiameter(double angle) {
        return stateRadius * 2;
    }

    /** Gets the <code>Rectangle</code> in which the <code>State</code> fits. */
    public Rectangle2D getStateBounds(State s) {
        // Starts from the square that encloses the disc.
        double x = s.centerX - stateRadius;
        double y = s.centerY - stateRadius;
        double width = 2 * stateRadius;
        double height = 2 * stateRadius;

        // A self-loop's coordinates are computed here, and its curve bounds are merged into the
        // square so the loop fits inside the result.
        Transition self = s.getSelfTransition();
        if (self != null) {
            calcTransitionCoords(self);
            Rectangle selfbounds = new CubicCurve2D.Double(self.fromX, self.fromY, self.ctrlFromX, self.ctrlFromY,
            self.ctrlToX, self.ctrlToY, self.toX, self.toY).getBounds();
            double maxX = Math.max(selfbounds.x + selfbounds.width, x + width);
            double maxY = Math.max(selfbounds.y + selfbounds.height, y + height);
            x = Math.min(selfbounds.x, x);
            y = Math.min(selfbounds.y, y);
            width = maxX - x;
            height = maxY - y;
        }
        // For a start state, the left edge moves to centerX - startMarkWidth if that is further
        // left; with centerX 100, radius 24 and width 74, x goes from 76 to 26 (dx = 50).
        if (s.isStart()) {
            // extend only to the left, where the start symbol is drawn
            double dx = x - Math.min(x, s.centerX - startMarkWidth);
            x -= dx;
            width += dx;
        }
        // Values are truncated, not rounded, e.g. 25.6 becomes 25.
        return new Rectangle2D.Double((int) x, (int) y, (int) width, (int) height);
    }

    public void drawState(State s, Graphics2D g) {
        
        // The ring and the centre use separate highlight flags, so a hover lights only the zone
        // under the mouse; the text colour follows the centre.
        Color borderCol = getStateColor(s.mark, s.SELECTED, s.HIGHLIGHT_BORDER);
        Color centerCol = getStateColor(s.mark, s.SELECTED, s.HIGHLIGHT_CENTER);
        Color txtCol = getStateTextColor(s.mark, s.SELECTED, s.HIGHLIGHT_CENTER);
        
        // Writes the disc's bounding square back into the state.
        s.x = s.centerX - stateRadius;
        s.y = s.centerY - stateRadius;
        s.width = 2 * stateRadius;
        s.height = 2 * stateRadius;

        // convenience - we will use our gradiants often:
        GradientPaint bordGrad1 = new GradientPaint((float) s.x, (float) s.y, brighter(borderCol, LIGHT), (float) (s.x + s.width), (float) (s.y + s.height), darker(borderCol, LIGHT));
        // bordGrad1 runs light to dark from top-left to bottom-right and bordGrad2 runs the other
        // way; alternating them gives the raised and sunken rings.
        GradientPaint bordGrad2 = new GradientPaint((float) s.x, (float) s.y, darker(borderCol, LIGHT), (float) (s.x + s.width), (float) (s.y + s.height), brighter(borderCol, LIGHT));
        GradientPaint centGrad = new GradientPaint((float) s.x, (float) s.y, darker(centerCol, LIGHT), (float) (s.x + s.width), (float) (s.y + s.height), brighter(centerCol, LIGHT));

        // 1. the surrounding 'ball'
        g.setPaint(bordGrad1);
        // The outer ball; later fills paint over its middle and leave a rim.
        g.fill(new Ellipse2D.Double(s.x, s.y, s.width, s.height));

        // 2(a). The border rings of an accepting state
        if (s.isAccepting()) {
            // Four alternating rings inset by border plus 0, 1/3, 2/3 and all of acptBord; with
            // the defaults the insets are 2.4, 4.0, 5.6 and 7.2, and the centre disc at 8.8 covers
            // the rest.
            g.setPaint(bordGrad1);
            g.fill(new Ellipse2D.Double((s.x + border), (s.y + border), (s.width - 2 * border), (s.height - 2 * border)));
            g.setPaint(bordGrad2);
            g.fill(new Ellipse2D.Double((s.x + border + acptBord * (1.0 / 3)), (s.y + border + acptBord * (1.0 / 3)), (s.width - 2 * (border + acptBord * (1.0 / 3))), (s.height - 2 * (border + acptBord * (1.0 / 3)))));
            g.setPaint(bordGrad1);
            g.fill(new Ellipse2D.Double((s.x + border + acptBord * (2.0 / 3)), (s.y + border + acptBord * (2.0 / 3)), (s.width - 2 * (border + acptBord * (2.0 / 3))), (s.height - 2 * (border + acptBord * (2.0 / 3)))));
            g.setPaint(bordGrad2);
            g.fill(new Ellipse2D.Double((s.x + border + acptBord), (s.y + border + acptBord), (s.width - 2 * (border + acptBord)), (s.height - 2 * (border + acptBord))));
        } else { 
            // 2(b). The inner part of the border
            g.setPaint(bordGrad2);
            // A single sunken disc inset by border; only the band between border and selBorder
            // stays visible.
            g.fill(new Ellipse2D.Double((s.x + border), (s.y + border), (s.width - 2 * border), (s.height - 2 * border)));
        }

        // 3. The center of the state
        g.setPaint(centGrad);
        // The centre disc is inset by selBorder (8.8 by default), the same radius that onMouseOver
        // uses to tell centre from ring.
        g.fill(new Ellipse2D.Double((s.x + selBorder), (s.y + selBorder), (s.width - 2 * selBorder), (s.height - 2 * selBorder)));

        // 4. The start symbol
        if (s.isStart()) {
            // A. make the polygons where the shadow will appear:
            AffineTransform at = new AffineTransform();
            // Moves the origin to the state's edge point at startNickAngle (the leftmost point at
            // angle 0) and rotates by that angle, because the symbol arrays are relative to that
            // point.
            at.translate(s.centerX - (stateRadius * Math.cos(startNickAngle)),
                    s.centerY - (stateRadius * Math.sin(startNickAngle)));
            at.rotate(startNickAngle);
            // The arrays interleave x and y, so length >> 1 is the number of points passed to
            // transform.
            float[] res = new float[startSymbolCoords.length];
            float[] resUp = new float[startSymbolCoordsUp.length];
            float[] resDown = new float[startSymbolCoordsDown.length];
            at.transform(startSymbolCoords, 0, res, 0, startSymbolCoords.length >> 1);
            at.transform(startSymbolCoordsUp, 0, resUp, 0, startSymbolCoordsUp.length >> 1);
            at.transform(startSymbolCoordsDown, 0, resDown, 0, startSymbolCoordsDown.length >> 1);
            // B. draw those polygons
            g.setPaint(bordGrad2);
            // The shadowed upper half goes first and the lit lower half second, then the middle
            // polygon is filled with the background colour to cut the notch; in any other order
            // the notch would be painted over.
            g.fill(makePath(resUp));
            g.setPaint(bordGrad1);
            g.fill(makePath(resDown));
            g.setPaint(BGR); // background colour: paint out the symbol
            g.fill(makePath(res));
            // C. make the line the 'nickel' will be tipped on:
            at.translate(-2, 0);
            at.transform(startSymbolCoords, 0, res, 0, startSymbolCoords.length >> 1);
            // D. paint that line
            g.setColor(TRANSITION);
            g.fill(makePath(res));
            // --- end painting start symbol ---
        }

        // The label fit is measured once per state and cached; it runs again only when the state
        // has no font size for this renderer or no font.
        Font backup = g.getFont();
        FontMetrics metrics = g.getFontMetrics();
        if (s.getFontSize(this) == null || s.getFont() == null) {

            // Starts from g's current font size, not from the font field.
            String visibleLabel = s.label;
            float fsize = g.getFont().getSize();
            // first: make font smaller
            while (metrics.stringWidth(visibleLabel) > MAX_LABEL_LENGTH && fsize > 6) {
                fsize = (float) (fsize * 0.9);
                g.setFont(g.getFont().deriveFont(fsize));
                metrics = g.getFontMetrics();
            }
            // second: cut the label if it is still too long
            while (metrics.stringWidth(visibleLabel) > MAX_LABEL_LENGTH) {
                visibleLabel = visibleLabel.substring(0, visibleLabel.length() - 1);
            }
            // Integer division: a 31 px label gives an x offset of 15, and an ascent of 12 gives a
            // y offset of 4 below the centre.
            s.labelOffsX = metrics.stringWidth(visibleLabel) / 2;
            s.labelOffsY = metrics.getAscent() / 3;

            // now save all results...
            s.setFontSize(this, fsize);
            s.setVisibleLabel(visibleLabel);
            s.setFont(g.getFont().deriveFont(s.getFontSize(this).floatValue()));
        }

        // Draws with the cached font and then puts g's original font back, so the caller's font is
        // unchanged.
        g.setFont(s.getFont());
        metrics = g.getFontMetrics();
        g.setPaint(txtCol);
        g.drawString(s.getVisibleLabel(), (float) (s.centerX - s.labelOffsX), (float) (s.centerY + s.labelOffsY));
        g.setFont(backup);

    }

    /**
     * Draws the start stub and its label, and the box with the full label, above the states drawn
     * by drawState.
     */
    public void markState(State s, Graphics2D g) {
        if (s != null && s.isStart()) {
            g.setFont(font);
            FontMetrics metrics = g.getFontMetrics();
            // Recomputed from the measured "start" width, and getStateBounds reads it; until the
            // first markState the initial value 74 is used.
            startMarkWidth = stateRadius * Math.cos(startNickAngle) + smDist
                    + metrics.stringWidth(ComponentRenderer.START);
            g.setStroke(transStroke);
            g.setColor(TRANSITION);
            // The stub runs from smDist + 2 px left of the state's left edge up to that edge.
            g.draw(new Line2D.Double((s.centerX - stateRadius * Math.cos(startNickAngle) - smDist) - 2, s.centerY,
                    s.centerX - stateRadius * Math.cos(startNickAngle), s.centerY));
            g
                    .setColor(brighter(TRANSITION, labelBright));
            // The label box sits directly left of the stub, its top ascent*0.7 above the centre
            // line, with corner arcs of 7.
            g.fill(new RoundRectangle2D.Double(s.centerX - stateRadius * Math.cos(startNickAngle) - smDist
                    - metrics.stringWidth(ComponentRenderer.START),
                    s.centerY - stateRadius * Math.sin(startNickAngle) - metrics.getAscent() * 0.7, metrics
                    .stringWidth(ComponentRenderer.START), metrics.getAscent() + metrics.getDescent(), 7, 7));
            g.setColor(TRANSITION_TEXT);
            g.drawString(ComponentRenderer.START, (int) (s.centerX - stateRadius * Math.cos(startNickAngle) - smDist
                    - metrics.stringWidth(ComponentRenderer.START)), (int) (s.centerY - stateRadius
                    * Math.sin(startNickAngle) + +metrics.getAscent() / 3));
        }
        // Shown only when the mouse is over the centre (set in onMouseOver) and the label was cut
        // or its font shrunk below 8; getFontSize must already be set, so drawState has to run for
        // the state first.
        if (s.SHOW_WHOLE_LABEL
                && (s.getVisibleLabel().length() != s.getLabel().length() || s.getFontSize(this).floatValue() < 8)) {
            // Measured with g's current font (the font field if the start branch ran) and cached
            // in fm, which transition labels then reuse.
            fm = g.getFontMetrics();
            // The box is filled in the unhighlighted colour and outlined in the highlighted one.
            g.setColor(getStateColor(s.mark, s.SELECTED, false));
            g.fill(s.getWholeLabelBounds(fm));
            g.setColor(getStateColor(s.mark, s.SELECTED, true));
            g.setStroke(toolTipStroke);
            g.draw(s.getWholeLabelBounds(fm));
            g.setColor(STATE_TEXT);
            g.drawString(s.getLabel(), (float) (s.centerX - fm.stringWidth(s.getLabel()) / 2), (float) (s.centerY + (fm
                    .getAscent() / 3)));
        }
    }

    public void drawTransition(Transition t, Graphics2D g) {
        // Fills in the end points, control points and angleHead that the arrowhead and curve use.
        calcTransitionCoords(t);
        g.setStroke(transStroke);
        g.setPaint(getTransitionColor(t.mark, t.SELECTED, t.HIGHLIGHTED));
        // Arrowhead
        AffineTransform at = new AffineTransform();
        // Places the arrowhead at the end point and turns it by PI - angleHead to match the
        // curve's direction.
        at.translate(t.toX, t.toY);
        at.rotate(Math.PI - t.angleHead);
        float[] headtf = new float[head.length];
        at.transform(head, 0, headtf, 0, head.length >> 1);
        // Both paths are stored on the transition; contains(Transition) tests the larger one.
        t.headGP = makePath(headtf);
        float[] sensHeadtf = new float[sensHead.length];
        at.transform(sensHead, 0, sensHeadtf, 0, sensHead.length >> 1);
        t.sensHeadGP = makePath(sensHeadtf);
        // draw the calculated transition
        if (t.type == Transition.CUBIC) {
            g.draw(new CubicCurve2D.Double(t.fromX, t.fromY, t.ctrlFromX, t.ctrlFromY, t.ctrlToX, t.ctrlToY, t.toX, t.toY));
            g.fill(t.headGP);
        } else if (t.type == Transition.QUAD) {
            g.draw(new QuadCurve2D.Double(t.fromX, t.fromY, t.ctrlFromX, t.ctrlFromY, t.toX, t.toY));
            g.fill(t.headGP);
        } else if (t.type == Transition.LINE) {
            g.draw(new Line2D.Double(t.fromX, t.fromY, t.toX, t.toY));
            g.fill(t.headGP);
        }
    }

    /**
     * Draws nothing.
     */
    public void drawTransitionLabelQuick(TransitionLabel tl, Graphics2D g) {
    }

    public void drawTransitionLabel(TransitionLabel tl, Graphics2D g) {
        // The font is set before fm is read, so a first-time cache holds this font's metrics.
        g.setFont(font);
        if (fm == null)
            fm = g.getFontMetrics();

        // If the label string stays null, nothing is drawn and the bounds keep their old values.
        tl.updateLabelString();

        if (tl.labelString != null) {
            // Coordinates come first because the bounds are built around tl.x and tl.y.
            calcTransitionLabelCoords(tl);
            updateTransitionLabelBounds(tl);
            g.setPaint(getTransitionLabelColor(tl.fat.mark, tl.fat.SELECTED, tl.fat.HIGHLIGHTED));
            g.fill(new RoundRectangle2D.Double(tl.bounds.x, tl.bounds.y, tl.bounds.width, tl.bounds.height,
                    labelCorner, labelCorner));
            g.setColor(getTransitionTextColor(tl.fat.mark, tl.fat.SELECTED, tl.fat.HIGHLIGHTED));
            // Text is centred on tl.x with a 0.47 px nudge, and its baseline sits 0.4 of the
            // ascent below tl.y.
            g.drawString(tl.labelString, (float) (tl.x - (fm.stringWidth(tl.labelString) * 0.5) + 0.47),
                    (float) (tl.y + (fm.getAscent() * 0.4)));
        }
    }

    /**
     * Sorts the distance into three zones: centre (under stateRadius - selBorder, 15.2 by
     * default), ring (under stateRadius) and outside; a point at distance 20 falls in the ring.
     * Returns true only when the zone's highlight flag turns on, and outside the disc only
     * SHOW_WHOLE_LABEL is cleared, not the highlight flags.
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
        } else if (dist < stateRadius) {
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
     * Uses a strict comparison, so a point exactly at stateRadius is outside.
     */
    public boolean contains(State s, double x, double y) {
        double dx = x - s.centerX;
        double dy = y - s.centerY;

        if (Math.sqrt(dx * dx + dy * dy) < stateRadius) {
            return true;
        }
        return false;
    }

    public void onMouseOver(Transition t, double x, double y) {
    }

    /**
     * Tests the enlarged arrowhead path from drawTransition, so this transition must have been
     * drawn first.
     */
    public boolean contains(Transition t, double x, double y) {
        return t.sensHeadGP.contains(x, y);
    }

    public void onMouseOver(TransitionLabel tl, double x, double y) {
    }

    public boolean contains(TransitionLabel tl, double x, double y) {
        // The point is truncated to ints before the test.
        return tl.bounds.contains((int) x, (int) y);
    }

    /**
     * Integer halves centre the box; for text 30 px wide with ascent 12 at (100,50): x = 100 - 15
     * - 3 = 82, y = 50 - 6 - 3 = 41, width 36, height 18.
     */
    protected void updateTransitionLabelBounds(TransitionLabel tl) {
        if (tl.labelString != null && fm != null) {
            tl.bounds.x = tl.x - (fm.stringWidth(tl.labelString) / 2) - labelMargin;
            tl.bounds.y = tl.y - (fm.getAscent() / 2) - labelMargin;
            tl.bounds.width = fm.stringWidth(tl.labelString) + 2 * labelMargin;
            tl.bounds.height = fm.getAscent() + 2 * labelMargin;
        }
    }

    /**
     * No horizontal shift, so labels stay at their calculated position.
     */
    protected double getAdjustX(TransitionLabel tl, double adjustAngle) {
        return 0;
    }

    /**
     * No vertical shift either.
     */
    protected double getAdjustY(TransitionLabel tl, double adjustAngle) {
        return 0;
    }

}
