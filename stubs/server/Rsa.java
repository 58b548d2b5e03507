/*
 * 服务端替身(stand-in)：密码加密用的RSA密钥对，不是原服务器的密钥。替身启动时生成，
 * 未设置nmaf.rsaPublicKey时把公钥(X.509 DER的Base64)设进去，应用的RSAUtil每次加密时读它；
 * decrypt解开RSAUtil加密的密码(RSA/ECB/PKCS1Padding，Base64)。
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;

final class Rsa {

    private static KeyPair keys;

    private Rsa() {
    }

    /** 生成密钥对(每个JVM一次)，未设置公钥时设为本替身的公钥 */
    static synchronized void start() {
        if (keys != null) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        if (System.getProperty("nmaf.rsaPublicKey") == null) {
            System.setProperty("nmaf.rsaPublicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        }
    }

    /** 解开RSAUtil.getRsaStr的结果；不是本替身公钥加密的(或为空)时返回null */
    static String decrypt(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
