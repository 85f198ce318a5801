package apistub;

/**
 * Server stand-in, upload (images, upload tokens) area. Paths are added in {@link #register} (see {@link ApiServer} for how).
 */
final class Upload {

    private Upload() {
    }

    static void register(final ApiServer s) {
    }
}
