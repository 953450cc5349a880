package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import ie.lorrivan.annotator.Settings;
import ie.lorrivan.database.Database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Ontology bodies are stored as text in the table "ontologies", keyed by urn. Each model is parsed
 * into memory when it is opened.
 */
public class JenaPersistenceManager {

    /**
     * Null after openModel finds no row. saveModel needs it to be non-null.
     */
    protected OntModel model;
    protected Connection con;

    /**
     * Construct a DAML model handler with a database connection.
     *
     * @param   db   The database providing the connection.
     */
    public JenaPersistenceManager(Database db) {
        con = db.getConnection();
    }

    /**
     * Construct a DAML model handler with a database connection.
     *
     * @param   _con     The connection object.
     * @param   dbType   Unused.
     */
    public JenaPersistenceManager(Connection _con, String dbType) {
        con = _con;
    }

    /**
     * reads settings from assam.ini
     */
    public JenaPersistenceManager() throws Exception {
        // main uses this constructor, so the command line always reads its connection from
        // assam.ini.
        Settings settings = Settings.openOrFail(null, "assam.ini");
        con = settings.getOntDBConnection();
    }

    /**
     * Opens a model, if available, and reads the corresponding DAML+OIL from
     * the database. If no such model is stored, the model is set to null.
     *
     * @param   urn   The unique model name.
     */
    public void openModel(String urn)
            throws SQLException {
        // Only the first matching row is read. The body is parsed as RDF/XML with an empty base
        // URI.
        PreparedStatement pstmt = con.prepareStatement(
                "select body from ontologies where urn = ?");
        pstmt.setString(1, urn);
        ResultSet rs = pstmt.executeQuery();
        if (rs.next()) {
            BufferedReader is = new BufferedReader(rs.getCharacterStream(1));
            model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
            model.read(is, "");
        } else {
            // Null signals "not stored", and the show methods test for it.
            model = null;
        }
    }

    public void saveModel(String urn) throws SQLException {
        // one transaction: if the insert fails, the stored model stays
        boolean autoCommit = con.getAutoCommit();
        con.setAutoCommit(false);
        try {
            // Deleting before inserting keeps one body per urn. The positional insert assumes the
            // table has exactly two columns, urn then body.
            deleteModel(urn);
            StringWriter sw = new StringWriter();
            // Written as RDF/XML, which is the format openModel reads back.
            model.write(sw, "RDF/XML");
            PreparedStatement insert = con.prepareStatement("insert into ontologies values (?, ?)");
            insert.setString(1, urn);
            insert.setString(2, sw.toString());
            insert.executeUpdate();
            con.commit();
        } finally {
            con.rollback(); // nothing is left to undo after the commit
            con.setAutoCommit(autoCommit);
        }
    }

    /**
     * Returns the current model.
     */
    public OntModel getModel() {
        return model;
    }

    /**
     * Main entry point of this program.
     *
     * @param   args   Command-line arguments.
     */
    public static void main(String[] args) throws Exception {
        // The argument rules match the file variant, with "statements" added among the
        // two-argument commands.
        JenaPersistenceManager p = new JenaPersistenceManager();

        // Parse command-line arguments.
        if (args.length < 1) {
            usage();
            return;
        }

        if (args[0].equals("models")) {
            p.showModels();
            return;
        }

        if (args.length < 2) {
            usage();
            return;
        }

        if (args[0].equals("classes")) {
            p.showClassesAndProperties(args[1]);
            return;
        }

        if (args[0].equals("statements")) {
            p.showStatements(args[1]);
            return;
        }

        if (args[0].equals("delete")) {
            p.deleteModel(args[1]);
            return;
        }

        if (args.length != 3) {
            usage();
            return;
        }

        if (args[0].equals("import")) {
            // The file is args[2] and the urn is args[1]; the method takes them in the opposite
            // order.
            p.importDaml(args[2], args[1]);
            return;
        }

        if (args[0].equals("export")) {
            p.exportDaml(args[2], args[1]);
            return;
        }

        usage();
    }

