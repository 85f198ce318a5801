package apistub;

/**
 * Server stand-in, short video (video timelines, recommendations, play stop, signature, background music) area. Paths are added in {@link #register} (see {@link ApiServer} for how).
 */
final class Video {

    private Video() {
    }

    static void register(final ApiServer s) {
    }
}
