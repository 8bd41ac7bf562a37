/*
 * What a random-word generator needs from an automaton: a word that the automaton accepts.
 */
package ch.ethz.exorciser.nondet.npda;

/**
 * A source of random words.
 */
public interface GeneratorParam {

  /**
   * Generates a random word.
   *
   * @return the generated word
   */
  String randomWord();

}
