/*
 * Generates a 2048-bit RSA key pair from a new SecureRandom and Base64-encodes the public and
 * private keys into local strings. The method returns nothing and only prints the stack trace if
 * RSA is not available.
 */
package com.vellalia.comico.utils;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

public class KeyPairUtil {

    public static void getKeyPair() {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            keyPairGenerator.initialize(2048, new SecureRandom());
            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            PublicKey publicKey = keyPair.getPublic();
            PrivateKey privateKey = keyPair.getPrivate();
            // Base64.DEFAULT inserts line breaks every 76 characters and ends with a newline, so
            // the encoded strings span several lines.
            String publicKeyString = Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT);
            //since the public/private keys are bytes, we need to encode them into base64.
            String privateKeyString = Base64.encodeToString(privateKey.getEncoded(), Base64.DEFAULT);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
