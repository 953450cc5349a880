/*
 * Picks a one-to-one mapping from A to B by filling a square score matrix from mapper
 * distributions and solving it as a maximizing assignment with HungarianAlgorithm. Rows and
 * columns are handed out to resources in the order they are first seen, and results[a] is read as
 * the column assigned to row a. distribution then reports that single partner with its matrix
 * score.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntResource;

import edu.kostas.hungarian.HungarianAlgorithm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class HungarianMapper extends Mapper {
    /**
     * Rows are A resources and columns are B resources; unused rows and columns stay zero as
     * padding.
     */
    double[][] matrix;
    int[] results;
    Map res_a_to_i;
    Map res_b_to_j;
    Map j_to_res_b;

    int max_i = 0;
    int max_j = 0;

    /**
     * Uses only the forward scores on a size × size matrix; a B resource whose column falls at or
     * beyond size is skipped with a warning instead of stored.
     */
    public HungarianMapper(Mapper forward, int size) {
        this.resources_in_a = forward.getResources_in_a();

        res_a_to_i = new HashMap();
        res_b_to_j = new HashMap();
        j_to_res_b = new HashMap();

        matrix = new double[size][size];

        Iterator iterA = resources_in_a.iterator();
        while (iterA.hasNext()) {
            OntResource oa = (OntResource) iterA.next();
            int a = rowForResource(oa);
            SortedSet s = forward.distribution(oa);
            Iterator iterS = s.iterator();
            while (iterS.hasNext()) {
                SimilarResources sr = (SimilarResources) iterS.next();
                OntResource ob = sr.getRes_b();
                int b = columnForResource(ob);
                if (b < size)
                    matrix[a][b] += sr.getSimilarity();
                else {
                    System.out.println("Warn.");
                }
            }
        }

        results = HungarianAlgorithm.hgAlgorithm(matrix, true);
    }

    public HungarianMapper(Mapper forward, Mapper backward) {
        this.resources_in_a = forward.getResources_in_a();

        Set resources_in_b = backward.getResources_in_a();

        res_a_to_i = new HashMap();
        res_b_to_j = new HashMap();
        j_to_res_b = new HashMap();

        // The side of the square is the larger of the two counts, so the smaller ontology is
        // padded with zero rows or columns.
        int m = Math.max(resources_in_a.size(), resources_in_b.size());

        matrix = new double[m][m];

        Iterator iterA = resources_in_a.iterator();
        while (iterA.hasNext()) {
            OntResource oa = (OntResource) iterA.next();
            int a = rowForResource(oa);
            SortedSet s = forward.distribution(oa);
            Iterator iterS = s.iterator();
            while (iterS.hasNext()) {
                SimilarResources sr = (SimilarResources) iterS.next();
                OntResource ob = sr.getRes_b();
                int b = columnForResource(ob);
                matrix[a][b] += sr.getSimilarity();
            }
        }

        Iterator iterB = resources_in_b.iterator();
        while (iterB.hasNext()) {
            OntResource ob = (OntResource) iterB.next();
            int b = columnForResource(ob);
            SortedSet s = backward.distribution(ob);
            Iterator iterS = s.iterator();
            while (iterS.hasNext()) {
                SimilarResources sr = (SimilarResources) iterS.next();
                // The backward mapper's distributions run from B to A, so their res_b is an A
                // resource and the score lands in the same cell as the forward one: forward 0.6
                // plus backward 0.5 gives 1.1.
                OntResource oa = sr.getRes_b();
                int a = rowForResource(oa);
                matrix[a][b] += sr.getSimilarity();
            }
        }

        results = HungarianAlgorithm.hgAlgorithm(matrix, true); // maximize
    }


    /**
     * Returns the row of an A resource, assigning the next free row on first request;
     * columnForResource does the same for columns and also records the reverse lookup.
     */
    int rowForResource(OntResource oa) {
        int a;
        Integer ia = (Integer) res_a_to_i.get(oa);
        if (ia == null) {
            a = max_i++;
            res_a_to_i.put(oa, new Integer(a));
        } else
            a = ia.intValue();
        return a;
    }

    int columnForResource(OntResource ob) {
        int b;
        Integer ib = (Integer) res_b_to_j.get(ob);
        if (ib == null) {
            b = max_j++;
            res_b_to_j.put(ob, new Integer(b));
            j_to_res_b.put(new Integer(b), ob);
        } else
            b = ib.intValue();
        return b;
    }

    public SortedSet distribution(OntResource instance) {
        if (!this.resources_in_a.contains(instance)) {
            return null;
        }

        SortedSet s = new TreeSet();
        int a = rowForResource(instance);
        int b = results[a];

        OntResource ob = (OntResource) j_to_res_b.get(new Integer(b));
        // A padding column has no resource, so a row assigned to it yields null.
        if (ob == null) return null; // can't find mapping

        double sim = matrix[a][b];

        s.add(new SimilarResources(instance, ob, sim));
        return s;
    }
}
