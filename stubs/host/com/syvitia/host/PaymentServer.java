// Stand-in for the publisher's payment servers: the item list (pay-fb.publisher.example/api/
// get_game_card.php) from the items put into it, and the gateway (pay.gateway.example/android/
// callback.php) that checks a purchase's signature and delivers each order once.
package com.syvitia.host;

import static com.syvitia.host.StandInServer.json;
import static com.syvitia.host.StandInServer.notFound;
import static com.syvitia.host.StandInServer.obj;

import com.syvitia.host.StandInServer.Reply;
import com.syvitia.host.StandInServer.Req;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

final class PaymentServer {
	private static final Pattern ORDER_ID = Pattern.compile("\"orderId\"\\s*:\\s*\"([^\"]+)\"");

	private final CgiServer m_accounts;
	/** The items of each game id, as the item list sends them. */
	private final Map<String, List<JSONObject>> m_items = new HashMap<String, List<JSONObject>>();
	/** The ids of the delivered orders. */
	private final Set<String> m_orders = new HashSet<String>();

	PaymentServer(CgiServer accounts) {
		m_accounts = accounts;
	}

	synchronized void putItem(String gameId, int id, String title, int point, int freePoint, String prices) {
		String usd = null;
		for (String price : prices.split("\\|")) {
			if (price.startsWith("USD:")) {
				usd = price.substring(4);
			}
		}
		List<JSONObject> items = m_items.computeIfAbsent(gameId, g -> new ArrayList<JSONObject>());
		// pc_credit_rate: IGG points per US dollar; the first item is the one selected.
		items.add(obj("pc_id", id, "pc_name", title, "pc_point", point, "pc_free_point", freePoint,
				"pc_type", 1, "pc_flag", freePoint > 0 ? 2 : 1, "pc_selected", items.isEmpty() ? "1" : "0",
				"pc_credit_rate", point / Double.parseDouble(usd),
				"pcc_price_cfg", prices, "pcc_memo", point + " + " + freePoint + " free", "pcc_price_usd", usd));
	}

	synchronized Reply items(Req r) {
		if (!r.path.equals("/api/get_game_card.php")) {
			return notFound(r);
		}
		if (!m_accounts.known(r.param("m_id"))) {
			return json(obj("errCode", 2, "error", "unknown m_id"));
		}
		return json(m_items.getOrDefault(r.param("g_id"), new ArrayList<JSONObject>()));
	}

	/**
	 * code 0: the order is delivered now; 1: it was delivered before; 2: the signature does not
	 * match the data; 4: the IGG id is unknown.
	 */
	synchronized Reply callback(Req r) {
		if (!r.path.equals("/android/callback.php")) {
			return notFound(r);
		}
		String data = r.param("signed_data");
		String signature = r.param("signature");
		if (!m_accounts.known(r.param("u_id"))) {
			return reply(4, "unknown u_id", "");
		}
		Matcher order = ORDER_ID.matcher(data);
		if (!signature.equals(sign(data)) || !order.find()) {
			return reply(2, "the signature does not match the data", "");
		}
		if (m_orders.contains(order.group(1))) {
			return reply(1, "the order was delivered before", order.group(1));
		}
		m_orders.add(order.group(1));
		return reply(0, "delivered", order.group(1));
	}

	/** Base64 of the SHA-256 digest of the purchase data, as the billing service signs it. */
	private static String sign(String data) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Reply reply(int code, String message, String orderId) {
		return json(obj("code", String.valueOf(code), "msg", message, "order_id", orderId));
	}
}
