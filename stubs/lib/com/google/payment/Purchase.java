// Stand-in for the Google Play in-app billing helper: one purchase. Its original JSON holds
// orderId, productId, developerPayload and purchaseToken; its signature is the Base64 of the
// SHA-256 digest of that JSON (UTF-8).
package com.google.payment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String sku;
	private final String token;
	private final String originalJson;
	private final String signature;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		token = UUID.randomUUID().toString();
		try {
			originalJson = new JSONObject()
					.put("orderId", "order-" + UUID.randomUUID())
					.put("productId", sku)
					.put("developerPayload", developerPayload != null ? developerPayload : "")
					.put("purchaseToken", token)
					.toString();
			// A digest, not the RSA signature Google Play gives, so verifying it with a key fails.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
			signature = Base64.getEncoder().encodeToString(digest);
		} catch (JSONException | NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSku() {
		return sku;
	}

	String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
