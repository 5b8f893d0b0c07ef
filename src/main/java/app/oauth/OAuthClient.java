/*
 * Runs an OAuth authorization-code login through the user's browser and a local redirect listener,
 * then uses the resulting bearer token to upload files and to submit a deposit that refers to
 * them. ensureAccessToken creates the shared static config on first use and, only when it holds no
 * access token, calls authorizeWithBrowser. That method opens the authorization URL, waits on an
 * embedded HttpServer for the redirect, exchanges the code at the token endpoint, saves the tokens
 * and may start a TokenRefreshThread. executeRequest is the one HTTP path for all calls: it builds
 * a client, picks a parser from the response content type and throws on status 400 or above.
 */
package app.oauth;

import appmain.AppSettings;
import appmain.XmlUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Handles http requests to oauth server and token refresh process.<br>
 * Provides the functions for uploading a file and sending data for uploaded files.
 * 
 */
public final class OAuthClient {
	/**
	 * Created by the first ensureAccessToken call and reused afterwards. uploadFile and
	 * insertDeposit read its URLs and token, so they call ensureAccessToken first to make sure it
	 * is set.
	 */
	private static OAuthConfig config = null;
		
	// Creato durante il reperimento dei token
	public static TokenRefreshThread refreshThread = null;
	
	/**
	 * Retrieves a new access token if none is present
	 * 
	 * @throws Exception exception.
	 */
	@SneakyThrows
	public static void ensureAccessToken(String aRole) {
		try {
			if (config == null)
				config = new OAuthConfig();
			
			// A non-empty stored token returns at once; its expiry is not checked here, and only
			// the refresh thread started during authorization renews it.
			String accessToken = config.getAccessToken();
			if ((accessToken != null) && (accessToken.length() > 0)) {
				return;
			} else {
				// Overwrites the shared refreshThread with the new thread, or with null when none
				// was started; a thread started by an earlier authorization is not stopped here.
				refreshThread = authorizeWithBrowser(config);
				// Reads the token again from config, so authorizeWithBrowser must have stored it
				// there through saveTokens; a missing or empty token becomes an exception.
				if (config.getAccessToken() == null || config.getAccessToken().length() == 0)
					throw new Exception("access token non valido");
			}
		} catch (Exception E) {
			throw E;
		}
	}

	/**
	 * 
	 * @param credentialId credential id.
	 * @param aRole role.
	 * @param aFilePath path.
	 * @return file id.
	 * @throws Exception exception.
	 */
	public static String uploadFile(String credentialId, String aRole, String aFilePath) {
		// Despite this empty start, fileId becomes null below when the response has no Location
		// entry.
		String fileId = "";
		ensureAccessToken(credentialId);

		System.out.println("");
		System.out.println(new StringBuilder().append("upload file ").append(aFilePath).append(" ...").toString());
		System.out.println("");
		
		String location;
		HttpEntity entity;
		Map responseFields;
		int idx;

		// The file is sent as a single multipart part named file, and FileBody reads it from disk
		// when the request body is written.
		entity = MultipartEntityBuilder.create()
				.addPart("file", new FileBody(new File(aFilePath)))
				.build();
		HttpPost request = new HttpPost(config.uploadUrl);
		request.setEntity(entity);

		request.addHeader("Authorization", toBearerHeader(config.getAccessToken()));
		request.addHeader("X-ROLE", aRole);

		// Location appears in the returned map only when the response content type is not JSON,
		// urlencoded or XML, because only in that case does executeRequest return the response
		// headers.
		responseFields = executeRequest(request, "uploadAtto()");

		// Recupera Location
		location = (String) responseFields.get("Location");
		fileId = location;
		// Keeps the last path segment. For a location ending in /files/abc123, lastIndexOf finds
		// the slash before abc123 and the id is abc123. A location with no slash, or with its only
		// slash at index 0, is returned unchanged, and a trailing slash gives an empty id.
		if (location != null && location.length() > 0) {
			idx = location.lastIndexOf("/");
			if (idx > 0)
				fileId = location.substring(idx + 1, location.length());
		}

		return fileId;
	}

