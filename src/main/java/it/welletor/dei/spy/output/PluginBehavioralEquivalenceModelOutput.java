/*
 * Renders a behavioral equivalence model as a Graphviz digraph. States are named S_0, S_1, … in
 * the sorted order of the model's state set. Modifiers get edge colors from the view palette, with
 * those leaving the initial state colored first. Every transition becomes one colored edge
 * carrying an id and a tooltip. buildView returns a BehaviorModelView holding the DOT text and
 * both mappings. run first does the superclass output; when the model has a canonical form
 * shortest path tree, it then builds that tree's view and writes it under the artifact's output
 * folder with base name "cfspt".
 */
package it.welletor.dei.spy.output;

import it.welletor.dei.spy.config.SpyGeneralConfiguration;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import net.xeoh.plugins.base.annotations.PluginImplementation;

/**
 * 
 * Generates output for Behavioral Equivalence Models (<code>bem</code>)
 * 
 */
@PluginImplementation
public class PluginBehavioralEquivalenceModelOutput extends
		AbstractPluginBehaviorModelOutput<BehavioralEquivalenceModel> {

	/**
	 * view prefix
	 */
	private String prefix = "bem";

	/**
	 * Static so that it can be passed to the superclass constructor, where instance fields cannot
	 * yet be used.
	 */
	private static final String description = "Behavioral Equivalence Model output plugin";

	/**
	 * 
	 * Constructs a new <code>PluginBehavioralEquivalenceModelOutput</code> object.
	 * 
	 */
	public PluginBehavioralEquivalenceModelOutput() {
		super(PluginBehavioralEquivalenceModelOutput.description);
	}

	@Override
	public Class<BehavioralEquivalenceModel> getBehaviorModelClass() {
		return BehavioralEquivalenceModel.class;
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Sets the view prefix.
	 * 
	 * @param prefix
	 *            a non null prefix
	 */
	public void setPrefix(String prefix) {
		// getPrefix returns this field unchecked, so null is refused here instead.
		if (prefix == null) {
			throw new IllegalArgumentException(
					"Invalid prefix for output plugin: cannot be null");
		}
		this.prefix = prefix;
	}

	/**
	 * Builds a graphviz view of a model
	 * 
	 * @param model
	 *            a non null object
	 */
	@Override
	public BehaviorModelView<ActualObserverApplication, ActualModifierApplication, BehaviorState> buildView(
			BehavioralEquivalenceModel model) {

		SortedSet<BehaviorState> states = model.getStates();

		// The initial state's outgoing modifiers are colored first, so they take the first palette
		// entries.
		BehaviorState nullState = model.initialState();

		Map<BehaviorState, String> nameMapping = new HashMap<BehaviorState, String>();
		Map<ActualModifierApplication, String> modifierMapping = new HashMap<ActualModifierApplication, String>();

		log.info("(I) Building View for automaton...");

		// The first colors go to the modifiers leaving the initial state; the loop below then
		// colors only the modifiers that have no color yet. Both loops restart the palette
		// when it runs out.
		Iterator<String> colorIterator = BehaviorModelView.COLORS.iterator();

		/*
		 * gives a color to each start operation
		 */
		for (ActualModifierApplication modifier : model.forwardStar(nullState)) {
			// The palette wraps: with k colors and k+1 modifiers leaving the initial state, the
			// last of them reuses the first color.
			if (!colorIterator.hasNext()) {
				colorIterator = BehaviorModelView.COLORS.iterator();
			}
			modifierMapping.put(modifier, colorIterator.next());
		}

		/*
		 * initialize colors for operations
		 */
		Set<ActualModifierApplication> mods = model.getModifiers();
		for (ActualModifierApplication op : mods) {
			// Keeps the color already given by the initial-state loop. The lookup relies on equals
			// and hashCode of ActualModifierApplication.
			if (modifierMapping.containsKey(op)) {
				continue;
			}
			// The iterator carries over from the first loop, so the remaining modifiers continue
			// from the next unused color before wrapping.
			if (colorIterator.hasNext()) {
				modifierMapping.put(op, colorIterator.next());
			} else {
				log
						.warn("(W) Unable to produce view. reset color iterator...");
				colorIterator = BehaviorModelView.COLORS.iterator();
				modifierMapping.put(op, colorIterator.next());
			}
		}

		// The graph name is derived from the model's hashCode.
		String output = "digraph model_" + model.hashCode() + " {\n";
		// Default box style for every node and a left-to-right layout.
		output += "\tnode [id=\"\\N\", title=\"\", color=blue, fillcolor=cornflowerblue, style=\"rounded,filled\", shape=box];\n"
				+ "\tedge [arrowhead = vee]; \n"
				+ "\t rankdir=LR; \n";

		/*
		 * Map each state in a number
		 */

		Integer counter = 0;
		// Naming follows the SortedSet's iteration order, so three states become S_0, S_1 and S_2.
		// This must finish before the edge loop, which looks up both endpoint names.
		for (BehaviorState state : states) {
			log.debug("(I) Mapping: " + counter + " -> " + state);
			nameMapping.put(state, "S_" + counter);
			counter++;
		}

		for (BehaviorState state : states) {
			for (ActualModifierApplication op : model.forwardStar(state)) {
				// delta may yield several target states for one state and modifier; each yields
				// its own edge, with an id such as "S_0-S_2:op".
				for (BehaviorState reachingState : model.delta(state, op)) {

					// Only logs; the edge below is still written with whatever color the lookup
					// returns.
					if (modifierMapping.get(op) == null) {
						log.warn("(W) View mapping for op : " + op
								+ "  is NULL!");
					}

					// Both branches currently produce the same edge text, so a change to one
					// should be mirrored in the other.
					if ( model.hasCanonicalFormShortestPathTree() ) {
						/*
						 * Output for models with a CFSPT
						 */
						output += "\t" + nameMapping.get(state) + " -> " + nameMapping.get(reachingState) +
						" [ color = "
						+ modifierMapping.get(op) + ", id=\"" + nameMapping.get(state) + "-" + nameMapping.get(reachingState) + ":" + op + "\""
						+ ", tooltip=\"" + op + "\"]; \n";						
					} else {
						/*
						 * Default output
						 */
						output += "\t" + nameMapping.get(state) + " -> " + nameMapping.get(reachingState)
						+ " [ color = "
						+ modifierMapping.get(op) + ", id=\"" + nameMapping.get(state) + "-" + nameMapping.get(reachingState) + ":" + op + "\""
						+ ", tooltip=\"" + op + "\"]; \n";						
					}
				}
			}
		}

		output += "} \n";

		// The view keeps the model, the DOT text, the color map and the name map.
		return new BehaviorModelView<ActualObserverApplication, ActualModifierApplication, BehaviorState>(
				model, output, modifierMapping, nameMapping);
	}

	/**
	 * Source and target are the same class, since run returns the model it was given.
	 */
	@Override
	public Class<? extends BehavioralEquivalenceModel> getTarget() {
		return BehavioralEquivalenceModel.class;
	}

	@Override
	public Class<? extends BehavioralEquivalenceModel> getSource() {
		return BehavioralEquivalenceModel.class;
	}

	@Override
	public BehavioralEquivalenceModel run(BehavioralEquivalenceModel model) {
		// The base output runs before the shortest path tree output below.
		super.run(model);

		if (model instanceof BehavioralEquivalenceModel) {
			/*
			 * Ensures that the produced files will be contained within the
			 * output directory of the artifact
			 */

			File outputDirectory = SpyGeneralConfiguration.v()
					.getOutputDirectory();
			// Files go into a subfolder named after the artifact's unique name.
			File localOutputDirectory = new File(outputDirectory, model
					.getSoftwareArtifact().getUniqueName());
			BehavioralEquivalenceModel bem = model;
			
			
			if ( bem.hasCanonicalFormShortestPathTree() ) {
				// The tree is itself a BehavioralEquivalenceModel, so buildView can render it
				// directly.
				BehavioralEquivalenceModel cfst = bem.getCanonicalFormShortestPathTree();
				
				BehaviorModelView<?, ?, ?> cfstview = buildView(cfst);
				// Both the automaton picture and the XHTML page use the base name "cfspt".
				cfstview.buildAutomatonRepresentation(localOutputDirectory, "cfspt");
				cfstview.buildXHTML(localOutputDirectory, "cfspt", "Canonical Form Shortest Path Tree");				
			}
		}

		return model;
	}
}
