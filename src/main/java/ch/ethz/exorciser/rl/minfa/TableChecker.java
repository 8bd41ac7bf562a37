package ch.ethz.exorciser.rl.minfa;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Notifications;
import ch.ethz.exorciser.Shared;
import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.FSMStateInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listens to the table model and grades the user's table against a solution computed separately.
 * Each check reports or corrects only the highest-priority problem found.
 */
public class TableChecker implements TableModelListener {
	private TableModel tableModel_;
	/**
	 * Assigned only on TABLE_SET. notify(CELL_SET), checkTable and refineTable all read it, so a
	 * TABLE_SET must arrive before any of them.
	 */
	private TableModel solution_;
	private Notifications notifications;
	
	public TableChecker(TableModel tableModel, Notifications n) {
		this.notifications = n;
		tableModel_ = tableModel;
		// Once registered, the checker also receives the TABLE_DEACTIVATE and CELL_NOTOK events it
		// creates itself. The switch in notify has no case for those types, so they are ignored.
		tableModel_.addTableModelListener(this);
	}
	
	/**
	 * Every handler calls this first, so highlights and messages from an earlier check never
	 * outlive the change that triggered the next one.
	 */
	public void clearLog() {
		tableModel_.createEvent(this, TableEvent.TABLE_DEACTIVATE);
		this.notifications.removeAll();
	}
	
	public void notify(TableEvent event) {
		switch(event.getType()) {
		case TableEvent.TABLE_SET: {
			// Solved into a fresh model over the same automaton, so the user's table is untouched.
			// solution_ is replaced only after solving has finished.
			TableModel tmp = new TableModel(tableModel_.getFA());
			solveTable(tmp);
			solution_ = tmp;
			clearLog();
			break;
		}
		case TableEvent.TABLE_CLEAR:
			clearLog();
			break;
		case TableEvent.CELL_CLEAR:
		case TableEvent.CELL_EQUIV_CLEAR:
		case TableEvent.CELL_EQUIV_SET:
			clearLog();
			break;
		case TableEvent.CELL_SET: {
			// test if the cell content has resulted in a loop in the table and report if so
			clearLog();
			TableCell cell = (TableCell) event.getArgument();
			if(!cell.containsEpsilon() && cell.hasRefCycle()) {
				// The solution cell is looked up with the column index reduced by one, as in every
				// lookup of solution_ here. Keep all of these in step.
				Pair cellPair = new Pair(cell, solution_.getCell(cell.getRowIndex(), cell.getColIndex()-1));
				notifications.addErrorNotification(Messages.getString("MinFA.feedback.title.cycle_detected"), 
						Messages.getString("MinFA.feedback.cycle_detected")
						.replaceFirst("\\$WORD", cell.getWordString())
						.replaceFirst("\\$ROW", cell.getRowState().getLabel().toString())
						.replaceFirst("\\$COL", cell.getColState().getLabel().toString()));
				tableModel_.createEvent(new TableEvent(this, TableEvent.CELL_NOTOK, cellPair));
			}
		}
		}
	}
	
