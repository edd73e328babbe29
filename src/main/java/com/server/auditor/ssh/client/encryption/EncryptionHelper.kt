/*
 * Sets up and uses the account's end-to-end encryption keys on top of the native crypto library.
 * generateEncryption and reGenerateEncryption run on a private one-thread coroutine scope. They
 * derive the local encryption and HMAC keys from the master password and build a password
 * CryptoSystem. They then obtain a personal key pair and encrypted bulk key, either by parsing the
 * server's set or by generating and posting a new one, and for team users they parse, create or
 * pull the team key. The results land in termiusKeyStorage, which the personal and team-member
 * encrypt and decrypt methods read back, and statusMessage is updated before each step so a
 * failure reports the last step reached.
 */
package com.server.auditor.ssh.client.encryption

import android.util.Base64
import com.valmenex.termius.libtermius.crypto.Crypto
import com.valmenex.termius.libtermius.crypto.CryptoSystem
import com.valmenex.termius.libtermius.crypto.KeyPair
import com.valmenex.termius.libtermius.crypto.Utils
import com.valmenex.terminal.utils.logging.CrashReporter
import com.server.auditor.ssh.client.app.KeyStorage
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.encryption.callbacks.KeyStoredCallback
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import java.util.concurrent.Executors
import javax.crypto.SecretKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The constructor parameters default to the shared storage singleton, a fresh API helper and the
 * library-backed key generator, so callers can pass their own instances in place of any of them.
 * Property initializers run in declaration order, so the worker thread is created before the
 * crypto check in statusMessage's initializer can abort construction.
 */
