// The backend stand-in: transfers, overtime applications and point adjustments.
package standin;

class Regional {

    static void register(BackendServer s) {
    }
}
