package galsanix;

/**
 * Fehler, dessen (deutsche) Meldung dem Benutzer angezeigt wird.
 */
public class UserException extends Exception {

    public UserException(String message) {
        super(message);
    }
}
