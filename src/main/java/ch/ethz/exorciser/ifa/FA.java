package ch.ethz.exorciser.ifa;

/**
 * The full automaton type of the exercises: a BasicFA plus the language tests and the language
 * operations of FAModel.
 */
public interface FA extends BasicFA {

	/** @return "NOT_A_FA", "GFA", "NFA", "UFA", "DFA" or "MFA" */
	public String getFAType();

	public boolean isLanguageFinite() throws FAException;

	public boolean isLanguageAll() throws FAException;

	/** @return a shortest word accepted by exactly one of the two FAs, or null if they are equivalent */
	public String findWitnessForNonEquivalence(FA other);

	public void removeNotReachableStates() throws FAException;

	public void removeTrapStates() throws FAException;

	public void mergeTrapStates() throws FAException;

	public void complete() throws FAException;

	public void removeEpsilon() throws FAException;

	public void makeDetOpt() throws FAException;

	public void detMinimize() throws FAException;

	public void detComplement() throws FAException;

	public void detUnion(FA other) throws FAException;

	public void nDetUnion(FA other) throws FAException;

	public void nDetConcatenation(FA other) throws FAException;

	public void nDetStar() throws FAException;
}
