/*
 * Declares how an ensemble merges one intrinsic similarity set with any number of extrinsic ones
 * into a single sorted set, with a second form that also takes a minimum similarity.
 */
package ie.lorrivan.rdf;

import java.util.Collection;
import java.util.SortedSet;

public interface CombinationRule {
  public SortedSet/*<SimilarResources>*/ combine(SortedSet/*<SimilarResources>*/ intrinsicMap,
                                       Collection/*<SortedSet<SimilarResources>>*/ extrinsicMaps);
  public SortedSet/*<SimilarResources>*/ combine(SortedSet/*<SimilarResources>*/ intrinsicMap,
                                       Collection/*<SortedSet<SimilarResources>>*/ extrinsicMaps,
                                       double minSimilarity);
}
