/*
 * Reads two OWL files into in-memory ontology models and maps names between them in both
 * directions using only a scaled Levenshtein string distance. The two directions are reduced to a
 * one-to-one mapping, which is written as alignment RDF. Output is written once at a single
 * threshold or, in plot mode, once for each threshold from 0 to 0.95 in steps of 0.05. main parses
 * the arguments and output writes each result.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.wcohen.ss.ScaledLevenstein;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Bestimme ein Mapping zwischen A und B, das intrinsic ist,
 * und in beide Richtungen nur fuer ein Minimum der Ressourcen
 * erklaert ist.
 */
public class OneToOneIntrinsicMapper {
	public static void usage() {
		System.err.println("Parameters: file1 file2 [baseURI1 [baseURI2 [threshold [output]]]]");
	}
	
	public static void main(String[] args) throws IOException {
		usage();
		
		// Base URIs stay null unless given; read then receives null as the base.
		String base1 = null, base2 = null;
		if (args.length > 2)
			base1 = args[2];
		if (args.length > 3)
			base2 = args[3];
		double threshold = 0.4;
		boolean plotMode = false;
		Writer outfile = null;
		if (args.length > 4) {
			if (args[4].equals("plot")) {
				plotMode = true;
				// Plot mode takes args[5] as the base file name, so exactly five arguments stop
				// here.
				if (args.length == 5) {
					System.err.println("If you want to use plot mode, you have to specify a base file name.");
					System.err.println("Output files will be named (baseName)+(threshold*100)+'.rdf'");
					return;
				}
			} else {
				try {
					threshold = Double.parseDouble(args[4]);
				} catch (NumberFormatException e) {
					System.err.println(args[4] + " " + e.toString());
					return;
				}
				// Only in threshold mode is args[5] a single output file; if it cannot be opened,
				// output falls back to standard output.
				if (args.length > 5) {
					
					try {
						outfile = new OutputStreamWriter(new FileOutputStream(args[5]), Charset.forName("UTF-8"));
					} catch (IOException e) {
						System.err.println("Couldn't open "+args[5]+" - "+e.toString());
						System.err.println("Using standard output instead.");
						outfile = null;
					}
				}
			}
		}
		
		// The argument count is checked only after the options are parsed, so with fewer than two
		// arguments only the usage line is printed.
		if (args.length < 2)
			return;

		OntModel a = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		FileInputStream fa = new FileInputStream(args[0]);
		a.read(fa, base1);
		fa.close();
		OntModel b = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		FileInputStream fb = new FileInputStream(args[1]);
		b.read(fb, base2);
		fb.close();
		
		IntrinsicMapper intrinsicMapperA = new IntrinsicMapper(a, b, new ScaledLevenstein());
		IntrinsicMapper intrinsicMapperB = new IntrinsicMapper(b, a, new ScaledLevenstein());
		BidirectionalMapper bidirectional = new BidirectionalMapper(intrinsicMapperA, intrinsicMapperB);
		OneToOneMapper o = new OneToOneMapper(bidirectional);

		o.setBaseURI_A(base1);
		o.setBaseURI_B(base2);
		// args[7] replaces B's URI in the written cells and header; without it base2 is used.
		if (args.length > 7) {
			o.setReplaceURI_B(args[7]);
		} else {
			o.setReplaceURI_B(base2);
		}
		o.setFilenameA(args[0]);
		// args[6] only changes the onto2 name written in the header.
		if (args.length > 6) {
			o.setFilenameB(args[6]); // unnötiges Argument zur 'Dateiumbenennung'...
		} else {
			o.setFilenameB(args[1]);
		}
		
		if (plotMode) {
			// For base name "out" this writes out0.rdf, out5.rdf, ..., out95.rdf, twenty files;
			// t=35 gives threshold 0.35.
			for (int t = 0; t <= 95; t+=5) {
				String filename = args[5] + t + ".rdf";
				
				try {
					outfile = new OutputStreamWriter(new FileOutputStream(filename), Charset.forName("UTF-8"));
				} catch (IOException e) {
					System.err.println("Couldn't open "+filename+" - "+e.toString());
					System.err.println("Using standard output instead.");
					outfile = null;
				}
				threshold = ((double)t)/100.0;
				output(o, threshold, outfile);
			}
		} else {
			output(o, threshold, outfile);			
		}
		
	}
	
	/**
	 * fuehre die Ausgabe fuer einen Grenzwert durch
	 * @param o Problemloesung
	 * @param threshold Grenze; nur Scores darueber erscheinen in der Ausgabe
	 * @param outfile null, wenn die Ausgabe zur System.out gehen soll.
	 */
	private static void output(Mapper o, double threshold, Writer outfile) {
		// The threshold is set before toString, which writes only cells whose score is strictly
		// above it.
		o.setThreshold(threshold);
		if (outfile == null) {
			System.out.println(o.toString());
		} else {
			try {
				outfile.write(o.toString());
				outfile.flush();
				// The writer is closed here, so each writer serves one call.
				outfile.close();
				System.out.println("Done.");
			} catch (IOException e) {
				System.err.println("Error writing output file: "+e.toString());
			}
		}
	}

}
