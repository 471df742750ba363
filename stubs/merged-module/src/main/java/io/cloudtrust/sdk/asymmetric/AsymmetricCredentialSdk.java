package io.cloudtrust.sdk.asymmetric;

import io.cloudtrust.sdk.asymmetric.api.dto.AuthenticationProfile;
import io.cloudtrust.sdk.asymmetric.api.exception.AsymmetricSDKException;
import io.cloudtrust.sdk.asymmetric.api.exception.InvalidPinComplexityException;
import io.cloudtrust.sdk.asymmetric.api.exception.InvalidPinException;
import io.cloudtrust.sdk.asymmetric.api.exception.NotInitializedException;
import io.cloudtrust.sdk.asymmetric.api.exception.ProfileAlreadyExistException;
import io.cloudtrust.sdk.asymmetric.api.exception.ProfileNotFoundException;
import io.cloudtrust.sdk.asymmetric.api.exception.UnknownCredentialException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Stand-in for the asymmetric-credential SDK, the security module it drives (TPM / Secure
 * Enclave) and its server. Profiles are kept in a file of the directory given to init, each PIN
 * only as a salted hash; sessions are kept in memory. cdata, challenge and confirmation would go
 * to the server; the stand-in needs none of them.
 */
public final class AsymmetricCredentialSdk {

    private static final String PROFILES_FILE = "ctsdk-profiles.tsv";
    private static final int MIN_PIN_LENGTH = 6;
    private static final Base64.Encoder ENCODER = Base64.getEncoder();
    private static final Base64.Decoder DECODER = Base64.getDecoder();
    private static AsymmetricCredentialSdk instance;

    private final Path file;
    private final Map<String, String[]> profiles = new LinkedHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    private AsymmetricCredentialSdk(Path file) throws IOException {
        this.file = file;
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) {
                String[] profile = line.split("\t");
                profiles.put(profile[0], profile);
            }
        }
    }

    public static synchronized void init(String configDirectory) throws AsymmetricSDKException {
        try {
            instance = new AsymmetricCredentialSdk(Path.of(configDirectory, PROFILES_FILE));
        } catch (IOException e) {
            throw new AsymmetricSDKException("Unable to read the profiles", e);
        }
    }

    public static synchronized AsymmetricCredentialSdk getSdk() throws NotInitializedException {
        if (instance == null) {
            throw new NotInitializedException("The SDK is not initialized");
        }
        return instance;
    }

    public synchronized List<AuthenticationProfile> getProfiles() {
        return profiles.values().stream().map(p -> new AuthenticationProfile(p[0], p[1], p[2], p[3])).toList();
    }

    public void register(String cdata, String userId, String username, String challenge, char[] pin,
            String confirmation, String environment) throws AsymmetricSDKException {
        addProfile(userId, username, pin, environment);
    }

    public void migrate(String cdata, String userId, String username, String publicKeyBase64, String privateKeyBase64,
            String challenge, char[] pin, String confirmation, String environment) throws AsymmetricSDKException {
        try {
            DECODER.decode(publicKeyBase64);
            DECODER.decode(privateKeyBase64);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new UnknownCredentialException("The legacy keys are not readable");
        }
        addProfile(userId, username, pin, environment);
    }

    public synchronized void authenticate(String cdata, String userId, String challenge, char[] pin,
            String environment) throws AsymmetricSDKException {
        String[] profile = profileOf(userId, environment)
                .orElseThrow(() -> new ProfileNotFoundException("No profile for user " + userId));
        if (!MessageDigest.isEqual(hash(pin, DECODER.decode(profile[4])), DECODER.decode(profile[5]))) {
            throw new InvalidPinException("Wrong PIN");
        }
        sessions.add(profile[0]);
    }

    public void closeSessions(String profileId) {
        sessions.remove(profileId);
    }

    public boolean hasOpenedSessions(String profileId) {
        return sessions.contains(profileId);
    }

    public synchronized void removeProfile(String profileId) throws AsymmetricSDKException {
        if (profiles.remove(profileId) == null) {
            throw new ProfileNotFoundException("No profile " + profileId);
        }
        sessions.remove(profileId);
        save();
    }

    private Optional<String[]> profileOf(String userId, String environment) {
        return profiles.values().stream().filter(p -> p[1].equals(userId) && p[3].equals(environment)).findFirst();
    }

    private synchronized void addProfile(String userId, String username, char[] pin, String environment)
            throws AsymmetricSDKException {
        if (profileOf(userId, environment).isPresent()) {
            throw new ProfileAlreadyExistException("User " + userId + " is already registered");
        }
        if (tooSimple(pin)) {
            throw new InvalidPinComplexityException("The PIN needs " + MIN_PIN_LENGTH
                    + " characters, not all the same and not a straight run");
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String profileId = UUID.randomUUID().toString();
        profiles.put(profileId, new String[] {profileId, userId, username, environment,
                ENCODER.encodeToString(salt), ENCODER.encodeToString(hash(pin, salt))});
        save();
    }

    private static boolean tooSimple(char[] pin) {
        boolean same = true;
        boolean up = true;
        boolean down = true;
        for (int i = 1; i < pin.length; i++) {
            same &= pin[i] == pin[i - 1];
            up &= pin[i] == pin[i - 1] + 1;
            down &= pin[i] == pin[i - 1] - 1;
        }
        return pin.length < MIN_PIN_LENGTH || same || up || down;
    }

    private static byte[] hash(char[] pin, byte[] salt) throws AsymmetricSDKException {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(pin, salt, 100_000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new AsymmetricSDKException("Unable to hash the PIN", e);
        }
    }

    private void save() throws AsymmetricSDKException {
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, profiles.values().stream().map(p -> String.join("\t", p)).toList());
        } catch (IOException e) {
            throw new AsymmetricSDKException("Unable to save the profiles", e);
        }
    }
}
