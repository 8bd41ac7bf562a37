/*
 * Paints the minimisation table in a light palette: the view background, symbol boxes, symbol
 * lists and row-label circles. Each element's own drawColor and fillColor win when set, and the
 * static palette fills in otherwise. The mark methods only store those colours, so a mark shows on
 * the next paint.
 */
package ch.ethz.exorciser.rl.minfa;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

/**
 * Light palette for the table: white cells with gray borders, symbols on pale gray, state labels
 * as circles (double circles for accepting states). A mark tints the fill and colours the border.
 */
public class ContrastRenderer extends Renderer {

	private static Color background = Color.white;
	private static Color listBorder = new Color(190, 190, 190);
	private static Color symBGR = new Color(238, 238, 238);
	private static Color symBorder = new Color(215, 215, 215);
	private static Color text = Color.black;
	private static Color draggedSym = new Color(0, 0, 255, 80);
	private static Color paintSym = new Color(230, 120, 0);
	private static BasicStroke markStroke = new BasicStroke(2f);

	public Color getCursorColor() {
		return Color.black;
	}

	public Color getPaintSymColor() {
		return paintSym;
	}

	public Color getDragSymColor() {
		return draggedSym;
	}

	public Color getHeadSymColor() {
		return TableView.MARK_COL_BLUE;
	}

	public Color getTailSymColor() {
		return TableView.MARK_COL_GREEN;
	}

	public void configureView(TableView tv) {
		// SymbolList.insets is static, so this padding applies to every symbol list, not only
		// those of tv.
		SymbolList.insets = new Insets(3, 6, 3, 6);
		tv.setBackground(background);
	}

	/**
	 * Symbol.visible is not read here: it only hides the symbol that floats under the mouse.
	 */
	public void paintSymbol(Symbol s, Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		if (s.fillBGR()) {
			g2.setColor(s.fillColor != null ? s.fillColor : symBGR);
			g2.fill(s.rrect);
			g2.setColor(s.drawColor != null ? s.drawColor : symBorder);
			g2.draw(s.rrect);
		}
		// The drag overlay has alpha 80, so it tints whatever fill was drawn under it rather than
		// hiding it.
		if (s.dragged) {
			g2.setColor(draggedSym);
			g2.fill(s.rrect);
		}
		// A marked symbol also draws its text in the mark colour.
		g2.setColor(s.drawColor != null ? s.drawColor : text);
		g2.drawString(s.toString(), s.getX() + Symbol.insets.left, s.getTextLineY());
	}

	public void markSymbol(Symbol s, Color c) {
		s.drawColor = c;
		// A null colour clears both fields, so painting falls back to the palette; otherwise the
		// fill is mixColor of the mark and white, here with 0.25, against 0.15 for lists and 0.2
		// for row labels.
		s.fillColor = c == null ? null : mixColor(c, background, 0.25);
	}

	public void paintSymbolList(SymbolList sl, Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(sl.fillColor != null ? sl.fillColor : background);
		g2.fill(sl.rrect);
		// The stroke is saved and put back so the 2-pixel mark stroke does not carry over to later
		// drawing on the same Graphics.
		Stroke stroke = g2.getStroke();
		if (sl.drawColor != null) g2.setStroke(markStroke);
		g2.setColor(sl.drawColor != null ? sl.drawColor : listBorder);
		g2.draw(sl.rrect);
		g2.setStroke(stroke);
	}

	public void markSymbolList(SymbolList sl, Color c) {
		sl.drawColor = c;
		sl.fillColor = c == null ? null : mixColor(c, background, 0.15);
	}

	public void paintRowLabel(RowLabel rl, Graphics g) {
		if (rl == null) return;
		Graphics2D g2 = (Graphics2D) g;
		// The radius is half of RowLabel.spaceY around the centre of bounds, e.g. spaceY 30 gives
		// a 30-pixel circle.
		int r = RowLabel.spaceY / 2;
		int x = rl.bounds.x + rl.bounds.width / 2, y = rl.bounds.y + rl.bounds.height / 2;
		g2.setColor(rl.fillColor != null ? rl.fillColor : background);
		g2.fillOval(x - r, y - r, 2 * r, 2 * r);
		g2.setColor(rl.drawColor != null ? rl.drawColor : text);
		g2.drawOval(x - r, y - r, 2 * r, 2 * r);
		if (rl.isAccepting()) {
			// The inner ring of an accepting state has radius r - acceptBorder/2, e.g. 15 - 6/2 =
			// 12.
			int a = r - rl.acceptBorder / 2;
			g2.drawOval(x - a, y - a, 2 * a, 2 * a);
		}
		g2.setFont(TableView.labelFont);
		g2.drawString(rl.getLabel(), rl.getLabel_X(), rl.getLabel_Y());
		g2.setFont(TableView.font);
	}

	public void markRowLabel(RowLabel rl, Color c) {
		rl.drawColor = c;
		rl.fillColor = c == null ? null : mixColor(c, background, 0.2);
	}

	public void paintTableView(TableView tv, Graphics g) {
		g.setColor(background);
		g.fillRect(0, 0, tv.getWidth(), tv.getHeight());
	}
}
