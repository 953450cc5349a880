/*
 * Lists the models already stored in a MySQL-backed Jena database and, when a file is given as
 * second argument, replaces the model named by the first argument with that file's content. Then
 * it opens the model under DAML rule inference and prints its named classes and its properties
 * with domain and range. One ModelMaker over the connection stores the model, reopens it and
 * serves imports. Without a file, the named model must already exist, or the program stops.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.db.DBConnection;
import com.hp.hpl.jena.db.IDBConnection;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ModelMaker;

import ie.lorrivan.database.Database;
import ie.lorrivan.database.Jena;

import java.util.Iterator;

/**
 * Program to demonstrate the persistence interface of the semantic web
 * library Jena, using a MySQL database.
 *
 * @see        com.hp.hpl.jena.db.DBConnection
 * @see        com.hp.hpl.jena.db.IDBConnection
 * @see        com.hp.hpl.jena.ontology.OntModel
 * @see        com.hp.hpl.jena.ontology.OntModelSpec
 * @see        com.hp.hpl.jena.rdf.model.ModelFactory
 * @see        com.hp.hpl.jena.rdf.model.ModelMaker
 */
public class JenaPersistenceTest {

	public static void main(String[] args) throws Exception {
		System.out.println("Usage: java JenaPersistenceTest urn [file]");
		if (args.length == 0) {
			System.out.println("Please specify at least a urn.");
			return;
		}

		String urn = args[0];

		Database db = new Jena();
		// The type string tells Jena which SQL dialect the connection speaks.
		IDBConnection conn = new DBConnection(db.getConnection(), "MySQL");
		System.out.println("Models already in database:");
		Iterator ix = conn.getAllModelNames();
		while (ix.hasNext()) {
			System.out.println(ix.next());
		}

		ModelMaker maker = ModelFactory.createModelRDBMaker(conn);

		if (args.length > 1) {
			System.out.println("Initialize persistent model...");
			// Removing first makes the file replace the stored model instead of adding to it.
			if (maker.hasModel(urn)) {
				maker.removeModel(urn);
			}
		}

		OntModelSpec spec = new OntModelSpec(OntModelSpec.DAML_MEM_RULE_INF);
		// Imported ontologies are also kept as models made by the database maker.
		spec.setImportModelMaker(maker);
		if (args.length > 1) {

			// load data

			System.out.println("Loading ontology...");
			Model base = maker.createModel(urn);
			OntModel m = ModelFactory.createOntologyModel(spec, base);
			// Triples read through the ontology model land in the stored base model; the path
			// becomes a file URL.
			m.read(new StringBuffer("file:").append(args[1]).toString());
		}

		if (!maker.hasModel(urn)) {
			System.out.println("The model you specified is not in the database.");
			System.out.println("Will not attempt to create a new model.");
			return;
		}

		// The hasModel check above ensures this opens the stored model, now seen through
		// inference.
		OntModel m = ModelFactory.createOntologyModel(spec, maker.createModel(urn));

		System.out.println();
		System.out.println("Classes:");
		Iterator it = m.listClasses();
		OntClass c;
		while (it.hasNext()) {
			c = (OntClass) it.next();
			if (!c.isAnon()) {
				System.out.println(c.getLabel(null) + " --- " + c.getURI());
			}
		}

		System.out.println();
		System.out.println("Properties:");
		Iterator it1 = m.listObjectProperties();
		boolean listingObjectProperties = true;
		// With no object properties, the loop starts directly on datatype properties.
		if (!it1.hasNext()) {
			it1 = m.listDatatypeProperties();
			listingObjectProperties = false;
		}
		// after the object properties are exhausted, continue with the datatype properties
		while (it1.hasNext()) {
			OntProperty p = (OntProperty) it1.next();
			// Each gives one declared value, or null when none exists.
			OntResource domain = p.getDomain();
			OntResource range = p.getRange();

			System.out.println(p.getLabel(null) + " --- " + p.getURI());
			if (domain != null) {
				System.out.println("Domain: " + p.getDomain().getLabel(null) + " --- " + p.getDomain().getURI());
			}
			if (range != null) {
				System.out.println("Range:  " + p.getRange().getLabel(null) + " --- " + p.getRange().getURI());
			}
			System.out.println();

			// Example: two object properties and one datatype property print in that order, since
			// the iterator switches once when the first list runs dry and the flag blocks a second
			// switch.
			if (!it1.hasNext() && listingObjectProperties) {
				it1 = m.listDatatypeProperties();
				listingObjectProperties = false;
			}
		}
	}
}
