package ch.ethz.exorciser.markov.grammar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads and writes grammars as UTF-8 text, one item a line:
 * <pre>
 * alphabet ab
 * markers αβ
 * αa -> aα
 * α ->. ε
 * </pre>
 * The productions follow in their order; "->." marks a stop production and ε an empty side.
 */
public class GrammarIO {

	private static final String ARROW = "->", STOP_ARROW = "->.", EPSILON = String.valueOf(Grammar.EPSILON); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @return the grammar, or null if the stream is null, unreadable or not in this format
	 */
	public static Grammar loadGrammar(InputStream is) {
		if (is == null)
			return null;
		Grammar g = new Grammar();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] f = line.trim().split(" +"); //$NON-NLS-1$
				if (f[0].length() == 0)
					continue;
				if (f.length <= 2 && (f[0].equals("alphabet") || f[0].equals("markers"))) { //$NON-NLS-1$ //$NON-NLS-2$
					List symbols = f[0].equals("alphabet") ? g.alphabet : g.markers; //$NON-NLS-1$
					for (int i = 0; f.length == 2 && i < f[1].length(); i++)
						symbols.add(f[1].substring(i, i + 1));
				} else if (f.length == 3 && (f[1].equals(ARROW) || f[1].equals(STOP_ARROW))) {
					Production p = new Production(" -> "); //$NON-NLS-1$
					p.setLeft(f[0].equals(EPSILON) ? "" : f[0]); //$NON-NLS-1$
					p.setRight(f[2].equals(EPSILON) ? "" : f[2]); //$NON-NLS-1$
					if (f[1].equals(STOP_ARROW))
						p.setAttribute("STOP", Boolean.TRUE); //$NON-NLS-1$
					g.productions.add(p);
				} else
					return null;
			}
			return g;
		} catch (IOException e) {
			return null;
		}
	}

	public static void saveGrammar(Grammar g, OutputStream os) throws IOException {
		PrintWriter out = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
		out.println("alphabet " + join(g.alphabet)); //$NON-NLS-1$
		out.println("markers " + join(g.markers)); //$NON-NLS-1$
		for (int i = 0; i < g.productions.size(); i++) {
			Production p = (Production) g.productions.get(i);
			out.println(side(p.getLeft()) + " " + (p.hasAttribute("STOP") ? STOP_ARROW : ARROW) + " " + side(p.getRight())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		out.flush();
		if (out.checkError())
			throw new IOException("grammar not written"); //$NON-NLS-1$
	}

	/**
	 * Writes the productions as a numbered LaTeX table; markers become Greek letter commands.
	 */
	public static void saveGrammarToLatex(Grammar g, OutputStream os) throws IOException {
		PrintWriter out = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
		out.println("% alphabet {" + join(g.alphabet) + "}, markers {" + join(g.markers) + "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		out.println("\\begin{tabular}{rl}"); //$NON-NLS-1$
		for (int i = 0; i < g.productions.size(); i++) {
			Production p = (Production) g.productions.get(i);
			out.println(i + ": & $" + latex(p.getLeft()) + (p.hasAttribute("STOP") ? " \\rightarrow\\cdot " : " \\rightarrow ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ latex(p.getRight()) + "$ \\\\"); //$NON-NLS-1$
		}
		out.println("\\end{tabular}"); //$NON-NLS-1$
		out.flush();
		if (out.checkError())
			throw new IOException("LaTeX not written"); //$NON-NLS-1$
	}

	private static String join(List symbols) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < symbols.size(); i++)
			sb.append(symbols.get(i));
		return sb.toString();
	}

	private static String side(String s) {
		return s.length() == 0 ? EPSILON : s;
	}

	/**
	 * Greek letters become their commands (α gives {\alpha}), TeX's special characters are escaped.
	 */
	private static String latex(String side) {
		if (side.length() == 0)
			return "\\varepsilon"; //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < side.length(); i++) {
			char c = side.charAt(i);
			if (c >= '\u03b1' && c <= '\u03c9') {
				String name = Character.getName(c).toLowerCase();
				name = name.substring(name.lastIndexOf(' ') + 1);
				sb.append(c == '\u03c2' ? "{\\varsigma}" : c == '\u03bf' ? "o" : "{\\" + name + "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			} else if ("#$%&_{}".indexOf(c) >= 0) //$NON-NLS-1$
				sb.append('\\').append(c);
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
