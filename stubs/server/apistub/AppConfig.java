package apistub;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Server stand-in, app config area: review state, resource versions, client update, launch image. Each
 * answer reads the records a test (or a path) stored: "review_version" {version}, "paster" and
 * "expression" (sticker packs), "client_release" {version_code, version, desc, download_url, platform},
 * "launch_image" {url}, "launch_image_file" {name, content_type, data} (the image files served).
 */
final class AppConfig {

    private AppConfig() {
    }

    static void register(final ApiServer s) {
        final Store st = s.store;

        // "true" while the asked version is under store review
        s.route("/app/review_state", req -> {
            String version = req.str("version", "");
            for (JsonObject v : st.table("review_version").values()) {
                if (version.equals(Accounts.str(v, "version"))) {
                    return ApiServer.result("true");
                }
            }
            return ApiServer.result("false");
        });

        s.route("/resource/version", req ->
                ApiServer.obj("paster", st.table("paster").size(), "expression", st.table("expression").size()));

        // the newest release for the platform; version_code 0 when none was published
        s.route("/client/update", req -> {
            String platform = req.str("platform", "1");
            for (JsonObject r : st.newestFirst("client_release")) {
                if (!r.has("platform") || platform.equals(Accounts.str(r, "platform"))) {
                    return r;
                }
            }
            return ApiServer.obj("version_code", 0);
        });

        s.route("/app/launch_image", req -> {
            List<JsonObject> images = st.newestFirst("launch_image");
            return images.isEmpty() ? new JsonObject() : ApiServer.obj("url", Accounts.str(images.get(0), "url"));
        });

        // the image files the launch images point at, /app/launch_image/file/<name>: records
        // "launch_image_file" {name, content_type, data (base64)}
        s.routePrefix("/app/launch_image/file/", req -> {
            String name = req.path.substring("/app/launch_image/file/".length());
            for (JsonObject f : st.newestFirst("launch_image_file")) {
                if (name.equals(Accounts.str(f, "name"))) {
                    return new ApiServer.Raw(Accounts.str(f, "content_type"),
                            java.util.Base64.getDecoder().decode(Accounts.str(f, "data")));
                }
            }
            throw new ApiServer.ApiError(Store.ERR_NOT_FOUND, "no such file " + name);
        });
    }
}
