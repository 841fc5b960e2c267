/*
 * Exercises ServletConnection and ConnectionReader against one ServletStub, started before the
 * first test and stopped after the last. Each test makes its own connection and builds request
 * URLs with getUrl. A failure arrives as ServletConnectionException, and the HTTP status stays
 * readable through getLastState. The tests cover text and object reads, refusals by password and
 * by proxy, https with a self-signed certificate, the class filter on objects read back, and the
 * reader thread's end of stream.
 */
package de.seldelia.util.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.seldelia.util.observable.connection.ConnectionReader;
import de.seldelia.util.observable.interfaces.ClientListener;
import de.seldelia.util.observable.wrapper.SerializableEventWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import servlet.ServletStub;

public class ServletConnectionTest {

  private static ServletStub stub;

  @BeforeClass
  public static void startStub() throws Exception {
    // Every port is given as 0, and each test asks the stub for the port it needs. The password,
    // proxy user and proxy password follow.
    stub = new ServletStub(0, 0, 0, "secret", "proxyuser", "proxypass");
  }

  @AfterClass
  public static void stopStub() {
    stub.stop();
  }

  /**
   * Every request needs connect() first, and this helper does both steps for tests that set up no
   * proxy.
   */
  private static ServletConnection connect(int port, String protocol) {
    ServletConnection con = new ServletConnection("localhost", port, protocol);
    con.connect();
    return con;
  }

