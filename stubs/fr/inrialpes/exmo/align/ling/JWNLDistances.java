package fr.inrialpes.exmo.align.ling;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.didion.jwnl.JWNLException;
import net.didion.jwnl.data.IndexWord;
import net.didion.jwnl.data.POS;
import net.didion.jwnl.dictionary.Dictionary;

/**
 * Stand-in for the Alignment API's WordNet distances, which no registry
 * serves: only what JWNLDistance uses. The similarity of two words is the
 * share of their WordNet senses (synsets) that they have in common; JWNL must
 * have been initialised before (JWNLDistance does that).
 */
public class JWNLDistances {

	public JWNLDistances() {
	}

	/**
	 * @return |shared synsets| / |all synsets of both words|, in [0,1];
	 *         0 when WordNet knows neither word
	 */
	public double computeSimilarity(String s1, String s2) {
		try {
			Set senses1 = senses(s1);
			Set senses2 = senses(s2);
			Set all = new HashSet(senses1);
			all.addAll(senses2);
			if (all.isEmpty()) return 0;
			senses1.retainAll(senses2);
			return (double) senses1.size() / all.size();
		} catch (JWNLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** The offsets of all synsets of a word, over every part of speech. */
	private static Set senses(String word) throws JWNLException {
		Set result = new HashSet();
		Iterator pos = POS.getAllPOS().iterator();
		while (pos.hasNext()) {
			POS p = (POS) pos.next();
			IndexWord w = Dictionary.getInstance().lookupIndexWord(p, word.toLowerCase());
			if (w == null) continue;
			long[] offsets = w.getSynsetOffsets();
			for (int n = 0; n < offsets.length; n++) {
				result.add(p.getKey() + offsets[n]);
			}
		}
		return result;
	}
}
