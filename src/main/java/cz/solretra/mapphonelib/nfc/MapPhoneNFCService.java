/*
 * Answers NFC reader commands through Android host card emulation, sending a MapPhone data blob in
 * chunks. A SELECT gets a plain OK. Every other command must be a four-byte header with the
 * expected class, instruction and P2. P1 0x00 loads fresh data for the selected or default account
 * and restarts at offset zero, while P1 0x01 continues from the stored offset. The data and
 * dataOffset fields carry this state between calls, and deactivation clears them.
 */
package cz.solretra.mapphonelib.nfc;

import android.annotation.TargetApi;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cz.solretra.mapphonelib.api.MapPhone;
import cz.solretra.mapphonelib.api.MapPhoneCallbacks;
import cz.solretra.mapphonelib.api.MapPhoneException;

@TargetApi(Build.VERSION_CODES.KITKAT)
public
class MapPhoneNFCService extends HostApduService
{
	private static final int OFFSET_CLA = 0;
	private static final int OFFSET_INS = 1;
	private static final int OFFSET_P1 = 2;
	private static final int OFFSET_P2 = 3;

	private static final byte CLA = (byte)0x80;
	private static final byte INS = (byte)0xAA;
	private static final byte P1_FIRST_DATA = (byte)0x00;
	private static final byte P1_FOLLOWING_DATA = (byte)0x01;
	private static final byte P2 = (byte)0x00;
	/**
	 * Most data bytes per reply; two status bytes follow, so a reply holds at most 252 bytes.
	 */
	private static final int MAX_RPDU_LEN = 250;

	//********** status words ******************************************************
	private static final byte[] SW_WRONG_DATA = new byte[]{0x6A,(byte)0x80};
	private static final byte[] SW_INS_NOT_SUPPORTED = new byte[]{0x6d,0x00};
	private static final byte[] SW_CLA_NOT_SUPPORTED = new byte[]{0x6e,0x00};
	private static final byte[] SW_INCORRECT_P1P2 = new byte[]{0x6A,(byte)0x86};
	private static final byte[] SW_FOLLOWING_DATA = new byte[]{(byte) 0x90,(byte) 0xFD};
	private static final byte[] SW_OK = new byte[]{(byte) 0x90,0x00};
	private static final byte[] SW_MAPPHONE_EXCEPTION = new byte[]{(byte) 0x99,0x00};
	private static final byte[] SW_NO_ACCOUNT = new byte[]{(byte) 0x99,(byte)0x01};
	//*****************************************************************************

	private byte[] data = null;
	private int dataOffset = 0;

	@Override
	public synchronized byte[] processCommandApdu(byte[] incomingApdu, Bundle bundle)
	{
		try
		{
			if(selecting(incomingApdu)) return SW_OK;

			{
				byte[] res = checkHeader(incomingApdu);
				if(res!=null) return res;
			}

			if(incomingApdu[OFFSET_P1] == P1_FIRST_DATA)
			{
				MapPhone mapPhone = MapPhone.getInstance();
				MapPhoneCallbacks callbacks = mapPhone.getCallbacks();
				// The callbacks' account is tried first, then the MapPhone default; with neither,
				// SW_NO_ACCOUNT is returned and earlier data is left as it was.
				String username = callbacks!=null?callbacks.getSelectedAccountUserName():null;
				if(username==null)
					username = mapPhone.getDefaultAccount();
				if(username==null) return SW_NO_ACCOUNT;
				if(callbacks==null)
					data = mapPhone.getValidMapPhoneData(username);
				else
				{
					byte[] additionalDataForNFC = callbacks.getAdditionalDataForNFC(username);
					if(additionalDataForNFC==null)
						additionalDataForNFC = new byte[0];
					data = mapPhone.getValidMapPhoneData(username,additionalDataForNFC,true);
				}
				dataOffset = 0;
			}

			// A follow-up with no loaded data, whether before any first request or after
			// deactivation, lands here.
			if(data==null) return SW_INCORRECT_P1P2;
			// For 600 bytes, replies carry 250, 250 and 100 bytes, ending 90 FD, 90 FD and 90 00.
			// A further follow-up returns only 90 00.
			int currentLen = Math.min(MAX_RPDU_LEN, data.length-dataOffset);
			byte[] result = new byte[currentLen+2];
			System.arraycopy(data, dataOffset, result, 0, currentLen);
			dataOffset += currentLen;
			if(dataOffset<data.length)
				System.arraycopy(SW_FOLLOWING_DATA, 0, result, currentLen, 2);
			else
				System.arraycopy(SW_OK, 0, result, currentLen, 2);
			return result;
		}
		catch(MapPhoneException e)
		{
			Log.e("ContentValues","processCommandApdu: ",e);
			return SW_MAPPHONE_EXCEPTION;
		}
	}

	private
	boolean selecting(byte[] incomingApdu)
	{
		// Runs before checkHeader, so any class 00, instruction A4 command counts as SELECT
		// whatever its length.
		return incomingApdu[0]==(byte)0 && incomingApdu[1]==(byte)0xA4;
	}

	private
	byte[] checkHeader(byte[] apdu)
	{
		// Only a bare header without Lc, data or Le passes, and the first failing check picks the
		// status word.
		if (apdu == null || apdu.length != 4) return SW_WRONG_DATA;
		if (apdu[OFFSET_CLA] != CLA) return SW_CLA_NOT_SUPPORTED;
		if (apdu[OFFSET_INS] != INS) return SW_INS_NOT_SUPPORTED;
		if (apdu[OFFSET_P2] != P2) return SW_INCORRECT_P1P2;
		if (apdu[OFFSET_P1] != P1_FIRST_DATA && apdu[OFFSET_P1] != P1_FOLLOWING_DATA) return SW_INCORRECT_P1P2;
		return null;
	}

	@Override
	public
	void onDeactivated(int i)
	{
		data = null;
		dataOffset = 0;
	}
}
