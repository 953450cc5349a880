package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.wcohen.ss.JaroWinkler;
import com.wcohen.ss.SoftTFIDF;
import com.wcohen.ss.api.StringDistance;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

///////////////////////////////////////////////////////////////////////
//
// Compute an ontology mapping based on intrinsic features
// of the ontologies (e.g. labels, comments, instances, etc).
//
///////////////////////////////////////////////////////////////////////

public class IntrinsicMapper extends Mapper {

  /* Entities of A and their similarities to entities of B as SortedSets. */
  protected Map classes_a_similar = new HashMap ();
  protected Map datatypeProperties_a_similar = new HashMap ();
  protected Map objectProperties_a_similar = new HashMap ();

  /* Table of entities in A and their similarities to entities of B. */
  protected Map classes_a_table = new HashMap ();
  protected Map datatypeProperties_a_table = new HashMap ();
  protected Map objectProperties_a_table = new HashMap ();

  /* String representation of the entity currently compared (in A). */
  private String localnameA, labelA, commentA, instanceA;

  /* The base metric used to compare linguistic features. */
  private StringDistance metric;
  /* The metric used to compare token based features like comments and instances. */
  private StringDistance tokenbasedMetric;

  private boolean useComment = true;
  private boolean useWordnet = false;

  //////////////////////////////////////////////////////////////////////
  // Constructor using a SoftTFIDF metric built on the given metric
  //////////////////////////////////////////////////////////////////////
  
  public IntrinsicMapper (OntModel model_a, OntModel model_b, StringDistance _metric) {
    // Comments and instance strings are scored by a SoftTFIDF built on the same base metric. 0.9
    // is the base-metric score above which two tokens count as matching.
    this (model_a, model_b, _metric, new SoftTFIDF (_metric, 0.9));
  }

  //////////////////////////////////////////////////////////////////////
  // Get string representation for a resource from A
  //////////////////////////////////////////////////////////////////////

  private void stringsForA (OntResource c) {

    // Fills the fields localnameA, labelA, commentA and instanceA, which sim() reads. It must run
    // for each entity of A before that entity is compared with any entity of B.
    String comment, instance;
    
    localnameA = c.getLocalName ();

    // The comment string starts with the local name and the label, if present.
    commentA = localnameA;
    labelA = c.getLabel (null);
    // Without a label, the local name stands in. The label comparisons in sim() then also compare
    // local names, and commentA holds no label part.
    if (labelA == null) labelA = localnameA;
    else commentA = (new StringBuffer ()).append(commentA).append(" ").append(labelA).toString();

    // Append comment if available.
    comment = c.getComment (null);
    if (comment != null)
	commentA = (new StringBuffer ()).append(commentA).append(" ").append(comment).toString();

    // Use instances/extensions if available.
    instance = "";
    if (c instanceof OntClass) {
      instance = instancesOf ((OntClass)c);
    }
    else if (c instanceof Property) {
      StringBuffer ibuf = new StringBuffer ();
      ibuf.append(" ");
      // Gathers the literal values of this property from every statement in the model. Objects
      // that are resources are skipped by the canAs check.
      Iterator it = c.getModel().listStatements((Resource)null, (Property)c, (RDFNode)null);
      while (it.hasNext ()) {
	Statement stmt = (Statement) it.next ();
	RDFNode r = stmt.getObject();
	if (r.canAs(Literal.class)) {
		try {      
            Literal l = (Literal) r.as(Literal.class);
        
            String s = l.getString();
            if (s != null) {
                ibuf.append(s);
                ibuf.append(" ");
            }
    	} catch (RuntimeException e) {}
	}
      }
      // The string always starts with a space, so "no values" gives a string of length 1. sim()
      // tests for length > 1 for this reason.
      instance = ibuf.toString();
    }
    instanceA = instance;
  }
  
  //////////////////////////////////////////////////////////////////////
  // Labels of the instances of a class and the values of the
  // properties declared for the class, as one string.
  //////////////////////////////////////////////////////////////////////

