package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** x and width assigned between Animator.startAnimations and commitAnimations move over the given time. */
public class AnimatorTest {
	@Test
	public void assignmentsBetweenStartAndCommitAnimate() throws Exception {
		Object[] r = UiTestSupport.run(String.join("\n",
				"local v = View.new()",
				"v.x = 0",
				"v.width = 10",
				"Animator.startAnimations(300)",
				"v.x = 100",
				"v.width = 50",
				"local queued = v.x",
				"Animator.commitAnimations()",
				"return v, queued"));
		View v = (View)r[0];
		// Until the commit, reading x still gives the old value, as a Lua number, 0.0.
		assertEquals(0.0, r[1]);
		assertFalse(Animator.hasTimeOffset());
		assertTrue(Animator.getInstance().hasActiveAnimations());
		// 150 ms is about half of 300, so both values must be strictly between start and end.
		// These checks depend on timing.
		Thread.sleep(150);
		Animator.getInstance().updateAnimations();
		assertTrue("x " + v.x, v.x > 0 && v.x < 100);
		assertTrue("width " + v.width, v.width > 10 && v.width < 50);
		// 350 ms in total, past the 300 ms duration.
		Thread.sleep(200);
		Animator.getInstance().updateAnimations();
		assertEquals(100, v.x, 0);
		assertEquals(50, v.width, 0);
		assertFalse(Animator.getInstance().hasActiveAnimations());
	}
}
