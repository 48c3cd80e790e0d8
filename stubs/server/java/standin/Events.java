// The backend stand-in: the event centre: reminders and their feedback.
package standin;

class Events {

    static void register(BackendServer s) {
    }
}
