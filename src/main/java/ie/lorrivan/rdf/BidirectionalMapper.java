/*
 * Combines a forward A-to-B mapper with a backward B-to-A mapper, scoring each pair by the sum of
 * its forward and backward similarities. All the work happens in the constructor, which fills a
 * table of running sums per A resource and then turns each row into a sorted set; distribution
 * only looks that set up. main builds both directions as iterative ensembles from two ontology
 * files and prints the result.
 */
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
import java.util.TreeSet;

public class BidirectionalMapper extends Mapper {
  protected Mapper forward;
  protected Mapper backward;
  /**
   * Final sorted candidates per A resource; distribution returns null for a resource that is not
   * in the forward mapper's set.
   */
  protected Map/*<OntResource,SortedSet<SimilarResources>>*/ classes_a_similar = new HashMap/*<OntResource,SortedSet<SimilarResources>*/();
  /**
   * Working table from A resource to a map of B resource to running sum, filled from the forward
   * mapper and then added to from the backward one.
   */
  protected Map/*<OntResource,Map<OntResource,Sum> >*/ classes_a_table = new HashMap/*<OntResource,Map<OntResource,Sum>*/();

  public BidirectionalMapper(Mapper _f, Mapper _b) {
    super();
    forward = _f;
    backward = _b;
    resources_in_a = forward.getResources_in_a();
    Iterator/*<OntResource>*/ resourcesAIt = resources_in_a.iterator();
    while (resourcesAIt.hasNext()) {
      OntResource a = (OntResource) resourcesAIt.next();
      SortedSet s = forward.distribution(a);
      Map m = new HashMap();
      Iterator/*<SimilarResources>*/ similarIt = s.iterator();
      while (similarIt.hasNext()) {
        SimilarResources sr = (SimilarResources) similarIt.next();
        m.put(sr.getRes_b(), new Sum(sr.getSimilarity()));
      }
      classes_a_table.put(a, m);
    }
    // Each backward pair (b, a) adds to the sum for (a, b). For example, forward 0.6 and backward
    // 0.3 give 0.9, and a pair seen only backward starts at 0.0 and ends at 0.3. If a is not one
    // of the forward mapper's A resources, the Sum built here is never stored and the score is
    // dropped.
    Iterator/*<OntResource>*/ backwardResourcesIt = backward.getResources_in_a().iterator();
    while (backwardResourcesIt.hasNext()) {
      OntResource b = (OntResource) backwardResourcesIt.next();
      SortedSet s = backward.distribution(b);
      Iterator/*<SimilarResources>*/ backSimilarIt = s.iterator();
      while (backSimilarIt.hasNext()) {
        SimilarResources sr = (SimilarResources) backSimilarIt.next();
        Map m = (Map) classes_a_table.get(sr.getRes_b());
        Sum sm;
        if (m == null) {
          sm = new Sum(0.0);
        } else {
          sm = (Sum) m.get(b);
          if (sm == null) {
            sm = new Sum(0.0);
            m.put(b, sm);
          }
        }
        sm.add(sr.getSimilarity());
      }
    }
    // Sums become SimilarResources only now, after both directions are in, so the set ordering
    // sees the final scores.
    Iterator/*<OntResource>*/ resourcesAIt2 = resources_in_a.iterator();
    while (resourcesAIt2.hasNext()) {
      OntResource a = (OntResource) resourcesAIt2.next();
      SortedSet s = new TreeSet();
      Iterator/*<Map.Entry>*/ entryAIt =
          ((Map) classes_a_table.get(a)).entrySet().iterator();
      while (entryAIt.hasNext()) {
        Map.Entry en = (Map.Entry) entryAIt.next();
        OntResource b = (OntResource) en.getKey();
        SimilarResources sr = new SimilarResources(a, b, ((Sum)en.getValue()).getSum());
        s.add(sr);
      }
      classes_a_similar.put(a, s);
    }
  }

  public SortedSet/*<SimilarResources>*/ distribution(OntResource instance) {
    return (SortedSet) classes_a_similar.get(instance);
  }

  public static void main(String [] args)
    throws IOException {
    
    OntModel a = ModelFactory.createOntologyModel( OntModelSpec.OWL_MEM, null );
    FileReader fa = new FileReader(args[0]);
    a.read(fa, "");
    fa.close();
    OntModel b = ModelFactory.createOntologyModel( OntModelSpec.OWL_MEM, null );
    FileReader fb = new FileReader(args[1]);
    b.read(fb, "");
    fb.close();

    // Both directions use Jaro-Winkler string distance, superclass and subclass structural
    // mappers, SimpleCombinationRule and five rounds.
    IntrinsicMapper intrinsicMapperA=new IntrinsicMapper(a, b, new JaroWinkler());
    Collection/*<ExtrinsicMapper>*/ extrinsicMappersA = new LinkedList/*<ExtrinsicMapper>*/();
    extrinsicMappersA.add(new SuperclassExtrinsicMapper(a, b));
    extrinsicMappersA.add(new SubclassExtrinsicMapper(a, b));
    IterativeEnsembleMapper forward = new IterativeEnsembleMapper(intrinsicMapperA, extrinsicMappersA, new SimpleCombinationRule(), 5);
    IntrinsicMapper intrinsicMapperB=new IntrinsicMapper(b, a, new JaroWinkler());
    Collection/*<ExtrinsicMapper>*/ extrinsicMappersB = new LinkedList/*<ExtrinsicMapper>*/();
    extrinsicMappersB.add(new SuperclassExtrinsicMapper(b, a));
    extrinsicMappersB.add(new SubclassExtrinsicMapper(b, a));
    IterativeEnsembleMapper backward = new IterativeEnsembleMapper(intrinsicMapperB, extrinsicMappersB, new SimpleCombinationRule(), 5);
    BidirectionalMapper m = new BidirectionalMapper(forward, backward);
    System.out.println(m.toString());
  }
}
