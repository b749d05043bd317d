// Stand-in for the SAM card slot and its native driver, which these machines lack: one card that
// answers a command with its own bytes and the status word 90 00.
package com.veldazo.payment.sam;

import static com.veldazo.payment.sam.SamInterface.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(SamInterface.class)
public class ShadowSamInterface {

	public static int version = 0x0102;
	public static int volt;
	public static int status = SAM_STATUS_DEACTIVATE;

	@Implementation
	protected static int native_open(int volt)
	{
		ShadowSamInterface.volt = volt;
		status = SAM_STATUS_ACTIVATE;
		return SAM_COMMAND_OK;
	}

	@Implementation
	protected static int native_send(byte [] command)
	{
		if (status != SAM_STATUS_ACTIVATE) return SAM_COMMAND_NOT_REPONSE;
		byte[] answer = java.util.Arrays.copyOf(command, command.length + 2);
		answer[command.length] = (byte) 0x90;
		ReflectionHelpers.callStaticMethod(SamInterface.class, "deviceReceivedData", ClassParameter.from(byte[].class, answer));
		return SAM_COMMAND_OK;
	}

	@Implementation
	protected static int native_close()
	{
		status = SAM_STATUS_DEACTIVATE;
		return SAM_COMMAND_OK;
	}

	@Implementation
	protected static int native_getstatus()
	{
		return status;
	}

	@Implementation
	protected static int native_getversion()
	{
		return version;
	}
}
