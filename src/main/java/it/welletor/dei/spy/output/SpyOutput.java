/*
 * Process-wide singleton that holds the navigation shared by every XHTML report page and writes
 * the pages out. Links are registered by header with setCommonDocumentAttribute.
 * buildCommonDocumentPart then lays out the head, page header, menu and a side column listing each
 * header's links, and returns the empty main column for the caller to fill. finishFile serializes
 * the finished DOM to disk with an XHTML plus MathML plus SVG doctype. The maps are sorted, so
 * headers and link texts appear alphabetically, and a page shows only the links registered before
 * it was built.
 */
package it.welletor.dei.spy.output;

import it.welletor.dei.spy.SpyException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This singleton class contains all information relative
 * to common part of the XHTML document relative to the current
 * software artifact being analyzed.
 *
 */
public class SpyOutput {

	private static Log log = LogFactory.getLog("Spy.Output");
	
	/**
	 * Maps header to (link text to link target). Both levels are TreeMaps and so iterate in key
	 * order.
	 */
	private Map<String, Map<String, String>> commonDocumentPart = null;

	private SpyOutput() {
		commonDocumentPart = new TreeMap<String, Map<String, String>>();
	}

	// singleton object reference
	private static SpyOutput v = new SpyOutput();

	// access the singleton object reference
	public static SpyOutput v() {
		return v;
	}

