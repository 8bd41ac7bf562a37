package ch.ethz.exorciser.fsmgui;

import ch.ethz.exorciser.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.geom.Ellipse2D;

/**
 * The third drawing style: states drawn like diodes, the contrast style's disk under a dark
 * casing ring, a shaded dome and a light spot. Transitions are drawn as in the contrast style.
 */
public class ComponentDiodeRenderer extends ComponentContrastRenderer {

    public static String key = Messages.getString("FSM.renderer.diode.key");

    public static Color CASING = new Color(60, 60, 60);

    BasicStroke casingStroke = new BasicStroke(3f);

    public ComponentDiodeRenderer(FSMView fsmView) {
        super(fsmView);
    }

    public String getKey() {
        return key;
    }

    public void drawState(State s, Graphics2D g) {
        super.drawState(s, g);
        // The dome is clear in the middle, so the label drawn by the contrast style stays readable.
        float r = (float)stateRadius;
        g.setPaint(new RadialGradientPaint((float)s.centerX, (float)s.centerY, r,
                new float[]{0f, .6f, 1f},
                new Color[]{new Color(0, 0, 0, 0), new Color(0, 0, 0, 0), new Color(0, 0, 0, 90)}));
        g.fill(new Ellipse2D.Double(s.x, s.y, s.width, s.height));
        g.setPaint(new Color(255, 255, 255, 150));
        g.fill(new Ellipse2D.Double(s.centerX - r * .6, s.centerY - r * .7, r * .45, r * .3));
        g.setStroke(casingStroke);
        g.setPaint(CASING);
        g.draw(new Ellipse2D.Double(s.x - 1.5, s.y - 1.5, s.width + 3, s.height + 3));
        g.setStroke(stateStroke);
    }
}
