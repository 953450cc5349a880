/*
 * Reads the ontology file named by the first argument, using the language profile given as a
 * string, and prints the label and URI of each named class while skipping anonymous ones.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.FileInputStream;
import java.util.Iterator;

public class JenaOntTest
{
	public static void main(String[] args) throws Exception
	{
		OntModel m = ModelFactory.createOntologyModel("http://www.daml.org/2001/03/daml+oil#");

		// With no argument this throws ArrayIndexOutOfBoundsException.
		FileInputStream fis = new FileInputStream ( args[0] );

		m.read ( fis, "" );

		System.out.println ( "classes" );
		Iterator it = m.listClasses();
		while ( it.hasNext( ) ) {
			OntClass c = (OntClass)it.next();
			if ( !c.isAnon() )
				System.out.println ( c.getLabel(null) + " --- " + c.getURI() );
		}
	}
}
