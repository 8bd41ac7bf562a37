/*
 * Maps between model and screen coordinates with one uniform scale and an offset, view = model *
 * scale + (dx, dy), and updates both from mouse drags. A drag gesture takes two calls: on mouse
 * down, setTranslationRef or setScaleRef records the mouse position and the current transform.
 * Each later translate or scale call then recomputes the transform from that snapshot, not from
 * the previous call, so small errors never build up. getModelCoords, getViewCoords,
 * makeTransformedPath and transform all read the same scale, dx and dy.
 */
package ch.ethz.exorciser.ifa;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Keeps the scaling and translation of a zoomable and dragable view.
 * 
 * Scaling is done such that a scaling center stays fixed on the screen.
 * Translations into negative or positive coordinates can be prevented.
 */
public class ZoomNDragablePane {

	/*
	 * Translation Variables
	 */
	boolean NEGTRANS = true; // allow translation to negative coordinates
	boolean POSTRANS = true; // allow translation to positive coordinates

	/*
	 * Transformation Variables
	 */
	double scale = 1.0;
	double dx = 0;
	double dy = 0;
	/**
	 * Snapshots of scale, dx and dy taken by the set...Ref methods; translate and scale compute
	 * from these, so a reference must be set before the first step of a drag.
	 */
	double refScale;
	double refDx;
	double refDy;

	/*
	 * Config Variables
	 */
	double dScaleDist = 150.;
	double maxScale = 8.;
	double minScale = 0.125;

	/*
	 * Reference Coordinates, set on mousedown and needed to colculate the
	 * transformations until mouseup.
	 */
	double transRefX; // mouse x reference position for translation
	double transRefY; // mouse y reference position for translation

	double scaleRefX; // mouse x reference position for scaling
	double scaleRefY; // mouse y reference position for scaling

	/**
	 * Sets the sensitivity of scaling. Dragging the mouse b pixels down from
	 * the reference point triples the reference scale, dragging it b pixels
	 * up halves it.
	 * 
	 * @param b
	 *            the length of the interval in pixels
	 */
	public void setDoubleScaleDistance(int b) {
		dScaleDist = b;
	}

	/**
	 * Set the lower and upper bounds on the allowed zoom.
	 * 
	 * @param lower
	 * @param upper
	 */
	public void setScaleRange(double lower, double upper) {
		minScale = lower;
		maxScale = upper;
	}

	/**
	 * Allows or prevents translation into negative coordinates. If it is false
	 * the translation is not allowed to go below the 0-Position.
	 */
	public void negTranslation(boolean t) {
		NEGTRANS = t;
	}

	/**
	 * Allows or prevents translation into positive coordinates. If it is false
	 * the translation is not allowed to go above the 0-Position.
	 */
	public void posTranslation(boolean t) {
		POSTRANS = t;
	}

	/**
	 * Set the reference point for dragging that is used until mouseup is
	 * reached.
	 * 
	 * @param x
	 * @param y
	 */
	public void setTranslationRef(int x, int y) {
		transRefX = x;
		transRefY = y;
		refDx = dx;
		refDy = dy;
	}

	public void setTranslationRef(double x, double y) {
		transRefX = x;
		transRefY = y;
		refDx = dx;
		refDy = dy;
	}

	/**
	 * Transform such that it is translated relative to the reference point by
	 * the given (x,y) pair.
	 * 
	 * @param x
	 * @param y
	 */
	public void translate(int x, int y) {
		// The offset is the one at mouse down plus the mouse movement since then; e.g. refDx 10,
		// reference x 50 and mouse now at 80 give dx 40.
		dx = refDx + x - transRefX;
		dy = refDy + y - transRefY;

		/* don't allow dragging beyond the zero point */
		if (!NEGTRANS && dx < 0) {
			dx = 0;
		}
		if (!NEGTRANS && dy < 0) {
			dy = 0;
		}

		/* don't allow dragging over the zero point */
		if (!POSTRANS && dx > 0) {
			dx = 0;
		}
		if (!POSTRANS && dy > 0) {
			dy = 0;
		}
	}

