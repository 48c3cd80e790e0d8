// The backend stand-in: notices, update check, coordinates and picture files (home screen extras).
package standin;

class Notices {

    static void register(BackendServer s) {
    }
}
