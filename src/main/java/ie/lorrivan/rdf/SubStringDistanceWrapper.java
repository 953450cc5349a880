/*
 * Adapts the alignment library's substring distance to the StringDistance interface, so it can be
 * used wherever that interface is expected.
 */
package ie.lorrivan.rdf;

import com.wcohen.ss.api.StringDistance;
import com.wcohen.ss.api.StringWrapper;

import fr.inrialpes.exmo.align.impl.method.StringDistances;

public class SubStringDistanceWrapper implements StringDistance {


	/**
	 * Unwraps both arguments to plain strings and delegates; prepare and explainScore return null.
	 */
	public double score(StringWrapper first, StringWrapper second) {
		return score(first.unwrap(), second.unwrap());
	}

	public double score(String first, String second) {
		return StringDistances.subStringDistance(first, second);
	}

	public StringWrapper prepare(String s) {
		return null;
	}

	public String explainScore(StringWrapper first, StringWrapper second) {
		return null;
	}

	public String explainScore(String first, String second) {
		return null;
	}

	public static void main(String[] args) {
		
	}
}
