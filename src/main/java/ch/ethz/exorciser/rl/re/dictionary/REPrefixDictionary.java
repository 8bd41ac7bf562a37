/*
 * Builds and keeps one shared table of prefix-form regular expressions over the letters a and b,
 * grouped into levels by prefix-string length and keyed by the serial of each expression's
 * deterministic automaton. init seeds the first level with Ø, ε and a. Each expand call derives
 * the next level by starring the previous level and joining pairs of shorter levels with union and
 * concatenation, keeping an expression only if neither its serial nor its a/b mirror's serial is
 * stored yet. Levels can also be loaded from per-level .dic resources found through the system
 * class loader, and save writes the levels that have no such file yet. Three structures are kept
 * in step, the level array, the serial-to-expression map and the state-count buckets, and the
 * random and lookup methods read them.
 */
package ch.ethz.exorciser.rl.re.dictionary;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.ifa.FASerializer;
import ch.ethz.exorciser.rl.re.ABRegExpParser;
import ch.ethz.exorciser.rl.re.REParserException;
import ch.ethz.exorciser.rl.re.RegularExpression;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This enhances prefix REDictionary with a save/load option for disk
 * based storage.
 * 
 */
public class REPrefixDictionary implements REDictionary{
   
   /**
    * Splits the prefix expression from its automaton serial on each line of a .dic file; load and
    * save must agree on it.
    */
   private final static String SEPARATOR = ";";
   /**
    * Saved files always use CRLF line ends; BufferedReader.readLine in load accepts both CRLF and
    * LF.
    */
   private final static String NEWLINE = "\r\n"; 
   
