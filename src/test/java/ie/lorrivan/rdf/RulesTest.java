/*
 * Tests the mappers and combination rules on hand-set scores and small in-memory models, checking
 * both the chosen targets and their scores. Fixed replaces a mapper's distribution with preset
 * sorted sets, so any mapper built on it reads exactly the scores a test gives. set builds such a
 * set from target and score pairs, and score reads one target's score back out of it. The classes
 * a1 to a3 and b1, b2 live in one static model shared by the tests.
 */
package ie.lorrivan.rdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.wcohen.ss.ScaledLevenstein;

import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.junit.Test;

/** The rules the mappers rest on. */
public class RulesTest {
	/**
	 * Tolerance for comparing sums and quotients of doubles.
	 */
	static final double E = 1e-9;

	/** A mapper with given distributions. */
	static class Fixed extends Mapper {
		/**
		 * Maps each source resource to the SortedSet built by set.
		 */
		Map dist = new HashMap();

		/** put(a, b1, s1, b2, s2, ...) */
		Fixed put(OntResource a, Object... scores) {
			dist.put(a, set(a, scores));
			// Also registers a in the inherited resources_in_a, so the mappers built on top see it
			// as a source; put with no scores gives it an empty set.
			resources_in_a.add(a);
			return this;
		}

		public SortedSet distribution(OntResource r) {
			// A resource never passed to put yields null.
			return (SortedSet) dist.get(r);
		}
	}

	/**
	 * Arguments alternate target and Double; each pair becomes a SimilarResources from a, and a
	 * score given as an Integer would fail the cast.
	 */
	static SortedSet set(OntResource a, Object... scores) {
		SortedSet s = new TreeSet();
		for (int n = 0; n < scores.length; n += 2)
			s.add(new SimilarResources(a, (OntResource) scores[n], ((Double) scores[n + 1]).doubleValue()));
		return s;
	}

	/**
	 * Linear search by target; -1 marks a missing target, distinct from a score of 0.
	 */
	static double score(SortedSet s, OntResource b) {
		for (Iterator it = s.iterator(); it.hasNext();) {
			SimilarResources sr = (SimilarResources) it.next();
			if (sr.getRes_b().equals(b)) return sr.getSimilarity();
		}
		return -1;
	}

	/**
	 * Reads the file with an empty base URI into a model without a reasoner.
	 */
	static OntModel load(String file) throws Exception {
		OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		m.read(new FileInputStream(file), "");
		return m;
	}

	static OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
	static OntClass a1 = m.createClass("urn:a1"), a2 = m.createClass("urn:a2"), a3 = m.createClass("urn:a3");
	static OntClass b1 = m.createClass("urn:b1"), b2 = m.createClass("urn:b2");

	@Test
	public void hungarianMapperFindsTheBestTotalWhereTheBestFirstDoesNot() {
		// a1 -> b1 first (0.9) would leave a2 -> b2 (0.1): 1.0; the best total is a1 -> b2, a2 -> b1: 1.6
		Fixed forward = new Fixed().put(a1, b1, 0.9, b2, 0.8).put(a2, b1, 0.8, b2, 0.1);
		// b1 scores a2 at 0.05 and b2 has an empty set.
		Fixed backward = new Fixed().put(b1, a2, 0.05).put(b2);
		Mapper[] both = { new HungarianMapper(forward, backward), new HungarianMapper(forward, 2) };
		for (int n = 0; n < both.length; n++) {
			assertSame(b2, both[n].map(a1));
			assertSame(b1, both[n].map(a2));
			// The backward side has no score for a1 from b2, so both constructors give 0.8.
			assertEquals(0.8, both[n].scoreForMap(a1), E);
		}
		// the second constructor has no backward scores to add
		assertEquals(0.85, both[0].scoreForMap(a2), E);
		assertEquals(0.8, both[1].scoreForMap(a2), E);
	}