    private static void usage() {
        System.err.println();
        System.err.println(
                "The JenaPersistenceManager allows some simple operations on DAML+OIL ontology models in a database.");
        System.err.println();
        System.err.println(
                "Usage: java ie.lorrivan.rdf.JenaPersistenceManager command urn [file]");
        System.err.println();
        System.err.println("Commands are:");
        System.err.println(
                "models  - Displays a list of all models stored in the database.");
        System.err.println(
                "import  - Imports a DAML+OIL file into the database.");
        System.err.println(
                "export  - Exports a model from the database into a DAML+OIL file");
        System.err.println("classes - Show classes and properties");
        System.err.println("statements - Show statements");
        System.err.println("delete  - Delete a model from the database");
        System.err.println();
        System.err.println(
                "The urn parameter specifies the model in the database and must be given for all commands.");
        System.err.println(
                "The file parameter is needed for import and export only.");
    }

    /**
     * Deletes a model in the database. Errors while executing the delete are
     * ignored.
     *
     * @param   urn   The model to be deleted.
     */
    public void deleteModel(String urn)
            throws SQLException {
        // Only errors from preparing the statement reach the caller. A failing delete is
        // swallowed, so saveModel and importDaml go on to insert.
        PreparedStatement pstmt = con.prepareStatement("delete from ontologies where urn = ?");
        pstmt.setString(1, urn);
        try {
            pstmt.executeUpdate();
        } catch (SQLException e) {
        }
    }

    /**
     * Imports a file into the database, replacing any model stored under the
     * same name.
     *
     * @param   filename   The file to load.
     * @param   urn   The model that shall store the file.
     */
    public void importDaml(String filename, String urn)
            throws SQLException, FileNotFoundException, IOException {
        // one transaction: if the file cannot be read or the insert fails, the stored model stays
        boolean autoCommit = con.getAutoCommit();
        con.setAutoCommit(false);
        try {
            deleteModel(urn);

            File f = new File(filename);
            // FileReader decodes the file with the platform default charset.
            BufferedReader br = new BufferedReader(new FileReader(f));

            PreparedStatement insert = con.prepareStatement("insert into ontologies values (?, ?)");
            insert.setString(1, urn);
            // The driver reads from the reader during executeUpdate, which is why it is closed
            // only afterwards.
            insert.setCharacterStream(2, br);
            insert.executeUpdate();
            br.close();
            con.commit();
        } finally {
            con.rollback(); // nothing is left to undo after the commit
            con.setAutoCommit(autoCommit);
        }
    }

    /**
     * Exports the DAML+OIL file from the database. If the model does not
     * exist, the file is left empty.
     *
     * @param   file   The file to write.
     * @param   urn   The model that shall be written.
     */
    public void exportDaml(String file, String urn)
            throws SQLException, IOException {
        PreparedStatement pstmt = con.prepareStatement("select body from ontologies where urn = ?");
        pstmt.setString(1, urn);
        ResultSet rs = pstmt.executeQuery();

        // The file is created or truncated before the row is checked, so an unknown urn leaves an
        // empty file. The body is written in the platform default charset.
        FileWriter fw = new FileWriter(file);

        if (rs.next()) {
            String ont = rs.getString(1);
            fw.write(ont, 0, ont.length());
        }
        fw.flush();
        fw.close();
    }

