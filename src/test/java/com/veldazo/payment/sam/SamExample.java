/*
 * Prints, without asserting anything, how SamInterface behaves in one run: version and status, an
 * open at the voltage from the volt system property (SAM_VOLT_AUTO when unset), each
 * comma-separated hex command from the apdu property with the answer the handler prints, then
 * close and status.
 */
package com.veldazo.payment.sam;

import static com.veldazo.payment.sam.SamInterface.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamExample {

	@Test
	public void run()
	{
		HexFormat hex = HexFormat.of().withUpperCase();
		SamInterface sam = new SamInterface(new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == SAM_DATA_RECEIVED_MSG_INT)
				System.out.println("answer: " + hex.formatHex(msg.getData().getByteArray(SAM_DATA_KEY_STRING)));
			return true;
		}));
		System.out.println("version: " + sam.device_getversion() + ", status: " + sam.device_GetStatus());
		// A volt value that is not an integer makes parseInt throw before the device is opened.
		int volt = Integer.parseInt(System.getProperty("volt", "" + SAM_VOLT_AUTO));
		System.out.println("open(" + volt + "): " + sam.device_Open(volt) + ", status: " + sam.device_GetStatus());
		for (String apdu : System.getProperty("apdu", "00A4040000,0084000008").split(","))
		{
			System.out.println("send " + apdu + ": " + sam.device_SendCommand(hex.parseHex(apdu)));
			// Runs the messages queued on the main looper, so the handler prints each answer right
			// after its send line.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("close: " + sam.device_Close() + ", status: " + sam.device_GetStatus());
	}
}
