package ie.lorrivan.rdf;

import com.hp.hpl.jena.rdf.arp.ALiteral;
import com.hp.hpl.jena.rdf.arp.ARP;
import com.hp.hpl.jena.rdf.arp.AResource;
import com.hp.hpl.jena.rdf.arp.StatementHandler;

import java.io.FileReader;

/** Schnupperkurs in Jena. */
public class JenaTest implements StatementHandler {
	
	/** Aufzurufen mit dem Namen der einzulesenden Datei als einzigem Parameter */
	public static void main(String[] args) throws Exception {
		JenaTest jt = new JenaTest();
		FileReader fr = new FileReader(args[0]);
		ARP arp = new ARP();
		arp.setLaxErrorMode();
		arp.setStatementHandler(jt);
		arp.load(fr);
	}

	/**
	 * Called for statements whose object is a literal. It prints subject, predicate and the
	 * literal's toString in the same columns as the resource variant.
	 */
	public void statement(AResource subj, AResource pred, ALiteral lit) {
		// Einen Aufruf dieser Methode bekommt man normalerweise nur, wenn das 
		// Objekt ein Literal ist, wie z.B. ein String.
		// Ausnahme: Subjekt, Prädikat oder Objekt ist ein XML-Dokument. Das kommt 
		// in den seltensten Fällen vor.
		String s;
		if (subj.isAnonymous()) s = subj.getAnonymousID();
		else s = getLocal(subj.getURI());
		String p;
		if (pred.isAnonymous()) p = pred.getAnonymousID();
		else p = getLocal(pred.getURI());
		
		String is = "";
		String ip = "";
		String io = "";
		for (int n = 0; n < indent_s; n++) is += " ";
		// Pads up to the predicate column only if there is room. With indent_p 27, a 30-character
		// subject gets no padding and runs straight into the predicate.
		for (int m = indent_s + s.length(); m < indent_p; m++) ip += " ";
		for (int l = indent_p + p.length(); l < indent_o; l++) io += " ";
		System.out.println(is + s + ip + p + io + lit.toString());		
	}
	
	public void statement(AResource subj, AResource pred, AResource obj) {
		// Aufruf in 99% der Faelle...
		String s;
		if (subj.isAnonymous()) s = subj.getAnonymousID();
		else s = getLocal(subj.getURI());
		String p;
		if (pred.isAnonymous()) p = pred.getAnonymousID();
		else p = getLocal(pred.getURI());
		String o;
		if (obj.isAnonymous()) o = obj.getAnonymousID();
		else o = getLocal(obj.getURI());
	
		String is = "";
		String ip = "";
		String io = "";
		for (int n = 0; n < indent_s; n++) is += " ";
		for (int m = indent_s + s.length(); m < indent_p; m++) ip += " ";
		for (int l = indent_p + p.length(); l < indent_o; l++) io += " ";
		System.out.println(is + s + ip + p + io + o);		
	}
	
	/** @return uri ohne den Namespace-Anteil */
	public static String getLocal(String uri) {
		if (uri == null) return null;
		if (uri.indexOf('#') != -1)
			uri = uri.substring(uri.indexOf('#')+1);
		return uri;
	}
	
	// diverse Konstanten
	public static int indent_s = 0;
	/**
	 * Column starts for subject, predicate and object. They must ascend for the padding loops to
	 * produce any spaces.
	 */
	public static int indent_p = 27;
	public static int indent_o = 40;
	
	
}
