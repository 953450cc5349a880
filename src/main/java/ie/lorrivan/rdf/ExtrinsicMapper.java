/*
 * Scores how well a resource of ontology A matches each resource of ontology B by comparing their
 * features, which are whatever a subclass's featuresIterator yields. addFeaturesB fills plain
 * feature sets for B once. featuresA builds weighted feature maps for A on demand, translating
 * each A-side feature into B terms through the separate mapper and keeping only mappings above
 * threshold. distribution then scores every B resource with a weighted Jaccard-style ratio, so
 * setMapper must be called before featuresA or distribution(OntResource).
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntResource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class ExtrinsicMapper extends Mapper {
	/**
	 * Maps each named B resource to the set of its features; a resource whose iterator yields no
	 * features gets no entry, so it is never a candidate in distribution.
	 */
	protected Map featuresB = new HashMap();
	protected Set allFeatures = new HashSet();
	protected double weight = 1.0;
	protected Mapper mapper;
		
	/**
	 * Sums the weights of the A features that also appear in the B set, e.g. A {x:1.0, y:0.8} with
	 * B {x, z} gives 1.0.
	 */
	public static double overlap(Set featuresB, Map featuresA) {
		double overlap = 0.0;
		Iterator it = featuresA.entrySet().iterator();
		while (it.hasNext() ) {
			Map.Entry en = (Map.Entry) it.next();
			if (featuresB.contains( en.getKey() ) ) {
				overlap += ((Double) en.getValue()).doubleValue();
			}
		}
		
		return overlap;
	}
	
	public double similarity(OntResource instanceB, Map featuresA) {
		Set featuresB = (Set) this.featuresB.get(instanceB);
		
		double numerator = overlap(featuresB, featuresA);
		// Union size with a weighted overlap: for the example above 2 + 2 - 1.0 = 3, so the
		// similarity is weight × 1.0/3, about 0.33 × weight.
		double denominator = (featuresB.size() + featuresA.size() - numerator);
		return this.weight * numerator / denominator;
	}

	public SortedSet distribution(OntResource instance) {
		return distribution(instance, featuresA(instance));
	}

	public Map featuresA(OntResource instance) {
		Map features = new HashMap();
		Iterator it = featuresIterator(instance);
				
		while (it.hasNext() ) {
			OntResource r;
			try {
				// An element that fails to convert is logged and skipped, so the remaining
				// features are still read.
				r = (OntResource) it.next();
			} catch (RuntimeException e) {
				System.err.println("Problem with resource:");
				System.err.println( e.toString() );
				System.err.println( e.getMessage() );
				continue;
			}
			addFeaturesForResource(r, features);
		}
		return features;
	}
	
	protected abstract Iterator featuresIterator(OntResource r);

	protected void addResourcesA(Iterator it) {
		try {
			while (it.hasNext() ) {
				OntResource r;
				try {
					r = (OntResource)it.next();
				} catch (RuntimeException e) {
					System.err.println("Problem with resource:");
					System.err.println( e.toString() );
					System.err.println( e.getMessage() );
					continue;
				}
				
				// Anonymous resources are left out of the set to map.
				if (!r.isAnon() ) {
					resources_in_a.add(r);
				}
			}
		} catch (RuntimeException e) {
			// A failure in hasNext ends the scan but keeps the resources added so far.
			System.err.println("Problem with resource:");
			System.err.println( e.toString() );
			System.err.println( e.getMessage() );
		}
	}
	
	protected void addFeaturesB(Iterator it) {
		try {
			while (it.hasNext() ) {
				OntResource r;
				try {
					r = (OntResource) it.next();
				} catch (RuntimeException e) {
					System.err.println("Problem with resource:");
					System.err.println( e.toString() );
					System.err.println( e.getMessage() );
					continue;
				}
				
				if (!r.isAnon() ) {
					Iterator si = featuresIterator(r);
					Set featuresForResource = new HashSet();
					while (si.hasNext() ) {
						OntResource s;
						try {
							s = (OntResource) si.next();
							
						} catch (RuntimeException e) {
							System.err.println("Problem with resource:");
							System.err.println( e.toString() );
							System.err.println( e.getMessage() );
							continue;
						}
						
						featuresForResource.add(s);
						this.featuresB.put(r, featuresForResource);
					}
				}
			}
		} catch (RuntimeException e) {
			System.err.println("Problem with resource:");
			System.err.println( e.toString() );
			System.err.println( e.getMessage() );
		}
	}
	
	protected double threshold = 0.5;
	protected boolean single = true;
	
	protected void addFeaturesForResource(OntResource resource, Map features) {
		SortedSet d = mapper.distribution(resource);
		// With no distribution from the mapper, the resource adds no features.
		if (d == null) return;
	
		if (single) {
			// only the best mapping becomes a feature, with full weight
			if (!d.isEmpty()) {
				// Takes the first entry of the sorted distribution and needs a similarity strictly
				// above threshold; at the default 0.5, a score of exactly 0.5 is dropped.
				if (((SimilarResources) d.first()).getSimilarity() > threshold) {
					addMax( ((SimilarResources) d.first()).getRes_b(), 1.0, features);
				}
			}
		} else {
			Iterator it = d.iterator();
			while (it.hasNext() ) {
				SimilarResources sr = (SimilarResources) it.next();
				if (sr.getSimilarity() > threshold) {
					// a 1:1 mapper sums both directions: a feature weighs at most in full
					addMax( sr.getRes_b(), Math.min(sr.getSimilarity(), 1.0), features);
				}
			}
		}
	}
	
	/**
	 * When two A features map to the same B resource, keeps the larger weight instead of adding
	 * them, so no weight exceeds 1.0.
	 */
	private static void addMax(OntResource b, double s, Map f) {
		Double score = (Double) f.get(b);
		if (score == null || s > score) f.put(b, new Double(s));
	}
	
	public SortedSet distribution(OntResource instanceA, Map featuresA) {
		SortedSet results = new TreeSet();
		Iterator it = this.featuresB.keySet().iterator();
		while (it.hasNext() ) {
			OntResource resB = (OntResource) it.next();
			double dist = this.similarity(resB, featuresA);
			// NaN, which comes from a zero denominator, is left out of the results.
			if (!Double.isNaN(dist)) {
				results.add( new SimilarResources(
						instanceA,
						resB,
						dist
					));
			}
			
		}
		return results;
	}

	public Mapper getMapper() {
		return mapper;
	}

	public void setMapper(Mapper mapper) {
		this.mapper = mapper;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}
	
}
