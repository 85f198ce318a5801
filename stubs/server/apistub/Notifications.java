package apistub;

/**
 * Server stand-in, notifications (events, likes, official, unread counts, push settings) area. Paths are added in {@link #register} (see {@link ApiServer} for how).
 */
final class Notifications {

    private Notifications() {
    }

    static void register(final ApiServer s) {
    }
}
