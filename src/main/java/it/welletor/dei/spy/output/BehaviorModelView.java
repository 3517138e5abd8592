/*
 * Renders one behavior model as a Graphviz graph and as an XHTML page. The constructor keeps the
 * model, the dot text, the transition colors and the state display names. It also sorts the states
 * with LexicalComparator and collects every operation key found in the states' abstractions.
 * buildAutomatonRepresentation writes <prefix>.dot into the output directory and runs dot on it to
 * produce <prefix>.dot.svg. buildXHTML then parses that SVG and embeds it in a page with a JSON
 * script of the model, a transitions table and a states table, and writes <prefix>.xhtml. So
 * buildXHTML depends on buildAutomatonRepresentation having run first for the same directory and
 * prefix.
 */
package it.welletor.dei.spy.output;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.config.ExternalProgramsLocator;
import it.welletor.dei.spy.model.bm.BehaviorModel;
import it.welletor.dei.spy.model.bm.abstraction.BelongsToBehaviorStateRelation;
import it.welletor.dei.spy.model.bm.abstraction.UnaryRelation;
import it.welletor.dei.spy.model.states.AbstractState;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.states.State;
import it.welletor.dei.spy.model.terms.MemberApplication;
import it.welletor.dei.spy.model.terms.ModifierApplication;
import it.welletor.dei.spy.model.terms.ObserverApplication;
import it.welletor.dei.spy.model.terms.OperationApplication;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.util.LexicalComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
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

/**
 * Graphical (dot/SVG) and XHTML view of a behavior model.
 *
 * @param <O> Type of behavior model observers.
 * @param <M> Type of behavior model modifiers.
 * @param <T> Type of behavior model states.
 */
public class BehaviorModelView<O extends ObserverApplication, M extends ModifierApplication, T extends State<?, ?>>
{
        /**
         * Progress messages and GraphViz output go to this logger at debug level, and failures at
         * error level.
         */
        private static Log log = LogFactory.getLog("Spy.Output.BehaviorModelView");

        private final String dotRepresentation;
        /**
         * The keys decide which transition rows appear and in what order, and the values are the
         * color names shown. The map is kept as given, not copied.
         */
        private final Map<M, String> transitionColorMap;
        /**
         * The rows of the states table, in LexicalComparator order.
         */
        private final Set<T> states;
        /**
         * Copied at construction, so later changes to the caller's map are not seen by this view.
         */
        private final Map<T, String> nameMapping;
        /**
         * The columns of the states table: every operation key of every state, observers and
         * modifiers alike.
         */
        private final SortedSet<OperationApplication> observers;
        private final BehaviorModel<O, M, T> model;

        public BehaviorModelView(BehaviorModel<O, M, T> model, String dotRepresentation,
                        Map<M, String> transitionColorMap, Map<T, String> nameMapping)
        {
                // Stored as given and written verbatim to the dot file, so it must already be
                // complete Graphviz source.
                this.dotRepresentation = dotRepresentation;
                this.transitionColorMap = transitionColorMap;
                this.states = new TreeSet<T>(new LexicalComparator());

                this.model = model;
                for (T state : model.getStates())
                        this.states.add(state);

                this.nameMapping = new HashMap<T, String>(nameMapping);

                //--- Extract sorted observers list
                this.observers = new TreeSet<OperationApplication>(new LexicalComparator());
                Iterator<T> stateIt = this.states.iterator();
                // Keys from all states are merged, so an operation that appears in any state's
                // abstraction gets a column. The TreeSet drops duplicates as judged by
                // LexicalComparator.
                while (stateIt.hasNext())
                        this.observers.addAll(stateIt.next().getAbstraction().keySet());
                //---
        }

        public void buildAutomatonRepresentation(File outputDirectory, String prefix)
        {
                // invokeGraphViz and buildXHTML both derive the SVG name from this same name,
                // giving <prefix>.dot.svg.
                String modelFileName = prefix + ".dot";

                // Emit dot file and invoke GraphViz
                writeDotFile(outputDirectory, modelFileName);
                // Writing must finish first, because dot reads the file from disk.
                invokeGraphViz(outputDirectory, modelFileName);
        }

