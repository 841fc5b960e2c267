/*
 * Wraps a Commons HttpClient that talks to servlets on one host, port and protocol, and sends
 * every request as a POST. Callers set a proxy with setupProxy if needed, then call connect, which
 * builds the client, before any request method; close releases the client's connection afterwards.
 * Request methods take the password either as a separate argument or inside the URL, where it is
 * cut out and sent as a post parameter instead. Responses come back as status codes, strings or
 * Java-serialized objects filtered by package, and failures are mapped to
 * ServletConnectionException codes.
 */
package de.seldelia.util.connection;

import de.seldelia.util.connection.ssl.EasySSLProtocolSocketFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.commons.httpclient.auth.NTLMScheme;
import org.apache.commons.httpclient.auth.RFC2617Scheme;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServletConnection {

  private static final Log log = LogFactory.getLog(ServletConnection.class);

  public static final String PROTOCOL_HTTP = "http";
  public static final String PROTOCOL_HTTPS = "https";

  /**
   * Created by connect; close and every request method dereference it, so they need connect to
   * have run first.
   */
  HttpClient client;
  String host;

  /**
   * Status text of the latest response; empty until a request has run. writeObject leaves this and
   * lastState unchanged.
   */
  String lastStatusText = "";
  String protocol;

  String proxyDomain;

  String proxyName;

  String proxyPass;
  String proxyUser;

  // Configuration variables
  boolean useProxy = false;
  /**
   * Set by the five-argument setupProxy when the user name is not empty; connect then installs an
   * AuthenticationProvider.
   */
  boolean useProxyAuthentication = false;
  /**
   * Read timeout in milliseconds, so 3600000 is one hour; connect applies it to the client.
   */
  final int SOCKET_TIMEOUT = 3600000;

  /**
   * HTTP status code of the latest request, overwritten by each call; 0 until one has run.
   */
  int lastState = 0;

  int port;
  int proxyPort;

  // Consts
  final long HTTP_CONNECTION_TIMEOUT = 30000;
  /**
   * Name of the post parameter that carries the password, and the key looked up in URLs by
   * executeMethod(url), getObjectInputStreamX and readString(url).
   */
  final String PARA_PASSWORD = "password";
  // objects from the servlet may only be of the JDK's classes or this library's
  static final ObjectInputFilter OBJECT_FILTER = ObjectInputFilter.Config.createFilter("java.**;de.seldelia.**;!*");

  /**
   * Uses plain http; protocol, host and port stay fixed for the life of the object.
   */
  public ServletConnection(String host, int port) {
    this.host = host;
    this.port = port;
    protocol = PROTOCOL_HTTP;
  }

  /**
   * prot is compared with http and https only to warn; any other value is still kept and used
   * verbatim as the URL scheme by getUrl. A null prot throws NullPointerException.
   */
  public ServletConnection(String host, int port, String prot) {
    this.host = host;
    this.port = port;
    protocol = prot;
    if (!prot.equals(PROTOCOL_HTTP) && !prot.equals(PROTOCOL_HTTPS)) {
      log.warn("Unknown protocol '" + prot + "'");
    }
  }

  /**
   * Asks the connection manager for the connection of the client's host configuration and closes
   * it. Before connect, client is null and the resulting exception is only logged by the catch
   * below.
   */
  public void close() {
    try {
      HostConfiguration hostConfiguration = client.getHostConfiguration();
      if (hostConfiguration != null) {
        log.debug("try to close connection with hostConfiguration=" + hostConfiguration.toString());
        HttpConnection httpConnection = client.getHttpConnectionManager().getConnection(hostConfiguration);
        httpConnection.close();
        log.debug("Servlet connection closed.");
      } else {
        log.debug("hostConfiguration already null");
      }
    } catch (Throwable ex) {
      // closing is best effort, any failure is only logged
      log.debug("Could not close servlet connection regulary because of: '" + ex.getMessage() + "'");
    }

  }

  /**
   * Must run after setupProxy, because the proxy fields are read only here. Calling it again
   * replaces the client and drops earlier settings such as the 60 second timeouts set by
   * getObjectInputStream.
   */
  public void connect() {
    String method = "connect(): ";

    // Create an instance of HttpClient.
    client = new HttpClient();
    HttpClientParams params = client.getParams();
    // Waits at most 30000 ms, that is 30 s, to obtain a connection from the connection manager.
    params.setConnectionManagerTimeout(HTTP_CONNECTION_TIMEOUT);
    params.setSoTimeout(SOCKET_TIMEOUT);

    if (protocol.equals(PROTOCOL_HTTPS)) {
      ProtocolSocketFactory psf = new EasySSLProtocolSocketFactory();
      Protocol easyhttps = new Protocol("https", psf, port);
      // Protocol.registerProtocol changes a static registry, so this https handler, with port as
      // its default port, applies to every HttpClient in the JVM, not only this one.
      Protocol.registerProtocol("https", easyhttps);
      log.debug(method + "https protocol registered.");
    } else {
      log.debug(method + "use '" + protocol + "' protocol");
    }

    // configure proxy server
    if (useProxy) {
      log.debug(method + "setup proxy...");
      if (useProxyAuthentication) {
        params.setParameter(CredentialsProvider.PROVIDER, new AuthenticationProvider(proxyUser, proxyPass, proxyDomain));
        // Makes HttpClient send the proxy credentials without first waiting for an authentication
        // challenge.
        params.setAuthenticationPreemptive(true);
        log.debug(method + "proxy authentication configured.");
      } else {
        log.debug(method + "proxy without authentication.");
      }

      // Only the proxy host and port go into the host configuration; the target host is taken from
      // each request URL.
      client.getHostConfiguration().setProxy(proxyName, proxyPort);
      log.debug(method + "proxy configuration set.");
    } else {
      log.debug(method + "don't use a proxy");
    }

    client.setParams(params);
  }

  public int executeMethod(String url) throws HttpException, IOException,
      ServletConnectionException {
    String passwd = getParaFromUrl(url, PARA_PASSWORD);
    url = removePwFromtUrl(url);
    return executeMethod(url, passwd);
  }

  /**
   * Returns the status only when it is 200; any other code is recorded in lastState, logged and
   * thrown. Network errors from executeMethod propagate unchanged, unlike in the read methods.
   */
  public int executeMethod(String url, String passwd) throws HttpException,
      IOException, ServletConnectionException {
    String method = "executeMethod(): ";
    PostMethod httpMethod = new PostMethod(url);
    // A null or empty password adds no parameter at all.
    if ((passwd != null) && (passwd.length() > 0)) {
      httpMethod.addParameter(PARA_PASSWORD, passwd);
    }
    lastState = client.executeMethod(httpMethod);
    lastStatusText = httpMethod.getStatusText();
    // The connection is released before the status check, so no response body is ever read here.
    httpMethod.releaseConnection();

    if (lastState != HttpStatus.SC_OK) {
      log.error(method + "status not ok (" + lastState + ", " + lastStatusText + "), break");
      throw new ServletConnectionException("BadStatusCode", "" + lastState,
          lastStatusText);
    }

    return lastState;
  }

  public int getLastState() {
    return lastState;
  }

  public String getLastStatusText() {
    return lastStatusText;
  }

  /**
   * Splits the password out of the URL the same way as executeMethod(url) and then delegates.
   */
  public ObjectInputStream getObjectInputStreamX(String url)
      throws ServletConnectionException {
    String passwd = getParaFromUrl(url, PARA_PASSWORD);
    url = removePwFromtUrl(url);
    return getObjectInputStream(url, passwd);
  }

  /**
   * Returns a stream over the live response body; status, connection and I/O failures become
   * ServletConnectionException with codes TimeOut, ConnectError, HttpError, SslHandshakeError,
   * NoServerFound, BadStatusCode or UnknownException.
   */
  public ObjectInputStream getObjectInputStream(String url, String passwd) throws ServletConnectionException {
    String method = "getObjectInputStream(url, passwd): ";
    PostMethod httpMethod = new PostMethod(url);
    if ((passwd != null) && (passwd.length() > 0)) {
      httpMethod.addParameter(PARA_PASSWORD, passwd);
    }

    ObjectInputStream ois = null;
    try {
      // use 60 second timeouts on the client from now on
      HttpClientParams httpClientParams = client.getParams();
      httpClientParams.setSoTimeout(60000);
      httpClientParams.setConnectionManagerTimeout(60000);

      lastState = client.executeMethod(httpMethod);
      lastStatusText = httpMethod.getStatusText();

      if (lastState != HttpStatus.SC_OK) {
        log.error(method + "status not ok (" + lastState + ", " + lastStatusText + "), break");
        throw new ServletConnectionException("BadStatusCode", "" + lastState, lastStatusText);
      }

      // Read data
      InputStream is = httpMethod.getResponseBodyAsStream();
      ois = new ObjectInputStream(new BufferedInputStream(is));
      // The filter admits classes under java and de.seldelia packages and rejects every other
      // class, checked as objects are later read from the stream.
      ois.setObjectInputFilter(OBJECT_FILTER);

      return ois;

    } catch (SocketTimeoutException ste) {
      log.error(method + ste.toString() + ", Servlet time out");
      throw new ServletConnectionException("TimeOut", ste);
    } catch (ConnectException ce) {
      log.error(method + ce.toString() + ", Servlet can not connect");
      throw new ServletConnectionException("ConnectError", ce);
    } catch (HttpException e) {
      log.error(method + e.toString());
      throw new ServletConnectionException("HttpError", e);
    } catch (SSLHandshakeException ssle) {
      log.error(method + ssle.toString());
      throw new ServletConnectionException("SslHandshakeError", ssle);
    } catch (IOException ioe) {
      log.error(method + ioe.toString()
          + ", Network not available ? Servlet not accessible ? Server not running ?");
      // SocketTimeoutException, ConnectException, HttpException and SSLHandshakeException are all
      // IOExceptions, so their clauses must come first; only the rest reach this one, and the
      // cause is not attached.
      throw new ServletConnectionException("NoServerFound");
    } catch (ServletConnectionException sce) {
      // The BadStatusCode exception thrown inside the try is passed on unchanged; without this
      // clause the Exception clause would rewrap it as UnknownException.
      throw sce;
    } catch (Exception ex) {
      log.error(method + "uncatched exception '" + ex.getClass().getName() + "' : " + ex.toString());
      throw new ServletConnectionException("UnknownException", ex.getClass().getName(), ex.toString());
    } finally {
      // ois is set only on the success path, so a returned stream keeps its connection and body
      // readable for the caller, and every failure releases the connection here.
      if (ois == null) {
        httpMethod.releaseConnection();
      }
    }
  }

  /**
   * Same URL as getUrl, with the password parameter cut out by removePwFromtUrl.
   */
  public String getSafeUrl(String servletAlias, String parameters) {
    return removePwFromtUrl(getUrl(servletAlias, parameters));
  }

  public String getUrl(String servletAlias, String parameters) {
    String url = protocol + "://" + host + ":" + port + "/" + servletAlias;
    if ((parameters != null) && (parameters.length() > 1)) {
      url = url + "?" + parameters;
    }

    return url;
  }

  /**
   * Cuts from the first 'password=' up to and including the next '&'. Example:
   * 'u?x=1&password=pw&y=2' becomes 'u?x=1&y=2'; when no '&' follows, everything from 'password='
   * on is dropped.
   */
  private String removePwFromtUrl(String url) {
    int ind = url.indexOf("password=");
    if (ind < 0) {
      return url;
    }

    String part1 = url.substring(0, ind);
    String rest = url.substring(ind, url.length());
    ind = rest.indexOf("&");
    String part2 = "";
    if (ind >= 0) {
      part2 = rest.substring(ind + 1, rest.length());
    }
    return part1 + part2;
  }

  /**
   * Returns the text after the first 'para=' up to the next '&' or the end, or an empty string
   * when it is absent. Example: 'u?password=pw&y=2' with para 'password' gives 'pw'. The value is
   * returned as written, without URL decoding.
   */
  private String getParaFromUrl(String url, String para) {
    String method = "getParaFromtUrl(): ";

    String ret = "";
    int ind = url.indexOf(para + "=");
    if (ind < 0) {
      log.debug(method + "parameter '" + para + "' not found in URL '" + url
          + "'");
      return ret;
    }

    String rest = url.substring(ind + para.length() + 1, url.length());
    ind = rest.indexOf("&");
    if (ind >= 0) {
      ret = rest.substring(0, ind);
    } else { // the rest is the value
      ret = rest;
    }
    return ret;
  }

  // Read an object from Servlet
  public Object readObject(String url, String passwd)
      throws ServletConnectionException {
    // Sends the request like getObjectInputStream but leaves the client's timeouts alone, then
    // reads exactly one object. Since ois is set on success, the first finally keeps the
    // connection, and the second finally releases it after the read succeeds or fails.
    String method = "readObject(): ";
    PostMethod httpMethod = new PostMethod(url);
    if ((passwd != null) && (passwd.length() > 0)) {
      httpMethod.addParameter(PARA_PASSWORD, passwd);
    }

    ObjectInputStream ois = null;
    Object obj;
    try {
      lastState = client.executeMethod(httpMethod);
      lastStatusText = httpMethod.getStatusText();
      if (lastState != HttpStatus.SC_OK) {
        log.error(method + "status not ok (" + lastState + ", " + lastStatusText + "), break");
        throw new ServletConnectionException("BadStatusCode", "" + lastState, lastStatusText);
      }

      // Read data
      InputStream is = httpMethod.getResponseBodyAsStream();
      ois = new ObjectInputStream(new BufferedInputStream(is));
      ois.setObjectInputFilter(OBJECT_FILTER);
      obj = null;
    } catch (SocketTimeoutException ste) {
      log.error(method + ste.toString() + ", Servlet time out");
      throw new ServletConnectionException("TimeOut", ste);
    } catch (ConnectException ce) {
      log.error(method + ce.toString() + ", Servlet can not connect");
      throw new ServletConnectionException("ConnectError", ce);
    } catch (HttpException e) {
      log.error(method + e.toString());
      throw new ServletConnectionException("HttpError", e);
    } catch (SSLHandshakeException ssle) {
      log.error(method + ssle.toString());
      throw new ServletConnectionException("SslHandshakeError", ssle);
    } catch (IOException ioe) {
      log.error(method + ioe.toString()
          + ", Network not available ? Servlet not accessible ? Server not running ?");
      throw new ServletConnectionException("NoServerFound");
    } catch (ServletConnectionException sce) {
      throw sce;
    } catch (Exception ex) {
      log.error(method + "uncatched exception '" + ex.getClass().getName() + "' : " + ex.toString());
      throw new ServletConnectionException("UnknownException", ex.getClass().getName(), ex.toString());
    } finally {
      if (ois == null) {
        httpMethod.releaseConnection();
      }
    }

    try {
      // Objects rejected by OBJECT_FILTER surface as InvalidClassException, an IOException, and so
      // end as ObjectResponseError; a class missing locally gives ObjectClassError.
      obj = ois.readObject();
      ois.close();
    } catch (IOException ioe) {
      log.error(method + "Error : " + ioe.toString());
      throw new ServletConnectionException("ObjectResponseError");
    } catch (ClassNotFoundException ce) {
      log.error(method + "Error : " + ce.toString());
      throw new ServletConnectionException("ObjectClassError");
    } finally {
      httpMethod.releaseConnection();
    }

    return obj;
  }

  // Read a string from Servlet
  //
  // The password is taken out of the URL and sent as post parameter
  public String readString(String url) throws ServletConnectionException {
    String passwd = getParaFromUrl(url, PARA_PASSWORD);
    url = removePwFromtUrl(url);
    return readString(url, passwd);
  }

  /**
   * Reads the whole body into memory as a string, and the finally block releases the connection in
   * every case. With no ConnectException clause here, a refused connection ends in the IOException
   * branch as NoServerFound.
   */
  public String readString(String url, String passwd)
      throws ServletConnectionException {
    String method = "readString(): ";
    PostMethod httpMethod = new PostMethod(url);
    if ((passwd != null) && (passwd.length() > 0)) {
      httpMethod.addParameter(PARA_PASSWORD, passwd);
    }

    String response;
    try {
      lastState = client.executeMethod(httpMethod);
      lastStatusText = httpMethod.getStatusText();
      if (lastState != HttpStatus.SC_OK) {
        log.error(method + "status not ok (" + lastState + ", " + lastStatusText + "), break");
        throw new ServletConnectionException("BadStatusCode", "" + lastState, lastStatusText);
      }
      // Read response
      response = httpMethod.getResponseBodyAsString();

    } catch (SocketTimeoutException ste) {
      log.error(method + ste.toString() + ", Servlet time out");
      throw new ServletConnectionException("TimeOut", ste);
    } catch (HttpException e) {
      log.error(method + e.toString());
      throw new ServletConnectionException("HttpError", e);
    } catch (SSLHandshakeException ssle) {
      log.error(method + ssle.toString());
      throw new ServletConnectionException("SslHandshakeError", ssle);
    } catch (IOException ioe) {
      log.error(method + ioe.toString()
          + ", Network not available ? Servlet not accessible ? Server not running ?");
      throw new ServletConnectionException("NoServerFound");
    } catch (ServletConnectionException sce) {
      throw sce;
    } catch (Exception ex) {
      log.error(method + "uncatched exception '" + ex.getClass().getName() + "' : " + ex.toString());
      throw new ServletConnectionException("UnknownException", ex.getClass().getName(), ex.toString());
    } finally {
      httpMethod.releaseConnection();
    }

    return response;
  }

  /**
   * Proxy without authentication: the empty user name does not enable proxy authentication.
   */
  public void setupProxy(String name, int port) {
    setupProxy(name, port, "", "", "");
  }

  /**
   * Only stores the settings; they take effect when connect runs afterwards. user must not be
   * null, because its length decides whether authentication is used.
   */
  public void setupProxy(String name, int port, String user, String pass, String dom) {
    useProxy = true;
    proxyName = name;
    proxyPort = port;
    proxyUser = user;
    proxyPass = pass;
    proxyDomain = dom;

    if (proxyUser.length() > 0) {
      useProxyAuthentication = true;
    }
  }

  // Write an object to the Servlet
  // url includes passwd
  public int writeObject(String url, Object object)
      throws ServletConnectionException {
    // Serializes the object fully into memory and posts the bytes as the request body. Returns -1
    // when serializing or sending fails, otherwise the raw HTTP status without a check for 200.
    // Unlike the other URL-only methods, the password is not taken out of the URL.
    String method = "writeObject(): ";
    ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
    try {
      ObjectOutputStream oos = new ObjectOutputStream(barrOut);
      oos.writeObject(object);
      oos.close();
    } catch (Exception ex) {
      log.error(method + "runs into", ex);
      return -1;
    }
    
    RequestEntity re = new ByteArrayRequestEntity(barrOut.toByteArray());
    
    PostMethod httppost = new PostMethod(url);    
    httppost.setRequestEntity(re);
    
    int response = -1;
    try {
      response = client.executeMethod(httppost);    
    } catch(Exception ex) {
      log.error(method + "runs into", ex);      
    } finally {
      httppost.releaseConnection();
    }
    return response;
  }


  // inner class AuthenticationProvider
  public class AuthenticationProvider implements CredentialsProvider {
    String domain;
    String password;
    String user;
    /**
     * Set by the first answer of getCredentials and never reset, so this provider hands out
     * credentials at most once.
     */
    boolean given = false;

    public AuthenticationProvider(String user, String password, String domain) {
      this.user = user;
      this.password = password;
      this.domain = domain;
    }

    /**
     * Returns null for a null scheme or a repeated request, telling HttpClient that no credentials
     * are available. NTLM gets NTCredentials with the requested host as the host argument, Basic
     * or Digest, both RFC2617Scheme, get user and password, and any other scheme throws.
     */
    public Credentials getCredentials(
        AuthScheme authscheme, String host, int port,
        boolean proxy) throws CredentialsNotAvailableException {
      String method = "getCredentials(): ";
      if (authscheme == null) {
        return null;
      }
      // HttpClient asks again only when the credentials given before were refused
      if (given) {
        log.error(method + host + ":" + port + " refused the credentials of user '" + user + "'");
        return null;
      }
      // Set before the scheme check, so even an unsupported scheme uses up the single attempt.
      given = true;
      try {
        if (authscheme instanceof NTLMScheme) {
          log.debug(host + ":" + port + " requires Windows authentication, return NTLM credentials");
          return new NTCredentials(user, password, host, domain);
        } else if (authscheme instanceof RFC2617Scheme) {
          log.debug(host + ":" + port + " requires authentication with the realm '" + authscheme.getRealm() + "', return USER/PASS credentials");
          return new UsernamePasswordCredentials(user, password);
        } else {
          log.error(method + "Unsupported authentication scheme: " + authscheme.getSchemeName());
          throw new CredentialsNotAvailableException("Unsupported authentication scheme: " + authscheme.getSchemeName());
        }
      } catch (IOException e) {
        throw new CredentialsNotAvailableException(e.getMessage(), e);
      }
    }
  }
}
