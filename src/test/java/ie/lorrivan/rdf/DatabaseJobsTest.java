/*
 * Runs the Jena persistence jobs, the class-hierarchy checks and the OWL-S export against the
 * databases that assam.ini names, and checks the text the jobs print or the files they write.
 * Jobs.main calls a job's main in this JVM and returns its captured output, while Jobs.run starts
 * a separate JVM in a chosen working folder. The two import tests that store models under urn:test
 * names delete them again at the end, so the next run starts from the same model list. The export
 * test empties and refills three tables of the assam database before it runs OWLWriter.
 */
package ie.lorrivan.rdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import ie.lorrivan.database.Assam;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Jena stores and the OWL-S export, against the MariaDB that assam.ini names (run from the project root). */
public class DatabaseJobsTest {
	/**
	 * Namespace of the classes and properties in a.owl, as the expected URIs in the output show.
	 */
	static final String A = "http://example.org/a#";

	/**
	 * Gives each test a fresh folder for exported files, copies and working folders; JUnit removes
	 * it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Import, listing, export and deletion run as separate job calls, so each step reads from the
	 * database and not from state left in memory by the previous call.
	 */
	@Test
	public void persistenceManagerKeepsOntologiesAsText() throws Exception {
		Class j = JenaPersistenceManager.class;
		File out = tmp.newFile("out.owl");
		// The import job takes the model name first and the file path second.
		Jobs.main(j, "import", "urn:test:a", Jobs.path("a.owl"));
		// The surrounding newlines make the name match a whole line of the listing, not the prefix
		// of a longer model name.
		assertTrue(Jobs.main(j, "models").contains("\nurn:test:a\n"));
		// Class lines are written as "text --- URI"; the text comes from the >person< text in
		// a.owl, as the accented copy below shows when it changes.
		assertTrue(Jobs.main(j, "classes", "urn:test:a").contains("person --- " + A + "Person"));
		// Statements print as [subject, predicate, object].
		assertTrue(Jobs.main(j, "statements", "urn:test:a").contains("[" + A + "Student, http://www.w3.org/2000/01/rdf-schema#subClassOf, " + A + "Person]"));
		Jobs.main(j, "export", "urn:test:a", out.getPath());
		// Equality with the source file after UTF-8 decoding expects the stored ontology to come
		// back exactly as it was imported.
		assertEquals(Jobs.read(new File(Jobs.path("a.owl"))), Jobs.read(out));
		// a file that cannot be read replaces nothing
		Jobs.run(new File("."), "JenaPersistenceManager", "import", "urn:test:a", new File(tmp.getRoot(), "missing.owl").getPath());
		// The failed import above ran in its own JVM, and the model imported earlier must still be
		// listed after it.
		assertTrue(Jobs.main(j, "models").contains("\nurn:test:a\n"));
		Jobs.main(j, "delete", "urn:test:a");
		// Without newlines around it, no line of the listing may mention the deleted name at all.
		assertFalse(Jobs.main(j, "models").contains("urn:test:a"));
		// Asking for the classes of an unknown model prints this two-line notice rather than
		// failing.
		assertTrue(Jobs.main(j, "classes", "urn:test:a").contains("The model \"urn:test:a\"\ndoes not exist in the database."));

		// characters beyond ASCII, and an empty file
		File accents = tmp.newFile("accents.owl");
		// The copy differs from a.owl only in the label text, which gains é and è and is written
		// as UTF-8, so both import and export have to keep characters beyond ASCII.
		Files.write(accents.toPath(), Jobs.read(new File(Jobs.path("a.owl"))).replace(">person<", ">Person \u00e9l\u00e8ve<").getBytes("UTF-8"));
		Jobs.main(j, "import", "urn:test:utf8", accents.getPath());
		assertTrue(Jobs.main(j, "classes", "urn:test:utf8").contains("Person \u00e9l\u00e8ve --- " + A + "Person"));
		Jobs.main(j, "export", "urn:test:utf8", out.getPath());
		// The exported file must equal the accented copy byte for byte once decoded.
		assertEquals(Jobs.read(accents), Jobs.read(out));
		// newFile creates a file of zero bytes; importing it must still create a listed model.
		Jobs.main(j, "import", "urn:test:empty", tmp.newFile("empty.owl").getPath());
		assertTrue(Jobs.main(j, "models").contains("\nurn:test:empty\n"));
		// Both extra models are removed so that later runs see the same listing.
		Jobs.main(j, "delete", "urn:test:utf8");
		Jobs.main(j, "delete", "urn:test:empty");
	}

