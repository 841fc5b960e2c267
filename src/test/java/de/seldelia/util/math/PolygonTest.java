/*
 * Checks Polygon in three ways: its inside test, including a ray that meets vertices, its failure
 * on an empty polygon, and equality, hash and text that follow the order of the points.
 */
package de.seldelia.util.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class PolygonTest {

  private static Polygon polygon(double... xy) {
    // Coordinates come in x, y pairs, and an odd trailing value is dropped by the integer
    // division.
    Point[] points = new Point[xy.length / 2];
    for (int i = 0; i < points.length; i++) {
      points[i] = new PointImpl(xy[2 * i], xy[2 * i + 1]);
    }
    return new Polygon(Arrays.asList(points));
  }

  @Test
  public void decidesWhetherAPointLiesInside() {
    Polygon square = polygon(0, 0, 10, 0, 10, 10, 0, 10);
    assertTrue(square.isPointInside(new PointImpl(5, 5)));
    // Points to the right and to the left of the square both count as outside.
    assertFalse(square.isPointInside(new PointImpl(15, 5)));
    assertFalse(square.isPointInside(new PointImpl(-1, 5)));

    // y = 5 meets two vertices: the touch is caught and the point is moved and tried again
    Polygon diamond = polygon(5, 0, 10, 5, 5, 10, 0, 5);
    assertTrue(diamond.isPointInside(new PointImpl(5, 5)));
    assertFalse(diamond.isPointInside(new PointImpl(12, 5)));

    try {
      // An empty polygon throws NullPointerException rather than answering false.
      new Polygon().isPointInside(new PointImpl(1, 1));
      fail("an empty polygon has no inside");
    } catch (NullPointerException expected) {
    }
  }

  @Test
  public void equalityFollowsPointOrder() {
    Polygon a = polygon(0, 0, 10, 0, 10, 10);
    Polygon b = polygon(0, 0, 10, 0, 10, 10);
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    // The same three points with the first two swapped are not equal.
    assertNotEquals(a, polygon(10, 0, 0, 0, 10, 10));
    // toString numbers the points from 1, one per line.
    assertEquals("1: (0.0, 0.0)\n2: (10.0, 0.0)\n3: (10.0, 10.0)\n", a.toString());
  }
}
