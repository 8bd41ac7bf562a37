/*
 * A Swing component that holds the view-side data for one automaton state. The constructor copies
 * the label text, the accepting and start flags and the center position from an FSMStateInterface.
 * After that, the setters alone keep these fields in step with the model. The lists of incoming
 * and outgoing Transition objects are read by hasTransitionTo and getSelfTransition, and the
 * Transition constructor uses hasTransitionTo to choose its curve type. Per-renderer font sizes
 * are cached against the current label, and setLabel drops them.
 */
package ch.ethz.exorciser.fsmgui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JComponent;

/**
 * Represents a state of a FAS.
 */
public class State extends JComponent {
    /**
     * Plain display flags. Nothing in this class changes them except their setters, so whoever
     * draws or selects states must set and clear them.
     */
    boolean HIGHLIGHT_CENTER = false;
    boolean HIGHLIGHT_BORDER = false;
    boolean SELECTED = false;

    /**
     * Starts as ComponentRenderer.MARK_NOT_MARKED, and setMark may replace it with any object,
     * including null.
     */
    public Object mark = ComponentRenderer.MARK_NOT_MARKED; // reference to a
                                                            // mark
    boolean ACCEPTING = false;
    /**
     * ACCEPTING and START are copied from the model once, in the constructor. Later model changes
     * reach this view only through setAccepting and setStart.
     */
    boolean START = false;

    /**
     * State labels are used internally e.g., for copy, paste and state drag and
     * drop.
     */
    String label;

    /**
     * Label that is shown in the view.
     */
    String visibleLabel;

    Shape labelShape;

    float labelOffsX;
    float labelOffsY;
    public FSMStateInterface model; // reference to model state
    /**
     * Maps each ComponentRenderer instance to a boxed Float size. setLabel clears it because the
     * sizes were worked out for the old text, so getFontSize returns null until a renderer stores
     * a size again.
     */
    Hashtable fontSizes = new Hashtable();
    /**
     * Outgoing transitions are held in insertion order. Lookups here scan them linearly and
     * compare the target by reference, and add does not stop duplicates.
     */
    public List outTransitions = new ArrayList(); // list of all transitions TAKING OFF
                                                  // from this state
    public List inTransitions = new ArrayList(); // list of all transitions GOING
                                                 // TO this state

    // positions and dimensions of the state
    double centerX; // one position for the text
    /**
     * centerX and centerY are the state's position. They start from the model's getX/getY, are
     * changed only by setCenter, and grab and getWholeLabelBounds measure from them.
     */
    double centerY; // one position for the text
    double x; 
    double y;
    double width;
    double height;

    // this variable helps keeping relative position of the mouse click
    // and the state
    double mouseRefX;
    /**
     * mouseRefX and mouseRefY hold the offset from the center to the point where the state was
     * grabbed. release sets them back to zero.
     */
    double mouseRefY;

    // this is a state property to show only a part of its label, if
    // the label is too long
    boolean SHOW_WHOLE_LABEL = false;

    /**
     * This field shadows JComponent's font. setFont and getFont below override the inherited
     * methods and read and write only this field.
     */
    private Font font; // current font of the state's label in the view

    /**
     * Creates a new instance of State.
     * 
     * @param s
     *            model state
     */
    public State(FSMStateInterface s) {
        // getLabel() on the model must return a non-null object, because its toString() becomes
        // the internal label.
        model = s;
        label = s.getLabel().toString();
        setAccepting(s.isAccepting());
        setStart(s.isStartState());
        centerX = s.getX();
        centerY = s.getY();
    }

    /**
     * Checks whether this state has a transition to given state.
     * 
     * @param s
     *            State we want to check for transitions.
     */
    boolean hasTransitionTo(State s) {
        // Returns at the first outgoing transition whose target is the same State instance as s.
        // An empty list gives false.
        for (int i = 0; i < outTransitions.size(); i++)
            if (((Transition) outTransitions.get(i)).to == s)
                return true;
        return false;
    }

    /**
     * Sets highlighted of border.
     * 
     * @param h
     *            New highlighted status.
     */
    public void setBorderHighlighted(boolean h) {
        HIGHLIGHT_BORDER = h;
    }

    /**
     * Returns highlighted status of border.
     */
    public boolean isBorderHighlighted() {
        return HIGHLIGHT_BORDER;
    }

    /**
     * Sets highlighted of center text.
     * 
     * @param h
     *            New highlighted status.
     */
    public void setCenterHighlighted(boolean h) {
        HIGHLIGHT_CENTER = h;
    }

