/*
 * Aligns two OWL ontologies from the command line and writes the result. Both files are read into
 * in-memory models. A forward ensemble mapper (A to B) and a backward one (B to A) are built, each
 * with Jaro-Winkler name similarity and four hierarchy-based extrinsic mappers. They are combined
 * bidirectionally and reduced to a one-to-one mapping once. That mapping is then rendered at one
 * threshold, or at a series of thresholds in plot mode.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.wcohen.ss.JaroWinkler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class OneToOneMapperWithoutDomains {
  
  public static void main(String args[]) throws IOException {    
    String base1 = null;
    String base2 = null;
		// Default used when args[4] is absent; in plot mode it is overwritten on every step.
		double threshold = 0.4;
    Writer outfile = null;
		boolean plotMode = false;
		
    // Positional arguments: 0 and 1 are the ontology files, 2 and 3 their base URIs, 4 a threshold
    // or "plot", 5 the output file or plot base name, 6 the filename recorded for B, 7 the
    // replacement URI for B.
    if (args.length > 2) {
      base1 = args[2];
    }
    if (args.length > 3) {
      base2 = args[3];
    }
		if (args.length > 4) {
			if (args[4].equals("plot")) {
				plotMode = true;
				// Plot mode uses args[5] as the base name, so exactly five arguments are rejected.
				if (args.length == 5) {
					System.err.println("If you want to use plot mode, you have to specify a base file name.");
					System.err.println("Output files will be named (baseName)+(threshold*100)+'.rdf'");
					return;
				}
			} else {
				try {
					threshold = Double.parseDouble(args[4]);
				} catch (NumberFormatException e) {
					System.err.println(args[4]+" "+e.toString());
					return;
				}
				if (args.length > 5) {
					try {
						outfile = new OutputStreamWriter
								(new FileOutputStream(args[5]),
										Charset.forName("UTF-8"));
					} catch (IOException e) {
						System.err.println("Couldn't open "+args[5]+" - "+e.toString());					
						System.err.println("Using standard output instead.");
						outfile = null;
					}
				} 
			}
		}
    
    // Both ontology files are required; this is checked only after the optional arguments are
    // parsed.
    if (args.length < 2) {
      return;
    }
    OntModel modelA = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
    FileInputStream fa = new FileInputStream(args[0]);
    modelA.read(fa, base1);
    fa.close();
    OntModel modelB = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
    FileInputStream fb = new FileInputStream(args[1]);
		modelB.read(fb, base2);
    fb.close();

	  IntrinsicMapper intrinsicMapperA = new IntrinsicMapper(modelA, modelB, new JaroWinkler());    
		Collection extrinsicMappersA = new LinkedList();
		extrinsicMappersA.add(new SuperclassExtrinsicMapper(modelA, modelB));
		extrinsicMappersA.add(new SubclassExtrinsicMapper(modelA, modelB));
		extrinsicMappersA.add(new SuperpropertyExtrinsicMapper(modelA, modelB));
		extrinsicMappersA.add(new SubpropertyExtrinsicMapper(modelA, modelB));
		// Every extrinsic mapper in this direction gets weight 1.5.
		Iterator extrinsicIteratorA = extrinsicMappersA.iterator();
		while (extrinsicIteratorA.hasNext()) {
			((ExtrinsicMapper)extrinsicIteratorA.next()).setWeight(1.5);
		}
		IterativeEnsembleMapper forward = new IterativeEnsembleMapper(intrinsicMapperA, extrinsicMappersA, new SimpleCombinationRule(), 5);

		// Same setup with the models' roles swapped, so candidates are also scored from B's side.
		IntrinsicMapper intrinsicMapperB = new IntrinsicMapper(modelB, modelA, new JaroWinkler()); 
		Collection extrinsicMappersB = new LinkedList();
		extrinsicMappersB.add(new SuperclassExtrinsicMapper(modelB, modelA));
		extrinsicMappersB.add(new SubclassExtrinsicMapper(modelB, modelA));
		extrinsicMappersB.add(new SuperpropertyExtrinsicMapper(modelB, modelA));
		extrinsicMappersB.add(new SubpropertyExtrinsicMapper(modelB, modelA));
		Iterator extrinsicIteratorB = extrinsicMappersB.iterator();
		while (extrinsicIteratorB.hasNext()) {
			((ExtrinsicMapper)extrinsicIteratorB.next()).setWeight(1.5);
		}
		IterativeEnsembleMapper backward = new IterativeEnsembleMapper(intrinsicMapperB, extrinsicMappersB, new SimpleCombinationRule(), 5);

		BidirectionalMapper bidirectional = new BidirectionalMapper(forward, backward);

    // Conflict resolution runs once here in the constructor; the threshold is applied only later,
    // at output time.
    OneToOneMapper mapper = new OneToOneMapper(bidirectional);
    
    mapper.setBaseURI_A(base1);
    mapper.setBaseURI_B(base2);
    // With no args[7], the replacement URI for B falls back to base2; args[6] likewise overrides
    // B's filename, defaulting to args[1].
    if (args.length > 7) {
    	mapper.setReplaceURI_B(args[7]);
    } else {
    	mapper.setReplaceURI_B(base2);
    }
    mapper.setFilenameA(args[0]);
    if (args.length > 6){
    	mapper.setFilenameB(args[6]);
    } else {
    	mapper.setFilenameB(args[1]);
    }    
		
		if (plotMode) {
							
			// Twenty thresholds from 0.00 to 0.95. For example, percent 35 with base "out" writes
			// out35.rdf at threshold 0.35.
			for (int percent = 0; percent <= 95; percent+=5) {
				String filename = args[5] + percent+".rdf";
				try {
					outfile = new OutputStreamWriter
							(new FileOutputStream(filename),
							Charset.forName("UTF-8"));
				} catch (IOException e) {
					System.err.println("Couldn't open " + filename + " - " + e.toString());
					System.err.println("Using standard output instead.");
					outfile = null;
				}
				threshold = ((double)percent)/100;
				
				output(mapper, threshold, outfile);
			}
			
		} else {
			
			output(mapper, threshold, outfile);
			
		}
  }
  
  /**
   * This method receives a mapper which has already been configured and 
   * outputs the final results.
   */
	private static void output(Mapper mapper, double threshold, Writer outfile) {
		// Set before toString so the rendered mapping reflects this threshold.
		mapper.setThreshold(threshold);
		if (outfile == null) {
			System.out.println(mapper.toString());
		} else {
			try {
				outfile.write(mapper.toString());
				outfile.flush();
				// The writer is closed after one write, so plot mode opens a new writer for every
				// threshold.
				outfile.close();
				System.out.println("Done.");
			} catch (IOException e) {
				System.err.println("Error writing output file: " + e.toString());
			}
		}
	}
}
