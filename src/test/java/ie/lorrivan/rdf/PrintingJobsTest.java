/*
 * Calls the 1:1 mappers, the printing mappers, the file persistence manager and the reader jobs
 * through Jobs.main and checks their output files or printed text. A and B here lack the trailing
 * '#', so the expectations append it.
 */
package ie.lorrivan.rdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The 1:1 mappers, the printing mappers, the file manager and the readers. */
public class PrintingJobsTest {
	static final String A = "http://example.org/a", B = "http://example.org/b";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void oneToOneIntrinsicMapperWritesTheOutputFile() throws Exception {
		File out = new File(tmp.getRoot(), "out.rdf");
		// Arguments are the two ontologies, their URIs, a threshold, the output file, a name and a
		// URI that replace those of the second ontology in the output.
		Jobs.main(OneToOneIntrinsicMapper.class, Jobs.path("a.owl"), Jobs.path("b.owl"), A, B, "0.5", out.getPath(),
				"nameB", "http://example.org/renamed");
		String s = Jobs.read(out);
		assertTrue(s.contains(Jobs.cell(A + "#Person", "http://example.org/renamed#Persons")));
		assertTrue(s.contains("<onto2>nameB</onto2>"));
	}

	@Test
	public void oneToOneMapperWithoutDomainsWritesTwentyFilesInPlotMode() throws Exception {
		String base = new File(tmp.getRoot(), "o").getPath();
		// In plot mode base is a file prefix: the job writes base plus a number plus .rdf, 20
		// files in the root.
		Jobs.main(OneToOneMapperWithoutDomains.class, Jobs.path("a.owl"), Jobs.path("b.owl"), A, B, "plot", base);
		assertEquals(20, tmp.getRoot().list().length);
		assertTrue(Jobs.read(new File(base + "0.rdf")).contains(Jobs.cell(A + "#Student", B + "#Students")));
	}

	@Test
	public void mappersPrintTheirAlignment() throws Exception {
		Class[] mappers = { IntrinsicMapper.class, BidirectionalMapper.class, IterativeEnsembleMapper.class };
		for (int n = 0; n < mappers.length; n++) {
			String out = Jobs.main(mappers[n], Jobs.path("a.owl"), Jobs.path("b.owl"));
			// With only two paths given, the b entity prints with null in place of its namespace.
			assertTrue(mappers[n].getName(), out.contains(Jobs.cell(A + "#Person", "null#Persons")));
		}
	}

	@Test
	public void filePersistenceManagerListsClassesAndProperties() throws Exception {
		String out = Jobs.main(JenaFilePersistenceManager.class, "classes", Jobs.path("a.owl"));
		assertTrue(out.contains("person --- " + A + "#Person"));
		// Each property line is followed by its domain and range; "Range:" has two spaces after
		// it.
		assertTrue(out.contains("null --- " + A + "#drives\nDomain: person --- " + A + "#Person\nRange:  null --- " + A + "#Automobile"));
		// The delete command prints only this line.
		assertEquals("method disabled\n", Jobs.main(JenaFilePersistenceManager.class, "delete", "urn:x"));
	}

	@Test
	public void readersPrintClassesHeadersStatementsAndTriples() throws Exception {
		assertTrue(Jobs.main(JenaOntTest.class, Jobs.path("a.daml")).contains("wine --- http://example.org/d#Wine"));
		// JenaOntologyTest prints the ontology URI of a.owl and nothing else.
		assertEquals(A + "\n", Jobs.main(JenaOntologyTest.class, Jobs.path("a.owl")));
		assertTrue(Jobs.main(JenaStatementTest.class, Jobs.path("a.owl"))
				.contains("Student -- http://www.w3.org/2000/01/rdf-schema#subClassOf -- " + A + "#Person"));
		assertTrue(Jobs.main(JenaTest.class, Jobs.path("a.owl"))
				.contains("Student                    subClassOf   Person\n"));
	}
}
