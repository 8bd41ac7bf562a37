package ch.ethz.exorciser.markov.grammar.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.List;

/**
 * Small filled triangle with a white plus, shown beside the productions to mark where a new
 * production would be inserted.
 */
public class InsertProductionIcon {
	ProductionEditor prodEd;
	public InsertProductionIcon(ProductionEditor prodEd) {
		this.prodEd = prodEd;
	}

	/** Set to true to activate. */
	private boolean visible = false;
	/** The center point of the icon. */
	int x, y;

	/**
	 * Set visibility of icon.
	 * @param show
	 */
	public void setVisible(boolean show){
		visible = show;
	}
	/**
	 * Check visibility of icon.
	 * @return true = visible
	 */
	public boolean isVisible() {
		return visible;
	}



	//////////////////////////////////
	//   Location of insert icon    //
	//////////////////////////////////

	/**
	 * Set the center of the icon next to the given production.
	 * @param index Index of production. Must be index of an existing production or productions.size(), if icon has to
	 * be located after last production.
	 */
	public void setLocation(int index) {
		ProductionUI prod = null;
		List productions = prodEd.productions;

		//Editor is empty --> no icon.
		if (productions.isEmpty()) {
			visible=false; return;
		}

		//Show icon before given production.
		if (index < productions.size()) {
			prod = (ProductionUI) prodEd.productions.get(index);
			x = prod.getX() - hDist;
			// The icon is centred vertically in the gap above the production, and hDist to its
			// left.
			y = prod.getY() - prodEd.productions_vgap/2;
		} else
			//Show icon after last production.
			if (index == productions.size()) {
				prod = (ProductionUI) prodEd.productions.get(prodEd.productions.size()-1);
				x = prod.getX() - hDist;
				y = prod.getY() + prod.getHeight() + prodEd.productions_vgap/2;
			}

		/* shape of icon */
		//works only for even width!
		//move the shape to the center (x, y), then update path
		at.setToIdentity();
		at.translate(x, y);
		// iconData holds 3 points (6 coordinates), which gives a triangle with its tip at (+7, 0)
		// and its base at x = -7, y = ±9 around the centre.
		at.transform(iconData, 0, res, 0, iconData.length>>1);
		iconPath = makeIconPath(res);
	}



	//////////////////////////////////
	//   Paint insert icon          //
	//////////////////////////////////

	int w = 14; int h = 18; /* dimensions */
	int plusW = 3; int plusH = 3;
	int hDist = 4; /* distance from x --> left border */
	BasicStroke plusStroke = new BasicStroke(1.6f);
	//y-axis down!
	double iconData[] = new double[] {
			w>>1,  0,
			-w>>1, -h>>1,
			-w>>1,  h>>1 };
	float res[] = new float[iconData.length];
	GeneralPath iconPath = new GeneralPath();
	AffineTransform at = new AffineTransform();

	public boolean contains(int px, int py) {
		// Hit-testing uses the path from the last setLocation; before the first call the path is
		// empty, so this returns false.
		return iconPath.contains(px, py);
	}

	public void paint(Graphics g) {

		if (!visible) return;

		//Draw icon

		g.setColor(Color.black);
		((Graphics2D)g).fill(iconPath);

		g.setColor(Color.white);
		((Graphics2D)g).setStroke(plusStroke);
		// The plus starts 1 px inside the base edge; both bars are 2*plusW and 2*plusH long, i.e.
		// 6 px.
		int left = x - w/2 + 1;
		g.drawLine(left, y, left + plusW*2, y);
		g.drawLine(left+plusW, y - plusH, left+plusW, y + plusH);
	}

	//first two floats are moveto, _then_ lineTos
	private GeneralPath makeIconPath(float[] coords) {
		iconPath.reset();
		iconPath.moveTo(coords[0], coords[1]);
		// The bound length-1 keeps i+1 inside the array, so only complete coordinate pairs are
		// read.
		for (int i=2; i<coords.length-1; i+=2)
			iconPath.lineTo(coords[i], coords[i+1]);
		iconPath.closePath();
		return iconPath;
	}

}