	@Test
	public void galeShapleyMapperLetsTheTargetChooseBetweenTwoCandidates() {
		// a1 and a2 both propose to b1 first; b1 ranks a2 at 0.9 above a1 at 0.4 and keeps a2, and
		// later prefers a2 to a3 (0.1).
		Fixed men = new Fixed().put(a1, b1, 0.9, b2, 0.5).put(a2, b1, 0.8, b2, 0.3).put(a3, b1, 0.7);
		Fixed women = new Fixed().put(b1, a2, 0.9, a1, 0.4, a3, 0.1).put(b2, a1, 0.7, a2, 0.2);
		GaleShapleyMapper g = new GaleShapleyMapper(men, women);
		assertSame(b1, g.map(a2));
		// a1 is rejected by b1 and engaged to b2, which takes over a1's top score
		assertSame(b2, g.map(a1));
		assertEquals(0.9, g.scoreForMap(a1), E);
		// a3 is rejected by its only candidate: it stays unmapped
		assertNull(g.map(a3));
	}

	@Test
	public void oneToOneMapperGivesTheConflictToTheHigherScore() {
		// a1 and a2 both want b1; a1's 0.9 beats a2's 0.8.
		Fixed base = new Fixed().put(a1, b1, 0.9, b2, 0.2).put(a2, b1, 0.8, b2, 0.7).put(a3, b1, 0.6);
		OneToOneMapper o = new OneToOneMapper(base);
		assertSame(b1, o.map(a1));
		// a2 loses b1 and moves on to b2, with the score of its first choice
		assertSame(b2, o.map(a2));
		assertEquals(0.8, o.scoreForMap(a2), E);
		// a3 has nothing left: it is dropped
		assertFalse(o.getResources_in_a().contains(a3));
		assertNull(o.map(a3));
	}

	@Test
	public void combinationRulesTakeTheMaximumOrTheMean() {
		OntClass b3 = m.createClass("urn:b3");
		SortedSet intrinsic = set(a1, b1, 0.6, b2, 0.4);
		// Two extrinsic sets: the first scores b1 and b3, the second only b2.
		java.util.List extrinsic = Arrays.asList(new SortedSet[] { set(a1, b1, 0.2, b3, 0.5), set(a1, b2, 0.9) });

		// The 0.5 weighs the intrinsic scores before the maximum is taken.
		SortedSet max = new MaxCombinationRule(0.5).combine(intrinsic, extrinsic);
		assertEquals(0.3, score(max, b1), E); // 0.6 * 0.5 beats 0.2
		// b2: 0.4 times 0.5 gives 0.2, beaten by 0.9.
		assertEquals(0.9, score(max, b2), E);
		assertEquals(0.5, score(max, b3), E);

		SortedSet mean = new SimpleCombinationRule().combine(intrinsic, extrinsic);
		// The mean divides by three sets, one intrinsic and two extrinsic, and a target missing
		// from a set counts as 0: (0.6 + 0.2) / 3.
		assertEquals(0.8 / 3, score(mean, b1), E);
		// (0.4 + 0 + 0.9) / 3.
		assertEquals(1.3 / 3, score(mean, b2), E);
		SortedSet weighted = new SimpleCombinationRule(2.0).combine(intrinsic, extrinsic, 4.0);
		// With the weights 2.0 and 4.0 the test expects b3, scored 0.5 only by the first extrinsic
		// set, at half that score.
		assertEquals(0.5 * 0.5, score(weighted, b3), E);

		// without extrinsic results the intrinsic ones stand; without intrinsic ones there is nothing
		assertSame(intrinsic, new SimpleCombinationRule().combine(intrinsic, Collections.EMPTY_LIST));
		assertSame(intrinsic, new MaxCombinationRule().combine(intrinsic, Collections.EMPTY_LIST));
		assertTrue(new MaxCombinationRule().combine(null, extrinsic).isEmpty());
		assertTrue(new SimpleCombinationRule().combine(new TreeSet(), extrinsic).isEmpty());
	}

