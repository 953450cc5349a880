/*
 * Exports one annotated web service, stored as a tree of rows in an_docparts, as a set of OWL-S
 * documents: service, profile, process model, grounding, an optional concepts ontology, plus a
 * copy of the stored WSDL. The constructor does all the work. It fills one text buffer per
 * document with a shared DOCTYPE and RDF header, then walks the tree from the service row through
 * port types, operations, messages and parts, appending to several buffers in one pass.
 * writeToFiles only copies the finished buffers to disk, so it must be called after construction.
 * main exports one service by id, or every service in the table.
 */
package ie.lorrivan.rdf;

import ie.lorrivan.database.Assam;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OWLWriter {
    
    //Set once a complex type is found; the concepts file is only written then
    private boolean hasComplexTypes = false;
    
    /**
     * Each of these five buffers holds one output document, from the XML declaration down to the
     * closing rdf:RDF tag.
     */
    private StringBuffer     process;
    private StringBuffer     profile;
    private StringBuffer     grounding;
    private StringBuffer     service;
    private StringBuffer     concepts;
    
    /**
     * Collects the profile:hasInput and profile:hasOutput references while parts are visited.
     * processService appends them inside the profile element once the walk is done.
     */
    private StringBuffer     profileIOs;
    
    /**
     * Collect whole top-level elements: the per-operation grounding and AtomicProcess definitions.
     * They are appended only after the WsdlGrounding and ProcessModel containers close, so they
     * sit beside those containers rather than inside them.
     */
    private StringBuffer     grounding2;
    private StringBuffer     process2;
    
    /**
     * Opens the DOCTYPE internal subset and declares entities for the standard RDF, OWL and OWL-S
     * namespaces and the exporter's fixed ontologies. The subset is left open so that the
     * constructor can add the per-service the_* and DEFAULT entities before rdfHead closes it.
     */
    private static final String staticHead =
	"<?xml version='1.0' encoding='ISO-8859-1'?>\n" +
	"<!DOCTYPE uridef[\n" +
	"  <!ENTITY rdf       \"http://www.w3.org/1999/02/22-rdf-syntax-ns\">\n" +
 	"  <!ENTITY rdfs      \"http://www.w3.org/2000/01/rdf-schema\">\n" +
 	"  <!ENTITY xsd       \"http://www.w3.org/2001/XMLSchema\">\n" +
 	"  <!ENTITY owl       \"http://www.w3.org/2002/07/owl\">\n" +
 	"  <!ENTITY service   \"http://www.daml.org/services/owl-s/1.0/Service.owl\">\n"+
 	"  <!ENTITY process   \"http://www.daml.org/services/owl-s/1.0/Process.owl\">\n"+
 	"  <!ENTITY profile   \"http://www.daml.org/services/owl-s/1.0/Profile.owl\">\n"+
 	"  <!ENTITY grounding \"http://www.daml.org/services/daml-s/0.7/Grounding.daml\">\n"+
	"  <!ENTITY profileHierarchy \"http://owl-export.example/owl/ProfileHierarchy.owl\">\n"+
	"  <!ENTITY operations \"http://owl-export.example/owl/Operations.owl\">\n"+
	"  <!ENTITY datatypes \"http://owl-export.example/owl/Datatypes.owl\">\n"+
	"  <!ENTITY xsl       \"http://www.w3.org/1999/XSL/Transform\">\n";
 	
 	/**
 	 * Closes the entity subset, opens rdf:RDF with one namespace prefix per entity, and sets
 	 * xml:base to the DEFAULT entity. Each document therefore needs its own DEFAULT declared
 	 * beforehand.
 	 */
 	private static final String rdfHead =
	"]>\n\n<rdf:RDF\n  xmlns:rdf = \"&rdf;#\"\n"+
	  "  xmlns:rdfs = \"&rdfs;#\"\n"+
	  "  xmlns:xsd = \"&xsd;#\"\n"+
	  "  xmlns:owl = \"&owl;#\"\n"+
	  "  xmlns:service = \"&service;#\"\n"+
	  "  xmlns:process = \"&process;#\"\n"+
	  "  xmlns:profile = \"&profile;#\"\n"+
	  "  xmlns:grounding = \"&grounding;#\"\n"+
	  "  xmlns:profileHierarchy = \"&profileHierarchy;#\"\n"+
	  "  xmlns:operations = \"&operations;#\"\n"+
	  "  xmlns:datatypes = \"&datatypes;#\"\n"+
	  "  xmlns:xsl = \"&xsl;#\"\n"+
	  "  xml:base = \"&DEFAULT;#\"\n";
	
	/**
	 * Binds the default namespace to the document's own DEFAULT URI and ends the rdf:RDF start
	 * tag. Kept separate so the tag can be completed after rdfHead.
	 */
	private static final String rdfHead2 = "  xmlns = \"&DEFAULT;#\"\n>\n\n";
	
	/**
	 * Ontology header that imports every sibling document through the the_* entities. It only
	 * resolves when those entities were declared in the same DOCTYPE, as the constructor does for
	 * every buffer.
	 */
	private static final String staticOntHeader =
	    "<owl:Ontology rdf:about=\"\">\n"+
	      "  <owl:versionInfo>\n    Generated using the ASSAM OWL export module\n  </owl:versionInfo>\n"+
	      "  <owl:imports rdf:resource=\"&service;\"/>\n"+
	      "  <owl:imports rdf:resource=\"&process;\"/>\n"+
	      "  <owl:imports rdf:resource=\"&profile;\"/>\n"+
	      "  <owl:imports rdf:resource=\"&grounding;\"/>\n"+
	      "  <owl:imports rdf:resource=\"&the_process;\"/>\n"+
	      "  <owl:imports rdf:resource=\"&the_service;\"/>\n"+
	      "  <owl:imports rdf:resource=\"&the_grounding;\"/>\n"+
	      "  <owl:imports rdf:resource=\"&the_profile;\"/>\n"+
	      "  <owl:imports rdf:resource=\"&profileHierarchy;\"/>\n"+
	      "  <owl:imports rdf:resource=\"&operations;\"/>\n"+
	      "  <owl:imports rdf:resource=\"&datatypes;\"/>\n"+
	    "</owl:Ontology>\n\n";
    
    private int              base_did;    //Base docpart of the service
    private String           base ;        //Base name of service
    private String           wsdlname;
    private String           uri;
    
    private String           servicename;
    private String           processname;
    private String           groundingname;
    private String           profilename;
    private String           conceptsname;
    
    /**
     * Stored WSDL text for the service. It stays null when the service row is not found, and
     * writeToFiles uses that to skip writing.
     */
    private String           wsdl;
    
    /**
     * Connection supplied by the caller. The class opens statements on it but never closes the
     * connection.
     */
    private Connection       con;
    
    /**
     * Reused by descendService and descendComplexTypeS. Each call rebinds the parameter and
     * re-executes, which replaces the previous result set.
     */
    private PreparedStatement selectChildren;
    private PreparedStatement selectDocpart;
    
    /**
     * These SQL prefixes are completed by appending an int did, optionally followed by a type
     * filter. The inner join on onto_annotation with aid 0 means only docparts that have such an
     * annotation row are returned.
     */
    private static final String selectChildrenAnnotation =
	"select d.*, o.uri from an_docparts d "+
	"inner join onto_annotation o on (o.aid = 0 and d.did = o.did) " +
	"where parent = ";
    
    /**
     * Unlike the annotation queries, this returns every child row, whether or not it is annotated.
     */
    private static final String selectChildrenS =
	"select * from an_docparts where parent = ";
    
    /**
     * Fetches one docpart with its annotation URI and aid. It returns nothing when that docpart
     * has no aid 0 annotation.
     */
    private static final String selectDocpartAnnotation =
	"select d.*, o.uri, o.aid from an_docparts d "+
	"inner join onto_annotation o on (o.aid = 0 and d.did = o.did) " +
	"where d.did = ";
    
    /**
     * These two fragments are appended after a parent condition and split children by type 11.
     * Port types are read with the first fragment, and the concepts ontology with the second.
     */
    private static final String excludeComplexTypes = " and type <> 11";
    
    private static final String complexTypesOnly = " and type = 11";
    
    private static final String getByDid =
	"select * from an_docparts where did = ";

    /**
     * All five file names derive from baseName. For example, base Q gives Q.wsdl, Q_Service.owl,
     * Q_Process.owl and so on. Each the_* entity is baseUri concatenated directly with the file
     * name, so baseUri must already end with its separator. The whole export runs here, and SQL
     * errors propagate out of the constructor.
     */
    public OWLWriter(int baseDid, String baseName, String baseUri, Connection connection) throws SQLException{
	con  = connection;
	base = baseName;
	uri  = baseUri;
	base_did = baseDid;
	
	wsdlname = base+".wsdl";
	servicename = base + "_Service.owl";
	processname = base + "_Process.owl";
	groundingname = base + "_Grounding.owl";
	profilename = base + "_Profile.owl";
	conceptsname = base + "_Concepts.owl";

	// Entity declarations shared verbatim by every document, so cross-references such as
	// &the_process;#op_12 resolve to the same URI in each file.
	StringBuffer edb = new StringBuffer();
	edb.append("  <!ENTITY the_service\t \"" + uri+servicename +"\">\n");
	edb.append("  <!ENTITY the_process\t \"" + uri+processname +"\">\n");
	edb.append("  <!ENTITY the_profile   \"" + uri+profilename +"\">\n");
	edb.append("  <!ENTITY the_wsdl      \"" + uri+wsdlname    +"\">\n");
	edb.append("  <!ENTITY the_grounding \"" + uri+groundingname+"\">\n");
	edb.append("  <!ENTITY the_concepts  \"" + uri+conceptsname +"\">\n");
	String entityDecl = edb.toString();
	    
	// For each of these buffers, DEFAULT is set to the document's own URI, making xml:base and
	// rdf:ID values local to that file.
	process  = new StringBuffer();
	process.append(staticHead);
	process.append(entityDecl);
	process.append("  <!ENTITY DEFAULT   \"" + uri+processname +"\">\n");
	process.append(rdfHead);
	process.append(rdfHead2);
	process.append(staticOntHeader);
	
	// Only the shared entities are added here. The DEFAULT entity and the RDF header for the
	// profile are appended later, in processService, after the service row has been read.
	profile  = new StringBuffer();
	profile.append(staticHead);
	profile.append(entityDecl);
	
	service  = new StringBuffer();
	service.append(staticHead);
	service.append(entityDecl);
	service.append("  <!ENTITY DEFAULT \"" + uri+servicename+"\">\n");
	service.append(rdfHead);
	service.append(rdfHead2);
	service.append(staticOntHeader);
	
	grounding  = new StringBuffer();
	grounding.append(staticHead);
	grounding.append(entityDecl);
	grounding.append("  <!ENTITY DEFAULT \"" + uri+groundingname+"\">\n");
	grounding.append(rdfHead);
	grounding.append(rdfHead2);
	grounding.append(staticOntHeader);
	
	concepts  = new StringBuffer();
	concepts.append(staticHead);
	concepts.append(entityDecl);
	concepts.append("  <!ENTITY DEFAULT \"" + uri+conceptsname+"\">\n");
	concepts.append(rdfHead);
	concepts.append(rdfHead2);
	concepts.append(staticOntHeader);
	    

	// Filled during the tree walk and merged into their parent documents at the end of
	// processService.
	profileIOs = new StringBuffer();
	grounding2 = new StringBuffer();
	process2 = new StringBuffer();

	//Traverse tree for the service
	
	selectChildren = con.prepareStatement("select * from an_docparts where parent = ?");
	// Reads the service row together with its annotation URI. The URI supplies the profile class
	// name.
	selectDocpart  = con.prepareStatement("select a.*, uri from an_docparts a " +
					      "inner join onto_annotation u on (u.aid = 0 and a.did = u.did) where a.did = ?");

	// Must run last in the constructor, after every buffer has its header, because it appends the
	// bodies and closing tags.
	processService(base_did);
	    
    }
    
    /**
     * Order matters here. The container elements are opened, the subtree walk fills both the
     * containers and the side buffers, then each container is closed before its side buffer is
     * appended, and finally each document gets its closing rdf:RDF. If no annotated service row
     * exists, only an error is printed and no buffer is closed.
     */
    private void processService(int did) throws SQLException {
  
	selectDocpart.setInt(1,did);
	ResultSet rs = selectDocpart.executeQuery();
	
	if(rs.next()){
	    String uri = rs.getString("uri");
	    String title = escape(rs.getString("title"));

	    // The annotation URI must contain exactly one '#'. For example, A#Finance gives namespace
	    // A and local name Finance, and the profile element becomes profileHierarchy:Finance. With
	    // zero or several '#', the local name stays empty.
	    String[] dns = uri.split("#");
	    String uriLocal = "";
	    String uriNs = "";
	    
	    if(dns.length != 2){
		System.err.println("Error resolving URI for Profile Hierarchy");
	    }else{
		uriNs = dns[0];
		uriLocal = dns[1];
	    }

	    grounding.append("\n\n<!-- Grounding Instance for the Service -->\n\n");
	    grounding.append("<grounding:WsdlGrounding rdf:ID=\"WSDLGrounding_"+title+"\">\n"); 
	    grounding.append("  <service:supportedBy rdf:resource=\"&the_service;\"/>\n");
	    
	    // Opened here and filled with one hasProcess reference per operation by operations().
	    process.append("\n\n<process:ProcessModel rdf:ID=\""+title+"\">\n");
	    
	    // Completes the profile header that the constructor left open, mirroring what the
	    // constructor does for the other documents.
	    profile.append("  <!ENTITY DEFAULT   \"" + this.uri+profilename +"\">\n");

	    profile.append("]>\n\n<rdf:RDF\n  xmlns:rdf = \"&rdf;#\"\n"+
			   "  xmlns:rdfs = \"&rdfs;#\"\n"+
			   "  xmlns:xsd = \"&xsd;#\"\n"+
			   "  xmlns:owl = \"&owl;#\"\n"+
			   "  xmlns:service = \"&service;#\"\n"+
			   "  xmlns:process = \"&process;#\"\n"+
			   "  xmlns:profile = \"&profile;#\"\n"+
			   "  xmlns:grounding = \"&grounding;#\"\n"+
			   "  xmlns:profileHierarchy = \"&profileHierarchy;#\"\n"+
			   "  xmlns:operations = \"&operations;#\"\n"+
			   "  xmlns:datatypes = \"&datatypes;#\"\n"+
			   "  xmlns:xsl = \"&xsl;#\"\n"+
			   "  xml:base = \"&DEFAULT;#\"\n");
	    profile.append("  xmlns = \"&DEFAULT;#\"\n>\n\n");
	    profile.append(staticOntHeader);
	    
	    profile.append("<profileHierarchy:"+uriLocal+" rdf:ID=\"Profile_"+title+"\">\n");
	    profile.append("  <service:presentedBy rdf:resource=\"&the_service;\"/>\n");
	    profile.append("  <profile:has_process rdf:resource=\"&the_process;\"/>\n");
	    profile.append("  <profile:serviceName>"+title+"</profile:serviceName>\n");
	    profile.append("  <profile:textDescription>\n");
	    // Escapes the three XML-sensitive characters in the free-text description. A null text
	    // becomes the literal word null, because of String.valueOf.
	    profile.append(String.valueOf(rs.getString("text")).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
	    profile.append("\n  </profile:textDescription>\n");
	    

	    //Parse subtree
	    descendService(did);
	    
	    // Closes the service-level grounding before the per-operation WsdlAtomicProcessGrounding
	    // elements from grounding2 are appended as siblings.
	    grounding.append("</grounding:WsdlGrounding>\n\n");
	    
	    grounding.append(grounding2.toString());
	    grounding.append("</rdf:RDF>\n");
	    
	    process.append("</process:ProcessModel>\n\n");

	    // Walks the type subtree only after the operations, and writes to the concepts buffer
	    // alone. That buffer's closing tag was already appended above, so anything it adds lands
	    // after that tag.
	    descendComplexTypeS(did);

	    process.append(process2.toString());
	    process.append("</rdf:RDF>\n");
	    
	    profile.append(profileIOs);
	    profile.append("</profileHierarchy:"+uriLocal+">\n");

	    profile.append("</rdf:RDF>\n");

	    service.append("<service:Service rdf:ID=\"Service_"+base+"\">\n");
	    service.append("  <service:presents rdf:resource=\"&the_profile;\"/>\n");
	    service.append("  <service:describedBy rdf:resource=\"&the_process;\"/>\n");
	    service.append("  <service:supports rdf:resource=\"&the_grounding;\"/>\n");
	    service.append("</service:Service>\n");

	    service.append("</rdf:RDF>\n");

	    concepts.append("</rdf:RDF>\n");

	    // The WSDL text is looked up by the service row's ref column. A missing entry gives an
	    // empty string rather than null, so an empty .wsdl file is still written.
	    PreparedStatement stmt = con.prepareStatement("select wsdl from wsdl where url = ?");
	    stmt.setString(1, rs.getString("ref"));
	    ResultSet rs1 = stmt.executeQuery();

	    if(rs1.next()){
		wsdl = rs1.getString("wsdl");
	    }else
		wsdl = "";

	}else{
	    System.err.println("Service not found!");
	    return;
	}
	

    }

    /**
     * Only spaces are replaced. For example, Stock Quote becomes Stock_Quote. Other characters
     * pass through into rdf:ID values unchanged.
     */
    private String escape(String rdfid){
	return rdfid.replace(' ','_');
    }

    /**
     * Follows only the first child of the service row and treats it as the holder of the port
     * types. Any further children are ignored.
     */
    private void descendService(int parent) throws SQLException {
	
        selectChildren.setInt( 1, parent);

	//Fetch children, only the first one is used
	ResultSet rs = selectChildren.executeQuery();
	
	if(rs.next()){	    
	    int did = rs.getInt("did");
	    descendPortType(did);
	}

    }

    /**
     * Same first-child lookup as descendService. Complex types are read from under that same
     * child.
     */
    private void descendComplexTypeS(int parent) throws SQLException {
	
        selectChildren.setInt( 1, parent);

	//Fetch children, only the first one is used
	ResultSet rs = selectChildren.executeQuery();
	
	if(rs.next()){	    
	    int did = rs.getInt("did");
	    descendComplexTypes(did);
	}

    }

    /**
     * Each child of the holder whose type is not 11 is treated as a port type. Its title is passed
     * down so that the grounding can reference it in the WSDL.
     */
    private void descendPortType(int parent) throws SQLException {

	Statement stmt = con.createStatement();
	ResultSet rs = stmt.executeQuery(selectChildrenS+parent+excludeComplexTypes);

	while(rs.next()){
	    operations(rs.getInt("did"), rs.getString("title"));
	}
    }


    /**
     * Handles each annotated operation under a port type. The operation ID is title_did, for
     * example getQuote with did 42 gives getQuote_42, so operations with equal names in different
     * port types still get distinct rdf:IDs. The WSDL references use the bare title, which matches
     * the name inside the WSDL.
     */
    private void operations(int parent, String portType) throws SQLException {

        Statement stmt = con.createStatement();

	ResultSet rs = stmt.executeQuery(selectChildrenAnnotation+parent);

	while(rs.next()){	    
	    int did = rs.getInt("did");
	    String title_nodid = rs.getString("title");
	    String title = title_nodid+"_"+did;
	    
	    //Start of Process Tree
	    process.append("  <process:hasProcess rdf:resource=\"#"+title+"\"/>\n");
	    
	    // The AtomicProcess is opened in process2 and closed after messages() has added its inputs
	    // and outputs. This keeps the per-operation elements nested in the right order.
	    process2.append("\n\n<process:AtomicProcess rdf:ID=\""+title+"\">\n");
	    
	    // The service-level grounding lists each operation grounding by reference, and the full
	    // definition goes to grounding2.
	    grounding.append("  <grounding:hasAtomicProcessGrounding rdf:resource=\"&the_process;#"+title+"\"/>\n");
	    
	    grounding2.append("\n\n<!-- Atomic Process: "+title+" ID: "+did+" -->\n\n");
	    grounding2.append("<grounding:WsdlAtomicProcessGrounding rdf:ID=\"WSDLGrounding_"+title+"\">\n");
	    grounding2.append("  <grounding:owlsProcess rdf:resource=\"&the_process;#"+title+"\" />\n");
	    
	    grounding2.append("  <grounding:wsdlOperation>\n");
	    grounding2.append("    <grounding:WsdlOperationRef>\n");
	    grounding2.append("      <grounding:portType>\n");
	    grounding2.append("        <xsd:anyURI rdf:value=\"&the_wsdl;#"+portType+"\"/>\n");
	    grounding2.append("      </grounding:portType>\n");
	    grounding2.append("      <grounding:operation>\n");
	    grounding2.append("        <xsd:anyURI rdf:value=\"&the_wsdl;#"+title_nodid+"\"/>\n");
	    grounding2.append("      </grounding:operation>\n");
	    grounding2.append("    </grounding:WsdlOperationRef>\n");
	    grounding2.append("  </grounding:wsdlOperation>\n");
	    
	    messages(did);
	    
	    //End of Process Tree
	    process2.append("</process:AtomicProcess>\n\n");
	    
	    grounding2.append("</grounding:WsdlAtomicProcessGrounding>\n\n");
	
	}
	
    }

    
    /**
     * Children are read without the annotation join. Only rows of type 7 (input branch) and type 6
     * (output branch) are used, and any others are skipped.
     */
    private void messages(int parent) throws SQLException {
	
	Statement std = con.createStatement();
	ResultSet rsd = std.executeQuery(selectChildrenS+parent); //Unfiltered!
	
	while(rsd.next()){
	    
	    int type = rsd.getInt("type");
	    
	    // Each message writes its WSDL message reference, then opens a Collection that its parts
	    // fill with one message map each.
	    if( type == 7 || type == 6 ){
		int did = rsd.getInt("did");
		String title_nodid = rsd.getString("title");
		String title = title_nodid + "_" + did;
		
		//If type is 7 it is an input
		if(type == 7){
		    grounding2.append("  <grounding:wsdlInputMessage>\n");
		    grounding2.append("    <xsd:anyURI rdf:value=\"&the_wsdl;#"+title_nodid+"\"/>\n");
		    grounding2.append("  </grounding:wsdlInputMessage>\n");
		    
		    grounding2.append("  <grounding:wsdlInputs rdf:parseType=\"Collection\">\n");
		    inputParts(did);
		    grounding2.append("  </grounding:wsdlInputs>\n\n");
		}else{ //Otherwise an output
		    grounding2.append("  <grounding:wsdlOutputMessage>\n");
		    grounding2.append("    <xsd:anyURI rdf:value=\"&the_wsdl;#"+title_nodid+"\"/>\n");
		    grounding2.append("  </grounding:wsdlOutputMessage>\n");
		    
		    grounding2.append("  <grounding:wsdlOutputs rdf:parseType=\"Collection\">\n");
		    outputParts(did);
		    grounding2.append("  </grounding:wsdlOutputs>\n\n");
		}
	    }       
	}	
    }
    
    /**
     * Writes, for each annotated part, a process Input, a profile reference and a grounding
     * message map. Simple parts map straight onto the process parameter. Complex parts instead get
     * an XSLT that rebuilds the SOAP value from RDF.
     */
    private void inputParts(int parent) throws SQLException {

        Statement stmt = con.createStatement();

        ResultSet rs = stmt.executeQuery(selectChildrenAnnotation+parent);

	while(rs.next()){
	    int did = rs.getInt("did");
	    String title = rs.getString("title")+"_"+did;
	    String xmltype = rs.getString("xmltype");
	    String xmltypens = rs.getString("xmltypens");
	    
	    // getInt returns 0 for SQL NULL, so wasNull must be called right after this read to tell a
	    // typed (complex) part from a simple one.
	    int type_did = rs.getInt("type_did");
	    boolean isComplex = !rs.wasNull();
	    
	    process2.append("  <process:hasInput>\n");
	    process2.append("    <process:Input rdf:ID=\""+title+"\">\n");
	    process2.append("      <process:parameterType rdf:resource=\"");
	    // Simple parts use the XML Schema type. Complex parts point at the concepts class named
	    // xmltype_type_did, the same name_did shape that descendComplexTypes gives its classes.
	    if(!isComplex){ 
		process2.append("&xsd;");
		process2.append("#"+xmltype+"\"/>\n");
	    }else
		process2.append("&the_concepts;#"+xmltype+"_"+type_did+"\"/>\n");
	    process2.append("    </process:Input>\n");  
	    process2.append("  </process:hasInput>\n");
	    
	    // The profile points into the concepts namespace using the part's own title_did.
	    profileIOs.append("<profile:hasInput rdf:resource=\"&the_concepts;#"+title+"\"/>\n");
	    
	    grounding2.append("    <grounding:wsdlInputMessageMap>\n");
	    grounding2.append("      <grounding:wsdlMessagePart>\n");
	    grounding2.append("        <xsd:anyURI rdf:value=\"&the_wsdl;#"+title+"\"/>\n");
	    grounding2.append("      </grounding:wsdlMessagePart>\n");
	    // Arguments are the type row id, the part's type namespace and its type name, which become
	    // the stylesheet's root element and namespace.
	    if(isComplex){
		generateInputXSLT(type_did,xmltypens, xmltype);
	    }else{
	    grounding2.append("      <grounding:owlsParameter rdf:resource=\"&the_process;#"+title+"\"/>\n");
	    }
	    grounding2.append("    </grounding:wsdlInputMessageMap>\n");   
	    
	}       
    }

    /**
     * Mirrors inputParts for output parts, writing ConditionalOutput entries and output message
     * maps. Complex outputs get an XSLT that turns the SOAP result into RDF.
     */
    private void outputParts(int parent) throws SQLException {
	
        Statement stmt = con.createStatement();
	

        ResultSet rs = stmt.executeQuery(selectChildrenAnnotation+parent);

	while(rs.next()){
	    int did = rs.getInt("did");
	    String title = rs.getString("title")+"_"+did;
	    String xmltype = rs.getString("xmltype");
	    String xmltypens = rs.getString("xmltypens");
	    
	    int type_did = rs.getInt("type_did");
	    boolean isComplex = !rs.wasNull();

	    process2.append("  <process:hasOutput>\n");
	    process2.append("    <process:ConditionalOutput rdf:ID=\""+title+"\">\n");
	    process2.append("      <process:parameterType rdf:resource=\"");
	    if(!isComplex)	    process2.append("&xsd;#"+xmltype+"\"/>\n");
	    else process2.append("&the_concepts;#"+xmltype+"_"+type_did+"\"/>\n");
	    process2.append("    </process:ConditionalOutput>\n");  
	    process2.append("  </process:hasOutput>\n");

	    profileIOs.append("<profile:hasOutput rdf:resource=\"&the_concepts;#"+title+"\"/>\n");

	    grounding2.append("    <grounding:wsdlOutputMessageMap>\n");
	    grounding2.append("      <grounding:wsdlMessagePart>\n");
	    grounding2.append("        <xsd:anyURI rdf:value=\"&the_wsdl;#"+title+"\"/>\n");
	    grounding2.append("      </grounding:wsdlMessagePart>\n");
	    if(isComplex){
		generateOutputXSLT(type_did,title, xmltypens, xmltype, type_did);
	    }else{
	    grounding2.append("      <grounding:owlsParameter rdf:resource=\"&the_process;#"+title+"\"/>\n");
	    }
	    grounding2.append("    </grounding:wsdlOutputMessageMap>\n");   
	}
    }    


    /**
     * Called with did and type_did both set to the part's type row. ctitle is the part title,
     * which prefixes every select path, and title is the type name, which becomes the root RDF
     * element. For a part result_15 whose type has a simple child price, the body gets
     * the_concepts:price holding value-of select result_15/price.
     */
    private void generateOutputXSLT(int did, String ctitle, String cnamespace, String title, int type_did) throws SQLException {
    
	grounding2.append("\n<grounding:xsltTransformation rdf:parseType=\"Literal\">\n");
	grounding2.append("  <xsl:stylesheet version=\"1.0\" "+
			  "   xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n");
	grounding2.append("  <xsl:output method=\"xml\" indent=\"yes\"/>\n");
	grounding2.append("    <xsl:template match=\"/\">\n");
	grounding2.append("      <rdf:RDF\n"+
			  "\t    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns\"\n"+
			  "       xmlns:the_concepts=\"&the_concepts;\"\n"+
			  "       xmlns:the_process=\"&the_process;\""+
			  ">\n");                                             
			 
	//Here need to descend
	StringBuffer buf = new StringBuffer();
	// The nested elements are built in a separate buffer first, because the root tag's parseType
	// attribute depends on whether the type turns out to be an array.
	boolean isArray = descendTypeForOutputXSLT(type_did, ctitle+"/", cnamespace, buf);
	
	grounding2.append("        <the_concepts:"+title);
	if(isArray)
	    grounding2.append(" parseType=\"owl:collection\">\n");
	else
	    grounding2.append(">\n");
	grounding2.append(buf.toString());
	grounding2.append("        </the_concepts:"+title+">\n");
	
	grounding2.append("\n" +
			  "      </rdf:RDF>\n"+
			  "    </xsl:template>\n"+
			  "  </xsl:stylesheet>\n"+
			  "</grounding:xsltTransformation>\n");
    }
    
    /**
     * Appends one RDF element per annotated child of a type, with value-of selects built from the
     * path prefix xtitle. It returns true as soon as it meets a SOAP-encoding arrayType child, and
     * any children after that are not emitted. It returns false when no such child occurs.
     */
    private boolean descendTypeForOutputXSLT(int did, String xtitle, String cnamespace, StringBuffer buffer) throws SQLException {
	Statement stmt = con.createStatement();
	
	ResultSet rs = stmt.executeQuery(selectChildrenAnnotation+did);
			         	
	while(rs.next()){ 
	    String title        = rs.getString("title");
	    String titlens      = rs.getString("titlens");

	    //If it's an array parse for for each
	    if(title.equals("arrayType") && titlens.equals("http://schemas.xmlsoap.org/soap/encoding/")){
		// For an array, the element type row is fetched and an xsl:for-each is emitted over the
		// path plus its title. Inside the loop the recursion restarts with an empty prefix,
		// because selects there are relative to each item.
		int type_did = rs.getInt("type_did");
		Statement stmt2 = con.createStatement();
		ResultSet rs2 = stmt2.executeQuery(selectDocpartAnnotation+type_did);
		
		if(!rs2.next()) 
		    return true; //Should not happen
		
		String dtitle = rs2.getString("title");
			    
		buffer.append("        <xsl:for-each select=\""+xtitle+dtitle+"\">\n");
		buffer.append("          <the_concepts:"+dtitle+">\n");
		// The recursive call's return value is not used here, so a nested array inside an array
		// item gets no parseType attribute.
		descendTypeForOutputXSLT(type_did, "", cnamespace, buffer);
		buffer.append("          </the_concepts:"+dtitle+">\n");
		buffer.append("        </xsl:for-each>\n");
		return true;
	    }    
	    
	    // A NULL type_did marks a leaf, which is emitted as a value-of. Otherwise the child type
	    // is descended with the path extended by this child's title and a slash.
	    int type_did = rs.getInt("type_did");
	    if(rs.wasNull()){

		buffer.append("        <the_concepts:"+title+">");
		buffer.append("<xsl:value-of select=\""+xtitle+title+"\"/>");
		buffer.append("</the_concepts:"+title+">\n");

	    }else{
		
		StringBuffer buf = new StringBuffer();
		// Buffered for the same reason as in generateOutputXSLT: the parseType attribute on the
		// opening tag depends on the recursive result.
		boolean isArray = descendTypeForOutputXSLT(type_did, xtitle+title+"/", cnamespace, buf);

		buffer.append("        <the_concepts:"+title);
		if(isArray)
		    buffer.append(" parseType=\"owl:collection\">\n");
		else
		    buffer.append(">\n");
		buffer.append(buf.toString());
	       	buffer.append("        </the_concepts:"+title+">\n");
	    }
	}
	return false; 
    }
    
    /**
     * Builds a stylesheet that reads the RDF instance and rebuilds the SOAP input element
     * ws:ctitle, with ws bound to cnamespace and xsi:type set. Children in cnamespace get the ws
     * prefix. Otherwise the namespace string itself is written as the prefix. Each leaf takes its
     * value from rdf:RDF/the_concepts:ctitle/the_concepts:child.
     */
    private void generateInputXSLT(int did, String cnamespace, String ctitle) throws SQLException {
	grounding2.append("\n"+
			  "<grounding:xsltTransformation rdf:parseType=\"Literal\">\n"+
			  "  <xsl:stylesheet version=\"1.0\" "+
			  "   xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"+
			  "  <xsl:output method=\"xml\" indent=\"yes\"/>\n"+
			  "    <xsl:template match=\"/\">\n"+
			  "      <ws:"+ctitle+"\n"+
			  "       xmlns:ws=\""+cnamespace+"\"\n"+
			  "\t    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns\"\n"+
			  "       xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n"+
			  "       xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"+
			  "       xmlns:the_concepts=\"&the_concepts;\"\n"+
			  "       xmlns:the_process=\"&the_process;\"\n"+
			  "       xsi:type=\"ws:"+ctitle+"\""+
			  ">\n\n");
	
	Statement stmt = con.createStatement();
	
	ResultSet rs = stmt.executeQuery(selectChildrenAnnotation+did);
			         	
	while(rs.next()){ 
	    String title        = rs.getString("title");
	    String titlens      = rs.getString("titlens");
	    
	    //Generate the pre-tags
	    String closing;
	    //Namespace handling here
	    if(titlens.equals(cnamespace)){
		// The closing tag is prepared together with the opening tag, so that both sides use the
		// same prefix whichever branch ran.
		grounding2.append("        <ws:"+title);
		closing = "        </ws:"+title+">\n";
	    }else{
		grounding2.append("        <"+titlens+":"+title);
		closing = "        </"+titlens+":"+title+">\n";
	    }
	    
	    // wasNull must follow this getInt directly. A NULL type_did marks a leaf that gets an
	    // xsi:type and a value-of, and otherwise the child type is descended.
	    int type_did = rs.getInt("type_did");
	    if(rs.wasNull()){

		// An XML Schema type is written with the xsd prefix. Any other namespace string is used as
		// the prefix itself.
		String xmltype   = rs.getString("xmltype");
		String xmltypens = rs.getString("xmltypens");

		if(xmltypens.equals("http://www.w3.org/2001/XMLSchema"))
		    grounding2.append(" xsi:type=\"xsd:"+xmltype+"\">");
		else
		    grounding2.append(" xsi:type=\""+xmltypens+":"+xmltype+"\">");
			    
		//Use xsl-value-of
		grounding2.append("<xsl:value-of select=\"rdf:RDF/the_concepts:"+
				  ctitle+"/the_concepts:"+title+"\"/>");
	    }else{
		//Descend recursively
		grounding2.append(">");
		descendTypeForInputXSLT(type_did, ctitle+"/the_concepts:"+title, cnamespace);		      
	    }
	    grounding2.append(closing);
	}
	grounding2.append("\n"+
			  "      </ws:"+ctitle+">\n"+
			  "    </xsl:template>\n"+
			  "  </xsl:stylesheet>\n"+
			  "</grounding:xsltTransformation>\n");
	
    }
    
    /**
     * Recursive form of the loop in generateInputXSLT, without indentation or newlines. xtitle
     * holds the RDF path so far. For example, a Quote type with complex child addr and leaf city
     * selects rdf:RDF/the_concepts:Quote/the_concepts:addr/the_concepts:city.
     */
    private void descendTypeForInputXSLT(int did, String xtitle, String cnamespace) throws SQLException {
	Statement stmt = con.createStatement();
	
	ResultSet rs = stmt.executeQuery(selectChildrenAnnotation+did);
	
	while(rs.next()){ 
	    int type_did        = rs.getInt("type_did");
	    // Taken before reading any other column, since wasNull refers only to the most recent
	    // read.
	    boolean isSimple    = rs.wasNull();
	    String title        = rs.getString("title");
	    String titlens      = rs.getString("titlens");
	    
	    String closing;
	    //Namespace handling here
	    if(titlens.equals(cnamespace)){
		grounding2.append("<ws:"+title);
		closing = "</ws:"+title+">";
	    }else{
		//Namespace should be resolved in some way for validity
		grounding2.append("<"+titlens+":"+title);
		closing = "</"+titlens+":"+title+">";
	    }
	    if(isSimple){	
		String xmltype   = rs.getString("xmltype");
		String xmltypens = rs.getString("xmltypens");

		if(xmltypens.equals("http://www.w3.org/2001/XMLSchema"))
		    grounding2.append(" xsi:type=\"xsd:"+xmltype+"\">");
		else
		    grounding2.append(" xsi:type=\""+xmltypens+":"+xmltype+"\">");

		//Use xsl-value-of
		grounding2.append("<xsl:value-of select=\"rdf:RDF/the_concepts:"+
				  xtitle+"/the_concepts:"+title+"\"/>");
	    }else{
		grounding2.append(">");

		//Descend recursively
		descendTypeForInputXSLT(type_did, xtitle+"/the_concepts:"+title, cnamespace);		      
	  
	    }
	    grounding2.append(closing);
	}
    }
    
    /**
     * Emits one owl:Class for each annotated type-11 child of the holder row, named title_did.
     * Finding any such row is what makes writeToFiles produce the concepts file.
     */
    private void descendComplexTypes(int parent) throws SQLException {
	
        Statement stmt = con.createStatement();
	ResultSet rs = stmt.executeQuery(selectChildrenAnnotation+parent+complexTypesOnly);
	
	while(rs.next()){
	    hasComplexTypes = true;
	    String title = rs.getString("title");
	    String uri   = rs.getString("uri");
	    int did = rs.getInt("did");

	    // The did suffix matches the xmltype_type_did references written for complex parameters
	    // and object property ranges.
	    title = title+"_"+did;
	    
	    //Need annotation tree for class definition
	    concepts.append("\n<owl:Class rdf:ID=\""+title+"\">\n");
	    
	    StringBuffer elements = new StringBuffer();
	    boolean isArray = descendElements(did,title,elements);

	    // For an array, the List restriction from descendElements has to sit inside the class, so
	    // the buffer is written before the class closes. Otherwise the class closes first and the
	    // properties follow as top-level definitions tied to it by rdfs:domain.
	    if(isArray){
		concepts.append(elements.toString());
		//If there is an annotated class
		if(uri != null)
		    concepts.append("   <rdfs:subClassOf rdf:resource=\""+uri+"\"/>\n");
		concepts.append("</owl:Class>\n");
	    }else{
		//If there is an annotated class
		if(uri != null)
		    concepts.append("   <rdfs:subClassOf rdf:resource=\""+uri+"\"/>\n");
		else
		    concepts.append("   <rdfs:subClassOf rdf:resource=\"&owl;#Thing\"/>\n");
		//Close class
		concepts.append("</owl:Class>\n");
	    
		//Free-standing properties
		concepts.append(elements.toString());
	    }

	}
    }
    
    /**
     * Writes one OWL property per annotated child of a type, with domain #ctitle and ID child_did.
     * It returns true right after writing a List restriction for a SOAP-encoding arrayType child,
     * skipping the rest. It returns false when no such child is met.
     */
    private boolean descendElements(int did, String ctitle, StringBuffer concept) throws SQLException {
	Statement stmt = con.createStatement();
			         
	ResultSet rs = stmt.executeQuery(selectChildrenAnnotation+did);
			         	
	while(rs.next()){
	    String title        = rs.getString("title");
	    String titlens        = rs.getString("titlens");
	    String uri          = rs.getString("uri");
	    String xmltype      = rs.getString("xmltype");
	    String xmltypens    = rs.getString("xmltypens");
	    int this_did        = rs.getInt("did");
	    
	    int    type_did      = rs.getInt("type_did");
	    boolean isComplex   = !rs.wasNull();

	    // The list item class is the bare xmltype for complex items and is placed under the xsd
	    // namespace for simple items.
	    if(title.equals("arrayType") && titlens.equals("http://schemas.xmlsoap.org/soap/encoding/")){
		concept.append("  <owl:subClassOf rdf:resource=\"&owl;#List\"/>\n");
		concept.append("  <owl:subClassOf>\n");
		concept.append("    <owl:Restriction>\n");
		concept.append("      <owl:onProperty rdf:resource=\"&owl;#item\"/>\n");
		
		concept.append("      <owl:toClass rdf:resource=\"");
		if(!isComplex)
			concept.append("&xsd;#");
		concept.append(xmltype+"\"/>\n");

		concept.append("    </owl:Restriction>\n");
		concept.append("  </owl:subClassOf>\n");
		return true;
	    }

	    //Should be resolvable against namespace (or partial namespace)

	    String closing;
	    // The range for simple children is the XML type's namespace and local name joined with
	    // '#'.
	    if(!isComplex){
		concept.append("<owl:DatatypeProperty rdf:ID=\""+title+"_"+this_did+"\">\n");
		concept.append("  <rdfs:range rdf:resource=\""+xmltypens+"#"+xmltype+"\"/>\n"); 
		closing = "</owl:DatatypeProperty>\n";
	    }else{
		concept.append("<owl:ObjectProperty rdf:ID=\""+title+"_"+this_did+"\">\n");
		// Complex children range over the class named xmltype_type_did, matching the rdf:IDs made
		// in descendComplexTypes.
		concept.append("  <rdfs:range rdf:resource=\"#"+xmltype+"_"+type_did+"\"/>\n"); 
		closing = "</owl:ObjectProperty>\n";
	    }

	    // An annotation URI on the child becomes a super-property, which links the generated
	    // property to the ontology.
	    concept.append("  <rdfs:domain rdf:resource=\"#"+ctitle+"\"/>\n");
	    if(uri != null)
		concept.append("  <rdfs:subPropertyOf rdf:resource=\""+uri+"\"/>\n");
	    concept.append(closing);
	}
	return false;
    }
	    

	      
    /**
     * These getters return the documents as built by the constructor. The concepts and WSDL text
     * are only reachable through writeToFiles.
     */
    public String getGrounding(){
	return grounding.toString();
    }
    
    public String getProcess(){
	return process.toString();
    }

    public String getProfile(){
	return profile.toString();
    }
    
    public String getService(){
	return service.toString();
    }

    /**
     * Writes into directory path. A null path makes java.io.File use the file name alone, relative
     * to the working directory. All five writers are opened before any is written. The concepts
     * file is added only when at least one complex type was found.
     */
    public void writeToFiles(String path) throws IOException, SQLException{
	if(wsdl == null)
	    return; //The service was not found: nothing to write
	File serviceFile = new File(path,servicename);
        File processFile = new File(path,processname);
	File groundingFile = new File(path,groundingname);
	File profileFile = new File(path, profilename);
	File wsdlFile = new File(path, wsdlname);
	
	// FileWriter uses the platform default charset, while the headers declare ISO-8859-1.
	FileWriter serviceFileWriter = new FileWriter(serviceFile);
	FileWriter processFileWriter = new FileWriter(processFile);
	FileWriter groundingFileWriter = new FileWriter(groundingFile);
	FileWriter profileFileWriter = new FileWriter(profileFile);
	FileWriter wsdlFileWriter = new FileWriter(wsdlFile);

	serviceFileWriter.write(service.toString());
	processFileWriter.write(process.toString());
	groundingFileWriter.write(grounding.toString());
	profileFileWriter.write(profile.toString());
	wsdlFileWriter.write(wsdl);
	
	serviceFileWriter.flush();
	processFileWriter.flush();
	groundingFileWriter.flush();
	profileFileWriter.flush();
	wsdlFileWriter.flush();

	serviceFileWriter.close();
	processFileWriter.close();
	groundingFileWriter.close();
	profileFileWriter.close();
	wsdlFileWriter.close();
	
	if(hasComplexTypes){
	    File conceptsFile = new File(path, conceptsname);
	    FileWriter conceptsFileWriter = new FileWriter(conceptsFile);
	    
	    conceptsFileWriter.write(concepts.toString());
	    
	    conceptsFileWriter.close();
	}
    }

    /**
     * Replaces every non-word character. For example, Stock-Quote v2 becomes Stock_Quote_v2, which
     * is safe to use as a file name base.
     */
    public static String reshape(String text){
	return text.replaceAll("\\W","_");
    }

    /**
     * Exports every row of type 1 as its own service into directory args[1], sharing one
     * connection. Names get a running counter prefix, so the first service Stock Quote becomes
     * 1_Stock_Quote, and titles that reshape to the same text still get distinct files.
     */
    private static void writeAll(String[] args) throws Exception {

	String path = args[1];
	String uri = "http://owl-export.example/";
	if(args.length >= 3)
	    uri = args[2];

	Connection con = new Assam().getConnection();
	
	Statement stmt = con.createStatement();

	// Each iteration builds a full OWLWriter. Any SQL or IO error stops the whole run.
	ResultSet rs = stmt.executeQuery("select did, title from an_docparts where type = 1");
	
	int n = 0;
	while(rs.next()){
	    int did = rs.getInt(1); 
	    n++;
	    String basename = n+"_"+reshape(rs.getString(2));
	    OWLWriter owl = new OWLWriter(did, basename, uri, con);
	    owl.writeToFiles(path);
	}
    }
	

    public static void usage(){
	System.err.println("Usage: java OWLWriter (did name|'all' path) [uri]");
	System.err.println("Default uri is http://owl-export.example/");
    }

    /**
     * args[0] is either a numeric service did or the word all. For a did, args[1] is the base name
     * and the files go to the working directory. For all, args[1] is the output directory. An
     * optional args[2] replaces the default base URI.
     */
    public static void main(String[] args) throws Exception {
	if(args.length<2){
	    usage();
	    return;
	}

	int did;
	try{
	    // A non-numeric first argument is not an error here. It is checked against all before
	    // usage is printed.
	    did = Integer.parseInt(args[0]);
	}catch(NumberFormatException e){
	    if(args[0].equals("all"))
		writeAll(args);
	    else
		usage();
	    return;
	}
	
	String uri = "http://owl-export.example/";
	if(args.length >= 3)
	    uri = args[2];

	OWLWriter owl = new OWLWriter(did, args[1], uri, new Assam().getConnection());
	// Passing null writes the files relative to the working directory.
	owl.writeToFiles(null);
    }
}
