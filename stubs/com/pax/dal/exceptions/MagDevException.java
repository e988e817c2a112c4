/* Stand-in for the PAX terminal's DAL (a device): only the members this app calls. */
package com.pax.dal.exceptions;

public class MagDevException extends Exception {
    public MagDevException(String message) {
        super(message);
    }
}