	private List<BehaviorModelView<?,?,?>> builtAutomataView = new ArrayList<BehaviorModelView<?,?,?>>();
	
	
	/**
	 * Each entry links to "./" + relativePath + unique name + "_behaviormodel.xhtml"; relativePath
	 * "../" and name "Stack" give "./../Stack_behaviormodel.xhtml". The box is returned detached,
	 * and the caller must append it.
	 */
	public Node buildBehavioralModelsBox(Document document, String relativePath) {
		
		Element box = document.createElement("div");
		box.setAttribute("class", "box");
		
		Element h3 = document.createElement("h3");
		h3.setTextContent("Behavior Models");
		
		Element ul = document.createElement("ul");
		ul.setAttribute("class", "bottom");
		

		for ( BehaviorModelView<?,?,?> automatonView : builtAutomataView ) {
			Element li = document.createElement("li");
			Element a = document.createElement("a");
			a.setAttribute("href", "./" + relativePath + automatonView.getAccessorUniqueName() + "_behaviormodel.xhtml");
			a.setTextContent(automatonView.getAccessorUniqueName());
			li.appendChild(a);
			ul.appendChild(li);
		}
		
		box.appendChild(h3);
		box.appendChild(ul);
		
		return box;
	}


	
	/**
	 * header must already be a key; the only call, inside buildCommonDocumentPart, passes keys
	 * taken from the map itself.
	 */
	private Node buildBox(Document document, String header) {
		Element ul = document.createElement("ul");
		ul.setAttribute("class", "list1");
		
		Map<String, String> boxMap = commonDocumentPart.get(header);
		for ( String key : boxMap.keySet() ) {
			Element li = document.createElement("li");
			Element a = document.createElement("a");
			// The stored link is prefixed with "./", making it relative to the page's own folder.
			a.setAttribute("href", 
			"./" + boxMap.get(key));
			a.setTextContent(key);
			li.appendChild(a);
			ul.appendChild(li);			
		}

		return ul;
	}
	
	
	/**
	 * htmlDoc must already have a document element, for example one made by
	 * XHTMLOutput.buildNewDocument. The returned element is the empty columnA div meant for page
	 * content.
	 */
	public Element buildCommonDocumentPart(Document htmlDoc,
			String titleString, String relativePath, String jsonScript) {

		/*
		 * XML elements of the HTML document
		 */
		Element root = null;
		Element head = null; 
		Element title = null; 
		Element body = null; 
		Element css1 = null;
		Element css2 = null;
		
		Element script = null;
		Element jsonNode= null;

		root = htmlDoc.getDocumentElement();
		head = htmlDoc.createElement("head");
		root.appendChild(head);

		title = htmlDoc.createElement("title");
		title.setTextContent(titleString);

		head.appendChild(title);

		css1 = htmlDoc.createElement("link");
		// Stylesheet paths are built from relativePath plus two levels up.
		css1.setAttribute("href", relativePath + "../../default.css");
		css1.setAttribute("type", "text/css");
		css1.setAttribute("rel", "stylesheet");
		head.appendChild(css1);

		css2 = htmlDoc.createElement("link");
		css2.setAttribute("href", relativePath + "../../statestyle.css");
		css2.setAttribute("type", "text/css");
		css2.setAttribute("rel", "stylesheet");
		head.appendChild(css2);

		jsonNode = htmlDoc.createElement("script");
		jsonNode.setAttribute("type", "text/javascript");
		// Kept in a CDATA section, so characters such as < and & in the JSON need no XML escaping.
		jsonNode.appendChild(htmlDoc.createCDATASection(jsonScript));
		head.appendChild(jsonNode);
		
		/*
		 * Script used to show node informations 
		 */
		script = htmlDoc.createElement("script");
		script.setAttribute("type", "text/javascript");
		// Script paths use a fixed "../../" prefix and, unlike the stylesheets, do not include
		// relativePath.
		script.setAttribute("src", "../../showInfo.js");
		head.appendChild(script);

		/*
		 * Script to use jquery library and register listeners 
		 */
		script = htmlDoc.createElement("script");
		script.setAttribute("type", "text/javascript");
		script.setAttribute("src", "../../jquery-1.6.4.min.js");
		head.appendChild(script);

		body = htmlDoc.createElement("body");
		// Expects a function named registerListeners to be available once the page's scripts have
		// loaded.
		body.setAttribute("onload", "registerListeners()");
		root.appendChild(body);

		Element div1 = htmlDoc.createElement("div");
		div1.setAttribute("id", "header");

		Element div1h1 = htmlDoc.createElement("h1");
		div1h1.setTextContent("SPY");

		Element div1h2 = htmlDoc.createElement("h2");
		div1h2.setTextContent("a tool for specification recovery");

		div1.appendChild(div1h1);
		div1.appendChild(div1h2);

		body.appendChild(div1);

		Element div2 = htmlDoc.createElement("div");
		div2.setAttribute("id", "menu");

		Element div2ul = htmlDoc.createElement("ul");
		Element div2ulli1 = htmlDoc.createElement("li");
		Element link1 = htmlDoc.createElement("a");
		link1.setAttribute("href", "../../index.xhtml");
		link1.setTextContent("Home");
		div2ulli1.appendChild(link1);

		Element div2ulli2 = htmlDoc.createElement("li");
		Element link2 = htmlDoc.createElement("a");
		link2.setAttribute("href", "../../papers.xhtml");
		link2.setTextContent("Papers");
		div2ulli2.appendChild(link2);

		Element div2ulli3 = htmlDoc.createElement("li");
		Element link3 = htmlDoc.createElement("a");
		link3.setAttribute("href", "../../specs.xhtml");
		// The Specs entry is marked as the active menu item.
		link3.setAttribute("class", "active");
		link3.setTextContent("Specs");
		div2ulli3.appendChild(link3);

		Element div2ulli4 = htmlDoc.createElement("li");
		Element link4 = htmlDoc.createElement("a");
		link4.setAttribute("href", "../../contact.xhtml");
		link4.setTextContent("Contact Us");
		div2ulli4.appendChild(link4);

		div2ul.appendChild(div2ulli1);
		div2ul.appendChild(div2ulli2);
		div2ul.appendChild(div2ulli3);
		div2ul.appendChild(div2ulli4);

		div2.appendChild(div2ul);

		body.appendChild(div2);

		Element contentDiv = htmlDoc.createElement("div");
		contentDiv.setAttribute("id", "content");
		Element div3 = htmlDoc.createElement("div");
		div3.setAttribute("id", "columnA");
		// columnA is added empty here and returned at the end for the caller to fill.
		contentDiv.appendChild(div3);

		Element colOneDiv = htmlDoc.createElement("div");
		colOneDiv.setAttribute("id", "columnB");

		Element logoTitle = htmlDoc.createElement("h3");
		logoTitle.setTextContent("SPY report");
		colOneDiv.appendChild(logoTitle);

		
		
		// One heading plus one link list per registered header, in alphabetical header order.
		for ( String header : commonDocumentPart.keySet() ) {
			Element box = htmlDoc.createElement( "h3");
			box.setTextContent(header);
			colOneDiv.appendChild(box);
			colOneDiv.appendChild(buildBox(htmlDoc, header));
		}
		
		
		contentDiv.appendChild(colOneDiv);

		body.appendChild(contentDiv);

		Element footer1 = htmlDoc.createElement("div");
		footer1.setAttribute("id", "footer");

		Element footerPar = htmlDoc.createElement("p");
		footerPar.setTextContent("SPY report. Designed by");

		Element link = htmlDoc.createElement("a");
		link.setAttribute("href", "http://www.freecsstemplates.org");
		link.setAttribute("class", "link1");
		link.setTextContent("Free CSS Templates");
		footerPar.appendChild(link);

		footer1.appendChild(footerPar);

		body.appendChild(footer1);

		/*
		 * This is used as a buffer to show information about
		 * nodes of the automaton.
		 */
		Element footer2 = htmlDoc.createElement("div");
		footer2.setAttribute("id", "infoBox");
		body.appendChild(footer2);
		
		return div3;
	}

