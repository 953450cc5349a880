package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntResource;

/**
 * <code>SimilarResources</code> represents similarity between two resources.
 *
 */
class SimilarResources implements Comparable {
	/**
	 * The first resource being compared.
	 */
	public OntResource res_a;

	/**
	 * The second resource being compared.
	 */
	public OntResource res_b;

	/**
	 * The similarity between <code>res_a</code> and <code>res_b</code>.
	 */
	public double similarity;

	/** Counts the instances made, so that equal similarities keep their order. */
	private static long count = 0;
	/**
	 * Each instance gets its own ordinal. compareTo then returns 0 only for the same instance, so
	 * a TreeSet keeps pairs whose similarities are equal.
	 */
	private final long made = count++;

	/**
	 * Creates a new <code>SimilarResources</code> instance.
	 *
	 * @param _res_a The first resource being compared.
	 * @param _res_b The second resource being compared.
	 * @param _similarity The similarity between <code>res_a</code> and <code>res_b</code>.
	 */
	public SimilarResources(OntResource _res_a, OntResource _res_b, double _similarity) {
		res_a = _res_a;
		res_b = _res_b;
		similarity = _similarity;
	}

	/**
	 * Compares <code>this</code> with another <code>SimilarResources</code> for order.
	 * Orders in the order of decreasing similarity; equal similarities keep the
	 * order in which they were made, so that a sorted set keeps every pair.
	 *
	 * @param other the <code>Object</code> to be compared.
	 * @return a negative integer, zero, or a positive integer as this object is less than,
	 *         equal to, or greater than the specified object.
	 */
	public int compareTo(Object other) {
		// Any argument that is not a SimilarResources throws ClassCastException.
		SimilarResources that = (SimilarResources)other;
		if (this.similarity > that.getSimilarity()) {
			return -1;
		} else if (this.similarity == that.getSimilarity()) {
			// With equal similarity, the one made first sorts first. Example: two pairs at 0.5
			// made as #3 and #7 give -1 for #3.
			return this.made < that.made ? -1 : (this.made == that.made ? 0 : 1);
		} else { // this.similarity < that.getSimilarity()
			return 1;
		}
	}

	/**
	 * Get the value of res_a.
	 *
	 * @return Value of res_a.
	 */
	public OntResource getRes_a() {
		return res_a;
	}

	/**
	 * Get the value of res_b.
	 *
	 * @return Value of res_b.
	 */
	public OntResource getRes_b() {
		return res_b;
	}

	/**
	 * Get the value of similarity.
	 *
	 * @return Value of similarity.
	 */
	public double getSimilarity() {
		return similarity;
	}



}
