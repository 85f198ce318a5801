package apistub;

/**
 * Server stand-in, relations and users (follow, followers, blacklist, user search, friends by phone or weibo) area. Paths are added in {@link #register} (see {@link ApiServer} for how).
 */
final class Relations {

    private Relations() {
    }

    static void register(final ApiServer s) {
    }
}