        private void invokeGraphViz(File outputDirectory, String modelFileName)
        {
                // Run GraphViz
                log.debug("(I) Invoking GraphViz ...");
                try
                {
                        java.lang.Process proc = null;
                        Runtime rt = Runtime.getRuntime();

                        // Runs dot with the output directory as its working directory, so the
                        // relative input and output names both resolve there. A null environment
                        // array makes the child inherit this process's environment.
                        proc =
                                        rt.exec(
                                                        new String[] { ExternalProgramsLocator.locate("dot"), "-Tsvg",
                                                                        "-o", modelFileName + ".svg", modelFileName },
                                                        null, outputDirectory);
                        BufferedReader r = null;
                        r =
                                        new BufferedReader(new InputStreamReader(proc.getErrorStream()
                                                        ));
                        String l = "";
                        // Drains standard error line by line until end of stream before waiting,
                        // so the child cannot block on a full error pipe. The last line logged is
                        // the null that ends the loop.
                        while (l != null)
                        {
                                l = r.readLine(); 
                                log.debug("(I) Graphviz error line: " + l);
                        };
                        r.close();
                        // The exit status is only logged and is not passed back to the caller.
                        proc.waitFor();
                        log.debug("(I) GraphViz exit value: " + proc.exitValue());
                }
                catch (Exception e)
                {
                        // Any failure, including a missing dot program, is logged and not
                        // rethrown; buildXHTML then finds no SVG and skips the page.
                        log.error("(E) Fatal Error: Unable to produce behavior model graph "
                                        + "with GraphViz.");
                        log.error("--- Cause: " + e.getMessage());
                }
                log.debug("(I) Done with GraphViz");
        }

        private void writeDotFile(File outputDirectory, String modelFileName)
        {
                log.debug("(I) Writing behavior model dot file on " + outputDirectory + " ...");
                // Create dot source file
                File modelFile = new File(outputDirectory, modelFileName);
                PrintWriter modelFileWriter = null;
                try
                {
                        // Creates the file or truncates an existing one. A failure here becomes a
                        // SpyException, whereas GraphViz failures are only logged.
                        modelFileWriter = new PrintWriter(modelFile);
                }
                catch (Exception e)
                {
                        throw new SpyException("Unable to write behavior model dot file. ", e);
                }
                // Write dot representation to file
                modelFileWriter.println(dotRepresentation);
                modelFileWriter.flush();
                modelFileWriter.close();
                log.debug("(I) ... done");
        }

