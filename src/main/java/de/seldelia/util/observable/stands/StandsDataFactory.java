/*
 * Keeps all stand-management data in one nested map (mainMap), which getTransferData can hand out
 * and the map constructor can wrap again. Separate arrival and departure events go in through
 * addADFlight, which pairs them by UAFT and RKEY into combined flight events. Those are stored in
 * flightEventsMap and, through addFlightEvent, indexed per stand id in standsMap. GSE and staff
 * allocations are kept per flight id, keyed by GSE id or personal number. Stand status lives in a
 * StandStates map inside standsMap, written by updateState and recomputed from the flights' st,
 * et, onbl and ofbl timestamps against the system clock.
 */
package de.seldelia.util.observable.stands;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a wrapper class around a hashmap to use as a container for all relevant Data for StandMangement
 */
public class StandsDataFactory implements Serializable {
    private static final Log log = LogFactory.getLog(StandsDataFactory.class);

    /**
     * Combined (arrival plus departure) flight events keyed by flight id; values are the event
     * maps, read back as Map<String, Object>.
     */
    private Map<String, Object> flightEventsMap = null;
    /**
     * Raw arrival events keyed by their UAFT, kept so that a later departure event can find its
     * partner through its departureRKEY.
     */
    private Map<String, Map<String, Object>> arrivalFlightEventsMap = null;
    /**
     * Raw departure events keyed by UAFT, scanned by concateArrivalFlightEvent for a departureRKEY
     * equal to a new arrival's UAFT.
     */
    private Map<String, Map<String, Object>> departureFlightEventsMap = null;
    /**
     * Root container; the six maps above and below are stored in it under fixed ALL_* keys, and
     * addGeneralValue puts extra values beside them, so field and entry refer to the same map
     * object.
     */
    private Map<String, Object> mainMap = null;

    /**
     * Stand id to (flight id to flight event), plus one special "StandStates" entry holding stand
     * id to (state id to value); code that iterates stands must skip that entry, as getAllStandIds
     * does.
     */
    private Map<String, Object> standsMap = null;
    /**
     * Flight id to (GSE id to allocation event).
     */
    private Map<String, Map<String, Object>> gseAllocationsMap = null;
    /**
     * Flight id to (personal number to staff allocation event).
     */
    private Map<String, Map<String, Object>> staffAllocationsMap = null;

    /**
     * Create an empty StandsDataFactory.
     */
    public StandsDataFactory() {
        this.mainMap = new HashMap<String, Object>();
        this.flightEventsMap = new HashMap<String, Object>();
        this.arrivalFlightEventsMap = new HashMap<String, Map<String, Object>>();
        this.departureFlightEventsMap = new HashMap<String, Map<String, Object>>();
        this.standsMap = new HashMap<String, Object>();
        this.staffAllocationsMap = new HashMap<String, Map<String, Object>>();
        this.gseAllocationsMap = new HashMap<String, Map<String, Object>>();

        // Registering the same map objects that the fields hold means that writes through either
        // the fields or getTransferData are seen by both.
        mainMap.put("ALL_FLIGHT_EVENTS", this.flightEventsMap);
        mainMap.put("ARRIVAL_ALL_FLIGHT_EVENTS", this.arrivalFlightEventsMap);
        mainMap.put("DEPARTURE_ALL_FLIGHT_EVENTS", this.departureFlightEventsMap);
        mainMap.put("ALL_STANDS", this.standsMap);
        mainMap.put("ALL_GSE_ALLOCATION_EVENTS", this.gseAllocationsMap);
        mainMap.put("ALL_STAFF_ALLOCATION_EVENTS", this.staffAllocationsMap);

        // updateState, getActualStandState and getAllStates expect this entry to exist; only this
        // constructor creates it.
        standsMap.put("StandStates", new HashMap<String, Map<String, Object>>());
    }

    /**
     * Creates a StandsDataFactory object populated with data from the given transferData map.
     *
     * @param transferData the transferData map with the data to fill the factory with.
     */
    public StandsDataFactory(Map<String, Object> transferData) {
        // The caller's map is adopted as it is, not copied, so later changes made through this
        // factory show up in transferData.
        this.mainMap = transferData;

        // For each known key the existing sub-map is adopted; a missing one gets a fresh map that
        // is not written back into mainMap, so getTransferData will not contain it, and no
        // StandStates entry is created here.
        if (this.mainMap.containsKey("ALL_FLIGHT_EVENTS")) {
            this.flightEventsMap = (Map<String, Object>) this.mainMap.get("ALL_FLIGHT_EVENTS");
        } else {
            this.flightEventsMap = new HashMap<String, Object>();
        }
        if (this.mainMap.containsKey("ARRIVAL_ALL_FLIGHT_EVENTS")) {
            this.arrivalFlightEventsMap = (Map<String, Map<String, Object>>) this.mainMap.get("ARRIVAL_ALL_FLIGHT_EVENTS");
        } else {
            this.arrivalFlightEventsMap = new HashMap<String, Map<String, Object>>();
        }
        if (this.mainMap.containsKey("DEPARTURE_ALL_FLIGHT_EVENTS")) {
            this.departureFlightEventsMap = (Map<String, Map<String, Object>>) this.mainMap.get("DEPARTURE_ALL_FLIGHT_EVENTS");
        } else {
            this.departureFlightEventsMap = new HashMap<String, Map<String, Object>>();
        }
        if (this.mainMap.containsKey("ALL_STANDS")) {
            this.standsMap = (Map<String, Object>) this.mainMap.get("ALL_STANDS");
        } else {
            this.standsMap = new HashMap<String, Object>();
        }
        if (this.mainMap.containsKey("ALL_STAFF_ALLOCATION_EVENTS")) {
            this.staffAllocationsMap = (Map<String, Map<String, Object>>) this.mainMap.get("ALL_STAFF_ALLOCATION_EVENTS");
        } else {
            this.staffAllocationsMap = new HashMap<String, Map<String, Object>>();
        }
        if (this.mainMap.containsKey("ALL_GSE_ALLOCATION_EVENTS")) {
            this.gseAllocationsMap = (Map<String, Map<String, Object>>) this.mainMap.get("ALL_GSE_ALLOCATION_EVENTS");
        } else {
            this.gseAllocationsMap = new HashMap<String, Map<String, Object>>();
        }
    }

