/*
 * A Swing page for editing a grammar of productions and running it step by step on an input
 * string, either as a set exercise or as a free lab with no exercise. The left half holds the
 * production editor with file buttons, and the right half holds the input field, the drawn
 * derivation and the run controls. The editor's grammar, the current Visualisation and the thread
 * field t are shared by all actions. Every step or run action first calls initThread, which stops
 * the old run and starts a new Visualisation that carries on from the old one's string, history
 * and finished flag. Whenever the grammar object is replaced, the reset listener must be added to
 * the new grammar and the visualisation must be given that grammar and reset.
 */
package ch.ethz.exorciser.markov;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.ExerciseUIFactory;
import ch.ethz.exorciser.ExtendedHyperlinkListener;
import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Notifications;
import ch.ethz.exorciser.Query;
import ch.ethz.exorciser.Shared;
import ch.ethz.exorciser.markov.grammar.Grammar;
import ch.ethz.exorciser.markov.grammar.GrammarChange;
import ch.ethz.exorciser.markov.grammar.GrammarIO;
import ch.ethz.exorciser.markov.grammar.Production;
import ch.ethz.exorciser.markov.grammar.view.ProductionEditor;
import ch.ethz.exorciser.markov.runtime.Constraints;
import ch.ethz.exorciser.markov.runtime.ResetOnGrammarChange;
import ch.ethz.exorciser.markov.runtime.Visualisation;
import ch.ethz.exorciser.markov.runtime.ui.ApplicationPanel;
import ch.ethz.exorciser.tools.Filter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tools.GifEncoder;

/**
 * Also serves as the exercise page: getPageUI returns the panel itself, getTitle and getTask give
 * its heading and task text, and check, solve, permute and instructions are the exercise hooks.
 */
public class Markov extends JPanel implements ch.ethz.exorciser.Exercise {
  
  /**
   * Static, so it is shared by all instances and by open, save, save as and export; export
   * therefore sets the filter and selected file back after using it.
   */
  static JFileChooser fileChooser = new JFileChooser();
  // One instance each, as the chooser adds every new filter to its list.
  static Filter markovFilter = new Filter("markov", "Markov Grammar"), gifFilter = new Filter("gif", "GIF Image");
  static{
    fileChooser.setFileFilter(markovFilter);
  }

  
  /**
   * Short names for the GridBagConstraints anchor and fill used in the constructor's layout.
   */
  private static int CENTER = GridBagConstraints.CENTER;
  private static int BOTH = GridBagConstraints.BOTH;
  
  /**
   * Direction flags passed to Visualisation.setDirection by the step and run actions.
   */
  static boolean FORWARD = true;
  static boolean BACKWARD = false;
  
  /**
   * Read once when the class loads; if the message is not a decimal integer, parseInt throws and
   * the class fails to initialise.
   */
  public static int MAXIMUM_INPUT_LENGTH = Integer.parseInt(Messages.getString("Markov.MaxInputLength"));

  protected Notifications notifications = new Notifications();

  /**
   * Target of Save; it stays null until a grammar is opened or a save dialog is confirmed, and
   * Save asks for a file while it is null.
   */
  File file;
  JTextField input = new JTextField();

  /**
   * Recreated by every Export dialog and read afterwards by export(), so export() relies on the
   * dialog having run first.
   */
  JCheckBox exTextCheck, grammarCheck, executeCheck;
  
  private JSlider speedSlider;

  //general user and static exercise related data
  private String text = "";
  /**
   * Step and string limits shown in the task text; the constructor always assigns it, using an
   * empty Constraints when the exercise has none.
   */
  private Constraints constraints;
  
  //running data
  protected Visualisation visualisation;
  /**
   * Null in the free lab; otherwise it supplies the template, text, constraints, example, solution
   * and title.
   */
  protected Exercise exercise;
  
  //configurable
  protected ProductionEditor editor = new ProductionEditor(new Grammar());
  /**
   * Draws the derivation of the current visualisation; initThread points it at each new
   * visualisation through setVisualisation.
   */
  protected ApplicationPanel sequence;
  
