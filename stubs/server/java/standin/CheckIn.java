// The backend stand-in: check-in with a face photo, and simulated check-in.
package standin;

class CheckIn {

    static void register(BackendServer s) {
    }
}
