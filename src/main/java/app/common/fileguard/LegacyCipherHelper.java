package app.common.fileguard;

/**
 * The cipher used below API 24. It hands on to CipherHelper, so both give identical output and a
 * device that moves across API 24 still reads its stored rows.
 */
public class LegacyCipherHelper {

    public static String encrypt(String key, String plain) {
        return CipherHelper.encrypt(key, plain);
    }

    public static String decrypt(String key, String cipherText) {
        return CipherHelper.decrypt(key, cipherText);
    }
}