   /**
    * True when a level file is reachable as a system resource; save uses this to skip levels that
    * already have a file, so it never overwrites one.
    */
   private static boolean DictionaryFileExists(int id) {
      // Resolves the Class object once and caches it in the static field, which is shared by the
      // three resource helpers.
      Class clazz = dictionaryClass;
      if (clazz == null) {
         try {
            clazz =
                     Class.forName("ch.ethz.exorciser.rl.re.dictionary.REPrefixDictionary");
         } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
         }
         dictionaryClass = clazz;
      }
      // For id 3 this yields "ch/ethz/exorciser/rl/re/dictionary/prefixre_id3.dic", the same name
      // the other two helpers build.
      String filename =
         clazz.getPackage().getName().replace('.', '/')
            + "/" +  "prefixre_id" + id  + ".dic";
      URL url = ClassLoader.getSystemResource(filename);
      if (url != null) {
         return true;
      } else {
         return false;
      }      
   }
   
   /**
    * Builds a writable File for the level id inside the directory that holds this package's
    * resources; a URISyntaxException is reported and null is returned.
    */
   private static File getDictionaryFile(int id) {
      try {
         Class clazz = dictionaryClass;
         if (clazz == null) {
            try {
               clazz =
                        Class.forName("ch.ethz.exorciser.rl.re.dictionary.REPrefixDictionary");
            } catch (ClassNotFoundException cnfe) {
               throw new NoClassDefFoundError(cnfe.getMessage());
            }
            dictionaryClass = clazz;
         }
         String filename = 
            clazz.getPackage().getName().replace('.', '/');
            // Resolves the package directory itself, not the .dic file, because the file may not
            // exist yet when save creates it.
            URL url =
            ClassLoader.getSystemResource(filename);
         return
            new File(
               new URI(
                  "file://"
                  + url.getFile()
                  + "/"
                  + "prefixre_id" 
                  + id
                  + ".dic"));
      } catch (URISyntaxException e) {
         Debug.showException(e);
         return null;
      }
   }

   /**
    * Returns null when no resource exists for the id, and load uses that null to stop reading
    * levels.
    */
   private static InputStream getDictionaryInputStream(int id) {
      Class clazz = dictionaryClass;
      if (clazz == null) {
         try {
            clazz =
                     Class.forName("ch.ethz.exorciser.rl.re.dictionary.REPrefixDictionary");
         } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
         }
         dictionaryClass = clazz;
      }
      String filename = clazz.getPackage().getName().replace('.', '/') + 
      "/"+"prefixre_id" + id + ".dic";
      return ClassLoader.getSystemResourceAsStream(filename);
   }
   
   
   /**
    * Returns the static instance of this singleton dictionary.
    */

   public static REPrefixDictionary getInstance() {
      return singleton;
   }

   /**
    * Levels of entries: dic[k] is an Object[] of prefix strings, and expand builds level k from
    * strings of length k+1.
    */
   Object[] dic = new Object[0];

   /**
    * Buckets indexed by the number of automaton states, each a List of serials; a state count of
    * 200 or more would fall outside this array.
    */
   Object[] dicByStateCount = new Object[200];
   /**
    * Maps each automaton serial to the prefix string stored for it; its size is used as the total
    * entry count by the random pickers.
    */
   Map id2re = new HashMap();

   static Class dictionaryClass;

   /**
    * Created eagerly when the class loads, and the private constructor means every caller shares
    * this one table.
    */
   private static REPrefixDictionary singleton = new REPrefixDictionary();

   private REPrefixDictionary() {
   }

   /**
    * Parses re, serialises its automaton and that of its a/b mirror, and records re in all three
    * structures only if neither serial is known. An unparsable string is dropped silently by the
    * empty catch.
    */
   private void add(String re, List newEntries) {
      try {
         String id1 =
            FASerializer.createDetABSerial(
               ABRegExpParser.createPrefixFormRE(re).getFA());
         String id2 =
            FASerializer.createDetABSerial(
               ABRegExpParser
                  .createPrefixFormRE(sym(re))
                  .getFA());
         // Checking the mirror too means an expression and its a/b swap are stored once, so "b" is
         // never added next to "a".
         if (!(id2re.containsKey(id1) || id2re.containsKey(id2))) {
            id2re.put(id1, re);
            newEntries.add(re);
            // The serial alone gives the state count, so the automaton does not have to be rebuilt
            // to find its bucket.
            int nofstates = FASerializer.NofStates(id1);
            List bucket = (List) dicByStateCount[nofstates];
            if (bucket == null) {
               bucket = new ArrayList();
               dicByStateCount[nofstates] = bucket;
            }
            bucket.add(id1);
            System.out.println(re + " added");
         }
      } catch (REParserException x) {
      }
   }

   /**
    * Records an entry whose serial is taken as given, with no parsing and no duplicate check; load
    * uses it because the file already holds the serial.
    */
   private void addNoCheck(String re, String id, List newEntries) {
      id2re.put(id, re);
      newEntries.add(re);
      int nofstates = FASerializer.NofStates(id);
      List bucket = (List) dicByStateCount[nofstates];
      if (bucket == null) {
         bucket = new ArrayList();
         dicByStateCount[nofstates] = bucket;
      }
      bucket.add(id);
   }

   /**
    * Expands the current dictionary with the entries of the next higher prefix.
    */
   public void expand() {
      // An empty dictionary is only seeded here; a later call builds the second level.
      if (dic.length == 0)
         init();
      else {
         List newEntries = new ArrayList();
         Object[] last = (Object[]) dic[dic.length - 1];
         // Stars every entry of the newest level except those already starred, since a starred
         // star gives the same language.
         for (int i = 0; i < last.length; i++)
            if (last[i].toString().charAt(0) != '*') {
               add('*' + last[i].toString(), newEntries);
               add('*' + sym(last[i].toString()), newEntries);
            }

         // Pairs level k with level l = dic.length-k-2 for each k <= l, so the two lengths plus
         // one operator give dic.length+1. With three levels (lengths 1 to 3), k=0 pairs with l=1
         // and yields length-4 strings, the same length the starred length-3 entries reach.
         for (int k = 0; k < dic.length - k - 1; k++) {
            int l = dic.length - k - 2;
            Object[] dk = (Object[]) dic[k];
            Object[] dl = (Object[]) dic[l];
            for (int i = 0; i < dk.length; i++)
               for (int j = 0; j < dl.length; j++) {
                  // Union is added in one operand order only, as swapping the operands gives the
                  // same automaton; the mirror variant swaps a and b in the first operand.
                  add("|" + dk[i] + dl[j], newEntries);
                  add("|" + sym(dk[i].toString()) + dl[j], newEntries);
                  add("." + dk[i] + dl[j], newEntries);                
                  add("." + sym(dk[i].toString()) + dl[j], newEntries);

                  // Concatenation is not commutative, so the reverse order is tried as well, again
                  // with and without the mirrored first operand.
                  add("." + dl[j] + dk[i], newEntries);                                  
                  add("." + sym(dl[j].toString()) + dk[i], newEntries);
               }

         }
         expand(newEntries);
      }
   }

	/**
	 * Expands the current dictionary with the entries of the next higher prefix.
	 * times: how often this operation will be carried out
	 */
	public void expand(int times) {
		for (int i=0; i<times; ++i)
			expand();
	}
   /**
    * Appends the collected entries as one new level by copying the level array into one slot
    * larger.
    */
   private void expand(List newEntries) {
      Object[] grown = new Object[dic.length + 1];
      for (int i = 0; i < dic.length; i++)
         grown[i] = dic[i];
      grown[dic.length] = newEntries.toArray();
      dic = grown;
   }

   /**
    * Returns a random FA with given number os states
    * or null if a FA with such estates could not be found.
    */
   public FA getRandomFA(int nofstates) {
      // Picks uniformly among the stored serials that have exactly nofstates states; the argument
      // must lie in 0..199.
      List ids = (List) dicByStateCount[nofstates];
      if (ids != null) {
         int i = (int) (Math.random() * ids.size());
         return FASerializer.createDetABFA(ids.get(i).toString());
      }
      else
         return null;
   }

   /**
    * Returns a random regular expression.
    */
   public RegularExpression getRandomRE() {
      // Draws an index over all entries, then walks the levels, subtracting each level's size
      // until it fits. With levels of size 3 and 5, i=6 becomes index 3 of the second level. The
      // dictionary must hold at least one level before the call.
      int i = (int) (Math.random() * id2re.size());
      int k = 0;
      Object[] d = (Object[]) dic[k];
      while (i >= d.length) {
         i -= d.length;
         k++;
         d = (Object[]) dic[k];
      }
      try {
         return ABRegExpParser.createPrefixFormRE(d[i].toString()); 
      } catch (REParserException e) {
         return null;
      }
   }
   
   /**
    * Returns a random regular expression.
    */
   public RegularExpression getRandomRE(int prefixsize) {
      // prefixsize counts from 1, so prefixsize 1 reads the first level; it must lie between 1 and
      // the number of levels.
      Object[] dk = (Object[]) dic[prefixsize-1];
      int i = (int) (Math.random() * dk.length);
      try {
         return ABRegExpParser.createPrefixFormRE(dk[i].toString()); 
      } catch (REParserException e) {
         return null;
      }
   }
   

   /**
    * Returns a random prefix string (for testcase generation).
    * This is a handy method; it is functional equivalent to the
    * combined invocation of getRandomRE and RegularExpression.getPrefixForm().
    */
   public String getRandomString() {
      // Same level walk as getRandomRE, but it returns the stored string without parsing it.
      int i = (int) (Math.random() * id2re.size());
      int k = 0;
      Object[] d = (Object[]) dic[k];
      while (i >= d.length) {
         i -= d.length;
         k++;
         d = (Object[]) dic[k];
      }
      return d[i].toString();
   }


   /**
    * Returns the prefix regular expression of the FA.
    */
   public RegularExpression getRE(FA fa) {
      try {
         // First looks up the automaton's own serial, then the serial from
         // createSymetricDetABSerial; a hit on the second returns the stored expression with a and
         // b swapped. Null means neither is stored or the stored string does not parse.
         String id = FASerializer.createDetABSerial(fa);
         RegularExpression re;
         if (id2re.containsKey(id)) {
            re = ABRegExpParser.createPrefixFormRE(id2re.get(id).toString());
         } else {
            id = FASerializer.createSymetricDetABSerial(fa);
            if (id2re.containsKey(id)) {
               re =
                  ABRegExpParser.createPrefixFormRE(
                     sym(
                        id2re.get(id).toString()));
            } else
               re = null;
         }
         return re;
      } catch (REParserException e) {
         return null;
      }
   }

   /**
    * The seeds are the prefix strings of length 1; "b" needs no entry because it is the mirror of
    * "a".
    */
   private void init() {
      List initial = new ArrayList();
      add("Ø", initial);
      add(Alphabet.EPSILON + "", initial);
      add("a", initial);
      dic = new Object[1];
      dic[0] = initial.toArray();
   }
   /**
    * Generates the database and saves it to disk.
    */
   public static void main(String args[]) {
      // Loads every level present as a resource, adds one level, and writes only the levels that
      // have no file yet.
      REPrefixDictionary d = REPrefixDictionary.getInstance();
      d.load();
      System.out.println("loaded");
      d.expand();
      System.out.println("expanded");
      d.save();
      System.out.println("saved");
   }

   /**
    * Loads all known re dictionary entries.
    */
   public void load() {
      load(Integer.MAX_VALUE);
   }

   /**
    * Loads known re dictonary entries
    * untill given prefix length is reached.
    */
   public void load(int maxprefix) {
      try {
         // Starts at the first level not already in memory, so calling load after expand or after
         // an earlier load appends levels instead of repeating them.
         int id = dic.length + 1;
         InputStream input = getDictionaryInputStream(id);
         while (id <= maxprefix && input != null) {
            BufferedReader reader =
               new BufferedReader(new InputStreamReader(input, "UTF-8"));
            // The first readLine discards the header that save writes; the second reads the first
            // entry.
            String line = reader.readLine();
            line = reader.readLine();
            List entries = new ArrayList();
            while (line != null) {
               // Calling nextToken with SEPARATOR switches the delimiter to ";", so each line
               // splits into the prefix string and the serial.
               StringTokenizer tokenizer = new StringTokenizer(line);
               String re = tokenizer.nextToken(SEPARATOR);
               String fa = tokenizer.nextToken(SEPARATOR);
               addNoCheck(re, fa, entries);
               line = reader.readLine();
            }
            reader.close();
            expand(entries);
            id++;
            input = getDictionaryInputStream(id);
         }
         // When the loop stops because maxprefix was reached, the stream already opened for the
         // next level is closed here.
         if (input != null) input.close();
      } catch (UnsupportedEncodingException e1) {
         Debug.showException(e1);
      } catch (FileNotFoundException e2) {
         Debug.showException(e2);
      } catch (IOException e3) {
         Debug.showException(e3);
      }
   }


   /**
    * Saves the current dictionary to disk.
    */
   public void save() {
      try {
         for (int i = 0; i < dic.length; i++) {
            // File ids are level index plus one, matching the ids that load reads.
            if (!DictionaryFileExists(i+1)) {
               Writer writer = 
                  new OutputStreamWriter(new FileOutputStream(getDictionaryFile(i+1)), "UTF-8");
               // The header line is what load skips when it reads the file back.
               writer.write(
                  "// prefix regular expression ; fa id "
                     + " dic"+(i+1)+NEWLINE);
               Object[] entries = (Object[]) dic[i];
               for (int j = 0, n = entries.length; j < n; j++) {
                  // The serial is recomputed from the parsed expression rather than read from the
                  // map; an entry that fails to parse is left out of the file.
                  try {
                     writer.write(
                        entries[j]
                           + SEPARATOR
                           + FASerializer.createDetABSerial(
                              ABRegExpParser.createPrefixFormRE(
                                 entries[j].toString()).getFA()));
                     writer.write(NEWLINE);
                  } catch (REParserException e) {
                  }
               }
               writer.close();
            }
         }
      } catch (UnsupportedEncodingException e1) {
         Debug.showException(e1);
      } catch (FileNotFoundException e2) {
         Debug.showException(e2);
      } catch (IOException e3) {
         Debug.showException(e3);
      }
   }

   /**
    * Returns the expression with the letters a and b swapped.
    */
   private String sym(String re) {
      // Uses 't' as a placeholder so a and b can be exchanged in three passes; any 't' already in
      // the input would also come out as 'b'.
      String dual = re.replace('a', 't');
      dual = dual.replace('b', 'a');
      dual = dual.replace('t', 'b');      
      return dual;
   }
}