	/**
	 * 
	 * @param codiceFiscaleMittente sender fiscal code.
	 * @param aRole role.
	 * @param arIDAtti id array.
	 * @param soggetto subject.
	 * @param registro register.
	 * @param ufficio office.
	 * @param heIDSportello counter.
	 * @return true if ok.
	 */
	@SneakyThrows
	public static boolean insertDeposit(
			String codiceFiscaleMittente,
			String aRole, 
			ArrayList arIDAtti, 
			String soggetto, 
			String registro, 
			String ufficio, 
			String heIDSportello) {
		boolean depositoInserito = false;
		
		System.out.println("");
		System.out.println(new StringBuilder().append("insertDeposito...").toString());
		System.out.println("");

		try {
			ensureAccessToken(aRole);
			// The list is rejected before any request is built, because element 0 is needed for
			// idAllegato.
			if (arIDAtti.isEmpty()) {
				throw new Exception("insertDeposito(): arIDAtti vuoto");
			}

			// Header
			HttpPost request = new HttpPost(config.insertUrl);
			request.addHeader("Authorization", toBearerHeader(config.getAccessToken()));
			request.addHeader("X-ROLE", aRole);

			// Body
			JSONObject json = new JSONObject();

			// With ids [a, b, c] the body gets idAllegato a and idAllegati [b, c]. A single id
			// produces no idAllegati key at all.
			if (arIDAtti.size() > 1) {
				JSONArray idsArray = new JSONArray();
				for (int i = 1; i < arIDAtti.size(); i++) {
					idsArray.add(arIDAtti.get(i));
				}
				json.put("idAllegati", idsArray);
			}

			json.put("idAllegato", arIDAtti.get(0));
			json.put("oggetto", soggetto);
			json.put("registro", registro);
			json.put("ufficio", ufficio);
			json.put("codiceFiscaleMittente", codiceFiscaleMittente);

			// codiceSportello is left out when it is null or empty, rather than sent blank.
			if (heIDSportello != null && heIDSportello.length() > 0) json.put("codiceSportello", heIDSportello);

			StringEntity parameters = new StringEntity(json.toJSONString(),
					ContentType.APPLICATION_JSON);
			request.setEntity(parameters);

			// send request
			executeRequest(request, "insertDeposito()");
			// The response body is ignored. Reaching this line means the status was below 400,
			// since executeRequest throws otherwise, so this method returns true or throws and
			// never returns false.
			depositoInserito = true;
			return depositoInserito;
		} catch (Exception E) {
			throw E;
		}
	}

	/**
	 * Renders each entry as an indented key = value line ended by CRLF; a null map gives an empty
	 * string. It is used to put response fields into error messages.
	 */
	private static String toLogString(Map aMap) {
		StringBuilder out = new StringBuilder();
		if (aMap != null) {
			for (Map.Entry entry : (Set<Map.Entry>) aMap.entrySet()) {
				out.append(String.format("  %s = %s", entry.getKey(), entry.getValue())).append("\r\n");
			}
		}
		return out.toString();
	}

	/**
	 * Joins names and values by index with = and &, with no encoding, so callers must pass values
	 * that are already encoded. arValues must be at least as long as arNames. For example, names
	 * [a, b] and values [1, 2] give a=1&b=2.
	 */
	private static String buildQueryString(ArrayList arNames, ArrayList arValues) {
		StringBuilder s = new StringBuilder();

		for (int i = 0; i < arNames.size(); i++) {
			if (s.length() > 0) {
				s.append("&");
			}

			s.append(arNames.get(i)).append("=").append(arValues.get(i));
		}

		return s.toString();
	}