	/**
	 * Builds the hierarchy a <- b <- c and a <- d; in isIndirectSubClass the ancestor is the
	 * second argument and the descendant the third, and isIndirectSuperClass takes them the other
	 * way round.
	 */
	@Test
	public void persistenceManagerChecksTheClassHierarchy() {
		// OWL_MEM has no reasoner, so only the superClass links added below exist in the model.
		OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		OntClass a = m.createClass("urn:a"), b = m.createClass("urn:b"), c = m.createClass("urn:c"), d = m.createClass("urn:d");
		b.addSuperClass(a);
		c.addSuperClass(b);
		d.addSuperClass(a);
		// c reaches a in two steps, through b.
		assertTrue(JenaPersistenceManager.isIndirectSubClass(m, a, c));
		// b and d only share the parent a; neither lies below the other.
		assertFalse(JenaPersistenceManager.isIndirectSubClass(m, b, d));
		assertTrue(JenaPersistenceManager.isIndirectSuperClass(m, c, a));
		assertFalse(JenaPersistenceManager.isIndirectSuperClass(m, d, b));
		// b and d are both direct subclasses of a.
		assertTrue(JenaPersistenceManager.isSibling(m, b, d));
		// c is b's child, not its sibling.
		assertFalse(JenaPersistenceManager.isSibling(m, b, c));
		// c is a child of b, which shares the parent a with d.
		assertTrue(JenaPersistenceManager.isNephew(m, d, c));
		assertFalse(JenaPersistenceManager.isNephew(m, b, a));
		// a has no superclass; b has a.
		assertTrue(JenaPersistenceManager.isTopLevelClass(m, a));
		assertFalse(JenaPersistenceManager.isTopLevelClass(m, b));
		// two classes that are subclasses of each other, and one that is its own superclass
		OntClass e = m.createClass("urn:e"), f = m.createClass("urn:f");
		e.addSuperClass(f);
		f.addSuperClass(e);
		c.addSuperClass(c);
		// The walk up from a through its superclasses must end although e and f form a loop, and
		// the answer is false since the loop never reaches a.
		assertFalse(JenaPersistenceManager.isIndirectSubClass(m, e, a));
		assertFalse(JenaPersistenceManager.isIndirectSuperClass(m, e, a));
		// c's link to itself must not put c below d.
		assertFalse(JenaPersistenceManager.isIndirectSubClass(m, c, d));
		// The self-loop on c must not stop the search from reaching a through b.
		assertTrue(JenaPersistenceManager.isIndirectSuperClass(m, c, a));
	}

	/**
	 * Same job commands as the text store above, but the export is checked as a model rather than
	 * as text.
	 */
	@Test
	public void dbPersistenceManagerUsesJenasStore() throws Exception {
		Class j = JenaDBPersistenceManager.class;
		File out = tmp.newFile("out.owl");
		Jobs.main(j, "import", "urn:test:b", Jobs.path("b.owl"));
		assertTrue(Jobs.main(j, "models").contains("\nurn:test:b\n"));
		// Persons is listed with null in front of ---, where a.owl's classes show their text.
		assertTrue(Jobs.main(j, "classes", "urn:test:b").contains("null --- http://example.org/b#Persons"));
		Jobs.main(j, "export", "urn:test:b", out.getPath());
		OntModel exported = RulesTest.load(out.getPath());
		// The subclass link between Students and Persons must survive the import and export.
		assertTrue(exported.getOntClass("http://example.org/b#Students").hasSuperClass(exported.getOntClass("http://example.org/b#Persons")));
		Jobs.main(j, "delete", "urn:test:b");
		assertFalse(Jobs.main(j, "models").contains("urn:test:b"));
	}

