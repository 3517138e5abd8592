/*
 * Mines wrapper.ChannelImplementation with ChannelWrapper as its wrapper and checks the stored
 * model. The constructor leads from the initial state to an open state, and close leads on to a
 * distinct closed state. Calling close on the closed state stays there, and the model has three
 * states in all. The closed state's text carries the IOException that close gives there, and the
 * open state's text carries none.
 */
package wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import it.welletor.dei.spy.SpyMainAnalysis;
import it.welletor.dei.spy.analysis.bm.BehavioralEquivalenceModelLoad;
import it.welletor.dei.spy.config.SpyGeneralConfiguration;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;

import java.io.File;

import org.junit.Test;

/**
 * Mines wrapper.ChannelImplementation through ChannelWrapper, as `spy -mb 6 -w ...` does.
 */
public class ChannelWrapperMiningTest {

	@Test
	public void minesTheChannelThroughItsWrapper() {
		String channel = "wrapper.ChannelImplementation";
		File modelFile = new File(new File(SpyGeneralConfiguration.v().getModelDirectory(), channel), channel + ".bem.bm");
		// Removing any stored model first means the load below reads the model this run writes.
		modelFile.delete();
		assertEquals(Integer.valueOf(0), new SpyMainAnalysis().run(new String[] { "-mb", "6", "-w", "wrapper.ChannelWrapper", channel }));

		BehavioralEquivalenceModel model = new BehavioralEquivalenceModelLoad(SpyGeneralConfiguration.v().getModelDirectory()).load(modelFile);
		// The wrapper's @Test members are the labels: the constructor and close.
		ActualModifierApplication constructor = model.getConstructors().first();
		assertEquals("ChannelImplementation()", constructor.toString());
		ActualModifierApplication close = null;
		// close stays null if no modifier prints exactly close(), and the delta lookups below then
		// have no transition to find.
		for (ActualModifierApplication m : model.getModifiers())
			if (m.toString().equals("close()"))
				close = m;

		// new ChannelImplementation() gives the open channel, close() the closed one, on which
		// close() fails and leaves it closed.
		assertEquals(1, model.delta(model.initialState(), constructor).size());
		BehaviorState open = model.delta(model.initialState(), constructor).first();
		assertEquals(1, model.delta(open, close).size());
		BehaviorState closed = model.delta(open, close).first();
		assertNotEquals(open, closed);
		assertEquals(closed, model.delta(closed, close).first());
		assertEquals(3, model.getStates().size());
		assertTrue(closed.toString(), closed.toString().contains("IOException: Channel is closed"));
		assertTrue(open.toString(), !open.toString().contains("IOException"));
	}
}