	public void finishFile(Document htmlDoc, File htmlFile) {

		// try-with-resources closes the file stream even when the transformation fails.
		try (FileOutputStream fos = new FileOutputStream(htmlFile)) {

			TransformerFactory xformFactory = TransformerFactory.newInstance();
			// An identity transformer copies the DOM unchanged; only the output properties below
			// shape the written text.
			Transformer idTransform = xformFactory.newTransformer();
			idTransform.setOutputProperty(OutputKeys.METHOD, "xml"); 
			idTransform.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//W3C//DTD XHTML 1.1 plus MathML 2.0 plus SVG 1.1//EN");
			idTransform.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://www.w3.org/2002/04/xhtml-math-svg/xhtml-math-svg.dtd");
			idTransform.setOutputProperty(OutputKeys.INDENT,"yes");
			// A vendor-namespaced key that sets the indentation width to two spaces.
			idTransform.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2");
			
			Source input = new DOMSource(htmlDoc);
			Result output = new StreamResult(fos);
			idTransform.transform(input, output);

		} catch (Exception e) {
			// Failures to open the file or to transform are both wrapped in SpyException.
			throw new SpyException("Unable to write xhtml file", e);
		}

		return;
	}

	

	/**
	 * 
	 * Puts the <code>text</code> in the box <code>header</code> with the <code>link</code>
	 *  
	 * @param header
	 * @param text
	 * @param link
	 */
	public void setCommonDocumentAttribute(String header, String text, String link) {
		Map<String, String> headerMap = null;
		// Header groups are created on first use.
		if ( ! commonDocumentPart.containsKey(header) ) {
			commonDocumentPart.put(header, new TreeMap<String,String>());
		}
		
		headerMap = commonDocumentPart.get(header);
		
		// Registering the same text twice under one header replaces the earlier link.
		headerMap.put(text, link);
		
	}


	/**
	 * Recursively changes the prefix of a Node and of its element children.
	 * 
	 * This method changes the prefix (actually only prefix) of the node.
	 * 
	 * @param node the node whose prefix is modified 
	 * @param prefix the prefix to assign
	 */
	static void recursiveChangePrefix(Node node, String prefix) {
			// The children are read before the prefix changes. Only Element children are visited,
			// so text nodes and attributes keep their prefixes. Under the DOM rules, setPrefix
			// fails on a node that has no namespace URI.
			NodeList svgNodes = node.getChildNodes();
			
			node.setPrefix(prefix);
			
			for (int i = 0; i < svgNodes.getLength() ; i++) {
				if (svgNodes.item(i) instanceof Element) {
					recursiveChangePrefix(svgNodes.item(i) , prefix);
				}
			}
			
	}
	

}