	/**
	 * Checks table and results in showing an error/warning notification message.
	 */
	public void checkTable() {
		TableCell[] cells = tableModel_.getCells();
		TableCell cell = null;
		TableCell solution = null;
		Pair cellPair = null;
		
		List epsilonWrong = new ArrayList(); 		// list of epsilon cells which should not contain epsilon
		List epsilonMissing = new ArrayList();	// list of non-epsilon cells which should contain epsilon
		List equivWrong = new ArrayList(); 		// list of equiv cells which should not be equivalent
		List equivMissing = new ArrayList(); 	// list of non-equiv cells which should be equivalent
		List wordWrong = new ArrayList();			// list of cells containing wrong word
		List wordMissing = new ArrayList();		// list of non-word cells which should contain word
		List wordNotMinimal = new ArrayList();	// list of cells containing word, but not minimal one

		clearLog();

		// An empty table only gets a warning, and no cell is compared.
		if (tableModel_.isEmpty()) {
			notifications.addWarningNotification(Messages.getString("MinFA.feedback.empty_table"), "");
			return;
		}

		// First, collect all the mistakes in the 'cells' input
		for(int index=0; index<cells.length; index++) {
			cell = cells[index];
			solution = solution_.getCell(cell.getRowIndex(), cell.getColIndex()-1);
			cellPair = new Pair(cell, solution);
			// The branches are exclusive and tested in the order epsilon, equivalence, word,
			// empty, so each cell lands in at most one list.
			if (cell.containsEpsilon()) {
				if (!solution.containsEpsilon()) 
					/*
					 * If the cell contains epsilon then its solution should
					 * contain epsilon as well
					 */
					epsilonWrong.add(cellPair);
			} else if (cell.isEquiv()) {
				if (!solution.isEquiv())
					/*
					 * If cell is marked as equivalent, then its solution should also 
					 * be marked equivalent
					 */
					equivWrong.add(cellPair);
			} else if (!cell.isEmpty()) {
				if (solution.isEquiv())
					/*
					 * If cell is not empty, then its solution should not be 
					 *  marked equivalent
					 */
					wordWrong.add(cellPair);
				else if (solution.containsEpsilon()) {
					// A match is put at the front of wordNotMinimal, ahead of the length-based
					// entries added in the next branch.
					if (cell.getRef() != null && cell.getRefRecursive().isEpsilon()) 
						/*
						 * If cell does not contain epsilon but its solution does and
						 * if the cell refers an identical cell (forming a light cycle)
						 * then we report
						 * that a not minimal word has been inserted
						 */
						wordNotMinimal.add(0, cellPair); 
					else 
						/*
						 * If cell does not contain epsilon but its solution does 
						 * (including the case that the cell forms a strong cycle)
						 * then there is a "real" mistake
						 */
						wordWrong.add(cellPair);
				} else if (!solution.isEmpty()) {
					// A cell whose reference chain ends in epsilon counts as correct unless its
					// word is longer than the solution's. A longer word is only a warning.
					if(cell.getRefRecursive().isEpsilon()) {
						/*
						 * If cell and its solution are not empty and if the cell
						 * refers an identical cell then we check if a not minimal
						 * word has been inserted
						 */ 
						if (cell.getWordLength() > solution.getWordLength())
							wordNotMinimal.add(cellPair);
					} else {
						/*
						 * If cell has not direct ref with identical character
						 * then it means there is a mistake in the cell
						 */
						wordWrong.add(cellPair);
					}
				}
			} else {
				// An empty cell counts as missing a word only when computeRef for the solution's
				// symbol yields a cell whose content equals that of the solution's referenced
				// cell. That is, the successor pair must already hold the same content in the
				// user's table.
				if (solution.isEquiv())
					/*
					 *	If the cell is empty but its solution is equivalent (!!!) 
					 *	marked, then we report that an equivalence should have 
					 *	been inserted
					 */
					equivMissing.add(cellPair);
				else if (solution.containsEpsilon())
					/*
					 *	If the cell is empty but its solution contains epsilon,
					 *  then we report that epsilon should have been inserted
					 */
					epsilonMissing.add(cellPair);
				else if(
 						(!solution.isEmpty())
 						&&
 						(cell.computeRef(solution.getContent()).getContent() != null) 
 						&&
 						(cell.computeRef(solution.getContent()).getContent().equals(solution.getRef().getContent()))
 						)
 						wordMissing.add(cellPair);
			}
		}

		// report first error and return
		if (!equivWrong.isEmpty()) {
			// Only the first nonempty list is reported, in this order: misplaced equivalence,
			// misplaced epsilon, wrong word, not minimal word, missing epsilon, missing word,
			// missing equivalence. The first three are errors; the rest are warnings.
			TableCell c = (TableCell)((Pair)equivWrong.get(0)).getFirst();
			TableCell s = (TableCell)((Pair)equivWrong.get(0)).getSecond();
			notifications.addErrorNotification(Messages.getString("MinFA.feedback.title.missplaced_equivalence"), 
					Messages.getString("MinFA.feedback.missplaced_equivalence")
					.replaceFirst("\\$A", c.getRowState().getLabel().toString())
					.replaceFirst("\\$B", c.getColState().getLabel().toString())
					.replaceFirst("\\$WORD", s.getWordString().toString()));
			tableModel_.createEvent(new TableEvent(this, TableEvent.CELL_NOTOK, equivWrong.get(0)));
			return;
		} else if (!epsilonWrong.isEmpty()) {
			TableCell c = (TableCell)((Pair)epsilonWrong.get(0)).getFirst();
			notifications.addErrorNotification(Messages.getString("MinFA.feedback.title.missplaced_epsilon"),
					Messages.getString("MinFA.feedback.missplaced_epsilon")
					.replaceFirst("\\$EPSILON", Alphabet.EPSILON.toString())
					.replaceFirst("\\$A", c.getRowState().getLabel().toString())
					.replaceFirst("\\$B", c.getColState().getLabel().toString())
			);
			tableModel_.createEvent(new TableEvent(this, TableEvent.CELL_NOTOK, epsilonWrong.get(0)));
			return;
		} else if (!wordWrong.isEmpty()) {
			TableCell c = (TableCell)((Pair)wordWrong.get(0)).getFirst();
			TableCell s = (TableCell)((Pair)wordWrong.get(0)).getSecond();
			// If the solution marks the pair equivalent, the hint says so. Otherwise it names the
			// solution's word as the witness.
			String hint = (s.isEquiv() ? 
					Messages.getString("MinFA.feeback.hint.equivalent") : 
						Messages.getString("MinFA.feedback.hint.witness").replaceFirst("\\$WORD", s.getWordString()));
			notifications.addErrorNotification(Messages.getString("MinFA.feedback.title.wrong_word"),
					Messages.getString("MinFA.feedback.wrong_word")
					.replaceFirst("\\$A", c.getRowState().getLabel().toString())
					.replaceFirst("\\$B", c.getColState().getLabel().toString())
					.replaceFirst("\\$WORD", c.getWordString().toString())
					.replaceFirst("\\$HINT",hint));
			tableModel_.createEvent(new TableEvent(this, TableEvent.CELL_NOTOK, wordWrong.get(0)));
			return;
		} else if (!wordNotMinimal.isEmpty()) {
			TableCell c = (TableCell)((Pair)wordNotMinimal.get(0)).getFirst();
			TableCell s = (TableCell)((Pair)wordNotMinimal.get(0)).getSecond();
			notifications.addWarningNotification(Messages.getString("MinFA.feedback.title.not_minimal_word"),
					Messages.getString("MinFA.feedback.not_minimal_word")
					.replaceFirst("\\$WORD", s.getWordString())
					.replaceFirst("\\$A", c.getRowState().getLabel().toString())
					.replaceFirst("\\$B", c.getColState().getLabel().toString())
			);
			tableModel_.createEvent(new TableEvent(this,TableEvent.CELL_NOTOK, wordNotMinimal.get(0)));
			return;
		} else if (!epsilonMissing.isEmpty()) {
			TableCell c = (TableCell)((Pair)epsilonMissing.get(0)).getFirst();
			// $A_ACCEPTING and $B_ACCEPTING are replaced before $A and $B. Otherwise replaceFirst
			// on "\\$A" could match the prefix of "$A_ACCEPTING" and break the placeholder.
			String a_accepting = c.getRowState().isAccepting() ? 
					Messages.getString("MinFA.feedback.accepting") : Messages.getString("MinFA.feedback.non_accepting");
					String b_accepting = c.getColState().isAccepting() ? 
							Messages.getString("MinFA.feedback.accepting") : Messages.getString("MinFA.feedback.non_accepting");
							notifications.addWarningNotification(Messages.getString("MinFA.feedback.title.missing_epsilon"),
									Messages.getString("MinFA.feedback.missing_epsilon")
									.replaceFirst("\\$EPSILON", Alphabet.EPSILON.toString())
									.replaceFirst("\\$A_ACCEPTING", a_accepting)
									.replaceFirst("\\$A", c.getRowState().getLabel().toString())
									.replaceFirst("\\$B_ACCEPTING", b_accepting)
									.replaceFirst("\\$B", c.getColState().getLabel().toString())
							);
							tableModel_.createEvent(new TableEvent(this,TableEvent.CELL_NOTOK, epsilonMissing.get(0)));
							return;
		} else if (!wordMissing.isEmpty()) {
			// search for the cell with the smallest word

			int min = 0;
			// The strict comparison keeps the earliest of equally short words. For word lengths 2,
			// 1, 1 this picks index 1.
			for (int i = 1; i < wordMissing.size(); i++) {
				TableCell si = (TableCell)((Pair)wordMissing.get(i)).getSecond();
				TableCell smin = (TableCell)((Pair)wordMissing.get(min)).getSecond();
				if (si.getWordLength() < smin.getWordLength()) 
					min = i;
			}
			TableCell c = (TableCell)((Pair)wordMissing.get(min)).getFirst();
			TableCell s = (TableCell)((Pair)wordMissing.get(min)).getSecond();
			notifications.addWarningNotification(Messages.getString("MinFA.feedback.title.missing_word"),
					Messages.getString("MinFA.feedback.missing_word")
					.replaceFirst("\\$WORD", s.getWordString())
					.replaceFirst("\\$A", c.getRowState().getLabel().toString())
					.replaceFirst("\\$B", c.getColState().getLabel().toString())
			);
			tableModel_.createEvent(new TableEvent(this,TableEvent.CELL_NOTOK, wordMissing.get(min)));
			return;
		} else if (!equivMissing.isEmpty()) {
			TableCell c = (TableCell)((Pair)equivMissing.get(0)).getFirst();
			notifications.addWarningNotification(Messages.getString("MinFA.feedback.title.missing_equivalence"),
					Messages.getString("MinFA.feedback.missing_equivalence")
					.replaceFirst("\\$A", c.getRowState().getLabel().toString())
					.replaceFirst("\\$B", c.getColState().getLabel().toString())
			);
			tableModel_.createEvent(new TableEvent(this,TableEvent.CELL_NOTOK, equivMissing.get(0)));
			return;
		} else {
			// Reached only when every list is empty.
			notifications.addCorrectNotification(Shared.CORRECT, Messages.getString("MinFA.feedback.well_done"));
			return;
		}
	}
	
