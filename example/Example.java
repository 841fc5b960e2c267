/*
 * A short example of the library: a GPS position from NMEA text, an angle by a pattern, a point
 * against a polygon, a duration by a pattern, and a servlet conversation through ServletConnection
 * and ConnectionReader, against the servlet stand-in from stubs/ that it starts itself.
 */
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import de.seldelia.util.connection.ServletConnection;
import de.seldelia.util.geo.GPSPosition;
import de.seldelia.util.math.Polygon;
import de.seldelia.util.math.PointImpl;
import de.seldelia.util.math.angle.impl.PatternAngleFormat;
import de.seldelia.util.observable.connection.ConnectionReader;
import de.seldelia.util.observable.interfaces.ClientListener;
import de.seldelia.util.observable.wrapper.SerializableEventWrapper;
import de.seldelia.util.text.DurationFormat;

import servlet.ServletStub;

public class Example {

  /**
   * Runs each part of the library in turn. Only the servlet part needs the stub, and the stub is
   * stopped in the finally block whether or not a step throws.
   */
  public static void main(String[] args) throws Exception {
    // The RMC record supplies the position and speed, and the GGA record supplies the satellite
    // count and altitude, as GPSPositionTest reads them.
    GPSPosition position = new GPSPosition(
        "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A",
        "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
    System.out.println("position: " + position.getPositionString());
    System.out.println("speed: " + position.getSpeedKmh() + " km/h");
    // 5430000 thousandths of an arc second is 1° 30' 30" (3600000 + 1800000 + 30000). The default
    // pattern prints this as degrees and decimal minutes, 30.5'.
    System.out.println("angle: " + new PatternAngleFormat().format(5430000));

    Polygon square = new Polygon(Arrays.asList(new PointImpl(0, 0), new PointImpl(10, 0),
        new PointImpl(10, 10), new PointImpl(0, 10)));
    System.out.println("(5, 5) inside the square: " + square.isPointInside(new PointImpl(5, 5)));
    // 3723000 ms is 1 h 2 min 3 s.
    System.out.println("duration: " + new DurationFormat("0H:0m:0s").format(3723000));

    ServletStub stub = new ServletStub(0, 0, 0, "secret", "proxyuser", "proxypass");
    try {
      // The stub was given port 0, so the port it really uses is asked of it.
      ServletConnection connection = new ServletConnection("localhost", stub.getHttpPort());
      // connect() comes before any request, as in every use in the tests.
      connection.connect();
      // For write the password goes in the query, while readObject takes it as a separate
      // argument.
      connection.writeObject(connection.getUrl("write", "password=secret"), new SerializableEventWrapper("stand B12"));
      SerializableEventWrapper back = (SerializableEventWrapper) connection.readObject(connection.getUrl("read", null), "secret");
      System.out.println("object read back: " + back.get_cacheValue());
      System.out.println("string read: " + connection.readString(connection.getUrl("info", "password=secret&name=Ada")));

      // The latch lets main wait on the reader thread, whose listener is asked to reconnect once
      // the stream ends.
      final CountDownLatch ended = new CountDownLatch(1);
      ConnectionReader reader = new ConnectionReader(connection.getObjectInputStream(connection.getUrl("stream", null), "secret"));
      reader.setListener(new ClientListener() {
        public void setObject(Object object) {
          System.out.println("streamed: " + ((SerializableEventWrapper) object).get_cacheValue());
        }

        public void reconnect(ConnectionReader connectionReader) {
          // Closing the thread ends the reader instead of reconnecting, and countDown releases
          // main.
          connectionReader.closeThread();
          ended.countDown();
        }
      });
      reader.start();
      ended.await();
    } finally {
      stub.stop();
    }
  }
}
