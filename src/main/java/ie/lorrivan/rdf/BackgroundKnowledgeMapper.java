/*
 * Aligns ontology A with ontology B. Candidates come from a primary A-to-B mapper, plus candidates
 * reached through a third, background ontology, whose matched terms are translated back into B
 * terms via a BackgroundKnowledge lookup. distribution merges both candidate streams into one
 * sorted set and keeps one pair per B resource; toString writes each A resource's first remaining
 * pair as an alignment cell. perform loads the three ontologies and the knowledge file, builds
 * intrinsic or iterative ensemble mappers in both directions, reduces them with oneToOne,
 * optionally refines them over outer rounds, and writes the result.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.wcohen.ss.ScaledLevenstein;
import com.wcohen.ss.api.StringDistance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BackgroundKnowledgeMapper extends Mapper {
  /**
   * Pool searched for substitutes when a background match is translated back; it comes from the
   * constructor argument, while resources_in_a is copied from the primary mapper.
   */
  private Set resources_in_b;
  protected Mapper primaryMapper;
  protected Mapper backgroundMapper;
  protected Map/*<String,String>*/ backgroundKnowledgeForward;
  /**
   * Maps a background local name to a string that findResource matches as a URI suffix in
   * resources_in_b; distribution reads only this direction.
   */
  protected Map/*<String,String>*/ backgroundKnowledgeBackward;

  /**
   * Values for perform's matchingMode, which is handed unchanged to oneToOne; main always passes
   * HUNGARIAN_MODE.
   */
  public static final int GALE_SHAPLEY_MODE = 1;
  public static final int ONE_TO_ONE_MODE = 2;
  public static final int HUNGARIAN_MODE = 3;

  /**
   * Base URIs, file names, replaceURI_B and resources_in_a are copied from the primary mapper, so
   * toString describes the A/B pair and not the background ontology.
   */
  public BackgroundKnowledgeMapper(Mapper _primary, Mapper _background, BackgroundKnowledge _bg, Set /*<OntResource>*/ _res_in_b) {
    super();
    primaryMapper = _primary;
    backgroundMapper = _background;
    backgroundKnowledgeForward = _bg.getForward();
    backgroundKnowledgeBackward = _bg.getBackward();
    baseURI_A = primaryMapper.getBaseURI_A();
    baseURI_B = primaryMapper.getBaseURI_B();
    filenameA = primaryMapper.getFilenameA();
    filenameB = primaryMapper.getFilenameB();
    replaceURI_B = primaryMapper.getReplaceURI_B();
    resources_in_a = primaryMapper.getResources_in_a();
    resources_in_b = _res_in_b;
  }

  /**
   * Copies every candidate of the primary mapper into result unchanged; a null distribution adds
   * nothing.
   */
  private void processPrimary(SortedSet/*<SimilarResources>*/ result, OntResource a) {
    SortedSet/*<SimilarResources>*/ sp = primaryMapper.distribution(a);
    if (sp == null) return;
    Iterator/*<SimilarResources>*/ it = sp.iterator();
    while (it.hasNext()) {
      result.add(it.next());
    }
  }

  /**
   * Linear scan returning the first resource, in the set's iteration order, whose full URI ends
   * with the given string, or null when none does. Because the match is by suffix, "Name" matches
   * both ...#Name and ...#FirstName, and iteration order decides which is returned.
   */
  private static OntResource findResource(String /*uri*/ partialURI, Set/*<OntResource>*/ resourceSet) {
    Iterator/*<OntResource>*/ it = resourceSet.iterator();
    while (it.hasNext()) {
      OntResource b = (OntResource) it.next();
      if (b.getURI().endsWith(partialURI)) {
        return b;
      }
    }
    return null;
  }

  /**
   * Turns each background candidate into a B candidate. The background resource's local name is
   * looked up in the backward map, and the answer is resolved to a B resource by suffix. The new
   * pair keeps the original A resource and similarity. Candidates with no map entry or no matching
   * B resource are skipped.
   */
  private void processBackground(SortedSet/*<SimilarResources>*/ result, OntResource a) {
    SortedSet/*<SimilarResources>*/ sb = backgroundMapper.distribution(a);
    if (sb == null) return;
    Iterator/*<SimilarResources>*/ sbIt = sb.iterator();
    while (sbIt.hasNext()) {
      SimilarResources s = (SimilarResources) sbIt.next();
      String /*uri*/ uriB = s.getRes_b().getURI();
      String /*str*/ localB = BackgroundKnowledge.local(uriB);
      String /*uri*/ localA = (String /*uri*/) backgroundKnowledgeBackward.get(localB);
      if (localA == null) continue;
      OntResource subst = findResource(localA, resources_in_b);
      if (subst == null) continue;
      result.add(new SimilarResources(s.getRes_a(),
                                      subst,
                                      s.getSimilarity()));
    }
  }

  /**
   * Keeps only the first pair for each B resource, in the set's sort order, so a B resource
   * reached by both the primary and the background path appears once.
   */
  private static void eliminateDuplicates(SortedSet/*<SimilarResources>*/ result) {
    Set/*<OntResource>*/ seen = new HashSet/*<OntResource>*/();
    Iterator/*<SimilarResources>*/ it = result.iterator();
    while (it.hasNext()) {
      OntResource b = ((SimilarResources) it.next()).getRes_b();
      // Removing through the iterator is what allows deletion while walking the TreeSet; adding b
      // again after a removal changes nothing, since it is already in seen.
      if (seen.contains(b)) it.remove();
      seen.add(b);
    }
  }

  /**
   * A fresh set is built on every call: primary first, then background, then de-duplication.
   * Nothing is cached, so toString calls both mappers again for each A resource.
   */
  public SortedSet/*<SimilarResources>*/ distribution(OntResource a) {
    SortedSet/*<SimilarResources>*/ result = new TreeSet/*<SimilarResources>*/();
    processPrimary(result, a);
    // Both sources land in one sorted set before de-duplication, so which of two pairs for the
    // same B resource survives depends only on the SimilarResources ordering, not on which mapper
    // produced it.
    processBackground(result, a);
    eliminateDuplicates(result);
    return result;
  }

  public static void usage() {
    System.err.println("Parameters: onto1 onto2 onto3 bgKnowledge [baseURI1 [baseURI2 [baseURI3 [threshold|'plot' [output]]]]]");
  }

  public static void main(String [] args)
      throws Exception {
    // Usage is printed on every run; fewer than four arguments end the run here.
    usage();
    if (args.length < 4) {
      return;
    }
    // Plot mode stays on unless an eighth argument other than 'plot' is given, and that argument
    // then becomes the single threshold, e.g. '0.75' gives one output at 0.75.
    boolean plotMode = true;
    double threshold = 0.4;

    // Default base URIs are the file URIs of the three ontology files; arguments five to seven
    // override them, and perform may override them again from the ontologies' own declarations.
    String base1 = new File(args[0]).toURI().toString();
    String base2 = new File(args[1]).toURI().toString();
    String base3 = new File(args[2]).toURI().toString();
    if (args.length > 4) {
      base1 = args[4];
    }
    if (args.length > 5) {
      base2 = args[5];
    }
    if (args.length > 6) {
      base3 = args[6];
    }
    if (args.length > 7) {
      if (args[7].equals("plot")) {
        plotMode = true;
      } else {
        plotMode = false;
        try {
          threshold = Double.parseDouble(args[7]);

        } catch (NumberFormatException e) {
          System.err.println(args[7]+" "+e.toString());
          // An eighth argument that is neither 'plot' nor a number ends the run after the parse
          // error is reported.
          return;
        }
      }
    }
    String outfilename = "amsterdam2";
    if (args.length > 8) {
      outfilename = args[8];
    }

    // Fixed settings: Hungarian matching, five inner rounds, one outer round, single off, inner
    // threshold 0.0, extrinsic weight 1.0, and domain, range and has-property mappers on.
    perform(args[0], args[1], args[2], args[3], base1, base2, base3, threshold, plotMode, outfilename, HUNGARIAN_MODE, 5, 1, false, 0.0, 1.0, true);
  }

  public static void perform(String /*filename*/ ontAFilename,
                             String /*filename*/ ontBFilename,
                             String /*filename*/ ontBgFilename,
                             String /*filename*/ bgKnowledgeFilename,
                             String /*uri*/ base1,
                             String /*uri*/ base2,
                             String /*uri*/ base3,
                             double threshold,
                             boolean plotMode,
                             String /*filename*/ outputFilename,
                             int matchingMode,
                             int initialRounds,
                             int outerRounds,
                             boolean single,
                             double innerThreshold,
                             double extrinsicWeight,
                             boolean useDomain)
      throws FileNotFoundException, ParserConfigurationException, SAXException, IOException {

    System.out.println("perform "+ontAFilename+" "+ontBFilename+" "+ontBgFilename+" "+bgKnowledgeFilename+" "+base1+" "+base2+" "+base3);
    
    BackgroundKnowledge backgroundKnowledge = new BackgroundKnowledge(new FileReader(bgKnowledgeFilename));

    // Each ontology is read into an in-memory OWL model, using its base URI for relative
    // references; the stream is closed in finally even when parsing fails.
    OntModel a = ModelFactory.createOntologyModel( OntModelSpec.OWL_MEM, null );
    FileInputStream fa = new FileInputStream(ontAFilename);
    try {
      a.read(fa, base1);
    } finally {
      fa.close();
    }

    OntModel b = ModelFactory.createOntologyModel( OntModelSpec.OWL_MEM, null );
    FileInputStream fb = new FileInputStream(ontBFilename);
    try {
      b.read(fb, base2);
    } finally {
      fb.close();
    }

    OntModel bg = ModelFactory.createOntologyModel( OntModelSpec.OWL_MEM, null );
    FileInputStream fbg = new FileInputStream(ontBgFilename);
    try {
      bg.read(fbg, base3);
    } finally {
      fbg.close();
    }

    // If a model declares an ontology, the URI of the first one listed replaces its base URI,
    // which later drives the output header and the namespace filter in toString.
    Iterator ooa = a.listOntologies();
    if (ooa.hasNext()) {
      base1 = ((Ontology)ooa.next()).getURI();
      System.out.println("Setting base URI for ontology A to "+base1);
    }

    Iterator oob = b.listOntologies();
    if (oob.hasNext()) {
      base2 = ((Ontology)oob.next()).getURI();
      System.out.println("Setting base URI for ontology B to "+base2);
    }

    Iterator oobg = bg.listOntologies();
    if (oobg.hasNext()) {
      base3 = ((Ontology)oobg.next()).getURI();
      System.out.println("Setting base URI for ontology B(bg) to "+base3);
    }

    Mapper result;

    // One scaled Levenshtein string distance is shared by every intrinsic mapper.
    StringDistance sd = new ScaledLevenstein();

    // With zero initial rounds only the intrinsic mappers are used; otherwise each of the four
    // directions becomes an iterative ensemble of an intrinsic mapper and the structural mappers.
    if (initialRounds == 0) {
      Mapper forwardPrimary = new IntrinsicMapper(a, b, sd);
      Mapper forwardBackground = new IntrinsicMapper(a, bg, sd);
      Mapper backwardPrimary = new IntrinsicMapper(b, a, sd);
      Mapper backwardBackground = new IntrinsicMapper(bg, a, sd);
      Mapper primary;
      Mapper background;
      primary = oneToOne(matchingMode, forwardPrimary, backwardPrimary);
      background = oneToOne(matchingMode, forwardBackground, backwardBackground);
      // The last argument is the resource set of the B-to-A mapper, the pool in which findResource
      // looks for substitutes.
      result = new BackgroundKnowledgeMapper(primary, background, backgroundKnowledge, backwardPrimary.getResources_in_a());
    } else {
      // One MaxCombinationRule built with 0.5 is shared by all four ensembles, including those
      // rebuilt in the outer rounds.
      CombinationRule combrule = new MaxCombinationRule(0.5);
      IntrinsicMapper intrinsicAfp = new IntrinsicMapper(a, b, sd);
      Collection/*<ExtrinsicMapper> */ extrinsicAfp = makeExtrinsicMappers(a, b, sd, threshold, single, innerThreshold, extrinsicWeight, useDomain);
      Mapper forwardPrimary = new IterativeEnsembleMapper(intrinsicAfp,
                                                          extrinsicAfp,
                                                          combrule,
                                                          initialRounds);
      IntrinsicMapper intrinsicBbp = new IntrinsicMapper(b, a, sd);
      Collection/*<ExtrinsicMapper> */ extrinsicBbp = makeExtrinsicMappers(b, a, sd, threshold, single, innerThreshold, extrinsicWeight, useDomain);
      Mapper backwardPrimary = new IterativeEnsembleMapper(intrinsicBbp,
                                                           extrinsicBbp,
                                                           combrule,
                                                           initialRounds);
      IntrinsicMapper intrinsicAfb = new IntrinsicMapper(a, bg, sd);
      Collection/*<ExtrinsicMapper> */ extrinsicAfb = makeExtrinsicMappers(a, bg, sd, threshold, single, innerThreshold, extrinsicWeight, useDomain);
      Mapper forwardBackground = new IterativeEnsembleMapper(intrinsicAfb,
                                                             extrinsicAfb,
                                                             combrule,
                                                             initialRounds);
      IntrinsicMapper intrinsicBbb = new IntrinsicMapper(bg, a, sd);
      Collection/*<ExtrinsicMapper> */ extrinsicBbb = makeExtrinsicMappers(bg, a, sd, threshold, single, innerThreshold, extrinsicWeight, useDomain);
      Mapper backwardBackground = new IterativeEnsembleMapper(intrinsicBbb,
                                                              extrinsicBbb,
                                                              combrule,
                                                              initialRounds);

      Mapper primary;
      Mapper background;
      primary = oneToOne(matchingMode, forwardPrimary, backwardPrimary);
      background = oneToOne(matchingMode, forwardBackground, backwardBackground);
      // o is the forward, background-aware mapper; with no outer rounds it becomes the result as
      // is.
      Mapper o = new BackgroundKnowledgeMapper(primary, background, backgroundKnowledge, backwardPrimary.getResources_in_a());

      // Each outer round feeds the previous combined mappers back in as the intrinsic seed of new
      // ensembles. o seeds A-to-B and ob seeds B-to-A; the previous one-to-one background mappers
      // seed the background directions. The extrinsic mappers and the combination rule are reused.
      if (outerRounds > 0) {
        Mapper primaryb;
        Mapper backgroundb;
        // The same two mappers as for primary, with their order swapped.
        primaryb = oneToOne(matchingMode, backwardPrimary, forwardPrimary);
        backgroundb = oneToOne(matchingMode, backwardBackground, forwardBackground);
        Mapper ob = new BackgroundKnowledgeMapper(primaryb, backgroundb, backgroundKnowledge, backwardPrimary.getResources_in_a());
        for (int n = 0; n < outerRounds; n++) {
          forwardPrimary = new IterativeEnsembleMapper(o,
                                                          extrinsicAfp,
                                                          combrule,
                                                          initialRounds);
          backwardPrimary = new IterativeEnsembleMapper(ob,
                                                          extrinsicBbp,
                                                          combrule,
                                                          initialRounds);
          forwardBackground = new IterativeEnsembleMapper(background,
                                                   extrinsicAfb,
                                                   combrule,
                                                   initialRounds);
          backwardBackground = new IterativeEnsembleMapper(backgroundb,
                                                   extrinsicBbb,
                                                   combrule,
                                                   initialRounds);
          primary = oneToOne(matchingMode, forwardPrimary, backwardPrimary);
          background = oneToOne(matchingMode, forwardBackground, backwardBackground);
          // o and ob are rebuilt at the end of each round so the next round seeds from the refined
          // alignment; after the last round only o is kept.
          o = new BackgroundKnowledgeMapper(primary, background, backgroundKnowledge, backwardPrimary.getResources_in_a());
          primaryb = oneToOne(matchingMode, backwardPrimary, forwardPrimary);
          backgroundb = oneToOne(matchingMode, backwardBackground, forwardBackground);
          ob = new BackgroundKnowledgeMapper(primaryb, backgroundb, backgroundKnowledge, backwardPrimary.getResources_in_a());
        }
      }

      result = o;
    }

    // Setting these after construction replaces the values copied from the primary mapper, so the
    // header and namespace filter use the ontology-declared URIs.
    result.setBaseURI_A(base1);
    result.setBaseURI_B(base2);
    result.setFilenameA(ontAFilename);
    result.setFilenameB(ontBFilename);

    if (plotMode) {
      // Plot mode writes twenty files at thresholds 0.00 to 0.95 in steps of 0.05; for example
      // t=35 writes outputFilename+"35.rdf" with threshold 0.35.
      for (int t = 0; t < 100; t+=5) {
        String /*filename*/ filename = outputFilename+t+".rdf";
        // When the file cannot be opened the writer is null, which output treats as a request to
        // print to standard output.
        Writer outfile; try { outfile = new OutputStreamWriter(new FileOutputStream(filename), Charset.forName("UTF-8")); } catch (IOException e) { System.err.println("Couldn't open "+filename+" - "+e.toString()); System.err.println("Using standard output instead."); outfile=null; }
        threshold = t / (double)100;
        output(result, threshold, outfile);
      }
    } else {
      Writer outfile; try { outfile = new OutputStreamWriter(new FileOutputStream(outputFilename), Charset.forName("UTF-8")); } catch (IOException e) { System.err.println("Couldn't open "+outputFilename+" - "+e.toString()); System.err.println("Using standard output instead."); outfile=null; }
      output(result, threshold, outfile);
    }
  }

  /**
   * Builds one direction's structural mappers. Superclass, subclass, superproperty and subproperty
   * are always added, and domain, range and has-property only when useDomain is set: four or seven
   * in all. Each gets the same inner threshold, single flag and weight.
   */
  private static Collection/*<ExtrinsicMapper>*/ makeExtrinsicMappers(OntModel a,
                                                                      OntModel b,
                                                                      StringDistance sd,
                                                                      double threshold,
                                                                      boolean single,
                                                                      double innerThreshold,
                                                                      double extrinsicWeight,
                                                                      boolean useDomain) {
    Collection extrinsicMappersA = new LinkedList();
    extrinsicMappersA.add(new SuperclassExtrinsicMapper(a, b));
    extrinsicMappersA.add(new SubclassExtrinsicMapper(a, b));
    extrinsicMappersA.add(new SuperpropertyExtrinsicMapper(a, b));
    extrinsicMappersA.add(new SubpropertyExtrinsicMapper(a, b));
    if (useDomain) {
      extrinsicMappersA.add(new DomainExtrinsicMapper(a, b));
      extrinsicMappersA.add(new RangeExtrinsicMapper(a, b));
      extrinsicMappersA.add(new HasPropertyExtrinsicMapper(a, b));
    }
    Iterator/*<ExtrinsicMapper>*/ it = extrinsicMappersA.iterator();
    while (it.hasNext()) {
      ExtrinsicMapper ex = (ExtrinsicMapper) it.next();
      ex.setThreshold(innerThreshold);
      ex.setSingle(single);
      ex.setWeight(extrinsicWeight);
    }
    return extrinsicMappersA;
  }

  /**
   * The threshold is set before rendering because toString filters cells by it. The writer is
   * closed after a successful write, and in the error path it is closed with any close error
   * ignored.
   */
  private static void output(Mapper o, double threshold, Writer outfile) {
    o.setThreshold(threshold);
    if (outfile == null) {
      System.out.println(o.toString());
    } else {
      try {
        outfile.write(o.toString());
        outfile.flush();
        outfile.close();
        System.out.println("Done.");
      } catch (IOException e) {
        System.err.println("Error writing output file: "+e.toString());
        try { outfile.close(); } catch (IOException e2) {}
      }
    }
  }

  /**
   * Renders an alignment document with B as onto1/uri1 and A as onto2/uri2, listing at most one
   * cell per A resource.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append("<?xml version='1.0' encoding='utf-8' standalone='no'?>\n"+
               "<rdf:RDF xmlns='http://knowledgeweb.semanticweb.org/heterogeneity/alignment'\n"+
               "xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'\nxmlns:xsd='http://www.w3.org/2001/XMLSchema#'>\n"+
               "<Alignment>\n"+
               "  <xml>yes</xml>\n"+
               "  <level>0</level>\n"+
               "  <type>11</type>\n");
    // A missing replacement URI is set permanently to baseURI_B, so later calls see it as already
    // set.
    if (replaceURI_B == null) {
      replaceURI_B = baseURI_B;
    }

    if (filenameB == null) {
      buf.append("  <onto1>"+replaceURI_B+"</onto1>\n");
    } else {
      buf.append("  <onto1>"+filenameB+"</onto1>\n");
    }
    if (filenameA == null) {
      buf.append("  <onto2>"+baseURI_A+"</onto2>\n");
    } else {
      buf.append("  <onto2>"+filenameA+"</onto2>\n");
    }
    buf.append("  <uri1>"+replaceURI_B+"</uri1>\n"+
               "  <uri2>"+baseURI_A+"</uri2>\n"+
               "  <map>\n");

    // Only the first pair of each distribution is considered. It is dropped if either resource
    // lies outside its base namespace (base URI plus '#'), when that base is known.
    Iterator/*<OntResource>*/ it = resources_in_a.iterator();
    while (it.hasNext()) {
      OntResource a = (OntResource) it.next();

      SortedSet/*<SimilarResources>*/ dist = distribution(a);
      if (dist == null || dist.size() == 0) {
        continue;
      }
      SimilarResources sr = (SimilarResources) dist.first();

      String /*ns*/ nsA = a.getNameSpace();
      String /*ns*/ nsB = sr.getRes_b().getNameSpace();
      if ((baseURI_A != null && !nsA.equals(baseURI_A+"#")) ||
          (baseURI_B != null && !nsB.equals(baseURI_B+"#"))) {
        continue;
      }
      // The test is strict: at threshold 0.4 a similarity of exactly 0.4 is left out. entity1
      // rebuilds the B resource's URI under replaceURI_B with its local name.
      double sim = sr.getSimilarity();
      if (sim > threshold) {
        buf.append("    <Cell>\n"+
                   "       <entity1 rdf:resource='"+replaceURI_B+"#"+sr.getRes_b().getLocalName()+"'/>\n"+
                   "       <entity2 rdf:resource='"+a.getURI()+"'/>\n"+
                   "       <measure rdf:datatype='http://www.w3.org/2001/XMLSchema#float'>"+sim+"</measure>\n"+
                   "       <relation>=</relation>\n"+
                   "    </Cell>\n");
      }
    }
    buf.append("  </map>\n"+
               "</Alignment>\n"+
               "</rdf:RDF>\n");

    return buf.toString();
  }
}