	@Test
	public void intrinsicMapperKeepsEqualScoresAndComparesInstanceValues() throws Exception {
		OntModel a = load(Jobs.path("a.owl")), b = load(Jobs.path("b.owl"));
		// Automobile scores 0 against each of Persons, Students and Car: all three stay candidates
		IntrinsicMapper names = new IntrinsicMapper(a, b, new ScaledLevenstein());
		// Size 3 shows three targets with the same score are kept as separate entries of the
		// sorted set.
		assertEquals(3, names.distribution(a.getOntClass(PrintingJobsTest.A + "#Automobile")).size());

		// names that share nothing, instances with the same property values on both sides
		OntModel ma = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		OntClass xa = ma.createClass("urn:a#Xa");
		DatatypeProperty colour = ma.createDatatypeProperty("urn:a#colour");
		colour.addDomain(xa);
		xa.createIndividual("urn:a#i").addProperty(colour, "crimson velvet");
		OntModel mb = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		OntClass yb = mb.createClass("urn:b#Yb");
		DatatypeProperty hue = mb.createDatatypeProperty("urn:b#hue");
		hue.addDomain(yb);
		yb.createIndividual("urn:b#j").addProperty(hue, "crimson velvet");
		// Neither the class names nor the property names match, so a score above 0.9 can only come
		// from the equal values of the two individuals.
		assertTrue(new IntrinsicMapper(ma, mb, new ScaledLevenstein()).sim(xa, yb) > 0.9);
	}

	@Test
	public void extrinsicMapperScoresTheOverlapOfMappedFeatures() throws Exception {
		OntModel a = load(Jobs.path("a.owl")), b = load(Jobs.path("b.owl"));
		OntResource person = a.getOntClass(PrintingJobsTest.A + "#Person");
		OntResource persons = b.getOntClass(PrintingJobsTest.B + "#Persons");
		OntResource student = a.getOntClass(PrintingJobsTest.A + "#Student");
		OntResource students = b.getOntClass(PrintingJobsTest.B + "#Students");
		ExtrinsicMapper sup = new SuperclassExtrinsicMapper(a, b);
		sup.setMapper(new Fixed().put(person, persons, 0.9));
		// Student < Person, Students < Persons: features {Persons} on both sides
		assertEquals(1.0, score(sup.distribution(student), students), E);
		sup.setSingle(false); // the feature weighs its score: 0.9 / (1 + 1 - 0.9)
		assertEquals(0.9 / 1.1, score(sup.distribution(student), students), E);
		sup.setThreshold(0.95); // a mapping at or below the threshold is no feature
		// 0.9 is below 0.95, so the feature drops out and the score falls to 0.
		assertEquals(0.0, score(sup.distribution(student), students), E);
	}

	@Test
	public void rangeMapperComparesRangesAndDomainMapperDomains() throws Exception {
		OntModel a = load(Jobs.path("a.owl")), b = load(Jobs.path("b.owl"));
		OntResource drives = a.getOntProperty(PrintingJobsTest.A + "#drives");
		OntResource driving = b.getOntProperty(PrintingJobsTest.B + "#driving");
		// only the ranges Automobile and Car are known to match
		Fixed ranges = new Fixed().put(a.getOntClass(PrintingJobsTest.A + "#Automobile"),
				b.getOntClass(PrintingJobsTest.B + "#Car"), 0.9);
		ExtrinsicMapper range = new RangeExtrinsicMapper(a, b);
		range.setMapper(ranges);
		ExtrinsicMapper domain = new DomainExtrinsicMapper(a, b);
		domain.setMapper(ranges);
		// The range Automobile of drives maps to Car, the range of driving.
		assertEquals(1.0, score(range.distribution(drives), driving), E);
		// The domains have no mapping in ranges, so the domain mapper scores 0.
		assertEquals(0.0, score(domain.distribution(drives), driving), E);
	}

