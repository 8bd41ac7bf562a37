package ch.ethz.exorciser;

import ch.ethz.exorciser.markov.Markov;
import ch.ethz.exorciser.nondet.npda.NPDAExercise;
import ch.ethz.exorciser.rl.Generic;
import ch.ethz.exorciser.rl.LowerBoundExercise;
import ch.ethz.exorciser.rl.MinFA;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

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

	static Map<String, Supplier<Exercise>> entries() {
		Map<String, Supplier<Exercise>> m = new LinkedHashMap<String, Supplier<Exercise>>();
		for (final String t : new String[] {"kleene_star", "union", "concatenation", "nfa2dfa", "remove_epsilon"})
			m.put("type=" + t, () -> new Generic("type=" + t));
		for (final String l : new String[] {"beginner", "advanced", "expert"})
			m.put("lowerbound-" + l, () -> new LowerBoundExercise("level=" + l));
		m.put("minfa", MinFA::new);
		m.put("markov", Markov::new);
		m.put("markov-sort", () -> new Markov("exercise=ch/ethz/exorciser/markov/exercises/sort"));
		m.put("markov-monus", () -> new Markov("exercise=ch/ethz/exorciser/markov/exercises/monus"));
		m.put("npda", NPDAExercise::new);
		return m;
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
				Map<String, Supplier<Exercise>> m = entries();
				if (args.length > 0 && m.containsKey(args[0])) {
					show(m.get(args[0]).get());
					return;
				}
				JPanel p = new JPanel(new GridLayout(0, 1));
				for (final Map.Entry<String, Supplier<Exercise>> e : m.entrySet()) {
					JButton b = new JButton(e.getKey());
					b.addActionListener(a -> {
						try {
							show(e.getValue().get());
						} catch (RuntimeException x) {
							Debug.showException(x);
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
