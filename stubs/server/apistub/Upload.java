package apistub;

import java.util.Base64;

/**
 * Server stand-in, upload (images, upload tokens) area. Paths are added in {@link #register} (see {@link ApiServer} for how).
 *
 * Records: "upload" {content_type, data (the file's bytes, Base64), user_id}. Each is served at
 * {@code /upload/file/<id>} with its own Content-Type, as the picture links of posts and comments name it.
 * "qiniu_token" {token, user_id, expires_at}: the picture store's upload tokens issued; "qiniu_file"
 * {key, bucket, hash, data (Base64), user_id}: the files uploaded to the picture store stand-in. The app
 * links them as http://&lt;bucket&gt;.qiniudn.com/&lt;key&gt;, so the bucket the token names starts with this
 * server's host and a path ({@link #QINIU_FILE_PATH}) and the files are served from here.
 */
final class Upload {

    /** Where the picture store stand-in takes uploads (the SDK's qiniu.uphost points here), and its bucket. */
    static final String QINIU_UP_PATH = "/qiniu/up";
    static final String QINIU_BUCKET = "erciyuan";
    /** Where the picture store stand-in serves its files: the path before "&lt;key&gt;" in the app's links. */
    static final String QINIU_FILE_PATH = "/qiniu/" + QINIU_BUCKET + ".qiniudn.com/";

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

        // the picture store's upload token (BaseManager.getQiNiuToken): the signed-in user gets a token for
        // the bucket, good for an hour; answers {"token", "bucket", "expires_at"}
        s.route("/upload/qiniu/token", req -> {
            long me = req.me();
            com.google.gson.JsonObject t = new com.google.gson.JsonObject();
            t.addProperty("token", "qn-" + java.util.UUID.randomUUID());
            t.addProperty("user_id", me);
            t.addProperty("expires_at", Store.now() + 3600);
            st.insert("qiniu_token", t);
            return ApiServer.obj("token", t.get("token").getAsString(), "bucket", bucket(s),
                    "expires_at", t.get("expires_at").getAsLong());
        });

        // the picture store's form upload (the qiniu SDK stand-in's IO.putFile posts here): fields "token",
        // "key" and "file"; a token the path above did not issue, or one past its time, is refused with
        // {"error"} as the store refuses; else the file's bytes are kept under the key and {"key","hash"} answered
        s.route(QINIU_UP_PATH, req -> {
            java.util.Map<String, byte[]> parts = multipart(req);
            String token = parts.containsKey("token") ? new String(parts.get("token"), java.nio.charset.StandardCharsets.UTF_8) : "";
            com.google.gson.JsonObject issued = null;
            for (com.google.gson.JsonObject t : st.table("qiniu_token").values()) {
                if (t.get("token").getAsString().equals(token) && t.get("expires_at").getAsLong() > Store.now()) {
                    issued = t;
                }
            }
            if (issued == null) {
                return ApiServer.obj("error", "invalid upload token");
            }
            byte[] file = parts.get("file");
            if (file == null) {
                return ApiServer.obj("error", "file is empty");
            }
            String key = parts.containsKey("key") ? new String(parts.get("key"), java.nio.charset.StandardCharsets.UTF_8) : null;
            String hash;
            try {
                hash = Base64.getUrlEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest(file));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            com.google.gson.JsonObject f = new com.google.gson.JsonObject();
            f.addProperty("key", key != null ? key : hash);
            f.addProperty("bucket", bucket(s));
            f.addProperty("hash", hash);
            f.addProperty("data", Base64.getEncoder().encodeToString(file));
            f.addProperty("user_id", issued.get("user_id").getAsLong());
            st.insert("qiniu_file", f);
            return ApiServer.obj("key", f.get("key").getAsString(), "hash", hash);
        });

        // the picture store's files, as the app links them (see QINIU_FILE_PATH)
        s.routePrefix(QINIU_FILE_PATH, req -> {
            String key = req.path.substring(QINIU_FILE_PATH.length());
            for (com.google.gson.JsonObject f : st.table("qiniu_file").values()) {
                if (f.get("key").getAsString().equals(key)) {
                    byte[] data = Base64.getDecoder().decode(f.get("data").getAsString());
                    String type;
                    try {
                        type = java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(data));
                    } catch (java.io.IOException e) {
                        type = null;
                    }
                    return new ApiServer.Raw(type != null ? type : "application/octet-stream", data);
                }
            }
            throw new ApiServer.ApiError(Store.ERR_NOT_FOUND, "no such file " + req.path);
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

    /** The bucket the tokens name: this server's host and port, then the path of QINIU_FILE_PATH. */
    static String bucket(ApiServer s) {
        return s.baseUrl().substring("http://".length()) + "/qiniu/" + QINIU_BUCKET;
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