    /**
     * Returns highlighted status of center text.
     */
    public boolean isCenterHighlighted() {
        return HIGHLIGHT_CENTER;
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
     * Returns selected status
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

    public void setAccepting(boolean accept) {
        ACCEPTING = accept;
    }

    public boolean isAccepting() {
        return ACCEPTING;
    }

    public void setStart(boolean start) {
        START = start;
    }

    public boolean isStart() {
        return START;
    }

    /**
     * Sets label.
     * 
     * @param label
     *            Label.
     */
    public void setLabel(Object label) {
        // The label is stored as text. A null argument throws NullPointerException before the
        // font-size cache is cleared.
        this.label = label.toString();
        fontSizes.clear();
    }

    /**
     * Returns label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets visible label.
     * 
     * @param label
     *            Label.
     */
    public void setVisibleLabel(String label) {
        visibleLabel = label;
    }

    /**
     * Returns visible label.
     */
    public String getVisibleLabel() {
        return visibleLabel;
    }

    /**
     * Sets size of font which is used for the label by given renderer.
     * 
     * @param renderer
     *            Renderer which is used for the given label.
     * @param size
     *            Font size.
     */
    public void setFontSize(ComponentRenderer renderer, float size) {
        // Replaces any size already stored for this renderer. Hashtable rejects a null renderer
        // key with NullPointerException.
        fontSizes.put(renderer, new Float(size));
    }

    /**
     * Returns size of font which is used for the label by given renderer.
     * 
     * @param renderer
     *            Renderer which is used for the given label.
     */
    public Float getFontSize(ComponentRenderer renderer) {
        return (Float) fontSizes.get(renderer);
    }

    /**
     * Sets Font.
     * 
     * @param font
     *            Font.
     */
    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * Returns Font.
     */
    public Font getFont() {
        return font;
    }

    /**
     * Returns the whole label area.
     */
    public Rectangle getWholeLabelBounds(FontMetrics fm) {
        // The label is centered on the state and padded by 3 pixels on each side. The halvings use
        // integer division. Example: centerX 100, text width 41 and height 14 give x = (int)(100 -
        // 20) - 3 = 77, width 47, height 14, and y = (int)(centerY - 7).
        return new Rectangle((int) (centerX - fm.stringWidth(getLabel()) / 2) - 3,
                (int) (centerY - fm.getHeight() / 2),
                fm.stringWidth(getLabel()) + 6, fm.getHeight());
    }

    /**
     * Prepares grabbing by saving x and y of dragging mouse.
     */
    public void grab(double x_, double y_) {
        // State is grabbed, so we give
        // x_ and y_ as reference for later movement of the state
        // x_ current mouse position
        mouseRefX = x_ - centerX;
        // The grab point is kept relative to the center, so a caller can later place the center at
        // mouse minus this offset and the clicked spot stays under the cursor. Example: center
        // (100, 50) grabbed at (110, 45) stores (10, -5).
        mouseRefY = y_ - centerY;
    }

    /**
     * Releases a grabbed state.
     */
    public void release() {
        mouseRefX = 0;
        mouseRefY = 0;
    }

    /** Returns reference x for mouse movements */
    public double getMouseRefX() {
        return mouseRefX;
    }

    /** Returns reference y for mouse movements */
    public double getMouseRefY() {
        return mouseRefY;
    }

    /** Adds a transition which goes from this state to other state */
    public void addOutTransition(Transition fat) {
        // No duplicate check. removeOutTransition and removeInTransition remove only the first
        // element equal to the argument.
        outTransitions.add(fat);
    }

    /** Removes a transition which goes from this state to other state */
    public void removeOutTransition(Transition fat) {
        outTransitions.remove(fat);
    }

    /** Adds a transition which goes from another state to this state */
    public void addInTransition(Transition fat) {
        inTransitions.add(fat);
    }

    /** Removes a transition which goes from another state to this state */
    public void removeInTransition(Transition fat) {
        inTransitions.remove(fat);
    }

    /**
     * Sets the center position
     */
    public void setCenter(double x, double y) {
        // Only the center fields change. Endpoint fields stored on attached Transition objects are
        // not touched here.
        centerX = x;
        centerY = y;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    /** Returns the transition of this state to itself, or null if there is none */
    public Transition getSelfTransition() {
        Transition currTrans;
        // Finds a self-loop by checking whether an outgoing transition's target is this very
        // instance. The first match wins, and null is returned when there is none.
        for (int i = 0; i < outTransitions.size(); i++) {
            currTrans = (Transition) outTransitions.get(i);
            if (currTrans.to == this)
                return currTrans;
        }
        return null;
    }
}