	/*
	 * Corrects the first problem found in the table: removes a wrong entry
	 * or inserts a missing one.
	 */
	public void refineTable() {
		// Uses the same classification and priority order as checkTable, but edits the user's cell
		// instead of explaining. Each branch returns after one change, so each call performs a
		// single step.
		TableCell[] cells = tableModel_.getCells();
		TableCell cell = null;
		TableCell solution = null;
		Pair cellPair = null;
		
		List epsilonWrong = new ArrayList(); 		// list of epsilon cells which should not contain epsilon
		List epsilonMissing = new ArrayList();	// list of non-epsilon cells which should contain epsilon
		List equivWrong = new ArrayList(); 		// list of equiv cells which should not be equivalent
		List equivMissing = new ArrayList(); 	// list of non-equiv cells which should be equivalent
		List wordWrong = new ArrayList();			// list of cells containing wrong word
		List wordMissing = new ArrayList();		// list of non-word cells which should contain word
		List wordNotMinimal = new ArrayList();	// list of cells containing word, but not minimal one

		clearLog();

		for(int index=0; index<cells.length; index++) {
			cell = cells[index];
			solution = solution_.getCell(cell.getRowIndex(), cell.getColIndex()-1);
			cellPair = new Pair(cell, solution);
			if (cell.containsEpsilon()) {
				if (!solution.containsEpsilon()) 
					/*
					 * If the cell contains epsilon then its solution should
					 * contain epsilon as well
					 */
					epsilonWrong.add(cellPair);
			} else if (cell.isEquiv()) {
				if (!solution.isEquiv())
					/*
					 * If cell is marked as equivalent, then its solution should also 
					 * be marked equivalent
					 */
					equivWrong.add(cellPair);
			} else if (!cell.isEmpty()) {
				if (solution.isEquiv())
					/*
					 * If cell is not empty, then its solution should not be 
					 *  marked equivalent
					 */
					wordWrong.add(cellPair);
				else if (solution.containsEpsilon()) {
					if (cell.getRefRecursive().isEpsilon()) 
						/*
						 * If cell does not contain epsilon but its solution does and
						 * if the cell refers an identical cell (forming a light cycle)
						 * then we report
						 * that a not minimal word has been inserted
						 */
						wordNotMinimal.add(0, cellPair); 
					else 
						/*
						 * If cell does not contain epsilon but its solution does 
						 * (including the case that the cell forms a strong cycle)
						 * then there is a "real" mistake
						 */
						wordWrong.add(cellPair);
				} else if (!solution.isEmpty()) {
					if(cell.getRefRecursive().isEpsilon()) {
						/*
						 * If cell and its solution are not empty and if the cell
						 * refers an identical cell then we check if a not minimal
						 * word has been inserted
						 */ 
						if (cell.getWordLength() > solution.getWordLength())
							wordNotMinimal.add(cellPair);
					} else {
						/*
						 * If cell has not direct ref with identical character
						 * then it means there is a mistake in the cell
						 */
						wordWrong.add(cellPair);
					}
				}
			} else {
				if (solution.isEquiv())
					/*
					 *	If the cell is empty but its solution is equivalent (!!!) 
					 *	marked, then we report that an equivalence should have 
					 *	been inserted
					 */
					equivMissing.add(cellPair);
				else if (solution.containsEpsilon())
					/*
					 *	If the cell is empty but its solution contains epsilon,
					 *  then we report that epsilon should have been inserted
					 */
					epsilonMissing.add(cellPair);
				else if(
 						(!solution.isEmpty())
 						&&
 						(cell.computeRef(solution.getContent()).getContent() != null) 
 						&&
 						(cell.computeRef(solution.getContent()).getContent().equals(solution.getRef().getContent()))
 						)
 						wordMissing.add(cellPair);
			}
		}
				
				// correct the first problem in the table and return
		if (!equivWrong.isEmpty()) {
			TableCell cel = (TableCell)((Pair)equivWrong.get(0)).getFirst();
			cel.clear();
			// Clearing the content alone would leave the equivalence mark, so both are reset.
			cel.clearEquiv();
			notifications.addNotification(Messages.getString("MinFA.feedback.title.next_step"), 
					Messages.getString("MinFA.feedback.wrong_entry_removed"));
			tableModel_.createEvent(this, TableEvent.CELL_NOTOK, equivWrong.get(0));
			return;
		} else if (!epsilonWrong.isEmpty()) {
			TableCell cel = (TableCell)((Pair)epsilonWrong.get(0)).getFirst();
			cel.clear();
			notifications.addNotification(Messages.getString("MinFA.feedback.title.next_step"),
					Messages.getString("MinFA.feedback.wrong_entry_removed"));
			tableModel_.createEvent(this, TableEvent.CELL_NOTOK, epsilonWrong.get(0));
			return;
		} else if (!wordWrong.isEmpty()) {
			TableCell cel = (TableCell)((Pair)wordWrong.get(0)).getFirst();
			cel.clear();
			notifications.addNotification(Messages.getString("MinFA.feedback.title.next_step"),
					Messages.getString("MinFA.feedback.wrong_entry_removed"));
			tableModel_.createEvent(this, TableEvent.CELL_NOTOK, wordWrong.get(0));
			return;
		} else if (!wordNotMinimal.isEmpty()) {
			TableCell cel = (TableCell)((Pair)wordNotMinimal.get(0)).getFirst();
			cel.clear();
			notifications.addNotification(Messages.getString("MinFA.feedback.title.next_step"),
					Messages.getString("MinFA.feedback.not_minimal_entry_removed"));
			tableModel_.createEvent(this,TableEvent.CELL_NOTOK, wordNotMinimal.get(0));
			return;
		} else if (!epsilonMissing.isEmpty()) {
			TableCell cel = (TableCell)((Pair)epsilonMissing.get(0)).getFirst();
			TableCell sol = (TableCell)((Pair)epsilonMissing.get(0)).getSecond();
			// The inserted symbol is the solution's own content, so for a missing epsilon this is
			// the epsilon symbol itself.
			Character c = sol.getContent();
			cel.set(c);
			notifications.addNotification(Messages.getString("MinFA.feedback.title.next_step"),
					Messages.getString("MinFA.feedback.symbol_inserted").replaceFirst("\\$SYMBOL", c.toString()));
			tableModel_.createEvent(this,TableEvent.CELL_NOTOK, epsilonMissing.get(0));
			return;
		} else if (!wordMissing.isEmpty()) {
			// search for the cell with the smallest word

			int min = 0;
			for (int i = 1; i < wordMissing.size(); i++) {
				TableCell si = (TableCell)((Pair)wordMissing.get(i)).getSecond();
				TableCell smin = (TableCell)((Pair)wordMissing.get(min)).getSecond();
				if (si.getWordLength() < smin.getWordLength()) 
					min = i;
			}
			TableCell cel = (TableCell)((Pair)wordMissing.get(min)).getFirst();
			TableCell sol = (TableCell)((Pair)wordMissing.get(min)).getSecond();
			// Only the first symbol is copied. The rest of the word comes from the successor cell,
			// which the wordMissing condition already required to match.
			Character c = sol.getContent();
			cel.set(c);
			notifications.addNotification(Messages.getString("MinFA.feedback.title.next_step"),
					Messages.getString("MinFA.feedback.symbol_inserted").replaceFirst("\\$SYMBOL", c.toString()));
			tableModel_.createEvent(this,TableEvent.CELL_NOTOK,wordMissing.get(min));
			return;
		} else if (!equivMissing.isEmpty()) {
			TableCell cel = (TableCell)((Pair)equivMissing.get(0)).getFirst();
			cel.setEquiv();
			tableModel_.createEvent(this,TableEvent.CELL_NOTOK, equivMissing.get(0));
			notifications.addNotification(Messages.getString("MinFA.feedback.title.next_step"),
					Messages.getString("MinFA.feedback.equivalence_inserted"));
			return;
		} else {
			// Reached when no list has an entry; the table is left unchanged.
			notifications.addNotification(Messages.getString("MinFA.feedback.title.next_step"),
					Messages.getString("MinFA.feedback.nothing_to_do"));
		}
	}
	
