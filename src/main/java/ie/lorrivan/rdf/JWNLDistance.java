/*
 * Adapts the WordNet-based similarity of JWNLDistances to the StringDistance interface so it can
 * serve as a string metric. The constructor loads the JWNL configuration from
 * wordnet_properties.xml in the working directory. If that load fails, every score is 0.
 */
package ie.lorrivan.rdf;

import com.wcohen.ss.api.StringDistance;
import com.wcohen.ss.api.StringWrapper;

import fr.inrialpes.exmo.align.ling.JWNLDistances;

import java.io.FileInputStream;

import net.didion.jwnl.JWNL;

public class JWNLDistance extends JWNLDistances implements StringDistance {
	
	boolean useWordnet = true;
  static boolean initialized = false;

	public JWNLDistance () {
    super();
    // The static flag skips the file for every later instance. Such an instance keeps useWordnet
    // true without loading anything itself.
    if (initialized) return;
		try {
      FileInputStream properties = new FileInputStream("wordnet_properties.xml");
      try {
        JWNL.initialize(properties);
      } finally {
        properties.close();
      }
      initialized = true;
      System.out.println("JWNL initialized.");
    } catch (Exception e) {
			e.printStackTrace (); 
      useWordnet = false;
    }
	}
		
  public double score (StringWrapper first, StringWrapper second) {
    return score (first.unwrap(), second.unwrap());
  }
  
  public double score (String first, String second) {
    // A failed load makes each pair score 0 rather than throwing.
    if (!useWordnet) return 0;
    return computeSimilarity (first, second);
  }
  
  public StringWrapper prepare (String string) {
    return null;
  }
  
  public String explainScore (StringWrapper first, StringWrapper second) {
      return null;
  }

  public String explainScore (String first, String second) {
      return null;
  }

}
