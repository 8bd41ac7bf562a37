/*
 * Builds and grades exercises on finite-automaton constructions: Kleene star, union,
 * concatenation, determinisation and epsilon removal. init lays out read-only viewers A (and B for
 * the binary operations) above an editable working canvas, then loads a problem through setFA,
 * which copies the given automata into the viewers and seeds the working canvas. Problems come
 * from the shared prefix dictionary, from the random generators below, from serialized automata in
 * a query string, or from the edit dialog, whose OKListener calls setFA again. check recomputes
 * the target language from A and B and compares the working automaton against it, reporting
 * through the notifications panel; solve writes the reference construction into the working canvas
 * instead.
 */
package ch.ethz.exorciser.rl;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.Exercise;
import ch.ethz.exorciser.ExerciseUIFactory;
import ch.ethz.exorciser.ExtendedHyperlinkListener;
import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Notifications;
import ch.ethz.exorciser.Query;
import ch.ethz.exorciser.Shared;
import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.ComponentRenderer;
import ch.ethz.exorciser.fsmgui.FSMEditorOperations;
import ch.ethz.exorciser.fsmgui.FSMEvent;
import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.ifa.FAException;
import ch.ethz.exorciser.ifa.FAGenerator;
import ch.ethz.exorciser.ifa.FASerializer;
import ch.ethz.exorciser.ifa.IFACompleteEditor;
import ch.ethz.exorciser.ifa.IFAFSMController;
import ch.ethz.exorciser.ifa.State;
import ch.ethz.exorciser.rl.re.dictionary.REPrefixDictionary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import lombok.SneakyThrows;

/**
 * Generic language operations on finite automata, offered as exercises.
 * 
 * There are five types of exercises, each refering to operations on finite automata:
 * - Kleene star (Generic.KLEENE_STAR)
 * - Union (Generic.UNION)
 * - Concatenation (Generic.CONCATENATION)
 * - make NFA deterministic (Generic.NFA2DFA)
 * - remove epsilon transitions (Generic.REMOVE_EPSILON)
 * 
 * The type can be distinguished during creation. The default is Generic.KLEENE_STAR.
 * 
 */
public class Generic extends JPanel implements Exercise {
  
  /**
   * Exercise type codes run from 0 to 4 and select the branch taken in init, check, solve,
   * getTask, getTitle and random.
   */
  public static final int CONCATENATION = 2;
  /**
   * Requirement codes for check(FA, FA, int) share values with the type codes: DEFAULT equals
   * KLEENE_STAR (0), DETERMINISTIC equals UNION (1) and EPSILONFREE equals CONCATENATION (2).
   * check only compares its argument against DETERMINISTIC and EPSILONFREE.
   */
  static final int DEFAULT = 0;
  static final int DETERMINISTIC = 1;
  static final int EPSILONFREE = CONCATENATION;
  public static final int KLEENE_STAR = 0;
  public static final int NFA2DFA = 3;
  public static final int REMOVE_EPSILON = 4;
  public static final int UNION = 1;
  static {
    // Runs once when the class loads, so the dictionary is filled before any instance asks it for
    // getRandomRE or getRandomFA.
    REPrefixDictionary.getInstance().load(12);
  }
  /**
   * Defines which operation is applied
   * @param type KLEENE_STAR - kleene star
   * UNION - Union of FA
   * CONCATENATION
   * NFA2DFA - convert NFA into DFA
   * REMOVE_EPSILON - remove eplison transitions from NFA 
   */
  public Generic(int type) {
    init(type);
  }