  /**
   * A single listener instance; every time the editor gets a new grammar, it must be added to that
   * grammar, or later edits no longer reset the run.
   */
  ResetOnGrammarChange resetOnGrammarChange;
  
  /**
   * Holds either the Visualisation started by a step or run action or the Checker started by
   * check, and is null when neither has been started.
   */
  protected Thread t;

  /**
   * The query is split on "=" and element 1 names the exercise, so "x=foo" gives "foo" and "a=b=c"
   * gives "b"; a query without "=" throws ArrayIndexOutOfBoundsException.
   */
  public Markov(String query) { this(Exercise.createExercise(Pattern
      .compile("=").split(query)[1])); }

  /**
   * Free lab: blank grammar, no constraints, and the help page in place of the control page.
   */
  public Markov() { this((Exercise) null); }

  public Markov(Exercise ex) {
    exercise = ex;

    // The template is installed before the listener is registered, so the listener lands on the
    // grammar that is actually shown.
    if (ex != null && ex.template != null) editor.setGrammar(ex.template);
    
    resetOnGrammarChange = new ResetOnGrammarChange(this);    
    editor.getGrammar().addGrammarListener(resetOnGrammarChange);

    // This first visualisation is never started as a thread; it only displays the input until
    // initThread replaces it.
    visualisation = new Visualisation(editor.getGrammar(), "", "", new Constraints(), notifications, new ArrayList());
    
    sequence = new ApplicationPanel(visualisation);
    // On every key release the text is cut to the limit, the run is reset and the symbols are
    // checked; for example, with a limit of 20, pasting 25 characters shows the warning and keeps
    // the first 20.
    input.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent event) {
//      limit length of intial string
      notifications.removeAll();
      String s = input.getText();      
      if (s.length() > MAXIMUM_INPUT_LENGTH){
        JOptionPane.showMessageDialog(
            null, Messages.getString("Markov.notification.string_limit").replaceAll(
                  "\\$STRINGLIMIT", "" + MAXIMUM_INPUT_LENGTH),
                  Messages.getString("Markov.warning.string_limit"),
                  JOptionPane.WARNING_MESSAGE);
        s = s.substring(0, MAXIMUM_INPUT_LENGTH);
        input.setText(s);
      }
        // The new string reaches the visualisation before executeReset calls its reset, so the
        // reset starts from what was typed.
        visualisation.setGivenInput(input.getText());
        executeReset();
        checkGivenInput(input.getText());
        sequence.resized();    
      }
    });
    input.setFont(new Font("Dialog", Font.BOLD, 16));
    
    // After a reset, the field shows the visualisation's current string; the equality test skips
    // setText when the text already matches.
    visualisation.addSequenceListener(new Visualisation.Listener.Adapter() {
      public void handleReset() {
        if (!input.getText().equals(visualisation.getActString()))
          input.setText(visualisation.getActString());
      }
    });

/*-------------- Grammar Panel --------------*/
    JPanel filePanel = new JPanel(new FlowLayout());
    filePanel.setBackground(Color.white);
    filePanel.add(createButton(open));
    filePanel.add(createButton(save));
    filePanel.add(createButton(saveAs));
    filePanel.add(createButton(export));

    JPanel grammar = new JPanel(new BorderLayout());

    grammar.add(filePanel, BorderLayout.NORTH);
    grammar.add(new JScrollPane(editor), BorderLayout.CENTER);

