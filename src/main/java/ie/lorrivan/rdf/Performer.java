/*
 * Runs a batch of ontology alignments. main takes a root folder and uses 101/onto.rdf under it as
 * the fixed reference. It calls perform for every subfolder that holds an onto.rdf, 101 included.
 * perform prints a banner, then calls Mapper.perform four times on the same pair, writing each run
 * under that subfolder. The runs differ only in the swapped 5/1 integer pair, the 0.0 versus 0.2
 * argument and the last flag.
 */
package ie.lorrivan.rdf;

import java.io.File;

public class Performer {
	public static void main(String[] args) {
		File reference = new File(args[0] + "/101/onto.rdf");
		File dir1 = new File(args[0] + "/");

		File[] dirs1 = dir1.listFiles();
		// listFiles returns null when args[0] is not a readable directory, so the method stops
		// before the loop.
		if (dirs1 == null) {
			System.err.println("Cannot read the folder " + dir1);
			return;
		}

		for (int n = 0; n < dirs1.length; n++) {
			if (dirs1[n].isDirectory()) {
				File f1 = new File(dirs1[n].toString() + "/onto.rdf");
				if (f1.exists()) {
					perform(reference, f1, dirs1[n]);
				}
			}
		}
	}

	public static void perform(File ontologyA, File ontologyB, File dir) {
		try {
			String filenameA = ontologyA.toString();
			String filenameB = ontologyB.toString();
			String uriA = ontologyA.toURI().toString();
			String uriB = ontologyB.toURI().toString();
			System.out.println();
			System.out.println("=================================================================");
			System.out.println(" Processing ontologies " + uriA + " and " + uriB);
			System.out.println("=================================================================");
			System.out.println();

			// Each run has its own catch, so a failing run is reported and the next one still
			// runs; the outer catch therefore only sees failures from the lines above.
			try {
				Mapper.perform(filenameA, filenameB, 
						uriA, uriB, 0.0, true, dir.toString() + "/dublin2", 
						Mapper.HUNGARIAN_MODE, 5, 1, 
						false, 0.0d, 1.0d, true);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Mapper.perform(filenameA, 
						filenameB, uriA, uriB, 0.0, 
						true, dir.toString() + "/dublin2e", Mapper.HUNGARIAN_MODE, 1, 5, 
						false, 0.0d, 1.0d, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Mapper.perform(filenameA, filenameB, 
						uriA, uriB, 0.0, true, dir.toString() + "/dublin3", 
						Mapper.HUNGARIAN_MODE, 5, 1, 
						false, 0.2d, 1.0d, false);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Mapper.perform(filenameA, 
						filenameB, uriA, uriB, 0.0, 
						true, dir.toString() + "/dublin3e", 
						Mapper.HUNGARIAN_MODE, 1, 
						5, false, 0.2d, 1.0d, false);


			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (RuntimeException e) {
			System.err.println("Mapping failed.");
			e.printStackTrace();
		}

	}


	
}
