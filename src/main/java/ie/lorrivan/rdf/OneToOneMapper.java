package ie.lorrivan.rdf;

import com.hp.hpl.jena.ontology.OntResource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Adaption of Mapper which makes sure that any element of an ontology B is 
 * mapped to on element of an ontology A and vice versa (ie: is 1-to-1). The algorithm goes as follow:
 * 1. Build map from instances to possible matches.
 * 2. Check for conflicts, i.e. elements of Ontology B which appear as matches more
 * than once. If a conflict is found, sort out which elements of ontology A should
 * loose that conflict.
 * 3. Repeat until there are no more conflicts. 
 */
public class OneToOneMapper extends Mapper {
	protected Map indexMap = new HashMap();
	protected Map originalDistributions = new HashMap();	
	protected Map classes_a_similar = new HashMap();

	/**
	 * Settles one clash between a1 and a2 over the same B element. An entry whose Index is empty
	 * is dropped from indexMap and resources_in_a. Otherwise the one with the lower getValue()
	 * moves to its next candidate, a2 on ties, and is dropped when incIndex() returns false.
	 */
	protected void resolveConflict(OntResource a1, OntResource a2) {
		Index i1 = (Index)indexMap.get(a1);
		Index i2 = (Index)indexMap.get(a2);

		if (i1.isEmpty() && i2.isEmpty()) {
			indexMap.remove(a1);
			resources_in_a.remove(a1);

			indexMap.remove(a2);
			resources_in_a.remove(a2);
			
			System.err.println("Warning: Removed both a1 and a2, are empty!");
			return;
		}
		
		if (i1.isEmpty()) {
			indexMap.remove(a1);
			resources_in_a.remove(a1);
			System.err.println("Warning: Removed a1, is empty!");
			return;
		}
		
		if (i2.isEmpty()) {
			indexMap.remove(a2);
			resources_in_a.remove(a2);
			System.err.println("Warning: Removed a2, is empty!");
			return;
		}
		
		System.err.println("Conflict: " + i1.getMapping().getLocalName() + " <= "+a1.getLocalName() + " ["+i1.getIndex()+"] (" + i1.getValue()+") and "+
				a2.getLocalName()+" ["+i2.getIndex()+"] (" + i2.getValue()+")");
		if (i1.getValue() < i2.getValue()) {
			if (!i1.incIndex()) {
				indexMap.remove(a1);
				resources_in_a.remove(a1);
				System.err.println("Warning: Removed a1");
			}
		} else {
			if (!i2.incIndex()) {
				indexMap.remove(a2);
				resources_in_a.remove(a2);
				System.err.println("Warning: Removed a2");
			}
		}
	}
	
	protected void checkForConflicts() {
		// A resolution may remove an indexMap entry or change a mapping, so the scan restarts
		// rather than reusing the iterator; it ends only after a full pass with all mappings
		// distinct.
		conflict: while (true) {
			Map reverseMapping = new HashMap();
			Iterator it = indexMap.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				OntResource res_a = (OntResource)entry.getKey();
				Index index = (Index)entry.getValue();
				if (reverseMapping.containsKey(index.getMapping())) {
					resolveConflict(res_a, (OntResource)reverseMapping.get(index.getMapping()));
					continue conflict;
				} else {
					reverseMapping.put(index.getMapping(), res_a);
				}
			}
			System.err.println("No more conflicts. " + reverseMapping.size() + " / "+indexMap.size());
			break;
		}
	}

	public OneToOneMapper(Mapper baseMapper) {
		super();
		
		resources_in_a = baseMapper.getResources_in_a();
		Iterator resIterator = resources_in_a.iterator();
		while (resIterator.hasNext()) {
			OntResource res = (OntResource)resIterator.next();
			SortedSet distribution = baseMapper.distribution(res);
			originalDistributions.put(res, distribution);
			Index index = new Index(distribution);
			indexMap.put(res, index);
		}
		
		// Conflicts are settled before the similarity sets are built, so those sets reflect the
		// final indices.
		checkForConflicts();
		
		Iterator entryIterator = indexMap.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry entry = (Map.Entry)entryIterator.next();
			OntResource res = (OntResource)entry.getKey();
			Index index = (Index)entry.getValue();

			SortedSet similar = new TreeSet();
			// Entries with an empty Index get no set, so distribution() returns null for them.
			if (!index.isEmpty()) {
				// Entry 0 carries index.getValue() while the selected entry takes entry 0's score;
				// when getIndex() is 0 the loop never swaps.
				SimilarResources toAdd = new SimilarResources(index.get(0).getRes_a(), index.get(0).getRes_b(), index.getValue());
				similar.add(toAdd);
				for (int n = 1; n < index.getSrs().length; n++) {
					SimilarResources sr = index.get(n);
					if (n == index.getIndex()) {
						// the currently selected entry takes over the similarity of entry 0
						sr = new SimilarResources(index.get(n).getRes_a(), index.get(n).getRes_b(), index.get(0).getSimilarity());
					}
					similar.add(sr);
				}
				classes_a_similar.put(res, similar);
			}
		}
	}
	
	public SortedSet distribution(OntResource res_a) {
		return (SortedSet)classes_a_similar.get(res_a);
	}
}
