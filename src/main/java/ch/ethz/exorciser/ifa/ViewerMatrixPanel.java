/*
 * Matrix panel for the viewer: a popup click shows the viewer's matrix popup, middle or shift-left
 * zooms, and other drags scroll vertically.
 */
package ch.ethz.exorciser.ifa;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * class that represents a matrix view panel
 */
public class ViewerMatrixPanel extends MatrixPanel {
	
    public ViewerMatrixPanel( IFACompleteEditor ifaCmplEd ) {
        super( ifaCmplEd );
        this.defaultMatrixPopup = new ViewerMatrixPopup( ifaCmplEd );
    }
	
	public void mousePressed( MouseEvent e ) {
		int modif = e.getModifiers();

		// button 3
		if (((modif & InputEvent.BUTTON3_MASK) > 0) ||
			// button 1 + ctrl
			((modif & InputEvent.BUTTON1_MASK) > 0 &&
				(modif & InputEvent.CTRL_MASK) > 0)) {
			defaultMatrixPopup.getPopup().show(this, e.getX(), e.getY());
		} else {
			// button 2 or
			// button 1 + shift
			if (((modif & InputEvent.BUTTON2_MASK) > 0) ||
				((modif & InputEvent.BUTTON1_MASK) > 0 &&
					(modif & InputEvent.SHIFT_MASK) > 0)
				) {
				// Setting the scale to 1 and both offsets to 0 restores the unzoomed, unscrolled
				// matrix.
				if (e.getClickCount() > 1) { // show whole matrix
					zdPane.scale = 1;
					zdPane.dx = 0;
					zdPane.dy = 0;
				} else {
					// The press height is kept so mouseDragged can scale by the vertical distance
					// from it. Example: pressing at y 100 and dragging to y 140 passes 40.
					zoomRef = e.getY();
					zdPane.setScaleRef( 0,0 );
				}
			} else {
				// A plain press fixes the reference of the vertical scroll that dragging does.
				zdPane.setTranslationRef( 0, e.getY() );
			}
		}
	}

	public void mouseDragged(MouseEvent e) {
		int modif = e.getModifiers();

		limitMousePos( e );
		// button 2 or
		// button 1 + shift
		if (((modif & InputEvent.BUTTON2_MASK) > 0) ||
			((modif & InputEvent.BUTTON1_MASK) > 0 &&
				(modif & InputEvent.SHIFT_MASK) > 0)
			) {
			zdPane.scale( e.getY() - zoomRef);
		}
		else {
			// Plain drags scroll only vertically, passing 0 for x.
			zdPane.translate( 0, e.getY());
		}
		mouseMoved(e);
		repaint();
	}
	
	public void mouseReleased(MouseEvent e) {}
}
