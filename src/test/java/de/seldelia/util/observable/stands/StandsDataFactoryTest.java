/*
 * Checks StandsDataFactory in four areas: joining arrival and departure legs into one flight
 * event, stand states derived from flight times and arrival type, partial updates, and GSE and
 * staff allocations merged across both legs. Events are plain maps from the event helper. Times
 * are set relative to now, so the results do not depend on the clock.
 */
package de.seldelia.util.observable.stands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class StandsDataFactoryTest {

  private static final long HOUR = 3600000L;

  /**
   * Keys and values alternate. An odd number of arguments throws ArrayIndexOutOfBoundsException,
   * and a key that is not a String throws ClassCastException.
   */
  private static Map<String, Object> event(Object... keyValues) {
    Map<String, Object> event = new HashMap<String, Object>();
    for (int i = 0; i < keyValues.length; i += 2) {
      event.put((String) keyValues[i], keyValues[i + 1]);
    }
    return event;
  }

  @Test
  public void joinsArrivalAndDepartureInEitherOrder() {
    StandsDataFactory factory = new StandsDataFactory();
    // An arrival alone returns null because nothing is joined yet. The padded stand id is stored
    // trimmed, as getAllStandIds shows below.
    assertNull(factory.addADFlight("A1", event("arrivalUAFT", "A1", "fstd", " B12 ", "gate", "arrival")));
    // The departure points at its arrival through departureRKEY, and once both legs are in, the
    // arrival's id is returned.
    assertEquals("A1", factory.addADFlight("D1", event("departureUAFT", "D1", "departureRKEY", "A1", "gate", "departure")));

    // The departure may come first, and the join happens when the arrival follows.
    assertNull(factory.addADFlight("D2", event("departureUAFT", "D2", "departureRKEY", "A2", "fstd", "B14", "gate", "departure")));
    assertEquals("A2", factory.addADFlight("A2", event("arrivalUAFT", "A2", "gate", "arrival")));
    // An event with neither UAFT key joins nothing.
    assertNull(factory.addADFlight("X", event("fstd", "B12")));

    Map<String, Object> first = factory.getSpecificFlightEvent("A1");
    // The joined event takes the arrival id as its oid.
    assertEquals("A1", first.get("oid"));
    assertEquals("D1", first.get("departureUAFT"));
    assertEquals("FlightUpdate", first.get("FlightEventType"));
    assertEquals("departure", first.get("gate")); // the leg added last wins
    assertEquals("arrival", factory.getSpecificFlightEvent("A2").get("gate"));
    assertTrue(factory.getAllStandIds().contains("B12"));
    assertEquals(2, factory.getAllStandIds().size());
    // Five calls leave four entries in the list of legs.
    assertEquals(4, factory.getAllADFlights().size());

    // getTransferData is enough to rebuild the factory, with both joined events equal field for
    // field.
    StandsDataFactory rebuilt = new StandsDataFactory(factory.getTransferData());
    assertEquals(2, rebuilt.getAmountOfFlightEvents());
    assertEquals(first, rebuilt.getSpecificFlightEvent("A1"));
  }

  @Test
  public void standStatesFollowTheFlightsOnTheStands() {
    long now = System.currentTimeMillis();
    StandsDataFactory factory = new StandsDataFactory();
    // st and et bound the flight's time on the stand. F1's window holds now, and its onbl lies a
    // minute in the past.
    factory.addFlightEvent("F1", event("oid", "F1", "fstd", "B1", "st", now - HOUR, "et", now + HOUR, "onbl", now - 60000L));
    // F2 and F3 differ only in FlightTypeArrival, and the asserts below give TMO for 25 and Empty
    // for 39.
    factory.addFlightEvent("F2", event("oid", "F2", "fstd", "B2", "st", now + HOUR, "et", now + 2 * HOUR, "FlightTypeArrival", "25"));
    factory.addFlightEvent("F3", event("oid", "F3", "fstd", "B3", "st", now + HOUR, "et", now + 2 * HOUR, "FlightTypeArrival", "39"));
    // F4's window has ended, so its stand is Empty despite the onbl.
    factory.addFlightEvent("F4", event("oid", "F4", "fstd", "B4", "st", now - 2 * HOUR, "et", now - HOUR, "onbl", now - 2 * HOUR));

    // Stand states are computed in this call, before they are read.
    factory.updateOnOffStateOfStands();
    assertEquals("Taken", factory.getActualStandState("B1", "StandAllocationStatus"));
    assertEquals("TMO", factory.getActualStandState("B2", "StandAllocationStatus"));
    assertEquals("Empty", factory.getActualStandState("B3", "StandAllocationStatus"));
    assertEquals("Empty", factory.getActualStandState("B4", "StandAllocationStatus"));

    // Deleting a flight frees its stand at once, and a second delete of the same id returns false.
    assertTrue(factory.deleteFlightEvent("F1"));
    assertEquals("Empty", factory.getActualStandState("B1", "StandAllocationStatus"));
    assertFalse(factory.deleteFlightEvent("F1"));
    assertEquals(3, factory.getAmountOfFlightEvents());
  }

  @Test
  public void aPartialUpdateKeepsTheWholeFlightOnItsStand() {
    long now = System.currentTimeMillis();
    StandsDataFactory factory = new StandsDataFactory();
    factory.addFlightEvent("F1", event("oid", "F1", "fstd", "B1", "st", now - HOUR, "et", now + HOUR, "onbl", now - 60000L));
    // The update carries no times, yet F1 stays current on B1 with the new gate, so the fields are
    // merged into the stored event.
    factory.updateFlightEventWithStateInfo(event("oid", "F1", "fstd", "B1", "gate", "G5", "StandAllocationStatus", "Taken"));
    assertEquals("G5", factory.getCurrentFlightByStand("B1").get("gate"));
  }

  @Test
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void mergesAllocationsOfBothLegs() {
    StandsDataFactory factory = new StandsDataFactory();
    factory.addADFlight("A1", event("arrivalUAFT", "A1", "fstd", "B12"));
    factory.addADFlight("D1", event("departureUAFT", "D1", "departureRKEY", "A1"));

    // The raw Map casts fit the helper's result to the allocation methods' parameter type.
    factory.addGSEAllocationEvent("A1", (Map) event("GSEAllocationGSEID", "G1", "task", "arrival"));
    factory.addGSEAllocationEvent("D1", (Map) event("GSEAllocationGSEID", "G1", "task", "departure"));
    factory.addGSEAllocationEvent("D1", (Map) event("GSEAllocationGSEID", "G2", "task", "departure"));
    factory.addGSEAllocationEvent("D1", (Map) event());
    factory.addGSEAllocationEvent("D1", (Map) event("GSEAllocationGSEID", "", "task", "none"));

    Map<String, Object> gse = factory.getGSEAllocationsForFlight("A1");
    // Allocations are keyed by GSEAllocationGSEID across both legs, giving G1 and G2 only, because
    // the events with no id or an empty id are dropped. D1's G1 replaces A1's in the merged view.
    assertEquals(2, gse.size());
    assertEquals("departure", ((Map) gse.get("G1")).get("task"));

    factory.addStaffAllocationEvent("A1", (Map) event("StaffAllocationPersonalNumber", "P7"));
    factory.addStaffAllocationEvent("D1", (Map) event("StaffAllocationPersonalNumber", "P8"));
    factory.addStaffAllocationEvent("D1", (Map) event("name", "no number"));
    // The staff entry without a personal number is dropped.
    assertEquals(2, factory.getStaffAllocationsForFlight("A1").size());

    factory.deleteGSEAllocationEvent("D1", "G1");
    factory.deleteGSEAllocationEvent("D1", "G2");
    // Once D1's G1 is gone, A1's own G1 shows through again.
    assertEquals("arrival", ((Map) factory.getGSEAllocationsForFlight("A1").get("G1")).get("task"));
    factory.deleteGSEAllocationEvent("A1", "G1");
    // With no allocation left the result is null, not an empty map.
    assertNull(factory.getGSEAllocationsForFlight("A1"));
    factory.deleteStaffAllocationEvent("A1", "P7");
    assertEquals(1, factory.getStaffAllocationsForFlight("A1").size());
  }
}
