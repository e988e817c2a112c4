/*
 * Dispatches string-named actions, with arguments in a JSON array, to HTTP helpers, an email
 * chooser, a file download and a network-type query, and hands each result back to the caller as a
 * string. Requests go through Apache HttpClient: either a shared static client or a fresh client
 * built per call. The binary upload uses HttpURLConnection instead. Static state links the calls:
 * postData and sendSoapMessage capture a Set-Cookie value that sendImageInBody later sends.
 * setRuleOnConnect and setRuleOnDisconnect store the rules that NetworkChangeReceiver fires
 * through app when connectivity flips, so the rules must be set before a change occurs.
 */
package com.runner;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides generic network access to URLs. Use this for posting data
 * to Remote systems or for retrieving back responses in the form of String from
 * Remote systems.
 * 
 */

public class NetworkUtils {
	private static final int FILE_BUFFER_SIZE = 4096;
	/**
	 * Chunk size for reading response bodies in execute's raw request path and in postData; each
	 * read fills at most 1024 bytes.
	 */
	private static final int NETWORK_BUFFER_SIZE = 1024;
	/**
	 * Rule name passed to app.aSyncReturn when the receiver sees the connection come up; null
	 * means no callback, and only setRuleOnConnect assigns it.
	 */
	protected static String ruleOnConnect = null;
	/**
	 * Arguments for ruleOnConnect; an empty array when the caller passes an empty string or
	 * "null".
	 */
	protected static JSONArray ruleOnConnectParams = null;
	protected static String ruleOnDisconnect = null;
	protected static JSONArray ruleOnDisconnectParams = null;


