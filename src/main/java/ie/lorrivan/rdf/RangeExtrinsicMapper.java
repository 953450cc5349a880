/*
 * Compares the datatype and object properties of the two models by their declared ranges; both
 * kinds of property go through the same inherited add methods.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;

import java.util.Iterator;

public class RangeExtrinsicMapper extends ExtrinsicMapper {

	public RangeExtrinsicMapper(OntModel model_a, OntModel model_b) {
		Iterator iProperties = model_a.listDatatypeProperties();
		addResourcesA(iProperties);
		Iterator iB = model_b.listDatatypeProperties();
		addFeaturesB(iB);
		Iterator iObjectProperties = model_a.listObjectProperties();
		addResourcesA(iObjectProperties);
		Iterator iBO = model_b.listObjectProperties();
		addFeaturesB(iBO);
	}
	
	/**
	 * @see ie.lorrivan.rdf.ExtrinsicMapper#featuresIterator(OntResource)
	 */
	protected Iterator featuresIterator(OntResource r) {
		// Casts to OntProperty, so it expects a property; listRange yields that property's
		// rdfs:range values.
		return ((OntProperty)r).listRange();
	}
}
