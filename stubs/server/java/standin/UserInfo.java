// The backend stand-in: retrieving a password and checking personal information.
package standin;

class UserInfo {

    static void register(BackendServer s) {
    }
}
