/*
 * Collects the string constants for JMS messaging: the name of the data provider topic, the key
 * under which a data provider or subscriber states its type of interest, and the names of the
 * event types used as data, data requests or subscriptions. Each field is a static final String
 * set from a literal, so it is a compile-time constant that the compiler copies into every class
 * using it; a changed value only reaches those classes once they are recompiled.
 */
package de.seldelia.util.constants.server;

/**
 * Class to collect all constants which are needed to handle JMS 
 * 
 */
public class JMSConstants {
	/**
	 * Name of the JMS data provider topic
	 */
	final static public String TOPIC_DATA_PROVIDER = "topic/seldeliaDataProviderTopic";

	/**
	 * Value for data provider / subscriber. Indicating the type of interests of
	 * each data provider and each subscriber.
	 */
	final static public String TYPE_OF_INTEREST = "TypeOfInterest";
	/**
	 * Constant - Event type (Data request)
	 */
	final static public String STATE_EVENT_HISTORY_AND_CACHE = "StateEventHistoryAndCache";

	
	/**
	 * Constant - Event type (Data request)
	 */
	final static public String GEOSTRUCT_HISTORY_AND_CACHE = "GeoStructHistoryAndCache";

	
	/**
	 * Constant - Event type (Data)
	 */
	final static public String KEEP_ALIVE_EVENT = "KeepAlive";

	/**
	 * Constant - Event type (Data)
	 */
	final static public String INFOMAN_MESSAGES = "InfomanMessages";

	/**
	 * Constant - Event type (subscription)
	 */
	final static public String ALL_STANDS_DATA = "AllStandData";

	/**
	 * Constant - Event type (Data/subscription)
	 */
	final static public String STAND_EVENT = "StandEvent";

	/**
	 * Constant - Event type (Data/subscription)
	 */
	final static public String FLIGHT_EVENT = "FlightEvent";

	/**
	 * Constant - Event type (Data/subscription)
	 */
	final static public String GSE_ALLOCATION_EVENT = "GSEAllocationEvent";

	/**
	 * Constant - Event type (Data/subscription)
	 */
	final static public String STAFF_ALLOCATION_EVENT = "StaffAllocationEvent";

	/**
	 * Constant - Event type (Data/subscription)
	 */
	final static public String ALLOCATION_EVENT = "AllocationEvent";

	/**
	 * Constant - Event type (Data/subscription)
	 */
	final static public String FLIGHT_TEST_EVENT = "FlightTestEvent";

	/**
	 * Constant - Event type (Data/subscription)
	 */
	final static public String ALLOCATION_TEST_EVENT = "AllocationTestEvent";

	/**
	 * Constant - Event type (Data/subscription)
	 */
	final static public String SERVER_ERROR_EVENT = "ServerErrorEvent";

	/**
	 * Constant - Event type (Data/subscription)
	 */
	final static public String UNIT_ERROR_EVENT = "UnitErrorEvent";

	/**
	 * Constant - Event type (Data/subscription)
	 */
	final static public String STAND_ERROR_EVENT = "StandErrorEvent";

	/**
	 * published when usage data of units are to be delivered 
	 */
	final static public String USE_EVENT = "UseEvent";

	/**
	 * Event type name for notify messages; its value differs from INFOMAN_MESSAGES, so a check
	 * against one of the two strings never matches the other.
	 */
	final static public String INFOMAN_NOTIFY_MESSAGES = "InfomanNotifyMessages";	
	
	/**
	 * Event type name for configuration parameter notifications; unlike INFOMAN_NOTIFY_MESSAGES
	 * its value is singular, ending in Message rather than Messages.
	 */
	final static public String CONFIGURATION_PARAMETER_NOTIFY_MESSAGE = "ConfigurationParameterNotifyMessage";	
	
	/**
	 * Event type name for unit model notifications, in the same singular Message form as
	 * CONFIGURATION_PARAMETER_NOTIFY_MESSAGE.
	 */
	final static public String UNIT_MODEL_NOTIFY_MESSAGE = "UnitModelNotifyMessage";	
	
	
}
