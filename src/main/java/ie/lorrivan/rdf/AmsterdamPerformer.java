/*
 * Runs a background-knowledge ontology matching experiment over a benchmark folder given as the
 * first argument. main fixes a reference ontology and a background ontology with its alignment,
 * then calls perform once for each subdirectory's onto.rdf. perform runs BackgroundKnowledgeMapper
 * twice per directory with two settings, writing the results into that directory.
 */
package ie.lorrivan.rdf;

import java.io.File;

/**
 * Maps the ontology of every benchmark directory to the reference ontology,
 * using a background ontology and its reference alignment as background
 * knowledge.
 */
public class AmsterdamPerformer {

	public static void main(String args[]) {

		/* Some of the objects used in the experiment */
		File reference 			= new File(args[0]+"/101/onto.rdf");
		// The background ontology and its alignment come from the same subdirectory, so they are
		// read together as one pair.
		File backgroundOntology = new File(args[0]+"/304/onto.rdf");
		File backgroundMapping 	= new File(args[0]+"/304/refalign.rdf");

		File dir1 = new File(args[0]+"/");
		// listFiles returns null when the folder cannot be read, which is caught below before the
		// loop.
		File[] dirs1 = dir1.listFiles();
		if (dirs1 == null) {
			System.err.println("Cannot read the folder " + dir1);
			return;
		}
		for ( int n = 0 ; n < dirs1.length ; n++ ) {
			// Only directories are mapped. The reference and background subdirectories are also
			// entries here, so they are mapped as well.
			if ( dirs1[n].isDirectory() ) {
				File f1 = new File(dirs1[n].toString()+"/onto.rdf");
				perform(reference,f1,backgroundOntology,backgroundMapping,dirs1[n]);
			}
		}
	}

	/**
	 * This method performs the mappings and stores the result in a directory.
	 */
	public static void perform(File fileA, File fileB, File backgroundFile, File backgroundMappingFile, File directory) {

		try {

			String filenameA = fileA.toString();
			String filenameB = fileB.toString();
			String filenameBg = backgroundFile.toString();
			String filenameBgKnowledge = backgroundMappingFile.toString();

			String uriA = fileA.toURI().toString();
			String uriB = fileB.toURI().toString();
			String uriBg = backgroundFile.toURI().toString();


			System.out.println();
			System.out.println("=================================================================");
			System.out.println(" Mapping ontology "+uriA+" to "+uriB);
			System.out.println(" using background knowledge from "+uriBg);
			System.out.println("=================================================================");
			System.out.println();

			try { 
				// The subdirectory's ontology (fileB) goes first and the reference (fileA) second,
				// the reverse of this method's own parameter order.
				BackgroundKnowledgeMapper.perform(
						filenameB,
						filenameA,
						filenameBg,
						filenameBgKnowledge,
						uriB, 
						uriA,
						uriBg,
						0.0,
						true,
						directory.toString()+"/amsterdam1", 
						BackgroundKnowledgeMapper.HUNGARIAN_MODE,
						0,
						0,
						true,
						0.2,
						1.0,
						true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This run has its own try block, so a failure in the first run does not stop it.
			try { 
				BackgroundKnowledgeMapper.perform(
						filenameB,
						filenameA,
						filenameBg,
						filenameBgKnowledge,
						uriB, 
						uriA,
						uriBg,
						0.0,
						true,
						directory.toString()+"/amsterdam2e", 
						BackgroundKnowledgeMapper.HUNGARIAN_MODE,
						1,
						5,
						false,
						0.0,
						1.0,
						true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (RuntimeException e) {
			System.err.println("Mapping failed.");
			e.printStackTrace();
		}
	}

}
