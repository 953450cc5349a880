package ie.lorrivan.rdf;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File chooser filter: folders and ontology files (.owl, .rdf). */
public class OWLFilter extends FileFilter {

	public boolean accept(File f) {
		// Lower-cased so that .OWL or .Rdf files match as well.
		String name = f.getName().toLowerCase();
		// Folders must pass, or the user could not browse into them.
		return f.isDirectory() || name.endsWith(".owl") || name.endsWith(".rdf");
	}

	public String getDescription() {
		return "Ontologies (*.owl, *.rdf)";
	}
}
