package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * File based variant of JenaPersistenceManager. Most database operations are disabled.
 */
public class JenaFilePersistenceManager
{

	/**
	 * Stays null until openModel succeeds; getModel returns whatever was last read.
	 */
	protected OntModel model;


	/**
	 * Construct a DAML model handler. The argument is ignored.
	 *
	 * @param   db   Unused.
	 */
	public JenaFilePersistenceManager(Object db)
	{
	}


	/**
	 * Construct a DAML model handler. The arguments are ignored.
	 *
	 * @param   con      Unused.
	 * @param   dbType   Unused.
	 */
	public JenaFilePersistenceManager(Object con, String dbType)
	{
	}


	/**
	 * Construct a DAML model handler.
	 */
	public JenaFilePersistenceManager()
	{
	}


	/**
	 * Opens a model by reading the file named by <code>urn</code>.
	 *
	 * @param   urn   The file to read.
	 */
	public void openModel(String urn) throws IOException
	{

		// The urn is used as a file path here. A missing file throws at this line, before the
		// current model is replaced.
		BufferedInputStream is = new BufferedInputStream ( new FileInputStream(urn));
		// Every call builds a fresh in-memory OWL model and discards the previous one.
		model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		// No language is passed, so the file is parsed as RDF/XML with an empty base URI.
		model.read(is, "");
		is.close();

	}


	/**
	 * Returns the current model.
	 */
	public OntModel getModel()
	{
		return model;
	}


	/**
	 * Main entry point of this program.
	 *
	 * @param   args   Command-line arguments.
	 */
	public static void main(String[] args)
	throws Exception
	{
		// The checks run in order of argument count: "models" needs one argument, "classes" and
		// "delete" need two, "import" and "export" need exactly three. Any other command word
		// falls through to usage().
		JenaFilePersistenceManager p = new JenaFilePersistenceManager();

		// Parse command-line arguments.
		if (args.length < 1) {
			usage();
			return;
		}

		if (args[0].equals ("models")) {
			p.showModels();
			return;
		}

		if (args.length < 2) {
			usage();
			return;
		}

		if (args[0].equals ("classes")) {
			p.showClassesAndProperties (args[1]);
			return;
		}

		if (args[0].equals ("delete")) {
			p.deleteModel (args[1]);
			return;
		}

		if (args.length != 3) {
			usage();
			return;
		}

		if (args[0].equals ("import")) {
			// The file is args[2] and the urn is args[1], so "import urn:x onto.daml" calls
			// importDaml("onto.daml", "urn:x").
			p.importDaml (args[2], args[1]);
			return;
		}

		if (args[0].equals ("export")) {
			p.exportDaml (args[2], args[1]);
			return;
		}

		usage();

	}

	/**
	 * This text matches the database variant, but in this class only "classes" reads anything; the
	 * other commands print a notice.
	 */
	private static void usage()
	{

		System.err.println();
		System.err.println(
			"The JenaFilePersistenceManager allows some simple operations on DAML+OIL ontology models in a database.");
		System.err.println();
		System.err.println(
			"Usage: java ie.lorrivan.rdf.JenaFilePersistenceManager command urn [file]");
		System.err.println();
		System.err.println("Commands are:");
		System.err.println(
			"models  - Displays a list of all models stored in the database.");
		System.err.println(
			"import  - Imports a DAML+OIL file into the database.");
		System.err.println(
			"export  - Exports a model from the database into a DAML+OIL file");
		System.err.println("classes - Show classes and properties");
		System.err.println("delete  - Delete a model from the database");
		System.err.println();
		System.err.println(
			"The urn parameter specifies the model in the database and must be given for all commands.");
		System.err.println(
			"The file parameter is needed for import and export only.");

	}

	/**
	 * Disabled; only prints a notice.
	 *
	 * @param   urn   The model to be deleted.
	 */
	public void deleteModel(String urn)
	{
		System.out.println ("method disabled");
	}


