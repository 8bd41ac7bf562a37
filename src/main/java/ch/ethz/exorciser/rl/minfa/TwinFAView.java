package ch.ethz.exorciser.rl.minfa;

import ch.ethz.exorciser.ifa.IFACompleteEditor;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * The table's FA twice, side by side: on the left the row state of the active cell is marked, on
 * the right its column state.
 */
public class TwinFAView extends JPanel implements TableModelListener {
	private TableFAs fas;
	private IFACompleteEditor rowViewer = new IFACompleteEditor(IFACompleteEditor.VIEWER);
	private IFACompleteEditor colViewer = new IFACompleteEditor(IFACompleteEditor.VIEWER);

	public TwinFAView(TableFAs fas) {
		super(new GridLayout(1, 2));
		this.fas = fas;
		add(rowViewer);
		add(colViewer);
		// registered after fas, so fas holds the new copies when a TABLE_SET arrives here
		fas.getModel().addTableModelListener(this);
	}

	public void notify(TableEvent e) {
		if (e.getType() == TableEvent.TABLE_SET) {
			// the left viewer lays the states out, the right one takes their positions
			rowViewer.setFA(fas.getRowFA());
			fas.copyPositions();
			colViewer.setFA(fas.getColFA());
		}
	}
}