/*-------------- Application Panel --------------*/
    speedSlider = new JSlider(0, 100, 100);
    speedSlider.setToolTipText(Messages.getString("Markov.label.speed"));
    speedSlider.setPaintLabels(true);
    speedSlider.setBackground(Color.white);
    visualisation.speedChanged(100);
    // Only positions 10 and 90 get labels; JSlider.setLabelTable takes a Dictionary, so a
    // Hashtable is used.
    Hashtable labelTable = new Hashtable();
    labelTable.put(new Integer(10), new JLabel(Messages.getString("Markov.label.slow")));
    labelTable.put(new Integer(90), new JLabel(Messages.getString("Markov.lable.fast")));
    speedSlider.setLabelTable(labelTable);
    speedSlider.setPreferredSize(new Dimension(200, 40));
    speedSlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        visualisation.speedChanged(((JSlider)e.getSource()).getValue());
      }
    });
    
    JPanel slider = new JPanel();
    slider.add(speedSlider, BorderLayout.CENTER);
    slider.setBackground(Color.white);
    

    JPanel ctrl = new JPanel();
    ctrl.setBackground(Color.white);
    // Order on screen: run back, step back, pause, step forward, run forward, reset; these actions
    // have empty names, so their tooltips come from Shared.
    ctrl.add(createButton(runBackward, Shared.RUN_BACKWARD));
    ctrl.add(createButton(stepBackward, Shared.STEP_BACK));
    ctrl.add(createButton(pause, Shared.PAUSE));
    ctrl.add(createButton(stepForward, Shared.STEP_FORWARD));
    ctrl.add(createButton(runForward, Shared.RUN_FORWARD));
    ctrl.add(createButton(reset, Shared.STOP_AND_RESET));
    
    JPanel control = new JPanel(new BorderLayout());
    control.add(slider, BorderLayout.NORTH);
    control.add(ctrl, BorderLayout.CENTER);
    control.setBackground(Color.white);
    
    JPanel execution = new JPanel(new BorderLayout());
    
    execution.add(input, BorderLayout.NORTH);
    execution.add(new JScrollPane(sequence), BorderLayout.CENTER);
    execution.add(control, BorderLayout.SOUTH);

/*-------------- Split Pane --------------*/    
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, grammar, execution);
    split.setDividerLocation(0.5);

/*-------------- initial Exercise Data --------------*/
    if (ex != null && ex.text != null) text = ex.text;
    if (ex != null && ex.constraints != null)  constraints = ex.constraints;
    else constraints = new Constraints();
    JEditorPane task = ExerciseUIFactory.createTaskPane(this);

//  This applies for a Challenge-Task, where the user
//  already gets an example of the language to be generated.
    if (ex != null && ex.example != null){
    	// A challenge exercise starts with its example string as the given input.
    	visualisation.setGivenInput(ex.example);
    	sequence.resized();
    }
    
    JPanel main = new JPanel(new GridBagLayout());
    main.setBackground(Color.white);    
    int i = 0;
    Insets ins = new Insets(0, 0, 0, 0);
    // Row 0 holds the task with weighty 0, so it keeps its preferred height; row 1 holds the split
    // pane with weighty 1 and takes the rest.
    main.add(task, new GridBagConstraints(0, i++, 1, 1, 1, 0, CENTER, BOTH, ins, 0, 0));
    main.add(split, new GridBagConstraints(0, i++, 1, 1, 1, 1, CENTER, BOTH, ins, 0, 0));

    JEditorPane page = new JEditorPane();
    page.setEditable(false);
    page.addHyperlinkListener(new ExtendedHyperlinkListener());
    try {
//      An exercise shows the control page, the free lab shows the help page.
      page.setPage(ClassLoader.getSystemResource((ex != null)   ?
            Messages.getString("Markov.file.control")			:
            Messages.getString("Markov.file.help")));
    } catch (IOException e) {
      Debug.showException(e);
    }
    
    ExerciseUIFactory.createExerciseUI(main, page, notifications, this);    

    // Divider placed at 300 pixels once the UI has been built.
    split.setDividerLocation(300);
    visualisation.reset();
  }

  /**
   * Replaces any notifications with a single hint.
   */
  public void instructions() {
    notifications.removeAll();
    notifications.addHintNotification(Messages.getString("Markov.feedback.hint.title"), Messages.getString("Markov.feedback.hint"));
  }
  
  /**
   * Works as a toggle: while t is alive, calling it stops that thread, whether it is a Checker or
   * a running visualisation; otherwise it starts a Checker, in random mode only when the query's
   * "mode" value equals "random".
   */
  public void check(String query) {
    if (t != null && t.isAlive()) stop_checking();
    else {
      t = new Checker(this, Query.getValue(query, "mode").equals("random"));
      t.start();
    }
  }
  
  /**
   * Interrupts without waiting, unlike executeReset, which joins the thread.
   */
  public void stop_checking() {
    if (t != null) {
      t.interrupt();
      t = null;
    }
  }
  
  /**
   * Moves productions "count" times on a clone, each time taking the production at a random index
   * and moving it to a random index in 0..count-1; for 3 productions that is 3 random moves, and
   * an empty grammar is left as it is.
   */
  public void permute() {
    notifications.removeAll();
    repaint();
    Grammar copy = (Grammar)editor.getGrammar().clone();
    int count = copy.getProductions().size();
    
    for (int i = 0; i < count; ++i) {
      int index = (int) (Math.random() * count);
      copy.executeGrammarChange(GrammarChange.createMoveProduction(
          copy, (Production) copy.getProductions().get(index),
          index, (int) (Math.random() * count)));
    }
        
    // The clone becomes the editor's grammar, so the listener and the visualisation are pointed at
    // it, as in open.
    editor.setGrammar(copy);
    editor.getGrammar().addGrammarListener(resetOnGrammarChange);
    visualisation.changeGrammar(editor.getGrammar());
    visualisation.reset();
  }

  /**
   * Does nothing beyond clearing notifications when there is no exercise or no stored solution.
   */
  public void solve() {
    notifications.removeAll();
    if (exercise == null || exercise.solution == null) return;
    // A clone is shown rather than the stored solution object itself.
    Grammar copy = (Grammar)exercise.solution.clone();
    editor.setGrammar(copy);
    editor.getGrammar().addGrammarListener(resetOnGrammarChange);
    visualisation.changeGrammar(editor.getGrammar());
    visualisation.reset();
  }
