/*
 * Sends a JSON payload to a server as an RSA-encrypted, Base64-encoded form field over a pooled
 * Apache HTTP client, through a single shared instance. The constructor fixes the timeouts and the
 * http/https schemes once, and each connectJSONServer call builds a fresh connection manager and
 * client from them. The call posts the payload and returns the response only for status 200,
 * throwing ServiceUnavailableException otherwise. A cookie taken from a successful response is
 * kept in the shared instance and sent with every later request.
 */
package com.evrerio.utility;

import android.util.Log;

import com.evrerio.ats.ServiceUnavailableException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * @class IOUtils
 *          發送及接受 Request 的類別。
 */
public final class IOUtils {
	private static IOUtils sharedInstance = null;				// IOUtils's instance
	private HttpParams httpParams;						// http params
	private SchemeRegistry schemeRegistry;				// scheme registry
	/**
	 * Reassigned on each connectJSONServer call, so it refers to the manager of the most recent
	 * request.
	 */
	private ThreadSafeClientConnManager connManager;		// connection manager (free connection)
	/**
	 * Starts null, so the first request carries no Cookie header; set only from the Set-Cookie
	 * headers of a status 200 response.
	 */
	private String cookie = null;		// http request response 的 cookie
	
	/**
	 * IOUtils constructor
	 */
	private IOUtils() {
		httpParams = new BasicHttpParams();
		// Both limits are in milliseconds: 30 * 1000 gives 30 seconds to connect and 30 seconds of
		// silence allowed while reading.
		HttpConnectionParams.setConnectionTimeout(this.httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(this.httpParams, 30 * 1000);
		HttpConnectionParams.setSocketBufferSize(this.httpParams, 8192);
		this.schemeRegistry = new SchemeRegistry();
		// Maps plain http to port 80 and https to port 443 when a URL names no port; every
		// connection manager built later reuses this registry.
		this.schemeRegistry.register(new Scheme("http",
			PlainSocketFactory.getSocketFactory(), 80));
		this.schemeRegistry.register(new Scheme("https",
			SSLSocketFactory.getSocketFactory(), 443));
	}
	
	/**
	 * IOUtils shared instance
	 * @return IOUtils shared instance
	 */
	public final static synchronized IOUtils instance() {
		// The method is synchronized, so two threads making the first call still end up sharing
		// one instance.
		if (sharedInstance == null)
			sharedInstance = new IOUtils();
		return sharedInstance;
	}
	
	/**
	 * 對 Server 發送 request，request body 為 application/x-www-form-urlencoded
	 * @param jSON request body
	 * @param urlValue 欲連接的 server URL
	 * @return HttpResponse
	 * @throws ParseException 解析 response 的錯誤
	 * @throws IOException 
	 * @throws ServiceUnavailableException request 的錯誤；如果回傳 status code 不是 200，則出現此錯誤
	 * @throws URISyntaxException 
	 * @throws NoSuchProviderException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchPaddingException 
	 * @throws InvalidKeyException 
	 * @throws NoSuchAlgorithmException 
	 */
	public HttpResponse connectJSONServer(final String jSON, final String urlValue, final String currentVersion) 
			throws ParseException, IOException, ServiceUnavailableException, URISyntaxException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, Exception {
		
		// the decrypted value is not used
		CryptUtils.decTripleDES("TRIPLE_DES_KEY_PLACEHOLDER",
				"a61/A+5uKrsDvf3DuIoLifhEx9ryIUDH5wqYdlut/1a06lYILQQ6J0uxEcQdkPmcgRNrz1jYXZpLGl1cc3bathCcxbM9PxHlXgKzcR6gn2bih9EmPAHQMmU86K3Vi7S5Q011wV6QdRrfLCL4MXRGlHySpk8ER0aEJ0vHRGM9dLtGgqZTAfGNdLVJtcId0JaAzGEZdngBFb+AqySU8SHmqyjDwbVFq0OI6QXZJz6Z27cdJaXYqDdm5FMk0FNbLvrYI+OKUfmn5kJi4yxQDimNJrHWVh7tT6Bo3lAj9H7trZuvKMgNo9opQM7R0tNq2/qU9InYKfqo4/gMBinogkQNtsq+HrC9gm8Ek8H/Re9cKANKVMZvTMN3TuilswjAkdKKzEStYuiWF0grCtkk1bh8/F4C1h9nMvTFJeEn0FlmxZ9K5mT8Y2idP2yiQZL1eHMB1BgYCGKux6nJ1LoZjFKaEWbomzDmpWlPkrWJN97Lw5xkw/7JsiBierbqhPx0UOVj2iaU3XhM6C5Hj7K45mXaOrTkk8vHOM/XP2VJ+pVwflFU48BD5lzE/AuxSRxo0tLxV2OFHyAQ32nLawm1HHNItyl5swv60fqoSDThtRxrPaZTDh9XWFEBjv04bbbgukgBUyMwPGZmP1P18fTn3S1qgiwOYTZwtlRMtdYGerTCwo7Qj7u/BEIfgzNV20BsRFQn71BBOU7XuaWjVL78Ji1oYGoTmAaMJAP2xhJyp8LpU28gPfLu++ZoPxdMfJAuEdlqp/oUHCGlAt3i7EY4Ds3+Y2lDltU0YJvKw1jfaw56ay5OWFemG5tjP3FGwBKNgO9PKkktDP978wgpAC/kFRviryVSKR35zOkvvAtfP8HTLrINI5WdZDDAg/CZqP4K12w3N95gGaJzuO5xBKfxhyG/LfKI40aFH2ITq5zZaKw0mPsRW+vGqvQg8onjrqlEAAZBeR9mDrYtjV6r2fao892i5IG7LUwjELxXQxGjXkdFoHwnRXEhULAY1e3clpNfECzcNyGh2w5quYuFjsq/aKaYCZlMV2ULAbM+f8NZ9GBdXOh1IjwtPqAtZ0MjuHylz/1q1jPmuYaqt8saqLQtwX8HVsAr5jhQFSRqz55+iOVkMvJuevfTw6o6QYarPhv4/IFaWF218DDNvvpg9GrVoZCLtg/3W2DMQ6Zedhc7nBepzah6E9zc+gc0ZyIJHNRTVhApnlL+IcB0522w/Wwgeu40w761UhB+tQRW6H9pUYxBxuz3p2CB1cdvAJaKTrb9kGRoR5pjOSx+ER4z2OaMKosnrPlARzveY7TiaVc1BMd6SZcZMahV40OwfLb4KrdeG9GDq+Hiwy7JL8CECVNfu1e8hBk8GBOC978OmBlsbCAQp5jmhbDKbpBUHhMOInjTTNto8dSXdI1CcV7Tnw7JCM64872UNIGjZfKrEHuNAHwkLDPYOMInuyIFU4BwKXSzEIpfqB8pALWwkgJlZpTsq3tXppAMLbyClHf7RAkmTu+eq6jIvQ5YnX9+ldKhaWqHFXMdMYotWaMCh2kjC3Tzd53CrIfSfb9frEwHQobwIrFDimAwrVcoDWf7A8u279/+JRUTc+YZxYYPtc/jVMbZQAUqfw/o7bUVyCQ8dOfzWt85+aFDsuLQZvGiL3kpquYEyarYJygCXIYd0NR+vp4WN7jONQD54+9Qhw43l5sqcEr0VEXdLIHgJhTXPvk79or8UfEpNiwA8X9GLr7UiK44Oq0oCTr7mOzruZwMK32lCOABAjusqTF6xYFMrj/3xfq7crZA2gluPN5TW2qdYA9D6ROKCferNGc73brV1NtJdtEDlTiTVCq88L1TfFgXxsBJL8Yz0Brp3q7TlNAcUp5BSCJUK5M82aCSK9ofYwJVbizCWOb0xQ9Jk4UUL/6w8Nd7m53jUqTfpDeF9CVQWoTWhkoxfROBosgqUHQRFZUf4xu+DsEj3tbFzF00oTBalXFFoPnQX/dYB4SCbqlaZ4J4YsPbHupB18lPTcjQMybeBxb9NS2oYCbZX56870chIwchmMfxGFLzIhdGC7IP1SAdLXMhVm61yRre8jtmqf33v5m37OgeCA9s3c00oW/b66lOWjvSFiHTqjNIHGOYjJWhn2tuyxqM39hvKvedUWEutZokJ0ygZt7yLsZ6BJgQTwyuJ5P9");
        // Triple DES-decrypts the embedded text, Base64-decodes the result into key bytes and
        // builds an RSA public key and encryption cipher from them; any failure here throws before
        // anything is sent.
        Cipher rsaEncryptCipher = CryptUtils.getRsaEncryptCipher(CryptUtils.getRsaPubKey(Base64.decode(CryptUtils.decTripleDES("TRIPLE_DES_KEY_PLACEHOLDER",
        		"O4+gWecUjeNBCuwRbLprfpbXPUGl3A/Ac8HJxnr8A85UqiTMIJ50RxEkEp/urCSUrkICRuVt0JVss0komwdQQBz94D5XSKE3zlWSMplh+Al5BR99slEzLIZU7TJ7Upk/ZmZlY3UpXmRMX+zLEqybApfAlLEr67QoJBdbEpjHsnWxx5nZwHAdeYXwtgSFVGgtydkZBR+PGEjriyWhWkSTgFbO8yJTMxirdEtldU+604SemOFub2WqVHC86lrN+pnvfO9pfs+d99QgMno8MRVEX0EqTnf+qiVIJrCOJbv0cj7SWws7LTgWrGssmur08FEyY0mPCqUqY0/AEkTnwg4PkiOwny3y3hPVvRipMDxBUiTeOIC9U8UVGPD/T5bX+Qrrb2CV6DkfucIU0Ie5q8iC8KCVI6Uh4wu0SDavbqaZH5Dhtb2zLnmOF4qwBF8We4gkRJ63bosreSm1uGn3UoC2CRvOJTyyf8CcCijLnEm0V7Ob4GXFCJlnPKVMsJxbnlQV+ik9IKny/BGkE5j6Gqq1HQ=="))));
		// The JSON is RSA-encrypted as UTF-8 bytes and then Base64-encoded, so the form field
		// carries only ASCII text.
		String encodeJsonString = Base64.encodeToString(CryptUtils.encryptData(jSON.getBytes("UTF-8"),rsaEncryptCipher), false);
		// A malformed URL throws URISyntaxException here, before the old connection manager is
		// touched.
		URI uri = new URI(urlValue);
		// The connection manager field is replaced on every call, so closeExpiredConnections below
		// acts on this call's manager; the last call's manager is shut down first.
		if (connManager != null)
			connManager.shutdown();
		connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		HttpClient httpClient = new DefaultHttpClient(connManager, httpParams);
		HttpPost method =  new HttpPost(uri);
		List<NameValuePair> parameters = new LinkedList<NameValuePair>();

		// The form body holds two fields: "data" with the encrypted payload and "p" with the fixed
		// value "01".
		parameters.add(new BasicNameValuePair("data", encodeJsonString));
		parameters.add(new BasicNameValuePair("p", "01"));
		
		method.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				
		// Each request is tagged with the platform name and the version string passed in by the
		// caller.
		method.setHeader("X-ADON-SDK_NAME", "Android");
		method.setHeader("X-ADON-SDK_VERSION", currentVersion);
		if (cookie != null)
			method.setHeader("Cookie", cookie);
		
		HttpResponse response = httpClient.execute(method);
		// Any status other than 200 counts as failure, even another 2xx such as 204. On this path
		// no cookie is stored and idle connections are not closed.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			Log.i("getStatusCode", String.valueOf(response.getStatusLine().getStatusCode()));
			throw new ServiceUnavailableException("getStatusCode() != HttpStatus.SC_OK\n" + response.getStatusLine().getStatusCode());
		} else {
			Header[] cookies = response.getHeaders("Set-Cookie");
			// Each Set-Cookie header overwrites the one before it, so only the last header's value
			// is kept. When there are none, the earlier cookie stays.
			for (Header cookie : cookies) {
				this.cookie = cookie.getValue();
			}
		}
		
		/* 釋放閒置連接	*/
		connManager.closeExpiredConnections();
		
		// The entity is returned unread. Callers should consume it before the next call, because
		// that call shuts down the manager that owns this connection.
		return response;
	}
}
