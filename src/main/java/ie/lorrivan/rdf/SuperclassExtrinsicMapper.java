/*
 * Compares the classes of the two models by their superclasses, passing every class each model
 * lists to the inherited add methods.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;

import java.util.Iterator;

public class SuperclassExtrinsicMapper extends ExtrinsicMapper {
	public SuperclassExtrinsicMapper(OntModel model_a, OntModel model_b) {
		Iterator iClasses = model_a.listClasses();
		addResourcesA(iClasses);
		Iterator iB = model_b.listClasses();
		addFeaturesB(iB);
	}
	
	/**
	 * @see ExtrinsicMapper#featuresIterator(com.hp.hpl.jena.ontology.OntResource)
	 */
	protected Iterator featuresIterator(OntResource r) {
		// With no direct flag this lists all superclasses, not only the immediate ones.
		return ((OntClass)r).listSuperClasses();
	}
}