	/**
	 * Fills the user's own table with the full solution, discarding whatever it held.
	 */
	public void solveTable() {
		solveTable(tableModel_);	
	}
	
	/**
	 * Table filling: epsilon marks every pair that differs in acceptance. Rounds then mark pairs
	 * whose successors on some symbol are already marked, and whatever stays empty is equivalent.
	 */
	private void solveTable(TableModel model) {
		int wordLength;
		Character input = null;
		Character bestInput = null;
		int min = Integer.MAX_VALUE;
		TableCell cell = null;
		TableCell[] cells = null;
		TableCell nextCell = null;
		Iterator alphIter = null;
		FSMStateInterface[] nextState = new FSMStateInterface[2];
		
		// Cleared first, so earlier entries are not taken as witnesses.
		model.clear();
		cells = model.getCells();
		// mark all pairs distinguished by the empty word (one accepting, one not)
		for(int index=0; index<cells.length; index++) {
			cell = cells[index];
			// Exactly one of the two states accepts.
			if (model.getRowState(cell).isAccepting() && !model.getColState(cell).isAccepting() ||
					!model.getRowState(cell).isAccepting() && model.getColState(cell).isAccepting()) 
				cell.set(Alphabet.EPSILON);
		}
		// mark all distinguishable cells starting with words of length 1
		for(wordLength=1; wordLength<=model.getNumStates(); wordLength++) {
			// numStates rounds are enough, since in an automaton with n states every
			// distinguishable pair has a witness shorter than n.
			for(int index=0; index<cells.length; index++) {
				cell = cells[index];
				if (!cell.isEmpty()) 	// only if cell does not contain a word, we try to find a
					continue;						// distinguishing word; one from the last round will survive

				bestInput = null;
				min = Integer.MAX_VALUE;
				alphIter = model.getAlphabet().iterator();
				while(alphIter.hasNext()) {
					input = (Character)alphIter.next();
					// A cell stores only one symbol. Its word is that symbol followed by the word
					// of the cell for the successor pair.
					nextState[0] = model.getRowState(cell).getNextState(input);
					nextState[1] = model.getColState(cell).getNextState(input);
					
					// When both states move to the same state, this symbol distinguishes nothing.
					if (nextState[0] != nextState[1]) {
						nextCell = model.getStatePairCell(nextState[0], nextState[1]);
						// if we have found a witness for an earlier state pair 
						// and the current state pair again results in the 
						// earlier state pair we want to find a shorter witness 
						// than it was found earlier; only words of the earlier rounds count, so the
						// word is a shortest one
						if (!nextCell.isEmpty() && nextCell.getWordLength() < wordLength)
							if (bestInput == null || nextCell.isEpsilon() || min > nextCell.getWordChars().length) {
								// A successor holding epsilon always takes over. Otherwise the
								// strict comparison keeps the first symbol, in alphabet order,
								// among equally short successor words.
								bestInput = input;
								min = nextCell.getWordChars().length;
							}
					}
				}
				// If no symbol leads to a marked pair, the cell stays empty and is tried again
				// next round.
				if (bestInput != null)
					cell.set(bestInput);
			}
		}

		// mark all the non-marked pairs as equivalent
		for(int index=0; index<cells.length; index++) {
			cell = cells[index];
			// After all rounds, an empty cell has no witness, so its pair is equivalent.
			if (cell.isEmpty()) 
				cell.setEquiv();
		}
	}
}