class EncryptionHelper(
    val termiusKeyStorage: KeyStorage = TermiusStorage.getInstance(),
    private val encryptionApiHelper: EncryptionApiHelper = EncryptionApiHelper(),
    private val encryptionKeyGen: EncryptionKeyGen = DefaultEncryptionKeyGen()
) {
    /**
     * Because this is a SupervisorJob, a failing launched block does not cancel the scope or the
     * blocks launched after it.
     */
    private val job = SupervisorJob()
    /**
     * The pool has exactly one thread, so blocks launched by generateEncryption and
     * reGenerateEncryption run one at a time in launch order and do not overlap while writing
     * statusMessage or the key storage.
     */
    private val scope = CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher() + job)

    /**
     * This is written only by encryptWithTeamMemberKey and decryptWithTeamMemberKey, and holds the
     * native error code of the last team-member operation, with 0 meaning success. Callers read it
     * after a null result to learn why the operation failed.
     */
    var lastError: Int = 0
        private set
    /**
     * The also block runs Crypto.Init() once per instance while the object is being built, and a
     * false result throws IllegalStateException out of the constructor. Each step overwrites this
     * text, and error callbacks embed it as "Error at the step <message>".
     */
    private var statusMessage: String = "General initialization.".also {
        if (!Crypto.Init()) {
            throw IllegalStateException("Unable to init crypto system.")
        }
    }

    /**
     * Fetches the team key as an ordinary team member and returns true only when it is a version-4
     * ciphertext that the member system opens with no error. Storing encryptedTeamKey and
     * teamMemberPublicKey is what lets encryptWithTeamMemberKey and decryptWithTeamMemberKey work
     * afterwards. A 404 only updates statusMessage, and every other outcome returns false without
     * storing anything.
     */
    private fun pullTeamMemberKey(): Boolean {
        statusMessage = "Pulling team member encryption key."
        val getTeamKeyResponse = encryptionApiHelper.teamKey
        if (getTeamKeyResponse is SuccessResponse &&
            getTeamKeyResponse.data?.encryptedKey?.isNotEmpty() == true
        ) {
            val personalPrivateKey = termiusKeyStorage.personalPrivateKey
            // The !! holds because the if condition already checked that data and encryptedKey are
            // non-null.
            val encryptionKey = BASE64.decode(getTeamKeyResponse.data!!.encryptedKey)
            val version = Utils.getVersionFromCiphertext(encryptionKey)
            // Only version 4 is accepted. Any other version returns false without changing
            // statusMessage, so the last message remains "Pulling team member encryption key."
            if (version != 4) {
                return false
            } else {
                // The public key comes from the encryptedWith field of the response, and it is
                // this key that is stored as teamMemberPublicKey.
                val publicKey = BASE64.decode(getTeamKeyResponse.data!!.encryptedWith.publicKey)
                val memberSystems =
                    Crypto.Systems.ForMember(publicKey, personalPrivateKey, encryptionKey)
                // This local value is separate from the class's lastError property and does not
                // update it. The member system is disposed by the same call.
                val lastError = memberSystems.lastErrorAndDispose
                if (lastError != 0) {
                    statusMessage = "Team member decryption error $lastError"
                    return false
                }
                AnalyticsTracker.getInstance().trackTeamMemberKeyPulled()
                termiusKeyStorage.encryptedTeamKey = encryptionKey
                termiusKeyStorage.teamMemberPublicKey = publicKey
                return true
            }
        } else if (getTeamKeyResponse is ErrorResponse && getTeamKeyResponse.code == 404) {
            statusMessage = "Team member key is not exist."
        }

        return false
    }

    /**
     * Runs asynchronously on the scope and rebuilds local key material for an existing account. It
     * uses the stored key pair when both halves exist, otherwise it parses apiKey.personalKeySet,
     * and otherwise it generates and posts a new pair. It then stores the private key encrypted
     * with the password hash, followed by the derived encryption and HMAC keys. Unlike
     * generateEncryption, both callbacks are invoked on the scope's worker thread rather than
     * through Dispatchers.Main.
     */
    fun reGenerateEncryption(
        apiKey: ApiKey,
        masterPassword: String,
        onKeyStoredCallback: KeyStoredCallback,
        errorCallback: ErrorCallback
    ) {
        // The API helper must have the key before any of its requests run, so it is set
        // synchronously before launch.
        encryptionApiHelper.apiKey = apiKey

        scope.launch {
            val salt = BASE64.decode(apiKey.base64Salt)
            // The password hash salt is the decoded main salt followed by the decoded HMAC salt.
            // For example, 16 bytes plus 16 bytes gives a 32-byte salt.
            val hashSalt = salt + BASE64.decode(apiKey.base64HMacSalt)

            statusMessage = "Init legacy encryption"
            // This is declared outside try so that the catch block can dispose it when a later
            // step throws.
            var passwordHash: CryptoSystem? = null
            try {
                val (encryptionKey, hmacKey) = deriveKeys(apiKey, masterPassword)

                statusMessage = "Init pw hash"
                passwordHash = Crypto.Systems.FromPassword(
                    masterPassword.toByteArray(),
                    hashSalt
                )

                if (passwordHash.lastError != 0) {
                    statusMessage = "Pw hash error ${passwordHash.lastError}"
                    throw RuntimeException("Create master password CryptoSystem.")
                }

                var publicKey = termiusKeyStorage.keyPairPublic
                var privateKey = termiusKeyStorage.keyPairPrivate
                if (privateKey == null || publicKey == null) {
                    var parseSuccess = false
                    // If both parsing and generating fail, publicKey and privateKey remain null.
                    // The encrypt-private-key block below is then skipped, but the derived keys
                    // are still stored and onKeyStored still runs.
                    if (apiKey.personalKeySet != null) {
                        parseSuccess = parsePersonalKeySet(passwordHash, apiKey.personalKeySet!!)
                        if (parseSuccess) {
                            publicKey = termiusKeyStorage.keyPairPublic
                            privateKey = termiusKeyStorage.keyPairPrivate
                        }
                    }

                    statusMessage = "Init new key pair"
                    if (!parseSuccess) {
                        parseSuccess = generatePersonalKeyPair(passwordHash)
                        if (parseSuccess) {
                            publicKey = termiusKeyStorage.keyPairPublic
                            privateKey = termiusKeyStorage.keyPairPrivate
                        }
                    }
                }

                statusMessage = "Encrypt private key"
                if (publicKey != null && privateKey != null) {
                    // The private key is encrypted with the password-derived system and stored as
                    // a Base64 string.
                    val cipherFromPrivateKey = passwordHash.encrypt(KeyPair(publicKey, privateKey).privateKey)

                    val legacyCipherString = BASE64.encode(cipherFromPrivateKey)

                    termiusKeyStorage.encryptedPersonalPrivateKey = legacyCipherString
                }

                // The password system is disposed only after every step that uses it has finished,
                // since parsePersonalKeySet and postPersonalKeySet use it without disposing it.
                passwordHash.dispose()

                termiusKeyStorage.setEncryptionKey(encryptionKey)
                termiusKeyStorage.setHmacKey(hmacKey)

                onKeyStoredCallback.onKeyStored()
            } catch (e: Throwable) {
                Timber.e(e)
                CrashReporter.reportException(e)
                passwordHash?.dispose()
                errorCallback.onError("Error at the step $statusMessage")
            }
        }
    }

    /**
     * Returns the encryption key and HMAC key, derived from the same password but with different
     * salts. The Base64 salt strings are passed to KeyDeriver as they are, without decoding.
     */
    private fun deriveKeys(apiKey: ApiKey, masterPassword: String): Pair<SecretKey, SecretKey> {
        val keyDeriver = KeyDeriver()
        val encryptionKey = keyDeriver.deriveEncryptionKey(masterPassword, apiKey.base64Salt)
        val hmacKey = keyDeriver.deriveHmacKey(masterPassword, apiKey.base64HMacSalt)
        return Pair(encryptionKey, hmacKey)
    }

    /**
     * Runs asynchronously on the scope and sets up encryption after login or registration. The
     * personal key set is generated when the server's set is absent or any of its three fields is
     * empty; otherwise it is parsed. A bulk-account request decides team handling: an owner parses
     * the team key or creates it on a 404, and a member pulls it. The keys are stored and
     * onKeyStored runs on the main thread only when the personal key is valid and, for an owner,
     * the team key is also valid.
     */
    fun generateEncryption(
        apiKey: ApiKey,
        masterPassword: String,
        onKeyStoredCallback: KeyStoredCallback,
        errorCallback: ErrorCallback
    ) {
        encryptionApiHelper.apiKey = apiKey

        scope.launch {
            val salt = BASE64.decode(apiKey.base64Salt)
            val hashSalt = salt + BASE64.decode(apiKey.base64HMacSalt)

            statusMessage = "Init legacy encryption"
            var passwordHash: CryptoSystem? = null
            try {
                val (encryptionKey, hmacKey) = deriveKeys(apiKey, masterPassword)

                statusMessage = "Init pw hash"
                passwordHash = Crypto.Systems.FromPassword(
                    masterPassword.toByteArray(),
                    hashSalt
                )
                if (passwordHash.lastError != 0) {
                    statusMessage = "Pw hash error ${passwordHash.lastError}"
                    throw RuntimeException("Create master password CryptoSystem.")
                }

                var personalKeyValid: Boolean

                // If personal key not exists
                if (apiKey.personalKeySet == null ||
                    apiKey.personalKeySet!!.encryptedPrivateKey.isEmpty() ||
                    apiKey.personalKeySet!!.publicKey.isEmpty() ||
                    apiKey.personalKeySet!!.encryptedPersonalKey.isEmpty()
                ) {
                    statusMessage = "Init new key pair"
                    AnalyticsTracker.getInstance().trackKeyPairCreated()
                    // generatePersonalKeyPair may still end up parsing the server's set if the
                    // post is rejected with 400.
                    personalKeyValid = generatePersonalKeyPair(passwordHash)
                } else {
                    statusMessage = "Parse existing key pair"
                    personalKeyValid = parsePersonalKeySet(
                        passwordHash,
                        apiKey.personalKeySet!!
                    )
                }

                statusMessage = "Checking is in team"
                // Request bulk
                val bulkAccountResponse = encryptionApiHelper.bulkAccount
                val isInTeam: Boolean = bulkAccountResponse.team != null
                statusMessage = "Requesting team info"
                val isOwner: Boolean = bulkAccountResponse.team != null && bulkAccountResponse.team!!.isOwner
                // The starting value is true only when there is no team. For an owner it starts
                // false and becomes true only through parseTeamKey or generateTeamKey.
                var teamKeyValid = !isInTeam

                // Team key work is skipped when the personal key is invalid, because parseTeamKey
                // and generateTeamKey both need the stored personal key pair.
                if (personalKeyValid && isOwner) {
                    statusMessage = "Requesting team encryption key"
                    val getTeamKeyResponse = encryptionApiHelper.teamKey
                    if (getTeamKeyResponse is SuccessResponse &&
                        getTeamKeyResponse.data?.encryptedKey?.isNotEmpty() == true
                    ) {
                        teamKeyValid = parseTeamKey(getTeamKeyResponse.data!!)
                    } else if (getTeamKeyResponse is ErrorResponse && getTeamKeyResponse.code == 404) {
                        teamKeyValid = generateTeamKey(apiKey.username)
                    } else {
                        statusMessage = "Team encryption key response code ${getTeamKeyResponse.code}"
                        teamKeyValid = false
                    }
                } else if (personalKeyValid && isInTeam) {
                    // The result is not checked, so a member whose team key cannot be pulled still
                    // gets the keys stored below. For example, with personalKeyValid true and
                    // isOwner false, the condition further down is true no matter what this
                    // returns.
                    pullTeamMemberKey()
                }

                passwordHash.dispose()

                // If all keys valid we store encryption and hmac key
                if (personalKeyValid && (!isOwner || teamKeyValid)) {
                    termiusKeyStorage.setEncryptionKey(encryptionKey)
                    termiusKeyStorage.setHmacKey(hmacKey)
                    withContext(Dispatchers.Main) {
                        onKeyStoredCallback.onKeyStored()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        errorCallback.onError("Error at the step $statusMessage.")
                    }
                }
            } catch (e: Throwable) {
                Timber.e(e)
                CrashReporter.reportException(e)
                passwordHash?.dispose()
                withContext(Dispatchers.Main) {
                    errorCallback.onError("Error at the step $statusMessage.")
                }
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread and repairs missing key state from storage and the
     * server. If there is no stored apiKey it does nothing. If the personal key pair is missing
     * while encryption is enabled, it flags a keys reset. An owner with no stored team key parses
     * it or creates it on a 404, and a member with no or empty team key pulls it.
     */
    fun checkEncryptionState() {
        try {
            val apiKey = termiusKeyStorage.apiKey ?: return
            encryptionApiHelper.apiKey = apiKey

            val isEncryptionEnabled = termiusKeyStorage.isEncryptionEnabled
            val isTeamOwner = termiusKeyStorage.isTeamOwner

            val personalPublicKey = termiusKeyStorage.keyPairPublic
            val personalPrivateKey = termiusKeyStorage.keyPairPrivate
            if (personalPrivateKey == null || personalPublicKey == null) {
                if (isEncryptionEnabled) {
                    // We have a situation where we need to regenerate our encryption key.
                    termiusKeyStorage.setKeysReset(true)
                }
                return
            }

            if (isTeamOwner) {
                if (termiusKeyStorage.encryptedTeamKey == null) {
                    // We need to request a team key.
                    val teamKeyResponse = encryptionApiHelper.teamKey
                    if (teamKeyResponse is SuccessResponse &&
                        teamKeyResponse.data?.encryptedKey?.isNotEmpty() == true
                    ) {
                        // A failed decryption is thrown so that it reaches the generic catch below
                        // and gets reported, instead of being silently ignored.
                        if (!parseTeamKey(teamKeyResponse.data!!)) {
                            throw IllegalStateException("Couldn't decrypt the team encryption key.")
                        }
                    } else if (teamKeyResponse is ErrorResponse &&
                        teamKeyResponse.code == 404
                    ) {
                        // The result of generateTeamKey is ignored here, so a failure leaves
                        // encryptedTeamKey null and the next call tries again.
                        generateTeamKey(apiKey.username)
                    } else {
                        Timber.e("Response code on get team encryption key: ${teamKeyResponse.code}")
                    }
                }
            } else if (isEncryptionEnabled &&
                termiusKeyStorage.encryptedTeamKey.let { it == null || it.isEmpty() }
            ) {
                pullTeamMemberKey()
            }
        } catch (e: UnauthorizedException) {
            termiusKeyStorage.setKeysReset(true)
        } catch (e: Exception) {
            CrashReporter.reportException(e)
        }
    }

    /**
     * Encrypts with the personal member system and returns null on any missing key or native
     * error. The stored personalEncryptionKey is the bulk key still encrypted to the personal key
     * pair, as saved by parsePersonalKeySet and postPersonalKeySet, and it is passed to ForMember
     * in that form.
     */
    fun encryptPersonal(message: ByteArray): ByteArray? {
        val personalPublicKey = termiusKeyStorage.personalPublicKey
        val personalPrivateKey = termiusKeyStorage.personalPrivateKey
        val personalEncryptionKey = termiusKeyStorage.personalEncryptionKey
        if (personalPublicKey != null && personalPrivateKey != null && personalEncryptionKey != null) {
            val memberSystem = Crypto.Systems.ForMember(
                KeyPair(personalPublicKey, personalPrivateKey), personalEncryptionKey
            )
            // A system that fails at construction is disposed here explicitly, because the
            // lastErrorAndDispose path below is never reached.
            if (memberSystem.lastError != 0) {
                Timber.e("Encryption: Personal crypto system init error ${memberSystem.lastError}")
                memberSystem.dispose()
                return null
            }
            val encryptedMessage = memberSystem.encrypt(message)
            val encryptError = memberSystem.lastErrorAndDispose
            if (encryptError != 0) {
                Timber.e("Encryption: Personal crypto system encrypt error $encryptError")
                return null
            }
            return encryptedMessage
        } else {
            // Each missing value is logged separately, so more than one line can be logged for a
            // single call.
            if (personalPublicKey == null) {
                Timber.e("Encryption: Personal public key is empty")
            }
            if (personalPrivateKey == null) {
                Timber.e("Encryption: Personal private key is empty")
            }
            if (personalEncryptionKey == null) {
                Timber.e("Encryption: Personal encryption key is empty")
            }
            return null
        }
    }

    /**
     * There is no null check on the stored keys, so this relies on pullTeamMemberKey, parseTeamKey
     * or generateTeamKey having stored them. The error code is kept in the lastError property for
     * the caller to read.
     */
    fun encryptWithTeamMemberKey(message: ByteArray): ByteArray? {
        val memberSystem = Crypto.Systems.ForMember(
            KeyPair(
                termiusKeyStorage.teamMemberPublicKey,
                termiusKeyStorage.personalPrivateKey
            ),
            termiusKeyStorage.teamMemberEncryptionKey
        )
        val cipherText = memberSystem.encrypt(message)
        lastError = memberSystem.lastErrorAndDispose
        // A null ciphertext with a zero error code still yields null.
        return if (lastError != 0 || cipherText == null) {
            null
        } else {
            cipherText
        }
    }

    /**
     * This mirrors encryptWithTeamMemberKey with decrypt in place of encrypt, and it also records
     * the native error code in lastError.
     */
    fun decryptWithTeamMemberKey(cipher: ByteArray): ByteArray? {
        val memberSystem = Crypto.Systems.ForMember(
            KeyPair(
                termiusKeyStorage.teamMemberPublicKey,
                termiusKeyStorage.personalPrivateKey
            ),
            termiusKeyStorage.teamMemberEncryptionKey
        )
        val plainText = memberSystem.decrypt(cipher)
        lastError = memberSystem.lastErrorAndDispose
        return if (lastError != 0 || plainText == null) {
            null
        } else {
            plainText
        }
    }

    /**
     * This mirrors encryptPersonal, with the same three required stored values and the same
     * separate disposal when construction fails.
     */
    fun decryptPersonal(cipher: ByteArray): ByteArray? {
        val personalPublicKey = termiusKeyStorage.personalPublicKey
        val personalPrivateKey = termiusKeyStorage.personalPrivateKey
        val personalEncryptionKey = termiusKeyStorage.personalEncryptionKey
        if (personalPublicKey != null && personalPrivateKey != null && personalEncryptionKey != null) {
            val memberSystem = Crypto.Systems.ForMember(
                KeyPair(personalPublicKey, personalPrivateKey), personalEncryptionKey
            )
            if (memberSystem.lastError != 0) {
                Timber.e("Decryption: Personal crypto system init error ${memberSystem.lastError}")
                memberSystem.dispose()
                return null
            }
            val decryptedMessage = memberSystem.decrypt(cipher)
            val decryptError = memberSystem.lastErrorAndDispose
            if (decryptError != 0) {
                Timber.e("Decryption: Personal crypto system decrypt error $decryptError")
                return null
            }
            return decryptedMessage
        } else {
            if (personalPublicKey == null) {
                Timber.e("Decryption: Personal public key is empty")
            }
            if (personalPrivateKey == null) {
                Timber.e("Decryption: Personal private key is empty")
            }
            if (personalEncryptionKey == null) {
                Timber.e("Decryption: Personal encryption key is empty")
            }
            return null
        }
    }

    /**
     * This is a header check only and does not attempt any decryption. For example, [4, 1, 0]
     * passes, while [4, 1] fails because of its length and [4, 2, 0] fails on its type byte.
     */
    fun isValidCiphertext(message: ByteArray): Boolean {
        // if ciphertext length less 3 it is not ciphertext
        // first byte is 4 (version of algorithm for encryption)
        // second byte is 1 (type of ciphertext)
        return message.size > 2 && message[0] == 4.toByte() && message[1] == 1.toByte()
    }

    /**
     * Checks a server personal key set against the password and, on success, stores it. The
     * private key is decrypted with the password system. The encrypted bulk key is then decrypted
     * with the rebuilt key pair only to prove the pair is right, and that plaintext is discarded.
     * passwordHash is not disposed here because the caller owns it.
     */
    private fun parsePersonalKeySet(
        passwordHash: CryptoSystem,
        personalKeySet: EncryptedPersonalKeySet
    ): Boolean {
        statusMessage = "Decrypting personal private key."
        val encryptedPrivateKey = BASE64.decode(personalKeySet.encryptedPrivateKey)
        val textVersion = Utils.getVersionFromCiphertext(encryptedPrivateKey)
        // A version other than 4 is rejected before any decryption is attempted.
        if (textVersion != 4) {
            statusMessage = "Personal private key version != 4."
            Timber.e("Personal private key version != 4.")
            return false
        }
        // Decrypt bulk private key with personal password
        val privateKey = passwordHash.decrypt(encryptedPrivateKey)
        if (passwordHash.lastError != 0) {
            statusMessage = "Private key decrypt error ${passwordHash.lastError}"
            return false
        }
        statusMessage = "Decrypting personal encryption key."
        val keyPair = KeyPair(
            BASE64.decode(personalKeySet.publicKey),
            privateKey
        )
        val keyPairSystem = Crypto.Systems.FromKeyPair(keyPair)
        val encryptionKey = BASE64.decode(personalKeySet.encryptedPersonalKey)
        val decryptedMessage = keyPairSystem.decrypt(encryptionKey)
        val lastError = keyPairSystem.lastErrorAndDispose
        if (lastError != 0 || decryptedMessage == null) {
            statusMessage = "Encryption key decrypt error $lastError"
            return false
        }

        // What is stored is the still-encrypted bulk key, the form that encryptPersonal and
        // decryptPersonal pass to ForMember.
        termiusKeyStorage.personalEncryptionKey = encryptionKey
        termiusKeyStorage.personalPublicKey = keyPair.publicKey
        termiusKeyStorage.personalPrivateKey = keyPair.privateKey
        return true
    }

    /**
     * Creates a random team key, encrypts it to the owner's personal key pair and posts it. On
     * success the local ciphertext is stored, with the owner's own public key as
     * teamMemberPublicKey. It returns false if the personal pair is missing, if encryption fails,
     * or if the post fails and no server key can be parsed.
     */
    private fun generateTeamKey(username: String): Boolean {
        statusMessage = "Init new team encryption key."
        val teamKey = encryptionKeyGen.generateEncryptionKey()
        val personalPublicKey: ByteArray? = termiusKeyStorage.personalPublicKey
        val personalPrivateKey: ByteArray? = termiusKeyStorage.personalPrivateKey
        if (personalPublicKey == null || personalPrivateKey == null) {
            return false
        }
        val personalCryptoSystem = Crypto.Systems.FromKeyPair(
            KeyPair(personalPublicKey, personalPrivateKey)
        )
        val personalEncryptedTeamKey = personalCryptoSystem.encrypt(teamKey)
        val lastError = personalCryptoSystem.lastErrorAndDispose

        if (lastError == 0 && personalEncryptedTeamKey != null) {
            val base64EncodedTeamKey = BASE64.encode(personalEncryptedTeamKey)
            statusMessage = "Posting new team encryption key."
            when (
                val teamKeyResponse = encryptionApiHelper.postTeamKey(
                    NewEncryptedEncryptionKey(username, base64EncodedTeamKey)
                )
            ) {
                is ErrorResponse -> {
                    // If the post fails, the result counts as success only if a team key can now
                    // be fetched from the server. The fetched server key is what gets stored.
                    val serverTeamKeyResponse = encryptionApiHelper.teamKey
                    // A null or error response here means the team key could be neither posted nor
                    // fetched.
                    if (serverTeamKeyResponse !is SuccessResponse || serverTeamKeyResponse.data == null) {
                        return false
                    }
                    return parseTeamKey(serverTeamKeyResponse.data!!)
                }
                is SuccessResponse -> {
                    AnalyticsTracker.getInstance().trackTeamKeyCreated()
                    termiusKeyStorage.encryptedTeamKey = personalEncryptedTeamKey
                    termiusKeyStorage.teamMemberPublicKey = personalPublicKey
                }
            }
            return true
        }
        statusMessage = "Team key encrypt error $lastError."
        return false
    }

    /**
     * Checks that the owner's personal key pair opens the server's team key, then stores the
     * encrypted bytes. The owner's own public key becomes teamMemberPublicKey, so the team-member
     * methods then use the owner's key pair. On failure nothing is stored and false is returned.
     */
    private fun parseTeamKey(encryptedTeamKey: EncryptedEncryptionKey): Boolean {
        statusMessage = "Parse existing team encryption key."
        val personalPublicKey: ByteArray? = termiusKeyStorage.personalPublicKey
        val personalPrivateKey: ByteArray? = termiusKeyStorage.personalPrivateKey
        if (personalPublicKey == null || personalPrivateKey == null) {
            return false
        }

        val encryptedBytes = BASE64.decode(encryptedTeamKey.encryptedKey)
        val ownerCryptoSystems = Crypto.Systems.FromKeyPair(
            KeyPair(personalPublicKey, personalPrivateKey)
        )
        val teamKey = ownerCryptoSystems.decrypt(encryptedBytes)
        // The error code is read with lastError rather than lastErrorAndDispose, so disposal
        // happens only on the success path below.
        val lastError = ownerCryptoSystems.lastError

        if (lastError != 0 || teamKey == null) {
            statusMessage = "Team key decrypt error $lastError"
            return false
        }
        ownerCryptoSystems.dispose()
        // The ciphertext is stored rather than the decrypted teamKey, which is used only to prove
        // that decryption works.
        termiusKeyStorage.encryptedTeamKey = encryptedBytes
        termiusKeyStorage.teamMemberPublicKey = personalPublicKey

        return true
    }

    /**
     * Generates a new key pair and a random bulk key, then delegates to postPersonalKeySet.
     * Whether the result is stored depends on how the server answers the post.
     */
    private fun generatePersonalKeyPair(passwordHash: CryptoSystem): Boolean {
        val keyPair: KeyPair = encryptionKeyGen.generateKeyPair()
        val bulkKey: ByteArray = encryptionKeyGen.generateEncryptionKey()

        return postPersonalKeySet(passwordHash, bulkKey, keyPair)
    }

    /**
     * Encrypts the bulk key to the key pair and the private key with the password system, then
     * posts all three as Base64. A 400 answer means the server keeps its existing set, which is
     * then fetched and parsed with this password, and the newly generated keys are discarded. Only
     * a success response stores the new keys, and any other response returns false.
     */
    private fun postPersonalKeySet(
        passwordHash: CryptoSystem,
        bulkKey: ByteArray,
        keyPair: KeyPair
    ): Boolean {
        statusMessage = "Encrypt personal encryption key."
        val bulkPublicKeySystem = Crypto.Systems.FromKeyPair(keyPair)
        val cipherFromBulkKey = bulkPublicKeySystem.encrypt(bulkKey)
        val lastErrorBulkPublicKey = bulkPublicKeySystem.lastErrorAndDispose
        if (lastErrorBulkPublicKey != 0 || cipherFromBulkKey == null) {
            statusMessage = "Personal key encrypt error $lastErrorBulkPublicKey"
            Timber.e(statusMessage)
            return false
        }

        statusMessage = "Encrypt personal private key."
        val cipherFromPrivateKey = passwordHash.encrypt(keyPair.privateKey)
        // passwordHash is read with lastError and not disposed, because the calling method
        // disposes it after all steps are done.
        val lastError = passwordHash.lastError
        if (lastError != 0 || cipherFromPrivateKey == null) {
            statusMessage = "Private key encrypt error $lastError"
            Timber.e(statusMessage)
            return false
        }

        statusMessage = "Post personal key set."
        val ecnryptedPrivateKey = BASE64.encode(cipherFromPrivateKey)
        val publicKey = BASE64.encode(keyPair.publicKey)
        val ecnryptedPersonalKey = BASE64.encode(cipherFromBulkKey)
        val newPersonalKeySet = EncryptedPersonalKeySet(
            encryptedPrivateKey = ecnryptedPrivateKey,
            encryptedPersonalKey = ecnryptedPersonalKey,
            publicKey = publicKey
        )
        val setKeysResponse = encryptionApiHelper.postPersonalKeySet(
            newPersonalKeySet
        )

        val validKeys: Boolean =
            if (setKeysResponse is ErrorResponse && setKeysResponse.code == 400) {
                val keysResponse = encryptionApiHelper.personalKeySet
                if (keysResponse is SuccessResponse && keysResponse.data != null) {
                    parsePersonalKeySet(passwordHash, keysResponse.data!!)
                } else {
                    false
                }
            } else if (setKeysResponse is SuccessResponse<*>) {
                // The encrypted bulk key is stored, matching what parsePersonalKeySet stores.
                termiusKeyStorage.personalEncryptionKey = cipherFromBulkKey
                termiusKeyStorage.personalPrivateKey = keyPair.privateKey
                termiusKeyStorage.personalPublicKey = keyPair.publicKey
                true
            } else {
                false
            }

        return validKeys
    }

    /**
     * generateEncryption calls this on the main thread, while reGenerateEncryption calls it on the
     * worker thread.
     */
    interface ErrorCallback {
        /**
         * Invoke when end with error
         */
        fun onError(errorMessage: String)
    }

    /**
     * This is the default key generator, backed by the native library's Utils. Another
     * EncryptionKeyGen can be passed to the constructor in its place.
     */
    class DefaultEncryptionKeyGen : EncryptionKeyGen {
        override fun generateKeyPair(): KeyPair = Utils.generateKeyPair()
        override fun generateEncryptionKey(): ByteArray = Utils.generateEncryptionKey()
    }

    /**
     * Calls such as BASE64.decode in this class go through this companion. The Android DEFAULT
     * flag adds line breaks to encoded output, and decode accepts them.
     */
    companion object BASE64 {
        fun encode(buffer: ByteArray): String = Base64.encodeToString(buffer, Base64.DEFAULT)
        fun decode(message: String): ByteArray = Base64.decode(message, Base64.DEFAULT)
    }
}
