/*
 * Combines several string distances into one by averaging: each score call asks every member
 * distance for its score and divides the sum by the number of members.
 */
package ie.lorrivan.rdf;

import com.wcohen.ss.api.StringDistance;
import com.wcohen.ss.api.StringWrapper;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class EnsembleStringDistance implements StringDistance {
	/**
	 * Member distances; with the default constructor the list starts empty, and score then divides
	 * 0 by 0 and returns NaN until add is called.
	 */
	Collection sd;
	public EnsembleStringDistance() {
		sd = new LinkedList();
	}
	
	/**
	 * Keeps the given collection itself rather than a copy, so later changes to it change the
	 * ensemble.
	 */
	public EnsembleStringDistance(Collection _sd) {
		sd = _sd;
	}

	public EnsembleStringDistance( StringDistance sd1, StringDistance sd2) {
		sd = new LinkedList();
		sd.add( sd1 );
		sd.add( sd2 );
	}
	
	public void add( StringDistance s ) {
		sd.add( s );
	}
	
	
	public double score(StringWrapper first, StringWrapper second) {
		Iterator it = sd.iterator();
		double score = 0;
		while (it.hasNext() ) {
			score += ((StringDistance) it.next() ).score(first, second);
		}
		return score/sd.size();
	}

	public double score(String first, String second) {
		Iterator it = sd.iterator();
		double score = 0;
		while (it.hasNext() ) {
			score += ((StringDistance) it.next() ).score(first, second);
		}
		return score/sd.size();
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

}