    /**
     * Show all classes and properties of the given model. If the model
     * does not exist, <code>modelNotFound()</code> will be called.
     *
     * @param      urn                The model to list.
     * @exception  java.lang.Exception
     */
    public void showClassesAndProperties(String urn)
            throws Exception {
        // Try to open the model and the corresponding DAML+OIL.
        openModel(urn);
        if (model == null) {
            modelNotFound(urn);
            return;
        }

        // Show all classes with URI.
        System.out.println("Classes:");

        Iterator iClasses = model.listClasses();
        OntClass c;

        while (iClasses.hasNext()) {
            c = (OntClass) iClasses.next();
            if (!c.isAnon()) {
                System.out.println(c.getLabel(null) + " --- "
                        + c.getURI());
                // Under each named class this prints the named classes it points to, then its
                // comments in any language, each indented.
                showStatementsForResource(c);
                Iterator it = c.listComments(null);
                while (it.hasNext()) {
                    Literal l = (Literal) it.next();
                    System.out.println("       " + l.getString());
                }
            }
        }

        // Append an empty line between the classes and the properties.
        System.out.println();

        // Show all properties.
        System.out.println("Properties:");

        Iterator iObjProp = model.listObjectProperties();
        OntProperty p;

        while (iObjProp.hasNext()) {
            p = (OntProperty) iObjProp.next();
            printProperty(p);
        }

        Iterator iDatProp = model.listDatatypeProperties();

        while (iDatProp.hasNext()) {
            p = (OntProperty) iDatProp.next();
            printProperty(p);
        }

        Iterator iOntProp = model.listOntProperties();

        while (iOntProp.hasNext()) {
            p = (OntProperty) iOntProp.next();
            printProperty(p);
        }
    }

    /**
     * Show all statements of the named graph.
     * If the model does not exist,
     * <code>modelNotFound()</code> will be called.
     *
     * @param      urn                The model to list
     */
    public void showStatements(String urn)
            throws Exception {
        // Try to open the model and the corresponding DAML+OIL.
        openModel(urn);
        if (model == null) {
            modelNotFound(urn);
            return;
        }

        StmtIterator si = model.listStatements();
        Statement s;

        while (si.hasNext()) {
            s = si.nextStatement();
            System.out.println(s.toString());
        }
    }

    // prints the named classes that appear as objects of statements about r
    public void showStatementsForResource(Resource r) {
        // Scans every statement in the model for each class, so the cost is classes times
        // statements. It uses this.model, so a model must already be open or set.
        StmtIterator si = model.listStatements();
        Statement s;

        while (si.hasNext()) {
            s = si.nextStatement();
            if (s.getSubject().equals(r)) {
                RDFNode n = s.getObject();
                // Literals, and resources that cannot be viewed as classes, are skipped.
                if (n.canAs(OntClass.class)) {
                    OntClass c2 = (OntClass) n.as(OntClass.class);
                    if (!c2.isAnon()) {
                        System.out.println("    " + c2.getLabel(null) + " --- "
                                + c2.getURI());
                    }
                }
            }
        }
    }

    /**
     * Print a property and its domain and range. Multiple classes are possible
     * for both domain and range. Multiple elements of the domain list and the
     * range list, respectively, are printed line by line.
     *
     * @param   p   The property.
     */
    static protected void printProperty(OntProperty p) {
        System.out.println(p.getLabel(null) + " --- " + p.getURI());

        Iterator iDomain = p.listDomain();
        OntResource r;

        // Parse the whole domain list.
        while (iDomain.hasNext()) {
            r = (OntResource) iDomain.next();
            System.out.println("Domain: " + r.getLabel(null) + " --- "
                    + r.getURI());
        }

        // Parse the whole range list.
        Iterator iRange = p.listRange();

        while (iRange.hasNext()) {
            r = (OntResource) iRange.next();
            System.out.println("Range:  " + r.getLabel(null) + " --- "
                    + r.getURI());
        }

        // Append an empty line behind each property.
        System.out.println();
    }

    /**
     * Shows all models in the database. The unique names of all models are
     * shown line by line.
     */
    public void showModels()
            throws SQLException {
        System.out.println("Models:");

        // Urns are listed in sorted order.
        java.sql.Statement stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery("select urn from ontologies order by urn");

        while (rs.next()) {
            System.out.println(rs.getString(1));
        }
    }

