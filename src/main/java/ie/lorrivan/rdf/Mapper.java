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
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedSet;

/**
 * Find a 1:1 mapping from an OWL ontology to another one.
 *
 * @see BidirectionalMapper
 */
public abstract class Mapper {
	
	/** Ressourcen in A, fuer die ein Mapping definiert wurde. */
	protected Set resources_in_a = new HashSet();
	
	/** 
	 * Ermittle ein Ziel fuer ein Mapping. 
	 * @return null, wenn kein Mapping definiert wurde
	 */
	public OntResource map(OntResource instance) {
		// Any RuntimeException counts as "no mapping" and yields null. This includes the
		// NoSuchElementException that first() throws on an empty distribution.
		try {
			return ((SimilarResources) distribution(instance).first()).getRes_b();
		} catch (RuntimeException e) {
			return null;
		}
	}
	
	/**
	 * Mit welchem Score wird ein Mapping durchgeführt?
	 * @return 0, wenn kein Mapping durchgefuehrt wird.
	 */
	public double scoreForMap(OntResource instance) {
		// Same failure handling as map, but a missing mapping scores 0.
		try {
			return ((SimilarResources) distribution(instance).first()).getSimilarity();
		} catch (RuntimeException e) {
			return 0;
		}	
	}
	
	/**
	 * Ermittle die sortierte Verteilung aller moeglichen Ergebnisse 
	 * fuer ein Mapping
	 * @param instance instance des Quell-Ontology
	 * @return SortedSet von SimilarResources mit "similarity"=="Wahrscheinlichkeit eines
	 * Mappings auf dieses Ziel".
	 */
	public abstract SortedSet distribution(OntResource instance);
	
	/**
	 * Returns 0 for null arguments and for sources not in resources_in_a, without calling
	 * distribution. Otherwise it scans the distribution linearly for b.
	 */
	public double sim(OntResource a, OntResource b) {
		if (a == null || b == null) return 0;
		if (!resources_in_a.contains(a)) return 0;
		Iterator it = distribution(a).iterator();
		while (it.hasNext()) {
			SimilarResources s = (SimilarResources) it.next();
			if (s.getRes_b().equals(b)) return s.getSimilarity();
		}
		return 0;
	}
	
	/**
	 * Schreibe das derzeit definierte Mapping als RDF.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
/*
	<?xml version='1.0' encoding='utf-8' standalone='no'?>
	<rdf:RDF xmlns='http://knowledgeweb.semanticweb.org/heterogeneity/alignment'
	         xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'
	         xmlns:xsd='http://www.w3.org/2001/XMLSchema#'>
	<Alignment>
	        <xml>yes</xml>
	        <level>0</level>
	        <type>11</type>
	        <onto1>filenameA</onto1>
	        <onto2>filenameB</onto2>
	        <uri1>baseURIA</uri1>
	        <uri2>baseURIB</uri2> 
	        <map>
	            <Cell>
	                <entity1 rdf:resource='uriRes_a'/>
	                <entity2 rdf:resource='uriRes_b'/>
	                <measure rdf:datatype='http://www.w3.org/2001/XMLSchema#float'>0.97</measure>
	                <relation>=</relation>
	            </Cell>
	            [...]
	
	        </map>
	</Alignment>
	</rdf:RDF>
*/
		buf.append("<?xml version='1.0' encoding='utf-8' standalone='no'?>\n"
				+ "<rdf:RDF xmlns='http://knowledgeweb.semanticweb.org/heterogeneity/alignment'\n"
				+ "xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'\n"
				+ "xmlns:xsd='http://www.w3.org/2001/XMLSchema#'>\n"
				+ "<Alignment>\n"
				+ "  <xml>yes</xml>\n"
				+ "  <level>0</level>\n"
				+ "  <type>11</type>\n");
		// Writes the fallback into the field. After the first call, a later setBaseURI_B no longer
		// reaches replaceURI_B.
		if (replaceURI_B == null)
			replaceURI_B = baseURI_B;
		// Without a filename, the base URI is written as the ontology name.
		if (filenameA == null)
			buf.append("  <onto1>"+baseURI_A+"</onto1>\n");
		else
			buf.append("  <onto1>"+filenameA+"</onto1>\n");
		
