/*
 * Walks one proposer's ranked candidates for GaleShapleyMapper: the array keeps the sorted set's
 * order, and index points at the current candidate, which incIndex advances until the last one.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntResource;

import java.util.SortedSet;

class Index {
	SimilarResources srs[];
	
	Index(SortedSet s) {
		index = 0;
		srs = (SimilarResources[]) s.toArray( new SimilarResources[0] );
	}
	
	public boolean isEmpty() {
		if( srs.length == 0 )
			return true;
		else
			return false;
	}
	
	int index = 0;
	public boolean incIndex() {
		if (index < srs.length-1) {
			index++;
			return true;
		} else {
			return false;
		}
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * On an empty array the out-of-bounds access is caught, so this returns 0.0 and getMapping
	 * returns null.
	 */
	public double getValue() {
		try {
			return srs[index].getSimilarity();
		} catch (RuntimeException e) {
			return 0.0;
		}
	}
	
	public OntResource getMapping() {
		try {
			return srs[index].getRes_b();
		} catch (RuntimeException e) {
			return null;
		}
	}

	public SimilarResources get(int n) {
		return srs[n];
	}
	
	public SimilarResources[] getSrs() {
		return srs;
	}
}
