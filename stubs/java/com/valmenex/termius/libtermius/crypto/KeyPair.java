package com.valmenex.termius.libtermius.crypto;

/**
 * Stand-in for the terminal library's native crypto (see Crypto): an X25519 key pair, 32 bytes
 * each. A pair may also join one party's public key with another's private key, which is how a
 * team member opens what the team owner sealed for them.
 */
public class KeyPair {

    private final byte[] publicKey;
    private final byte[] privateKey;

    public KeyPair(byte[] publicKey, byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }
}
