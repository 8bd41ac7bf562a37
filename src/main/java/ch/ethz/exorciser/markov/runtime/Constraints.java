package ch.ethz.exorciser.markov.runtime;

/**
 * The limits of a run as polynomials in the length n of the input word: coefficient i belongs to n to the
 * power i. The defaults serve the free lab.
 */
public class Constraints {

	public int[] relativeStepLimit = { 1000, 100, 10 };
	public int[] relativeStringLimit = { 100, 10 };

	/** the number of steps a run may take */
	public int getRelativeStepLimit(int n) {
		return value(relativeStepLimit, n);
	}

	/** the length the word may reach */
	public int getRelativeStringLimit(int n) {
		return value(relativeStringLimit, n);
	}

	public String getRelativeStepLimitAsHTML() {
		return html(relativeStepLimit);
	}

	public String getRelativeStringLimitAsHTML() {
		return html(relativeStringLimit);
	}

	private static int value(int[] coef, int n) {
		int v = 0;
		for (int i = coef.length - 1; i >= 0; i--)
			v = v * n + coef[i];
		return v;
	}

	/** e.g. {5, 0, 2} gives "2n<sup>2</sup> + 5" */
	private static String html(int[] coef) {
		StringBuffer sb = new StringBuffer();
		for (int i = coef.length - 1; i >= 0; i--) {
			if (coef[i] == 0)
				continue;
			if (sb.length() > 0)
				sb.append(" + "); //$NON-NLS-1$
			if (coef[i] != 1 || i == 0)
				sb.append(coef[i]);
			if (i > 0)
				sb.append('n');
			if (i > 1)
				sb.append("<sup>").append(i).append("</sup>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.length() == 0 ? "0" : sb.toString(); //$NON-NLS-1$
	}
}