    /**
     * Informs the user that a model is not available in the database. Prints an
     * error message and a list of all models in the database.
     *
     * @param   urn   The unavailable model.
     */
    protected void modelNotFound(String urn)
            throws Exception {
        System.err.println();
        System.err.println("The model \"" + urn + "\"");
        System.err.println("does not exist in the database.");
        System.err.println("See the following list of models in the database.");
        System.err.println();
        showModels();
    }

    // checks whether subClass is a deeper (indirect) subClass of superClass
    public static boolean isIndirectSubClass(OntModel model, OntClass superClass, OntClass subClass) {
        // This also returns true for a direct subclass. Example: with A above B above C, (A, C) is
        // true through B, and (A, B) is true at once.
        return isIndirectSubClass(model, superClass, subClass, new HashSet());
    }

    // the same, but does not descend twice into a class (subclasses may form a cycle)
    private static boolean isIndirectSubClass(OntModel model, OntClass superClass, OntClass subClass, Set seen) {
        for (Iterator<OntClass> it1 = superClass.listSubClasses(); it1.hasNext();) {
            OntClass c = it1.next();
            if (c.equals(subClass)) {
                return true;
            }
            // seen.add returns false for a class already visited, which stops cycles. The starting
            // class is not in seen, so a cycle back to it is walked once more before stopping.
            if (seen.add(c) && isIndirectSubClass(model, c, subClass, seen)) {
                return true;
            }
        }
        return false;
    }

    // checks whether superClass is a deeper (indirect) superClass of subClass
    public static boolean isIndirectSuperClass(OntModel model, OntClass subClass, OntClass superClass) {
        return isIndirectSuperClass(model, subClass, superClass, new HashSet());
    }

    // the same, but does not ascend twice into a class (superclasses may form a cycle)
    private static boolean isIndirectSuperClass(OntModel model, OntClass subClass, OntClass superClass, Set seen) {
        for (Iterator<OntClass> it1 = subClass.listSuperClasses(); it1.hasNext();) {
            OntClass c = it1.next();
            if (c.equals(superClass)) {
                return true;
            }
            if (seen.add(c) && isIndirectSuperClass(model, c, superClass, seen)) {
                return true;
            }
        }
        return false;
    }

    // checks whether a shares a direct parent with b
    public static boolean isSibling(OntModel model, OntClass a, OntClass b) {
        // Only direct links are followed. A class with no direct superclass has no siblings, and a
        // class is its own sibling whenever it has a direct parent.
        for (Iterator<OntClass> it1 = a.listSuperClasses(true); it1.hasNext();) {
            OntClass p = it1.next();
            for (Iterator<OntClass> it2 = p.listSubClasses(true); it2.hasNext();) {
                OntClass c = it2.next();
                if (c.equals(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    // checks whether nephew lies somewhere below a direct parent of uncle
    public static boolean isNephew(OntModel model, OntClass uncle, OntClass nephew) {
        // Everything below a direct parent counts, siblings included. Example: with P above U and
        // S, and S above N, both (U, N) and (U, S) are true.
        for (Iterator<OntClass> it1 = uncle.listSuperClasses(true); it1.hasNext();) {
            OntClass grandfather = it1.next();
            if (isIndirectSubClass(model, grandfather, nephew)) {
                return true;
            }
        }
        return false;
    }

    // a class is top level if it has no named direct superclass other than itself
    public static boolean isTopLevelClass(OntModel model, OntClass c) {
        // Anonymous superclasses such as restrictions are ignored, and a class listed as its own
        // superclass still counts as top level.
        Iterator<OntClass> sup = c.listSuperClasses(true);
        OntClass s;
        while (sup.hasNext()) {
            s = sup.next();
            if (s.isAnon()) {
                continue;
            }
            if (!s.equals(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lets saveModel store a model that was built elsewhere rather than opened.
     */
    public void setModel(OntModel model) {
        this.model = model;
    }
}
