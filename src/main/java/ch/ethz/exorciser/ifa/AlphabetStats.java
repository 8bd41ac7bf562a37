/*
 * Splits an alphabet into letters, numbers and special symbols using AlphabetMenu's lists, then
 * hands out the letters in pages of seven. Symbols in none of those lists, such as epsilon or
 * upper-case letters, are dropped. '.' counts as a number because NUMBERS is checked before
 * SPECIAL.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.Alphabet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * helper class to summarise alphabets
 */
class AlphabetStats {

    List letters = new ArrayList(),
            numbers = new ArrayList(),
            special = new ArrayList();

    int letterCount = 0;

    boolean allLettersDone = false;

    public AlphabetStats(Alphabet alph) {
        Iterator iter = alph.iterator();
        while (iter.hasNext()) {
            Character current = (Character) iter.next();
            if (AlphabetMenu.LETTERS_A_TO_G.contains(current))
                letters.add(current);
            else if (AlphabetMenu.LETTERS_H_TO_N.contains(current))
                letters.add(current);
            else if (AlphabetMenu.LETTERS_O_TO_U.contains(current))
                letters.add(current);
            else if (AlphabetMenu.LETTERS_V_TO_Z.contains(current))
                letters.add(current);
            else if (AlphabetMenu.NUMBERS.contains(current))
                numbers.add(current);
            else if (AlphabetMenu.SPECIAL.contains(current))
                special.add(current);
        }
    }

    public int nOfLetters() {
        return letters.size();
    }

    public int nOfNumbers() {
        return numbers.size();
    }

    public int nOfSpecial() {
        return special.size();
    }

    public List getLetters() {
        return letters;
    }

    public List getNumbers() {
        return numbers;
    }

    public List getSpecial() {
        return special;
    }

    /**
     * gives the next 7 letters for the alphabet menu
     */
    public List getNext7Letters() {
        List next7 = new ArrayList();

        int i;
        // Continues from letterCount; with 10 letters the first call returns indexes 0 to 6 and
        // the second returns 7 to 9.
        for (i = letterCount; i < letters.size() && i < letterCount + 7; i++)
            next7.add(letters.get(i));

        letterCount = i;
        // Set as soon as the last letter is handed out, so with exactly 7 letters the first call
        // already sets it; with no letters the first call returns an empty list and sets it.
        if (i == letters.size()) allLettersDone = true;
        return next7;
    }

    public void resetLetterCount() {
        letterCount = 0;
        allLettersDone = false;
    }

    public boolean allLettersDone() {
        return allLettersDone;
    }
}
