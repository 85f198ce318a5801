package apistub;

/**
 * Server stand-in, explore and recommendations (tabs, recommended posts, banners, special subjects, app list) area. Paths are added in {@link #register} (see {@link ApiServer} for how).
 */
final class Explore {

    private Explore() {
    }

    static void register(final ApiServer s) {
    }
}