	/**
	 * Responder comandos.
	 * 
	 */
	public String execute(String action, JSONArray args) throws Exception {
		// Actions that produce no value, such as the rule setters and sendEmail, return this empty
		// string.
		String out = "";

		try {
			// Action names match exactly and case-sensitively; anything unmatched reaches the
			// final else.
			if (action.equals("postDataHttps")) {
				// Server URL
				String urlPost = args.getString(0);
				// Json para ser enviado
				String postData = args.getString(1);
				// Tipo de conteudo
				String contentType = args.getString(2);

				// postDataHttps catches its own exceptions, so a failure comes back as a message
				// string rather than being thrown from here.
				out = NetworkUtils.postDataHttps(urlPost, postData, contentType);
			} else if (action.equals("sendImageInBody")) {
				// Url do servidor
				String urlPost = args.getString(0);
				// Caminho do arquivo a ser enviado
				String fileName = args.getString(1);

				out = NetworkUtils.sendImageInBody(urlPost, fileName);
			}  else if (action.equals("setRuleOnConnect")) {
				// An empty or literal "null" rule name leaves any earlier rule and its parameters
				// unchanged. Index 1 is read as a string only to test for "null" or empty, and is
				// then read again as an array.
				if (!args.getString(0).isEmpty()
						&& !args.getString(0).equals("null")) {
					ruleOnConnect = args.getString(0);
				
					if (args.getString(1).equals("null")
							|| args.getString(1).isEmpty()) {
						ruleOnConnectParams = new JSONArray();
					} else {
						// getJSONArray throws JSONException when index 1 is a non-empty value that
						// is not an array, and that exception propagates out of execute.
						ruleOnConnectParams = args.getJSONArray(1);
					}				
				}
			} else if (action.equals("setRuleOnDisconnect")) {
				if (!args.getString(0).isEmpty()
						&& !args.getString(0).equals("null")) {
					ruleOnDisconnect = args.getString(0);
				
					if (args.getString(1).equals("null")
							|| args.getString(1).isEmpty()) {
						ruleOnDisconnectParams = new JSONArray();
					} else {
						ruleOnDisconnectParams = args.getJSONArray(1);
					}				
				}
			} else if (action.equals("sendEmail")) {
				// Argument order is body, address, subject; the second argument becomes the only
				// entry of EXTRA_EMAIL.
				String conteudo = args.getString(0);
				String remetente = args.getString(1);
				String assunto = args.getString(2);
				sendEmail(conteudo, remetente, assunto);
			} else if (action.equals("downloadStart")) {
				String urlImage = args.getString(0);
				String fileName = args.getString(1);
				// Gets the saved file path, or "" when no URL was given or the download failed.
				out = downloadStart(urlImage, fileName);
			} else if (action.equals("networkstatus")) {
				out = networkstatus();
			} else if (action.equals("sendSoapMessage")) {

				String urlVar = args.getString(0); // url
				String soapAction = args.getString(1); // soapaction
				String content = args.getString(2); // body
				String charset = args.getString(3); // charset

				// Uses the shared static client, so the protocol-version setting made inside
				// sendSoapMessage stays on that client for later calls.
				out = NetworkUtils.sendSoapMessage(client, urlVar, soapAction,
						content, charset);
			} else if (action.equals("postData")) {

				// Argument layout: 0 address, 1 request type, 2 header object (any other value
				// means no headers), 3 body, 4 optional files object.
				String address = args.get(0).toString();
				String reqType = args.get(1).toString();
				String postData;
				HttpClient client;
				HttpRequestBase post;

				// A non-null fifth argument selects a multipart upload; indexes 3 and 4 are cast
				// to JSONObject, so any other type there throws ClassCastException.
				if (args.length() > 4 && args.get(4) != JSONObject.NULL) {
					out = NetworkUtils.postFile(address,
							(JSONObject) args.get(3), (JSONObject) args.get(4));
				} else {
					// Example: ["u","SENDPOST",{},{"a":1},null] goes form-encoded through
					// postData, while ["u","SENDPOST",{},{"a":1}] falls through and sends
					// '{"a":1}' as a raw POST body.
					if (reqType.equals("SENDPOST") && args.length() > 4
							&& !(args.get(3) == JSONObject.NULL)
							&& args.get(3).toString().length() > 0) {
						out = postData(address, (JSONObject) args.get(3));
					} else {
						if (reqType.equals("SENDPOST")) {
							reqType = "POST";
						}

						// args.get throws JSONException for a missing index, so this path needs at
						// least four arguments.
						if (args.get(3) == JSONObject.NULL) {
							postData = null;
						} else {
							postData = args.get(3).toString();
						}

						// Each call gets a fresh client, which is shut down after the body is
						// read, unlike the shared client.
						client = new DefaultHttpClient();

						// Any type other than exactly "GET" sends a POST, so "PUT" is posted too.
						if (reqType.equals("GET")) {
							post = new HttpGet(address);
						} else {
							post = new HttpPost(address);
							((HttpPost) post).setEntity(new StringEntity(
									postData));
						}

						// setHeader replaces any header of the same name; header values are read
						// with getString.
						if (args.get(2) instanceof JSONObject) {
							JSONObject headerData = (JSONObject) args.get(2);
							Iterator<String> keys = headerData.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								post.setHeader(key,
										headerData.getString(key));
							}
						}

						HttpResponse response = client.execute(post);

						byte[] bytes = new byte[NETWORK_BUFFER_SIZE];
						StringBuffer output = new StringBuffer();
						InputStream sBuffer = response.getEntity().getContent();
						// The first chunk is read before the content-type test, so both branches
						// start with data already in bytes.
						int n = sBuffer.read(bytes, 0, bytes.length);
						String contentType = null;
						Header header = response.getFirstHeader("Content-Type");

						// A response with no Content-Type header is treated as text.
						if (header == null) {
							contentType = "text/plain";
						} else {
							contentType = header.getValue();
						}

						// Non-text bodies come back as a JSON array of signed byte values; for
						// example, the bytes 0xFF and 0x41 become "[-1,65]".
						if (!contentType.startsWith("text")) {
							// Conteudo binario devolvido como array JSON de bytes
							JSONArray bOut = new JSONArray();

							while (n != -1) {
								for (int i = 0; i < n; i++) {
									bOut.put(bytes[i]);
								}

								n = sBuffer.read(bytes, 0, bytes.length);
							}

							out = String.valueOf(bOut);

						} else {
							while (n != -1) {
								// ISO-8859-1 maps each byte to exactly one char, so cutting the
								// stream at 1024-byte boundaries never splits a character. UTF-8
								// text therefore arrives as one char per byte.
								output.append(new String(bytes, 0, n, "iso-8859-1"));
								n = sBuffer.read(bytes, 0, bytes.length);
							}
							out = output.toString();
						}
						client.getConnectionManager().shutdown();
					}

				}

			// Caso nenhuma das funções seja encontrada.
		} else {
			// An unknown action is reported in the returned string, not thrown.
			out = action + "' not found!";
		}
	}catch(Exception e){
		// Rethrows the exception unchanged, so the caller sees the original exception type.
		throw e;
	}
	return out;
	}

	/**
	 * Opens the system chooser for an ACTION_SEND of type message/rfc822. When no activity can
	 * take it, a short toast is shown instead of throwing.
	 */
	private void sendEmail(String conteudo, String remetente, String assunto) {
		Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
		mailIntent.setType("message/rfc822");

		mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { remetente });
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, assunto);
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, conteudo);
		try {
			app.contexto.startActivity(Intent.createChooser(mailIntent,
					"Enviar e-mail"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(app.contexto,
					"Não há clientes de e-mail configuradas neste aparelho.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Saves the URL's body as <external storage>/download/<fileName>.gif whatever the content
	 * type. It returns that path, or "" for a null, empty or "null" URL.
	 */
	private String downloadStart(String imageURL, String fileName) {

		String filePath = "";
		String folderPath = "";
		// MalformedURLException is an IOException, so a bad URL also yields "" through the catch
		// below.
		try {
			if (imageURL == null || imageURL.equals("")
					|| imageURL.equals("null")) {
				// Nenhuma url passada.
				filePath = "";
			} else {

				// Definindo a url
				URL url = new URL(imageURL);
				// Encontrando o caminho do sdcard
				folderPath = Environment.getExternalStorageDirectory().getPath()
						+ "/download/";

				// O caminho a ser guardado o arquivo
				filePath = folderPath + fileName + ".gif";

				File file = new File(filePath);
				// createNewFile runs before any network access; it throws IOException, caught
				// below, if the download folder does not exist.
				file.createNewFile();

				URLConnection ucon = url.openConnection();
				ucon.connect();
				// The whole body is gathered in memory, byte by byte, in a buffer that grows from
				// 50 bytes. The file is written only after the stream ends.
				InputStream is = new BufferedInputStream(ucon.getInputStream());
				BufferedInputStream bis = new BufferedInputStream(is);

				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				bis.close();
				try (FileOutputStream fos = new FileOutputStream(file)) {
					fos.write(baf.toByteArray());
				}
			}
		} catch (IOException io) {
			// A failed download gives no path, as no url does.
			filePath = "";
		}

		return filePath;
	}

	/**
	 * Builds a browser-compatible multipart body with a text part for each params key and a file
	 * part for each files entry whose resolved path exists. It posts this through the shared
	 * client and returns the response body.
	 */
	private static String postFile(String urlVar, JSONObject params,
			JSONObject files) throws Exception {

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		// This setting stays on the shared client's params and so affects every later request made
		// through it.
		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		HttpPost httpPost = new HttpPost(urlVar);

		// content body
		if (params != null) {
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				ContentBody cbFile = new StringBody(params.getString(key));

				builder.addPart(key, cbFile);
			}
		}

		// file bodies
		Iterator<String> fieldNames = files.keys();
		while (fieldNames.hasNext()) {
			String fieldOfFile = fieldNames.next();
			String pathOfFile = Uri.decode((String) files.get(fieldOfFile));
			FileBody fileBody;
			File file;
			
			if (pathOfFile.contains("file://")) {
				pathOfFile = pathOfFile.replace("file://", "");
				file = new File(pathOfFile);
				fileBody = new FileBody(file);
			} else {
				pathOfFile = getRealPathFromURI(Uri.parse(pathOfFile));
				file = new File(pathOfFile);
				fileBody = new FileBody(file);
			}

			// Files that do not exist are skipped silently; a FileBody for them is built but never
			// added.
			if (file.exists()) {
				builder.addPart(fieldOfFile, fileBody);
			}
		}

		HttpEntity entity = builder.build();

		httpPost.setEntity(entity);

		HttpResponse response = NetworkUtils.client.execute(httpPost);

		String result = "";

		HttpEntity resEntity = response.getEntity();

		if (resEntity != null) {
			result = EntityUtils.toString(resEntity);
		} else {
			// This text is returned for any response that has no entity.
			result = "File Not Found!";
		}

		return result;
	}

	/**
	 * Sends params as a URL-encoded form with a new client, using a 60 s connect timeout and a 300
	 * s read timeout. Each value is sent via toString, so a nested object is sent as JSON text.
	 */
	private static String postData(String sUrl, JSONObject params)
			throws Exception {
		HttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		HttpConnectionParams.setSoTimeout(httpParams, 300000);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(sUrl);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Iterator<String> keys = params.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			nameValuePairs.add(new BasicNameValuePair(key, params.get(key)
					.toString()));
		}

		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse response = client.execute(post);
		Header[] headers = response.getAllHeaders();

		for (int i = 0; i < headers.length; i++) {
			// The name match is case-sensitive, and when several Set-Cookie headers arrive, only
			// the last value is kept in the static cookie.
			if (headers[i].getName().equals("Set-Cookie")) {
				cookie = headers[i].getValue();
			}
		}

		byte[] bytes = new byte[NETWORK_BUFFER_SIZE];
		StringBuffer output = new StringBuffer();
		InputStream sBuffer = response.getEntity().getContent();
		int n = sBuffer.read(bytes, 0, bytes.length);

		while (n != -1) {
			// Decoded as ISO-8859-1 chunk by chunk, the same way as in execute's raw path.
			output.append(new String(bytes, 0, n, "iso-8859-1"));
			n = sBuffer.read(bytes, 0, bytes.length);
		}

		return output.toString();
	}

	/**
	 * Estimates a multipart payload length as the sum of each file's size plus its part header and
	 * trailing CRLF. The header length is counted in chars, which equals bytes only for
	 * single-byte field and file names.
	 */
	private static long getFilesSize(JSONObject files) throws JSONException {

		long filesLength = 0;
		Iterator<String> fieldNames = files.keys();
		StringBuffer buffer = new StringBuffer();

		while (fieldNames.hasNext()) {
			String fieldOfFile = fieldNames.next();
			String pathOfFile = (String) files.get(fieldOfFile);
			File file = new File(pathOfFile);
			String filename = file.getName();

			buffer.append(twoHyphens + boundary + lineEnd);
			buffer.append(
					"Content-Disposition: form-data; name=\"" + fieldOfFile
							+ "\"; filename=\"" + filename + "\"" + lineEnd)
					.append("Content-Type: binary/octet-stream" + lineEnd
							+ lineEnd);

			filesLength += FileUtils.getFileSize(pathOfFile);

			buffer.append(lineEnd);
		}

		filesLength += buffer.length();

		return filesLength;
	}

	/**
	 * Replaces each path with FileUtils.getRealFilePath's result when that is non-null and
	 * different. Writing to existing keys leaves the key set being iterated unchanged.
	 */
	private static void fixFileNames(JSONObject files) throws JSONException {
		Iterator<String> fieldNames = files.keys();

		while (fieldNames.hasNext()) {
			String key = fieldNames.next();
			String pathOfFile = (String) files.get(key);
			String realFilePath = FileUtils.getRealFilePath(pathOfFile);
			if (realFilePath != null && !realFilePath.equals(pathOfFile)) {
				files.put(key, realFilePath);
			}
		}
	}

	/**
	 * Created when the class initializes and shared by postFile and by sendSoapMessage when it is
	 * reached through execute.
	 */
	public static HttpClient client = getNewHttpClient();

	/**
	 * Configures HTTP/1.1, a UTF-8 content charset, a thread-safe connection manager, port 80 for
	 * http, and port 443 for https with a browser-compatible hostname verifier. Any setup
	 * exception falls back to a DefaultHttpClient with default settings.
	 */
	public static HttpClient getNewHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * Returns the body's lines joined with "\n", without a trailing newline. A non-200 status
	 * becomes a RuntimeException whose message, such as "Failed : HTTP error code : 404", is
	 * returned.
	 */
	public static String postDataHttps(String urlPost, String postData,
			String contentType) {
		String output = "";
		HttpClient httpClient = getNewHttpClient();
		try {

			HttpPost postRequest = new HttpPost(urlPost);

			StringEntity input = new StringEntity(postData);
			input.setContentType(contentType);
			postRequest.setEntity(input);

			HttpResponse response = httpClient.execute(postRequest);

			if (response.getStatusLine().getStatusCode() != 200) {
				throw new RuntimeException("Failed : HTTP error code : "
						+ response.getStatusLine().getStatusCode());
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			output = br.readLine();
			String line;
			// An empty body makes the first readLine return null; the loop is then skipped and
			// null is returned.
			while (output != null && (line = br.readLine()) != null) {
				output += "\n" + line;
			}

		} catch (Exception e) {
			// Every exception is turned into its message, which can itself be null.
			output = e.getMessage();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return output;
	}

	/**
	 * Holds the last Set-Cookie value captured by postData or sendSoapMessage; sendImageInBody
	 * sends it as the Cookie header.
	 */
	public static String cookie = null;

	/**
	 * Posts content encoded in the given charset as text/xml, adding a SOAPAction header only when
	 * that action is non-empty. It returns the body, or null when there is no entity; an unknown
	 * charset makes StringEntity throw.
	 */
	protected static final String sendSoapMessage(HttpClient client,
			String urlVar, String soapAction, String content, String charset)
			throws Exception {

		String result = null;

		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		HttpPost httpPost = new HttpPost(urlVar);

		if ((soapAction != null) && (soapAction.length() > 0)) {
			httpPost.setHeader("SOAPAction", soapAction);
		}

		httpPost.setHeader("Content-Type", "text/xml;charset=" + charset);

		StringEntity entity = new StringEntity(content, charset);

		httpPost.setEntity(entity);

		HttpResponse response = client.execute(httpPost);
		HttpEntity responseEntity = response.getEntity();

		Header[] headers = response.getAllHeaders();

		for (int i = 0; i < headers.length; i++) {
			if (headers[i].getName().equals("Set-Cookie")) {
				cookie = headers[i].getValue();
			}
		}

		if (responseEntity != null) {
			result = EntityUtils.toString(responseEntity);
			// Consuming the entity releases the connection back to the client's connection manager
			// so it can be reused.
			responseEntity.consumeContent();
		}

		return result;
	}

	/**
	 * Multipart framing pieces used by getFilesSize; a boundary line is twoHyphens + boundary +
	 * lineEnd.
	 */
	public static String lineEnd = "\r\n";
	public static String twoHyphens = "--";
	public static String boundary = "-------------------123467**";

	/**
	 * Queries the content resolver for all columns of the URI. A null cursor falls back to the
	 * URI's path component; otherwise the cursor is passed to app.dataPath.
	 */
	public static String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = app.contexto.getContentResolver().query(contentUri,
				null, // Which columns to return (all columns)
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause (ascending by name)

		if (cursor == null) {
			return contentUri.getPath();
		} else {
			return app.dataPath(cursor);
		}
	}

	public boolean isSynch(String action) {
		// Returns true for every action name.
		return true;
	}

	/**
	 * Metodo de enviar imagem em Binario
	 * */
	public static String sendImageInBody(String urlPost, String filePath) {

		// Sends the file's raw bytes as the POST body with the stored cookie. The result is the
		// response text, the status message, or an exception's message.
		String output = "";
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlPost);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Cookie", cookie);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Send request
			connection.connect();

			String filename;
			if (filePath.contains("file://")) {
				filename = filePath.replace("file://", "");
			} else {
				filename = getRealPathFromURI(Uri.parse(filePath));
			}

			File file = new File(filename);
			DataOutputStream wr = new DataOutputStream(
					connection.getOutputStream());

			// converting image to byte stream
			byte[] byteArray = new byte[(int) file.length()];
			FileInputStream inputStream = new FileInputStream(filename);

			// read in a file from SD Card
			int fileLength;
			// The buffer is sized to the file, so one read usually fills it. For an empty file,
			// the zero-length buffer makes read return 0 and nothing is written.
			while ((fileLength = inputStream.read(byteArray)) > 0) {
				wr.write(byteArray, 0, fileLength);
			}
			inputStream.close();
			// sending in the request using Output stream
			wr.flush();
			wr.close();

			// A non-200 status with no error body returns only the reason phrase, for example "Not
			// Found".
			if (connection.getResponseCode() != 200 && connection.getErrorStream() == null) {

				output = connection.getResponseMessage();
			} else {
				// get the response from server, or the body of its error
				InputStream is = connection.getResponseCode() != 200 ? connection.getErrorStream() : connection.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						is));
				StringBuffer response = new StringBuffer();
				String line;

				while ((line = rd.readLine()) != null) {
					response.append(line);
					// Each line is followed by '\r', so the original line endings are replaced.
					response.append('\r');
				}
				rd.close();
				output = response.toString();
			}
		} catch (Exception e) {
			output = e.getMessage();
		} finally {

			if (connection != null) {
				connection.disconnect();
			}
		}

		return output;
	}

	/**
	 * Returns the type name of the first network in the CONNECTED state, for example "WIFI", or
	 * "Unknown connection" when there is none.
	 */
	public String networkstatus() {
		String status = "Unknown connection";
		ConnectivityManager connectivity = (ConnectivityManager) app.contexto
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						status = info[i].getTypeName();
						break;
					}
				}
			}
		}

		return status;
	}

	/**
	 * Fires the stored connect or disconnect rule only when connectivity differs from the last
	 * state it recorded. lastConnectionStatus is static, so all receiver instances share it.
	 */
	public static class NetworkChangeReceiver extends BroadcastReceiver {

		private static AtomicBoolean lastConnectionStatus = null;
		
	    public boolean hasConnection() {

	        ConnectivityManager connectivityManager = (ConnectivityManager) app.contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // A null active network means there is no default network, and that is treated as
	        // disconnected.
	        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
	        
	        if (info != null && info.isConnected())
	            return true;

	        return false;
	    }
	    
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Only react when the connection state actually changes
			if (app.contexto != null) {
				// The status stays null until the first broadcast, so that first broadcast always
				// fires the rule for the current state.
				if (lastConnectionStatus != null) {
					if (lastConnectionStatus.get() == hasConnection()) {
						return;
					}
				} else {
					lastConnectionStatus = new AtomicBoolean();
				}

				// Example: a first broadcast with Wi-Fi up stores true and fires ruleOnConnect. A
				// repeat broadcast while still connected returns early, and losing the network
				// stores false and fires ruleOnDisconnect.
				lastConnectionStatus.set(hasConnection());

				try {					
					if (lastConnectionStatus.get() ) {
						if (ruleOnConnect != null) {							
							// The fixed target id, rule name and parameters are built into a JSON
							// return by app.getJSONTargetReturn and then passed to
							// app.aSyncReturn.
							app.aSyncReturn(app.getJSONTargetReturn("{00000000-0000-0000-0000-000000000001}",
									ruleOnConnect, ruleOnConnectParams));
						}
					} else {
						if (ruleOnDisconnect != null ) {
							app.aSyncReturn(app.getJSONTargetReturn("{00000000-0000-0000-0000-000000000001}",
									ruleOnDisconnect, ruleOnDisconnectParams));
						}
					}
									
				} catch (JSONException e) {
					// The new state is already stored here, so a failed rule is not retried on the
					// next broadcast with the same state.
					System.out.println("Erro ao executar função");
					try {
						// The error is reported to the handleException rule as [message, class
						// name, method name]; if building that report also fails, only a stack
						// trace is printed.
						JSONArray params = new JSONArray();
						params.put( 0, e.getMessage());
						params.put( 1, "NetworkUtils");
						params.put( 2, "hasConnection");						
						app.aSyncReturn(app.getJSONTargetReturn("{00000000-0000-0000-0000-000000000000}",
								"handleException", params));						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}


}