  /**
   * Reads the query key "type"; a missing or unrecognised value falls back to DEFAULT, which is
   * the Kleene star exercise. init already generates a random problem, so the serialized automata
   * in "faA"/"faB" or "fa" only replace it when present, and the binary types need both keys.
   */
  public Generic(String query) {
    String t = Query.getValue(query, "type");
    if (t != null) {
      if (t.equals("concatenation")) {
        init(CONCATENATION);        
        String faa = Query.getValue(query, "faA");
        String fab = Query.getValue(query, "faB");        
        if (faa != null && fab != null)
          setFA(FASerializer.createFA(faa), FASerializer.createFA(fab));
        
      } else if (t.equals("union")) {
        init (UNION);        
        String faa = Query.getValue(query, "faA");
        String fab = Query.getValue(query, "faB");
        if (faa != null && fab != null)
          setFA(FASerializer.createFA(faa), FASerializer.createFA(fab));
        
      } else if (t.equals("kleene_star")) {        
        init(KLEENE_STAR);        
        String fa = Query.getValue(query, "fa");
        if (fa != null)
          setFA(FASerializer.createFA(fa));
        
      } else if (t.equals("nfa2dfa")) {
        init(NFA2DFA);
        String fa = Query.getValue(query, "fa");
        if (fa != null)
          setFA(FASerializer.createFA(fa));
        
      } else if (t.equals("remove_epsilon")) {
        init(REMOVE_EPSILON);
        String fa = Query.getValue(query, "fa");
        if (fa != null)
          setFA(FASerializer.createFA(fa));
      }
      else init (DEFAULT);
    }
    else init(DEFAULT);
  }
 
  
  /**
   * Defines which operation is applied
   * @param type KLEENE_STAR, UNION, CONCATENATION, NFA2DFA, REMOVE_EPSILON
  */
  private void init(int type) {
    // Field initialisers have run by now, so size is still 3 and editorA/editorB exist when init
    // generates the first problem below.
    this.type = type;
    working = new IFACompleteEditor();
    // The working canvas takes its alphabet from a randomly chosen dictionary expression's
    // automaton.
    working.getFA().setAlphabet(REPrefixDictionary.getInstance().getRandomRE().getFA().getAlphabet());
    A = new IFACompleteEditor(IFACompleteEditor.VIEWER);
    // B is created for every type, so setFA(FA, FA) and the edit dialog can use it, but it is only
    // laid out for union and concatenation.
    B = new IFACompleteEditor(IFACompleteEditor.VIEWER);
    notifications = new Notifications();
   
    int CENTER = GridBagConstraints.CENTER; // 10
    int BOTH = GridBagConstraints.BOTH; // 1
    
    JEditorPane task = ExerciseUIFactory.createTaskPane(this);
 
    JPanel ab = new JPanel(new GridBagLayout());
    ab.setBackground(Color.white);
    ab.add(new JLabel("A"), new GridBagConstraints(0, 0, 1, 1, 0, 0, 
        CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));
    ab.add(A, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, 
        CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    // add B only for union and concatenation
    if (type == UNION || type == CONCATENATION) {
      ab.add(new JLabel("B"), new GridBagConstraints(2, 0, 1, 1, 0, 0, 
          CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));
      ab.add(B, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, 
          CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
    
    JPanel main = new JPanel(new GridBagLayout());
    main.setBackground(Color.white);
    main.add(task, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, 
        CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));    
    // Vertical weights 0.4 here and 0.6 for the working editor split the extra height between
    // viewers and canvas in a 40/60 ratio; the task pane and separator get none.
    main.add(ab, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.4, 
        CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));    
    main.add(new JSeparator(JSeparator.HORIZONTAL), new GridBagConstraints(0, 2, 1, 1, 1.0, 0, 
        CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));
    main.add(working, new GridBagConstraints(0, 3, 1, 1, 1.0, .6, 
        CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    JEditorPane p = new JEditorPane();
    p.setEditable(false);
    p.addHyperlinkListener(new ExtendedHyperlinkListener());
    try {
      p.setPage(ClassLoader.getSystemResource(Messages.getString("Generic.file.control")));    
    } catch (IOException e) {
      Debug.showException(e);
    }
    ExerciseUIFactory.createExerciseUI(main, p, notifications, this);
    
    // Same choice of generator as random(String), but with the default size of 3. The final else
    // covers union, concatenation and any other code, which all receive two dictionary automata.
    if (type == NFA2DFA)  
      setFA(randomNFA(size, Alphabet.createABeAlphabet()));
    else if (type == REMOVE_EPSILON)  
      setFA(randomEpsilonNFA());
    else if (type == KLEENE_STAR)
      setFA(REPrefixDictionary.getInstance().getRandomFA(size));
    else
      setFA(REPrefixDictionary.getInstance().getRandomFA(size),REPrefixDictionary.getInstance().getRandomFA(size));
  } 
  
  /**
   * Rewinds the interaction by undoing steps as long as the working FA is not equivalent to A.
   */
  public void rewind() {
    // Undo is only reachable through an IFAFSMController's editor operations; with any other
    // controller nothing happens.
    if (working.getController() instanceof IFAFSMController) {
      FSMEditorOperations eo = ((IFAFSMController) working.getController()).editorOps;
      // findWitnessForNonEquivalence returns null once the two automata accept the same language,
      // so the loop stops at the first equivalent state or when nothing is left to undo.
      while (!eo.undoListEmpty() && working.getFA().findWitnessForNonEquivalence(A.getFA()) != null) {
        ((IFAFSMController) working.getController()).editorOps.undo();
        notifications.removeAll();
      }
    }
  }
  
  public String getTask() {
    switch (type) {    
      case KLEENE_STAR :
        return Messages.getString("Generic.exercise.kleene");
      case UNION :
        return Messages.getString("Generic.exercise.union");
      case CONCATENATION :
        return Messages.getString("Generic.exercise.catenation");
      case NFA2DFA :
        return Messages.getString("Generic.exercise.nfa2dfa");
      case REMOVE_EPSILON :
        // The dollar sign is escaped because replaceAll treats its first argument as a regular
        // expression.
        return Messages.getString("Generic.exercise.epsilon").replaceAll("\\$EPSILON", Alphabet.EPSILON.toString());
      default :
        return "";
    }      
  }

  public String getTitle() {
    switch (type) {    
      case KLEENE_STAR :
        return Messages.getString("Generic.exercise.kleene.title"); 
      case UNION :
        return Messages.getString("Generic.exercise.union.title"); 
      case CONCATENATION :
        return Messages.getString("Generic.exercise.catenation.title"); 
      case NFA2DFA :
        return Messages.getString("Generic.exercise.nfa2dfa.title"); 
      case REMOVE_EPSILON :
        return Messages.getString("Generic.exercise.epsilon.title").replaceAll("\\$EPSILON", Alphabet.EPSILON.toString()); 
      default :
        return "";
    }      
  }

  /**
   * editorA and editorB are the editable copies shown only in the edit dialog; A and B receive
   * their content only when OK is accepted.
   */
  IFACompleteEditor editorA = new IFACompleteEditor();
  // editer used to chose the FA for concatenation and union
  IFACompleteEditor editorB = new IFACompleteEditor();
  Notifications notifications;
  /**
   * Problem size in states, set by random(String) to 3, 5 or 8 and read by init and the
   * generators.
   */
  int size = 3;
  /** type of the automa processing task */
  int type;
  /**
   * Kept in a field so the cancel action and OKListener can dispose the dialog.
   */
  JDialog jd;
  IFACompleteEditor A;
  IFACompleteEditor B;
  IFACompleteEditor working;

  public void instructions() {
    notifications.removeAll();
    notifications.addHintNotification(Messages.getString("FAEDITOR.instructions.title"),
        Messages.getString("FAEDITOR.instructions"));
  }

  @SneakyThrows
  public void check() {
    notifications.removeAll();     

    // A is cloned so that adding epsilon and applying the construction never alters the automaton
    // shown in viewer A.
    try {
      //determine the language the user has to recognize:
      FA target = (FA) A.getFA().clone();
      // as in solve(): the constructions below need epsilon transitions
      target.getAlphabet().add(Alphabet.EPSILON);
     
      if (type==Generic.KLEENE_STAR) {
        
        // For star, union and concatenation the target becomes the constructed automaton, and
        // control falls through to the DEFAULT comparison.
        target.nDetStar();
        
      } else if (type==Generic.UNION) {
        
        target.nDetUnion(B.getFA());
        
      } else if (type == Generic.CONCATENATION) {
          
        target.nDetConcatenation(B.getFA());
       
      } else if (type == Generic.NFA2DFA) {
          
        // Determinisation and epsilon removal do not change the language, so the target is A
        // itself and only the requirement code differs.
        check(target, working.getFA(), DETERMINISTIC);
        return;
      } else if (type == Generic.REMOVE_EPSILON) {
          
        check(target, working.getFA(), EPSILONFREE);
        return;
      }
      
      check (target, working.getFA(), DEFAULT);
      
    } catch (FAException e) {
      Debug.showException(e);
    }
  }
  
  @SneakyThrows
  public void edit() {
 
    notifications.removeAll();
    repaint();
    // build editor panel
    jd = new JDialog((Frame) null, Messages.getString("Generic.label.edit_fa"), true);
    jd.getContentPane().setLayout(new BorderLayout());
    
    JButton ok = new JButton(Shared.OKAY);
    ok.addActionListener(new OKListener());
    
    JButton cancel = new JButton (new AbstractAction(Shared.CANCEL) {
      public void actionPerformed(ActionEvent e) {
        jd.dispose();
      }
    });
    
    JPanel buttons = new JPanel(new GridLayout(1, 2));
    buttons.add(ok);
    buttons.add(cancel);
    
    jd.getContentPane().add(buttons, BorderLayout.SOUTH);
    
    // copy data from viewers to the working editors
    editorA.setFA((FA) A.getFA().clone());    
    if (type == UNION || type == CONCATENATION) {     
      editorB.setFA((FA) B.getFA().clone());     
      int CENTER = GridBagConstraints.CENTER; // 10
      int BOTH = GridBagConstraints.BOTH; // 1
      
      JPanel x = new JPanel(new GridBagLayout());
      x.setBackground(Color.white);
      x.add(new JLabel("A"), new GridBagConstraints(0, 0, 1, 1, 0, 0, 
          CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));
      x.add(editorA, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, 
          CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));
      x.add(new JLabel("B"), new GridBagConstraints(2, 0, 1, 1, 0, 0, 
          CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));
      x.add(editorB, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, 
          CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));
      
      jd.getContentPane().add(x, BorderLayout.CENTER);
 
    } else {
      jd.getContentPane().add(editorA, BorderLayout.CENTER);    
    }
    
   
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres a 500 by 400 dialog; on a 1920 by 1080 screen the top-left corner lands at (710,
    // 340).
    jd.setBounds((screen.width - 500) / 2, (screen.height - 400) / 2, 500, 400);
    jd.setVisible(true);
  }
  
  @SneakyThrows
  @SuppressWarnings("unchecked")
  public void solve() {

    notifications.removeAll();
    revalidate();
    repaint();
    
     // determine the language the user has to recognize:
      try {
        // Follows the same construction as check, but the result replaces the working automaton
        // rather than serving as a comparison target.
        FA solution = (FA) A.getFA().clone();
  
        // ensure the existence of a special symbol for epsilon transitions
        solution.getAlphabet().add(Alphabet.EPSILON);
        
        // For NFA2DFA and REMOVE_EPSILON the solution starts from A plus the epsilon symbol and is
        // then transformed. States of the determinised result are renamed with prefix "s", while
        // the generators use "q".
        if (type==Generic.KLEENE_STAR) {
          
          solution.nDetStar();
          
        } else if (type==Generic.UNION) {
          
          solution.nDetUnion(B.getFA());
         
        } else if (type == Generic.CONCATENATION) {
            
          solution.nDetConcatenation(B.getFA());
         
        } else if (type == Generic.NFA2DFA) {
          // determinise the machine
          solution.makeDetOpt();
          solution.reLabelAllStates("s");  // re-label states for better readability. 
          
        } else if (type == Generic.REMOVE_EPSILON) {
          // remove epsilon transitions
          solution.removeEpsilon();  
        }
        
        // Replaces whatever the user had drawn on the working canvas.
        working.setFA(solution);
       
        
      } catch (FAException e) {
        Debug.showException(e);
      }
  }

  /**
   * Checks whether two FA are equivalent.
   */  
  @SneakyThrows
  void check(FA solution, FA answer, int requires) {
    // A null witness means the two automata are equivalent; otherwise the returned word is
    // accepted by one and not the other and is quoted in the error message.
    String s = answer.findWitnessForNonEquivalence(solution);
      
    if (s == null) {
      // FA are equivalent
      if (answer.getAllStates().size() == 0) {
        // no states on the canvas
        notifications.addWarningNotification(Messages.getString("Generic.feedback.nostates.title"), 
            Messages.getString("Generic.feedback.nostates"));
        return;        
      }
      
      // calculate complete automa for further checks
      try {
        // Determinism is tested on a completed clone; only automata typed "UFA" are completed, so
        // the answer the user sees is never changed.
        FA completed = (FA) answer.clone();
        if (completed.getFAType().equals("UFA")) {
          completed.complete();
        }          
        // epsilon transitions are still present
        if (requires == EPSILONFREE && answer.getFAType().equals("GFA")) {        
          // Type "GFA" means epsilon transitions remain; the answer gets a warning and every
          // epsilon transition is marked red, and the remaining checks are skipped.
          notifications.addWarningNotification(Messages.getString("Generic.feedback.incomplete"), 
              Messages.getString("Generic.feedback.eps").replaceAll("\\$EPSILON", Alphabet.EPSILON.toString()));
          
          // highlight epsilon transitions
          Hashtable ht = new Hashtable();
          // Each key is a fresh two-element array of source and target state, so each transition
          // found gets its own entry in the mark table.
          Iterator stateit = answer.getStateSet().iterator();
          while (stateit.hasNext()) {
            State from = (State) stateit.next();
            Iterator to = from.getNextStateSet(Alphabet.EPSILON).iterator();
            while (to.hasNext()) {
              Object[] trans = new Object[] {from, (State) to.next()};
              ht.put(trans, ComponentRenderer.MARK_RED);
            }
          }
          // notify interested FSM Models
          answer.notifyFSMModelListeners(FSMEvent.createMarkEvent(ht));
          // no further checks required 
          return;
        }
        // check creation of NFA as result
        if (requires == EPSILONFREE && answer.getFAType().equals("NFA")) { 
          // For epsilon removal an equivalent answer of type "NFA" is accepted directly; any other
          // non-"GFA" type reaches the final else and is also accepted.
          notifications.addCorrectNotification(Shared.CORRECT, "");
        // NFA to DFA must result in a deterministic automaton
        } else if (requires == DETERMINISTIC && !completed.isDeterministic()) {
          notifications.addWarningNotification(Messages.getString("Generic.feedback.incomplete"),
          // FA is equivalent but not deterministic
            Messages.getString("Generic.feedback.equiv_but"));
        } else {
          notifications.addCorrectNotification(Shared.CORRECT, "");
        }       
      } catch (FAException e) {
        Debug.showException(e);
      }
    } else {
      // FA not equivalent
      notifications.addErrorNotification(Messages.getString("Generic.feedback.wrong"), 
          // $WORD is recognised by one of the two FA but not the other
          Messages.getString("Generic.feedback.notequiv").replaceAll("\\$WORD", s));
    }    
  }
  protected FA randomEpsilonNFA() {
    // Generates with two extra states and 2.5 transitions per wanted state, truncated: size 3
    // gives 5 states and 7 transitions, size 8 gives 10 and 20. Pruning unreachable and trap
    // states must leave exactly size states.
    int nofState = size;
    FA rnd = null;
    
    // There is no attempt limit: the loop repeats until a candidate still has epsilon transitions,
    // has both accepting and non-accepting states, and accepts a non-empty language.
    do {
      try { 
        // die anzahl trans ist etwa 2.5 mehr als anzahl state ...
        rnd = FAGenerator.getRandomGFA(nofState + 2, (int) (nofState * 2.5), 0.4, Alphabet.createABeAlphabet());      
        rnd.removeNotReachableStates();
        rnd.removeTrapStates();
      
      } catch (FAException e) {
        Debug.showException(e);
      }
      
    } while (rnd == null || rnd.getAllStates().size() != nofState
        // muss epsilon transitionen haben
        || !rnd.getFAType().equals("GFA")
        // nicht alle final
        || rnd.getAcceptingStates().size() == rnd.getStateSet().size()
        // nicht alle nicht final
        || rnd.getAcceptingStates().size() == 0
        // nicht leere sprache
        || rnd.isLanguageEmpty());
    
    // nur labelling muss gemacht werden
    rnd.reLabelAllStates("q");
    rnd.setName("");
    return rnd;
  }
  
  /**
   * Erzeugt zufällige nichtdeterministische Automaten(NFA) für die entsprechende expercise.
   * @param anz number of states
   * @param ab for alphabet
   * @return FA - eine zufällige FA
   */
  
  public static FA randomNFA(int anz, Alphabet ab) {
    // Epsilon transitions are removed first, so only candidates whose type is still "GFA" or "NFA"
    // pass as nondeterministic. They must also have exactly anz states after pruning and accept an
    // infinite language that is neither empty nor everything.
    int nofState = anz;
    FA rnd = null;
    try {
      int safety = 0;
      // After 1000 attempts the loop ends and the last candidate is relabelled and returned
      // whether or not it met the conditions.
      do {
        safety++;
                
        try { 
          // die anzahl trans ist etwa 2.5 mehr als anzahl state ...
          rnd = FAGenerator.getRandomGFA(nofState + 2, (int) (nofState * 2.5), 0.4, ab);
          rnd.removeEpsilon();
          rnd.removeNotReachableStates();
          rnd.removeTrapStates();
        } catch (FAException e) {
          Debug.showException(e);
        }
        
      } while (
      // bisschen limitiert
      safety < 1000
          && (rnd == null 
              || rnd.getAllStates().size() != nofState 
              // nichtdeterministisch
              || (!rnd.getFAType().equals("GFA") && !rnd.getFAType().equals("NFA"))
              // unendliche sprache
              || rnd.isLanguageFinite()
              // nicht leere sprache
              || rnd.isLanguageEmpty()
              // nicht ALLES ..
              || rnd.isLanguageAll()));
     
      // nur labelling muss gemacht werden
      rnd.reLabelAllStates("q");
      rnd.setName("");      
    } catch (FAException e) {
      Debug.showException(e);
    }
    return rnd;
  } 
  @SneakyThrows
  protected void setFA(FA a) {

    // Viewer A always gets its own clone, so later edits to the argument do not reach it.
    A.setFA((FA) a.clone());

    // Star and epsilon removal start the user from a copy of the given automaton; determinisation
    // starts from a cleared copy. For union and concatenation this overload leaves the working
    // canvas as it was.
    if (type==Generic.REMOVE_EPSILON || type == Generic.KLEENE_STAR) {
      working.setFA((FA) a.clone());
      
    } else if (type==Generic.NFA2DFA) {
      // remove all transitions in working
      FA cleared = (FA) a.clone();
      cleared.clear();
      working.setFA(cleared);
    }   
  }

  @SneakyThrows
  protected void setFA(FA a, FA b) {

    A.setFA((FA) a.clone());
    B.setFA((FA) b.clone());
    
    // The working canvas starts from a cleared clone of B for union and concatenation.
    FA cleared = (FA) b.clone();
    cleared.clear();
    working.setFA(cleared);
  }
  
  public void random(String query) {
    String level = Query.getValue(query, "level");
    // Any level other than "advanced" (5) or "expert" (8), including a missing one, gives 3
    // states.
    size = 3;
    if ("beginner".equals(level)) {
      size = 3;      
    } else if ("advanced".equals(level)) {
      size = 5;
    } else if ("expert".equals(level)) {
      size = 8;
    }
    
    // generate random problem
    if (type==Generic.NFA2DFA) {  
        setFA(randomNFA(size, Alphabet.createABeAlphabet()));
        
    } else if (type==Generic.REMOVE_EPSILON) {  
        setFA(randomEpsilonNFA());
        
    } else if (type==Generic.KLEENE_STAR) {
    	setFA(REPrefixDictionary.getInstance().getRandomFA(size));
    
    } else {
        setFA(REPrefixDictionary.getInstance().getRandomFA(size), REPrefixDictionary.getInstance().getRandomFA(size));
    }

    // Clears feedback about the previous problem, since the working canvas has just been replaced.
    notifications.removeAll();  
  }

  private final class OKListener implements ActionListener {

    public void actionPerformed(ActionEvent event) {

			// For the binary exercises both automata must have at least one state and equal
			// alphabets. Checks stop at the first failure so only one message appears, and the
			// dialog stays open for correction.
			if (type == UNION || type == CONCATENATION) {
	      FA a;
	      FA b;
	      a = editorA.getFA();
	      b = editorB.getFA();
	      boolean ok = true;
	      
	      // make sure that both automata have reasonable size
	      if (a.getStateSet().size()<1) {
          JOptionPane.showMessageDialog(null, Messages.getString("Generic.editfa.more_a"), 
              Messages.getString("Generic.editfa.more.title"), JOptionPane.ERROR_MESSAGE);
	      	ok = false;
	      }
	      if (ok && b.getStateSet().size()<1) {
          JOptionPane.showMessageDialog(null, Messages.getString("Generic.editfa.more_b"), 
              Messages.getString("Generic.editfa.more.title"), JOptionPane.ERROR_MESSAGE);
	      	ok = false;
	      }
	      
	      // are the FA compatible (ie with same alphabet)
	      if (ok && !b.getAlphabet().equals(a.getAlphabet())) {
          JOptionPane.showMessageDialog(null, Messages.getString("Generic.edit.inconsitent"),
              Messages.getString("Generic.edit.inconsitent.title"), JOptionPane.ERROR_MESSAGE);	
	      	ok = false;
	      }
	     
	  		if (ok) {
	      	// setFA clones both automata, so the editors can be passed in directly before the
	      	// dialog closes.
	      	setFA(a, b);
	      	jd.dispose();
	      }
	      
	    
			} else {
	      FA a;
	
	      a = editorA.getFA();
	      // A single-automaton exercise only requires at least one state; an empty automaton keeps
	      // the dialog open.
	      if (a.getStateSet().size()<1) {
          JOptionPane.showMessageDialog(null, Messages.getString("Generic.editfa.more"), 
              Messages.getString("Generic.editfa.more.title"), JOptionPane.ERROR_MESSAGE);
	      } else {
	      	setFA(a);
					jd.dispose();
				}
			}
    }
  }

/**
 * The panel itself is the page component that ExerciseUIFactory filled during init.
 */
public JComponent getPageUI() {
	return this;
}
}
