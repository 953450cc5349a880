/*
 * Matches classes of two ontologies by their properties: the classes of model A are the resources
 * to map, and each B class is described by its declared properties, not only the direct ones.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;

import java.util.Iterator;

public class HasPropertyExtrinsicMapper extends ExtrinsicMapper {
	
	public HasPropertyExtrinsicMapper(OntModel modelA, OntModel modelB ) {
		Iterator iClasses = modelA.listClasses();
		addResourcesA(iClasses);
		
		Iterator iB = modelB.listClasses();
		addFeaturesB(iB);
	}
	
	protected Iterator featuresIterator(OntResource r) {
		return  ((OntClass)r).listDeclaredProperties( false );
	}
}