	/**
	 * Runs the whole browser login and returns the refresh thread it started, or null. The
	 * listener must be bound before the browser opens, so that the redirect has somewhere to land.
	 */
	@SneakyThrows
	private static TokenRefreshThread authorizeWithBrowser(OAuthConfig config) {
		long durataToken = 0;
		TokenRefreshThread refreshThread = null;
		boolean createRefreshTokenThread = false;

		try {
			if (config.clientId != null) {
				ArrayList arNames = new ArrayList();
				ArrayList arValues = new ArrayList();

				arNames.add("response_type");
				arValues.add("code");

				arNames.add("client_id");
				// client_id, scope and state go through URLEncoder, while redirect_uri is escaped
				// by replacing only : and /.
				arValues.add(URLEncoder.encode(config.clientId, "UTF-8"));

				arNames.add("redirect_uri");
				arValues.add(config.redirectUri.replace(":", "%3A").replace("/", "%2F"));

				if (config.scope != null && config.scope.length() > 0) {
					arNames.add("scope");
					arValues.add(URLEncoder.encode(config.scope, "UTF-8"));
				}

				if (config.state != null && config.state.length() > 0) {
					arNames.add("state");
					arValues.add(URLEncoder.encode(config.state, "UTF-8"));
				}

				// The PKCE challenge and its method are appended as stored in config, without URL
				// encoding.
				arNames.add("code_challenge");
				arValues.add(config.codeChallenge);

				arNames.add("code_challenge_method");
				arValues.add(config.codeChallengeMethod);

				String authorizationRequest = config.authUrl + "?" + buildQueryString(arNames, arValues);

				// create http server
				URI uri = new URI(config.redirectUri);
				// The listener binds to the host and port taken from redirectUri, so that URI must
				// carry an explicit port; without one, getPort returns -1 and InetSocketAddress
				// rejects it.
				HttpServer httpServer = createHttpServer(uri.getHost(), uri.getPort());

				if (OAuthConfig.debug)
					System.out.println(new StringBuilder().append("authorizationRequest: ").append(authorizationRequest).toString());
				try {
					// If the browser cannot be opened, the server is stopped before rethrowing,
					// because waitForAuthorizationResponse, which stops it on every other path, is
					// never reached.
					AppSettings.browseUrl(authorizationRequest);
				} catch (Exception E) {
					httpServer.stop(0);
					throw E;
				}

				// wait for authorization result
				Map params = waitForAuthorizationResponse(httpServer);
				
				// Checks run in this order: a missing map, an error parameter from the server, a
				// missing code or state, and then a state that differs from the one sent in the
				// request.
				if (params == null) {
					throw new Exception("OAuth authorization error: params null");
				}

				if (params.get("error") != null) {
					throw new Exception(String.format("OAuth authorization error: %s", params.get("error")));
				}

				String code = (String) params.get("code");
				String receivedState = (String) params.get("state");
				// Validate code and state
				if ((code == null) || (receivedState == null))
					throw new Exception(String.format("Malformed authorization response: %s", params.toString()));
				if (!receivedState.equals(config.state))
					throw new Exception(String.format("Received request with invalid state (%s)", receivedState));

				if (OAuthConfig.debug)
					System.out.println(new StringBuilder().append("Authorization code: ").append(code).toString());

				// exchange code for tokens
				System.out.println("Exchanging code for tokens...");

				// The code is exchanged in a form post to tokenUrl. client_secret and
				// code_verifier are added only when they are non-empty.
				List<NameValuePair> urlParameters = new ArrayList<>();
				urlParameters.add(new BasicNameValuePair("grant_type", config.grantType));
				urlParameters.add(new BasicNameValuePair("code", code));
				urlParameters.add(new BasicNameValuePair("client_id", config.clientId));
				if ((config.clientSecret != null) && (config.clientSecret.length() > 0)) {
					urlParameters.add(new BasicNameValuePair("client_secret", config.clientSecret));
				}
				urlParameters.add(new BasicNameValuePair("redirect_uri", config.redirectUri));
				if ((config.codeVerifier != null) && (config.codeVerifier.length() > 0)) {
					urlParameters.add(new BasicNameValuePair("code_verifier", config.codeVerifier));
				}

				HttpPost request = new HttpPost(config.tokenUrl);
				request.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));
				request.addHeader("Content-type", "application/x-www-form-urlencoded");

				Map responseFields = executeRequest(request, "getAccessToken()");
				String accessToken = (String) responseFields.get("access_token");
				// Both tokens are saved exactly as returned, null included when the response lacks
				// them, before the access token is checked.
				config.saveTokens(accessToken, (String) responseFields.get("refresh_token"));

				// A refresh thread starts only when the token's expiry can be read and is still in
				// the future. Any error while reading it leaves durataToken at 0 and starts no
				// thread, without failing the login.
				if (accessToken != null && accessToken.length() > 0) {
					try {
						AccessTokenExpiry t = new AccessTokenExpiry(accessToken);
						durataToken = t.getSecondsLeft();
						
						System.out.println("");
						System.out.println(new StringBuilder().append("durataToken: ").append(durataToken).toString());
						
						if (durataToken > 0) {
							t.getExpiryDate();
							createRefreshTokenThread = true;
						}
					} catch (Exception x) {
						durataToken = 0;
					}

					if (createRefreshTokenThread) {
						refreshThread = new TokenRefreshThread(config, durataToken);
						refreshThread.start();
					}
				}
			} else {
				throw new Exception("clientId non specificato");
			}
		} catch (Exception E) {
			throw E;
		}
		
		return refreshThread;
	}

	/**
	 * Create the HttpServer and listen on the specified host on the specified port
	 * 
	 * @param host host.
	 * @param port port.
	 * @throws Exception if the server cannot be created.
	 */
	@SneakyThrows
	private static HttpServer createHttpServer(String host, int port) {
		// A backlog of 0 lets the system pick its default. A bind failure is rethrown as a plain
		// Exception that carries the host, the port and the cause text.
		HttpServer httpServer;
		try {
			httpServer = HttpServer.create(new InetSocketAddress(host, port), 0);
			System.out.println(new StringBuilder().append("HTTP server create on ").append(host).append(":").append(port).toString());
		} catch (Exception E) {
			throw new Exception(new StringBuilder().append("Errore in creazione HTTP server su ").append(host).append(":").append(port).append("\r\n").append(E.toString()).toString());
		}
		
		return httpServer;
	}

	/**
	 * Wait for authorization application response.
	 * 
	 * Create a simple HTTP server to wait for the response on the redirect address
	 * 
	 * @param httpServer http server.
	 * @return a map containing the application response.
	 * @throws Exception exception.
	 */
	@SneakyThrows
	private static Map waitForAuthorizationResponse(HttpServer httpServer) {
		// Starts the listener, waits for the redirect to arrive, and then shuts everything down.
		// It returns the parameters collected by the handler, or throws on user cancel or timeout.
		Map result = null;
		// start server and wait for response
		ExecutorService executor = Executors.newSingleThreadExecutor();
		AuthWaitDialog waitDialog;
		boolean cancelled = false;
		boolean timedOut = false;
		AuthCallbackHandler handler;

		try {
			handler = new AuthCallbackHandler(null);
			// Registering the handler at / sends every request path on the listener to it, and the
			// single-thread executor serves those requests one at a time.
			httpServer.createContext("/", handler);
			httpServer.setExecutor(executor);
			httpServer.start();
			System.out.println(new StringBuilder().append("HTTP server started: listening on ").append(httpServer.getAddress().getHostName()).append(":").append(httpServer.getAddress().getPort()).append(" ...").toString());
		} catch (Exception E) {
			httpServer.stop(0);
			throw E;
		}

		// Times are whole seconds since the epoch, so the check below breaks once the difference
		// reaches 21, since 20000 / 1000 is 20.
		long startTimer = System.currentTimeMillis() / 1000;
		// Aspetta 20 sec. 
		int tempo = 20000;
		final long ws = 200;

		try {
			// Attende il ricevimento del dato tramite handler
			while (!executor.isShutdown()) {
				try {
					AppSettings.pause(ws);
					long endTimer = System.currentTimeMillis() / 1000;
					if (endTimer - startTimer > tempo / 1000) {
						break;
					}
				} catch (Exception x) {
					break;
				}
			}
			// If the executor is still running after the quiet wait, a modal dialog with a
			// 300-second timeout takes over. showModal blocks until the dialog hides, which
			// happens on cancel, window close, timeout or executor shutdown.
			if (! executor.isShutdown()) {
				// visualizza dialogo di attesa
				waitDialog = new AuthWaitDialog(null, executor, 300);
				try {
					cancelled = waitDialog.showModal();
					timedOut = waitDialog.isTimedOut();
				} finally {
					// The dialog is disposed even when showModal throws.
					waitDialog.dispose();
				}
			}

			long endTimer = System.currentTimeMillis() / 1000;
			// Holds whole seconds elapsed.
			long msTrascorsi = endTimer - startTimer;
			System.out.println(new StringBuilder().append("HTTP server: secondi trascorsi: ").append(msTrascorsi).toString());
				
			// Termina il server contextHandler
			if (!executor.isShutdown()) {
				// shutdown lets any exchange already in progress finish, and awaitTermination then
				// waits up to 120 seconds for it.
				executor.shutdown();
			}
			executor.awaitTermination(120, TimeUnit.SECONDS);

			// Cancel and timeout are reported only after the executor has been given time to
			// drain, and the finally block still stops the server.
			if (cancelled) {
				throw new Exception("Operazione di autenticazione interrotta da utente");
			}
			if (timedOut) {
				throw new Exception("Operazione di autenticazione: timeout esaurito");
			}

		} catch (Exception E) {
			throw E;
		} finally {
			// stop the HTTP server
			httpServer.stop(0);
			System.out.println("HTTP server stopped");
		}
		// Read after the server has stopped. authorizeWithBrowser rejects a null result.
		result = handler.getParams();
		return result;
	}

	/**
	 * Logs a fixed placeholder instead of the token, and prefixes the token with Bearer and a
	 * space.
	 */
	private static String toBearerHeader(String aToken) {
		System.out.println("Bearer token: [hidden]");
		return new StringBuilder().append("Bearer ").append(aToken).toString();
	}

	@SneakyThrows
	private static Map executeRequest(HttpRequestBase request, String logSource) {
		Map result = null;
		HttpClient httpClient;
		HttpResponse response;
		int httpCode;
		SSLContext sslContext;

		// Create an HTTP client which uses the platform's default trust managers
		try {
			final SSLContext ctx = AppSettings.getSSLContextInstance();
			// Passing nulls to init selects the default key managers, the platform's default trust
			// managers and a default random source.
			ctx.init(null, null, null);
			sslContext = ctx;
		} catch (Exception E) {
			throw E;
		}
		
		try {
			final SSLContext sc = sslContext;
			// useSystemProperties makes the client read the standard JVM networking properties.
			HttpClientBuilder builder = HttpClientBuilder.create()
					.useSystemProperties()
					.setSSLContext(sc);
			// proxy impostato (le credenziali passano dall'Authenticator impostato dal programma)
			Proxy proxy = AppSettings.proxy();
			// Only an HTTP-type proxy from AppSettings is set explicitly; DIRECT or SOCKS values
			// are not applied here.
			if (proxy.type() == Proxy.Type.HTTP) {
				InetSocketAddress address = (InetSocketAddress) proxy.address();
				builder.setProxy(new HttpHost(address.getHostString(), address.getPort()));
			}
			httpClient = builder.build();


		} catch (Exception E) {
			throw E;
		}

		try {
			try {
				response = httpClient.execute(request);
				if (OAuthConfig.debug) {
					System.out.println();
					System.out.println(new StringBuilder().append("handleResponse: ").append(response.toString()).toString());
				}
					
				String responseType = "";
				// The type stays empty when there is no entity or content-type header, which falls
				// through to the headers branch. contains also matches values with parameters,
				// such as application/json; charset=UTF-8.
				if (response.getEntity() != null && response.getEntity().getContentType() != null) responseType = response.getEntity().getContentType().getValue();
				if (responseType.contains("application/json")) {
					result = parseJsonResponse(response);
				} else if (responseType.contains("application/x-www-form-urlencoded")) {
					result = parseUrlEncodedResponse(response);
				} else if (responseType.contains("application/xml")) {
					HttpResponse httpResponse = response;
					String responseString;
					Map xmlFields = new HashMap();
					
					// Recupera il body
					responseString = EntityUtils.toString(httpResponse.getEntity());
					DocumentBuilderFactory fact = XmlUtils.secureDocumentBuilderFactory();
					DocumentBuilder db = fact.newDocumentBuilder();
	
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(responseString));
					Document doc = db.parse(is);
					if (OAuthConfig.debug) System.out.println("********** handleXMLResponse: " + "response receieved **********");
					// Starts at the document node and fills xmlFields with one entry per element
					// tag.
					flattenXml(null, doc, xmlFields);
					result = xmlFields;
				}
				else {	
					Map responseFields;
					
					// For any other content type the body is not read. The map holds the response
					// headers, and for a repeated header name the last value wins.
					responseFields = new HashMap();
					for (Header header : response.getAllHeaders()) {
						responseFields.put(header.getName(), header.getValue());
					}
					result = responseFields;
				}

				// Status is checked after parsing, so a JSON, form or XML error body ends up in
				// the exception text through toLogString.
				httpCode = response.getStatusLine().getStatusCode();
				if (httpCode >= 400) {
					throw new RuntimeException(new StringBuilder().append("Error in ").append(logSource).append(". Server returned http code: ").append(httpCode).append("\r\n").append(toLogString(result)).toString());
				}
			} finally {
				// Runs on success and on failure, releasing the connection and closing this
				// per-request client.
				request.releaseConnection();
				HttpClientUtils.closeQuietly(httpClient);
			}
		} catch (Exception E) {
			throw E;
		}

		return result;
	}

	/**
	 * Return the response JSON object (parsed)
	 * 
	 * @param response http response.
	 * @return json object.
	 * @throws Exception exception.
	 */
	@SneakyThrows
	private static Map parseJsonResponse(HttpResponse response) {
		JSONParser parser = new JSONParser();
		Map json;

		try {
			// Parsea il json come oggetti java
			json = (Map) parser.parse(EntityUtils.toString(response.getEntity()));
		} catch (Exception E) {
			throw E;
		}
			
		if (OAuthConfig.debug) {
			System.out.println();
			System.out.println("********** handleJsonResponse: response received **********");
			for (Map.Entry entry : (Set<Map.Entry>) json.entrySet()) {
				System.out.println(String.format("  %s = %s", entry.getKey(), entry.getValue()));
			}
		}
			
		return json;
	}

	/**
	 * Return response contents in a Map object(parsed URLEncoded response)
	 * 
	 * @param response http response.
	 * @return json object.
	 * @throws Exception exception.
	 */
	@SneakyThrows
	private static Map parseUrlEncodedResponse(HttpResponse response) {
		Map result = new HashMap();
		
		if (OAuthConfig.debug) {
			System.out.println();
			System.out.println("********** handleURLEncodedResponse: response received **********");
		}
			
		// Decodes the body as UTF-8 name/value pairs; for a repeated name, the last value wins.
		for (NameValuePair pair : URLEncodedUtils.parse(EntityUtils.toString(response.getEntity()), Charset.forName("UTF-8"))) {
			if (OAuthConfig.debug) {
				System.out.println(String.format("  %s = %s", pair.getName(), pair.getValue()));
			}
			result.put(pair.getName(), pair.getValue());
		}
			
		return result;
	}

	/**
	 * Walks the DOM depth first, starting at the document when element is null. Each element that
	 * has children is mapped from its tag to its full text content, so a parent maps to the joined
	 * text of its descendants, and a later element with the same tag overwrites an earlier one.
	 * Example: <r><a>1</a><b>2</b></r> gives r=12, a=1, b=2, while an empty <c/> is skipped.
	 */
	private static void flattenXml(Element element, Document document, Map map) {
	    NodeList nodeList;
	    
	    if (element == null) nodeList = document.getChildNodes();
	    else nodeList = element.getChildNodes();
	    
	    for(int index=0; index < nodeList.getLength(); index++) {
	        if(nodeList.item(index).getNodeType() == Node.ELEMENT_NODE) {
	          Element childElement = (Element) nodeList.item(index);
	          if(childElement.hasChildNodes() ) {
	        	  if (OAuthConfig.debug) {
	        		  System.out.println(childElement.getTagName() + " : " + childElement.getTextContent());
	        	  }
	              map.put(childElement.getTagName(), childElement.getTextContent());	              
	              flattenXml(childElement, null, map);
	          }
	        }
	      }
	}

	@SneakyThrows
	static String refreshAccessToken(OAuthConfig config) {
		ArrayList nameValuePairs;

		try {
			String refreshToken = config.getRefreshToken();
			
			if ((refreshToken == null) || (refreshToken.length() <= 0)) throw new RuntimeException("Please provide valid refresh token");
			
			nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("grant_type", "refresh_token"));
			nameValuePairs.add(new BasicNameValuePair("refresh_token", refreshToken));
			nameValuePairs.add(new BasicNameValuePair("client_id", config.clientId));
			if ((config.clientSecret != null) && (config.clientSecret.length() > 0)) {
				nameValuePairs.add(new BasicNameValuePair("client_secret", config.clientSecret));
			}
			if ((config.scope != null) && (config.scope.length() > 0)) {
				nameValuePairs.add(new BasicNameValuePair("scope", config.scope));
			}

			HttpPost request = new HttpPost(config.tokenUrl);
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			request.addHeader("Content-type", "application/x-www-form-urlencoded");

			Map responseFields = executeRequest(request, "refreshAccessToken()");

			// salva refresh e access token
			String accessToken = (String) responseFields.get("access_token");
			// Both values are passed on as returned, so a response without refresh_token passes
			// null.
			config.saveTokens(accessToken, (String) responseFields.get("refresh_token"));
			
			return accessToken;
		} catch (Exception E) {
			throw E;
		}
	}
}
