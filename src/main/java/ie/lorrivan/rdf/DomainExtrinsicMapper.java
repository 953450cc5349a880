/*
 * Matches properties of two ontologies by their domains: the named datatype and object properties
 * of model A become the resources to map, and each property of model B is described by its domain
 * classes, which are the features ExtrinsicMapper compares.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;

import java.util.Iterator;

public class DomainExtrinsicMapper extends ExtrinsicMapper {
	
	public DomainExtrinsicMapper(OntModel modelA, OntModel modelB ) {
		Iterator iProperties = modelA.listDatatypeProperties();
		addResourcesA(iProperties);
		
		Iterator iB = modelB.listDatatypeProperties();
		addFeaturesB(iB);
		
		Iterator iObjectProperties = modelA.listObjectProperties();
		addResourcesA(iObjectProperties);
		
		Iterator iBO = modelB.listObjectProperties();
		addFeaturesB(iBO);
	}
	
	protected Iterator featuresIterator(OntResource r) {
		return  ((OntProperty)r).listDomain();
	}
}
