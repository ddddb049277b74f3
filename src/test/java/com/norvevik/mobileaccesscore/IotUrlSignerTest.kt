/*
 * Checks that IotUrlSigner builds the same presigned wss URL as the AWS SDK, for fixed session
 * credentials and a fixed instant. The test fills a GET request for /mqtt with the four X-Amz
 * query parameters. It then calls the protected computeSignature of AWS4Signer for the same date
 * stamps. The expected URL is the canonical query string, then the hex signature, then the
 * percent-encoded session token.
 */
package com.norvevik.mobileaccesscore

import com.amazonaws.DefaultRequest
import com.amazonaws.auth.AWS4Signer
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.http.HttpMethodName
import com.amazonaws.util.BinaryUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.URI

/** The broker ignores signatures: the AWS SDK's SigV4 signer (protected steps, so a subclass) checks the URL. */
class IotUrlSignerTest : AWS4Signer() {
    @Test
    fun urlIsSignedAsTheAwsSdkSigns() {
        val host = "abc123.iot.us-east-1.amazonaws.com"
        val keys = BasicSessionCredentials("AKID", "secret/key+", "to/ken+=")
        // The service and region set here go into the credential scope, and they must match the
        // scope in the X-Amz-Credential parameter below.
        setServiceName("iotdata")
        setRegionName("us-east-1")
        val r = DefaultRequest<Any>("iotdata")
        r.endpoint = URI("https://$host")
        r.resourcePath = "/mqtt"
        r.httpMethod = HttpMethodName.GET
        r.addHeader("Host", host)
        // IoT signs these four (no X-Amz-Expires); the session token comes after the signature
        mapOf("Algorithm" to ALGORITHM, "Credential" to "AKID/20231114/us-east-1/iotdata/aws4_request",
            "Date" to "20231114T221320Z", "SignedHeaders" to "host").forEach { r.addParameter("X-Amz-" + it.key, it.value) }
        // EMPTY_STRING_SHA256_HEX is the payload hash for a request that has no body, which is
        // what a GET to /mqtt has.
        val signed = computeSignature(r, "20231114", "20231114T221320Z", ALGORITHM, EMPTY_STRING_SHA256_HEX, keys)
        // The token "to/ken+=" is expected percent-encoded as to%2Fken%2B%3D and placed after the
        // signature, outside the signed query. The epoch millis passed to getSignedUrl match the
        // date stamps above, so both sides sign the same instant.
        assertEquals("wss://$host:443/mqtt?${getCanonicalizedQueryString(r)}&X-Amz-Signature=${BinaryUtils.toHex(signed.signature)}" +
            "&X-Amz-Security-Token=to%2Fken%2B%3D", IotUrlSigner("iotdata").getSignedUrl("$host:443", keys, 1_700_000_000_000L))
    }
}
