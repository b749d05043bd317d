/*
 * Tests SamInterface against ShadowSamInterface, whose static version, volt and status fields all
 * tests share and setUp resets. Answers are posted to a main-looper handler and reach the received
 * list only once the test idles the looper.
 */
package com.veldazo.payment.sam;

import static com.veldazo.payment.sam.SamInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamInterfaceTest {

	private final List<Message> received = new ArrayList<>();
	/**
	 * Message.obtain copies each message because the looper recycles the original after dispatch;
	 * add returning true marks it handled.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg)));

	@Before
	public void setUp()
	{
		ShadowSamInterface.version = 0x0102;
		ShadowSamInterface.status = SAM_STATUS_DEACTIVATE;
	}

	@Test
	public void openActivatesAndCloseDeactivates()
	{
		SamInterface sam = new SamInterface(handler);
		assertEquals(SAM_COMMAND_OK, sam.device_Open());
		assertEquals(SAM_STATUS_ACTIVATE, sam.device_GetStatus());
		assertEquals(SAM_COMMAND_OK, sam.device_Close());
		assertEquals(SAM_STATUS_DEACTIVATE, sam.device_GetStatus());
	}

	@Test
	public void answerReachesTheNewestHandler()
	{
		// The answer to first's command reaches the handler of the instance built last, so the
		// receiving handler is shared across instances.
		SamInterface first = new SamInterface(new Handler(Looper.getMainLooper()));
		new SamInterface(handler);
		first.device_Open();
		assertEquals(SAM_COMMAND_OK, first.device_SendCommand(new byte[] {0x00, (byte) 0xA4}));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SAM_DATA_RECEIVED_MSG_INT, received.get(0).what);
		// The shadow echoes the command 00 A4 and appends 90 00.
		assertArrayEquals(new byte[] {0x00, (byte) 0xA4, (byte) 0x90, 0x00},
				received.get(0).getData().getByteArray(SAM_DATA_KEY_STRING));
	}

	@Test
	public void voltOutOfRangeOpensWithAuto()
	{
		SamInterface sam = new SamInterface(handler);
		// Both 7 and -1 fall back to SAM_VOLT_AUTO, SAM_VOLT_1V8 passes through unchanged, and the
		// no-argument open uses auto.
		sam.device_Open(7);
		assertEquals(SAM_VOLT_AUTO, ShadowSamInterface.volt);
		sam.device_Open(-1);
		assertEquals(SAM_VOLT_AUTO, ShadowSamInterface.volt);
		sam.device_Open(SAM_VOLT_1V8);
		assertEquals(SAM_VOLT_1V8, ShadowSamInterface.volt);
		sam.device_Open();
		assertEquals(SAM_VOLT_AUTO, ShadowSamInterface.volt);
	}

	@Test
	public void goodVersionIsKeptAndFailedOneQueriedAgain()
	{
		// An instance built while the shadow reports 0x0102 keeps that version after the shadow's
		// value turns to -1. An instance built while the shadow reports -1 asks again on each
		// call, returning 5 and then 6.
		SamInterface good = new SamInterface(handler);
		ShadowSamInterface.version = -1;
		SamInterface failed = new SamInterface(handler);
		assertEquals(0x0102, good.device_getversion());
		ShadowSamInterface.version = 5;
		assertEquals(5, failed.device_getversion());
		ShadowSamInterface.version = 6;
		assertEquals(6, failed.device_getversion());
	}
}
