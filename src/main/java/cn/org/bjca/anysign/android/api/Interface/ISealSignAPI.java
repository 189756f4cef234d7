/*
 * Declares the seal-signing API: channel and original content, the result listener, seal signature
 * objects with their SignatureType, comment objects and their dialogs, evidence, request
 * generation, session-keyed caches and OCR start. Most calls return an int status. genSignRequest
 * has a no-argument form returning Object and a form taking a list of session ids and returning a
 * list of strings.
 */
package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.core.SealCommentObj;
import cn.org.bjca.anysign.android.api.core.SealSignObj;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;

import java.util.ArrayList;

/**
 * 印章签名API接口
 */
public interface ISealSignAPI {

    int setChannel(String CID);

    int setOrigialContent(byte[] content);

    void setSealSignResultListener(OnSealSignResultListener listener);

    int addSignatureObj(SealSignObj signature, SignatureType signType);

    int showSignatureDialog(int signIndex);

    int addCommentObj(SealCommentObj comment);

    /**
     * A comment is reached by a signature index and a comment index, the same pair that
     * addEvidence takes.
     */
    int showCommentDialog(int signIndex, int commentIndex);

    int addEvidence(int signIndex, int commentIndex, byte[] content, DataType dataType);

    int isReadyToGen();

    Object genSignRequest();

    ArrayList<String> genSignRequest(ArrayList<byte[]> sessionIds);

    void resetAPI();

    void finalizeAPI();

    String getAPIVersion();

    int saveCacheDataWithSessionId(String subSessionId, String sessionId);

    boolean hasBufferedRecord(String sessionId);

    int readCacheDataWithSessionId(String subSessionId, String sessionId);

    int deleteCacheDataWithSessionId(String subSessionId);

    int deleteCacheDataWithSubSessionId(String sessionId);

    int startOCR(BJCAAnySignOCRCapture ocrcapture);
}
