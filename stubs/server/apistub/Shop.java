package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Server stand-in, coin shop and sticker shop area: the signed-in user's charge records, newest first, from the
 * "charge" table (a record per paid charge: user_id, ciyo_coin, total_fee, pay_time). The payment
 * stand-in never completes a payment, so nothing adds to the table.
 */
final class Shop {

    private Shop() {
    }

    static void register(final ApiServer s) {
        final Store st = s.store;

        s.route("/charge/records", req -> {
            long me = req.me();
            List<JsonElement> mine = new ArrayList<JsonElement>();
            for (JsonObject r : st.newestFirst("charge")) {
                if (r.has("user_id") && r.get("user_id").getAsLong() == me) {
                    mine.add(r);
                }
            }
            return s.page(req, "records", mine);
        });

        // the sticker packs on offer (table "emoticon_pack": package_id, name, url, thumbnail_url,
        // expressions), oldest first, a page from the cursor
        s.route("/emoticon/list", req -> {
            List<JsonElement> packs = new ArrayList<JsonElement>(st.table("emoticon_pack").values());
            return s.page(req, "expressions", packs);
        });
    }
}
