package com.brivarel;

import com.brivarel.activity.MainActivity;

import org.junit.After;
import org.junit.Before;

import controller.ControllerStub;

/** Base of the tests run against the controller stand-in: started before each test; it and the app's link stopped after. */
public abstract class StandInTest {
	protected ControllerStub stub;
	protected MainActivity main;

	/** The stand-in a test class talks to; classes that need other files or ports override it. */
	protected ControllerStub newStub() {
		return new ControllerStub(0, 0, "Intro:3", "Show:5");
	}

	@Before
	public void startStub() throws Exception {
		stub = newStub();
		stub.start();
	}

	@After
	public void stopStub() {
		Link.quiet(main);
		stub.stop();
	}
}
