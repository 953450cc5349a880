package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.wcohen.ss.JaroWinkler;

import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedSet;

///////////////////////////////////////////////////////////////////////
//
// Combine an intrinsic mapping with extrinsic mappings using
// iterative composition.
//
///////////////////////////////////////////////////////////////////////

public class IterativeEnsembleMapper extends Mapper {

  // Stored intermediate distributions for next iteration of the algorithm.
  protected Map storedDistributions;

  // Intrinsic distributions used for each iteration.
  protected Map intrinsicDistributions;

  protected Mapper storedMapper;

  // If true, use storedDistributions as base for each iteration,
  // otherwise use intrinsicDistributions.
  protected boolean relyOnExtrinsic;

  //////////////////////////////////////////////////////////////////////
  // Compose a semantic mapping for ontology model a into ontology
  // model b with an intrinsic mapping and a collection of extrinsic
  // mappings. The intrinsic mapping provides an ordered distribution
  // of mapping candidates for each term from model a into
  // b. Extrinsic mappings provide a mapping from terms of a into
  // probabilities that a term maps into a term of b. Iterations
  // determines how often the algorithm should be executed. A
  // combinationRule must be provided which can be implemented in
  // subclasses quite easily.
  //////////////////////////////////////////////////////////////////////
  
  public IterativeEnsembleMapper (Mapper intrinsicMapper, Collection extrinsicMappers, CombinationRule combinationRule, int iterations) {
    this (intrinsicMapper, extrinsicMappers, combinationRule, iterations, false);
  }

  //////////////////////////////////////////////////////////////////////
  // Same as above but determines if distribution of further
  // iterations uses as seed the original input distribution from the
  // intrinsic mapping or the stored result of the last iteration.
  //////////////////////////////////////////////////////////////////////
  
  public IterativeEnsembleMapper (Mapper intrinsicMapper, Collection extrinsicMappers, CombinationRule combinationRule, int iterations, boolean _rely) {

    // Extrinsic mappers receive this instance before storedDistributions exists. They must not
    // call distribution() from setMapper, or the null map is dereferenced.
    relyOnExtrinsic = _rely;

    // Set this Ensemble as a base mapper which may be required by extrinsic mappers.
    for (Iterator it = extrinsicMappers.iterator(); it.hasNext(); )
      ((ExtrinsicMapper)it.next ()).setMapper (this);

    // Initialize with the intrinsic distributions
    Map newStoredDistributions = null;
    storedDistributions = new HashMap ();
    // Only resources known to the intrinsic mapper ever get a distribution here.
    resources_in_a = intrinsicMapper.getResources_in_a();
    for (Iterator iResources = resources_in_a.iterator(); iResources.hasNext (); ) {
      OntResource r = (OntResource) iResources.next ();
      storedDistributions.put (r, intrinsicMapper.distribution(r));
    }
    // This aliases the first map. That is sound only because each iteration builds a new map
    // instead of changing storedDistributions in place.
    intrinsicDistributions = storedDistributions;

    // Do iterations
    for (int n = 0; n < iterations; n++) {
      // Every resource in one pass reads the previous pass's results, including through extrinsic
      // mappers that call distribution() on this object. The new map is swapped in only after the
      // pass, so the outcome does not depend on iteration order. With 0 iterations the intrinsic
      // distributions are returned unchanged.
      newStoredDistributions = new HashMap ();
      for (Iterator iResources = resources_in_a.iterator(); iResources.hasNext (); ) {
	OntResource r = (OntResource) iResources.next ();
	newStoredDistributions.put (r, nextIteration(r, extrinsicMappers, combinationRule));
      }
      storedDistributions = newStoredDistributions;
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Compute next iteration for a given instance
  //////////////////////////////////////////////////////////////////////

  protected SortedSet nextIteration (OntResource instance, Collection extrinsicMappers, CombinationRule combinationRule) {

    SortedSet intrinsicResults;
    // With relyOnExtrinsic the seed is the last combined result. Otherwise it is always the
    // intrinsic distribution, and only the extrinsic part changes between passes.
    if (relyOnExtrinsic) intrinsicResults = (SortedSet) storedDistributions.get (instance);
    else intrinsicResults = (SortedSet) intrinsicDistributions.get (instance);
    
    // Collect all mappings for instance in extrinsicMappers:
    
    Collection extrinsicResults = new LinkedList ();
    ExtrinsicMapper m;
    // The starting 1 is the weight of the intrinsic result. Only mappers defined for this resource
    // add theirs; for example, weights 0.5 and 2 give 3.5.
    double sumOfWeights = 1;
    for (Iterator it = extrinsicMappers.iterator(); it.hasNext(); ) {
      m = (ExtrinsicMapper) it.next ();
      if (m.isMappingDefined(instance)) {
	sumOfWeights += m.getWeight();
	extrinsicResults.add (m.distribution(instance));
      }
    }
    
    // Apply combination rule:

    return combinationRule.combine(intrinsicResults, extrinsicResults, sumOfWeights);
  }

  //////////////////////////////////////////////////////////////////////
  // Return distribution for a single instance.
  //////////////////////////////////////////////////////////////////////

  public SortedSet distribution (OntResource instance) {
    // Returns null for resources that were not in resources_in_a.
    return (SortedSet) storedDistributions.get(instance);
  }

  //////////////////////////////////////////////////////////////////////
  // Main.
  //////////////////////////////////////////////////////////////////////

  public static void main (String args[]) throws IOException {

    // Load ontologies into Jena.

    OntModel a = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
    FileReader fa = new FileReader (args[0]);
    a.read (fa, "");
    fa.close ();
    OntModel b = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
    FileReader fb = new FileReader (args[1]);
    b.read (fb, "");
    fb.close ();

    // Do intrinsic mapping

    IntrinsicMapper intrinsicMapper = new IntrinsicMapper (a, b, new JaroWinkler());

    // Add a collection of extrinsic mappings

    Collection extrinsicMappers = new LinkedList ();

    extrinsicMappers.add (new SuperclassExtrinsicMapper(a, b));
    extrinsicMappers.add (new SubclassExtrinsicMapper(a, b));

    extrinsicMappers.add (new SuperpropertyExtrinsicMapper(a, b));
    extrinsicMappers.add (new SubpropertyExtrinsicMapper(a, b));

    // Show result.

    IterativeEnsembleMapper m = new IterativeEnsembleMapper (intrinsicMapper, extrinsicMappers, new SimpleCombinationRule(), 5);
    System.out.println(m.toString());

  }

  public boolean isRelyOnExtrinsic () {
      return relyOnExtrinsic;
  }
}
