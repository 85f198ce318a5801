package apistub;

import java.util.Base64;

/**
 * Server stand-in, upload (images, upload tokens) area. Paths are added in {@link #register} (see {@link ApiServer} for how).
 *
 * Records: "upload" {content_type, data (the file's bytes, Base64), user_id}. Each is served at
 * {@code /upload/file/<id>} with its own Content-Type, as the picture links of posts and comments name it.
 */
final class Upload {

    private Upload() {
    }

    static void register(final ApiServer s) {
        final Store st = s.store;

        // the comment box's picture (UploadFileHelper.uploadPicture): a multipart form with the file under
        // "image" and "access_token"; answers {"url"} where the file is served
        s.route("/upload/image", req -> {
            java.util.Map<String, byte[]> parts = multipart(req);
            Long me = parts.containsKey("access_token")
                    ? st.userForToken(new String(parts.get("access_token"), java.nio.charset.StandardCharsets.UTF_8)) : null;
            if (me == null) {
                throw new ApiServer.ApiError(Store.ERR_RELOGIN, "access token invalid, please sign in again");
            }
            byte[] image = parts.get("image");
            if (image == null || image.length == 0) {
                throw new ApiServer.ApiError(Store.ERR_PARAM, "missing parameter image");
            }
            String type;
            try {
                type = java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(image));
            } catch (java.io.IOException e) {
                type = null;
            }
            com.google.gson.JsonObject f = new com.google.gson.JsonObject();
            f.addProperty("content_type", type != null ? type : "application/octet-stream");
            f.addProperty("data", Base64.getEncoder().encodeToString(image));
            f.addProperty("user_id", me);
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("url", s.baseUrl() + "/upload/file/" + st.insert("upload", f).get("id").getAsLong());
            return o;
        });

        s.routePrefix("/upload/file/", req -> {
            long id;
            try {
                id = Long.parseLong(req.path.substring("/upload/file/".length()));
            } catch (NumberFormatException e) {
                throw new ApiServer.ApiError(Store.ERR_NOT_FOUND, "no such file " + req.path);
            }
            com.google.gson.JsonObject f = st.need("upload", id);
            return new ApiServer.Raw(f.get("content_type").getAsString(), Base64.getDecoder().decode(f.get("data").getAsString()));
        });
    }

    /** The parts of a multipart/form-data body by name (each part's bytes as sent). */
    static java.util.Map<String, byte[]> multipart(ApiServer.Req req) {
        java.util.Map<String, byte[]> parts = new java.util.HashMap<String, byte[]>();
        String type = req.contentType == null ? "" : req.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0 || req.body == null) {
            return parts;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        String raw = new String(req.body, java.nio.charset.StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) {
                continue;
            }
            String data = part.substring(headEnd + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            parts.put(name.group(1), data.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