  private static String instancesOf (OntClass c) {
    StringBuffer ibuf = new StringBuffer ();
    // The leading space keeps an empty result at length 1, which sim() treats as having no
    // instances.
    ibuf.append(" ");
    Iterator it = c.listInstances ();
    while (it.hasNext ()) {
      Individual i = (Individual) it.next ();
      String l = i.getLabel (null);
      if (l != null) {
	ibuf.append(l);
	ibuf.append(" ");
      }

      // Iterate through all properties (declared for the class)
      // and add their values to the instance string.
      for(Iterator iDeclared = c.listDeclaredProperties(); iDeclared.hasNext();) {
	// Only properties declared for the class contribute. Each value is added through toString(),
	// so resource values appear in that form rather than as labels.
	Property p = (Property) iDeclared.next();
	for(Iterator iValues = i.listPropertyValues(p); iValues.hasNext(); ) {
	  String value = iValues.next().toString();
	  if(value != null) {
	    ibuf.append(value);
	    ibuf.append(" ");
	  }
	}
      }
    }
    return ibuf.toString();
  }

  private static double adjust (double s) {
    // Scores below 0.4 become 0, and the range 0.4 to 1 is stretched linearly onto 0 to 1. For
    // example, 0.7 becomes 0.5 and 1.0 stays 1.0.
    if (s < 0.4) return 0;
    return (s-0.4) * (5/3.);
  }

  //////////////////////////////////////////////////////////////////////
  // Computes similarity of a class or property from A to a class
  // or property from B.
  //////////////////////////////////////////////////////////////////////

  private double sim (OntResource b) {

    String comment, instance;
    
    // These are the same strings stringsForA builds, rebuilt for B on every call. Each entity of B
    // is therefore reprocessed once per entity of A.
    String localnameB = b.getLocalName ();

    String labelB = b.getLabel (null);
    String commentB = localnameB;
    if (labelB == null) labelB = localnameB;
    else commentB = (new StringBuffer ()).append(commentB).append(" ").append(labelB).toString();
    comment = b.getComment (null);
    if (comment != null) commentB = (new StringBuffer ()).append(commentB).append(" ").append(comment).toString();

    // Use instances if available.
    instance = "";
    String instanceB;
    if (b instanceof OntClass) {
      instance = instancesOf ((OntClass)b);
    }
    else if (b instanceof Property) {
      StringBuffer ibuf = new StringBuffer ();
      ibuf.append(" ");
      Iterator it = b.getModel().listStatements((Resource)null, (Property)b, (RDFNode)null);
      while (it.hasNext ()) {
	Statement stmt = (Statement) it.next ();
	RDFNode r = stmt.getObject();
	// There is no canAs check on this side. A failed conversion of a non-literal object throws and
	// is skipped by the catch.
	try {
	    Literal l = (Literal) r.as(Literal.class);
            String s = l.getString();
	    if (s != null) {
	      ibuf.append(s);
	      ibuf.append(" ");
	    }
	} catch (RuntimeException e) {}
      }
      instance = ibuf.toString();
    }
    instanceB = instance;

    // IntrinsicMapper similarity of localnames.

    double localname = adjust(metric.score (localnameA, localnameB));
    // The result is the maximum over all features, not a weighted sum. The local-name score is the
    // floor.
    double sim = localname;
    
    // IntrinsicMapper similarity of labels.

    double label_ = 0;

    // IntrinsicMapper similarity based on labels that only have lengths >1
    if (labelA != null && labelB != null && labelA.length() > 1 && labelB.length() > 1) {
      label_ = adjust(metric.score (labelA, labelB));
      if (label_ > sim) sim = label_;
    }

    // These are cross comparisons: the label of one side against the local name of the other.
    if (labelA != null && labelA.length() > 1) {
      label_ = adjust(metric.score (labelA, localnameB));
      if (label_ > sim) sim = label_;
    }

    if (labelB != null && labelB.length() > 1) {
      label_ = adjust(metric.score (localnameA, labelB));
      if (label_ > sim) sim = label_;
    }

    // IntrinsicMapper similarity of comments (token based metric).

    double comment_ = 0;
    
    if (useComment && commentA != null && commentB != null && commentA.length() > 1 && commentB.length() > 1) {
      // Comment and instance scores are not passed through adjust(). They compete unscaled with
      // the adjusted name and label scores.
      comment_ = tokenbasedMetric.score (commentA, commentB);
      if (comment_ > sim) sim = comment_;
    }

    // IntrinsicMapper similarity of instances.

    double instance_ = 0;

    // Both instance strings begin with a space, so length > 1 means at least one label or value
    // was found.
    if (instanceA.length() > 1 && instanceB.length() > 1) {
      instance_ = tokenbasedMetric.score (instanceA, instanceB);
      if (instance_ > sim) sim = instance_;
    }

    return sim;

  }

