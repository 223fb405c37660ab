/*
 * Plain immutable event carriers for the bus; subscribers pick an event by its parameter class,
 * then by its message text.
 */
package com.ixvetix.ghanapost.model;

import java.util.HashMap;

/**
 * Event types posted on the global Otto bus.
 */
public class EventsBuss {

    /**
     * Receivers match on the exact text, for example LocSyncAddress in LocationFragment, so sender
     * and receiver must spell it the same way.
     */
    public static class PostMsgToFragment {
        private final String message;

        public PostMsgToFragment(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class PopulateLocationFragment {
        private final HashMap<String, String> location;
        private final String message;

        /**
         * Keeps the caller's map itself rather than a copy, so later changes by the sender show
         * through getLocation.
         */
        public PopulateLocationFragment(HashMap<String, String> location, String message) {
            this.location = location;
            this.message = message;
        }

        public HashMap<String, String> getLocation() {
            return location;
        }

        public String getMessage() {
            return message;
        }
    }
}
