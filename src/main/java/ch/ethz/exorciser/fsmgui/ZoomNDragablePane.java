/*
 * Keeps a 2D view transform in which a view coordinate equals the model coordinate times scale
 * plus (dx, dy). Dragging and zooming work in two steps. A set...Ref call at mouse press saves the
 * pointer and the current dx, dy or scale. Each later translate or scale call then works out the
 * new value from that snapshot, so results do not build up across events. After limited() has been
 * called, zooming out stops once the object would be smaller than the view in both directions, and
 * dragging keeps the object covering the view or centers it when it is narrower. transform applies
 * the same mapping to a Graphics2D, and getModelCoords and getViewCoords convert single points.
 */
package ch.ethz.exorciser.fsmgui;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * This class offers scaling and dragging on a pane.
 */
public class ZoomNDragablePane {

    /** current scale */
    double scale = 1.0;

    /** for exact scaling */
    double refScale;

    /** determines scale behaviour of mouse movements */
    double dScaleDist = 150;

    /** Maximum scale. */
    double maxScale = 8.0;

    /** Minimum scale. */
    double minScale = .125;

    /** Current translation vectors. */
    double dx = 0.0;
    /**
     * dx and dy are view-space offsets in pixels, added after scaling.
     */
    double dy = 0.0;

    /** for exact translation */
    double refDx;
    double refDy;

    /** Is scaling limited. */
    boolean limited = false;

    /** If limited, View rectangle. */
    Rectangle viewRect;

    /** If limited, Object rectangle. */
    Rectangle objectRect;

    /** Last reference position for translation. */
    double transRefX;
    /**
     * The pointer position saved by setTranslationRef. translate measures movement from it.
     */
    double transRefY;

    /** Last reference position for scaling. */
    double scaleRefX;
    /**
     * The zoom focus in view coordinates. scale() keeps the model point under it fixed.
     */
    double scaleRefY;
    /**
     * Scratch points reused by scale and limitDrag to avoid allocating a point on each mouse
     * event.
     */
    private Point2D modScaleRef = new Point2D.Double();
    private Point2D p = new Point2D.Double();

    /**
     * Activates limitation of scale of model. In this case scale can't be
     * greater than 1.0 and the width of object is neither smaller than the
     * width of pane nor the height of object is smaller than the height of
     * pane.
     * 
     * @param viewW
     *            Width of the view.
     * @param viewH
     *            Height of the view.
     * @param objW
     *            Width of the object which can be dragged inside the view.
     * @param objH
     *            Height of the object which can be dragged inside the view.
     * 
     */
    public void limited(int viewW, int viewH, int objW, int objH) {
        // Both rectangles sit at the origin and maxScale is capped at 1.0, which limitZoom and
        // limitDrag depend on.
        this.limited = true;
        viewRect = new Rectangle(0, 0, viewW, viewH);
        objectRect = new Rectangle(0, 0, objW, objH);
        maxScale = 1.0;
    }

    /**
     * Returns limited status.
     */
    public boolean isLimited() {
        // Tests the rectangles, not the limited flag. Both are set together only by limited().
        return viewRect != null && objectRect != null;
    }

    /**
     * Resets scale to 1.0 and translation to 0.0.
     */
    public void reset() {
        scale = 1.0;
        dx = dy = 0.0;
    }

    /**
     * Sets scale.
     * 
     * @param scale
     *            New scale.
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Returns scale.
     */
    public double getScale() {
        return scale;
    }

