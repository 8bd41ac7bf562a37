/*
 * Starts the program on the Swing event thread. A first argument that matches one of the entries
 * opens that exercise directly; otherwise a scrollable window shows one button per entry. create
 * maps an entry to an exercise by its prefix, and show puts the exercise's page into a new frame.
 * Closing an exercise frame disposes only that frame, while closing the list frame exits the
 * program.
 */
package ch.ethz.exorciser;

import ch.ethz.exorciser.markov.Markov;
import ch.ethz.exorciser.nondet.npda.NPDAExercise;
import ch.ethz.exorciser.rl.Generic;
import ch.ethz.exorciser.rl.LowerBoundExercise;
import ch.ethz.exorciser.rl.MinFA;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Start of the program: a window with one button an exercise; an entry named as the first argument opens that exercise directly.
 */
public class Main {

	/**
	 * The order here is the button order, and main accepts as its argument only a string listed
	 * here.
	 */
	static final String[] ENTRIES = {"type=kleene_star", "type=union", "type=concatenation", "type=nfa2dfa", "type=remove_epsilon",
			"lowerbound-beginner", "lowerbound-advanced", "lowerbound-expert", "minfa", "markov", "markov-sort", "markov-monus", "npda"};

	/**
	 * The checks run in order, and any entry not matched falls through to the NPDA exercise; for
	 * example, "lowerbound-expert" gives substring(11) = "expert", so the level is "level=expert".
	 */
	static Exercise create(String entry) {
		if (entry.startsWith("type=")) return new Generic(entry);
		if (entry.startsWith("lowerbound-")) return new LowerBoundExercise("level=" + entry.substring(11));
		if (entry.equals("minfa")) return new MinFA();
		if (entry.equals("markov")) return new Markov();
		// Plain "markov" is matched exactly above, so only names like "markov-sort" reach here;
		// substring(7) gives "sort".
		if (entry.startsWith("markov-")) return new Markov("exercise=ch/ethz/exorciser/markov/exercises/" + entry.substring(7));
		return new NPDAExercise();
	}

	public static void show(Exercise ex) {
		JFrame f = new JFrame(ex.getTitle());
		f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		f.getContentPane().add(ex.getPageUI());
		f.setSize(1000, 720);
		f.setLocationByPlatform(true);
		f.setVisible(true);
	}

	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// An unknown argument is ignored and the list opens instead.
				if (args.length > 0 && Arrays.asList(ENTRIES).contains(args[0])) {
					show(create(args[0]));
					return;
				}
				JPanel p = new JPanel(new GridLayout(0, 1));
				for (final String entry : ENTRIES) {
					JButton b = new JButton(entry);
					b.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// A runtime failure while building one exercise is reported, and the
							// list window stays usable.
							try {
								show(create(entry));
							} catch (RuntimeException x) {
								Debug.showException(x);
							}
						}
					});
					p.add(b);
				}
				JFrame f = new JFrame(Messages.getString("Main.title"));
				f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				f.getContentPane().add(new JScrollPane(p));
				f.pack();
				f.setVisible(true);
			}
		});
	}
}
