/*
 * Loads the OWL file named by the first argument into an in-memory model and prints each statement
 * as subject local name, predicate URI and object text.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;

import java.io.FileInputStream;
import java.util.Iterator;

/**
 * Dieses Programm soll die Iteration über Statements demonstrieren.
 */
public class JenaStatementTest {

	public static void main (String[] args) throws Exception {
		OntModel a = ModelFactory.createOntologyModel (OntModelSpec.OWL_MEM, null);
		a.read (new FileInputStream( args[0] ), "" );

		// listStatements with no arguments covers every statement in the model.
		Iterator it = a.listStatements();
		while ( it.hasNext ( ) ) {
			Statement stmt = (Statement)it.next();
			// The object may be a literal or a resource; toString renders either.
			System.out.println ( stmt.getSubject().getLocalName() + " -- " + stmt.getPredicate().getURI() + " -- " + stmt.getObject().toString() );
		}

	}

}
