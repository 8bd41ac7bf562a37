package ch.ethz.exorciser.rl.minfa;

import ch.ethz.exorciser.ifa.IFACompleteEditor;

import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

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
		// the table takes more or less room with each FA, so the automata are fitted anew
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				rowViewer.getController().getView().fit();
				colViewer.getController().getView().fit();
			}
		});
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
