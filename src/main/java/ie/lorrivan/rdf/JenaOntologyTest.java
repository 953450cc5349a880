/*
 * Loads the OWL file named by the first argument into an in-memory model with no reasoner and
 * prints each ontology header resource it declares through toString.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;

public class JenaOntologyTest
{
	public static void main(String[] args) throws FileNotFoundException
	{
		OntModel a = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		a.read ( new FileInputStream(args[0]), "" );

		// Yields nothing when the file declares no ontology, so nothing is printed.
		Iterator it = a.listOntologies();
		Ontology o;
		while ( it.hasNext() )
		{
			o = (Ontology)it.next();
			System.out.println(o.toString());
		}
	}
}
