/*
 * Matches classes by their neighbourhood. The constructor keeps every named class of the first
 * model. For each named class of the second model, it records the direct subclasses of its direct
 * superclasses and the direct superclasses of its direct subclasses. featuresA builds the same
 * neighbourhood for a first-model class on demand and passes each neighbour to
 * addFeaturesForResource.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SiblingExtrinsicMapper extends ExtrinsicMapper {
	public SiblingExtrinsicMapper(OntModel model_a, OntModel model_b) {
		Iterator iClasses = model_a.listClasses();
		while (iClasses.hasNext()) {
			OntClass c = (OntClass)iClasses.next();
			// Anonymous classes, such as restrictions, are skipped on both sides.
			if (!c.isAnon()) {
				resources_in_a.add(c);
			}
		}
		Iterator iB = model_b.listClasses();
		while (iB.hasNext()) {
			OntClass b = (OntClass) iB.next();
			if (!b.isAnon()) {
				// A fresh set per class, so a neighbour reached through several parents or
				// children is stored once; allFeatures gathers neighbours across all second-model
				// classes.
				Set featuresForClass = new HashSet();
				Iterator si = b.listSuperClasses(true);
				while (si.hasNext()) {
					OntClass sup = (OntClass)si.next();
					Iterator s2 = sup.listSubClasses(true);
					while (s2.hasNext()) {
						OntClass sib = (OntClass)s2.next();
						allFeatures.add(sib);
						featuresForClass.add(sib);
					}
					
				}
				Iterator sb = b.listSubClasses(true);
				while (sb.hasNext()) {
					OntClass sub = (OntClass)sb.next();
					Iterator s3 = sub.listSuperClasses(true);
					while (s3.hasNext()) {
						OntClass spb = (OntClass)s3.next();
						allFeatures.add(spb);
						featuresForClass.add(spb);
					}
				}
				featuresB.put(b, featuresForClass);
			}
		}
	}
	
	/**
	 * First-model neighbours are recomputed on each call rather than stored, and a neighbour
	 * reached twice is passed to addFeaturesForResource twice.
	 */
	public Map featuresA(OntResource instance) {
		OntClass cA = (OntClass)instance;
		Map features = new HashMap();
		Iterator it = cA.listSuperClasses(true);
		while (it.hasNext()) {
			OntClass c = (OntClass)it.next();
			Iterator i2 = c.listSubClasses(true);
			while (i2.hasNext()) {
				addFeaturesForResource((OntResource)i2.next(), features);
			}
		}
		Iterator i3 = cA.listSubClasses(true);
		while (i3.hasNext()) {
			OntClass c = (OntClass)i3.next();
			Iterator i4 = c.listSuperClasses(true);
			while (i4.hasNext()) {
				addFeaturesForResource((OntResource)i4.next(), features);
			}
		}
		return features;
	}
	
	/**
	 * Not used here; the sibling features are collected directly in the constructor and in featuresA.
	 *
	 * @see ie.lorrivan.rdf.ExtrinsicMapper#featuresIterator(com.hp.hpl.jena.ontology.OntResource)
	 */
	protected Iterator featuresIterator(OntResource r) {
		return null;
	}
}
