/*
 * Tests the dictionary from regular expressions in prefix form to automata: loading the shipped
 * levels, drawing random automata and expressions, and finding an expression for a given
 * automaton. A second test runs the class's main method in a separate JVM. It runs over a copy of
 * the classes that holds only levels 1 to 3, then compares the level it writes with the shipped
 * level 4.
 */
package ch.ethz.exorciser.rl.re.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.ifa.FASerializer;

class REPrefixDictionaryTest {

	static final String DIR = "ch/ethz/exorciser/rl/re/dictionary/";

	@Test
	void loadsShippedLevelsAndLooksUp() {
		REPrefixDictionary d = REPrefixDictionary.getInstance();
		d.load(12);
		assertEquals(10, d.dic.length);
		assertEquals(3133, d.id2re.size());
		for (int n : new int[] { 3, 5, 8 })
			assertEquals(n, d.getRandomFA(n).getStateSet().size());
		assertNull(d.getRandomFA(10));
		// "a" is stored, "b" is found through the a/b swap
		assertEquals("a", d.getRE(FASerializer.createDetABFA("010#1#2#2#2#2#2")).getPrefixForm());
		assertEquals("b", d.getRE(FASerializer.createDetABFA("001#1#2#1#1#1#1")).getPrefixForm());
		FA fa = d.getRandomRE().getFA();
		// An automaton drawn from the dictionary's own expressions must be found back by getRE.
		assertNotNull(d.getRE(fa));
	}

	@Test
	void mainAddsTheNextLevel(@TempDir Path tmp) throws Exception {
		// the compiled classes and levels 1 to 3 only, so that main makes level 4
		Path classes = Paths.get(REPrefixDictionary.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = tmp.resolve(classes.relativize(p).toString());
				// Files.walk visits a directory before its contents, so each target directory
				// exists before a file is copied into it.
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else if (p.toString().endsWith(".class") || p.toString().matches(".*prefixre_id[1-3]\\.dic"))
					Files.copy(p, to);
			}
		}
		// Uses the java executable of the JVM running the test, so the child process runs on the
		// same runtime.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", tmp.toString(), REPrefixDictionary.class.getName())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
		assertEquals(0, p.waitFor());
		// the same as the shipped level 4, header and 7 entries
		assertEquals(Files.readAllLines(classes.resolve(DIR + "prefixre_id4.dic")), Files.readAllLines(tmp.resolve(DIR + "prefixre_id4.dic")));
	}
}