	/**
	 * With a file argument the job prints "Loading ontology..." and then the classes and
	 * properties; with only the model name it lists from the database.
	 */
	@Test
	public void persistenceTestLoadsOnceAndListsAgain() throws Exception {
		String loaded = Jobs.main(JenaPersistenceTest.class, "urn:test:d", Jobs.path("a.daml"));
		assertTrue(loaded.contains("Loading ontology...") && loaded.contains("wine --- http://example.org/d#Wine"));
		// the file has datatype properties only
		assertTrue(loaded.contains("Properties:\nnull --- http://example.org/d#vintage\n"));
		// The second call passes only the name and must not load again.
		String again = Jobs.main(JenaPersistenceTest.class, "urn:test:d");
		assertFalse(again.contains("Loading ontology..."));
		// RedWine comes back from the stored model, with null in front of ---.
		assertTrue(again.contains("null --- http://example.org/d#RedWine"));
	}

	/**
	 * Deletes every row of an_docparts, onto_annotation and wsdl in the assam database and inserts
	 * one annotated service, did 1, and one without annotation, did 20.
	 */
	@Test
	public void owlWriterExportsAnAnnotatedService() throws Exception {
		Connection con = new Assam().getConnection();
		Statement st = con.createStatement();
		st.executeUpdate("delete from an_docparts");
		st.executeUpdate("delete from onto_annotation");
		st.executeUpdate("delete from wsdl");
		// Quoted XML Schema namespace, used as xmltypens of the simple-typed parts.
		String x = "'http://www.w3.org/2001/XMLSchema'";
		// The parts form a tree through parent, starting at did 1; type_did links a part to the
		// row of its complex type (13 to 11, 8 to 9, 12 to 14); the rows are not in did order, and
		// 12 hangs below 9, giving a complex type nested inside another.
		st.executeUpdate("insert into an_docparts (did, parent, type, title, titlens, text, ref, xmltype, xmltypens, type_did) values "
				+ "(1, null, 1, 'Weather Service', null, 'Tells the weather & the <wind>', 'urn:wsdl:weather', null, null, null),"
				+ "(2, 1, 2, 'definitions', null, null, null, null, null, null),"
				+ "(3, 2, 3, 'WeatherPort', null, null, null, null, null, null),"
				+ "(4, 3, 4, 'getWeather', null, null, null, null, null, null),"
				+ "(5, 4, 7, 'getWeatherRequest', null, null, null, null, null, null),"
				+ "(6, 5, 8, 'city', null, null, null, 'string', " + x + ", null),"
				+ "(13, 5, 8, 'where', null, null, null, 'Place', 'urn:weather', 11),"
				+ "(11, 2, 11, 'Place', null, null, null, 'Place', 'urn:weather', null),"
				+ "(16, 11, 12, 'town', 'urn:weather', null, null, 'string', " + x + ", null),"
				+ "(12, 9, 12, 'wind', 'urn:weather', null, null, 'Wind', 'urn:weather', 14),"
				+ "(14, 2, 11, 'Wind', null, null, null, 'Wind', 'urn:weather', null),"
				+ "(15, 14, 12, 'speed', 'urn:weather', null, null, 'float', " + x + ", null),"
				+ "(20, null, 1, 'Unannotated Service', null, null, 'urn:wsdl:none', null, null, null),"
				+ "(7, 4, 6, 'getWeatherResponse', null, null, null, null, null, null),"
				+ "(8, 7, 8, 'report', null, null, null, 'WeatherReport', 'urn:weather', 9),"
				+ "(9, 2, 11, 'WeatherReport', null, null, null, 'WeatherReport', 'urn:weather', null),"
				+ "(10, 9, 12, 'temperature', 'urn:weather', null, null, 'float', " + x + ", null)");
		// Each annotation row carries a did and the concept URI attached to that part; did 20 has
		// none.
		st.executeUpdate("insert into onto_annotation values (0, 1, 'http://onto.example/s#Weather'),"
				+ "(0, 4, 'http://onto.example/o#GetWeather'), (0, 6, 'http://onto.example/c#City'),"
				+ "(0, 8, 'http://onto.example/c#Report'), (0, 9, 'http://onto.example/c#Report'),"
				+ "(0, 13, 'http://onto.example/c#Place'), (0, 11, 'http://onto.example/c#Place'), (0, 16, 'http://onto.example/c#Town'),"
				+ "(0, 12, 'http://onto.example/c#Wind'), (0, 14, 'http://onto.example/c#Wind'), (0, 15, 'http://onto.example/c#Speed'),"
				+ "(0, 10, 'http://onto.example/c#Temperature')");
		// Keyed by the ref of did 1; its text must come back unchanged as weather.wsdl.
		st.executeUpdate("insert into wsdl values ('urn:wsdl:weather', '<definitions name=\"Weather\"/>')");

		// did name uri: the files go into the working folder, which holds assam.ini
		File dir = tmp.newFolder();
		// Database reads assam.ini from the working folder, so the job started in dir needs its
		// own copy.
		Files.copy(new File("assam.ini").toPath(), new File(dir, "assam.ini").toPath());
		// Arguments are the did, the name used in the file names, and a base URI.
		Jobs.run(dir, "OWLWriter", "1", "weather", "http://owl.example/");
		assertTrue(Jobs.read(new File(dir, "weather_Service.owl")).contains("<service:Service rdf:ID=\"Service_weather\">"));
		String process = Jobs.read(new File(dir, "weather_Process.owl"));
		// Process elements are identified by part title and did, for example getWeather_4.
		assertTrue(process.contains("<process:AtomicProcess rdf:ID=\"getWeather_4\">"));
		assertTrue(process.contains("<process:Input rdf:ID=\"city_6\">"));
		assertTrue(process.contains("<process:ConditionalOutput rdf:ID=\"report_8\">"));
		// complex parameters are the classes of the concepts file
		assertTrue(process.contains("<process:parameterType rdf:resource=\"&the_concepts;#Place_11\"/>"));
		assertTrue(process.contains("<process:parameterType rdf:resource=\"&the_concepts;#WeatherReport_9\"/>"));
		File profile = new File(dir, "weather_Profile.owl");
		assertTrue(Jobs.read(profile).contains("<profile:serviceName>Weather_Service</profile:serviceName>"));
		// The DOM parser throws if the file is not well-formed, which would happen if the & and
		// <wind> of did 1's text were written raw.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(profile); // the description is escaped
		String grounding = Jobs.read(new File(dir, "weather_Grounding.owl"));
		// Grounding names use the same title_did form as the process file.
		assertTrue(grounding.contains("WSDLGrounding_getWeather_4"));
		assertTrue(grounding.contains("<xsd:anyURI rdf:value=\"&the_wsdl;#getWeather\"/>"));
		assertTrue(grounding.contains("<xsd:anyURI rdf:value=\"&the_wsdl;#getWeatherResponse\"/>"));
		assertTrue(grounding.contains("<grounding:owlsParameter rdf:resource=\"&the_process;#city_6\"/>"));
		// the XSLT of the complex input and of the nested complex output
		assertTrue(grounding.contains("<ws:town xsi:type=\"xsd:string\"><xsl:value-of select=\"rdf:RDF/the_concepts:Place/the_concepts:town\"/>"));
		// No element or attribute named xsl:match or xsl:select may appear anywhere in the
		// grounding.
		assertFalse(grounding.contains("xsl:match") || grounding.contains("xsl:select"));
		// The path follows report (8) to its type WeatherReport (9), then wind (12) to its type
		// Wind (14), then speed (15).
		assertTrue(grounding.contains("<the_concepts:speed><xsl:value-of select=\"report_8/wind/speed\"/>"));
		assertEquals("<definitions name=\"Weather\"/>", Jobs.read(new File(dir, "weather.wsdl")));
		// Complex types become classes of the concepts file, again named title_did.
		assertTrue(Jobs.read(new File(dir, "weather_Concepts.owl")).contains("<owl:Class rdf:ID=\"WeatherReport_9\">"));

		// a service without annotation is not found: no files for it
		File all = tmp.newFolder();
		// Runs in this JVM, so assam.ini is read from the test's working folder, the project root;
		// output goes into the folder given.
		Jobs.main(OWLWriter.class, "all", all.getPath());
		// Six files, matching the six a single-service run writes for did 1, leave no room for
		// files of did 20.
		assertEquals(6, all.list().length);
		// In this mode the file names start with the did and the title, with the space replaced by
		// an underscore.
		assertTrue(Jobs.read(new File(all, "1_Weather_Service_Process.owl")).contains("http://owl-export.example/1_Weather_Service_Process.owl"));
	}
}
