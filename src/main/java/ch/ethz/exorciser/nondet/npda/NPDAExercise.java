/*
 * The page that starts the NPDA search tree: the user chooses one of the predefined automata,
 * reads its description and picture, takes its default word, a random word of its language or a
 * typed one, and runs it. The engine builds the tree of configurations breadth-first, a bounded
 * number of nodes a step, and the tree view shows it. The links of the control page run, expand
 * the tree further, select the accepting configurations, focus the selected one and show all
 * again; the status line gives the counts and the notifications tell whether the word is
 * accepted.
 */
package ch.ethz.exorciser.nondet.npda;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.Exercise;
import ch.ethz.exorciser.ExerciseUIFactory;
import ch.ethz.exorciser.ExtendedHyperlinkListener;
import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Notifications;
import ch.ethz.exorciser.nondet.npda.automata.NPDA;
import ch.ethz.exorciser.nondet.npda.automata.PalindromeNPDA;
import ch.ethz.exorciser.nondet.npda.automata.ParenthesisByGrammarNPDA;
import ch.ethz.exorciser.nondet.npda.automata.ParenthesisNPDA;
import ch.ethz.exorciser.nondet.npda.automata.RegexExampleNPDA;
import ch.ethz.exorciser.treebrowser.TreeView;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The exercise page of the NPDA search tree.
 */
public class NPDAExercise extends JPanel implements Exercise {

  /**
   * The number of nodes a run or an expansion adds at most; the grammar automaton's tree is
   * infinite.
   */
  public static final int MAX_NODES = 1000;