	/**
	 * Disabled; only prints a notice.
	 *
	 * @param   file   The file to load.
	 * @param   urn   The model that shall store the file.
	 */
	public void importDaml(String file, String urn)
	{
		System.out.println ("method disabled");
	}


	/**
	 * Disabled; only prints a notice.
	 *
	 * @param   file   The file to write.
	 * @param   urn   The model that shall be written.
	 */
	public void exportDaml(String file, String urn)
	{
		System.out.println ("method disabled");
	}


	/**
	 * Show all classes and properties of the given model.
	 * If the model is null after opening,
	 * <code>modelNotFound()</code> will be called.
	 *
	 * @param      urn                The model to list.
	 * @exception  Exception
	 */
	public void showClassesAndProperties(String urn)
	throws Exception
	{

		// Try to open the model and the corresponding DAML+OIL.
		openModel (urn);
		if (model == null) {
			modelNotFound (urn);
			return;
		}

		// Show all classes with URI.
		System.out.println ("Classes:");

		// Anonymous classes such as restrictions have no URI and are skipped. getLabel(null)
		// accepts a label in any language and prints "null" when there is none.
		Iterator iClasses = model.listClasses();
		OntClass c;

		while (iClasses.hasNext()) {
			c = (OntClass)iClasses.next();
			if (!c.isAnon()) {
				System.out.println(c.getLabel (null) + " --- " +
					c.getURI());
			}
		}

		// Append an empty line between the classes and the properties.
		System.out.println();

		// Show all properties.
		System.out.println ("Properties:");

		// Object, datatype and general properties are printed as three separate lists in turn,
		// with nothing removing repeats.
		Iterator iObjProp = model.listObjectProperties();
		OntProperty p;

		while (iObjProp.hasNext()) {
			p = (OntProperty)iObjProp.next();
			printProperty (p);
		}

		Iterator iDatProp = model.listDatatypeProperties();

		while (iDatProp.hasNext()) {
			p = (OntProperty)iDatProp.next();
			printProperty (p);
		}

		Iterator iOntProp = model.listOntProperties();

		while (iOntProp.hasNext()) {
			p = (OntProperty)iOntProp.next();
			printProperty (p);
		}

	}


	/**
	 * Print a property and its domain and range.
	 * Multiple classes are possible for both domain and range.
	 * Multiple elements of the domain list and the range list, respectively,
	 * are printed line by line.
	 *
	 * @param   p   The property.
	 */
	static protected void printProperty(OntProperty p)
	{

		// A property without a label prints as "null --- uri".
		System.out.println(p.getLabel (null) + " --- " + p.getURI());

		Iterator iDomain = p.listDomain();
		OntResource r;

		// Parse the whole domain list.
		while (iDomain.hasNext()) {
			r = (OntResource)iDomain.next();
			System.out.println("Domain: " + r.getLabel (null) + " --- " +
				r.getURI());
		}

		// Parse the whole range list.
		Iterator iRange = p.listRange();

		while (iRange.hasNext()) {
			r = (OntResource)iRange.next();
			System.out.println("Range:  " + r.getLabel (null) + " --- " +
				r.getURI());
		}

		// Append an empty line behind each property.
		System.out.println();

	}


	/**
	 * Disabled; only prints a notice.
	 */
	public void showModels()
	{
		// modelNotFound calls this method, so the list after that message only ever shows this
		// notice.
		System.out.println ("method disabled");
	}


	/**
	 * Informs the user that a model is not available
	 * in the database.
	 * Prints an error message and then calls <code>showModels()</code>.
	 *
	 * @param   urn   The unavailable model.
	 */
	protected void modelNotFound(String urn)
	{

		System.err.println();
		System.err.println("The model \"" + urn + "\"");
		System.err.println("does not exist in the database.");
		System.err.println("See the following list of models in the database.");
		System.err.println();
		showModels();

	}

}