    /**
     * Sets translation.
     * 
     * @param dx
     *            X translation.
     * @param dy
     *            Y translation.
     */
    public void setTranslation(double dx, double dy) {
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * Returns X translation.
     */
    public double getTranslationX() {
        return dx;
    }

    /**
     * Returns Y translation.
     */
    public double getTranslationY() {
        return dy;
    }

    /**
     * Sets distance which has to be moved to double the scale.
     * 
     * @param distance
     *            Distance which has to be moved to double the scale.
     */
    public void setDoubleScaleDistance(int distance) {
        dScaleDist = distance;
    }

    /**
     * Sets the scale range.
     * 
     * @param min
     *            Minimum scale.
     * @param max
     *            Maximum scale.
     */
    public void setScaleRange(double min, double max) {
        // The current scale is not clamped here. The new range takes effect on the next scale()
        // call.
        minScale = min;
        maxScale = max;
    }

    /**
     * Prepares translation by saving the x and y of dragging mouse.
     */
    public void setTranslationRef(int x, int y) {
        // The current dx and dy are saved together with the pointer, so translate can set an
        // absolute offset from the drag start.
        transRefX = x;
        transRefY = y;
        refDx = dx;
        refDy = dy;
    }

    /**
     * Prepares translation by saving the x and y of dragging mouse.
     */
    public void setTranslationRef(double x, double y) {
        transRefX = x;
        transRefY = y;
        refDx = dx;
        refDy = dy;
    }

    /**
     * Translates.
     */
    public void translate(int x, int y) {
        // Example: refDx 10, drag started at x 100, pointer now at 130 gives dx = 10 + 130 - 100 =
        // 40.
        dx = refDx + x - transRefX;
        dy = refDy + y - transRefY;
        if (limited)
            limitDrag();
    }

    /**
     * Prepares scaling by saving the x and y of scale (zoom) focus reference
     * point.
     */
    public void setScaleRef(int x, int y) {
        // The scale at press time is saved so each scale() call computes from it rather than from
        // the previous event's result.
        scaleRefX = x;
        scaleRefY = y;
        refScale = scale;
    }

    /**
     * Prepares scaling by saving the x and y of scale (zoom) focus reference
     * point.
     */
    public void setScaleRef(double x, double y) {
        scaleRefX = x;
        scaleRefY = y;
        refScale = scale;
    }

    /**
     * Scale. This method sets the new scale / zoom level of the view using the
     * y coordinate and the scaleRefY level.
     * 
     * The scaling point (zoom focus) is implemented, such that the model space
     * coordinate originally below the zoom focus point is kept below the focus
     * point.
     */
    public void scale(int y) {
        // Dragging below the focus grows the scale linearly and dragging above shrinks it. Example
        // with refScale 1, dScaleDist 150 and scaleRefY 200: y 275 gives 1 + 2 * 75 / 150 = 2, and
        // y 125 gives 1 - 0.5 * 75 / 150 = 0.75.
        double newScale = (scaleRefY < y) ? refScale
                * (1 + 2 * (y - scaleRefY) / dScaleDist) : refScale
                * (1 - 0.5 * (scaleRefY - y) / dScaleDist);
        // Dragging up by twice dScaleDist or more makes the factor zero or negative, so the
        // minScale clamp also keeps the scale positive.
        if (newScale < minScale)
            newScale = minScale;
        if (newScale > maxScale)
            newScale = maxScale;

        // Calculate / find out modelCoordinate that is currently below the zoom
        // focus point
        getModelCoords(modScaleRef, scaleRefX, scaleRefY);

        // Change the scale / the zoom level
        scale = newScale;
        // The focus model point was computed above with the old scale and dx, before the scale
        // changed, which is what lets the offset correction below restore it. In limited mode
        // limitZoom may raise the scale further, and newScale is updated so the correction uses
        // the scale actually in force.
        if (limited)
            newScale = limitZoom();

        // Now calculate what the new view coord position modelCoordinate is
        // given the new zoom level
        double diffX = scaleRefX
                - (modScaleRef.getX() * newScale + dx),
                diffY = scaleRefY
                        - (modScaleRef.getY() * newScale + dy);

        // Now offset by the calculated delta
        dx += diffX;
        // Example: focus x 100, dx 0, scale going from 1 to 2. The model x is 100, which would now
        // appear at 200, so diffX is -100 and dx becomes -100, putting that model point back at
        // 100.
        dy += diffY;

        if (limited)
            limitDrag();
    }

    /**
     * Adjusts limitations for current viewRect, objectRect, zoom and drag.
     */
    public void adjustLimitations() {
        // Requires limited() to have been called first, because both steps read viewRect and
        // objectRect.
        limitZoom();
        limitDrag();
    }

    /**
     * Limits zoom. If limitation is switched on, zoom can't get outside
     * limitation.
     */
    private double limitZoom() {
        // we don't need to limit anything if scale is bigger than 1
        // so be sure that maxScale is 1 if you want limitation
        if (scale < 1.0) {
            // check whether size of object is too small for current view
            double widthQuot = Math.max(objectRect.width
                    * scale / viewRect.width, objectRect.height
                    * scale / viewRect.height);

            // widthQuot is the larger of the scaled object's width and height compared to the
            // view's. Below 1 the object is smaller than the view in both directions, and the
            // scale is raised until one side fills the view, never above 1. Example: object
            // 1000x500, view 800x600, scale 0.5 gives max(0.625, 0.417) = 0.625 and a new scale of
            // 0.8.
            if (widthQuot < 1.0)
                scale = Math.min(scale / widthQuot, 1.0);

        }
        return scale;
    }

    /**
     * Limits dragging. If limitation is switched on, dragging can't get outside
     * limitations.
     */
    private void limitDrag() {

        // difference of left and top outside of view
        double diffLeftX, diffRightX, diffLeftY, diffRightY;

        // check how far out of viewRect we are
        getViewCoords(p, objectRect.x, 0);
        // A positive diffLeftX means there is a gap between the view's left edge and the object's
        // left edge. Likewise, a negative diffRightX below means there is a gap on the right.
        diffLeftX = p.getX() - viewRect.x;
        getViewCoords(p, objectRect.width
                + objectRect.x, 0);
        diffRightX = p.getX() - viewRect.width - viewRect.x;
        getViewCoords(p, 0, objectRect.y);
        diffLeftY = p.getY() - viewRect.y;
        getViewCoords(p, 0, objectRect.height
                + objectRect.y);
        // If the scaled object is narrower (or shorter) than the view, the offset is set outright
        // to (view size minus scaled object size) / 2, which centers it because both rectangles
        // start at the origin. Example: view 800 wide and scaled object 600 gives dx = 100.
        // Otherwise a left or top gap is closed first, then a right or bottom one.
        diffRightY = p.getY() - viewRect.height - viewRect.y;

        // if we are too far left or too far right
        if (objectRect.width * scale < viewRect.width)
            dx = (diffLeftX - diffRightX) / 2;
        else if (diffLeftX > 0)
            // too far left
            dx -= diffLeftX;
        else if (diffRightX < 0) {
            // too far right
            // however, also check that we don't also land too far left which is
            // more problematic
            // e.g., the top left corner may suddenly appear inside of the view
            getViewCoords(p, objectRect.x, 0);
            // Moves by the smaller of the left-edge offset and the right gap, so closing the right
            // gap never pulls the left edge inside the view.
            dx -= Math.max(p.getX()
                    - viewRect.x, diffRightX);
        }

        // if we are too far top or too far bottom
        if (objectRect.height * scale < viewRect.height)
            dy = (diffLeftY - diffRightY) / 2;
        else if (diffLeftY > 0)
            dy -= diffLeftY;
        else if (diffRightY < 0) {
            // too far bottom
            // however, also check that we don't also land too far top which is
            // more problematic
            // e.g., the top left corner may suddenly appear inside of the view
            getViewCoords(p, 0, objectRect.y);
            // The same rule applied vertically: the top edge is never pulled inside the view while
            // the bottom gap is closed.
            dy -= Math.max(p.getY()
                    - viewRect.y, diffRightY);
        }
    }

    /**
     * Sets p_ with model coordinates corresponding to the given view
     * coordinates.
     * 
     * @param p_
     *            Model coordinates.
     * @param x
     *            X view coordinate.
     * @param y
     *            Y view coordinate.
     */
    public Point2D getModelCoords(Point2D p_, double x, double y) {
        // The inverse of getViewCoords. It divides by scale, so it assumes the scale is not zero.
        p_.setLocation((x - dx) / scale, (y - dy) / scale);
        return p_;
    }

    /**
     * Sets p_ with view coordinates corresponding to the given model
     * coordinates.
     * 
     * @param p_
     *            View coordinates.
     * @param x
     *            X model coordinate.
     * @param y
     *            Y model coordinate.
     */
    public Point2D getViewCoords(Point2D p_, double x, double y) {
        // Writes into the caller's point and returns it, so one point can be reused across calls.
        p_.setLocation(x * scale + dx, y * scale + dy);
        return p_;
    }

    /**
     * Maps the given polygon coordinates to view coordinates, using the
     * current transformation settings, and returns them as a new closed path.
     * 
     * @param coords
     *            Coordinates.
     * @return Result.
     */
    public GeneralPath makeTransformedPath(float[] coords) {
        GeneralPath path = new GeneralPath();
        path.reset();
        // coords holds x, y pairs in model space. The first pair starts the path, and at least two
        // values are needed.
        path
                .moveTo((float) (coords[0] * scale + dx),
                        (float) (coords[1] * scale + dy));
        // The loop bound ignores a trailing unpaired value. closePath then joins the last point to
        // the first.
        for (int i = 2; i < coords.length - 1; i += 2)
            path.lineTo((float) (coords[i] * scale + dx),
                    (float) (coords[i + 1] * scale + dy));
        path.closePath();

        return path;
    }

    /**
     * Transform the coordinate system. All things that happen after here are
     * drawn in transformed coordinates.
     */
    public void transform(Graphics2D g) {
        // The offset is truncated to whole pixels, so drawing can sit up to one pixel away from
        // getViewCoords. Translating before scaling keeps the offset in view pixels, matching
        // model times scale plus offset.
        g.translate((int) dx, (int) dy);
        g.scale(scale, scale);
    }
}
