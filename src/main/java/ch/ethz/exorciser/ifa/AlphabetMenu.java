/*
 * Holds the fixed symbol sets offered for an automaton's alphabet and builds the menu for editing
 * that alphabet. The static block groups the Character constants into lists; it runs after the
 * field initializers above it, so the lists never hold a null constant. getEditCustomMenu asks
 * getCharMenu for one checkbox submenu per list and adds an epsilon checkbox. It passes one shared
 * handler to every checkbox, and each checkbox starts checked when its symbol is in the
 * controller's current alphabet.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.fsmgui.Alphabet;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * Convenience class providing the input characters in alphabetical
 * order with letters, numbers and special characters.
 * Also provides the static menu items for editing the
 * NFAs and DFAs alphabet in the menubar.
 */
public class AlphabetMenu {

    /**
     * EPSILON is the shared Alphabet constant rather than a new Character, so code that compares
     * symbols to Alphabet.EPSILON by identity also matches this field.
     */
    public static Character EPSILON = Alphabet.EPSILON,
            A = new Character('a'),
            B = new Character('b'),
            C = new Character('c'),
            D = new Character('d'),
            E = new Character('e'),
            F = new Character('f'),
            G = new Character('g'),
            H = new Character('h'),
            I = new Character('i'),
            J = new Character('j'),
            K = new Character('k'),
            L = new Character('l'),
            M = new Character('m'),
            N = new Character('n'),
            O = new Character('o'),
            P = new Character('p'),
            Q = new Character('q'),
            R = new Character('r'),
            S = new Character('s'),
            T = new Character('t'),
            U = new Character('u'),
            V = new Character('v'),
            W = new Character('w'),
            X = new Character('x'),
            Y = new Character('y'),
            Z = new Character('z'),
            N0 = new Character('0'),
            N1 = new Character('1'),
            N2 = new Character('2'),
            N3 = new Character('3'),
            N4 = new Character('4'),
            N5 = new Character('5'),
            N6 = new Character('6'),
            N7 = new Character('7'),
            N8 = new Character('8'),
            N9 = new Character('9'),
            DOT = new Character('.'),
            PLUS = new Character('+'),
            MINUS = new Character('-');

    public static List LETTERS_ALL = new ArrayList(),
            LETTERS_A_TO_G = new ArrayList(),
            LETTERS_H_TO_N = new ArrayList(),
            LETTERS_O_TO_U = new ArrayList(),
            LETTERS_V_TO_Z = new ArrayList(),
            NUMBERS; // at end of initializer,
    public static List SPECIAL;     // they depend on initialized objects above


    static {
        LETTERS_A_TO_G.add(A);
        LETTERS_A_TO_G.add(B);
        LETTERS_A_TO_G.add(C);
        LETTERS_A_TO_G.add(D);
        LETTERS_A_TO_G.add(E);
        LETTERS_A_TO_G.add(F);
        LETTERS_A_TO_G.add(G);

        LETTERS_H_TO_N.add(H);
        LETTERS_H_TO_N.add(I);
        LETTERS_H_TO_N.add(J);
        LETTERS_H_TO_N.add(K);
        LETTERS_H_TO_N.add(L);
        LETTERS_H_TO_N.add(M);
        LETTERS_H_TO_N.add(N);

        LETTERS_O_TO_U.add(O);
        LETTERS_O_TO_U.add(P);
        LETTERS_O_TO_U.add(Q);
        LETTERS_O_TO_U.add(R);
        LETTERS_O_TO_U.add(S);
        LETTERS_O_TO_U.add(T);
        LETTERS_O_TO_U.add(U);

        LETTERS_V_TO_Z.add(V);
        LETTERS_V_TO_Z.add(W);
        LETTERS_V_TO_Z.add(X);
        LETTERS_V_TO_Z.add(Y);
        LETTERS_V_TO_Z.add(Z);

        // LETTERS_ALL is built last from the four range lists, so it holds a to z in order.
        LETTERS_ALL.addAll(LETTERS_A_TO_G);
        LETTERS_ALL.addAll(LETTERS_H_TO_N);
        LETTERS_ALL.addAll(LETTERS_O_TO_U);
        LETTERS_ALL.addAll(LETTERS_V_TO_Z);

        // NUMBERS holds the ten digits plus '.', '+' and '-'; since SPECIAL also lists '.', a '.'
        // in the alphabet shows as checked in both submenus.
        NUMBERS = new ArrayList();
        NUMBERS.add(N0);
        NUMBERS.add(N1);
        NUMBERS.add(N2);
        NUMBERS.add(N3);
        NUMBERS.add(N4);
        NUMBERS.add(N5);
        NUMBERS.add(N6);
        NUMBERS.add(N7);
        NUMBERS.add(N8);
        NUMBERS.add(N9);
        NUMBERS.add(DOT);
        NUMBERS.add(PLUS);
        NUMBERS.add(MINUS);

        // SPECIAL uses fresh Character objects instead of constants; List.contains compares with
        // equals, so lookups still match alphabet symbols by value.
        SPECIAL = new ArrayList();
        SPECIAL.add(new Character('.'));
        SPECIAL.add(new Character(','));
        SPECIAL.add(new Character('('));
        SPECIAL.add(new Character(')'));
        SPECIAL.add(new Character('?'));
        SPECIAL.add(new Character('!'));
        SPECIAL.add(new Character('\''));
        SPECIAL.add(new Character('"'));
        SPECIAL.add(new Character('/'));
        SPECIAL.add(new Character('\\'));
        SPECIAL.add(new Character('_'));
        SPECIAL.add(new Character(':'));
        SPECIAL.add(new Character(';'));
        SPECIAL.add(new Character('='));
        SPECIAL.add(new Character('<'));
        SPECIAL.add(new Character('>'));
        SPECIAL.add(new Character('*'));
        SPECIAL.add(new Character('#'));
        SPECIAL.add(new Character('@'));
        SPECIAL.add(new Character('&'));
        SPECIAL.add(new Character('~'));
        SPECIAL.add(new Character('%'));
        SPECIAL.add(new Character('$'));
    }

