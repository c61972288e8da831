package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A ModelController bound to its module calls listener:message(...) on the listeners it has. */
public class ModelControllerTest {
	@Test
	public void callListenersReachesAddedListenersOnly() throws Exception {
		UiTestSupport.loaded("WeatherModel");
		// The script's WeatherModel table supplies refresh, which reaches the listeners through
		// callListeners.
		Object[] r = UiTestSupport.run(String.join("\n",
				"WeatherModel = {}",
				"function WeatherModel:refresh(t) self:callListeners('updated', t, 'sunny') end",
				"local model = ModelController.newModel('WeatherModel')",
				"local got = {calls = 0}",
				"local listener = {}",
				"function listener:updated(t, sky) got.calls = got.calls + 1 got.t = t got.sky = sky end",
				"local other = {}",
				"function other:updated() got.other = true end",
				"model:addListener(listener)",
				"model:addListener(other)",
				"model:removeListener(other)",
				"model:refresh(21)",
				"return got.calls, got.t, got.sky, got.other, model.isLoaded"));
		// other was removed before refresh, so only listener runs, once, with 21 and 'sunny'. The
		// model reports isLoaded as true.
		assertArrayEquals(new Object[] {1.0, 21.0, "sunny", null, Boolean.TRUE}, r);
	}
}
