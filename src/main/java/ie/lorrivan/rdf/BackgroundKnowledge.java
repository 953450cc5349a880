package ie.lorrivan.rdf;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * This class is a transparent access layer to the background knowledge read
 * from an alignment file. It is a quite lightweight class that keeps
 * a number of mappings from one class to another stored in a hash map.</p>
 * <p>
 * The class actually provides two mappings, one for forwards queries and one
 * for backward queries. Let these be called forward and backward. The forwards
 * mapping is for mapping from A to B. <code>forward(A)</code> would return B.
 * The backwards mapping is <code>backward(B)</code> which would return A.</p>
 */
public class BackgroundKnowledge extends DefaultHandler {

	/** 
	 * stores the forward mapping in a hash map
	 */
	protected HashMap forward;

	/**
	 * stores the backward mapping in a hash map.
	 */
	protected HashMap backward;

	/** 
	 * The entity out of which we are transfering knowledge. 
	 */
	private String entity1;

	/** 
	 * The target entity for the knowledge transfer.
	 */
	private String entity2;

	/**
	 * Parses the background knowledge upon initialisation. 
	 */
	public BackgroundKnowledge( Reader reader ) throws ParserConfigurationException, SAXException, IOException {

		// inital assignments
		forward = new HashMap();
		backward = new HashMap();


		// These features stop the parser fetching external entities or DTDs, so only the given
		// reader is read; a parser that does not recognise one makes the constructor throw.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature( "http://xml.org/sax/features/external-general-entities" , false );
		factory.setFeature( "http://xml.org/sax/features/external-parameter-entities" , false );
		factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd" , false );
		SAXParser parser = factory.newSAXParser();	  
		InputSource is = new InputSource( reader );
		parser.parse( is , this );
	}

	public void endElement( String uri , String localName , String qName ) throws SAXException 
	{
		super.endElement( uri , localName , qName );
		// entity1 and entity2 are never reset, so a Cell missing one reuses the value from the
		// previous Cell; a repeated key overwrites the earlier pair.
		if ( qName.equals( "Cell" ) )
		{
			forward.put( entity1 , entity2 );
			backward.put( entity2 , entity1 );
		}
	}

	public void startElement( String uri , String localName , String qName , Attributes attributes ) throws SAXException {

		super.startElement( uri , localName , qName , attributes );

		// Names are compared as qualified names, so only unprefixed elements match. The first
		// attribute is taken whatever its name; with none, local gets null and throws.
		if ( qName.equals( "entity1" ) ) {
			entity1 = local( attributes.getValue( 0 ) );
		} else if ( qName.equals( "entity2" ) ) {
			entity2 = local( attributes.getValue( 0 ) );
		}
	}

	/**
	 * Keeps the text after the last '#', so "...onto.rdf#Book" gives "Book"; equal fragments from
	 * different namespaces share one key.
	 */
	public static String local( String uri ) {
		int index = uri.lastIndexOf( "#" );
		if ( index != -1 )
		{
			return uri.substring( index + 1 );
		}
		return uri;
	}


	public static void main( String args[] ) throws ParserConfigurationException, SAXException, IOException
	{
		FileReader reader = new FileReader( "/Users/jdoe/contest/benchmarks/301/refalign.rdf" );
		BackgroundKnowledge knowledge = new BackgroundKnowledge( reader );

		Iterator iterator = knowledge.getForward().entrySet().iterator(); 
		while( iterator.hasNext() )
		{
			Map.Entry entry = ( Map.Entry ) iterator.next();
			String key = ( String ) entry.getKey();
			String value = ( String ) entry.getValue();
			System.out.println( key + " => " + value );
		}
	}

	/**
	 * @return the backward
	 */
	public HashMap getBackward()
	{
		// Returns the live map, not a copy.
		return backward;
	}

	/**
	 * @return the forward
	 */
	public HashMap getForward()
	{
		return forward;
	}

}
