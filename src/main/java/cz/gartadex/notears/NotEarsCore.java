/*
 * Holds the shared constants: the mod namespace, a logger, and the channel names; the private
 * constructor prevents instantiation.
 */
package cz.gartadex.notears;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NotEarsCore {

    public static final String MOD_ID = "notears";
    public static final Logger LOGGER = LoggerFactory.getLogger("NotEars");

    /**
     * Channel names are bare paths without the namespace.
     */
    public static final String SET_COSMETICS_CHANNEL = "set_cosmetics";
    public static final String SYNC_COSMETICS_CHANNEL = "sync_cosmetics";
    public static final String SYNC_FLIGHT_CHANNEL = "sync_flight";
    public static final String SET_COSMETICS_FULL_CHANNEL = "set_cosmetics_full";
    public static final String SYNC_COSMETICS_FULL_CHANNEL = "sync_cosmetics_full";

    private NotEarsCore() {
    }
}
