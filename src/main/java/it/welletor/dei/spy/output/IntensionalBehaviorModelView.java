/*
 * Renders each rule of an intensional behavior model as three Graphviz diagrams and assembles them
 * into one XHTML page with embedded SVG. The constructor walks the model in its iteration order.
 * For each rule it writes nac_N, lhs_N and rhs_N dot files into the output directory, runs the dot
 * program on each, and records the resulting SVG names in svgRepresentations. buildXHTML later
 * reads those SVG files back, imports their root elements into a new XHTML DOM, and adds rows of
 * declared variables, application conditions and target invariants for each rule. Graphviz
 * failures are only logged, while failures to open dot files or to read SVG files raise
 * SpyException.
 */
package it.welletor.dei.spy.output;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.config.ExternalProgramsLocator;
import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.functions.impl.EquivalenceToFunctionUnaryRelation;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;
import it.welletor.dei.spy.model.intensional.IntensionalRule;
import it.welletor.dei.spy.model.relations.Invariant;
import it.welletor.dei.spy.model.terms.generalized.SymbolicObserverApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntensionalBehaviorModelView {
	private static Log log = LogFactory.getLog("Spy.Output.IBemView");
	
	/**
	 * Directory where the dot files are written and where dot runs; buildXHTML takes its own
	 * directory argument when reading the SVG files back.
	 */
	private final File outputDirectory;
	private final String simpleName;
    /**
     * Maps each rule to the names of its three SVG files. It is filled only by the constructor, so
     * buildXHTML finds a rule only if the rules it iterates are equal keys to the ones stored
     * here.
     */
    private Map<IntensionalRule, SvgReprFiles> svgRepresentations;
    private final IntensionalBehaviorModel model;
    
    /**
     * File names, relative to the output directory, of the NAC, LHS and RHS SVG renderings of one
     * rule.
     */
    private class SvgReprFiles {
    	private String nac;
    	private String lhs;
    	private String rhs;
    	
    	SvgReprFiles(String nac, String lhs, String rhs) {
    		this.nac = nac;
    		this.lhs = lhs;
    		this.rhs = rhs;    		
    	}
    	
    	public String getNacFile() {
    		return this.nac;
    	}
    	
    	public String getLhsFile() {
    		return this.lhs;
    	}
    	
    	public String getRhsFile() {
    		return this.rhs;
    	}
    }
    
    /**
     * All Graphviz work happens during construction, so creating the view already produces files.
     * The index numbers the files from 0; for example, the third rule yields nac_2.dot, lhs_2.dot
     * and rhs_2.dot.
     */
    public IntensionalBehaviorModelView(File outputDirectory, IntensionalBehaviorModel model) {
    	this.outputDirectory = outputDirectory;
    	this.simpleName = model.getSoftwareAccessor().getShortName();
    	this.model = model;
    	    	
    	this.svgRepresentations = new HashMap<IntensionalRule, SvgReprFiles>();
    	int index = 0;    	
    	for (IntensionalRule rule : model) {
    		String nacFileName = buildNacDotFile(index, rule);
    		// invokeGraphviz returns its input with .svg appended, so nac_0.dot becomes
    		// nac_0.dot.svg, which is the name the page later reads.
    		nacFileName = this.invokeGraphviz(nacFileName);
    		String lhsFileName = buildLHSDotFile(index, rule);
        	lhsFileName = this.invokeGraphviz(lhsFileName);
        	String rhsFileName = buildRHSDotFile(index, rule);
        	rhsFileName = this.invokeGraphviz(rhsFileName);
        	
        	SvgReprFiles svgReprs = new SvgReprFiles(nacFileName, lhsFileName, rhsFileName);
        	// A rule equal to an earlier one replaces that rule's entry in the map.
        	this.svgRepresentations.put(rule, svgReprs);
        	index++;
    	}
    }
    
    /**
     * Builds a two-node, left-to-right graph. N_0 is the source, labeled "1: null " for a
     * constructor operation and "1:" plus the short name otherwise. N_1 is the target, prefixed
     * "2: " only for non-canonical rules. An edge labeled with the operation text joins the two
     * nodes.
     */
    private String buildNacDotFile(int id, IntensionalRule rule) {
    	String output = "";
    	// The graph id uses this view's hashCode, so every dot file of one view carries the same
    	// id.
    	output += "digraph model_" + this.hashCode() + " {\n";
    	output += "\tnode [color=blue, fillcolor=cornflowerblue, style=\"rounded,filled\", shape=box];\n" +
  			      "\tedge [arrowhead = vee]; \n" +
  			      "\trankdir=LR;\n";
    	if (rule.getOperation().isConstructor()) {
    		output += "\tN_0 [label=\""+ "1: null " +"\", tooltip=\"\" ];\n";
    	} else {
    		output += "\tN_0 [label=\""+ "1:" + this.simpleName + "\", tooltip=\"\" ];\n";
    	}
    	output += "\t{rank=same; N_0};\n";
    	output += "\tN_1 [label=\"" + (rule.isCanonicalFormRule() ? "" : "2: ") + this.simpleName + "\", tooltip=\"\" ];\n";
    	output += "\t{rank=same; N_1}; \n";
    	output += "\tN_0 -> N_1 [label=\"" + rule.getOperation().toString() + "\"];\n";
    	output += "}\n";
    	
    	String modelFileName = new StringBuilder("nac_").append(id).append(".dot").toString();        
        writeDotFile(output, modelFileName);
        invokeGraphviz(modelFileName);        
    	// Returns the .dot name; the caller derives the .svg name from its own invokeGraphviz
    	// call.
    	return modelFileName;
    }    
        
    /**
     * Uses the same node styling and source label as the NAC graph but draws no edge. A canonical
     * rule shows only N_0, while a non-canonical rule also gets an unconnected "2: " node.
     */
    private String buildLHSDotFile(int id, IntensionalRule rule) {
    	String output = "";
    	output += "digraph model_" + this.hashCode() + " {\n";
    	output += "\tnode [color=blue, fillcolor=cornflowerblue, style=\"rounded,filled\", shape=box];\n" +
	             "\tedge [arrowhead = vee]; \n" +
	             "\trankdir=LR;\n";
    	
    	if (rule.getOperation().isConstructor()) {
    		output += "\nN_0 [label=\""+ "1: null " +"\", tooltip=\"\" ];\n";
    	} else {
    		output += "\nN_0 [label=\""+ "1:" + this.simpleName + "\", tooltip=\"\" ];\n";
    	}

    	output += "{rank=same; N_0};";
    	if (!rule.isCanonicalFormRule()) {
    		output += "\nN_1 [label=\"2: " + this.simpleName + "\", tooltip=\"\" ];\n";
    		output += "{rank=same; N_1};";
    	}
    	output += "}\n";
    	
    	String modelFileName = new StringBuilder("lhs_").append(id).append(".dot").toString();    	    
        writeDotFile(output, modelFileName);
        return modelFileName;
    }
    
    /**
     * Draws the same two nodes and operation edge as the NAC graph, with the target label numbered
     * only for non-canonical rules.
     */
    private String buildRHSDotFile(int id, IntensionalRule rule) {
    	String output = "";
    	output += "digraph model_" + this.hashCode() + " {\n";
    	output += "\tnode [color=blue, fillcolor=cornflowerblue, style=\"rounded,filled\", shape=box];\n" +
	             "\tedge [arrowhead = vee]; \n" +
	             "\trankdir=LR;\n";
    	
    	if (rule.getOperation().isConstructor()) {
    		output += "\nN_0 [label=\""+ "1: null " +"\", tooltip=\"\" ];\n";
    	} else {
    		output += "\nN_0 [label=\""+ "1:" + this.simpleName + "\", tooltip=\"\" ];\n";
    	}
    	output += "{rank=same; N_0};";
    	output += "\nN_1 [label=\"" + (rule.isCanonicalFormRule() ? "" : "2: ") + this.simpleName + "\", tooltip=\"\" ];\n";
    	output += "{rank=same; N_1};";
    	output += "N_0 -> N_1 [label=\"" + rule.getOperation().toString() + "\"];";
    	output += "}\n";
    	
    	String modelFileName = new StringBuilder("rhs_").append(id).append(".dot").toString();    	        
        writeDotFile(output, modelFileName);
        return modelFileName;
    }
    
    /**
     * Only a failure to open the file is turned into SpyException. PrintWriter creates or
     * truncates the file and records later write errors internally instead of throwing them.
     */
    private void writeDotFile(String dotDescription, String modelFileName) {    	   	
    	File modelFile = new File(outputDirectory, modelFileName);
        PrintWriter modelFileWriter = null;
        try {
            modelFileWriter = new PrintWriter(modelFile);
        } catch (Exception e) {
            throw new SpyException("Fatal Error: unable to write behavior model dot file.", e);
        }        
        modelFileWriter.println(dotDescription);
        modelFileWriter.flush();
        modelFileWriter.close();
    }
    
    /**
     * Runs the dot executable found by ExternalProgramsLocator with outputDirectory as the working
     * directory, so the relative input name and -o target both resolve inside it. The null
     * environment argument makes the child process inherit this process's environment.
     */
    private String invokeGraphviz(String modelFileName) {
    	log.debug("(I) Invoking GraphViz ...");
    	try {
    		Process process = Runtime.getRuntime().exec(
        			new String[]{ExternalProgramsLocator.locate("dot"), "-Tsvg", "-o", new StringBuilder(modelFileName).append(".svg").toString(), modelFileName} ,
        			null, this.outputDirectory);
        	// stderr is drained before waiting, so a Graphviz run that writes a lot of error
        	// output cannot block on a full pipe.
        	BufferedReader errorReader = null;

        	// Graphviz output on stderr is copied line by line into the debug log.
        	errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        	String line = "";
        	while (line != null) {
        		line = errorReader.readLine();
        		log.debug("(I) Graphviz error line: " + line);
        	}
        	errorReader.close();
        	process.waitFor();
        	// A nonzero exit is only logged at debug level. The expected .svg name is still
        	// returned, so a missing file shows up later when buildXHTML parses it.
        	if (process.exitValue() != 0) {
        		log.debug("(W) GraphViz exit value: " + process.exitValue());
        	}
    	} catch (Exception e) {
    		// Exceptions such as a missing executable or an interrupted wait are logged here and
    		// not rethrown.
    		log.error("(E) Error: Unable to produce behavior model graph with GraphViz.");
    		log.error("(E) Cause: " + e.getMessage());
    	}
    	log.debug("(I) Done with GraphViz");
    	return new StringBuilder(modelFileName).append(".svg").toString();    	
    }
    
	/**
	 * Writes prefix.xhtml into the given directory and reads the SVG files from that same
	 * directory, so it has to be the directory passed to the constructor. Each rule becomes four
	 * table rows: diagrams, declared variables, target invariants, then application conditions.
	 */
	public void buildXHTML(File outputDirectory, String prefix, String headerDescription) {
		File htmlFile = new File(outputDirectory, new StringBuilder(prefix).append(".xhtml").toString());
		
		// XHTML DOMImplementation
		DOMImplementation htmlImplementation = DOMImplementationImpl.getDOMImplementation();

		// Doctype XHTML plus svg
        DocumentType htmlDocType  = htmlImplementation.createDocumentType("html", 
        		"-//W3C//DTD XHTML 1.1 plus MathML 2.0 plus SVG 1.1//EN",
        		"http://www.w3.org/2002/04/xhtml-math-svg/xhtml-math-svg.dtd"); 
        
        Document htmlDoc = null;
		try {
			// The root html element is created in the XHTML namespace with the XHTML plus MathML
			// plus SVG doctype, and any DOM failure here is fatal.
			htmlDoc = htmlImplementation.createDocument("http://www.w3.org/1999/xhtml", "html", htmlDocType);
		} catch (Exception e) {
			throw new SpyException("Fatal Error while writing XHTML Output ", e);
		}
		    				
		htmlDoc.createAttributeNS("http://www.w3.org/2000/svg", "svg");
						
		// Build the common part of the document
		Element contentDiv = SpyOutput.v().buildCommonDocumentPart(htmlDoc, this.model.getSoftwareAccessor().getUniqueName(), "","");
						
		Element contentHeader = htmlDoc.createElement("h2");
		contentHeader.setTextContent(headerDescription + " for " + this.model.getSoftwareAccessor().getUniqueName());
		contentDiv.appendChild(contentHeader);
		
		Element table = htmlDoc.createElement("table");
		table.setAttribute("border", "1");
		
		// Header of Table
		Element headerRow = htmlDoc.createElement("tr");
		Element nacHeader = htmlDoc.createElement("td");
		nacHeader.setTextContent("NAC");
		Element lhsHeader = htmlDoc.createElement("td");
		lhsHeader.setTextContent("LHS");
		Element rhsHeader = htmlDoc.createElement("td");
		rhsHeader.setTextContent("RHS");
		headerRow.appendChild(nacHeader);
		headerRow.appendChild(lhsHeader);
		headerRow.appendChild(rhsHeader);
		table.appendChild(headerRow);
		
		// Produces one row for each rule in each canonical and non canonical members
		Set<MemberAccessor> members = new HashSet<MemberAccessor>();
		// Collecting members into a HashSet lists a member that is both canonical and
		// non-canonical only once. Member order follows the set's hash order, not the model's
		// order.
		members.addAll(this.model.getCanonicalMembers());
		members.addAll(this.model.getNonCanonicalMembers());
		for (MemberAccessor member : members) {
			for (Iterator<IntensionalRule> ruleIterator = this.model.memberRulesIterator(member); ruleIterator.hasNext();) {
				IntensionalRule rule = ruleIterator.next();
				// Looks up the SVG names stored by the constructor for this rule.
				SvgReprFiles svgReprs = svgRepresentations.get(rule);
				
				Element ruleRow = htmlDoc.createElement("tr");
				Element nacCell = htmlDoc.createElement("td");
				// The imported SVG root is appended first and then has its namespace declarations
				// rewritten by fixSvgNamespace; the same sequence repeats for the LHS and RHS
				// cells.
				Node nacSvg = readSvgFileToNode(outputDirectory, svgReprs.getNacFile(), htmlDoc);
				nacCell.appendChild(nacSvg);
				fixSvgNamespace(nacSvg);
				Element lhsCell = htmlDoc.createElement("td");
				Node lhsSvg = readSvgFileToNode(outputDirectory, svgReprs.getLhsFile(), htmlDoc);
				lhsCell.appendChild(lhsSvg);
				fixSvgNamespace(lhsSvg);
				Element rhsCell = htmlDoc.createElement("td");
				Node rhsSvg = readSvgFileToNode(outputDirectory, svgReprs.getRhsFile(), htmlDoc);
				rhsCell.appendChild(rhsSvg);
				fixSvgNamespace(rhsSvg);
				ruleRow.appendChild(nacCell);
				ruleRow.appendChild(lhsCell);
				ruleRow.appendChild(rhsCell);
				
				// Add the completed row to the table
				table.appendChild(ruleRow);
				
				// Produces row for declared variables
				Element declaredVarsRow = htmlDoc.createElement("tr");
				Element declaredVarsLabel = htmlDoc.createElement("td");
				declaredVarsLabel.setTextContent("Declared Variables: ");
				Element sourceAbstractionCell = htmlDoc.createElement("td");				
				// The source state abstraction is a sorted map, so entries print in key order.
				SortedMap<SymbolicObserverApplication, EquivalenceToFunctionUnaryRelation<? extends Object>> sourceStateAbstraction = rule.getSourceState().getAbstraction();
				
				Element sourceHeading = htmlDoc.createElement("b");
				// The source heading "1:" is always shown, matching the numbered source node in
				// every diagram.
				sourceHeading.setTextContent("1:"); 
				sourceAbstractionCell.appendChild(sourceHeading);
				Element sourceBreak = htmlDoc.createElement("br");
				sourceAbstractionCell.appendChild(sourceBreak);
				for (SymbolicObserverApplication obs : sourceStateAbstraction.keySet()) {									
					Element absRow = htmlDoc.createElement("b");
					// Each entry shows the observer's text immediately followed by its relation's
					// text.
					absRow.setTextContent(obs.toString() + sourceStateAbstraction.get(obs));
					sourceAbstractionCell.appendChild(absRow);
					Element entryBreak = htmlDoc.createElement("br");
					sourceAbstractionCell.appendChild(entryBreak);
				}
				Element targetAbstractionCell = htmlDoc.createElement("td");				
				SortedMap<SymbolicObserverApplication, EquivalenceToFunctionUnaryRelation<? extends Object>> targetStateAbstraction = rule.getTargetState().getAbstraction();
				// Canonical rules get no "2:" heading, matching their unnumbered target node in
				// the diagrams, but the line break is added either way.
				if (!rule.isCanonicalFormRule()) {
					Element targetHeading = htmlDoc.createElement("b");
					targetHeading.setTextContent("2:"); 
					targetAbstractionCell.appendChild(targetHeading);
				}
				Element targetBreak = htmlDoc.createElement("br");
				targetAbstractionCell.appendChild(targetBreak);
				for (SymbolicObserverApplication obs : targetStateAbstraction.keySet()) {									
					Element absRow = htmlDoc.createElement("b");
					absRow.setTextContent(obs.toString() + targetStateAbstraction.get(obs));
					targetAbstractionCell.appendChild(absRow);
					Element entryBreak = htmlDoc.createElement("br");
					targetAbstractionCell.appendChild(entryBreak);
				}
				declaredVarsRow.appendChild(declaredVarsLabel);
				declaredVarsRow.appendChild(sourceAbstractionCell);
				declaredVarsRow.appendChild(targetAbstractionCell);
				table.appendChild(declaredVarsRow);
				
				// Row for Application Conditions
				Element conditionsRow = htmlDoc.createElement("tr");
				Element conditionLabel = htmlDoc.createElement("td");
				conditionLabel.setTextContent("Application Conditions: ");
				Element conditionCell = htmlDoc.createElement("td");
				// The condition list spans both diagram columns beside its label; an empty
				// condition list leaves the cell empty.
				conditionCell.setAttribute("colspan", "2");
				for (Invariant<?> condition : rule.getApplicationConditions()) {
					Element invariantRow = htmlDoc.createElement("b");
					invariantRow.setTextContent(condition.toString());
					conditionCell.appendChild(invariantRow);
					conditionCell.appendChild(htmlDoc.createElement("br"));
				}
				
				//Row for Target Invariants
				Element targetInvariantsRow = htmlDoc.createElement("tr");
				Element targetLabel = htmlDoc.createElement("td");				
				// The same target invariants are labeled differently depending on whether the rule
				// is in canonical form.
				if (rule.isCanonicalFormRule()) {
					targetLabel.setTextContent("Target State Invariants: ");
				} else {
					targetLabel.setTextContent("Application Condition on CT:");						
				}
				Element targetCell = htmlDoc.createElement("td");
				targetCell.setAttribute("colspan", "2");
				for (Invariant<?> targetInvariant : rule.getTargetStateInvariants()) {
					Element invariantRow = htmlDoc.createElement("b");
					invariantRow.setTextContent(targetInvariant.toString());
					targetCell.appendChild(invariantRow);
					targetCell.appendChild(htmlDoc.createElement("br"));
				}
				conditionsRow.appendChild(conditionLabel);
				conditionsRow.appendChild(conditionCell);
				targetInvariantsRow.appendChild(targetLabel);
				targetInvariantsRow.appendChild(targetCell);
				// The target invariants row is appended before the application conditions row, so
				// it appears above it in the table.
				table.appendChild(targetInvariantsRow);
				table.appendChild(conditionsRow);
			}			
		}
		contentDiv.appendChild(table);		
		// Any serialization error inside writeFile is logged, not thrown.
		writeFile(htmlFile, htmlDoc);
	}
	
	/**
	 * Removes the default and xlink namespace declarations copied from the Graphviz output, then
	 * passes the subtree to SpyOutput.recursiveChangePrefix with the prefix svg. The cast holds
	 * because readSvgFileToNode returns the imported svg element.
	 */
	private void fixSvgNamespace(Node svgNode) {
		((Element)svgNode).removeAttribute("xmlns");
		((Element)svgNode).removeAttribute("xmlns:xlink");
		SpyOutput.recursiveChangePrefix(svgNode, "svg");
	}
	
	/**
	 * Parses the SVG namespace-aware and without validation. LocalEntityResolver lets DTD
	 * references be served from local copies.
	 */
	private Node readSvgFileToNode(File outputDirectory, String modelFileName, Document htmlDoc) {
		// Read input file
		Node svgNode = null;
		try {
			File svgFile = new File(outputDirectory, modelFileName);
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setNamespaceAware(true);
			docBuilderFactory.setValidating(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			docBuilder.setEntityResolver(new LocalEntityResolver());
			Document svgDocument = docBuilder.parse(svgFile);
			svgDocument.getDocumentElement().normalize();
	
			NodeList svgNodes = svgDocument.getElementsByTagName("svg");
			// Takes the first element named svg, which is the root Graphviz writes.
			Node svgNodeOnSvgDom = svgNodes.item(0);
			
			// A deep importNode copy is needed because a DOM node belonging to another Document
			// cannot be appended to htmlDoc.
			svgNode = htmlDoc.importNode(svgNodeOnSvgDom, true);
		} catch (Exception e) {
			// A missing or unparsable SVG file, including one Graphviz failed to produce, aborts
			// the whole page build.
			throw new SpyException("Unable to write model html page.", e);
		}
		return svgNode;
	}
	
	/**
	 * Serializes the DOM with an identity Transformer. It re-emits the XHTML plus MathML plus SVG
	 * doctype and indents by two spaces through the Apache indent-amount output property. Any
	 * failure, including one while closing the stream, is logged rather than thrown, so the caller
	 * is not told if the page is missing or partial.
	 */
	private void writeFile(File htmlFile, Document htmlDoc) throws TransformerFactoryConfigurationError {
		// Write file
		FileOutputStream fos = null;
		try {
			// The stream is closed in the finally block.
			fos = new FileOutputStream(htmlFile);		
    		TransformerFactory xformFactory = TransformerFactory.newInstance();
    		Transformer idTransform = xformFactory.newTransformer();
    		idTransform.setOutputProperty(OutputKeys.METHOD, "xml");
    		idTransform.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//W3C//DTD XHTML 1.1 plus MathML 2.0 plus SVG 1.1//EN");
    		idTransform.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://www.w3.org/2002/04/xhtml-math-svg/xhtml-math-svg.dtd");
    		idTransform.setOutputProperty(OutputKeys.INDENT, "yes");
    		idTransform.setOutputProperty("{http://xml.apache.org/xslt}" +
					"indent-amount", "2");
    		Source input = new DOMSource(htmlDoc);
    		Result output = new StreamResult(fos);
    		idTransform.transform(input, output);
    	
    	} catch (Exception e) { 
    		log.error("Unable to write model html page", e);
    	} finally {
    		if (fos != null) {
    			try {
    				fos.close();
    			} catch (Exception e) {
    				log.error("Unable to write model html page", e);
    			}
    		}
    	}
	}
	
}