		if (filenameB == null)
			buf.append("  <onto2>"+replaceURI_B+"</onto2>\n");
		else
			buf.append("  <onto2>"+filenameB+"</onto2>\n");
		
		buf.append("  <uri1>"+baseURI_A+"</uri1>\n"
				 + "  <uri2>"+replaceURI_B+"</uri2>\n"
				 + "  <map>\n");
		Iterator it = resources_in_a.iterator();
		while (it.hasNext()) {
			OntResource a = (OntResource) it.next();
			SortedSet dist = distribution(a);
			// Resources with no candidate produce no cell.
			if (dist == null || dist.size() == 0) continue;
			SimilarResources sr = (SimilarResources) dist.first();
			String nsA = a.getNameSpace();
			String nsB = sr.getRes_b().getNameSpace();
			if (   (baseURI_A != null && !nsA.equals(baseURI_A+"#")) 
				|| (baseURI_B != null && !nsB.equals(baseURI_B+"#")) ) continue;
			double sim = sr.getSimilarity();
			// The comparison is strict, so with threshold 0.0 a score of exactly 0 is still left
			// out.
			if (sim > threshold) {
				// entity2 is rebuilt from replaceURI_B and B's local name, so B's URIs appear
				// under the replacement base.
				buf.append("    <Cell>\n"
					+ "       <entity1 rdf:resource='" + a.getURI() + "'/>\n"
					+ "       <entity2 rdf:resource='" + replaceURI_B 
								+ "#" + sr.getRes_b().getLocalName() + "'/>\n"
					+ "       <measure rdf:datatype='http://www.w3.org/2001/XMLSchema#float'>"
					        + sim + "</measure>\n"
					+ "       <relation>=</relation>\n"
					+ "    </Cell>\n");
			}
		}
		buf.append("  </map>\n"
						  + "</Alignment>\n"
				  		+ "</rdf:RDF>\n");
		return buf.toString();
	}
	
	public Set getResources_in_a() {
		return resources_in_a;
	}
	
	/**
	 * @return true, wenn das Mapping dieser Ressource in dieser Instanz definiert ist.
	 */
	public boolean isMappingDefined(OntResource instance) {
		return resources_in_a.contains(instance);
	}
	
	/** Basis-URI von ontology A. */
	protected String baseURI_A = null;

	/** Basis-URI von ontology B. */
	protected String baseURI_B = null;
	
	/** falls die URIs von B in der Ausgabe ersetzt werden sollen */
	protected String replaceURI_B = null;

	/** Fuer toString. */
	protected String filenameA = null;
	/** Fuer toString. */
	protected String filenameB = null;
	
	public String getBaseURI_A() {
		return baseURI_A;
	}

	public void setBaseURI_A(String baseURI_A) {
		this.baseURI_A = baseURI_A;
	}

	public String getBaseURI_B() {
		return baseURI_B;
	}

	public void setBaseURI_B(String baseURI_B) {
		this.baseURI_B = baseURI_B;
	}

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public String getFilenameA() {
		return filenameA;
	}

	public void setFilenameA(String filenameA) {
		this.filenameA = filenameA;
	}

	public String getFilenameB() {
		return filenameB;
	}

	public void setFilenameB(String filenameB) {
		this.filenameB = filenameB;
	}

	public String getReplaceURI_B() {
		return replaceURI_B;
	}

	public void setReplaceURI_B(String replaceURI_B) {
		this.replaceURI_B = replaceURI_B;
	}

	/** Untergrenze fuer die Scores. */
	protected double threshold = 0.0;



	/**
	 * Ruft perform() mit geeigneten Parametern auf.
	 * <br>Parameter: file1 file2 [baseURI1 [baseURI2 [threshold|'plot' [output]]]]
	 */
	public static void main(String[] args) throws Exception {
		usage();
		// parameters: file1 file2 [baseURI1 [baseURI2 [threshold|'plot' [output]]]]
		if (args.length < 2)
			return;

		// Plot mode is the default. A fixed threshold applies only when the fifth argument parses
		// as a number; otherwise 0.4 is never used.
		boolean plotMode = true;
		double threshold = 0.4;	
		// Basis-URIs erzeugen, falls keine angegeben wurden
		String base1 = new File(args[0]).toURI().toString();
		String base2 = new File(args[1]).toURI().toString();
		if (args.length > 2)
			base1 = args[2];
		if (args.length > 3)
			base2 = args[3];
		if (args.length > 4) {
			if (args[4].equals("plot")) {
				plotMode = true;
			} else {
				plotMode = false;
				try {
					threshold = Double.parseDouble(args[4]);

				} catch (NumberFormatException e) {
					System.err.println(args[4] + " " + e.toString());
					return;
				}
			}
		}
		// perform(file1, file2, base1, base2, threshold, plotmode, output, <algorithm>, <inner rounds>,
		//			 <outer rounds>, <single>, <inner threshold>, <weight of extrinsic>, <domain&range>)
		String output = "dublin";
		if (args.length > 5)
			output = args[5];
		// Run 1 is purely intrinsic: initialRounds is 0, so the extrinsic arguments are ignored.
		// Run 2 does five inner rounds. The "1"/"2" suffix keeps the outputs apart; in plot mode,
		// output "dublin" at t 15 gives "dublin115.rdf" and "dublin215.rdf".
		perform(args[0], args[1], base1, base2, threshold, plotMode, output + "1", HUNGARIAN_MODE, 0, 0, true, 0.2, 1.0, true);
		perform(args[0], args[1], base1, base2, threshold, plotMode, output + "2", HUNGARIAN_MODE, 5, 0, false, 0.0, 1.0, true);
	}
	
	public static void usage() {
		System.err.println("Parameters: file1 file2 [baseURI1 [baseURI2 [threshold|'plot' [output]]]]");
	}
	
	/** Wichtigste Funktion des Projekts! 
	 * @param ontAFilename Dateiname des ersten Ontology
	 * @param ontBFilename Dateiname des zweiten Ontology
	 * @param base1 Basis-URI des ersten Ontology
	 * @param base2 Basis-URI des zweiten Ontology
	 * @param threshold Score-Grenze fuer Ausgabe
	 * @param plotMode statt einer Ausgabe-Datei mit einer gegebenen Grenze
	 * 			werden für die Grenzen 0, 0,05, 0,1, ..., 0,95
	 * 			- in den Dateinamen des Ausgabe-Dateinamens intereingefügt -
	 * 			Ausgabe-Dateien erzeugt.
	 * @param outputFilename Ausgabe-Dateiname
	 * @param matchingMode GALE_SHAPLEY_MODE for the stable matching algorithm,
	 * 			HUNGARIAN_MODE for the Hungarian method, otherwise one-to-one mapping.
	 * @param initialRounds Anzahl der inneren Iterationen
	 * @param outerRounds Anzahl der aeusseren Iterationen
	 * @param single passed to the extrinsic mappers via setSingle
	 * @param innerThreshold threshold applied by the extrinsic mappers
	 * @param extrinsicWeight weight to apply for extrinsic result (between 0 and 1)
	 * @param useDomain also use domain, range and has-property extrinsic mappers
	 */
	public static void perform(String ontAFilename, String ontBFilename, 
			String base1, String base2,
			double threshold, boolean plotMode, String outputFilename,
			int matchingMode, int initialRounds, int outerRounds,
			boolean single, double innerThreshold, double extrinsicWeight, boolean useDomain) 
					throws FileNotFoundException, IOException {
		// Halves intrinsic scores before they are compared with extrinsic ones.
		CombinationRule combrule = new MaxCombinationRule(0.5);
		
		OntModel a = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		// The finally blocks close each stream even if parsing fails.
		FileInputStream fa = new FileInputStream(ontAFilename);
		try {
			a.read(fa, base1);
		} finally {
			fa.close();
		}
		OntModel b = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		FileInputStream fb = new FileInputStream(ontBFilename);
		try {
			b.read(fb, base2);
		} finally {
			fb.close();
		}

		// Look for ontologies in these two
		Iterator ooa = a.listOntologies();
		// The first declared ontology's URI overrides the base passed in. toString's namespace
		// filter later depends on it.
		if (ooa.hasNext()) {
			base1 = ((Ontology) ooa.next()).getURI();
			System.out.println("Setting base URI for ontology A to " + base1);
		}
		Iterator oob = b.listOntologies();
		if (oob.hasNext()) {
			base2 = ((Ontology) oob.next()).getURI();
			System.out.println("Setting base URI for ontology B to " + base2);
		}

		// folgendes sollte wohl in eine Methode fabrikMapper ausgelagert werden...
		Mapper o;
		StringDistance sd = new ScaledLevenstein();
		// With no inner rounds, outerRounds, single, innerThreshold, extrinsicWeight and useDomain
		// have no effect.
		if (initialRounds == 0) {
			Mapper forward = new IntrinsicMapper(a, b, sd);
			Mapper backward = new IntrinsicMapper(b, a, sd);
			o = oneToOne(matchingMode, forward, backward);
		} else {
			IntrinsicMapper intrinsicMapperA = new IntrinsicMapper(a, b, sd);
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
			// All extrinsic mappers of one direction share the same threshold, single flag and
			// weight.
			Iterator it = extrinsicMappersA.iterator();
			while (it.hasNext()) {
				ExtrinsicMapper ex = (ExtrinsicMapper) it.next();
				ex.setThreshold(innerThreshold);
				ex.setSingle(single);
				ex.setWeight(extrinsicWeight);
			}
			Mapper forward = new IterativeEnsembleMapper(intrinsicMapperA,
					extrinsicMappersA, combrule, initialRounds);
			
			IntrinsicMapper intrinsicMapperB = new IntrinsicMapper(b, a, sd);
			Collection extrinsicMappersB = new LinkedList();
			extrinsicMappersB.add(new SuperclassExtrinsicMapper(b, a));
			extrinsicMappersB.add(new SubclassExtrinsicMapper(b, a));
			extrinsicMappersB.add(new SuperpropertyExtrinsicMapper(b, a));
			extrinsicMappersB.add(new SubpropertyExtrinsicMapper(b, a));
			if (useDomain) {
				extrinsicMappersB.add(new DomainExtrinsicMapper(b, a));
				extrinsicMappersB.add(new RangeExtrinsicMapper(b, a));
				extrinsicMappersB.add(new HasPropertyExtrinsicMapper(b, a));
			}
			it = extrinsicMappersB.iterator();
			while (it.hasNext()) {
				ExtrinsicMapper ex = (ExtrinsicMapper) it.next();
				ex.setThreshold(innerThreshold);
				ex.setSingle(single);
				ex.setWeight(extrinsicWeight);
			}
			Mapper backward = new IterativeEnsembleMapper(intrinsicMapperB,
					extrinsicMappersB, combrule, initialRounds);
			
			o = oneToOne(matchingMode, forward, backward);
			
			if (outerRounds > 0) {
				// Reverse-direction 1:1 mapping. It is the starting point for the backward
				// ensemble in the outer rounds.
				Mapper ob = oneToOne(matchingMode, backward, forward);
				
				// Each outer round rebuilds both ensembles on the previous 1:1 results and reuses
				// the same extrinsic mapper instances.
				for (int n = 0; n < outerRounds; n++) {
					forward = new IterativeEnsembleMapper(o,
							extrinsicMappersA, combrule, initialRounds);
					backward = new IterativeEnsembleMapper(ob,
							extrinsicMappersB, combrule, initialRounds);
					
					ob = oneToOne(matchingMode, backward, forward);
					o = oneToOne(matchingMode, forward, backward);
				}
			}
		}
		// Set on the final mapper only; these values drive toString's namespace filter.
		o.setBaseURI_A(base1);
		o.setBaseURI_B(base2);

		o.setFilenameA(ontAFilename);
		o.setFilenameB(ontBFilename);
			
		if (plotMode) {
			// Writes twenty files for thresholds 0.00 to 0.95. A file that cannot be opened falls
			// back to standard output for that threshold only.
			for (int t = 0; t < 100; t+=5) {
				String filename = outputFilename + t + ".rdf";
				Writer outfile;
				try {
					outfile = new OutputStreamWriter(new FileOutputStream(filename),  Charset.forName("UTF-8"));
				} catch (IOException e) {
					System.err.println("Couldn't open "+filename+" - "+e.toString());
					System.err.println("Using standard output instead.");
					outfile = null;
				}
				threshold = ((double)t)/100.0;
				output(o, threshold, outfile);
			}
		} else {
			Writer outfile;
			try {
				outfile = new OutputStreamWriter(new FileOutputStream(outputFilename),  Charset.forName("UTF-8"));
			} catch (IOException e) {
				System.err.println("Couldn't open "+outputFilename+" - "+e.toString());
				System.err.println("Using standard output instead.");
				outfile = null;
			}
			output(o, threshold, outfile);	
		}		
	}

	/**
	 * Erzwinge ein 1:1-Mapping aus forward (A nach B) und backward (B nach A).
	 * @param matchingMode GALE_SHAPLEY_MODE, HUNGARIAN_MODE, sonst OneToOneMapper
	 */
	protected static Mapper oneToOne(int matchingMode, Mapper forward, Mapper backward) {
		// Any value other than GALE_SHAPLEY_MODE and HUNGARIAN_MODE, ONE_TO_ONE_MODE included,
		// selects the OneToOneMapper.
		if (matchingMode == GALE_SHAPLEY_MODE)
			return new GaleShapleyMapper(forward, backward);
		else if (matchingMode == HUNGARIAN_MODE)
			return new HungarianMapper(forward, backward);
		else
			return new OneToOneMapper(new BidirectionalMapper(forward, backward));
	}

	/**
	 * fuehre die Ausgabe fuer einen Grenzwert durch
	 * @param o Problemloesung
	 * @param threshold Grenze; nur Scores darueber erscheinen in der Ausgabe
	 * @param outfile null, wenn die Ausgabe zur System.out gehen soll.
	 */
	private static void output(Mapper o, double threshold, Writer outfile) {
		// The threshold stays set on o after this call, so each plot step overwrites the previous
		// one.
		o.setThreshold(threshold);
		if (outfile == null) {
			System.out.println(o.toString());
		} else {
			try {
				outfile.write(o.toString());
				outfile.flush();
				// The writer is closed here, so each call needs a fresh writer.
				outfile.close();
				System.out.println("Done.");
			} catch (IOException e) {
				System.err.println("Error writing output file: "+e.toString());
				// A failing second close is ignored, so the message above stays the only report.
				try { outfile.close(); } catch (IOException e2) {}
			}
		}
	}


	/** Fuer Aufruf von GaleShapley-Methode. */
	public static final int GALE_SHAPLEY_MODE = 1;
	/** Fuer Aufruf von OneToOne-Methode. */
	public static final int ONE_TO_ONE_MODE = 2;
	/** Fuer Aufruf von Hungarian-Methode. */
	public static final int HUNGARIAN_MODE = 3;
}
