package com.jallador.m2active.client.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Animator;
import unnamed.ByteString;
import unnamed.ImageManager;
import unnamed.BitmapMessage;

public class CustomControlsTest {

	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot();
	}

	@Test
	public void importLoadsTheThreeControlsAndRefusesAnUnknownName() throws Exception {
		// import returns true for each of the three controls and false for an unknown name.
		Harness.run("log[1] = tostring(import('LiveTimingFeed')) .. tostring(import('WeatherGraph'))"
				+ " .. tostring(import('WindDirectionView')) .. ' ' .. tostring(import('NoSuchControl'))"
				+ " log[2] = type(LiveTimingFeed.connectToFeed) .. ' ' .. type(WeatherGraph.new) .. ' ' .. type(WindDirectionView.new)");
		assertEquals(List.of("truetruetrue false", "function function function"), Harness.log());
	}

	/** The drawString or drawLine calls of one drawBackground. */
	private static List<String> draw(unnamed.View view, String kind) {
		// This records one drawBackground and keeps only the calls whose name starts with kind.
		List<String> calls = new ArrayList<>();
		if (view instanceof WeatherGraph) {
			((WeatherGraph) view).drawBackground(Harness.recorder(calls));
		} else {
			((WindDirectionView) view).drawBackground(Harness.recorder(calls));
		}
		return calls.stream().filter(call -> call.startsWith(kind)).collect(Collectors.toList());
	}

	@Test
	public void weatherGraphDrawsAxesLabelsAndStepLineAndClears() throws Exception {
		Harness.run("import('WeatherGraph') graph = WeatherGraph.new() graph.width = 210 graph.height = 110"
				+ " graph.min = 10 graph.max = 20 graph.color = 16711680"
				+ " graph:addValue(60, 12) graph:addValue(120, 25) graph:addValue(1000, 11)");
		WeatherGraph graph = (WeatherGraph) Harness.global("graph");
		List<String> texts = draw(graph, "drawString");
		assertTrue(texts.toString(), texts.get(0).startsWith("drawString period 30 minutes,"));
		// The 25 lies above max 20, so the upper label follows the data.
		assertTrue(texts.toString(), texts.get(1).startsWith("drawString 10.0,") && texts.get(2).startsWith("drawString 25.0,"));
		List<String> lines = draw(graph, "drawLine");
		assertEquals(2 + 1 + 2 + 2 + 1, lines.size()); // axes, first level, two steps, on to the current time
		assertEquals("drawLine 6.0,0.0,6.0,107.0", lines.get(0)); // fixed font: 1 a character, 2 high

		Harness.run("graph:clear()");
		texts = draw(graph, "drawString");
		// Once cleared, the period goes back to 15 minutes and the upper label to max 20.
		assertTrue(texts.toString(), texts.get(0).startsWith("drawString period 15 minutes,") && texts.get(2).startsWith("drawString 20.0,"));
		// Only the two axes remain.
		assertEquals(2, draw(graph, "drawLine").size());
	}

	@Test
	public void weatherGraphScalesTheMaxToTheTopAndTheMinToTheBottom() throws Exception {
		Harness.run("import('WeatherGraph') scaled = WeatherGraph.new() scaled.width = 210 scaled.height = 110"
				+ " scaled.min = 10 scaled.max = 30 scaled:addValue(60, 34.9) scaled:addValue(120, 10)");
		List<String> lines = draw((WeatherGraph) Harness.global("scaled"), "drawLine");
		assertEquals("drawLine 6.0,1.0,19.6,1.0", lines.get(2)); // 34.9, the new max, 1 below the top
		assertEquals("drawLine 33.2,1.0,33.2,106.0", lines.get(4)); // down to 10, 1 above the axis at 107
	}

	@Test
	public void weatherGraphKeepsAValueAtTimeZeroAndOneAtTheLastTime() throws Exception {
		// Both values share time 0, and neither one is dropped.
		Harness.run("import('WeatherGraph') kept = WeatherGraph.new() kept.width = 210 kept.height = 110"
				+ " kept:addValue(0, 1009) kept:addValue(0, 1008)");
		assertEquals(2 + 1 + 2 + 1, draw((WeatherGraph) Harness.global("kept"), "drawLine").size());
	}

	@Test
	public void weatherGraphSpansTheSessionFromItsFirstToItsLastValue() throws Exception {
		Harness.run("import('WeatherGraph') session = WeatherGraph.new() session.width = 210 session.height = 110"
				+ " session.min = 10 session.max = 30 session:addValue(14400, 12) session:addValue(18000, 25) session:addValue(21600, 18)");
		// The y scale runs from 106 at min 10 to 1 at max 30, so 12 gives 106 - 2/20 × 105 = 95.5.
		// 18000 lies halfway between 14400 and 21600, so x = 6 + 204/2 = 108.
		List<String> lines = draw((WeatherGraph) Harness.global("session"), "drawLine");
		assertEquals("drawLine 6.0,95.5,6.0,95.5", lines.get(2)); // the first value at the left edge
		assertEquals("drawLine 108.0,95.5,108.0,27.3", lines.get(4)); // the second half way
		assertEquals("drawLine 210.0,27.3,210.0,64.0", lines.get(6)); // the last at the right edge
	}

	@Test
	public void windViewTurnsItsNeedleToEachAngle() throws Exception {
		Harness.usePictures(true);
		try {
			// A one-byte bitmap is stored under 'compass' so the image loads, and the harness'
			// factory makes it 100 x 100.
			ImageManager.getInstance().storeBitmap("compass", new BitmapMessage().setState(ByteString.copyFrom(new byte[] { 1 })));
			Harness.run("import('WindDirectionView') wind = WindDirectionView.new() wind.width = 200 wind.height = 200"
					+ " wind.compassImage = 'compass' wind:setAngle(90) log[1] = tostring(wind.angle)");
			assertEquals(List.of("0"), Harness.log()); // the Animator turns it
			WindDirectionView wind = (WindDirectionView) Harness.global("wind");
			// The sleep lets the turn's time pass before the Animator is updated.
			Thread.sleep(1600);
			Animator.getInstance().updateAnimations();
			assertEquals(Math.PI / 2, ((Double) wind.getValue("angle")).doubleValue(), 1e-9);
			// At 90 degrees the needle lies across the view, 32.5 each side of the centre at
			// 100,100.
			assertEquals("drawLine 132.5,100.0,67.5,100.0", draw(wind, "drawLine").get(0));

			Harness.run("wind:setAngle(180)");
			Thread.sleep(1600);
			Animator.getInstance().updateAnimations();
			assertFalse(Animator.getInstance().hasActiveAnimations());
			assertEquals("drawLine 100.0,132.5,100.0,67.5", draw(wind, "drawLine").get(0));
		} finally {
			Harness.usePictures(false);
		}
	}

	@Test
	public void windViewTurnsTheShortWayRound() throws Exception {
		Harness.run("import('WindDirectionView') vane = WindDirectionView.new()");
		WindDirectionView vane = (WindDirectionView) Harness.global("vane");
		try {
			// Several of these pairs, such as 90 to 250, differ by more than 180 degrees, so the
			// vane must turn the other way round.
			for (int to : new int[] { 90, 250, 30, 200, 10, 200, 25, 355 }) {
				Harness.run("vane:setAngle(" + to + ")");
				double from = ((Double) vane.getValue("angle")).doubleValue();
				vane.isExpired(Long.MAX_VALUE); // the turn's end
				double turn = ((Double) vane.getValue("angle")).doubleValue() - from;
				// No turn may exceed half a circle.
				assertTrue(to + ": " + Math.toDegrees(turn), Math.abs(turn) <= Math.PI);
			}
		} finally {
			Harness.run("vane:setAngle(355)"); // a turn the Animator ends, so none stays running
			Thread.sleep(1600);
			Animator.getInstance().updateAnimations();
		}
	}
}
