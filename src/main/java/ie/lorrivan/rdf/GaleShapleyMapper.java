/*
 * Turns two one-way similarity rankings into a one-to-one matching through stable-marriage
 * proposals. Each A resource proposes to B resources in the order of its men-mapper distribution,
 * and each B resource keeps whichever suitor the women mapper scores higher. Index objects in
 * indexMap record how far each proposer has got. After matching, each engaged proposer's
 * distribution is rebuilt so that its partner carries the top score; other proposers get no entry,
 * so distribution returns null for them.
 */
package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntResource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class GaleShapleyMapper extends Mapper {
	LinkedList unmarried_men = new LinkedList();
	Map engagement = new HashMap();
	/**
	 * Links each proposer to an Index over its ranked candidates; the Index is built on the first
	 * proposal and reused when the proposer is queued again.
	 */
	Map indexMap = new HashMap();
	
	protected Map classes_a_similar = new HashMap();	
	
	public GaleShapleyMapper(Mapper men, Mapper women) {
        this.resources_in_a = men.getResources_in_a();
		unmarried_men.addAll(this.resources_in_a);

		while (!unmarried_men.isEmpty()) {
            OntResource man = (OntResource) unmarried_men.removeFirst();
            Index i = (Index) indexMap.get(man);
            if (i == null) {
        		i = new Index( men.distribution( man ) );
        		indexMap.put(man, i);
            }

            OntResource woman = i.getMapping();
            if (woman == null) {
                continue;
            }

            OntResource previousEngagement = (OntResource) engagement.get(woman);
            if (previousEngagement == null) {
            	engagement.put(woman, man);
            } else {
                // We need to compare the similarity values in the women mapper
                if (women.sim(woman, man) > women.sim(woman, previousEngagement)) {
                	Index p = (Index) indexMap.get(previousEngagement);
                	// The displaced proposer moves to his next candidate and rejoins the queue;
                	// with no candidates left he stays unmatched for good.
                	if ( p.incIndex() ) unmarried_men.addLast(previousEngagement);
                	else {
                		System.err.println(previousEngagement.getLocalName() + " [B] is not engaged.");
                	}
                	engagement.put(woman, man);                        		
                } else {
                	// Ties favour the existing engagement because the test above is strict; the
                	// rejected proposer then moves on in the same way.
                	if ( i.incIndex() ) unmarried_men.addLast(man);
                	else {
                		System.err.println(man.getLocalName() + " [A] is not engaged.");
                	}
                }
            }            		
		}
		
		// rank each engaged resource's partner first by swapping its score with the top score
		Set engaged = new HashSet(engagement.values());
		Iterator entryIterator = indexMap.entrySet().iterator();
		while (entryIterator.hasNext()) {
            Map.Entry en = (Map.Entry) entryIterator.next();
            OntResource a = (OntResource) en.getKey();
            if (!engaged.contains(a)) continue; // skip as a is not engaged
            Index i = (Index) en.getValue();
            SortedSet s = new TreeSet();
            if (!i.isEmpty()) {
            	// Example: candidates b1 0.9, b2 0.7, b3 0.4 with the index at 1 give b1 0.7, b2
            	// 0.9, b3 0.4; at index 0 no n equals the index, so the scores stay unchanged.
            	SimilarResources firstSr = new SimilarResources(
            				i.get(0).getRes_a(), 
            				i.get(0).getRes_b(), i.getValue()
            	);
            	s.add( firstSr );
            	for (int n=1; n<i.getSrs().length; n++) {
	            	SimilarResources sr = i.get(n);
	            	if (n == i.getIndex()) {
	            		sr = new SimilarResources(
	            				i.get(n).getRes_a(), 
	            				i.get(n).getRes_b(), i.get(0).getSimilarity());
	            	}
	            	s.add( sr );
            	}
            	classes_a_similar.put ( a, s );
            	
            }
            
        }
    }

	public SortedSet distribution(OntResource instance) {
		 return (SortedSet) classes_a_similar.get( instance );
	}

}
