/*
 * Runs the mapping jobs on the small ontologies in src/test/resources and checks that expected
 * alignment cells, built by Jobs.cell, appear in what they write. Jobs that write into their
 * working folder run in a separate JVM started in a temporary folder, while Performer and
 * AmsterdamPerformer take a root folder and run in this JVM. benchmark builds the numbered folder
 * layout that both performers read.
 */
package ie.lorrivan.rdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The mapping jobs: Mapper, BackgroundKnowledgeMapper, Performer, AmsterdamPerformer. */
public class MapperJobsTest {
	/**
	 * Namespaces of a.owl and b.owl; cells show the entity of the first ontology passed first.
	 */
	static final String A = "http://example.org/a#", B = "http://example.org/b#";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Arguments are the two ontologies, two names and either a threshold or plot.
	 */
	@Test
	public void mapperWritesOneFileInThresholdModeAndTwentyInPlotMode() throws Exception {
		File dir = tmp.newFolder();
		// With a threshold the job writes dublin1 and dublin2 into its working folder.
		Jobs.run(dir, "Mapper", Jobs.path("a.owl"), Jobs.path("b.owl"), "x", "y", "0.6");
		String dublin1 = Jobs.read(new File(dir, "dublin1"));
		assertTrue(dublin1.contains(Jobs.cell(A + "Person", B + "Persons")));
		assertTrue(Jobs.read(new File(dir, "dublin2")).contains(Jobs.cell(A + "Student", B + "Students")));
		// drives - driving scores 0.57: written at threshold 0 (below), left out at 0.6
		assertFalse(dublin1.contains(A + "drives"));

		File plot = tmp.newFolder();
		Jobs.run(plot, "Mapper", Jobs.path("a.owl"), Jobs.path("b.owl"), "x", "y", "plot");
		// In plot mode the folder holds 40 files after one run.
		assertEquals(40, plot.list().length);
		assertTrue(Jobs.read(new File(plot, "dublin10.rdf")).contains(Jobs.cell(A + "drives", B + "driving")));
		assertTrue(Jobs.read(new File(plot, "dublin295.rdf")).contains("<map>"));
	}

	@Test
	public void backgroundKnowledgeConnectsWhatTheNamesDoNot() throws Exception {
		File dir = tmp.newFolder();
		// Arguments are the two ontologies, the background ontology and its alignment, three
		// names, the threshold and the output file, which lands in the working folder.
		Jobs.run(dir, "BackgroundKnowledgeMapper", Jobs.path("a.owl"), Jobs.path("b.owl"), Jobs.path("bg.owl"),
				Jobs.path("bg-align.rdf"), "x", "y", "z", "0.4", "out.rdf");
		String out = Jobs.read(new File(dir, "out.rdf"));
		assertTrue(out.contains(Jobs.cell(B + "Car", A + "Automobile")));
		assertTrue(out.contains(Jobs.cell(B + "Persons", A + "Person")));
		// driving - drives scores 0.29 after the inner rounds; the job's outer round lifts it above 0.4
		assertTrue(out.contains(Jobs.cell(B + "driving", A + "drives")));
	}

	/**
	 * perform is called directly with the loop variable as the tenth argument, so the first call
	 * passes 0 and the second 1, each writing its own file.
	 */
	@Test
	public void mapperOuterRoundsWorkOnTheInnerResult() throws Exception {
		File dir = tmp.newFolder();
		String[] outputs = { dir + "/inner", dir + "/outer" };
		for (int outer = 0; outer < 2; outer++)
			Mapper.perform(Jobs.path("b.owl"), Jobs.path("a.owl"), "x", "y", 0.0, false, outputs[outer], Mapper.HUNGARIAN_MODE, 1, outer,
					false, 0.0, 1.0, true);
		String inner = Jobs.read(new File(outputs[0])), outer = Jobs.read(new File(outputs[1]));
		assertFalse(inner.equals(outer));
		assertTrue(outer.contains(Jobs.cell(B + "Persons", A + "Person")));
		assertTrue(outer.contains(Jobs.cell(B + "driving", A + "drives")));
	}

	/** 101 is the reference, 304 the background with its reference alignment. */
	private File benchmark() throws Exception {
		// Each numbered folder gets an ontology copied as onto.rdf: 101 gets b.owl, 201 a.owl and
		// 304 bg.owl.
		File root = tmp.newFolder();
		String[][] files = { { "101", "b.owl" }, { "201", "a.owl" }, { "304", "bg.owl" } };
		for (int n = 0; n < files.length; n++) {
			File dir = new File(root, files[n][0]);
			dir.mkdir();
			Files.copy(new File(Jobs.RES + files[n][1]).toPath(), new File(dir, "onto.rdf").toPath());
		}
		// Only 304 gets a refalign.rdf, a copy of the background alignment.
		Files.copy(new File(Jobs.RES + "bg-align.rdf").toPath(), new File(root, "304/refalign.rdf").toPath());
		return root;
	}

	@Test
	public void performerMapsTheReferenceToEveryFolder() throws Exception {
		File root = benchmark();
		Jobs.main(Performer.class, root.getPath());
		String[] dirs = { "101", "201", "304" };
		String[] runs = { "dublin2", "dublin2e", "dublin3", "dublin3e" };
		for (int d = 0; d < dirs.length; d++)
			for (int r = 0; r < runs.length; r++)
				assertTrue(dirs[d] + "/" + runs[r], new File(root, dirs[d] + "/" + runs[r] + "95.rdf").exists());
		// 101 holds b.owl, so its Persons comes first in the cell.
		assertTrue(Jobs.read(new File(root, "201/dublin20.rdf")).contains(Jobs.cell(B + "Persons", A + "Person")));
	}

	@Test
	public void amsterdamPerformerUsesTheBackgroundFolder() throws Exception {
		File root = benchmark();
		Jobs.main(AmsterdamPerformer.class, root.getPath());
		String[] dirs = { "101", "201", "304" };
		for (int d = 0; d < dirs.length; d++) {
			assertTrue(new File(root, dirs[d] + "/amsterdam195.rdf").exists());
			assertTrue(new File(root, dirs[d] + "/amsterdam2e95.rdf").exists());
		}
		// Car and Automobile share no name; the cell comes from the background in 304.
		assertTrue(Jobs.read(new File(root, "201/amsterdam10.rdf")).contains(Jobs.cell(B + "Car", A + "Automobile")));
	}
}
