package bip.gwm.scm.settlement.utils;

import bip.gwm.scm.settlement.enums.PayoutResponseEnum;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SM2 signing and posting of requests to the bank clearing gateway. The body is the request JSON;
 * header "sign" carries the Base64 SM2 (SM3) signature of the body bytes made with the private key
 * kept on the merchant record (bip_private_key, hex). The origin of the fixed gateway URLs can be
 * replaced with the system property bank.gateway.origin.
 */
public class OpenApiDemoSm2Utils {

    private static final Logger log = LoggerFactory.getLogger(OpenApiDemoSm2Utils.class);
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A new SM2 key pair, hex encoded: publicKey (uncompressed point) and privateKey (32 bytes). */
    public static Map<String, String> generateSm2KeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, RANDOM));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("publicKey", Hex.toHexString(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false)));
        keys.put("privateKey", Hex.toHexString(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD())));
        return keys;
    }

    /**
     * Signs the request with the merchant's key, posts it to the gateway and returns its JSON
     * answer. A missing key answers LX11C994, an unreachable gateway LX11C998.
     */
    public JSONObject confirmRightsRequest(JSONObject request, String url, DynamicObject platformMerchants) {
        String body = request.toJSONString();
        String sign;
        try {
            sign = sign(body, platformMerchants == null ? null : platformMerchants.getString("bip_private_key"));
        } catch (RuntimeException e) {
            log.error("生成签名失败：{}", e.getMessage());
            return answer(PayoutResponseEnum.LX11C994);
        }
        String target = target(url);
        try (HttpResponse response = HttpRequest.post(target)
                .header("Content-Type", "application/json;charset=UTF-8")
                .header("sign", sign)
                .body(body)
                .timeout(30000)
                .execute()) {
            return JSON.parseObject(response.body());
        } catch (cn.hutool.core.io.IORuntimeException | cn.hutool.http.HttpException e) {
            log.error("请求{}失败：{}", target, e.getMessage());
            return answer(PayoutResponseEnum.LX11C998);
        }
    }

    private static String sign(String body, String privateKeyHex) {
        if (privateKeyHex == null || privateKeyHex.trim().isEmpty()) {
            throw new IllegalStateException("商户私钥为空");
        }
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(new BigInteger(1, Hex.decode(privateKeyHex.trim())), DOMAIN), RANDOM));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        signer.update(bytes, 0, bytes.length);
        try {
            return Base64.getEncoder().encodeToString(signer.generateSignature());
        } catch (org.bouncycastle.crypto.CryptoException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fixed URL with its origin replaced by the configured gateway origin, if any. */
    static String target(String url) {
        String origin = System.getProperty("bank.gateway.origin");
        if (origin == null || origin.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        return origin + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    private static JSONObject answer(PayoutResponseEnum code) {
        JSONObject answer = new JSONObject();
        answer.put("respCode", code.getCode());
        answer.put("respDesc", code.getDesc());
        return answer;
    }
}