  public NPDAExercise() {
    JEditorPane task = ExerciseUIFactory.createTaskPane(this);
    _chooser.setRenderer(new DefaultListCellRenderer() {
	public Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
	  return super.getListCellRendererComponent(l, ((NPDA)v).name(), i, s, f);
	}
      });
    _chooser.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  choose();
	}
      });
    _word.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  run();
	}
      });
    _description.setEditable(false);
    _image.setBorder(BorderFactory.createLineBorder(Color.gray));

    JPanel input = new JPanel(new FlowLayout(FlowLayout.LEFT));
    input.setOpaque(false);
    input.add(new JLabel(Messages.getString("NPDA.label.automaton")));
    input.add(_chooser);
    input.add(new JLabel(Messages.getString("NPDA.label.input")));
    input.add(_word);

    JPanel main = new JPanel(new GridBagLayout());
    main.setBackground(Color.white);
    place(main, task, 0, 0, 2, 0.);
    place(main, input, 0, 1, 2, 0.);
    place(main, _description, 0, 2, 1, 0.);
    place(main, _image, 1, 2, 1, 0.);
    place(main, _status, 0, 3, 2, 0.);
    place(main, _view, 0, 4, 2, 1.);

    JEditorPane p = new JEditorPane();
    p.setEditable(false);
    p.addHyperlinkListener(new ExtendedHyperlinkListener());
    try {
      p.setPage(ClassLoader.getSystemResource(Messages.getString("NPDA.file.control")));
    } catch (IOException e) {
      Debug.showException(e);
    }
    ExerciseUIFactory.createExerciseUI(main, p, _notifications, this);
    choose();
  }

  protected static void place(JPanel main, JComponent c, int x, int y, int width, double weighty) {
    main.add(c, new GridBagConstraints(x, y, width, 1, x == 0 ? 1. : 0., weighty,
				       GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				       new Insets(2, 4, 2, 4), 0, 0));
  }

  /**
   * Shows the chosen automaton's description and picture, with its default word.
   */
  protected void choose() {
    NPDA npda = (NPDA)_chooser.getSelectedItem();
    _description.setText(npda.description());
    _image.setIcon(new ImageIcon(npda.image()));
    _word.setText(npda.defaultWord());
    _tree = null;
    _view.setTree(null);
    _status.setText(" ");
    _notifications.removeAll();
  }

  /**
   * Puts the automaton's default word into the word field.
   */
  public void default_word() {
    _word.setText(((NPDA)_chooser.getSelectedItem()).defaultWord());
  }

  /**
   * Puts a random word of the automaton's language into the word field.
   */
  public void random() {
    _word.setText(((NPDA)_chooser.getSelectedItem()).randomWord());
  }

  /**
   * Starts the automaton on the word and shows the first part of its search tree.
   */
  public void run() {
    NPDA npda = (NPDA)_chooser.getSelectedItem();
    _tree = new NPDATree(npda.start(_word.getText()), new NPDAEngine());
    _view.setTree(_tree);
    expand();
  }

  /**
   * Adds the next nodes to the search tree.
   */
  public void expand() {
    if (_tree == null) {
      run();
      return;
    }
    _complete = _tree._engine.expand(_tree, MAX_NODES);
    _view.refresh();
    update();
    _notifications.removeAll();
    int accepting = _tree.accepting().size();
    if (accepting > 0)
      _notifications.addCorrectNotification(Messages.getString("NPDA.feedback.accepted.title"),
					    Messages.getString("NPDA.feedback.accepted")
					    .replaceAll("\\$ACCEPTING", String.valueOf(accepting)));
    else if (_complete)
      _notifications.addErrorNotification(Messages.getString("NPDA.feedback.rejected.title"),
					  Messages.getString("NPDA.feedback.rejected"));
    else
      _notifications.addWarningNotification(Messages.getString("NPDA.feedback.incomplete.title"),
					    Messages.getString("NPDA.feedback.incomplete")
					    .replaceAll("\\$NODES", String.valueOf(_tree.numNodes())));
  }

  /**
   * Selects the accepting configuration after the selected one, or the first.
   */
  public void next_accepting() {
    if (_tree == null || _tree.accepting().isEmpty())
      return;
    List accepting = _tree.accepting();
    int i = accepting.indexOf(_view.selected()) + 1;
    NPDAConfiguration c = (NPDAConfiguration)accepting.get(i % accepting.size());
    if (c.isHidden())
      show_all();
    _view.select(c, false);
  }

  /**
   * Keeps only the path from the root to the selected configuration.
   */
  public void focus() {
    if (_tree == null || _view.selected() == null)
      return;
    _tree.focus(_view.selected());
    _view.refresh();
    update();
  }

  /**
   * Shows the whole tree again.
   */
  public void show_all() {
    if (_tree == null)
      return;
    _tree.showAll();
    _view.refresh();
    update();
  }

  /**
   * Shows the counts of the tree in the status line.
   */
  protected void update() {
    _status.setText(Messages.getString("NPDA.status")
		    .replaceAll("\\$NODES", String.valueOf(_tree.numNodes()))
		    .replaceAll("\\$VISIBLE", String.valueOf(_tree.numVisibleNodes()))
		    .replaceAll("\\$ACCEPTING", String.valueOf(_tree.accepting().size()))
		    + (_complete ? "" : Messages.getString("NPDA.status.incomplete")));
  }

  public JComponent getPageUI() {
    return this;
  }

  public String getTitle() {
    return Messages.getString("NPDA.exercise.title");
  }

  public String getTask() {
    return Messages.getString("NPDA.exercise");
  }

  protected JComboBox _chooser = new JComboBox(new NPDA[] {
      new PalindromeNPDA(), new ParenthesisNPDA(), new ParenthesisByGrammarNPDA(), new RegexExampleNPDA() });

  protected JTextField _word = new JTextField(24);

  protected JEditorPane _description = new JEditorPane("text/html", "");

  protected JLabel _image = new JLabel();

  protected JLabel _status = new JLabel(" ");

  protected TreeView _view = new TreeView();

  protected Notifications _notifications = new Notifications();

  protected NPDATree _tree = null;

  /**
   * Whether the engine has expanded every configuration of the tree.
   */
  protected boolean _complete = false;

}