    /**
     * Collects GSE allocations stored directly under flightNumber and, when flightNumber names a
     * combined flight, also those under its departureUAFT, merging them into a new map; returns
     * null when neither exists, and an empty map only when gseAllocationsMap is null.
     */
    public Map<String, Object> getGSEAllocationsForFlight(String flightNumber) {
        Map<String, Object> ret = new HashMap<String, Object>();

        if (this.gseAllocationsMap != null) {
            String flightID = null;

            // Replaces the empty map from above, so from here ret is null unless the flight has
            // its own allocations.
            ret = this.gseAllocationsMap.get(flightNumber);
            // Copying keeps putAll below from altering the stored per-flight map.
            if (ret != null)
                ret = new HashMap<String, Object>(ret);

            Map<String, Object> completeFlight = (Map<String, Object>)this.flightEventsMap.get(flightNumber);
            if(completeFlight != null) {
                // The combined event carries the departure leg's UAFT, under which allocations for
                // the departure leg are filed.
                flightID = (String)completeFlight.get("departureUAFT");

                Map<String, Object> departingFlight = this.gseAllocationsMap.get(flightID);
                if (departingFlight != null) {
                    departingFlight = new HashMap<String, Object>(departingFlight);
                    if (ret != null) {
                        // Departure-leg entries overwrite ones with the same GSE id; for example
                        // {G1:a} under A1 plus {G1:b, G2:c} under D1 gives {G1:b, G2:c}.
                        ret.putAll(departingFlight);
                    } else {
                        ret = departingFlight;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Same lookup and merge as getGSEAllocationsForFlight, over staff allocations keyed by
     * personal number: own entries first, then departureUAFT entries overriding them, and null
     * when neither exists.
     */
    public Map<String, Object> getStaffAllocationsForFlight(String flightNumber) {
        Map<String, Object> ret = new HashMap<String, Object>();

        if (this.staffAllocationsMap != null) {
            String flightID = null;

            ret = this.staffAllocationsMap.get(flightNumber);
            if (ret != null)
                ret = new HashMap<String, Object>(ret);

            Map<String, Object> completeFlight = (Map<String, Object>)this.flightEventsMap.get(flightNumber);
            if(completeFlight != null) {
                flightID = (String)completeFlight.get("departureUAFT");

                Map<String, Object> departingFlight = this.staffAllocationsMap.get(flightID);
                if (departingFlight != null) {
                    departingFlight = new HashMap<String, Object>(departingFlight);
                    if (ret != null) {
                        ret.putAll(departingFlight);
                    } else {
                        ret = departingFlight;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Adds a gse allocation event to the gseAllocations events map, cause it's a new gse allocation event, that's
     * why we have to check if there is an entry for the current flight.
     *
     * @param key
     * @param value
     */
    public void addGSEAllocationEvent(String key, Map<String, Map<String, String>> value) {
        // Empty events are rejected before any map is touched.
        if (value.isEmpty()) {
            log.error("GSE allocation event is empty, will not be added");
            return;
        }

        Map<String, Object> gseAllocationMap = gseAllocationsMap.get(key);
        // The GSEAllocationGSEID entry is read as a String and becomes the key inside the flight's
        // map; a missing or zero-length id rejects the event.
        Object tmp = value.get("GSEAllocationGSEID");

        if (tmp == null || ((String) tmp).length() == 0) {
            log.error("Could not find GSE ID in GSE allocation event, maybe it's not a GSE allocation event!!!");
            return;
        }

        String gseId = (String)tmp;

        // Creates the per-flight map on first use; a second event with the same GSE id for the
        // same flight replaces the first.
        if (gseAllocationMap == null) {
            gseAllocationMap = new HashMap<String, Object>();
            gseAllocationMap.put(gseId, value);
            gseAllocationsMap.put(key, gseAllocationMap);
        } else {
            gseAllocationMap.put(gseId, value);
        }
    }

    /**
     * Returns the live key set of flightEventsMap, so removing from it removes flights.
     */
    public Set getFlightsIDList() {
        return this.flightEventsMap.keySet();
    }

    /**
     * @param key                the flightID
     * @param gseID
     */
    public void deleteGSEAllocationEvent(String key, String gseID) {
        // The gseID must match the GSEAllocationGSEID value used when the event was added.
        Map gseAllocationMap = gseAllocationsMap.get(key);

        if (gseAllocationMap == null) {
            log.error("GSE is already not allocated because flight cannot be recognized!");
            return;
        } else {
            Object value = gseAllocationMap.remove(gseID);

            if (value == null) {
                log.error("GSE allocation event could not be deleted, cause there was no GSE allocation event with the GSE ID: " + gseID + "!");
            }

            // When the last allocation of a flight is removed, the flight key goes too, so the
            // get*AllocationsForFlight lookups then see null for it.
            if (gseAllocationMap.size() == 0) {
                gseAllocationsMap.remove(key);
            } else {
                gseAllocationsMap.put(key, gseAllocationMap);
            }
        }
    }

    /**
     * Adds a staff allocation event to the staffAllocations events map, cause it's a new staff allocation event, that's
     * why we have to check if there is an entry for the current flight.
     *
     * @param key
     * @param value
     */
    public void addStaffAllocationEvent(String key, Map<String, Map<String, String>> value) {
        // Staff counterpart of addGSEAllocationEvent: rejects empty events and those without a
        // StaffAllocationPersonalNumber string, then files the event under flight key and personal
        // number, replacing an earlier event with the same number.
        if (value.isEmpty()) {
            log.error("Staff allocation event is empty, will not be added");
            return;
        }

        Map<String, Object> staffAllocationMap = staffAllocationsMap.get(key);
        Object tmp = value.get("StaffAllocationPersonalNumber");

        if (tmp == null || ((String) tmp).length() == 0) {
            log.error("Could not find personal number in staff allocation event, maybe it's not a staff allocation event!!!");
            return;
        }

        String personalNumber = (String)tmp;

        if (staffAllocationMap == null) {
            staffAllocationMap = new HashMap<String, Object>();
            staffAllocationMap.put(personalNumber, value);
            staffAllocationsMap.put(key, staffAllocationMap);
        } else {
            staffAllocationMap.put(personalNumber, value);
        }
    }

    /**
     * @param key                the flightID
     * @param teamAllocationID
     */
    public void deleteStaffAllocationEvent(String key, String teamAllocationID) {
        // Events were filed under their StaffAllocationPersonalNumber, so teamAllocationID only
        // finds one when it equals that value.
        Map staffAllocationMap = staffAllocationsMap.get(key);

        if (staffAllocationMap == null) {
            log.error("Staff is already not allocated because flight cannot be recognized!");
            return;
        } else {
            Object value = staffAllocationMap.remove(teamAllocationID);

            if (value == null) {
                log.error("Staff allocation event could not be deleted, cause there was no staff allocation event with the staff: " + teamAllocationID + "!");
            }

            // An emptied per-flight map is dropped entirely, matching the GSE delete.
            if (staffAllocationMap.size() == 0) {
                staffAllocationsMap.remove(key);
            } else {
                staffAllocationsMap.put(key, staffAllocationMap);
            }
        }
    }

    /**
     * Stores the event under key, and when its fstd field, trimmed, is non-empty also under that
     * stand in standsMap; an event already filed under a different stand stays there.
     */
    public void addFlightEvent(String key, Map<String, Object> value) {
        this.flightEventsMap.put(key, value);
        // fstd may be any object; its toString() is trimmed, so " B12 " is filed under stand
        // "B12".
        Object tmpStandId = value.get("fstd");
        String standId = "";
        if (tmpStandId != null) {
            standId = tmpStandId.toString().trim();
        }
        if (standId != null && standId.length() != 0) {
            Map stand = (Map) this.standsMap.get(standId);

            if (stand == null) {
                stand = new HashMap();
                stand.put(key, value);
                standsMap.put(standId, stand);
            } else {
                stand.put(key, value);
                standsMap.put(standId, stand);
            }

        }
    }

    /**
     * Adds an flightevent (arrival flight or departure flight). Will be auotmatically concatenated, if both events are
     * existing.
     *
     * @param uaft
     * @param flightEvent
     * @return the key of the new concatenated flight, if both events are existing, else null
     */
    public String addADFlight(String uaft, Map<String, Object> flightEvent) {
        // An event with an arrivalUAFT is treated as an arrival even if it also carries a
        // departureUAFT; events with neither are not stored and yield null.
        if (flightEvent.get("arrivalUAFT") != null) {
            //flight has an arrival UAFT = it is a arrival flight event
            arrivalFlightEventsMap.put(uaft, flightEvent);
            // The raw event is stored before pairing, so a departure that arrives later can still
            // find it.
            return concateArrivalFlightEvent(uaft, flightEvent);
        } else if (flightEvent.get("departureUAFT") != null) {
            //flight has an departure UAFT = it is a departure flight event
            departureFlightEventsMap.put(uaft, flightEvent);
            return concateDepartureFlightEvent(uaft, flightEvent);
        } else {
            return null;
        }
    }

    /**
     * checks if the added arrival flight event has an fitting departure flight event in the departure list
     * if it has, the flight will concatenated and added to the mainList of concatenated flights
     *
     * @param arrivalUAFT
     * @param arrivalFlightEvent the new arrival flight that will be concatenated to the departure flight
     */
    public String concateArrivalFlightEvent(String arrivalUAFT, Map<String, Object> arrivalFlightEvent) {
        // Searches the stored departures for one whose departureRKEY equals arrivalUAFT; on a hit
        // the departure copy is overlaid with the arrival fields, stored as a combined flight
        // under arrivalUAFT, and that key is returned, otherwise null.
        Map<String, Object> arrivalFlightEventCopy = new HashMap<String, Object>(arrivalFlightEvent);

        // HashMap iteration order decides which departure is used if several point to the same
        // arrival; the first match ends the search.
        Set<String> departureUAFTs = departureFlightEventsMap.keySet();
        Iterator<String> departureUAFTsIterator = departureUAFTs.iterator();
        String departureUAFT;

        Map<String, Object> nextDepartureFlightCopy;

        while (departureUAFTsIterator.hasNext()) {
            departureUAFT = departureUAFTsIterator.next();
            // Copying leaves the stored departure event untouched by the merge.
            nextDepartureFlightCopy = new HashMap<String, Object>(departureFlightEventsMap.get(departureUAFT));
            Object departureRKEY = nextDepartureFlightCopy.get("departureRKEY");
            // Example: arrival "A1" and a stored departure with departureRKEY "A1" combine into
            // one event keyed "A1"; where both carry a field, the arrival's value wins.
            if (departureRKEY != null && departureRKEY.equals(arrivalUAFT)) {
                //departure flight fits to the new arrival flight
                nextDepartureFlightCopy.putAll(arrivalFlightEventCopy);
                // The oid entry is what deleteFlightEventFromStand and the stand lookups use as
                // the flight id, so it must equal the key used in flightEventsMap.
                nextDepartureFlightCopy.put("oid", arrivalUAFT);
                nextDepartureFlightCopy.put("FlightEventType", "FlightUpdate");
                // FlightEventType is set after the merge, so neither leg's own value survives.
                this.addFlightEvent(arrivalUAFT, nextDepartureFlightCopy);
                return arrivalUAFT;
            }
        }
        return null;
    }

    /**
     * checks if the added departure flight event has an fitting arrival flight event in the arrival list
     * if it has, the flight will concatenated and added to the mainList of concatenated flights
     *
     * @param arrivalUAFT
     * @param departureFlightEvent the new departure flight that will be concatenated to the arrival flight
     */
    public String concateDepartureFlightEvent(String arrivalUAFT, Map<String, Object> departureFlightEvent) {
        // Looks up the arrival whose UAFT equals this departure's departureRKEY; the arrival copy
        // is overlaid with the departure fields, so here the departure's values win, and the
        // result is stored and returned under the arrival UAFT.
        Map<String, Object> departureFlightEventCopy = new HashMap<String, Object>(departureFlightEvent);

        // A null departureRKEY makes contains() false, since arrival keys come from put with a
        // UAFT.
        String departureRKEY = (String) departureFlightEventCopy.get("departureRKEY");

        Set<String> arrivalUAFTs = arrivalFlightEventsMap.keySet();

        if (arrivalUAFTs.contains(departureRKEY)) {
            //found the fitting arrival flight
            Map<String, Object> fittingArrivalFlightCopy = new HashMap<String, Object>(arrivalFlightEventsMap.get(departureRKEY));
            // Departure fields overwrite arrival fields with the same name.
            fittingArrivalFlightCopy.putAll(departureFlightEventCopy);
            // The combined flight always takes the arrival UAFT as its id, whichever leg came
            // last.
            fittingArrivalFlightCopy.put("oid", departureRKEY);
            fittingArrivalFlightCopy.put("FlightEventType", "FlightUpdate");
            this.addFlightEvent(departureRKEY, fittingArrivalFlightCopy);
            return departureRKEY;
        }
        return null;
    }

    /**
     * gives back all arrival and departure flight events in one map
     *
     * @return
     */
    public Map<String, Map<String, Object>> getAllADFlights() {
        // Arrivals go in first, so a departure stored under the same UAFT replaces the arrival in
        // the result.
        Map<String, Map<String, Object>> allFlightEvents = new HashMap<String, Map<String, Object>>();

        allFlightEvents.putAll(arrivalFlightEventsMap);
        allFlightEvents.putAll(departureFlightEventsMap);

        return allFlightEvents;
    }

    /**
     * Values put here share mainMap with the ALL_* sub-maps, so reusing one of those keys replaces
     * the entry in mainMap without changing the matching field.
     */
    public void addGeneralValue(String key, Object value) {
        this.mainMap.put(key, value);
    }

    /**
     * Builds a new factory whose flight events are copied one level deep and re-added through
     * addFlightEvent, which rebuilds that instance's stand index; other mainMap entries are shared
     * by reference.
     */
    @Override
    public StandsDataFactory clone() {
        // The no-argument constructor gives the copy its own empty maps and StandStates entry.
        StandsDataFactory data = new StandsDataFactory();
        Iterator flightEventsMapIterator = this.flightEventsMap.keySet().iterator();
        String flightEventNextKey;
        Map nextMapOfInnerMap;
        Map newMap;
        Iterator keysOfNextMapIterator;
        String nextKey;
        while (flightEventsMapIterator.hasNext()) {
            flightEventNextKey = (String) flightEventsMapIterator.next();
            nextMapOfInnerMap = (Map) this.flightEventsMap.get(flightEventNextKey);
            // A new map per event lets callers of the copy change top-level fields without
            // affecting this instance; nested values are still shared.
            newMap = new HashMap();
            keysOfNextMapIterator = nextMapOfInnerMap.keySet().iterator();
            while (keysOfNextMapIterator.hasNext()) {
                nextKey = (String) keysOfNextMapIterator.next();
                newMap.put(nextKey, nextMapOfInnerMap.get(nextKey));
            }
            data.addFlightEvent(flightEventNextKey, newMap);
        }
        // Copies every other mainMap entry, including ALL_STANDS and the allocation maps, as
        // references to this instance's maps.
        Iterator mainMapIterator = this.mainMap.keySet().iterator();
        while (mainMapIterator.hasNext()) {
            nextKey = (String) mainMapIterator.next();
            // Skipping this key keeps the copy's mainMap pointing at its own flight map built
            // above.
            if (!nextKey.equals("ALL_FLIGHT_EVENTS")) {
                // After this, the copy's mainMap entries such as ALL_STANDS refer to this
                // instance's maps while the copy's fields keep the maps built in its constructor.
                data.addGeneralValue(nextKey, mainMap.get(nextKey));
            }
        }
        return data;
    }

    /**
     * deletes a complete flight from the flight list and from the stand it was on
     *
     * @param uaft
     * @return
     */
    public boolean deleteFlightEvent(String uaft) {
        boolean ret = false;
        Map flightEventMap;
        // Removal is by the map key uaft, while the stand removal uses the event's own oid; both
        // match for combined flights, whose oid is set to their key. Returns false if no flight is
        // stored under uaft.
        Object flightEvent = this.flightEventsMap.remove(uaft);
        if (flightEvent != null) {
            flightEventMap = (Map) flightEvent;
            ret = deleteFlightEventFromStand(flightEventMap);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * deletes a flight from the stand it was, but not from flight list. It's just a stand deallocation
     *
     * @param flightEventMap
     * @return
     */
    public boolean deleteFlightEventFromStand(Map flightEventMap) {
        // Requires both oid and fstd on the event; returns true only when the flight was actually
        // found and removed under that stand.
        if (flightEventMap == null) {
            return false;
        }
        boolean ret = false;
        // The oid is trimmed, and a blank oid stops here without touching stand states.
        Object tmp = flightEventMap.get("oid");
        String uaft = "";
        if (tmp != null) {
            uaft = tmp.toString().trim();
        }
        if (uaft.length() == 0) {
            log.warn("flightEvent could not be deleted from standsMap, cause there was no flight id included");
            ret = false;
            return ret;
        }
        // fstd is cast to String here, unlike addFlightEvent, which uses toString().
        tmp = flightEventMap.get("fstd");
        String standId = "";
        if (tmp == null) {
            log.warn("flightEvent could not be deleted from standsMap, cause there was no stand id included");
            ret = false;
        } else {
            standId = ((String) tmp).trim();
            Object flightOfStand = standsMap.get(standId);
            if (flightOfStand == null) {
                log.warn("flightEvent could not be deleted from standsMap, cause there was no flight for given stand id: " + standId);
                ret = false;
            } else {
                // The stand's map stays in standsMap even when this removes its last flight.
                Object flightEvent = ((Map) flightOfStand).remove(uaft);
                if (flightEvent == null) {
                    log.warn("flightEvent could not be deleted from standsMap, cause there was no flight for given flight id: " + uaft);
                    ret = false;
                } else {
                    ret = true;
                }
            }
            // Runs whether or not removal succeeded: the stand becomes "Empty" if no flight passes
            // the current-flight filter, otherwise "Taken".
            Map actualStand = getCurrentFlightByStand(standId);
            if (actualStand == null) {
                updateState(standId, "StandAllocationStatus", "Empty");
            } else {
                updateState(standId, "StandAllocationStatus", "Taken");
            }
        }

        return ret;
    }

    /**
     * Returns the stored value, or "" when none is set; as a side effect it creates an empty state
     * map for an unknown stand id.
     */
    public String getActualStandState(String standAllocationID, String stateID) {
        Map standStates = (Map) standsMap.get("StandStates");
        Map statesOfStand = (Map) standStates.get(standAllocationID);
        if (statesOfStand == null) {
            Map newStandMap = new HashMap();
            standStates.put(standAllocationID, newStandMap);
            statesOfStand = newStandMap;
        }
        if (statesOfStand.get(stateID) == null) {
            return "";
        }
        return (String) statesOfStand.get(stateID);
    }

    /**
     * Iterates the live values, so remove() on the iterator deletes flights.
     */
    public Iterator getAllFlightEvents() {
        return this.flightEventsMap.values().iterator();
    }

    /**
     * gets all standIDs that are included in the standsMap,
     * this list is necessary to update the data, to be sure that there is flight information for every stand included in the map.
     *
     * @return
     */
    public Set<String> getAllStandIds() {
        // The key set is copied so that removing StandStates does not delete it from standsMap.
        Set standIDsTemp = this.standsMap.keySet();
        Set standIDs = new HashSet(standIDsTemp);
        standIDs.remove("StandStates");
        return standIDs;
    }

    /**
     * Returns the live StandStates map (stand id to state id to value).
     */
    public Map<String, Object> getAllStates() {
        return (Map<String, Object>) standsMap.get("StandStates");
    }

    public int getAmountOfFlightEvents() {
        return this.flightEventsMap.values().size();
    }

    /**
     * Among the flights now on the stand, returns the one with the largest st; with st values 100,
     * 200 and 150, the one with 200 wins. Returns null when none qualify.
     */
    public Map getCurrentFlightByStand(String standAllocationID) {
        List currentFlights = getCurrentFlightsByStand(standAllocationID);
        if (currentFlights.size() == 0) {
            return null;
        } else if (currentFlights.size() == 1) {
            return (Map) currentFlights.get(0);
        } else {
            Iterator currentFlightsIterator = currentFlights.iterator();
            Map currentFlightEvent;
            Map currentFlightEventBuffer = null;
            while (currentFlightsIterator.hasNext()) {
                currentFlightEvent = (Map) currentFlightsIterator.next();
                // st is unboxed as Long; the filter below has already dropped events with null,
                // empty or zero st.
                if (currentFlightEventBuffer == null || (Long) currentFlightEvent.get("st") > (Long) currentFlightEventBuffer.get("st")) {
                    currentFlightEventBuffer = currentFlightEvent;
                }
            }
            return currentFlightEventBuffer;
        }
    }

    /**
     * A flight counts as current when st and et are set and non-zero, onbl is set and ofbl is not,
     * and et has not yet passed the system clock; copies of the matches are returned.
     */
    private List<Map<String, Object>> getCurrentFlightsByStand(String standAllocationID) {
        List<Map<String, Object>> flights = new ArrayList<Map<String, Object>>();
        Map stand = (Map) this.standsMap.get(standAllocationID);
        if (stand != null) {
            Collection standValues = stand.values();
            if (standValues != null) {
                // Building a HashSet drops stand entries whose maps are equal, so the same event
                // stored twice counts once.
                HashSet allFlightEvents = new HashSet(standValues);
                Iterator flightEvents = allFlightEvents.iterator();
                Map flightEvent;
                long endTime;
                long actualTime;
                while (flightEvents.hasNext()) {
                    flightEvent = (Map) flightEvents.next();
                    // Timestamps are expected as Long milliseconds; the equals("") checks cover
                    // empty-string values, and the Long casts apply only after those checks pass.
                    if (flightEvent.get("st") == null || flightEvent.get("et") == null || flightEvent.get("st").equals("") || flightEvent.get("et").equals("") || ((Long) flightEvent.get("st")) == 0L || ((Long) flightEvent.get("et")) == 0L)  {
                        //No right flightinformation, so just take the next entry in the set
                        log.warn("start (" + flightEvent.get("st") + ") or endtime (" + flightEvent.get("et") + ") not available of flight with id: '" + flightEvent.get("oid") + "', jump to next flight");
                        continue;
                    } else if (!(flightEvent.get("onbl") == null || flightEvent.get("onbl").toString().length() == 0 || ((Long) flightEvent.get("onbl")) == 0L) && (flightEvent.get("ofbl") == null || flightEvent.get("ofbl").toString().length() == 0 || ((Long) flightEvent.get("ofbl")) == 0L)) {
                        endTime = (Long) flightEvent.get("et");
                        actualTime = System.currentTimeMillis();
                        // An on-block flight whose end time lies in the past is not treated as
                        // occupying the stand.
                        if (endTime < actualTime) {
                            //endtime is smaller than actual time -> means this flight is not the flight that could stand on this stand
                            continue;
                        }
                        // Copies keep callers from editing the stored event.
                        flights.add(new HashMap<String, Object>(flightEvent));
                    }
                }
            }
        }
        return flights;
    }

    /**
     * Scans a clone, so the returned events are one-level copies; fstd must equal
     * standAllocationID exactly, without the trimming addFlightEvent applies.
     */
    public List<Map> getFlightEventsList(String standAllocationID) {
        List flightEvents = new ArrayList();
        // clone() copies every flight, so each call costs time in proportion to all flights, not
        // just this stand's.
        StandsDataFactory clone = clone();
        Iterator allFlightEventsIterator = clone.getAllFlightEvents();
        Map flightEvent;
        while (allFlightEventsIterator.hasNext()) {
            flightEvent = (Map) allFlightEventsIterator.next();
            String flightStandId = (String) flightEvent.get("fstd");
            if (flightStandId != null && flightStandId.equals(standAllocationID)) {
                flightEvents.add(flightEvent);
            }
        }
        return flightEvents;
    }

    public Map<String, Object> getFlightEventsMap(String standAllocationID) {
        Map flightEvents = new HashMap();
        StandsDataFactory clone = clone();
        Iterator allFlightEventsIterator = clone.getAllFlightEvents();
        Map flightEvent;
        while (allFlightEventsIterator.hasNext()) {
            flightEvent = (Map) allFlightEventsIterator.next();
            String flightStandId = (String) flightEvent.get("fstd");
            if (flightStandId != null && flightStandId.equals(standAllocationID)) {
                // Keyed by oid; events with equal oid collapse to one, and a missing oid becomes a
                // null key.
                flightEvents.put(flightEvent.get("oid"), flightEvent);
            }
        }
        return flightEvents;
    }

    /**
     * Returns the live flightEventsMap, not a copy.
     */
    public Map<String, Object> getAllConcatenatedFlightEvents() {
        return this.flightEventsMap;
    }

    public boolean isFlightIncludedInConcatenatedFlightList(String uaft) {
        if (this.flightEventsMap.containsKey(uaft)) {
            return true;
        }
        return false;
    }

    /**
     * From the upcoming flights returns the one with the smallest st, e.g. st 300 before 500;
     * returns null when none qualify.
     */
    public Map getNextFlightByStand(String standAllocationID) {
        List nextFlights = getNextFlightsByStand(standAllocationID);
        if (nextFlights.size() == 0) {
            return null;
        } else if (nextFlights.size() == 1) {
            return (Map) nextFlights.get(0);
        } else {
            Iterator nextFlightsIterator = nextFlights.iterator();
            Map nextFlightEvent;
            Map nextFlightEventBuffer = null;
            while (nextFlightsIterator.hasNext()) {
                nextFlightEvent = (Map) nextFlightsIterator.next();
                if (nextFlightEventBuffer == null || (Long) nextFlightEvent.get("st") < (Long) nextFlightEventBuffer.get("st")) {
                    nextFlightEventBuffer = nextFlightEvent;
                }
            }
            return nextFlightEventBuffer;
        }
    }

    /**
     * A flight counts as next when st and et are present and non-empty, neither onbl nor ofbl is
     * set, and et is still in the future; zero st or et is not rejected here.
     */
    private List<Map<String, Object>> getNextFlightsByStand(String standAllocationID) {
        List<Map<String, Object>> flights = new ArrayList<Map<String, Object>>();
        Map stand = (Map) this.standsMap.get(standAllocationID);
        if (stand != null) {
            Collection standValues = stand.values();
            if (standValues != null) {
                HashSet allFlightEvents = new HashSet(standValues);
                Iterator flightEvents = allFlightEvents.iterator();
                Map flightEvent;
                long endTime;
                long actualTime;
                while (flightEvents.hasNext()) {
                    flightEvent = (Map) flightEvents.next();
                    if (flightEvent.get("st") == null || flightEvent.get("et") == null || flightEvent.get("st").equals("") || flightEvent.get("et").equals("")) {
                        //No right flightinformation, so just take the next entry in the set
                        log.warn("start (" + flightEvent.get("st") + ") or endtime (" + flightEvent.get("et") + ") not available of flight with id: '" + flightEvent.get("oid") + "', jump to next flight");
                        continue;
                    } else if ((flightEvent.get("onbl") == null || flightEvent.get("onbl").toString().length() == 0 || ((Long) flightEvent.get("onbl")) == 0L) && (flightEvent.get("ofbl") == null || flightEvent.get("ofbl").toString().length() == 0 || ((Long) flightEvent.get("ofbl")) == 0L)) {
                        endTime = (Long) flightEvent.get("et");
                        actualTime = System.currentTimeMillis();
                        // A flight whose end time has already passed without on-block is left out.
                        if (endTime > actualTime) {
                            flights.add(new HashMap<String, Object>(flightEvent));
                        }
                    }
                }
            }
        }
        return flights;
    }

    /**
     * gets an object that was added with the addGeneralValue method
     *
     * @param key
     * @return the object that was put inside the transferData map
     */
    public Object getGeneralValue(String key) {
        return mainMap.get(key);
    }

    /**
     * From the departed flights returns the one with the largest et, so the most recently ended
     * wins; returns null when none qualify.
     */
    public Map getPreviousFlightByStand(String standAllocationID) {
        List prevFlights = getPreviousFlightsByStand(standAllocationID);
        if (prevFlights.size() == 0) {
            return null;
        } else if (prevFlights.size() == 1) {
            return (Map) prevFlights.get(0);
        } else {
            Iterator prevFlightsIterator = prevFlights.iterator();
            Map prevFlightEvent;
            Map prevFlightEventBuffer = null;
            while (prevFlightsIterator.hasNext()) {
                prevFlightEvent = (Map) prevFlightsIterator.next();
                if (prevFlightEventBuffer == null || (Long) prevFlightEvent.get("et") > (Long) prevFlightEventBuffer.get("et")) {
                    prevFlightEventBuffer = prevFlightEvent;
                }
            }
            return prevFlightEventBuffer;
        }
    }

    /**
     * A flight counts as previous when st and et are present and non-empty, ofbl is set, and st
     * lies before the system clock.
     */
    private List getPreviousFlightsByStand(String standAllocationID) {
        List<Map<String, Object>> flights = new ArrayList<Map<String, Object>>();
        Map stand = (Map) this.standsMap.get(standAllocationID);
        if (stand != null) {
            Collection standValues = stand.values();
            if (standValues != null) {
                HashSet allFlightEvents = new HashSet(standValues);
                Iterator flightEvents = allFlightEvents.iterator();
                Map flightEvent;
                long startTime;
                long actualTime;
                while (flightEvents.hasNext()) {
                    flightEvent = (Map) flightEvents.next();
                    if (flightEvent.get("st") == null || flightEvent.get("et") == null || flightEvent.get("st").equals("") || flightEvent.get("et").equals("")) {
                        //No right flightinformation, so just take the next entry in the set
                        log.warn("start (" + flightEvent.get("st") + ") or endtime (" + flightEvent.get("et") + ") not available of flight with id: '" + flightEvent.get("oid") + "', jump to next flight");
                        continue;
                    } else if (!(flightEvent.get("ofbl") == null || flightEvent.get("ofbl").toString().length() == 0 || ((Long) flightEvent.get("ofbl")) == 0L)) {
                        startTime = (Long) flightEvent.get("st");
                        actualTime = System.currentTimeMillis();
                        if (startTime < actualTime) {
                            flights.add(new HashMap<String, Object>(flightEvent));
                        }
                    }
                }
            }
        }
        return flights;
    }

    /**
     * Unboxing throws NullPointerException when no ServerTime value was put into mainMap.
     */
    public long getServerTime() {
        return (Long) this.mainMap.get("ServerTime");
    }

    /**
     * Returns the stored map itself, so edits by the caller change the stored flight.
     */
    public Map<String, Object> getSpecificFlightEvent(String key) {
        return (Map) this.flightEventsMap.get(key);
    }

    /**
     * Exposes the live root map that the map constructor accepts back.
     */
    public Map<String, Object> getTransferData() {
        return this.mainMap;
    }

    /**
     * Updates the STanssDataFactory with the given new Stands-FlightEventInfos
     *
     * @param newFlightUpdate
     */
    public void updateFlightEventWithStateInfo(Map<String, Object> newFlightUpdate) {
        // fstd is trimmed as in addFlightEvent; a missing fstd leaves standId empty, which
        // updateState ignores.
        Object tmpStandId = newFlightUpdate.get("fstd");
        String standId = "";
        if (tmpStandId != null) {
            standId = tmpStandId.toString().trim();
        }
        // Without an oid the update carries only stand state: its StandAllocationStatus is written
        // for the stand and nothing is stored as a flight.
        String flightKey = (String) newFlightUpdate.get("oid");
        if (flightKey == null) {
            //flightEvent will not be included in flighteventslist (can happen if stand info for a stand comes without flight information)
            updateState(standId, "StandAllocationStatus", new String((String) newFlightUpdate.get("StandAllocationStatus")));

        } else {//this is a stand information for a currently used stand
            // An existing flight is updated in place field by field, so fields absent from the
            // update keep their old values.
            Map flightEvent = getSpecificFlightEvent(flightKey);
            if (flightEvent != null) {
                //flightKey is already available on stand so just update the value
                Iterator<String> flightEventValues = newFlightUpdate.keySet().iterator();
                String nextKey;
                // This copies StandAllocationStatus into the stored flight too; the removal
                // further down affects only newFlightUpdate.
                while (flightEventValues.hasNext()) {
                    nextKey = flightEventValues.next();
                    flightEvent.put(nextKey, newFlightUpdate.get(nextKey));
                }
            } else {
                //put the flightevent on this stand
                flightEventsMap.put(flightKey, newFlightUpdate);
                flightEvent = newFlightUpdate;
            }
            // The stand index stores the same flight event as flightEventsMap: the merged one for
            // an existing flight, the update itself for a new one.
            if (standId != null && standId.length() != 0) {
                Map stand = (Map) this.standsMap.get(standId);
                if (stand == null) {
                    stand = new HashMap();
                    // An entry for the flight under any earlier stand is not removed here.
                    stand.put(flightKey, flightEvent);
                    standsMap.put(standId, stand);
                } else {
                    stand.put(flightKey, flightEvent);
                    standsMap.put(standId, stand);
                }

            }
            // update the on off state of the stand
            String standStateAllocation = (String) newFlightUpdate.get("StandAllocationStatus");
            // Moves the status into StandStates; since newFlightUpdate may be the very map stored
            // above, removing the key also removes it from those stored entries.
            if (standStateAllocation != null) {
                updateState(standId, "StandAllocationStatus", new String(standStateAllocation));
                newFlightUpdate.remove("StandAllocationStatus");
            }
        }
    }

    /**
     * Recomputes StandAllocationStatus for every stand: "TMO" if its next flight passes
     * isFlightTMO, else "Empty" with no current flight, else "Taken"; TMO takes precedence over an
     * occupied stand.
     */
    public void updateOnOffStateOfStands() {
        Set<String> allStandIDs = getAllStandIds();
        // Iterates a copy of the ids, so the updateState writes below cannot disturb the
        // iteration.
        Iterator<String> standIDs = new HashSet<String>(allStandIDs).iterator();
        Map actualStand;
        Map nextStand;
        String nextStandID;
        while (standIDs.hasNext()) {
            nextStandID = standIDs.next();
            actualStand = getCurrentFlightByStand(nextStandID);
            nextStand = getNextFlightByStand(nextStandID);
            if (isFlightTMO(nextStand)) {
                updateState(nextStandID, "StandAllocationStatus", "TMO");
            } else if (actualStand == null) {
                updateState(nextStandID, "StandAllocationStatus", "Empty");
            } else {
                updateState(nextStandID, "StandAllocationStatus", "Taken");
            }
        }
    }

    /**
     * returns true if the flight is coming from tmo
     *
     * @param flightEvent
     * @return
     */
    public boolean isFlightTMO(Map flightEvent) {
        // Reads FlightTypeArrival as a String; null, non-numeric text or a number outside the
        // range give false.
        if (flightEvent == null) return false;
        int flightTypeArrival;
        String flightTypeArrivalString = (String) flightEvent.get("FlightTypeArrival");
        if (flightTypeArrivalString != null) {
            try {
                flightTypeArrival = Integer.parseInt(flightTypeArrivalString);
            } catch (NumberFormatException e) {
                return false;
            }
            // Range check: "25" and "38" give true, "39" and "24" give false.
            if (flightTypeArrival >= 25 && flightTypeArrival < 39) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * adds an state to the state map of the factory
     *
     * @param standAllocationID
     * @param stateID
     * @param stateValue
     */
    public void updateState(String standAllocationID, String stateID, String stateValue) {
        // Null or blank stand ids are ignored; other ids are used untrimmed as keys.
        if (standAllocationID == null || standAllocationID.trim().length() == 0) {
            return;
        }
        // Needs the StandStates entry that the no-argument constructor creates.
        Map<String, Object> standStates = (Map<String, Object>) standsMap.get("StandStates");
        Map<String, Object> statesOfStand = (Map<String, Object>) standStates.get(standAllocationID);
        // Creates the per-stand state map on first write.
        if (statesOfStand == null) {
            Map<String, Object> newStandMap = new HashMap<String, Object>();
            standStates.put(standAllocationID, newStandMap);
            statesOfStand = newStandMap;
        }
        // A later write with the same stateID replaces the previous value.
        statesOfStand.put(stateID, stateValue);
    }

    /**
     * Returns the live map of raw arrival events.
     */
    public Map<String, Map<String, Object>> getArrivalFlightEventsMap() {
        return arrivalFlightEventsMap;
    }

    /**
     * Returns the live map of raw departure events.
     */
    public Map<String, Map<String, Object>> getDepartureFlightEventsMap() {
        return departureFlightEventsMap;
    }

}
