/*
 * Process-wide wrapper over SignatureStore. getInstance builds it once from the first caller's
 * Context and ignores later contexts. Each call hands off to one store method, and the two entry
 * operations turn the store's boolean into 0 or the error code 31000904.
 */
package cn.org.bjca.anysign.android.api.store;

import android.content.Context;

import cn.org.bjca.anysign.android.R3.api.database.SignatureStore;

/**
 * 本地缓存存储：R3的SignatureStore(SQLite)，以API状态码返回结果
 */
public class AnySignStore {

    private static final int SUCCESS = 0;

    /**
     * Returned by prepare and delete whenever the store method reports false.
     */
    private static final int ERROR_DELETE_CACHEDATA_FAILURE = 31000904;

    private static AnySignStore instance;

    private final SignatureStore store;

    private AnySignStore(Context context) {
        store = SignatureStore.getInstance(context);
    }

    public static synchronized AnySignStore getInstance(Context context) {
        if (instance == null) {
            instance = new AnySignStore(context);
        }
        return instance;
    }

    public boolean exists(String name) {
        return store.hasSignatures(name);
    }

    public byte[][] load(String name) {
        return store.getSignatures(name);
    }

    /**
     * 删除name的全部存储库
     */
    public int prepare(String name, boolean firstSigner, boolean secondSigner) {
        // Returns SUCCESS only when verifyEntry returns true for the name and both signer flags.
        return store.verifyEntry(name, firstSigner, secondSigner) ? SUCCESS : ERROR_DELETE_CACHEDATA_FAILURE;
    }

    /**
     * 删除名称中包含name的所有存储库
     */
    public int delete(String name) {
        return store.checkEntriesFor(name) ? SUCCESS : ERROR_DELETE_CACHEDATA_FAILURE;
    }

    public boolean write(String name, int index, byte[] data, boolean batch, boolean second) {
        // Passes every flag through unchanged and returns the store's boolean as it is.
        return store.putSignature(name, index, data, batch, second);
    }

    public boolean rollback(String name, boolean hasFailure, boolean batch, boolean second) {
        return store.writeSuccessTag(name, hasFailure, batch, second);
    }
}
