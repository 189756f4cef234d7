/*
 * Declares the handwritten-signature API. The example host calls SignatureAPI methods of these
 * names in this order: setOnSignatureResultListener, setChannel, setOrigialContent,
 * addSignatureObj, addEvidence and showSignatureDialog. After the result it calls isReadyToGen and
 * genSignRequest, and last finalizeAPI.
 */
package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.core.CachetObj;
import cn.org.bjca.anysign.android.api.core.CommentObj;
import cn.org.bjca.anysign.android.api.core.OriginalContent;
import cn.org.bjca.anysign.android.api.core.SignatureObj;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;

/**
 * 手写签名API接口
 */
public interface ISignatureAPI {

    int setChannel(String channel);

    int setOrigialContent(OriginalContent original);

    int addSignatureObj(SignatureObj signatureObj);

    int addCommentObj(CommentObj obj);

    int showSignatureDialog(int signIndex);

    int showCommentDialog(int signIndex);

    /**
     * In the example, signIndex is the index given to the SignatureObj constructor: the field
     * built with 1 gets addEvidence(1, 0, ...) and showSignatureDialog(1).
     */
    int addEvidence(int signIndex, int index, byte[] evidence, DataType dataType);

    int addChachetObj(CachetObj cachet);

    int isReadyToGen();

    /**
     * Declared as Object; the example host casts the result to String and parses it as JSON.
     */
    Object genSignRequest();

    void setOnSignatureResultListener(OnSignatureResultListener listener);

    void resetAPI();

    void finalizeAPI();

    int addPicAttach(int index, byte[] data, DataType type);

    String getAPIVersion();

    int saveCacheDataWithSessionId(String oldSessionId, String newSessionId);

    boolean hasBufferedRecord(String newSessionId);

    int readCacheDataWithSessionId(String oldSessionId, String newSessionId);

    int deleteCacheDataWithSessionId(String subSessionId);

    int deleteCacheDataWithSubSessionId(String subSessionId);

    /**
     * Takes the same index pair as addEvidence, but the evidence comes as a String instead of
     * bytes.
     */
    int addEvidenceHash(int signIndex, int index, String evidence, DataType dataType);

    int startOCR(BJCAAnySignOCRCapture capture);
}
