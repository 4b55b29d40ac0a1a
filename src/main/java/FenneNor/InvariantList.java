/*
 * Parses an XML file eagerly in the constructor into a list of Invariants, one for each "function"
 * child of a root element named "root". Each entry takes its text from that element's cbmname,
 * phasename and invariant children. Parser and I/O errors propagate out of the constructor.
 */
package FenneNor;

import java.util.ArrayList;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InvariantList {

	/**
	 * getInvList hands out this list itself, so changes made by a caller show up here.
	 */
	private ArrayList<Invariants> invList = new ArrayList<Invariants>();;
	private Document document;

	public InvariantList(String fileName) throws Exception {
		parse(fileName);
	}

	private void parse(String fileName) throws Exception{
		DOMParser parser = new DOMParser();
		// do not resolve external entities or DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.parse(fileName);
		this.document = parser.getDocument();


		// The root element, whatever comment or processing instruction comes before it.
		Node root = this.document.getDocumentElement();
		// A wrongly named or empty root yields an empty list rather than an error.
		if(!root.getNodeName().equals("root")||(!root.hasChildNodes()))
			return;

		NodeList modelNodes = root.getChildNodes();
		for(int i = 0 ;i < modelNodes.getLength() ; i++ ){
			Node funcNode = modelNodes.item(i);
			String nodeName = funcNode.getNodeName();
			// Prints every child node name, including whitespace text nodes, which show as
			// "#text".
			System.out.println( nodeName );
			if( nodeName.equals("function")){
				// A missing child leaves its value as "", and a repeated child keeps the last one.
				String model = "";
				String phase = "";
				String invariant = "";
				for(int j = 0 ;j < funcNode.getChildNodes().getLength();j++){
					Node eleNode = funcNode.getChildNodes().item(j);

					if(eleNode.getNodeName().equals("cbmname"))
						model = eleNode.getTextContent();
					else if(eleNode.getNodeName().equals("phasename"))
						phase = eleNode.getTextContent();
					else if(eleNode.getNodeName().equals("invariant"))
						invariant = eleNode.getTextContent();
				}
				Invariants inv = new Invariants(model,phase,invariant);
				this.invList.add(inv);
			}
		}
		return;

	}

	private void addInvariant(String model,String phase,String invariant){
		Invariants inv = new Invariants(model,phase,invariant);
		this.invList.add(inv);
	}

	public ArrayList<Invariants> getInvList(){
		return this.invList;
	}

}
