/*
 * Keeps the distinct inputs written on one transition and a cached text built from them. Every
 * change that goes through addInput or removeInput rebuilds labelString as the inputs' texts
 * sorted and joined with "|". clear sets it to null. The bulk operations merge, subtract or
 * replace inputs by calling addInput and removeInput one input at a time, and setInputs parses a
 * "|"-separated string. Rendering hints and the two bounds rectangles are carried here for drawing
 * code.
 */
package ch.ethz.exorciser.fsmgui;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A label that lives on a transition.
 * 
 */
public class TransitionLabel {
    /**
     * The transition this label belongs to.
     */
    Transition fat;

    /**
     * Kept in insertion order. addInput lets in no null, no input whose text is empty and no input
     * equal to one already present.
     */
    List inputs = new ArrayList();
    /**
     * Null whenever there are no inputs. Otherwise it is the sorted, "|"-joined text of all
     * inputs.
     */
    String labelString;
    double x;
    double y;
    double angle; // rotation of the label
    Rectangle2D.Double sensBounds = new Rectangle2D.Double();
    Rectangle2D.Double bounds = new Rectangle2D.Double();

    /** Any rendering hint applied to the transition */
    private List renderingHints = new ArrayList();

    /** Adds a rendering hint to the transition. */
    public void addRenderingHint(Object hint) {
        renderingHints.add(hint);
    }

    /**
     * Removes a rendering hint from the transition. If does not exist, nothing
     * is done.
     */
    public void removeRenderingHint(Object hint) {
        renderingHints.remove(hint);
    }

    /**
     * Checks whether the transition has the given rendering hint.
     * 
     * @param hint
     *            The rendering hint we check for.
     * @return true if hint is set, false if not.
     */
    public boolean hasRenderingHint(Object hint) {
        return renderingHints.contains(hint);
    }

    /**
     * Creates a new instance of a transition label
     * 
     * @param fat
     *            Transition the label lives on.
     * @param input
     *            Label first input.
     */
    public TransitionLabel(Transition fat, Object input) {
        this.fat = fat;
        // A null input is ignored by addInput, so passing null makes an empty label. copy relies
        // on this.
        addInput(input);
    }

    public void addInput(Object input) {
        // Inputs are rejected by their toString text, so an object that prints as an empty string
        // is refused even if it is not null.
        if (input == null || "".equals(input.toString())) {
            return;
        }
        // A linear scan by equals keeps the inputs distinct. Merging two labels with shared inputs
        // therefore adds each shared input only once.
        for (int i = 0; i < inputs.size(); i++) { // no copies, please.
            if (input.equals(getInput(i)))
                return;
        }
        inputs.add(input);
        updateLabelString();
    }

    public void removeInput(Object input) {
        // Only the first equal input is removed, and labelString is rebuilt only if something was
        // removed. A null argument throws NullPointerException when the list is not empty.
        for (int i = 0; i < inputs.size(); i++) {
            if (input.equals(getInput(i))) {
                inputs.remove(getInput(i));
                updateLabelString();
                return;
            }
        }
    }

    /** Adds the inputs of another FATLabel to this label */
    public void addFATLabel(TransitionLabel fatLabel) {
        // Goes through addInput, so inputs already present and empty inputs from the other label
        // are skipped.
        for (int i = 0; i < fatLabel.inputs.size(); i++) {
            this.addInput(fatLabel.getInput(i));
        }
    }

    /** Remove the inputs of another FATLabel from this FATLabel */
    public void removeFATLabel(TransitionLabel fatLabel) {
        // Unlike the add and replace variants, this one accepts null and does nothing with it.
        if (fatLabel == null)
            return;
        for (int i = 0; i < fatLabel.inputs.size(); i++) {
            this.removeInput(fatLabel.getInput(i));
        }
    }

    /**
     * Sets the FATLabel to the given FATLabel. (independent clone, not the same
     * instance)
     */
    public void setFATLabel(TransitionLabel fatLabel) {
        this.clear();
        for (int i = 0; i < fatLabel.inputs.size(); i++) {
            this.addInput(fatLabel.getInput(i));
        }
    }

    /** Sets the labels inputs according to the given string. */
    public void setInputs(String labelString) {
        // Each token contributes only its first character, as a Character. Example: "b|a|ab" gives
        // 'b', 'a', 'a'; the second 'a' is dropped, leaving inputs [b, a] and labelString "a|b".
        // An empty string yields no tokens and leaves the label empty with a null labelString.
        StringTokenizer tmp = new StringTokenizer(labelString, "|");
        this.clear();
        while (tmp.hasMoreTokens()) {
            addInput(new Character(tmp.nextToken().charAt(0)));
        }
    }

    public List getInputs() {
        // This is the live list. Changing it directly skips the duplicate check and leaves
        // labelString stale.
        return inputs;
    }

    public Object getInput(int i) {
        return inputs.get(i);
    }

    public int number() {
        return inputs.size();
    }

    public void clear() {
        inputs.clear();
        labelString = null;
    }

    void updateLabelString() {
        int i;
        String[] labels;

        // Sorting is by text, not by insertion order. Inputs 'c', 'a', 'b' give "a|b|c".
        labels = new String[inputs.size()];
        for (i = 0; i < inputs.size(); i++)
            labels[i] = inputs.get(i).toString();

        Arrays.sort(labels);
        labelString = null;
        // Because an empty string sorts before any other string, checking only the first sorted
        // entry finds an empty-text input anywhere in the list.
        if (labels.length <= 0 || "".equals(labels[0]))
            return;
        labelString = String.valueOf(labels[0]);
        for (i = 1; i < labels.length; i++)
            labelString += "|" + labels[i];
    }

    public String getLabelString() {
        return labelString;
    }

    public TransitionLabel copy() {
        // The clone starts empty because null input is ignored. The same input objects are then
        // put directly into its list, and its labelString is built once from them.
        TransitionLabel clone = new TransitionLabel(fat, null);
        for (int i = 0; i < inputs.size(); i++) {
            clone.inputs.add(inputs.get(i));
        }
        clone.updateLabelString();
        return clone;
    }
}