        /**
         * Reads the SVG written by buildAutomatonRepresentation for the same directory and prefix.
         * The whole page is built as a DOM tree, and the output file is opened only after the tree
         * is complete. The unchecked warning comes from casting each modifier key to M for
         * model.delta.
         */
        @SuppressWarnings({ "unchecked" })
        public void buildXHTML(File outputDirectory, String prefix, String headerDescription)
        {
                // Must match the name used by buildAutomatonRepresentation, because the SVG read
                // below is <prefix>.dot.svg.
                String modelFileName =
                                prefix + ".dot";
                File htmlFile =
                                new File(outputDirectory, prefix + ".xhtml");
                DOMImplementation htmlImplementation =
                                DOMImplementationImpl.getDOMImplementation();

                // Declares XHTML 1.1 plus MathML 2.0 plus SVG 1.1, so the inline SVG added below
                // belongs to the declared document type.
                DocumentType htmlDocType =
                                htmlImplementation.createDocumentType("html",
                                                "-//W3C//DTD XHTML 1.1 plus MathML 2.0 plus SVG 1.1//EN",
                                                "http://www.w3.org/2002/04/xhtml-math-svg/xhtml-math-svg.dtd"
                                                );

                Document htmlDoc = null;
                try
                {
                        htmlDoc =
                                        htmlImplementation.createDocument("http://www.w3.org/1999/xhtml", "html",
                                                        htmlDocType);
                }
                catch (Exception e)
                {
                        throw new SpyException("Fatal Error while writing XHTML Output ", e);
                }

                htmlDoc.createAttributeNS("http://www.w3.org/2000/svg", "svg");

                //---- Build svg representation ----
                Node svgNode = null;

                // The emitter visits the model through accept, and finish returns the script text
                // passed to the common page part.
                JSonRepresentationEmitter<O, M, T> jsonEmitter =
                                new JSonRepresentationEmitter<O, M, T>("data", "methods", nameMapping);
                model.accept(jsonEmitter);
                String jsonScript = jsonEmitter.finish();

                // buildCommonDocumentPart returns the element that the heading, the figure and
                // both tables are appended to, in that order.
                Element div2 =
                                SpyOutput.v().buildCommonDocumentPart(htmlDoc, model.getSoftwareArtifact().getUniqueName(),
                                                "",
                                                jsonScript);

                Element div2h2 = htmlDoc.createElement("h2");
                div2h2.setTextContent(headerDescription + " for " + model.getSoftwareArtifact().getUniqueName());
                div2.appendChild(div2h2);

                try
                {
                        File svgFile = new File(outputDirectory, modelFileName + ".svg");
                        // Parsed namespace-aware and without validation, with LocalEntityResolver
                        // set to resolve any external entities the SVG file refers to.
                        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                        docBuilderFactory.setNamespaceAware(true);
                        docBuilderFactory.setValidating(false);
                        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                        docBuilder.setEntityResolver(new LocalEntityResolver());
                        Document svgDocument = docBuilder.parse(svgFile);
                        svgDocument.getDocumentElement().normalize();
                        NodeList svgNodes = svgDocument.getElementsByTagName("svg");
                        // Only the first svg element is taken; it is imported deeply so the whole
                        // subtree can be placed in the XHTML document.
                        Node svgNodeOnSvgDom = svgNodes.item(0);
                        svgNode = htmlDoc.importNode(svgNodeOnSvgDom, true);
                }
                catch (Exception e)
                {
                        // A missing or unreadable SVG ends the method here with only a log entry,
                        // so no XHTML file is written and no exception reaches the caller.
                        log.error("Unable to write model xhtml page " + htmlFile.getName());
                        return;
                }

                div2.appendChild(svgNode);

                // Avoid redundancy in document element
                ((Element) svgNode).removeAttribute("xmlns");
                ((Element) svgNode).removeAttribute("xmlns:xlink");
                SpyOutput.recursiveChangePrefix(svgNode, "svg");
                //---- Figure: END --- 

                //---- Table of transitions ----
                Element div2h2_2 = htmlDoc.createElement("h2");
                div2h2_2.setTextContent("Transitions");
                div2.appendChild(div2h2_2);

                Element form = htmlDoc.createElement("form");
                Element table = htmlDoc.createElement("table");
                form.appendChild(table);
                table.setAttribute("border", "1");

                // One row per transition key, in the map's own iteration order. Each row has a
                // pre-checked checkbox, the color name and the operation text.
                for (MemberApplication op : transitionColorMap.keySet())
                {
                        Element row = htmlDoc.createElement("tr");

                        Element checkboxcol = htmlDoc.createElement("td");
                        Element checkbox = htmlDoc.createElement("input");
                        checkboxcol.appendChild(checkbox);
                        checkbox.setAttribute("id", op.toString()); // same id as in document
                        checkbox.setAttribute("type", "checkbox");
                        checkbox.setAttribute("checked", "checked");

                        Element col1 = htmlDoc.createElement("td");
                        // The same color name is used as the CSS text color and as the cell text,
                        // so each name is shown in its own color.
                        col1.setAttribute("style", "color: " + transitionColorMap.get(op).toString());
                        col1.setTextContent(transitionColorMap.get(op));
                        Element col2 = htmlDoc.createElement("td");
                        col2.setTextContent(op.toString());

                        row.appendChild(checkboxcol);

                        row.appendChild(col1);
                        row.appendChild(col2);
                        table.appendChild(row);
                }
                div2.appendChild(form);
                //---- Table of transitions: END ----

                //---- Table of states                
                Element div2h2_3 = htmlDoc.createElement("h2");
                div2h2_3.setTextContent("States");
                div2.appendChild(div2h2_3);

                Element stateTable = htmlDoc.createElement("table");
                stateTable.setAttribute("border", "1");

                Element stateTableHeader = htmlDoc.createElement("thead");
                Element row = htmlDoc.createElement("tr"); // row

                Element col1 = htmlDoc.createElement("td"); // col1
                col1.setTextContent("State");
                row.appendChild(col1);
                // The header row has a State column followed by one column per collected
                // operation, in LexicalComparator order.
                for (MemberApplication observer : observers)
                {
                        Element col = htmlDoc.createElement("td");
                        col.setTextContent(observer.toString());
                        row.appendChild(col);
                }
                stateTableHeader.appendChild(row);
                stateTable.appendChild(stateTableHeader);

                Element stateTableBody = htmlDoc.createElement("tbody");

                // Each row names its state through nameMapping and then fills one cell per header
                // operation in the same order, so rows stay aligned with the header.
                for (T state : states)
                {

                        Map<? extends OperationApplication, ? extends UnaryRelation<? extends Object>> abstraction =
                                        state.getAbstraction();

                        Element row1 = htmlDoc.createElement("tr"); // row

                        Element col11 = htmlDoc.createElement("td"); // col1
                        col11.setTextContent(nameMapping.get(state));
                        row1.appendChild(col11);
                        for (OperationApplication op : observers)
                        {
                                // For observers, the null state of the artifact and any initial
                                // state always show null. Other states show their relation's text,
                                // or a placeholder when the relation is missing.
                                if (op instanceof ActualObserverApplication)
                                {
                                        Element col = htmlDoc.createElement("td");
                                        if (state.equals(AbstractState
                                                        .getNullState(state.getSoftwareArtifact()))
                                                        | state.isInitial())
                                                col.setTextContent("null");
                                        else
                                        {
                                                if (abstraction != null && abstraction.get(op) != null)
                                                        col.setTextContent((abstraction.get(op)).toString());
                                                else
                                                        col.setTextContent("Bug, abstraction absent");
                                        }
                                        row1.appendChild(col);
                                }
                                else if (op instanceof ActualModifierApplication)
                                {
                                        Element col = htmlDoc.createElement("td");

                                        // For modifiers, the cell shows " - " when the state has
                                        // no relation or the relation has no target state.
                                        // Otherwise it shows the name of a state the model reaches
                                        // with this modifier, or " ??? " when the model has none.
                                        BelongsToBehaviorStateRelation rel =
                                                        (BelongsToBehaviorStateRelation) abstraction.get(op);
                                        if (rel == null)
                                                col.setTextContent(" - ");
                                        else
                                        {
                                                BehaviorState dState = rel.getState();
                                                if (dState == null)
                                                        col.setTextContent(" - ");
                                                else
                                                {
                                                        // show the name of the state reached in the model
                                                        Set<T> modelDStates = model.delta(state, (M) op);
                                                        // When the model has several successors, only the
                                                        // first one from the iterator is named.
                                                        if (modelDStates.size() > 0)
                                                                col.setTextContent(nameMapping.get(modelDStates.iterator().next()));
                                                        else
                                                                col.setTextContent(" ??? ");
                                                }

                                        }
                                        row1.appendChild(col);
                                }
                                else
                                {
                                        // Any other kind of operation shows its relation's text,
                                        // or null when the relation is absent.
                                        Element col = htmlDoc.createElement("td");
                                        UnaryRelation<? extends Object> rel = abstraction.get(op);
                                        if (rel == null)
                                                col.setTextContent("null");
                                        else
                                                col.setTextContent(rel.toString());
                                        row1.appendChild(col);
                                }
                        }
                        stateTableBody.appendChild(row1);
                }
                stateTable.appendChild(stateTableBody);
                div2.appendChild(stateTable);
                //---- Table of states: END

                // Write file
                FileOutputStream fos = null;
                try
                {
                        // The stream is closed once the page is written or the transform fails.
                        fos = new FileOutputStream(htmlFile);
                        TransformerFactory xformFactory = TransformerFactory.newInstance();
                        // An identity transform writes the DOM out as XML.
                        Transformer idTransform = xformFactory.newTransformer();
                        idTransform.setOutputProperty(OutputKeys.METHOD, "xml");
                        // The public and system identifiers repeat those of the doctype created
                        // above, so the written file declares the same document type.
                        idTransform.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC,
                                        "-//W3C//DTD XHTML 1.1 plus MathML 2.0 plus SVG 1.1//EN");
                        idTransform.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,
                                        "http://www.w3.org/2002/04/xhtml-math-svg/xhtml-math-svg.dtd");

