/*
 * Static helpers for building XHTML report documents with the Xerces DOM. buildNewDocument creates
 * an empty html document in the XHTML namespace with the XHTML 1.1 plus MathML plus SVG doctype,
 * whatever type is requested. The two append helpers wrap text or a node in a td cell, add it to a
 * row and return the cell.
 */
package it.welletor.dei.spy.output;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class XHTMLOutput {
	
	public static Document buildNewDocument(AdiheuOutputXHTMLDocType type) {
		DOMImplementation htmlImplementation = DOMImplementationImpl
				.getDOMImplementation();
		DocumentType htmlDocType = null;

		
		/*
		 * Every type currently gets the same document type
		 */
		switch (type) {
		case XHTML1_1_PLUS_SVG_PLUS_MATHML:
		case XHTML1_1_PLUS_SVG:
		case XHTML1_1:
		}

		
		htmlDocType = htmlImplementation.createDocumentType("html",
		"-//W3C//DTD XHTML 1.1 plus MathML 2.0 plus SVG 1.1//EN",
			"http://www.w3.org/2002/04/xhtml-math-svg/xhtml-math-svg.dtd");

		// The document comes with an html root element in the XHTML namespace, which
		// buildCommonDocumentPart then fills.
		Document result = htmlImplementation.createDocument(
				"http://www.w3.org/1999/xhtml", "html", htmlDocType);

		return result;

	}
	
	public static Element appendColumnToRow(Document doc, Node row, String text) {
		Element col1 = doc.createElement("td");
		
		// Text content is stored as a text node, so markup characters are escaped when the
		// document is written.
		col1.setTextContent(text);
		row.appendChild(col1);
		
		return col1;
	}

	public static Element appendElementToRow(Document doc, Node row, Node elem) {
		Element col1 = doc.createElement("td");
		
		// appendChild moves elem into the new cell, removing it from any earlier parent.
		col1.appendChild(elem);
		row.appendChild(col1);
		
		return col1;
	}
}