  //////////////////////////////////////////////////////////////////////
  // Main constructor and composition of mapping table.
  //////////////////////////////////////////////////////////////////////

  public IntrinsicMapper (OntModel model_a, OntModel model_b, StringDistance _metric, StringDistance _tokenbasedMetric) {

    metric = _metric;
    tokenbasedMetric = _tokenbasedMetric;
    
    // Classes

    {
      Iterator it;
      OntClass c, b;

      // Anonymous classes get no entry in resources_in_a and no distribution.
      for (it = model_a.listClasses(); it.hasNext(); ) {
	c = (OntClass) it.next ();
	if (c.isAnon ()) continue;
	resources_in_a.add(c);
      
	stringsForA(c);

	// The set is ordered by SimilarResources. The map keeps one score for every named class of B.
	SortedSet set = new TreeSet ();
	Map map = new HashMap ();
	double sim;
      
	// The B iterator is reopened for each class of A, so sim() runs |A| times |B| times.
	for (Iterator iB = model_b.listClasses(); iB.hasNext(); ) {
	  b = (OntClass) iB.next ();
	  if (b.isAnon ()) continue;
	  sim = sim(b);
	  map.put (b, new Double(sim));
	  set.add (new SimilarResources (c, b, sim));
	}
	classes_a_similar.put (c, set);
	classes_a_table.put (c, map);
      }
    }

    // Datatype Properties

    {
      Iterator it;
      OntProperty c, b;

      // Datatype properties are compared only with datatype properties of B, object properties
      // only with object properties, and classes only with classes.
      for (it = model_a.listDatatypeProperties(); it.hasNext(); ) {
	c = (OntProperty) it.next ();
	if (c.isAnon ()) continue;
	resources_in_a.add(c);
      
	stringsForA(c);

	SortedSet set = new TreeSet ();
	Map map = new HashMap ();
	double sim;
      
	for (Iterator iB = model_b.listDatatypeProperties(); iB.hasNext(); ) {
	  b = (OntProperty) iB.next ();
	  if (b.isAnon ()) continue;
	  sim = sim(b);
	  map.put (b, new Double(sim));
	  set.add (new SimilarResources (c, b, sim));
	}
	datatypeProperties_a_similar.put (c, set);
	datatypeProperties_a_table.put (c, map);
      }
    }
  
    // Object Properties

    {
      Iterator it;
      OntProperty c, b;

      for (it = model_a.listObjectProperties(); it.hasNext(); ) {
	c = (OntProperty) it.next ();
	if (c.isAnon ()) continue;
	resources_in_a.add (c);

	stringsForA(c);

	SortedSet set = new TreeSet ();
	Map map = new HashMap ();
	double sim;
      
	for (Iterator iB = model_b.listObjectProperties(); iB.hasNext(); ) {
	  b = (OntProperty) iB.next ();
	  if (b.isAnon ()) continue;
	  sim = sim(b);
	  map.put (b, new Double(sim));
	  set.add (new SimilarResources (c, b, sim));
	}
	objectProperties_a_similar.put (c, set);
	objectProperties_a_table.put (c, map);
      }
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Distribution of candidates for a term from A
  //////////////////////////////////////////////////////////////////////
  
  public SortedSet distribution (OntResource t) {
    // The maps are searched in this order. Resources that are anonymous or not from A return null.
    if (classes_a_similar.containsKey(t)) return (SortedSet)classes_a_similar.get(t);
    else if (datatypeProperties_a_similar.containsKey(t)) return (SortedSet)datatypeProperties_a_similar.get(t);
    else if (objectProperties_a_similar.containsKey(t)) return (SortedSet)objectProperties_a_similar.get(t);
    return null;
  }
  
  //////////////////////////////////////////////////////////////////////
  // Main
  //////////////////////////////////////////////////////////////////////
  
  public static void main (String args[]) throws IOException {
    // The empty string is the base URI used for relative references while reading.
    String uri_a = "";
    FileReader f_a = new FileReader (args[0]);
    OntModel a = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
    a.read (f_a, uri_a);
    String uri_b = "";
    FileReader f_b = new FileReader(args[1]);
    OntModel b = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
    b.read (f_b, uri_b);
    f_a.close();
    f_b.close();
    IntrinsicMapper st = new IntrinsicMapper (a, b, new JaroWinkler());
    System.out.println(st.toString());
  }
}
