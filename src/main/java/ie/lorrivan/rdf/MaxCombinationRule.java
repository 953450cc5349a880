package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntResource;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Kombiniert das (gewichtete) intrinsische Mapping mit dem Maximum aller 
 * extrinsischen Mappings.
 */
public class MaxCombinationRule implements CombinationRule {
	public MaxCombinationRule() {}
	
	public MaxCombinationRule(double _factorIntrinsic) {
		factorIntrinsic = _factorIntrinsic;
	}
	
	/**
	 * Function to generate, from the intrinsic results and other's results 
	 * about the same resource, a new set of results.
	 * @param intrinsic a single TreeSet of results
	 * @param extrinsic a collection of TreeSets
	 */
	public SortedSet combine(SortedSet intrinsic, Collection extrinsic) {
		// Null or empty intrinsic input yields an empty set, even if extrinsic results exist.
		if (intrinsic == null)
			return new TreeSet();
		if (intrinsic.size() == 0)
			return new TreeSet();
		// Only here is the input set returned as is; every other path builds a new set.
		if (extrinsic.size() == 0 && factorIntrinsic == 1)
			return intrinsic;
		// Every result is labelled with this source, so all intrinsic entries are expected to
		// share the same res_a.
		OntResource res_a = ((SimilarResources) intrinsic.first()).getRes_a();
		
		Map maxSimilarities = new HashMap(); // map res_b objects to scores
		
		// The intrinsic results set the baseline
		Iterator intrinsicIt = intrinsic.iterator();
		while (intrinsicIt.hasNext()) {
			SimilarResources sr = (SimilarResources) intrinsicIt.next();
			// Only intrinsic scores are scaled. With factor 0.5, an intrinsic 0.8 becomes 0.4, and
			// an extrinsic 0.6 for the same target then replaces it. Targets seen only
			// extrinsically are added unscaled.
			maxSimilarities.put(sr.getRes_b(), new Double(sr.getSimilarity() * factorIntrinsic));
		}
		
		Iterator extrinsicIt = extrinsic.iterator();
		while (extrinsicIt.hasNext()) {
			Iterator setIt = ((SortedSet) extrinsicIt.next()).iterator();
			while (setIt.hasNext()) {
				SimilarResources sr = (SimilarResources) setIt.next();
				Double max = (Double) maxSimilarities.get(sr.getRes_b());
				double s = sr.getSimilarity();
				if (max == null) 
					maxSimilarities.put(sr.getRes_b(), new Double(s));
				else if (s > max)
					maxSimilarities.put(sr.getRes_b(), new Double(s));
			}
		}
		
		SortedSet result = new TreeSet();
		Iterator resultIt = maxSimilarities.entrySet().iterator();
		while (resultIt.hasNext()) {
			Map.Entry entry = (Map.Entry) resultIt.next();
			OntResource res_b = (OntResource) entry.getKey();
			Double max = (Double) entry.getValue();
			result.add(new SimilarResources(res_a, res_b, max.doubleValue()));
		}
		return result;
	}
	
	/**
	 * sumOfWeights is ignored.
	 */
	public SortedSet combine(SortedSet intrinsic, Collection extrinsic, 
			double sumOfWeights) {
		return combine(intrinsic, extrinsic);
	}
	
	protected double factorIntrinsic = 1;
}
