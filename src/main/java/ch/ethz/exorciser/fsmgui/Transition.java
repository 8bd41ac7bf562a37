/*
 * Holds the geometry and display flags of one arrow between two State views, plus a
 * TransitionLabel with its inputs. The curve type is fixed at construction. A self-loop becomes a
 * cubic curve, a transition whose target already points back becomes a quadratic curve, and any
 * other transition becomes a straight line. getCurve builds a new Shape from the endpoint and
 * control-point fields, which this class never sets itself apart from the end point through setTo.
 * The package-private constructor makes a transition with no target yet, whose end can be moved
 * with setTo and attached later with setToState.
 */
package ch.ethz.exorciser.fsmgui;

import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;

/**
 * This class represents a transition between two states. Its label can hold
 * several inputs.
 */
public class Transition {
    // Type constants
    public static int LINE = 1;
    /**
     * The type constants are public static but not final, so anything can reassign them, and the
     * comparisons in getCurve use their current values.
     */
    public static int QUAD = 2;
    public static int CUBIC = 3;

    /**
     * Chosen only in the constructors. setToState does not recompute it.
     */
    int type;
    boolean HIGHLIGHTED = false;
    boolean SELECTED = false;
    public Object mark = ComponentRenderer.MARK_NOT_MARKED; // reference to a
    // mark
    public TransitionLabel label;
    public State from;
    public State to;
    /**
     * The endpoint coordinates read by getCurve. The control points are used only for the CUBIC
     * (both) and QUAD (the from pair) types.
     */
    double fromX;
    double fromY;
    double toX;
    double toY;

    // these vars are the control points for quadratic and cubic curves.
    // if type is line, they won't be used
    double ctrlFromX;
    double ctrlFromY;
    double ctrlToX;
    double ctrlToY;

    double angle; // angle of the line from one point to the other
    double angleHead; // angle of the head (to calculate if a click was on the
    // head)

    /*
     * paths for the arrow head, kept allocated here
     */
    GeneralPath headGP = new GeneralPath(GeneralPath.WIND_NON_ZERO, 4);

    GeneralPath sensHeadGP = new GeneralPath(GeneralPath.WIND_NON_ZERO, 4);

    /**
     * No target yet: to stays null and the end point starts at the source state's center, so the
     * line has zero length until setTo moves it.
     */
    Transition(State from, Object input) {
        this.label = new TransitionLabel(this, input);
        this.from = from;
        toX = from.getCenterX();
        toY = from.getCenterY();
        type = LINE;
    }

    /**
     * Creates an instance of an transition object.
     * 
     * @param from
     *            State from where the transition starts.
     * @param to
     *            State where the transition ends.
     */
    public Transition(State from, State to, Object input) {
        this.label = new TransitionLabel(this, input);
        this.from = from;
        this.to = to;

        // The self-loop test comes first. The QUAD choice uses only the reverse transitions that
        // exist at this moment, and an existing reverse transition keeps its own type.
        if (from == to) {
            type = CUBIC;
        } else if (to.hasTransitionTo(from)) {
            type = QUAD;
        } else {
            type = LINE;
        }
    }

    /**
     * Sets highlighted.
     * 
     * @param h
     *            New highlighted status.
     */
    public void setHighlighted(boolean h) {
        HIGHLIGHTED = h;
    }

    /**
     * Returns highlighted status.
     */
    public boolean isHighlighted() {
        return HIGHLIGHTED;
    }

    /**
     * Sets selected.
     * 
     * @param s
     *            New selected status.
     */
    public void setSelected(boolean s) {
        SELECTED = s;
    }

    /**
     * Returns selected status.
     */
    public boolean isSelected() {
        return SELECTED;
    }

    public void setMark(Object mark) {
        this.mark = mark;
    }

    public Object getMark() {
        return mark;
    }

    /**
     * Set the end point of this transition
     */
    public void setTo(double x, double y) {
        toX = x;
        toY = y;
    }

    /**
     * Sets the to state of the transition
     */
    public void setToState(State fas) {
        this.to = fas;
    }

    /**
     * @return The shape of this transition, as a line or Bezier curve.
     */
    public Shape getCurve() {
        if (type == CUBIC) {
            return new CubicCurve2D.Double(fromX, fromY, ctrlFromX,
                    ctrlFromY, ctrlToX, ctrlToY, toX, toY);
        } else if (type == QUAD) {
            return new QuadCurve2D.Double(fromX, fromY, ctrlFromX,
                    ctrlFromY, toX, toY);
        } else if (type == LINE) {
            return new Line2D.Double(fromX, fromY, toX, toY);
        } else {
            // A type outside the three constants gives a zero-length line at the origin instead of
            // null.
            return new Line2D.Double(0, 0, 0, 0);
        }
    }
}
