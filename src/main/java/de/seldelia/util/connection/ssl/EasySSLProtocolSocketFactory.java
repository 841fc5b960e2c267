package de.seldelia.util.connection.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Creates SSL sockets that check the server's certificate chain against the trust store that is
 * set when the factory first connects (the system property javax.net.ssl.trustStore, else the
 * JDK's), and its host name against the certificate. A servlet with a self-signed certificate is
 * reached over https once that certificate is in the trust store.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

  private SSLContext sslContext = null;

  private SSLSocketFactory getSocketFactory() throws IOException {
    if (sslContext == null) {
      try {
        SSLContext context = SSLContext.getInstance("TLS");
        // no trust managers given: the default ones, from the trust store set now
        context.init(null, null, null);
        sslContext = context;
      } catch (GeneralSecurityException ex) {
        throw new IOException("SSL context cannot be created: " + ex.getMessage(), ex);
      }
    }
    return sslContext.getSocketFactory();
  }

  /** Has the handshake check that the certificate names the host the socket was opened for. */
  private static Socket checkHost(Socket socket) {
    SSLParameters params = ((SSLSocket) socket).getSSLParameters();
    params.setEndpointIdentificationAlgorithm("HTTPS");
    ((SSLSocket) socket).setSSLParameters(params);
    return socket;
  }

  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
      throws IOException, UnknownHostException {
    return checkHost(getSocketFactory().createSocket(host, port, localAddress, localPort));
  }

  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
      HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
    int timeout = params.getConnectionTimeout();
    if (timeout == 0) {
      return createSocket(host, port, localAddress, localPort);
    }
    Socket socket = checkHost(getSocketFactory().createSocket());
    socket.bind(new InetSocketAddress(localAddress, localPort));
    socket.connect(new InetSocketAddress(host, port), timeout);
    return socket;
  }

  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
    return checkHost(getSocketFactory().createSocket(host, port));
  }

  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
      throws IOException, UnknownHostException {
    return checkHost(getSocketFactory().createSocket(socket, host, port, autoClose));
  }
}
