/*
 * Checks the ATS request JSON against device values Robolectric supplies, and checks that RSA
 * encryption covers data longer than one block, sent through Base64 without line breaks.
 */
package com.evrerio.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtsRequestTest {

	@Test
	public void requestJsonCarriesTheDevicesFacts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Operator 46692 splits into country 466 and network 92.
		shadowOf(phone).setNetworkOperator("46692");
		shadowOf(phone).setNetworkOperatorName("Chunghwa");
		JSONObject request = AdOnJsonUtil.getWebviewATSReqJson(context, 25.03, 121.56, 8f,
				"goal-1");
		assertEquals("466", request.getString("mcc"));
		assertEquals("92", request.getString("mnc"));
		assertEquals("Chunghwa", request.getString("networkOperatorName"));
		assertEquals("02:00:00:00:00:00", request.getString("macAddress"));
		assertEquals("020000000000", request.getString("macId"));
		assertEquals("25.03", request.getString("lat"));
		assertEquals("goal-1", request.getString("goalId"));
		assertEquals("com.talsaren.tw.sanguo", request.getString("appPackageNmae"));
		// backupId must stay the same between calls with different locations.
		assertEquals(request.getString("backupId"), AdOnJsonUtil.getWebviewATSReqJson(
				context, 0, 0, 0f, "goal-1").getString("backupId"));
	}

	@Test
	public void rsaEncryptionCoversDataLongerThanOneBlock() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		byte[] data = new byte[600];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		String sent = Base64.encodeToString(CryptUtils.encryptData(data, CryptUtils
				.getRsaEncryptCipher(CryptUtils.getRsaPubKey(keys.getPublic().getEncoded()))),
				false);
		assertFalse(sent.contains("\n"));
		byte[] encrypted = Base64.decode(sent);
		Cipher decrypt = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		decrypt.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		// A block is the modulus size in bytes; with a 2048-bit key that is 256, carrying 245 data
		// bytes, so 600 bytes need 3 blocks and 768 bytes come out.
		int block = ((RSAPublicKey) keys.getPublic()).getModulus().bitLength() / 8;
		assertEquals((600 / (block - 11) + 1) * block, encrypted.length);
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// Decrypts one block at a time, matching how encryptData split the data.
		for (int offset = 0; offset < encrypted.length; offset += block) {
			plain.write(decrypt.doFinal(encrypted, offset, block));
		}
		assertArrayEquals(data, plain.toByteArray());
	}
}