	@Test
	public void siblingMapperScoresThroughTheSiblings() {
		OntModel ma = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		OntClass p = ma.createClass("urn:p"), s1 = ma.createClass("urn:s1"), s2 = ma.createClass("urn:s2");
		s1.addSuperClass(p);
		s2.addSuperClass(p);
		OntModel mb = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		OntClass q = mb.createClass("urn:q"), t1 = mb.createClass("urn:t1"), t2 = mb.createClass("urn:t2");
		t1.addSuperClass(q);
		t2.addSuperClass(q);
		SiblingExtrinsicMapper sib = new SiblingExtrinsicMapper(ma, mb);
		sib.setMapper(new Fixed().put(s2, t2, 0.9));
		// s1's siblings {s1, s2} map to {t2}; t1's siblings are {t1, t2}: 1 / (2 + 1 - 1)
		assertEquals(0.5, sib.scoreForMap(s1), E);
		// p has no superclass and scores 0.
		assertEquals(0.0, sib.scoreForMap(p), E);
	}

	@Test
	public void bidirectionalAndIterativeEnsembleMappersCombineTheirParts() throws Exception {
		OntClass b3 = m.createClass("urn:b3");
		Fixed forward = new Fixed().put(a1, b1, 0.6, b2, 0.3);
		Fixed backward = new Fixed().put(b1, a1, 0.2).put(b2, a1, 0.1).put(b3, a1, 0.4);
		BidirectionalMapper bi = new BidirectionalMapper(forward, backward);
		// The scores of both directions add up: 0.6 + 0.2.
		assertEquals(0.8, bi.sim(a1, b1), E);
		// 0.3 + 0.1.
		assertEquals(0.4, bi.sim(a1, b2), E);
		// a pair that only the backward mapper scores keeps that score
		assertEquals(0.4, bi.sim(a1, b3), E);

		OntModel a = load(Jobs.path("a.owl")), b = load(Jobs.path("b.owl"));
		OntResource student = a.getOntClass(PrintingJobsTest.A + "#Student");
		OntResource students = b.getOntClass(PrintingJobsTest.B + "#Students");
		Fixed intrinsic = new Fixed().put(a.getOntClass(PrintingJobsTest.A + "#Person"),
				b.getOntClass(PrintingJobsTest.B + "#Persons"), 0.9).put(student, students, 0.5);
		// one round: the superclass mapper, fed by the ensemble itself, gives Students 1.0
		IterativeEnsembleMapper mean = new IterativeEnsembleMapper(intrinsic,
				Collections.singletonList(new SuperclassExtrinsicMapper(a, b)), new SimpleCombinationRule(), 1);
		// The mean of the intrinsic 0.5 and the superclass mapper's 1.0.
		assertEquals((0.5 + 1.0) / 2, mean.sim(student, students), E);
		IterativeEnsembleMapper max = new IterativeEnsembleMapper(intrinsic,
				Collections.singletonList(new SuperclassExtrinsicMapper(a, b)), new MaxCombinationRule(0.5), 1);
		// The intrinsic 0.5 weighed by 0.5 gives 0.25, beaten by 1.0.
		assertEquals(1.0, max.sim(student, students), E);
	}

	@Test
	public void backgroundKnowledgeReadsTheCellsBothWays() throws Exception {
		// Reads the cells of the background alignment into a map from each side's name to the
		// other's.
		BackgroundKnowledge k = new BackgroundKnowledge(new FileReader(Jobs.RES + "bg-align.rdf"));
		assertEquals("Automobiles", k.getForward().get("Car"));
		assertEquals("Car", k.getBackward().get("Automobiles"));
		assertEquals("Human", k.getForward().get("Persons"));
		// A plain name without a namespace comes back as it is.
		assertEquals("local", BackgroundKnowledge.local("local"));
	}
}
