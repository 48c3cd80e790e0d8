// The backend stand-in: shifts: schedules, staffing, copying, the shift-change log.
package standin;

class Schedules {

    static void register(BackendServer s) {
    }
}
