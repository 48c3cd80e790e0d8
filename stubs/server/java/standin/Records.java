// The backend stand-in: attendance records, summary, team status and working hours.
package standin;

class Records {

    static void register(BackendServer s) {
    }
}
