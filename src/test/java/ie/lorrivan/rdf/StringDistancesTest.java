/*
 * Checks three string measures by their expected results: the WordNet score ranks a synonym pair
 * above an unrelated pair and gives zero for unrelated or unknown words, the substring distance is
 * zero for equal strings and grows as their shared part shrinks, and the ensemble score equals the
 * mean of its members' scores.
 */
package ie.lorrivan.rdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wcohen.ss.api.StringDistance;

import org.junit.Test;

/** The string distances. */
public class StringDistancesTest {

	@Test
	public void wordNetScoresSynonymsAboveUnrelatedWords() {
		// reads wordnet_properties.xml from the working folder
		JWNLDistance d = new JWNLDistance();
		assertTrue(d.useWordnet);
		assertTrue(d.score("car", "automobile") > d.score("car", "banana"));
		assertEquals(0.0, d.score("car", "banana"), 0);
		assertEquals(0.0, d.score("xyzzyq", "car"), 0);
	}

	@Test
	public void subStringDistanceGrowsAsTheCommonPartShrinks() {
		SubStringDistanceWrapper d = new SubStringDistanceWrapper();
		assertEquals(0.0, d.score("person", "person"), 0);
		// Under the substring formula 1 - 2L/(l1+l2), with L the longest common substring, persons
		// gives 1 - 12/13 ≈ 0.08, personnel gives 1 - 12/15 = 0.2, and car, sharing only "r",
		// gives 1 - 2/9 ≈ 0.78.
		assertTrue(d.score("person", "persons") < d.score("person", "personnel"));
		assertTrue(d.score("person", "personnel") < d.score("person", "car"));
	}

	@Test
	public void ensembleStringDistanceIsTheMeanOfItsDistances() {
		StringDistance sub = new SubStringDistanceWrapper();
		StringDistance lev = new com.wcohen.ss.ScaledLevenstein();
		EnsembleStringDistance e = new EnsembleStringDistance(sub, lev);
		// The 1e-9 tolerance absorbs rounding in the mean of two doubles.
		assertEquals((sub.score("person", "persons") + lev.score("person", "persons")) / 2,
				e.score("person", "persons"), 1e-9);
	}
}
