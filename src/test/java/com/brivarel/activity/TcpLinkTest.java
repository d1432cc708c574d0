/*
 * Checks that a TCP login to the ControllerStub sets the app's shared defineCode state from the
 * stub's reply.
 */
package com.brivarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivarel.Link;
import com.brivarel.StandInTest;
import com.brivarel.define.defineCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import controller.ControllerStub;

/** Jobs over a TCP link to the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TcpLinkTest extends StandInTest {

	@Test
	public void doubleTapConnectsAndShowsTheStatus() {
		MainActivity main = Link.connectTcp(stub);
		// The app keeps the stub's status reply verbatim, counts eight items and names the project
		// by address and port.
		assertEquals(stub.status(), defineCode.CMD_RESPONSE);
		assertTrue(defineCode.bLinkByNet);
		assertEquals(8, defineCode.ITEM_CNT);
		assertEquals("127.0.0.1:" + stub.tcpPort(), defineCode.CUR_PROJ_ID);
	}
}