    /**
     * returns menu with checkable alphabet entries for the alphabet
     * of a finite automaton
     */
    public static JMenu getEditCustomMenu(IFAFSMController controller) {
        // One handler instance receives the events of every checkbox built below, including the
        // epsilon item.
        CustomAlphHandler menuHandler = new CustomAlphHandler(controller);

        // creating menu name
        Iterator iter = controller.getModel().getAlphabet().iterator();
        // The title follows the alphabet's own iteration order: an alphabet {a,b} gives "A =
        // {a,b}", an empty one gives "A = {}", and epsilon is listed by its toString when present.
        String text = "{";
        if (iter.hasNext()) text += iter.next();
        while (iter.hasNext())
            text += "," + iter.next();
        text += "}";
        JMenu customMenu = new JMenu("A = " + text);

        // The letter submenus get no name, so getCharMenu titles them by their symbols; the number
        // and special submenus use localized names.
        customMenu.add(getCharMenu(LETTERS_A_TO_G, controller, menuHandler, null));
        customMenu.add(getCharMenu(LETTERS_H_TO_N, controller, menuHandler, null));
        customMenu.add(getCharMenu(LETTERS_O_TO_U, controller, menuHandler, null));
        customMenu.add(getCharMenu(LETTERS_V_TO_Z, controller, menuHandler, null));
        customMenu.add(getCharMenu(NUMBERS, controller, menuHandler,
                Messages.getString("FSM.popup.numbers")));
        customMenu.add(getCharMenu(SPECIAL, controller, menuHandler,
                Messages.getString("FSM.popup.special")));
        customMenu.addSeparator();

        // Checked when the model's alphabet contains epsilon; its label is the epsilon symbol's
        // text.
        JCheckBoxMenuItem epscb =
                new JCheckBoxMenuItem(Alphabet.EPSILON.toString());
        epscb.setSelected(
                controller.getModel().getAlphabet().containsEpsilon());
        epscb.addActionListener(menuHandler);

        customMenu.add(epscb);
        customMenu.addSeparator();
        return customMenu;
    }

    /**
     * helper method for creation of sub menus for getEditCustomMenu.
     */
    public static JMenu getCharMenu(List v, IFAFSMController controller,
                                    ActionListener handler, String name) {

        JMenu charMenu = new JMenu();
        String title = "";
        int i;
        // Each symbol gets its own checkbox in list order, all sharing the given handler.
        for (i = 0; i < v.size(); i++) {
            Character current = (Character) v.get(i);
            JCheckBoxMenuItem cmi = new JCheckBoxMenuItem(current.toString());
            charMenu.add(cmi);
            title += current.toString();
            cmi.addActionListener(handler);
            // Starts checked if the symbol is in the alphabet; otherwise the default unchecked
            // state stays.
            if (controller.getModel().getAlphabet().contains(current))
                cmi.setState(true);
            // The model must be a BasicFA or this cast throws ClassCastException; a symbol that
            // some transition uses is disabled, so with a transition on 'a' the 'a' item cannot be
            // clicked, whether it is checked or not.
            if (((BasicFA) controller.getModel()).containsTransitionOnInput(current))
                cmi.setEnabled(false);
            else
                cmi.setEnabled(true);
        }

        // Without a name the submenu is titled by its symbols, e.g. "abcdefg" for LETTERS_A_TO_G.
        if (null == name || "".equalsIgnoreCase(name))
            charMenu.setText(title);
        else
            charMenu.setText(name);

        // The returned submenu is not yet attached; the caller adds it to its parent menu.
        return charMenu;
    }

}
