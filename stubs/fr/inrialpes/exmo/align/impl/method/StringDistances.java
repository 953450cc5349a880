package fr.inrialpes.exmo.align.impl.method;

/**
 * Stand-in for the Alignment API's string distances, which no registry
 * serves: only the substring distance that SubStringDistanceWrapper calls.
 */
public class StringDistances {

	/**
	 * Distance from the longest common substring: 0 for equal strings,
	 * 1 when the strings share no character.
	 */
	public static double subStringDistance(String s1, String s2) {
		int l1 = s1.length();
		int l2 = s2.length();
		if (l1 + l2 == 0) return 0;
		int longest = 0;
		int[] previous = new int[l2 + 1];
		for (int i = 1; i <= l1; i++) {
			int[] current = new int[l2 + 1];
			for (int j = 1; j <= l2; j++) {
				if (s1.charAt(i - 1) == s2.charAt(j - 1)) {
					current[j] = previous[j - 1] + 1;
					if (current[j] > longest) longest = current[j];
				}
			}
			previous = current;
		}
		return 1.0 - (2.0 * longest) / (l1 + l2);
	}
}
