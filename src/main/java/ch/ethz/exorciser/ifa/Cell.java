/*
 * Draws one cell of a state/input grid as a rounded box whose label lists the states reached from
 * the cell's state on its input. Appearance flags (selected, referred, active, accepting, start)
 * are each kept as 0 or 1; fill colour is looked up from the first three and border colour from
 * selected and referred, while accepting adds an inner outline and start a wider border. The
 * static blocks precompute every colour by blending tints into a grey base.
 */
package ch.ethz.exorciser.ifa;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class Cell {

    /**
     * Bit flags for setAppearance and setTempAppearance; SELECTED, REFERRED and ACTIVE also equal
     * their weights in the colour index.
     */
    static final int NEUTRAL = 0;
    static final int SELECTED = 1;
    static final int REFERRED = 2;
    static final int ACTIVE = 4;
    static final int ACCEPTING = 8;
    static final int START = 16;
    public int selected = NEUTRAL;
    public int referred = NEUTRAL;
    public int accepting = NEUTRAL;
    public int start = NEUTRAL;
    public int active = NEUTRAL;

    public State state;
    public Character input;

    static Insets insets = new Insets(9, 14, 9, 14);
    static int height;
    int grabOffsX;
    int grabOffsY;

    static int roundness = 14;

    String refString = "";
    Rectangle2D refStringBounds = new Rectangle2D.Double();
    /**
     * The height comes from the static height at the moment the cell is created; setRect sets the
     * real frame later.
     */
    RoundRectangle2D rect = new RoundRectangle2D.Double(0, 0, 1, height, roundness, roundness);
    static BasicStroke narrowStroke = new BasicStroke((float) 1.6, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    static BasicStroke wideStroke = new BasicStroke((float) 2.4, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    // indexed by selected + 2 * referred + 4 * active, each flag being 0 or 1
    static Color[] boxCols = new Color[8];
    static Color[] borderCols = new Color[16];

    /**
     * RGB targets blended into base colours by addTint.
     */
    static int[] selectTint = {120, 220, 120};
    static int[] referredTint = {125, 165, 250};
    static int[] acceptTint = {250, 200, 200};

    static {
        double sel = 0.7;
        double ref = 0.7;
        double accpt = 0.5;
        boxCols[NEUTRAL] = new Color(220, 220, 220);
        boxCols[SELECTED] = addTint(boxCols[NEUTRAL], selectTint, sel);
        boxCols[REFERRED] = addTint(boxCols[NEUTRAL], referredTint, ref);
        boxCols[REFERRED + SELECTED] = addTint(boxCols[REFERRED], selectTint, sel);
        boxCols[ACTIVE + NEUTRAL] = addTint(boxCols[NEUTRAL], acceptTint, accpt);
        boxCols[ACTIVE + SELECTED] = addTint(boxCols[SELECTED], acceptTint, accpt);
        boxCols[ACTIVE + REFERRED] = addTint(boxCols[REFERRED], acceptTint, accpt);
        boxCols[ACTIVE + REFERRED + SELECTED] = addTint(boxCols[REFERRED + SELECTED], acceptTint, accpt);
    }

    /**
     * Linear blend per channel, amount capped at 1; for the neutral grey 220 with selectTint at
     * 0.7, red is 220 * 0.3 + 120 * 0.7 = 150, giving (150, 220, 150).
     */
    static Color addTint(Color color, int[] tint, double amount) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        if (amount > 1) {
            amount = 1;
        }
        return new Color((int) (r * (1 - amount) + amount * tint[0]), (int) (g * (1 - amount) + amount * tint[1]), (int) (b * (1 - amount) + amount * tint[2]));

    }

    static {
        // Border colours use only indices 0 to 3; a referred but unselected cell keeps the neutral
        // border.
        double ref = 0.4;
        double sel = 0.4;
        double accpt = 0.7;
        borderCols[NEUTRAL] = new Color(90, 100, 110);
        borderCols[SELECTED] = addTint(borderCols[NEUTRAL], selectTint, sel);
        borderCols[REFERRED] = borderCols[NEUTRAL];
        borderCols[REFERRED + SELECTED] = addTint(borderCols[SELECTED], referredTint, ref);
    }

    public Cell(State state, Character input) {
        this.state = state;
        this.input = input;
    }

    /**
     * Sets selected, referred and active exactly from flags, clearing those not given, while
     * accepting and start are left as they are.
     */
    public void setTempAppearance(int flags) {
        if ((flags & SELECTED) > 0) {
            selected = 1;
        } else {
            selected = NEUTRAL;
        }
        if ((flags & REFERRED) > 0) {
            referred = 1;
        } else {
            referred = NEUTRAL;
        }
        if ((flags & ACTIVE) > 0) {
            active = 1;
        } else {
            active = NEUTRAL;
        }
    }

    public void setAppearance(int flags) {
        // Only NEUTRAL clears all flags; any other value just turns on the given flags and never
        // turns one off.
        if (flags == NEUTRAL) {
            selected = referred = accepting = start = active = NEUTRAL;
        }
        if ((flags & SELECTED) > 0) {
            selected = 1;
        }
        if ((flags & REFERRED) > 0) {
            referred = 1;
        }
        if ((flags & ACCEPTING) > 0) {
            accepting = 1;
        }
        if ((flags & START) > 0) {
            start = 1;
        }
        if ((flags & ACTIVE) > 0) {
            active = 1;
        }
    }

    public void setSelected(boolean b) {
        if (b) {
            selected = 1;
        } else {
            selected = NEUTRAL;
        }
    }

    public void setReferred(boolean b) {
        if (b) {
            referred = 1;
        } else {
            referred = NEUTRAL;
        }
    }

    public void setAccepting(boolean b) {
        if (b) {
            accepting = 1;
        } else {
            accepting = NEUTRAL;
        }
    }

    public void setStart(boolean b) {
        if (b) {
            start = 1;
        } else {
            start = NEUTRAL;
        }
    }

    public void setActive(boolean b) {
        if (b) {
            active = 1;
        } else {
            active = NEUTRAL;
        }
    }

    public void setRect(int x, int y, int w, int h) {
        rect.setFrame(x, y, w, h);
    }

    /**
     * Joins the labels of the next states on this input with ", ", in the order
     * MatrixPanel.orderStates returns them; no next states gives an empty string.
     */
    public String getRefString() {
        refString = "";
        State[] refs = MatrixPanel.orderStates(state.getNextStateSet(input));
        if (refs.length > 0) {
            refString = (String) refs[0].getLabel();
        }
        for (int i = 1; i < refs.length; i++) {
            refString = refString + ", " + refs[i].getLabel();
        }
        return refString;
    }

    public static Color getBoxColor(int selected, int referred, int active) {
        return boxCols[selected + referred * 2 + active * 4];
    }

    public void paint(Graphics2D g) {
        g.setColor(boxCols[selected + referred * 2 + active * 4]);
        g.fill(rect);
        g.setColor(borderCols[selected + referred * 2]);
        // The start cell gets a wider border, and the stroke is set back to the narrow one
        // afterwards.
        if (start == 1) {
            g.setStroke(wideStroke);
        }
        g.draw(rect);
        if (start == 1) {
            g.setStroke(narrowStroke);
        }
        if (accepting == 1) {
            // Accepting cells get a second outline inset by 3 pixels on each side, with a corner
            // radius 6 smaller.
            g.draw(new RoundRectangle2D.Double(rect.getX() + 3, rect.getY() + 3, rect.getWidth() - 6, rect.getHeight() - 6, roundness - 6, roundness - 6));
        }
        g.setColor(Color.black);
        // The text's baseline sits at the top inset plus the font ascent, so its top aligns with
        // the inset.
        g.drawString(getRefString(), (int) (rect.getX() + insets.left), (int) (rect.getY() + insets.top + g.getFontMetrics().getAscent()));
    }

    public boolean contains(int x, int y) {
        return rect.contains(x, y);
    }

    public void grab(int x, int y) {
        // Stores where the press point lies relative to the cell's top-left corner.
        grabOffsX = (int) (x - rect.getX());
        grabOffsY = (int) (y - rect.getY());
    }
}