                        idTransform.setOutputProperty(OutputKeys.INDENT, "yes");
                        // Asks for two-space indentation through the Apache-specific indent-amount
                        // output property, in addition to INDENT.
                        idTransform.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                        Source input = new DOMSource(htmlDoc);
                        Result output = new StreamResult(fos);
                        idTransform.transform(input, output);
                        fos.close();
                        // Set to null after a successful close so the finally block does not close
                        // the stream a second time.
                        fos = null;
                }
                catch (Exception e)
                {
                        throw new SpyException("Unable to write model html page.", e);
                }
                finally
                {
                        // The stream is still open here only when writing failed. A close error is
                        // only logged, so the SpyException from the catch block still propagates.
                        if (fos != null)
                        {
                                try
                                {
                                        fos.close();
                                }
                                catch (IOException e)
                                {
                                        log.error("Unable to close model html page " + htmlFile.getName());
                                }
                        }
                }
        }

        
        /**
         * The unique name of the artifact whose model this view renders.
         */
        public String getAccessorUniqueName()
        {
                return model.getSoftwareArtifact().getUniqueName();
        }

        /**
         * A public, mutable list of color names, filled once when the class is loaded.
         */
        public static final List<String> COLORS = new ArrayList<String>();
        static
        {
                COLORS.add("red");
                COLORS.add("blue");
                COLORS.add("darkgreen");
                COLORS.add("darkorange");
                COLORS.add("black");
                COLORS.add("darkviolet");
                COLORS.add("deeppink");
                COLORS.add("gray");
                COLORS.add("brown");
                COLORS.add("darkgray");
                COLORS.add("yellow");
                COLORS.add("green");
                COLORS.add("pink");
                COLORS.add("violet");
                COLORS.add("orange");
                COLORS.add("darkolivegreen");
                COLORS.add("darkmagenta");
                COLORS.add("forestgreen");
                COLORS.add("indianred");
                COLORS.add("royalblue");
                COLORS.add("slategrey");
                COLORS.add("tomato");
                COLORS.add("turquoise");
                COLORS.add("palegreen");
                COLORS.add("sienna");
                COLORS.add("goldenrod");
                COLORS.add("plum");
                COLORS.add("pink");
                COLORS.add("rosybrown");
                COLORS.add("springgreen");
                COLORS.add("steelblue");
                COLORS.add("indigo");
        }
}
