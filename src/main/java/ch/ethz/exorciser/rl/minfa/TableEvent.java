/*
 * Carries a change in the cell table to listeners as an integer type code plus an optional
 * argument, such as the cell or cell pair concerned, and an optional creator, on top of the
 * EventObject source. A static map from code to constant name is filled once at class load and
 * read only by toString, for logging.
 */
package ch.ethz.exorciser.rl.minfa;

import java.util.EventObject;
import java.util.Hashtable;

/**
 * Events which are used to indicate that some table cells needs some update.
 */
public class TableEvent extends EventObject {
	/**
	 * Keys are the type codes boxed as Integer, values their constant names; a code missing from
	 * the map prints as "null".
	 */
	private static Hashtable eventString_ = new Hashtable();
	
	/**
	 * Codes are grouped by hundreds: 1xx for the whole table, 2xx for one cell, 3xx and 4xx for
	 * characters being dragged or selected. Listeners switch on these exact values, so renumbering
	 * one changes which branch they take.
	 */
	public static final int TABLE_SET = 100; 
	public static final int TABLE_CLEAR = 101; 
	public static final int TABLE_DEACTIVATE = 102; 
	public static final int CELL_SET = 200;
	public static final int CELL_CLEAR = 201;
	public static final int CELL_RESET = 202;
	public static final int CELL_EQUIV_SET = 220;
	public static final int CELL_EQUIV_CLEAR = 221;
	public static final int CELL_ACTIVATE = 230; 
	public static final int CELL_DEACTIVATE = 231;
	public static final int CELL_OK = 240;
	public static final int CELL_NOTOK = 241;
	public static final int CHAR_DRAG = 300; 
	public static final int CHAR_DROP = 301; 
	public static final int CHAR_SELECT = 401;
	public static final int CHAR_DESELECT_ALL = 402;

	static {
		eventString_.put(new Integer(TABLE_SET), "TABLE_SET");
		eventString_.put(new Integer(TABLE_CLEAR), "TABLE_CLEAR");
		eventString_.put(new Integer(TABLE_DEACTIVATE), "TABLE_DEACTIVATE");
		eventString_.put(new Integer(CELL_SET), "CELL_SET");
		eventString_.put(new Integer(CELL_CLEAR), "CELL_CLEAR");
		eventString_.put(new Integer(CELL_RESET), "CELL_RESET");
		eventString_.put(new Integer(CELL_EQUIV_SET), "CELL_EQUIV_SET");
		eventString_.put(new Integer(CELL_EQUIV_CLEAR), "CELL_EQUIV_CLEAR");
		eventString_.put(new Integer(CELL_ACTIVATE), "CELL_ACTIVATE");
		eventString_.put(new Integer(CELL_DEACTIVATE), "CELL_DEACTIVATE");
		eventString_.put(new Integer(CELL_OK), "CELL_OK");
		eventString_.put(new Integer(CELL_NOTOK), "CELL_NOTOK");
		eventString_.put(new Integer(CHAR_DRAG), "CHAR_DRAG");
		eventString_.put(new Integer(CHAR_DROP), "CHAR_DROP");
		eventString_.put(new Integer(CHAR_SELECT), "CHAR_SELECT");
		eventString_.put(new Integer(CHAR_DESELECT_ALL), "CHAR_DESELECT_ALL");
	}
	
	private Object creator_;
	private int type_;
	private Object argument_;


	public TableEvent(Object source, int type) {
		this(source, null, type, null);
	}
	
	public TableEvent(Object source, int type, Object argument) {
		this(source, null, type, argument);
	}

	public TableEvent(Object source, Object creator, int type) {
		this(source, creator, type, null);
	}
	
	/**
	 * Every other constructor delegates here, passing null for any creator or argument it omits;
	 * EventObject throws IllegalArgumentException on a null source.
	 */
	public TableEvent(Object source, Object creator, int type, Object argument) {
			super(source);
			creator_ = creator;
			type_ = type;
			argument_ = argument;
		}
	

	public Object getCreator() {
		return creator_;
	}


	public int getType() {
		return type_;
	}


	public Object getArgument() {
		return argument_;
	}


	/**
	 * For example, CELL_NOTOK with no argument prints "CELL_NOTOK:" then a tab then "null".
	 */
	public String toString() {
		return new String(new StringBuffer().append(eventString_.get(new Integer(type_))).append(":\t")
			.append(argument_).toString());
	}

}