  @Test(timeout = 30000)
  public void readsTextWithThePasswordAsPostParameter() throws Exception {
    ServletConnection con = connect(stub.getHttpPort(), ServletConnection.PROTOCOL_HTTP);
    // The stub's answer tells which parameters came in the query and which in the POST form: name
    // stays in the query, while the password is sent as a form field.
    String url = con.getUrl("info", "password=secret&name=Ada");
    assertEquals("info query[name=Ada] form[password]", con.readString(url));
    // executeMethod returns the status code of the same request.
    assertEquals(200, con.executeMethod(url));

    try {
      con.readString(con.getUrl("info", "password=wrong"));
      fail("a wrong password is refused");
    } catch (ServletConnectionException expected) {
      // The refusal comes as an exception, and the 403 stays readable on the connection
      // afterwards.
      assertEquals(403, con.getLastState());
    }

    int closedPort;
    // Binding port 0 gets a free port, and try-with-resources closes it at once, so nothing
    // listens there when the request goes out.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    try {
      connect(closedPort, ServletConnection.PROTOCOL_HTTP).readString("http://localhost:" + closedPort + "/info");
      fail("nothing listens there");
    } catch (ServletConnectionException expected) {
    }
  }

  @Test(timeout = 30000)
  public void writesAnObjectAndReadsItBack() throws Exception {
    ServletConnection con = connect(stub.getHttpPort(), ServletConnection.PROTOCOL_HTTP);
    SerializableEventWrapper event = new SerializableEventWrapper("stand B12", "stand B11");
    event.set_typeOfEvent("StandChange");
    // writeObject returns the status code.
    assertEquals(200, con.writeObject(con.getUrl("write", "password=secret"), event));

    // The read returns the object last written, with all three fields intact.
    SerializableEventWrapper back = (SerializableEventWrapper) con.readObject(con.getUrl("read", null), "secret");
    assertEquals("stand B12", back.get_cacheValue());
    assertEquals("stand B11", back.get_historyValue());
    assertEquals("StandChange", back.get_typeOfEvent());
  }

  @Test(timeout = 30000)
  public void readsOverHttpsWithASelfSignedCertificate() throws Exception {
    try {
      // With no trust store properties set, the JDK's own trust store is used. It does not hold
      // the stub's certificate, so the handshake fails.
      connect(stub.getHttpsPort(), ServletConnection.PROTOCOL_HTTPS).readString("https://localhost:" + stub.getHttpsPort() + "/secure", "secret");
      fail("a certificate that is in no trust store is refused");
    } catch (ServletConnectionException expected) {
    }

    // The stub's PKCS12 keystore serves as the trust store. Both properties are JVM-wide, so they
    // are cleared in finally for the other tests.
    System.setProperty("javax.net.ssl.trustStore", "stubs/stub-keystore.p12");
    System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
    try {
      ServletConnection con = connect(stub.getHttpsPort(), ServletConnection.PROTOCOL_HTTPS);
      assertEquals("secure query[] form[password]", con.readString(con.getUrl("secure", null), "secret"));
    } finally {
      System.clearProperty("javax.net.ssl.trustStore");
      System.clearProperty("javax.net.ssl.trustStorePassword");
    }
  }

  @Test(timeout = 30000)
  public void readsNoObjectOfAClassOutsideTheJdkAndTheLibrary() throws Exception {
    // A separate stub, stopped in finally, keeps this object away from the shared stub that the
    // other tests read from.
    ServletStub own = new ServletStub(0, 0, 0, "secret", "proxyuser", "proxypass");
    try {
      ServletConnection con = connect(own.getHttpPort(), ServletConnection.PROTOCOL_HTTP);
      // The write succeeds and only reading back is refused. The message is the bare key, as the
      // key-only constructor gives it.
      assertEquals(200, con.writeObject(con.getUrl("write", "password=secret"), new SerializableEventWrapper(new X500Principal("CN=stand"))));
      con.readObject(con.getUrl("read", null), "secret");
      fail("javax.security.auth.x500.X500Principal is refused");
    } catch (ServletConnectionException expected) {
      assertEquals("ObjectResponseError", expected.getMessage());
    } finally {
      own.stop();
    }
  }

  @Test(timeout = 30000)
  public void reachesTheServletThroughAnAuthenticatingProxy() throws Exception {
    ServletConnection con = new ServletConnection("localhost", stub.getHttpPort());
    // setupProxy comes before connect(), with the proxy user and password the stub was started
    // with.
    con.setupProxy("localhost", stub.getProxyPort(), "proxyuser", "proxypass", "");
    con.connect();
    assertEquals("proxied query[] form[password]", con.readString(con.getUrl("proxied", "password=secret")));

    ServletConnection refused = new ServletConnection("localhost", stub.getHttpPort());
    refused.setupProxy("localhost", stub.getProxyPort(), "proxyuser", "wrong", "");
    refused.connect();
    try {
      refused.readString(refused.getUrl("proxied", "password=secret"));
      fail("the proxy refuses a wrong password");
    } catch (ServletConnectionException expected) {
      // A wrong proxy password shows as 407, the proxy's authentication status.
      assertEquals(407, refused.getLastState());
    }
  }

  @Test(timeout = 30000)
  public void readerForwardsStreamedObjectsAndReconnectsAtTheEnd() throws Exception {
    ServletConnection con = connect(stub.getHttpPort(), ServletConnection.PROTOCOL_HTTP);
    con.writeObject(con.getUrl("write", "password=secret"), new SerializableEventWrapper("first"));
    con.writeObject(con.getUrl("write", "password=secret"), new SerializableEventWrapper("second"));

    // setObject runs on the reader thread while the test thread reads the list, hence a concurrent
    // list.
    final List<Object> received = new CopyOnWriteArrayList<Object>();
    final CountDownLatch reconnect = new CountDownLatch(1);
    ConnectionReader reader = new ConnectionReader(con.getObjectInputStream(con.getUrl("stream", null), "secret"));
    reader.setListener(new ClientListener() {
      public void setObject(Object object) {
        received.add(((SerializableEventWrapper) object).get_cacheValue());
      }

      public void reconnect(ConnectionReader connectionReader) {
        // Closing the thread ends the reader instead of reconnecting, and the latch lets the test
        // go on.
        connectionReader.closeThread();
        reconnect.countDown();
      }
    });
    reader.start();

    assertTrue(reconnect.await(10, TimeUnit.SECONDS));
    // containsAll is used rather than equality, because the shared stub may also stream objects
    // written by other tests. The last object received must still be the last one written here.
    assertTrue(received.containsAll(java.util.Arrays.asList("first", "second")));
    assertEquals("second", received.get(received.size() - 1));
  }

  @Test(timeout = 30000)
  public void readerEndsWhenItCannotReconnectOrHasNoListener() throws Exception {
    // An ObjectOutputStream closed at once leaves only the stream header, so each reader meets the
    // end of stream on its first read.
    ByteArrayOutputStream empty = new ByteArrayOutputStream();
    new ObjectOutputStream(empty).close();

    ConnectionReader failing = new ConnectionReader(new ObjectInputStream(new ByteArrayInputStream(empty.toByteArray())));
    failing.setListener(new ClientListener() {
      public void setObject(Object object) {
      }

      public void reconnect(ConnectionReader connectionReader) throws ServletConnectionException {
        throw new ServletConnectionException("NoServerFound");
      }
    });
    // This reader gets no listener at all.
    ConnectionReader unheard = new ConnectionReader(new ObjectInputStream(new ByteArrayInputStream(empty.toByteArray())));
    failing.start();
    unheard.start();
    // join waits at most 5 s, and a thread still alive after that fails the test.
    failing.join(5000);
    unheard.join(5000);
    assertFalse(failing.isAlive());
    assertFalse(unheard.isAlive());
  }
}
