// The backend stand-in: leave and off-post registrations.
package standin;

class Leave {

    static void register(BackendServer s) {
    }
}
