/*
 * Wraps a native SAM card reader driver in Java methods that pass their arguments to static native
 * calls and return the driver's integer codes. Card data flows the other way: native code calls
 * deviceReceivedData, which packs the bytes into a Bundle and posts them to the Handler given to
 * the constructor. That Handler is kept in a static field, so all instances share it. The firmware
 * version is read once at construction and reused while it is non-negative.
 */
package com.veldazo.payment.sam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.nio.ByteOrder;

public class SamInterface {

	private static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

	public final int SAM_RETURN_OK = 0;
	public final int SAM_RETURN_FAIL = -1;

	public static final int SAM_STATUS_ACTIVATE = 0;
	public static final int SAM_STATUS_DEACTIVATE = 1;
	public static final int SAM_STATUS_NOT_PRESENT = 2;

	public static final int  SAM_COMMAND_OK               =  0;		// success
	public static final int  SAM_COMMAND_ABORT            = -11;	// command aborted
	public static final int  SAM_COMMAND_NOT_REPONSE      = -12;	// card not response error
	public static final int  SAM_COMMAND_PARITY_ERROR     = -13;	// parity error
	public static final int  SAM_COMMAND_OVERRUN	      = -14;	// overrun
	public static final int  SAM_COMMAND_HARDWARE_ERROR	  = -15;	// not sync by the lowest level unit
	public static final int  SAM_COMMAND_BAD_TS	          = -16;	// invalid TS bit value
	public static final int  SAM_COMMAND_BAD_TCK          = -17;	// invalid TCK
	public static final int  SAM_COMMAND_BAD_PROTOCOL     = -18;	// not support protocal
	public static final int  SAM_COMMAND_BAD_CLASS        = -19;	// invalid card class
	public static final int  SAM_COMMAND_CONFLICT         = -20;	// can't reset two parallel cards simultaneously
	public static final int  SAM_COMMAND_NOT_SUPPORT	  = -21;	// not supported
	public static final int SAM_COMMAND_TIMEOUT           = -2;		// command Timeout


	/**
	 * These select the voltage for device_Open; device_Open(int) treats any value outside 0 to 3
	 * as SAM_VOLT_AUTO.
	 */
	public static final int SAM_VOLT_AUTO = 0;
	public static final int SAM_VOLT_5V = 1;
	public static final int SAM_VOLT_3V = 2;
	public static final int SAM_VOLT_1V8 = 3;

	private static final String TAG = "SamInterface";	

	//====================================================================
	//SAM event handler
	private static Handler mHandler;

	/**
	 * A receiving Handler recognises card data by this message what value and reads the bytes with
	 * getByteArray under this key.
	 */
	public static final int SAM_DATA_RECEIVED_MSG_INT = 7730;
	public static final String SAM_DATA_KEY_STRING = "receive";   // 自定义的key
	//===================================================================

	private int mFirmVersion = -1;
	//constructor
	public SamInterface(Handler mainHandler)
	{
		// The field is static, so constructing another instance sends data from every instance to
		// the newer Handler.
		mHandler = mainHandler;
		mFirmVersion = native_getversion();
	}

	// Called from native code with data received from the SAM card
	private static void deviceReceivedData(byte [] receivedData) {
		// A SamInterface must be constructed before native code delivers data, because mHandler is
		// only set in the constructor. Obtaining the message from that Handler makes it the
		// message's target.
		Message msg = mHandler.obtainMessage(SAM_DATA_RECEIVED_MSG_INT);
		Bundle data = new Bundle();
        	data.putByteArray(SAM_DATA_KEY_STRING, receivedData);
        	msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public int device_GetStatus()
	{
		return native_getstatus();
	}

	public int device_Close()
	{
		return native_close();
	}

	public int device_Open()
	{
		int result = -1;
		result = native_open(SAM_VOLT_AUTO);
		return result;
	}

	public int device_Open(int volt)
	{
		int result = -1;
		// For example, volt 7 or -1 becomes SAM_VOLT_AUTO (0), while 3 passes through as
		// SAM_VOLT_1V8.
		if (volt < SAM_VOLT_AUTO || volt > SAM_VOLT_1V8) volt = SAM_VOLT_AUTO;
		result = native_open(volt);
		return result;
	}

	public int device_SendCommand(byte[] command)
	{
		return native_send(command);
	}

	public int device_getversion()
	{
		int ret = -1;
		// A negative cached value means the read in the constructor failed, so the driver is
		// queried again. That result is returned but not stored, so each later call queries the
		// driver again.
		if (mFirmVersion < 0)
		{
			ret = native_getversion();
		}else {
			ret = mFirmVersion;
		}
		return ret;
	}

	private static native int native_open(int volt);
	private static native int native_send(byte [] command);
	private static native int native_close();
	private static native int native_getstatus();
	private static native int native_getversion();

}
