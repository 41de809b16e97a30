// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's API: this file is the stand-in's service-account grant at the token
// endpoint, which checks a JWT assertion (RS256) with the public key registered for its issuer.
package googlestub;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class JwtGrant {
    static final String TYPE = "urn:ietf:params:oauth:grant-type:jwt-bearer";
    private static final List<String> AUDIENCES = List.of("https://accounts.google.com/o/oauth2/token", "https://oauth2.googleapis.com/token");

    private JwtGrant() {
    }

    /** Gives an access token for an assertion from a known issuer, signed with its key, for Google's token URL, a scope, and now (at most an hour). */
    @SuppressWarnings("unchecked")
    static Object exchange(Map<String, PublicKey> issuers, String method, Map<String, String> form) {
        String[] parts = form.getOrDefault("assertion", "").split("\\.");
        if (!method.equals("POST") || parts.length != 3) throw refused("The assertion is not a signed JWT.");
        Map<String, Object> header, claims;
        try {
            header = (Map<String, Object>) Json.parse(new String(Base64.getUrlDecoder().decode(parts[0]), UTF_8));
            claims = (Map<String, Object>) Json.parse(new String(Base64.getUrlDecoder().decode(parts[1]), UTF_8));
        } catch (RuntimeException e) {
            throw refused("The assertion is not a signed JWT.");
        }
        PublicKey key = issuers.get(String.valueOf(claims.get("iss")));
        if (!"RS256".equals(header.get("alg")) || key == null) throw refused("Invalid issuer or algorithm: " + claims.get("iss") + ", " + header.get("alg") + ".");
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(key);
            s.update((parts[0] + "." + parts[1]).getBytes(UTF_8));
            if (!s.verify(Base64.getUrlDecoder().decode(parts[2]))) throw refused("Invalid JWT Signature.");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw refused("Invalid JWT Signature.");
        }
        long now = Instant.now().getEpochSecond();
        if (!AUDIENCES.contains(claims.get("aud"))) throw refused("Invalid JWT audience: " + claims.get("aud") + ".");
        if (GoogleStubServer.text(claims.get("scope"), "scope") == null) throw refused("Invalid OAuth scope or ID token audience provided.");
        if (!(claims.get("iat") instanceof Long iat) || !(claims.get("exp") instanceof Long exp) || iat > now + 60 || exp <= now || exp - iat > 3600)
            throw refused("Invalid JWT: Token must be a short-lived token (60 minutes) and in a reasonable timeframe.");
        // Unlike Google, the token is neither remembered nor tied to the scope, so later calls
        // accept it just as they accept any non-blank Bearer token.
        return Json.obj("access_token", "ya29." + GoogleStubServer.randomId(24), "expires_in", 3600, "token_type", "Bearer");
    }

    private static GoogleStubServer.ApiError refused(String why) {
        return new GoogleStubServer.ApiError(400, Json.obj("error", "invalid_grant", "error_description", why));
    }

    /** The public key of the file: an X.509 certificate (PEM or DER), or a PEM PUBLIC KEY. */
    static PublicKey load(Path file) throws Exception {
        String text = new String(Files.readAllBytes(file), UTF_8);
        if (!text.contains("-----BEGIN PUBLIC KEY-----"))
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Files.readAllBytes(file))).getPublicKey();
        String body = text.substring(text.indexOf("-----", text.indexOf("-----BEGIN") + 10) + 5, text.indexOf("-----END"));
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(body.trim())));
    }
}