/*============================= Button actions =============================*/
  Action open = new AbstractAction(Shared.OPEN, Shared.loadIcon(Messages.getString("Markov.image.open"))) {
    public void actionPerformed(ActionEvent event) {
      // A null grammar from loading leaves the current grammar, its file and the run untouched.
      if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
        try {
          InputStream is = new FileInputStream(fileChooser.getSelectedFile());
          Grammar g = GrammarIO.loadGrammar(is);
          is.close();
          if (g != null) {
            // The file is recorded only after a grammar has loaded, so Save then writes to the
            // opened file.
            file = fileChooser.getSelectedFile();
            notifications.removeAll();
            editor.setGrammar(g);            
            editor.getGrammar().addGrammarListener(resetOnGrammarChange);
            visualisation.changeGrammar(editor.getGrammar());
            visualisation.reset();
            repaint();
          }
        } catch (FileNotFoundException e) {
          Debug.showException(e);
        } catch (IOException e) {
          Debug.showException(e);
        }
      }
    }
  };

  Action save = new AbstractAction(Shared.SAVE, Shared.loadIcon(Messages.getString("Markov.image.save"))) {
    public void actionPerformed(ActionEvent event) {
      try {
        OutputStream os = null;
        // Cancelling the dialog leaves os null, and nothing is written.
        if (file == null) {
          //look if a file was specified already, if not open filechooser
          if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            os = new FileOutputStream(fileChooser.getSelectedFile());
            // Recorded only after the stream opened; if FileOutputStream throws, file stays null.
            file = fileChooser.getSelectedFile();
          }
        } else {
          os = new FileOutputStream(file);
        }
        if (os != null) {
          try {
            GrammarIO.saveGrammar(editor.getGrammar(), os);
            os.flush();
          } finally {
            // The stream is closed even when saveGrammar throws; that IOException then reaches the
            // outer catch.
            os.close();
          }
        }
      } catch (FileNotFoundException e) {
        Debug.showException(e);
      } catch (IOException e) {
        Debug.showException(e);
      }
    }
  };

  Action saveAs = new AbstractAction(Shared.SAVE_AS, Shared.loadIcon(Messages.getString("Markov.image.save_as"))) {
    public void actionPerformed(ActionEvent event) {
      try {
        
        // Preselects the current file; a null file means no file is preselected.
        fileChooser.setSelectedFile(file);
        if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
          // Updated before writing, so Save targets the new file even if this write fails.
          file = fileChooser.getSelectedFile();
          OutputStream os = new FileOutputStream(file);
          try {
            GrammarIO.saveGrammar(editor.getGrammar(), os);
            os.flush();
          } finally {
            os.close();
          }
        }
      } catch (FileNotFoundException e) {
        Debug.showException(e);
      } catch (IOException e) {
        Debug.showException(e);
      }
    }
  };

  Action export = new AbstractAction(Shared.EXPORT, Shared.loadIcon(Messages.getString("Markov.image.export"))) {
    public void actionPerformed(ActionEvent event) {
      // The run is reset first, so the exported derivation shows the reset state.
      executeReset();
      JCheckBox[] exportOption = { exTextCheck = new JCheckBox(Messages.getString("Markov.export.exercisetext")),
                                   grammarCheck = new JCheckBox(Messages.getString("Markov.export.grammar")),
                                   executeCheck = new JCheckBox(Messages.getString("Markov.export.example")) };
      // All three parts start selected; the checks below clear those that have nothing to show.
      for (int i = 0; i < exportOption.length; ++i) exportOption[i].setSelected(true);

      if (constraints == null) exTextCheck.setSelected(false);
      if (exercise == null) grammarCheck.setSelected(false);
      if (sequence == null) executeCheck.setSelected(false);

      JOptionPane exportOptionDialog = new JOptionPane(
          exportOption, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, new Object[] {
              Shared.EXPORT, Shared.CANCEL }, Shared.EXPORT);
      exportOptionDialog.createDialog(null, Messages.getString("Markov.export.title")).show();

      Object answer = exportOptionDialog.getValue();
      // getValue is the chosen option, or null when the dialog is closed; only the Export choice
      // goes on.
      if (answer != null && ((String)answer).equals((Shared.EXPORT)))
        export();
    }
  };

  Action reset = new AbstractAction("", Shared.loadIcon(Messages.getString("Markov.image.stop"))) {
    public void actionPerformed(ActionEvent e) {
      // Stops and resets the run, then removes the highlight.
      executeReset();      
      visualisation.clearHighlight();
   }
  };

  Action stepForward = new AbstractAction("", Shared.loadIcon(Messages.getString("Markov.image.step_forward"))) {
    // The step and run actions follow the same order: clear notifications, build a new thread in
    // initThread, set the direction and step mode, then start it.
    public void actionPerformed(ActionEvent event) {
      notifications.removeAll();
      initThread();
      visualisation.setDirection(FORWARD);
      visualisation.setStep(true);
      t.start();
    }
  };
  
  Action stepBackward = new AbstractAction("", Shared.loadIcon(Messages.getString("Markov.image.step_back"))) {
    public void actionPerformed(ActionEvent event) {
      notifications.removeAll();
      initThread();
      visualisation.setDirection(BACKWARD);
      visualisation.setStep(true);
      t.start();
    }
  };
  
  Action runForward = new AbstractAction("", Shared.loadIcon(Messages.getString("Markov.image.run_forward"))) {
    // Run actions also clear the highlight before starting, while step actions keep it.
    public void actionPerformed(ActionEvent event) {
      notifications.removeAll();
      initThread();
      visualisation.clearHighlight();
      visualisation.setDirection(FORWARD);
      visualisation.setStep(false);
      t.start();
    }
  };


  Action runBackward = new AbstractAction("", Shared.loadIcon(Messages.getString("Markov.image.run_backward"))) {
    public void actionPerformed(ActionEvent event) {
      notifications.removeAll();
      initThread();
      visualisation.clearHighlight();
      visualisation.setDirection(BACKWARD);
      visualisation.setStep(false);
      t.start();
    }
  };

  Action pause = new AbstractAction("", Shared.loadIcon(Messages.getString("Markov.image.pause"))) {
    // Only tells the visualisation to pause; the thread is kept, so a later step or run builds a
    // new one from its state.
    public void actionPerformed(ActionEvent event) {
      visualisation.pause();
      sequence.repaint();
    }
  };

  void initThread() {
    Constraints constr;
    // The same fallback the constructor uses for the constraints field: the exercise's
    // constraints, or an empty set.
    if (exercise == null || exercise.constraints == null) constr = new Constraints();
    else constr = exercise.constraints;

    // The old run ends its step before the new one takes over its history.
    if (t != null) {
      t.interrupt();
      try { t.join(); } catch (InterruptedException e) {}
      t = null;
    }
    // Read before t is replaced, so the new run continues from the same string, history and
    // finished state.
    String actText = visualisation.getActString();
    List history = visualisation.getHistory();
    boolean finished = visualisation.isFinished();
    // The field's text goes in as the given input, next to the current string.
    t = new Visualisation(editor.getGrammar(), actText, input.getText(), notifications, history);

    // From here on, visualisation and t are the same object.
    visualisation = (Visualisation) t;
    visualisation.setConstraints(constr);
    // The new instance starts without the old one's listeners, so the sequence panel is registered
    // again, and the speed is copied from the slider.
    visualisation.addSequenceListener(sequence);
    visualisation.speedChanged(speedSlider.getValue());
    visualisation.setFinished(finished);
    sequence.setVisualisation(visualisation);
  }

  /**
   * Removes the MARK attribute from every production, clears notifications, interrupts the thread
   * and waits for it, then resets the visualisation; without the join, the reset could overlap a
   * step still running.
   */
  public void executeReset() {
//    delete "marks" of old iteration
    List prods = editor.getGrammar().getProductions();
    
    for (int i = 0; i < prods.size(); ++i) 
      ((Production) prods.get(i)).removeAttribute("MARK"); 

    notifications.removeAll();
    if (t != null) {
      t.interrupt();
      try { t.join(); } catch (InterruptedException e) {}
    }
    t = null;
    visualisation.reset();
  }

  /**
   * A section adds its height only when selected, and the width is the widest section; for
   * example, a 400x80 task, a 300x200 grammar and a 350x150 sequence give a 400x430 image.
   */
  void export() {
    JPanel printPanel = new JPanel();
    printPanel.setLayout(new BoxLayout(printPanel, BoxLayout.Y_AXIS));
    
    int exDimY = 0, exDimX = 0, grDimY = 0, grDimX = 0, seqDimY = 0, seqDimX = 0;
    if (exTextCheck.isSelected()) {
      JEditorPane taskPrint = ExerciseUIFactory.createTaskPane(this);
      taskPrint.setEditable(false);
      taskPrint.setAlignmentX(Component.CENTER_ALIGNMENT);
      exDimY = taskPrint.getPreferredSize().height;
      exDimX = taskPrint.getPreferredSize().width;
      printPanel.add(taskPrint);
    }

    if (grammarCheck.isSelected()) {
      ProductionEditor edClone = (ProductionEditor)editor.clone();
      List productions = edClone.getGrammar().getProductions();
      //      delete "marks"
      for (int i = 0; i < productions.size(); ++i)
        ((Production) productions.get(i)).removeAttribute("MARK");
      
      edClone.setAlignmentX(Component.CENTER_ALIGNMENT);
      printPanel.add(edClone);
      // The height and width come from the on-screen editor, not from the clone that is painted.
      grDimY = editor.getSize().height;
      grDimX = editor.getSize().width;
    }

    ApplicationPanel seqClone = new ApplicationPanel(sequence.getLines());
    if (executeCheck.isSelected()) {
      seqClone = (ApplicationPanel)sequence.clone();
      seqClone.resized();
      seqDimY = sequence.getSizeForPrint().height;
      seqDimX = sequence.getSizeForPrint().width;
      printPanel.add(seqClone);
    }
    int maxDimX = Math.max(Math.max(grDimX, exDimX), seqDimX);

    JFrame printFrame = new JFrame();
    printFrame.getContentPane().add(printPanel);
    // pack lays out the hidden frame so its components have sizes before painting; the frame is
    // never shown.
    printFrame.pack();
    
    // With nothing selected, maxDimX is 0, so no image is made and the chooser is left alone.
    if (maxDimX > 0) {
      // An indexed image with a 256-colour palette, the form GIF stores.
      Image img = new BufferedImage(maxDimX, exDimY + grDimY + seqDimY, BufferedImage.TYPE_BYTE_INDEXED);
      printPanel.setPreferredSize(new Dimension(maxDimX, exDimY + grDimY + seqDimY));
      printPanel.setSize(new Dimension(maxDimX, exDimY + grDimY + seqDimY));
      printPanel.paint(img.getGraphics());

      // The shared chooser is switched to GIF for this dialog and set back to the grammar filter
      // and the grammar's file afterwards, so Save never proposes the image.
      fileChooser.setFileFilter(gifFilter);

      try {
        // The image goes to a file of its own; the grammar's file stays the one Save writes to.
        fileChooser.setSelectedFile(new File(""));
        if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
          OutputStream out = new FileOutputStream(fileChooser.getSelectedFile());
          try {
            new GifEncoder(img, out).encode();
            out.flush();
          } finally {
            out.close();
          }
        }
      } catch (FileNotFoundException e2) {
        Debug.showException(e2);
      } catch (IOException ioe) {
        Debug.showException(ioe);
      }    
      // The grammar filter and the grammar's file are restored whether the image was saved,
      // cancelled or failed.
      fileChooser.setFileFilter(markovFilter);
      fileChooser.setSelectedFile(file != null ? file : new File(""));
    }
  }

