package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntResource;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * <code>SimpleCombinationRule</code> implements a combination rule for similarities that relies on the
 * equation <math>sim(r_A, r_B) =  \alpha\displaystyle\frac{\displaystyle\sum_{cr \in CR} sim_{cr}(r_A, r_B)}{|CR|}</math> 
 *
 */
public class SimpleCombinationRule implements CombinationRule {
	/**
	 * Leaves factor at 1.0, so averages come out unscaled.
	 */
	public SimpleCombinationRule() {
	}

	public SimpleCombinationRule(double _factor) {
		factor = _factor;
	}

	double factor = 1.0d;
	
	/**
	 * Possibly combines different similarity values between two resources.
	 *
	 * @param intrinsic A sorted set of similarity values representing instance information (non-consolidated).
	 * @param extrinsic A collection of sorted sets of similarity values for different relational similarities (non-consolidated).
	 * @return A sorted set of similarity values representing the final set of similarities (consolidated).
	 */
	public SortedSet combine(SortedSet intrinsic, Collection extrinsic) {
		// Gives the intrinsic set and each extrinsic set a weight of 1. Two extrinsic sets give a
		// divisor of 3.
		return combine(intrinsic, extrinsic, extrinsic.size() + 1);
	}

	/**
	 * Possibly combines different similarity values between two resources.
	 *
	 * @param intrinsic A sorted set of similarity values representing instance information (non-consolidated).
	 * @param extrinsic A collection of sorted sets of similarity values for different relational similarities (non-consolidated).
	 * @param sumOfWeights The sum of the weights of each of the sorted sets (weighting each equally at 1 if not known).
	 * @return A sorted set of similarity values representing the final set of similarities (consolidated).
	 */
	public SortedSet combine(SortedSet intrinsic, Collection extrinsic, double sumOfWeights) {
		// With no intrinsic pairs there is no res_a to take, so the result is an empty new set.
		if (intrinsic == null) {
			return new TreeSet();
		}

		if (intrinsic.size() == 0) {
			return new TreeSet();
		}

		// The same set comes back as is, not scaled by factor or divided by sumOfWeights.
		if (extrinsic.size() == 0) {
			return intrinsic;
		}

		// Every pair in all the sets is taken to share this res_a.
		OntResource res_a = ((SimilarResources)intrinsic.first()).getRes_a();
		Map averageSimilarities = new HashMap();

		Iterator intrinsicIterator = intrinsic.iterator();

		while (intrinsicIterator.hasNext()) {
			SimilarResources sr = (SimilarResources)intrinsicIterator.next();
			// Keyed by res_b, so a later intrinsic pair with the same res_b replaces the earlier
			// one.
			averageSimilarities.put(sr.getRes_b(), new Sum(sr.getSimilarity()));
		}

		Iterator extrinsicIterator = extrinsic.iterator();

		while(extrinsicIterator.hasNext()) {
			Iterator setIterator = ((SortedSet)extrinsicIterator.next()).iterator();
			while(setIterator.hasNext()) {
				SimilarResources sr = (SimilarResources)setIterator.next();
				Sum avg = (Sum)averageSimilarities.get(sr.getRes_b());
				// A res_b found only in extrinsic sets starts at 0 and still shows up in the
				// result.
				if (avg == null) {
					avg = new Sum(0.0);
					averageSimilarities.put(sr.getRes_b(), avg);
				}
				avg.add(sr.getSimilarity());
			}
		}

		SortedSet result = new TreeSet();

		Iterator entryIterator = averageSimilarities.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry en = (Map.Entry)entryIterator.next();
			OntResource res_b = (OntResource)en.getKey();
			Sum avg = (Sum)en.getValue();
			// A source with no pair for res_b adds 0. Example: intrinsic 0.9, extrinsic 0.6 and
			// 0.3, factor 1, weight 3 gives 1.8 / 3 = 0.6.
			result.add(new SimilarResources(res_a, res_b, factor * avg.getSum() / sumOfWeights));
		}

		return result;
	}
}
