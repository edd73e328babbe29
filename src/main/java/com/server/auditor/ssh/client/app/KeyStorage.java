package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import javax.crypto.SecretKey;

/**
 * The account's keys as EncryptionHelper keeps them; a missing key reads as null. The personal
 * key pair also answers as keyPairPublic / keyPairPrivate, and the sealed team key as
 * teamMemberEncryptionKey.
 */
public interface KeyStorage {

    ApiKey getApiKey();

    byte[] getPersonalPublicKey();

    void setPersonalPublicKey(byte[] key);

    byte[] getPersonalPrivateKey();

    void setPersonalPrivateKey(byte[] key);

    // The personal key, sealed with the personal key pair.
    byte[] getPersonalEncryptionKey();

    void setPersonalEncryptionKey(byte[] key);

    byte[] getKeyPairPublic();

    byte[] getKeyPairPrivate();

    // The private key sealed with the password, Base64.
    String getEncryptedPersonalPrivateKey();

    void setEncryptedPersonalPrivateKey(String key);

    // The team key, sealed between the team member public key and the personal private key.
    byte[] getEncryptedTeamKey();

    void setEncryptedTeamKey(byte[] key);

    byte[] getTeamMemberEncryptionKey();

    byte[] getTeamMemberPublicKey();

    void setTeamMemberPublicKey(byte[] key);

    void setEncryptionKey(SecretKey key);

    void setHmacKey(SecretKey key);

    boolean isEncryptionEnabled();

    boolean isTeamOwner();

    void setKeysReset(boolean reset);
}