//  checks given String for illegal symbols
  void checkGivenInput(String givenInput){
    // Each character is looked up as a one-character string in the alphabet; a single miss sets
    // the flag, so with alphabet {a, b} the input "abc" warns.
    boolean illegalSymbol = false;
    
    for (int i = 0; i < givenInput.length(); i++) {
      illegalSymbol = illegalSymbol || 
      !editor.getGrammar().getAlphabet().contains(givenInput.charAt(i) + "");
    }
    // Empty input never warns.
    if (illegalSymbol && !givenInput.equals(""))
      notifications.addWarningNotification(Messages.getString("Markov.feedback.illegal_input.title"), 
          Messages.getString("Markov.feedback.illegal_input")); 
  }
  
   
  private JButton createButton(Action action) {
    JButton b = new JButton(action);
    // The tooltip is the action's "Name" value, so this form suits only the named file actions.
    b.setToolTipText(action.getValue("Name").toString());
    b.setMargin(new Insets(0, 0, 0, 0));
    return b;
  }
  
  /**
   * Used for the run controls, whose actions have empty names.
   */
  private JButton createButton(Action action, String tooltip) {
    JButton b = new JButton(action);
    b.setToolTipText(tooltip);
    b.setMargin(new Insets(0, 0, 0, 0));
    return b;
  }
  
  /**
   * The panel is itself the page component.
   */
  public JComponent getPageUI() {
    return this;
  }

  public String getTitle() {
    // For example "<titel>: <exercise title>", or the lab label when there is no exercise.
    if (exercise != null)
      return Messages.getString("Markov.titel") + ": " + exercise.title;
    return Messages.getString("Markov.titel") + ": " + Messages.getString("Markov.lab");
  }

  /**
   * The exercise text is quoted, so a '$' or a backslash in it stays plain text; the limits are
   * HTML made of digits, n, + and sup tags.
   */
  public String getTask() {
    // The placeholders $TEXT, $STEPLIMIT and $STRINGLIMIT are matched as regular expressions, so
    // their "$" is escaped; constraints is never null here, as the constructor ensures.
    return Messages.getString("Markov.exercise.template")
      .replaceAll("\\$TEXT",Matcher.quoteReplacement(text))
      .replaceAll("\\$STEPLIMIT",constraints.getRelativeStepLimitAsHTML())
      .replaceAll("\\$STRINGLIMIT",constraints.getRelativeStringLimitAsHTML());
  }
}
