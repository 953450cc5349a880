/*
 * Mutable running total, kept as a map value so additions accumulate in place.
 */
package ie.lorrivan.rdf;

class Sum {
	double sum;

	Sum(double initialValue) {
		sum = initialValue;
	}

	void add(double value) {
		sum += value;
	}

	public double getSum() {
		return sum;
	}
}
