package apistub;

/**
 * Server stand-in, chat groups (join, get, leave, disband, kick, do-not-disturb, lists by topic) area. Paths are added in {@link #register} (see {@link ApiServer} for how).
 */
final class ChatGroups {

    private ChatGroups() {
    }

    static void register(final ApiServer s) {
    }
}