	/**
	 * Set the reference point for scaling that is used until mouseup is reached
	 * 
	 * @param x
	 * @param y
	 */
	public void setScaleRef(int x, int y) {
		scaleRefX = x;
		scaleRefY = y;
		refScale = scale;
	}

	public void setScaleRef(double x, double y) {
		scaleRefX = x;
		scaleRefY = y;
		refScale = scale;
	}

	/**
	 * Transform such that the scaling is relative to the reference point and
	 * grows when moving down, shrinks when moving up. The sensitivity is given
	 * by the field dScaleDist.
	 * 
	 * @param y
	 *            screen y coordinate
	 */
	public void scale(int y) {
		double newScale;

		// Moving down grows the scale linearly, b pixels tripling it; moving up shrinks it
		// linearly, b pixels halving it and 2b pixels reaching 0, which the clamp below lifts to
		// minScale.
		if (scaleRefY < y) {
			newScale = refScale * (1. + 2. * (y - scaleRefY) / dScaleDist);
		} else {
			newScale = refScale * (1. - .5 * (scaleRefY - y) / dScaleDist);
		}

		/*
		 * Keep the scale within minScale and maxScale
		 */
		if (newScale < minScale) {
			newScale = minScale;
		}
		if (newScale > maxScale) {
			newScale = maxScale;
		}

		/*
		 * Transform such that the referenced model center maps to screen
		 * (scaleRefX,scaleRefY)
		 */
		Point2D modScaleRef = getModelCoords(scaleRefX, scaleRefY);

		double diffX = scaleRefX - (modScaleRef.getX() * newScale + dx);
		double diffY = scaleRefY - (modScaleRef.getY() * newScale + dy);
		dx += diffX;
		dy += diffY;

		// scale may be replaced only after getModelCoords above has used the old value.
		scale = newScale;
	}

	/**
	 * Gets the model pair that corresponds to the given screen coordinate
	 * (x,y).
	 * 
	 * @param x
	 *            screen coordinate
	 * @param y
	 *            screen coordinate
	 * @return the model coordinates
	 */
	public Point2D getModelCoords(double x, double y) {
		double modX = (x - dx) / scale;
		double modY = (y - dy) / scale;

		return new Point2D.Double(modX, modY);
	}

	public int getModelX(int x) {
		double modX = (x - dx) / scale;
		// The cast truncates toward zero, so a model value of -0.5 becomes 0, not -1.
		return (int) modX;
	}

	public int getModelY(int y) {
		double modY = (y - dy) / scale;
		return (int) modY;
	}

	public Point2D getViewCoords(double x, double y) {
		double viewX = x * scale + dx;
		double viewY = y * scale + dy;

		return new Point2D.Double(viewX, viewY);
	}

	/**
	 * Copies the given float model coordinates into a new closed GeneralPath
	 * and transforms the coordinates to view coordinates.
	 * 
	 * @param coords -
	 *            model coordinates as x,y pairs
	 * @return the transformed <code>GeneralPath</code>
	 */
	public GeneralPath makeTransformedPath(float[] coords) {
		GeneralPath path = new GeneralPath();
		path.reset();

		// coords needs at least two entries or this line throws ArrayIndexOutOfBoundsException;
		// the loop takes whole pairs only, so an odd trailing value is ignored.
		path.moveTo((float) (coords[0] * scale + dx), (float) (coords[1] * scale + dy));
		for (int i = 2; i < coords.length - 1; i = i + 2) {
			path.lineTo((float) (coords[i] * scale + dx), (float) (coords[i + 1] * scale + dy));
		}
		path.closePath();

		return path;
	}

	public void transform(Graphics2D g) {
		// The offset is cut to whole pixels and the scale applied first, so drawing through g maps
		// model p to p * scale + (int) dx, which can differ by under a pixel from getViewCoords.
		g.translate((int) dx, (int) dy);
		g.scale(scale, scale);
	}
}
