/*
 * A command-line tool over Jena models stored in a relational database. It wraps a JDBC connection
 * in a Jena DBConnection and builds a model maker from it. It also builds an OWL in-memory spec
 * whose imports go through that maker. openModel binds the model field, which export and the class
 * listing then read. main opens the database first, then dispatches on the command name and the
 * argument count.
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

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

///////////////////////////////////////////////////////////////////////
//
// JenaDBPersistenceManager
//
// A simple command line utility to access
// Jena models in a relational database.
//
///////////////////////////////////////////////////////////////////////

public class JenaDBPersistenceManager {
  
  // Jena/RDB specific variables

  protected IDBConnection conn;
  /**
   * Creates, lists and removes database-backed models. It is also the import maker of spec, so
   * imported ontologies use the same connection.
   */
  protected ModelMaker maker;
  protected OntModelSpec spec;
  /**
   * Set only by openModel; it is null until the first call and replaced on each later one.
   */
  protected OntModel model;

  /**
   * The connection is always treated as MySQL.
   */
  public JenaDBPersistenceManager (Database db) {
    initialize (db.getConnection(), "MySQL");
  }

  public JenaDBPersistenceManager (Connection con, String type) {
    initialize (con, type);
  }
  
  /**
   * The checked exceptions can only come from opening the connection, because initialize declares
   * none.
   */
  public JenaDBPersistenceManager () throws java.lang.ClassNotFoundException, java.sql.SQLException {
    initialize (new Jena().getConnection(), "MySQL");
  }

  /**
   * Must run before any other method, since every operation uses conn, maker or spec.
   */
  private void initialize (Connection con, String type) {

    // Wrap the underlying database connection
    conn = new DBConnection (con, type);
    
    maker = ModelFactory.createModelRDBMaker(conn);
    // Built as a new spec from OWL_MEM, so setting its import maker leaves the shared OWL_MEM
    // constant untouched.
    spec = new OntModelSpec (OntModelSpec.OWL_MEM);
    spec.setImportModelMaker(maker);
  }

  public void openModel (String urn) {
    // Callers check maker.hasModel before this where a missing urn matters, since openModel does
    // no such check itself.
    model = ModelFactory.createOntologyModel (spec, maker.createModel(urn));
  }
  
  public OntModel getModel () {
    return model;
  }
  
  public static void main (String arg[]) throws Exception {

    // The connection is opened before the arguments are checked, so even the usage message needs a
    // reachable database.
    JenaDBPersistenceManager p = new JenaDBPersistenceManager ();

    if (arg.length < 1) {
      usage ();
      return;
    }
      
    // models needs no urn. The count checks below gate the rest: classes and delete need a urn,
    // and import and export need a urn and a file.
    if (arg[0].equals ("models")) {
      p.showModels ();
      return;
    }

    if (arg.length < 2) {
      usage ();
      return;
    }
    
    if (arg[0].equals ("classes")) {
      p.showClassesAndProperties (arg[1]);
      return;
    }
    
    if (arg[0].equals ("delete")) {
      p.deleteModel (arg[1]);
      return;
    }

    // The file is the third argument but is passed first to importDaml and exportDaml. For
    // example, "import urn:x onto.owl" calls importDaml("onto.owl", "urn:x").
    if (arg.length != 3) {
      usage ();
      return;
    }

    if (arg[0].equals ("import")) {
      p.importDaml (arg[2], arg[1]);
      return;
    }

    if (arg[0].equals ("export")) {
      p.exportDaml (arg[2], arg[1]);
      return;
    }

    usage ();
    return;
  }
  
  private static void usage () {
    System.err.println ();
    System.err.println ("The JenaDBPersistenceManager allows some simple operations on DAML+OIL ontology models in a database.");
    System.err.println ();
    System.err.println ("Usage: java ie.lorrivan.rdf.JenaDBPersistenceManager command urn [file]");
    System.err.println ();
    System.err.println ("Commands are:");
    System.err.println ("models  - Displays a list of all models stored in the database.");
    System.err.println ("import  - Imports a DAML+OIL file into the database.");
    System.err.println ("export  - Exports a model from the database into a DAML+OIL file");
    System.err.println ("classes - Show classes and properties");
    System.err.println ("delete  - Delete a model from the database");
    System.err.println ();
    System.err.println ("The urn parameter specifies the model in the database and must be given for all commands.");
    System.err.println ("The file parameter is needed for import and export only.");
  }

  public void deleteModel (String urn) {
    if (maker.hasModel(urn)) maker.removeModel(urn);
  }
  
  public void importDaml (String file, String urn) throws IOException {
    
    // Import replaces: any model already stored under urn is removed first.
    deleteModel (urn);
    Model base = maker.createModel(urn);
    OntModel m = ModelFactory.createOntologyModel(spec, base);
    // The OntModel reads into its base, so the triples land in the database model. The plain path
    // becomes a file: URL for read.
    m.read (new StringBuffer("file:").append(file).toString());
  }
  
  public void exportDaml (String file, String urn) throws IOException {
    
    if (!maker.hasModel(urn)) {
      modelNotFound (urn);
      return;
    }

    // The finally below closes this stream even when opening the model or writing fails.
    OutputStream os = new BufferedOutputStream (new FileOutputStream (file));

    try {
      openModel (urn);
      model.write (os, "RDF/XML-ABBREV");
    } finally {
      os.close();
    }
  }
  
  public void showClassesAndProperties (String urn) {
    
    if (!maker.hasModel(urn)) {
      modelNotFound (urn);
      return;
    }

    openModel (urn);
    
    OntClass cl;
    OntProperty p;

    System.out.println ("Classes:");
    for (Iterator iClasses = model.listClasses(); iClasses.hasNext (); ) {
      cl = (OntClass) iClasses.next ();
      // Anonymous classes have no URI and are skipped.
      if (cl.isAnon ()) continue;
      System.out.println (cl.getLabel(null) + " --- " + cl.getURI());
    }
    System.out.println ();
    
    System.out.println ("Properties:");
    for (Iterator iObjProp = model.listObjectProperties(); iObjProp.hasNext (); ) {
      p = (OntProperty) iObjProp.next ();
      printProperty (p);
    }
    for (Iterator iDatProp = model.listDatatypeProperties(); iDatProp.hasNext (); ) {
      p = (OntProperty) iDatProp.next ();
      printProperty (p);
    }
    // This loop lists properties of every kind, so object and datatype properties may print again
    // here.
    for (Iterator iOntProp = model.listOntProperties(); iOntProp.hasNext (); ) {
      p = (OntProperty) iOntProp.next ();
      printProperty (p);
    }
  }

  /**
   * A missing label prints as the text null through string concatenation.
   */
  protected static void printProperty (OntProperty p) {

    OntResource r;
    System.out.println (p.getLabel(null) + " --- " + p.getURI());

    for(Iterator iDomain=p.listDomain(); iDomain.hasNext();) {
      r = (OntResource) iDomain.next();
      System.out.println ("Domain: " + r.getLabel(null) + " --- " + r.getURI());
    }

    for(Iterator iRange=p.listRange(); iRange.hasNext();) {
      r = (OntResource) iRange.next();
      System.out.println ("Range:  " + r.getLabel(null) + " --- " + r.getURI());
    }
    System.out.println();
  }
  
  public void showModels () {
    System.out.println ("Models:");
    // Names come straight from the database connection, not through the maker.
    for (Iterator iNames = conn.getAllModelNames (); iNames.hasNext (); ) {
      String s = (String) iNames.next ();
      System.out.println(s);
    }
  }
  
  /**
   * The message goes to standard error, while the model list that follows goes to standard output.
   */
  protected void modelNotFound (String urn) {
    System.err.println ();
    System.err.println (new StringBuffer ("The model \"").append(urn).append("\"").toString());
    System.err.println ("does not exist in the database.");
    System.err.println ("See the following list of models in the database.");
    System.err.println ();
    showModels();

  }
}
