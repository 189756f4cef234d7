package cn.org.bjca.anysign.android.R3.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.R3.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.R3.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.Interface.SignatureAPIInterface;
import cn.org.bjca.anysign.android.R3.api.view.TaggedImageSpan;
import cn.org.bjca.anysign.android.R3.api.view.ZoomMatrix;
import cn.org.bjca.anysign.android.R3.api.signpad.ObjectStore;
import cn.org.bjca.anysign.android.R3.api.listener.GpsListener;
import cn.org.bjca.anysign.android.R3.api.listener.LocationHelper;
import cn.org.bjca.anysign.android.R3.api.recorder.AudioRecorderManager;
import cn.org.bjca.anysign.android.R3.api.net.HttpResult;
import cn.org.bjca.anysign.android.R3.api.beans.ApiConfigExtras;
import cn.org.bjca.anysign.android.R3.api.beans.DeviceInfo;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.DataObjDescripter;
import cn.org.bjca.anysign.android.R3.api.config.ActivityRegistry;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.config.PermissionRegistry;
import cn.org.bjca.anysign.android.R3.api.camera.ControlListener;
import cn.org.bjca.anysign.android.R3.api.camera.ControllerHolder;
import cn.org.bjca.anysign.android.R3.api.camera.CameraHelper;
import cn.org.bjca.anysign.android.R3.api.camera.ImageProcessor;
import cn.org.bjca.anysign.android.R3.api.camera.PhotoConfig;
import cn.org.bjca.anysign.android.R3.api.exceptions.ApiNotInitializedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DocumentNotSpecifiedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.SignatureNotGeneratedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;
import cn.org.bjca.anysign.android.R3.api.http.wsecx.CryptoHelper;
import cn.org.bjca.anysign.android.R3.api.database.DBAdapter;
import cn.org.bjca.anysign.android.R3.api.database.SignatureStore;

import com.fenvavia.xinshoushu.utils.EncryptEngine;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Holds one signing session: signatures, data objects, templates and cachets live in objectStore.
 * The flow is to add objects and templates, call commit(), run dialogs and evidence capture, then
 * fetch the upload datagram. reset() returns to the adding phase.
 */
public class SignatureAPI implements SignatureAPIInterface
{
    /**
     * The low byte of signMode (MODE_MASK) holds one of MODE_NONE, MODE_DEFAULT or MODE_BATCH.
     * Every mode change rewrites only that byte, so higher bits survive. Default and batch exclude
     * each other until reset() puts the mode back to MODE_NONE.
     */
    private static final int MODE_NONE = 0x0;
    private static final int MODE_DEFAULT = 0x1;
    private static final int MODE_BATCH = 0x2;
    private static final int MODE_MASK = 0xFF;

    private Context context;
    private ConfigManager configManager;
    private String businessSessionId;
    private String businessSessionKey;
    private DeviceInfo deviceInfo;
    private int signMode = MODE_NONE;
    /**
     * Set by commit() or a successful restoreBusiness. While true the add methods throw, and the
     * dialog, capture, recording and upload methods require it.
     */
    private boolean committed = false;
    /**
     * True only after setBusinessSessionID got two non-null values. It gates every write to
     * storage through persistBusinessSession.
     */
    private boolean businessSessionSet = false;
    private boolean templateSet = false;

    private String appId;

    //工单相关信息
    private String workOrderNo;
    /**
     * Base64 of the SHA-1 of workOrderNo's bytes. Both are set by setTemplate or by restore and
     * cleared by reset().
     */
    private String workOrderHash;
    private String channel;

    protected ObjectStore objectStore = new ObjectStore();
    private SparseArray<TaggedImageSpan[]> signaturePages = new SparseArray<TaggedImageSpan[]>();//spans of the mass dialog, per context id
    /**
     * This is the shared target of the open dialog, photo evidence or media evidence. Callbacks
     * read it when they fire, not when they were registered, so starting another operation
     * re-points them. The dialogShowing and recording flags keep operations from overlapping.
     */
    private SignatureObj currentSignature;

    //接口回调
    OnSignatureResultListener internalResultListener;//notify result, for interior purpose
    OnSignatureResultListener signatureResultListener;//notify result, set by caller
    private RecordStatusListener recordStatusListener;
    //记录拍摄对象
    private PhotoObj currentPhoto;

    //记录相关
    private AudioRecorderManager mediaRecorder;
    private DataObj currentMedia;
    /**
     * The two busy flags: at most one recording, dialog or capture runs at a time, and the start
     * methods check them first.
     */
    private boolean recording = false;
    private boolean dialogShowing = false;

    private ISingleInputApi singleInputUi;//单签输入组件对象
    private MassInputDialog signDialog;
    private int dialogAnimation = 0;//a dialog style int,implemented offen in Themes.
    private LocationHelper locationHelper;

    //size of signature area
    private static final int WIDTH_DP = 164;
    private static final int HEIGHT_DP = 41;
    private int signWidthPx;
    private int signHeightPx;

    /**
     * <P> Construct SignatureAPI with a context, a config file name and a channel </P>
     * <P> channel is a name describing where the business comes from, such as 'WS001'.</P>
     *
     * @param context context
     * @param configName target config file name
     * @param channel the bussiness unique name as channel
     * @throws IllegalArgumentException context is null, or channel is null or empty
     */
    public SignatureAPI(Context context, String configName, String channel) throws IllegalArgumentException
    {
        // The private constructor runs first, so a null context is reported before the channel is
        // checked.
        this(context, configName);
        if(channel == null||channel.length() == 0)
            throw new IllegalArgumentException("Argument channel must not be null or empty.");
        this.channel = channel;
        if(mediaRecorder == null)
            mediaRecorder = AudioRecorderManager.getInstance();
    }

    /**
     * create sign api instance
     * @param context android context
     * @param configName target config file name
     * @throws IllegalArgumentException some objects are null
     */
    private SignatureAPI(Context context, String configName) throws IllegalArgumentException
    {
        if(context == null)
            throw new IllegalArgumentException("Argument context must not be null.");
        this.context = context;
        deviceInfo = DeviceInfo.getDeviceInfo(this.context);
        configManager = ConfigManager.getInstance(this.context, configName);
        configManager.clearBuffer();
        // The signature area size in dp is converted to pixels once here and passed to both dialog
        // types.
        signWidthPx = configManager.getFlexablePxSize(WIDTH_DP);
        signHeightPx = configManager.getFlexablePxSize(HEIGHT_DP);
        this.locationHelper = LocationHelper.getInstance(this.context);
        if(mediaRecorder == null)
            mediaRecorder = AudioRecorderManager.getInstance();

        //检查权限
        ArrayList<String> permissions = configManager.getUnsupportedPermissions();
        // Each line is padded to 55 columns and closed with '|' to draw a box. "|
        // android.permission.CAMERA" is 27 characters and gets 28 spaces.
        if(permissions != null&&permissions.size() != 0)
        {

            Log.w("AnySignLogger", "--------------------------------------------------------");
            String permissionStr = "";
            Log.w("AnySignLogger", String.format("%-55s|\n", "| AnySign requires permissions:"));
            Log.w("AnySignLogger", String.format("%-55s|\n", "| (lack of any one of those may cause function loss)"));
            Log.w("AnySignLogger", "--------------------------------------------------------");

            for(String permission : permissions)
                permissionStr += String.format("%-55s|\n", ("| "+permission));
            Log.w("AnySignLogger", permissionStr);
            Log.w("AnySignLogger", "--------------------------------------------------------");
            ZoomMatrix.log(permissionStr,true);
        }
        // The registry is static and replaced on every construction, even with a null or empty
        // list. The permission checks in the capture and recording methods read it.
        PermissionRegistry.setPermissionList(permissions);

        //检查没声明的activity
        ArrayList<String> activities = configManager.getUndeclaredActivities();
        if(activities != null&&activities.size() != 0)
        {
            Log.w("AnySignLogger", "--------------------------------------------------------");
            String activitiesStr = "";
            Log.w("AnySignLogger", String.format("%-55s|\n", "| AnySign requires activities in manifest:"));
            Log.w("AnySignLogger", String.format("%-55s|\n", "| (lack of any one of those may cause function loss)"));
            Log.w("AnySignLogger", "--------------------------------------------------------");

            for(String activity:activities)
                activitiesStr += String.format("%-55s|\n", ("| " + activity));
            Log.w("AnySignLogger", activitiesStr);
            Log.w("AnySignLogger", "--------------------------------------------------------");
            ZoomMatrix.log(activitiesStr,true);
        }
        // Static and replaced on every construction. takePicture and takePictureEvidence look up
        // CameraActivity in it.
        ActivityRegistry.setActivityList(activities);
    }

    /**
     * set the internal result listener
     * @param listener internal listener
     */
    private void setInternalResultListener(OnSignatureResultListener listener)
    {
        this.internalResultListener = listener;
    }

    /**
     * Receive AnySignResult from SignatureAPI.<br>
     * SignatureAPI will notify result while signing or deleting is finished, or while unexpected error occurs.
     * @param listener SignatureResultListener. Set null to remove the listener.
     */
    @Override
    public void setOnSignatureResultListener(OnSignatureResultListener listener)
    {
        this.signatureResultListener = listener;
    }

    /**
     * monitor action in recorder and camera etc.
     * @param listener
     */
    @Override
    public void setRecordStatusListener(RecordStatusListener listener) { this.recordStatusListener = listener; }

    /**
     * change dialog's animation before show
     * @param animation animation id, implemented offen in Themes.
     */
    @Override
    public void setDialogAnimation(int animation)
    {
        this.dialogAnimation = animation;
    }

    /**
     * Set current context<br>
     * @param context context
     */
    @Override
    public void setContext(Context context)
    {
        // A null context is ignored, and the ConfigManager is kept on the same context as this
        // object.
        if(context != null)
        {
            this.context = context;
            configManager.setContext(context);
        }
    }

    /**
     * Set businessSessionId and businessSessionKey <br>
     * @param businessSessionId the identity of the buffered transaction
     * @param businessSessionKey key used to encrypt buffered data
     */
    @Override
    public void setBusinessSessionID(String businessSessionId,String businessSessionKey)
    {
        // If either value is null, nothing changes. Empty strings are accepted. Only a successful
        // call turns on persisting.
        if(businessSessionId == null||businessSessionKey == null)
            return;
        this.businessSessionId = businessSessionId;
        this.businessSessionKey = businessSessionKey;
        businessSessionSet = true;
    }

    /**
     * <P> Set the general template, without a businessId.</P>
     *
     * @param contextID context id, represent template file
     * @param file the original file byte array
     * @param htmlData template content, used as work order number
     * @throws WrongContextIdException wrong context id, see {@link ContextID}
     * @throws DataFormErrorException file or htmlData is null or empty
     */
    @Override
    public void setTemplate(int contextID, byte[] file,String htmlData)
            throws WrongContextIdException, DataFormErrorException, RuntimeException
    {
        setTemplate(contextID, file, htmlData, null);
    }

    /**
     * <p>Set the general template. </p>
     *
     * @param contextID context id, represent template file
     * @param file the original file byte array
     * @param htmlData template content, used as work order number
     * @param businessId an identity describing this template
     */
    @Override
    public void setTemplate(int contextID, byte[] file, String htmlData, String businessId) throws WrongContextIdException, DataFormErrorException, RuntimeException
    {
        // Checks run in order: template already set, empty input, then batch mode. Each throws
        // before any state changes.
        if(templateSet)
            throw new RuntimeException("template has already been speciafied.");

        if(file == null||file.length == 0 ||htmlData == null||htmlData.length() == 0)
            throw new DataFormErrorException("contentUtf8 or businessId can not be null or empty.");

        if((this.signMode&MODE_MASK) == MODE_BATCH)
            throw new RuntimeException("SignatureAPI is in batch sign mode, could not support default sign.");

        workOrderNo = htmlData;
        // getBytes uses the platform default charset, so for non-ASCII htmlData the hash depends
        // on it.
        workOrderHash = CryptoHelper.sha1Base64(htmlData.getBytes());

        if(ContextID.isTemplateTypeID(contextID))
        {
            // Keeps at most one DataObj per context id, replacing an earlier one with the same id.
            replaceDataObj(new Template(contextID, file, htmlData, businessId));
            templateSet = true;
            // Switches only the low byte to default and keeps any higher bits.
            signMode = (signMode&~MODE_MASK)|MODE_DEFAULT;
        }
        else
        {
            throw new WrongContextIdException("template_type not supported, see ContextID for detail.");
        }
    }

    /**
     * Set templates for batch sign.
     *
     * @param templates TemplateList
     * @throws DataFormErrorException TemplateList is null or empty.
     * @throws RuntimeException template has already been speciafied. or SignatureAPI is in default sign mode, could not support batch sign.
     */
    @Override
    @Deprecated
    public void setTemplates(TemplateList templates) throws DataFormErrorException,RuntimeException
    {
        // Batch templates are appended to the store's list in the given order.
        if(templateSet)
            throw new RuntimeException("template has already been speciafied.");

        if(templates == null||templates.getSize() == 0)
            throw new DataFormErrorException("parameter TemplateList can't be null or empty.");

        // Single-template (default) mode and batch mode cannot be mixed.
        if((this.signMode&MODE_MASK) == MODE_DEFAULT)
            throw new RuntimeException("SignatureAPI is in default sign mode, could not support batch sign.");

        ArrayList<Template> list = objectStore.getTemplates();
        for(int i = 0,size = templates.getSize(); i<size; i++)
            list.add(templates.getTemplateAt(i));

        templateSet = true;
        // Switches only the low byte to batch and keeps any higher bits.
        signMode = (signMode&~MODE_MASK)|MODE_BATCH;
    }

    /**
     * set multi-sign data for a content that is not provided with ui (showInputDialog)
     *
     * @param contextId context id
     * @param data data,should be context_id of String
     *             btye[] according to context id
     * @deprecated this function is reserved for compatbility, the new interface is {@link #setEvidence}
     */
    @Override
    @Deprecated
    public void setData(int contextId, Object data) throws WrongContextIdException
    {
        // A Bitmap is accepted only for mass-input signature ids. For any other id it reaches the
        // last branch and is rejected as an unsupported class.
        if(data instanceof Bitmap&&ContextID.isMassInput(contextId))
        {
            ArrayList<SignatureObj> signs = objectStore.getSignatures();
            for(SignatureObj obj : signs)
            {
                if(obj.Cid == contextId)
                {
                    if(data instanceof Bitmap)
                    {
                        Bitmap bitmap = (Bitmap)data;
                        obj.signature = bitmap;
                        // Stored as Base64 PNG in Image, as a dialog's confirm does; the bitmap
                        // is recycled.
                        obj.encodeSignatureImage();
                    }
                    return;
                }
            }
            throw new WrongContextIdException("context_id not found in config:"+contextId);
        }
        else if(data instanceof String)
        {
            ArrayList<DataObj> objs = objectStore.getDataObjs();
            for(DataObj obj : objs)
            {
                if(obj.Cid == contextId)
                {
                    //template文件不允许修改
                    if(ContextID.isTemplateTypeID(contextId)||ContextID.isPriEvidence(contextId))
                        throw new WrongContextIdException(String.format("context_id: %d could not be modified.",contextId));

                    String strData = (String)data;
                    try
                    {
                        // The string is stored as Base64 of its UTF-8 bytes without line breaks;
                        // "ab" becomes "YWI=".
                        obj.Data = Base64.encodeToString(strData.getBytes("utf-8"), Base64.NO_WRAP);
                        return;
                    } catch(UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }
            }
            throw new WrongContextIdException("context_id not found in config:"+contextId);
        }
        else if(data instanceof byte[])
        {
            ArrayList<DataObj> objs = objectStore.getDataObjs();
            for(DataObj obj : objs)
            {
                if(obj.Cid == contextId)
                {
                    //template文件不允许修改
                    if(ContextID.isTemplateTypeID(contextId)||ContextID.isPriEvidence(contextId))
                        throw new WrongContextIdException(String.format("context_id: %d could not be modified.",contextId));

                    byte[] byteData = (byte[])data;
                    obj.Data = Base64.encodeToString(byteData, Base64.NO_WRAP);
                    return;
                }
            }
            throw new WrongContextIdException("context_id not found in config:"+contextId);
        }
        else throw new WrongContextIdException("data class:"+(data == null?"null":(data.getClass().toString()+", not supported.")));
    }

    /**
     * set evidence for signature that is provided with ui (showInputDialog)
     * @param contextId context id of signature object
     * @param evidenceIndex index of this evidence
     * @param bioType type of bio info.
     * @param content content of bio info.
     * @param saveOriginal also keep the original content in the data object of originalContextId
     * @param originalContextId context id where the original data (photo / video / sound recorded) will be saved.<br>
     *                          this context id must be provided in config file.
     * @throws WrongContextIdException wrong context id, or content is null or empty.
     */
    @Override
    public void setEvidence(int contextId, int evidenceIndex, BioType bioType, byte[] content, boolean saveOriginal, int originalContextId) throws WrongContextIdException
    {
        // The signature is looked up first, so an unknown contextId is reported even when content
        // is empty.
        SignatureObj signature = null;
        for(SignatureObj obj : objectStore.getSignatures())
        {
            if(obj.Cid == contextId)
            {
                signature = obj;
                break;
            }
        }

        if(signature == null)
            throw new WrongContextIdException("context_id not found in config:"+contextId);

        if(content != null&&content.length > 0)
        {
            // SHA-1 of the content as 40 hex characters. Only this hash goes on the signature, not
            // the content.
            String hash = CryptoHelper.sha1Hex(content);
            switch(bioType)
            {
                case PHOTO_SIGNER_IDENTITY_CARD_FRONT:
                case PHOTO_SIGNER_IDENTITY_CARD_BACK:
                    signature.addPhotoEvidence(evidenceIndex, hash, bioType); break;
                case VIDEO_SIGNER_ACTIVE:
                case VIDEO_SIGNER_ACTIVE_OTHER:
                    signature.addVideoEvidence(evidenceIndex, hash, bioType); break;
                case SOUND_SIGNER_RETELL:
                case SOUND_SIGNER_OTHER:
                    signature.addSoundEvidence(evidenceIndex, hash, bioType); break;
                // Other bio types compute the hash but record nothing on the signature.
                // saveOriginal still applies to them.
                default:
                    break;
            }
            // The evidence is already on the signature by now, so a missing originalContextId
            // throws after it was recorded.
            if(saveOriginal)
            {
                DataObj target = null;
                for(DataObj o : objectStore.getDataObjs())
                {
                    if(o.Cid == originalContextId)
                    {
                        target = o;
                        break;
                    }
                }
                if(target == null)
                    throw new WrongContextIdException("context_id_if_save_orignal not found in config:"+originalContextId);
                // The original is stored as Base64 without line breaks and replaces earlier data
                // on that object.
                target.Data = Base64.encodeToString(content, Base64.NO_WRAP);
            }
        }
        else throw new WrongContextIdException("parameter content could not be null or empty");
    }

    /**
     * Show a signature dialog or camera from activity manually.
     *
     * @see #addSignatureObj(int, SignRule, String, int, int)
     * @param contextId context id of a signature object
     * @param parameter dialog parameters, may be null
     * @throws WrongContextIdException wrong context id
     * @throws DocumentNotSpecifiedException no template was set.
     * @see #showInputDialog(int)
     * @see #reset()
     */
    @Override
    public synchronized void showInputDialog(int contextId, SignatureObj.Parameters parameter) throws ConfigNotFoundException, BadFormatException, ApiNotInitializedException, WrongContextIdException, DocumentNotSpecifiedException
    {
        // The template check comes before the camera check. A camera is required only when the
        // parameters ask for face detection.
        if(!templateSet)
            throw new DocumentNotSpecifiedException("please call setTemplate() or setTemplates() first.");

        if (!CameraHelper.hasCamera()&& parameter != null && parameter.openFaceDetection)
            throw new BadFormatException("camera not found, can not take photo of signer");

        // Ids that are neither mass nor single input do nothing and raise nothing.
        if(ContextID.isMassInput(contextId))
        {
            showMassDialog(contextId);
        }
        else if(ContextID.isSingleInput(contextId))
        {
            showSingleDialog(contextId,parameter);
        }
    }


    /**
     * Show a dialog manually.
     *
     * @see #addSignatureObj(int, SignRule, String, int, int)
     * @see #showInputDialog(int,SignatureObj.Parameters)
     * @param contextId context id of a signature object
     * @throws WrongContextIdException wrong context id
     * @throws DocumentNotSpecifiedException no template was set.
     * @see #reset()
     */
    @Override
    public synchronized void showInputDialog(int contextId) throws ConfigNotFoundException, BadFormatException, ApiNotInitializedException, WrongContextIdException, DocumentNotSpecifiedException
    {
        if(!templateSet)
            throw new DocumentNotSpecifiedException("please call setTemplate() or setTemplates() first.");
        if(ContextID.isMassInput(contextId))
        {
            showMassDialog(contextId);
        }
        else if(ContextID.isSingleInput(contextId))
        {
            showSingleDialog(contextId,null);
        }
    }

    /**
     * Restore previous temp files after system is hanged up or turned off by accident.
     *
     * @param businessSessionId business session id
     * @param businessSessionKey key used to encrypt buffered data, user should keep this key
     * @return true if the record was restored , or false other wise.
     */
    @Override
    public boolean restoreBusiness(String businessSessionId,String businessSessionKey)
    {

        boolean dataRestored = false;
        // A missing id or key returns false without touching current state.
        if(businessSessionId == null||businessSessionKey == null)
            return dataRestored;
        try
        {
            SignatureStore store = SignatureStore.getInstance(context);
            Gson serializer = new Gson();

            /**
             * 恢复SignatureObj
             */
            byte[][] signatures = store.readRecords(businessSessionId+"_signature");
            // With no signature records there is nothing to restore, and the current state is
            // kept. Past this point the current state is cleared first. An exception further on
            // therefore leaves a partly restored session, and false is returned.
            if(signatures == null)
                return dataRestored;
            // The key bytes use the platform default charset, as in persistBusinessSession. Both
            // sides must see the same encoding or decryption yields other bytes.
            byte[] bKey = businessSessionKey.getBytes();
            objectStore.clear();
            signaturePages.clear();
            currentSignature = null;
            configManager.setBitmapBuffer(null);
            configManager.setHintSerial(null);
            ArrayList<SignatureObj> list = objectStore.getSignatures();
            // Signature records come in pairs of [class index, encrypted JSON] in insertion order.
            // Stepping by 2 up to length - 1 reads whole pairs only. For example, 5 records give
            // the pairs (0,1) and (2,3), and record 4 is ignored.
            for(int i = 0,size = signatures.length - 1; i<size; i += 2)
            {
                int index = DBAdapter.decodeInt(signatures[i]);
                byte[] encrypted = EncryptEngine.bjcaDecrypt(signatures[i+1], bKey);
                String json = new String(encrypted);
                // The stored index selects the concrete class. It is the value that
                // DataObjDescripter.getDescriptionFromClass produced when the record was written.
                SignatureObj obj = (SignatureObj)serializer.fromJson(json, DataObjDescripter.getClassFromDescription(index));
                list.add(obj);
            }

            /**
             * 恢复Template
             */
            byte[][] templates = store.readRecords(businessSessionId+"_templates");
            ArrayList<Template> listT = objectStore.getTemplates();
            for(int i = 0,size = templates == null ? 0 : templates.length; i<size; i++)
            {
                String json = new String(templates[i]);
                Template obj = serializer.fromJson(json, Template.class);
                listT.add(obj);
            }

            /**
             * 恢复DataObjs
             */
            byte[][] dataObjs = store.readRecords(businessSessionId+"_extras");
            ArrayList<DataObj> listO = objectStore.getDataObjs();
            // Extras use the same [index, JSON] pair layout as signatures but are stored without
            // encryption.
            for(int i = 0,size = dataObjs == null ? 0 : dataObjs.length - 1; i<size; i += 2)
            {
                int index = DBAdapter.decodeInt(dataObjs[i]);
                String json = new String(dataObjs[i+1]);
                DataObj obj = (DataObj)serializer.fromJson(json, DataObjDescripter.getClassFromDescription(index));
                listO.add(obj);
            }

            /**
             * 恢复Cachets
             */
            byte[][] cachets = store.readRecords(businessSessionId+"_cachets");
            ArrayList<CachetObj> listC = objectStore.getCachets();
            for(int i = 0,size = cachets == null ? 0 : cachets.length; i<size; i++)
            {
                CachetObj obj = serializer.fromJson(new String(cachets[i]), CachetObj.class);
                listC.add(obj);
            }

            /**
             * 恢复channel 和 workOrder
             */
            byte[] variableBytes = store.getFirstRecord(businessSessionId+"_variables");
            // Without a variables record, the current channel, work order and mode stay as they
            // were.
            if(variableBytes != null)
            {
                ApiConfigExtras bean = serializer.fromJson(new String(variableBytes), ApiConfigExtras.class);
                channel = bean.channel;
                workOrderHash = bean.woHash;
                workOrderNo = bean.woNo;
                // The whole persisted flags value replaces signMode, higher bits included.
                signMode = bean.flags;
            }
            this.businessSessionId = businessSessionId;
            this.businessSessionKey = businessSessionKey;
            // A restored session counts as committed, so dialogs and upload work at once.
            // templateSet follows the restored templates; businessSessionSet keeps its current value here.
            templateSet = !listT.isEmpty();
            for(DataObj o : listO)
            {
                if(o instanceof Template)
                    templateSet = true;
            }
            committed = true;
            dataRestored = true;
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        return dataRestored;

    }

    /**
     * Delete a business record by id, includes a primary record and some subrecords.
     *
     * @see #deleteBusinessSessionWithSub(java.lang.String)
     * @see #restoreBusiness(java.lang.String,java.lang.String)
     * @param businessSessionId the businessSessionId used to identify a business
     * @return true if there is such record or false if not
     */
    @Override
    public boolean deleteBusinessSession(String businessSessionId)
    {
        SignatureStore store = SignatureStore.getInstance(context);
        return store.verifyEntry(businessSessionId, true, true);
    }

    /**
     * Delete a business record by id, includes a primary record and some subrecords.
     *
     * @see #deleteBusinessSession(java.lang.String)
     * @see #restoreBusiness(java.lang.String,java.lang.String)
     * @param businessSessionId the businessSessionId used to identify a business
     * @return result of the deletion
     */
    @Override
    public boolean deleteBusinessSessionWithSub(String businessSessionId)
    {
        SignatureStore store = SignatureStore.getInstance(context);
        return store.checkEntriesFor(businessSessionId);
    }

    /**
     * Delete signature data from memory.<br>
     * <b>Notice:</b> Do not use this method before results are uploaded.<br>
     * For a signature, its image, points and the data owned by it are cleared;
     * for an attachment, its data is cleared. The result is notified by onDataDeleted().
     *
     * @param contextId context id of a signature or an attachment
     * @deprecated data will be deleted automatically, call this method will cause error
     */
    @Override
    @Deprecated
    public void deleteData(final int contextId)
    {
        // Before commit, failure is reported right away on the caller's thread.
        if(!committed)
        {
            if(signatureResultListener != null)
            {
                signatureResultListener.onDataDeleted(contextId, false);
            }
            if(internalResultListener != null)
                internalResultListener.onDataDeleted(contextId, false);
            return;
        }

        //开启子线程处理
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean businessUpdated = false;
                // The fixed range 20..39 covers single and mass signature ids of the low range
                // only. Ids 200..399 are checked as attachments instead.
                if(contextId >= 20&&contextId <= 39)
                {
                    ArrayList<SignatureObj> signs = objectStore.getSignatures();
                    ArrayList<DataObj> dataObjs = objectStore.getDataObjs();
                    for(int i = 0,size1 = signs.size(); i<size1; i++)
                    {
                        SignatureObj obj = signs.get(i);
                        if(contextId == obj.Cid)
                        {
                            obj.Image = null;
                            obj.Points = null;
                            if(obj.signature != null)
                            {
                                obj.signature.recycle();
                                obj.signature = null;
                            }

                            for(int j = 0, size2 = dataObjs.size(); j<size2; j++)
                            {
                                DataObj data = dataObjs.get(j);
                                // Owned data objects lose their data, and owned private evidence
                                // objects are also removed. Stepping j and size2 back keeps the
                                // element after a removed one from being skipped.
                                if(data.OwnerCid == contextId)
                                {
                                    data.Data = null;
                                    if(ContextID.isPriEvidence(data.Cid))
                                    {
                                        dataObjs.remove(j);
                                        j--;
                                        size2--;
                                    }

                                }
                            }
                            // With a session, the change is written to storage before the result
                            // is reported. Listeners are called on this worker thread.
                            if(businessSessionSet)
                            {
                                boolean success = persistBusinessSession();
                                if(signatureResultListener != null)
                                    signatureResultListener.onDataDeleted(contextId, success);
                                if(internalResultListener != null)
                                    internalResultListener.onDataDeleted(contextId, success);
                            }
                            else
                            {
                                if(signatureResultListener != null)
                                    signatureResultListener.onDataDeleted(contextId, true);
                                if(internalResultListener != null)
                                    internalResultListener.onDataDeleted(contextId, true);
                            }
                            // This returns at the first matching signature. If no signature
                            // matches, the code after the branches reports false.
                            return;
                        }
                    }
                }
                else if(ContextID.isAttachment(contextId))
                {
                    ArrayList<DataObj> dataObjs = objectStore.getDataObjs();
                    for(int i = 0,size = dataObjs.size(); i<size; i++)
                    {
                        DataObj obj = dataObjs.get(i);
                        if(contextId == obj.Cid)
                        {
                            obj.Data = null;
                            if(businessSessionSet)
                            {
                                boolean success = persistBusinessSession();
                                if(signatureResultListener != null)
                                    signatureResultListener.onDataDeleted(contextId, success);
                                if(internalResultListener != null)
                                    internalResultListener.onDataDeleted(contextId, success);
                            }
                            else
                            {
                                if(signatureResultListener != null)
                                    signatureResultListener.onDataDeleted(contextId, true);
                                if(internalResultListener != null)
                                    internalResultListener.onDataDeleted(contextId, true);
                            }
                            businessUpdated = true;
                            break;
                        }
                    }
                }

                if(!businessUpdated)
                {
                    if(signatureResultListener != null)
                        signatureResultListener.onDataDeleted(contextId, false);
                    if(internalResultListener != null)
                        internalResultListener.onDataDeleted(contextId, false);
                }
            }
        }).start();
    }


    /**
     * Check if there is some records in ROM before.
     *
     * @see #restoreBusiness(java.lang.String, java.lang.String)
     * @see #persistBusinessSession()
     * @param businessSessionId the businessSessionId used to identify a business
     * @return true if the record exists, or false if not
     */
    @Override
    public boolean hasBufferedRecord(String businessSessionId)
    {
        SignatureStore store = SignatureStore.getInstance(context);
        return store.hasRecords(businessSessionId);
    }

    /********************************************************************************************************/
    /**
     * This method indicates that some information has been provided and is ready to request.
     * @see #addPhotoObj(PhotoObj)
     * @see #addDataObj(DataObj)
     * @see #reset()
     */
    @Override
    public void commit()
    {
        // After commit, the add methods throw until reset() is called.
        committed = true;
    }


    /**
     * Fetch buffered temporary result and other information from SDK and pass it to APK
     * @return the data gram that could be uploaded to server.
     * @see #isReadyToUpload()

     */
    @Override
    public Object getUploadDataGram() throws SignatureNotGeneratedException,ConfigNotFoundException,BadFormatException
    {
        if(!committed)
            throw new SignatureNotGeneratedException("SignatureAPI is not initialized or is not configurated correctly");

        boolean ready = false;
        ObjectStore store = objectStore;
        ArrayList<SignatureObj> signs = store.getSignatures();
        for(SignatureObj obj : signs)
        {
            // Every necessary signature must have an encoded Image, and at least one signature
            // overall must have one.
            if(obj.Image == null&&obj.nessesary)
                throw new SignatureNotGeneratedException("signature not generated in SignatureObj : context_id="+obj.Cid);
            if(obj.Image != null)
                ready = true;
        }
        if(!ready)
            throw new SignatureNotGeneratedException("at least one signature is required to get signed, currently none.");

        ArrayList<DataObj> dataObjs = store.getDataObjs();
        for(DataObj obj : dataObjs)
        {
            // Every necessary data object must carry data before a datagram is built.
            if(obj.Data == null&&obj.nessesary)
                throw new SignatureNotGeneratedException("please attach "+obj.Name);
        }

        // Any mode other than MODE_DEFAULT, MODE_NONE included, goes to the batch builder.
        if((this.signMode&MODE_MASK) == MODE_DEFAULT)
            return Util.getUploadDataGramV2(context,configManager, signs, dataObjs, store.getCachets(),workOrderNo,workOrderHash,deviceInfo,channel);
        else
            return Util.getUploadDataGramV2Batch(context,configManager, store,deviceInfo,channel);
    }

    /**
     * Check if all data has been provided and is ready to generate anysign protocol dataform.
     * @see #getUploadDataGram()
     * @see #commit()
     *
     * @return true if ready, or false if not.
     */
    @Override
    public boolean isReadyToUpload()
    {
        // These are the same checks as getUploadDataGram, answered with false instead of an
        // exception. Keep the two in step.
        if(!committed)
            return false;
        boolean ready = false;
        ArrayList<SignatureObj> signs = objectStore.getSignatures();
        for(SignatureObj obj : signs)
        {
            if(obj.Image == null&&obj.nessesary)
                return false;
            if(obj.Image != null)
                ready = true;
        }
        if(!ready)
            return false;//至少需要一个签名

        ArrayList<DataObj> dataObjs = objectStore.getDataObjs();
        for(DataObj obj : dataObjs)
        {
            if(obj.Data == null&&obj.nessesary)
                return false;
        }

        return true;
    }



    /********************************************************************************************************/
    /**
     * Reset AnySignAPI, clearing all added objects, template and session settings.
     * @see #addDataObj(DataObj)
     * @see #addPhotoObj(PhotoObj)
     */
    @Override
    public void reset()
    {
        // Channel, session id and key, listeners and context survive a reset. Only the session
        // flag is cleared, so persisting stops until setBusinessSessionID is called again.
        committed = false;
        signMode = MODE_NONE;
        objectStore.clear();
        signaturePages.clear();
        CameraHelper instance = CameraHelper.getInstance(this.context);
        CameraHelper.clearPhotos();
        currentSignature = null;
        workOrderNo = null;
        workOrderHash = null;
        configManager.setBitmapBuffer(null);
        configManager.setHintSerial(null);
        this.businessSessionSet = false;
        this.templateSet = false;
    }

    /**
     * <P>release memory manually </P>
     * <P>some resources is offen retained while api usages </P>
     */
    @Override
    public void finalizeAPI()
    {
        // reset runs first, while context and configManager are still set, since it uses both.
        reset();
        internalResultListener = null;
        signatureResultListener = null;
        recordStatusListener = null;
        if(configManager !=  null)
        {
            configManager.recycle();
        }

        CameraHelper.getInstance(context);
        CameraHelper.clearPhotos();
        context = null;
    }

    /**
     * Show mass dialog
     *
     * @param contextId
     * @throws ConfigNotFoundException
     * @throws BadFormatException
     */
    private void showMassDialog(int contextId)
            throws ConfigNotFoundException, BadFormatException, ApiNotInitializedException,
            WrongContextIdException
    {
        if(!committed)
            throw new ApiNotInitializedException("call commit() first.");

        // A call while a dialog is open or a recording runs is ignored without an error.
        if(dialogShowing||recording)
            return;
        currentSignature = null;
        ArrayList<SignatureObj> signatures = objectStore.getSignatures();
        for(SignatureObj signature : signatures)
        {
            if(signature.Cid == contextId)
            {
                currentSignature = signature;
                break;
            }
        }
        if(currentSignature == null)
        {
            throw new WrongContextIdException("context_id: "+contextId+" not found");
        }
        else
        {
            // signaturePages gives back the spans saved by an earlier confirm for this id, so
            // reopening restores them. On first open it yields null.
            signDialog = new MassInputDialog(currentSignature.mass_dlg_type, context, currentSignature, configManager,
                    signaturePages.get(contextId), signWidthPx,
                    signHeightPx);
            signDialog.setThemeStyle(dialogAnimation);
            signDialog.show();
            signDialog.setOnConfirmListener(new OnConfirmListener()
            {
                @Override
                public void onDismiss()
                {
                    // Dismiss and confirm clear dialogShowing, which lets the next dialog open.
                    signDialog = null;
                    dialogShowing = false;
                    int cid = currentSignature.Cid;
                    if(signatureResultListener != null)
                        signatureResultListener.onDialogDismiss(cid);
                    if(internalResultListener != null)
                        internalResultListener.onDialogDismiss(cid);
                }

                @Override
                public void onConfirm()
                {
                    SignatureObj signature = currentSignature;
                    ConfigManager configManager = SignatureAPI.this.configManager;

                    // A confirm that arrives after the dialog reference was cleared does nothing.
                    if(signDialog == null||signature == null)
                    {
                        return;
                    }

                    //缓存矢量的信息
                    int cid = signature.Cid;
                    signature.signature = signDialog.getSignatureBitmap();
                    // Listeners get an immutable ARGB_8888 copy, so callers cannot change the
                    // bitmap kept on the signature.
                    Bitmap bm = signature.signature.copy(Bitmap.Config.ARGB_8888, false);
                    signaturePages.put(cid, signDialog.getFaceSpans());
                    configManager.setBitmapBuffer(signDialog.getScrollableBitmap());

                    //处理签名矢量的信息
                    int width = bm.getWidth();
                    int height = bm.getHeight();
                    signature.SignRule.applyUnitConversion(configManager, width, height);
                    signature.ImageSize.setComment(configManager, width, height);
                    signature.encodeSignatureImage();
                    // Persisting starts before listeners hear of the result. With a session it
                    // runs on its own thread.
                    notifyBufferSaved();

                    if(signatureResultListener != null)
                        signatureResultListener.onSignatureResult(cid, bm);
                    if(internalResultListener != null)
                        internalResultListener.onSignatureResult(cid, bm);
                    signDialog = null;
                    dialogShowing = false;
                }

                @Override
                public void onCancel()
                {
                    int cid = currentSignature.Cid;
                    if(signatureResultListener != null)
                        signatureResultListener.onDialogCancel(cid);
                    if(internalResultListener != null)
                        internalResultListener.onDialogCancel(cid);
                }
            });
            dialogShowing = true;
        }
    }

    /**** 单签具体实现begin ****/
    /**
     * Show single dialog
     *
     * @param contextId
     * @throws ConfigNotFoundException
     * @throws BadFormatException
     */
    private void showSingleDialog(final int contextId, SignatureObj.Parameters parameters)
            throws ConfigNotFoundException, BadFormatException, ApiNotInitializedException,
            WrongContextIdException
    {
        if(!committed)
            throw new ApiNotInitializedException("call commit() first.");

        // A recording in progress also blocks the dialog. A blocked call returns silently.
        if(dialogShowing||recording)
            return;
        currentSignature = null;
        ArrayList<SignatureObj> signatures = objectStore.getSignatures();
        for(SignatureObj signature : signatures)
        {
            if(signature.Cid == contextId)
            {
                currentSignature = signature;
                break;
            }
        }
        if(currentSignature == null)
        {
            throw new WrongContextIdException("context_id: "+contextId+" not found");
        }
        else
        {
            // A custom input UI set on the signature takes precedence over the SDK dialog.
            if(currentSignature.customSignature != null)//自定义的签名UI
            {
                singleInputUi = currentSignature.customSignature;
            }
            else//SDK签名UI
            {
                singleInputUi = new SignatureDialog(context,
                        objectStore,
                        currentSignature,
                        configManager,
                        signWidthPx,
                        signHeightPx);
            }
            singleInputUi.setAnimation(dialogAnimation);
            // Any Throwable from showing the dialog, not only running out of memory, is rethrown
            // as BadFormatException with the out-of-memory message. Listeners are not attached
            // then, and dialogShowing stays false.
            try
            {
                if(parameters != null)
                    singleInputUi.showSignatureDialog(parameters);
                else
                    singleInputUi.showSignatureDialog();
            } catch(Throwable t)
            {
                t.printStackTrace();
                String msg = t.getMessage();
                if(msg != null)
                    Log.e("AnySignLogger", msg);
                throw new BadFormatException("out of memory, please clean up memory space");
            }
            singleInputUi.setRecordStatusListener(recordStatusListener);
            singleInputUi.setOnConfirmListener(new OnConfirmListener()
            {
                @Override
                public void onDismiss()
                {
                    int cid = currentSignature.Cid;
                    singleInputUi = null;
                    dialogShowing = false;
                    if(signatureResultListener != null)
                        signatureResultListener.onDialogDismiss(cid);
                    if(internalResultListener != null)
                        internalResultListener.onDialogDismiss(cid);
                }

                @Override
                public void onConfirm()
                {
                    if(singleInputUi == null)
                        return;

                    //接口回调
                    SignatureObj signature = currentSignature;
                    float dpiRatio = configManager.getDpToPixalRatio();
                    try
                    {
                        Bitmap bm = null;
                        // Below a dp-to-pixel ratio of 2.9, the stored signature is scaled by
                        // AnySignBuild.SIG_SCALE_RATIO while the caller gets a 1.0 rendering. At
                        // 2.9 and above both use 1.0, so a ratio of 3.0 takes the else branch.
                        if(dpiRatio<2.9F)
                        {
                            signature.signature = singleInputUi.scaleSignature(AnySignBuild.SIG_SCALE_RATIO);
                            bm = singleInputUi.scaleSignature(1.0F);
                        }
                        else
                        {
                            signature.signature = singleInputUi.scaleSignature(1.0F);

                            //强制一份ARGB8888，保存透明图
                            bm = signature.signature.copy(Bitmap.Config.ARGB_8888, true);
                        }

                        // Width and height are measured on bm, the bitmap handed to the caller,
                        // not on the stored signature. Rule and image size are derived from these
                        // pixel values.
                        int width = bm.getWidth();
                        int height = bm.getHeight();
                        signature.SignRule.applyUnitConversion(configManager, width, height);
                        signature.ImageSize.set(configManager, width, height);
                        signature.encodeSignatureImage();
                        notifyBufferSaved();
                        if(signatureResultListener != null)
                        {
                            signatureResultListener.onSignatureResult(signature.Cid, bm);
                            // The track is sent only when recording is enabled and the whole
                            // Points chain down to Script.Data exists.
                            if(signature.enableSignatureRecording&&signature.Points != null&&signature.Points.CertOID != null&&signature.Points.CertOID.BioFeature != null&&signature.Points.CertOID.BioFeature.Script != null&&signature.Points.CertOID.BioFeature.Script.Data != null)
                            {
                                signatureResultListener.onSignTrack(signature.Cid, signature.pointStrackString);
                            }
                        }
                        if(internalResultListener != null)
                        {
                            internalResultListener.onSignatureResult(signature.Cid, bm);
                            if(signature.enableSignatureRecording&&signature.Points != null&&signature.Points.CertOID != null&&signature.Points.CertOID.BioFeature != null&&signature.Points.CertOID.BioFeature.Script != null&&signature.Points.CertOID.BioFeature.Script.Data != null)
                            {
                                internalResultListener.onSignTrack(signature.Cid, signature.pointStrackString);
                            }
                        }
                        // Cleared after delivery, so a track string goes out once.
                        signature.pointStrackString = null;
                        singleInputUi = null;
                        dialogShowing = false;
                    } catch(Throwable t)
                    {
                        String msg = t.getMessage();
                        if(msg != null)
                            ZoomMatrix.logError(msg);
                        if(t instanceof OutOfMemoryError)
                        {
                            if(signatureResultListener != null)
                                signatureResultListener.onLowMemory();
                        }
                        if(internalResultListener != null)
                            internalResultListener.onLowMemory();
                    }

                }

                @Override
                public void onCancel()
                {
                    int cid = currentSignature.Cid;
                    if(signatureResultListener != null)
                        signatureResultListener.onDialogCancel(cid);
                    if(internalResultListener != null)
                        internalResultListener.onDialogCancel(cid);
                }
            });
            // Location is requested after the dialog shows. A fix is stored on the signature
            // captured here, and evidence index 0 is reported for the script location.
            if(currentSignature.geoEnabled)
            {
                final SignatureObj signatureObj = currentSignature;
                // The timeout is 15000 ms (15 s); onComplete reports it as a geo request timeout.
                locationHelper.requestLocation(new GpsListener()
                {
                    @Override
                    public void onLocation(Location location)
                    {
                        signatureObj.setScriptGeo(location);

                        //接口回调
                        if(recordStatusListener != null)
                            recordStatusListener.onGeoObtained(signatureObj.Cid, 0, location);
                    }

                    @Override
                    public void onComplete()
                    {
                        if(recordStatusListener != null)
                            recordStatusListener.onGeoRequestTimeout(signatureObj.Cid, 0);
                    }

                    @Override
                    public void onStatus(String provider)
                    {
                        //接口回调
                        if(recordStatusListener != null)
                            recordStatusListener.onGeoProviderDisabled(signatureObj.Cid, 0, provider);
                    }
                }, 15000);
            }
            dialogShowing = true;
        }
    }

    /**** 单签具体实现end ****/

    /**
     * <P>write signatures, templates, data objects, cachets and session variables of the current business session to storage</P>
     * @return true if written successfully
     */
    final boolean persistBusinessSession()
    {
        // This runs on worker threads started by notifyBufferSaved and deleteData, never on the
        // dialog's thread.
        SignatureStore store = SignatureStore.getInstance(context);
        ArrayList<SignatureObj> signs = objectStore.getSignatures();
        try
        {
            Gson serializer = new Gson();
            // Serializes data objects without their Data field, the same output as a null Data.
            Gson contentlessSerializer = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy()
            {
                @Override
                public boolean shouldSkipField(FieldAttributes f)
                {
                    return "Data".equals(f.getName())&&f.getDeclaringClass().isAssignableFrom(DataObj.class);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz)
                {
                    return false;
                }
            }).create();
            String sessionId = businessSessionId;

            // Prepares the session entry before any record is inserted for it.
            store.verifyEntry(sessionId, true, false);
            for(int i = 0,size = signs.size(); i<size; i++)
            {
                //将bitmap编码
                SignatureObj signObj = signs.get(i);
                // The live bitmap is encoded into Image first, so the serialized object carries
                // the latest signature.
                if(signObj.signature != null)
                    signObj.encodeSignatureImage();

                int index = DataObjDescripter.getDescriptionFromClass(signObj.getClass());
                byte[] signSerial = serializer.toJson(signObj).getBytes();

                //加密
                signSerial = EncryptEngine.bjcaEncrypt(signSerial, businessSessionKey.getBytes());
                String key = sessionId+"_signature";
                // The payload goes in only when its index record was inserted. This keeps the
                // [index, payload] pairs that restoreBusiness reads two at a time.
                if(store.appendRecord(key, DBAdapter.encodeInt(index), false, false) != -1L)
                    store.appendRecord(key, signSerial, false, false);
            }

            //store template info, optional
            ArrayList<Template> templates = objectStore.getTemplates();
            for(int i = 0,size = templates.size(); i<size; i++)
            {
                String templateSerial = serializer.toJson(templates.get(i));
                store.appendRecord(sessionId+"_templates", templateSerial.getBytes(), false, false);
            }

            //store other info, optional
            ArrayList<DataObj> objs = objectStore.getDataObjs();
            for(int i = 0,size = objs.size(); i<size; i++)
            {
                DataObj obj = objs.get(i);
                // Objects that do not save content to ROM are serialized without their data. The
                // object in memory keeps its data.
                int index = DataObjDescripter.getDescriptionFromClass(obj.getClass());
                String objSerial = (obj.saveContentToRom ? serializer : contentlessSerializer).toJson(obj);

                String key = sessionId+"_extras";
                if(store.appendRecord(key, DBAdapter.encodeInt(index), false, false) != -1L)
                    store.appendRecord(key, objSerial.getBytes(), false, false);
            }

            //store cachet info, optional
            ArrayList<CachetObj> cachetArray = objectStore.getCachets();
            for(int i = 0,size = cachetArray.size(); i<size; i++)
            {
                String s = serializer.toJson(cachetArray.get(i));
                // Each cachet is appended as its own record under the "_cachets" key.
                store.appendRecord(sessionId+"_cachets", s.getBytes(), false, false);
            }

            //store other info
            ApiConfigExtras bean = new ApiConfigExtras();
            // The mode is saved with all its bits, and restoreBusiness assigns it back to signMode
            // as is.
            bean.flags = this.signMode;
            bean.woNo = this.workOrderNo;
            bean.woHash = this.workOrderHash;
            bean.channel = this.channel;
            String configSerial = serializer.toJson(bean);
            store.appendRecord(sessionId+"_variables", configSerial.getBytes(), false, false);
            store.writeSuccessTag(sessionId, false, false, true);
            return true;
        } catch(Exception e)
        {
            e.printStackTrace();
            // On any exception a failure tag is written and false is returned. Records already
            // inserted in this pass are not removed here.
            store.writeSuccessTag(businessSessionId, true, true, true);
            return false;
        }
    }

    private void notifyBufferSaved()
    {
        // With a session, persisting runs on a new thread, and the listeners are called from that
        // thread. Without one, false is reported at once on the caller's thread.
        if(businessSessionSet)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean success = persistBusinessSession();
                    if(signatureResultListener != null)
                        signatureResultListener.onBufferSaved(success);
                    if(internalResultListener != null)
                        internalResultListener.onBufferSaved(success);
                }
            }).start();
        }
        else
        {
            if(signatureResultListener != null)
                signatureResultListener.onBufferSaved(false);
            if(internalResultListener != null)
                internalResultListener.onBufferSaved(false);
        }

    }

    /**
     * remove all listeners
     */
    private void clearListeners()
    {
        internalResultListener = null;
        signatureResultListener = null;
        recordStatusListener = null;
    }

    /**
     * set internal context to null
     */
    private void clearContext()
    {
        context = null;
    }

    /**
     * recycle configManager and clear cached photos
     */
    private void recycleResources()
    {
        if(configManager != null)
            configManager.recycle();
        CameraHelper instance = CameraHelper.getInstance(this.context);
        CameraHelper.clearPhotos();
    }

    /**
     * override a old data obj or append to tail
     * @param dataObj new data obj
     */
    private void replaceDataObj(DataObj dataObj)
    {
        // The first object with the same id is replaced. Otherwise the new one is appended at the
        // end.
        ArrayList<DataObj> dataObjs = objectStore.getDataObjs();
        int count = dataObjs.size();
        for(int i=0;i<count;i++)
        {
            if(dataObjs.get(i).Cid == dataObj.Cid)
            {
                dataObjs.set(i,dataObj);
                return;
            }
        }
        dataObjs.add(dataObj);
    }

    /**
     * override a old signature obj or append to tail
     * @param signatureObj new sign obj
     * @throws BadFormatException signature add as multi mode and commitment is null or empty
     */
    private void putSignatureObj(SignatureObj signatureObj) throws BadFormatException, WrongContextIdException
    {
        // Only ids that ConfigManager lists as signature data are accepted. Others throw
        // WrongContextIdException.
        if(configManager != null&&configManager.isSignDataType(signatureObj.Cid))
        {
                /*
                    单签commitment可空，其余必须提供
                 */
            if(!ContextID.isSingleInput(signatureObj.Cid)&&(signatureObj.commitment == null||signatureObj.commitment.length() == 0))
                throw new BadFormatException("could not add multi-sign object, please set commitment first.");

            // An object with the same id is replaced in place, keeping its position in the list.
            ArrayList<SignatureObj> signList = objectStore.getSignatures();
            int count = signList.size();
            for(int i=0;i<count;i++)
            {
                if(signList.get(i).Cid == signatureObj.Cid)
                {
                    signList.set(i,signatureObj);
                    return;
                }
            }
            signList.add(signatureObj);
        }
        else
        {
            throw new WrongContextIdException(String.format("obj.context_id=%d is illigal, expect value ∈ [20,39] or [200,399]", signatureObj.Cid));
        }
    }

    /**
     * Add signature object to Api
     * @param context_id context id, valued at [20,29] or [200,299].
     * @param signRule 签名规则
     * @param title title shown above the signature
     * @param titleSpanFromOffset first title character to enlarge
     * @param titleSpanToOffset last title character to enlarge
     * @throws WrongContextIdException wrong context id, value must be [20,29] or [200,299].
     * @throws BadFormatException signRule is null.
     * @throws RuntimeException when api has committed
     */
    @Override
    public void addSignatureObj(int context_id,SignRule signRule,String title,int titleSpanFromOffset,int titleSpanToOffset) throws WrongContextIdException, BadFormatException,RuntimeException
    {
        if(committed)
            throw new RuntimeException("api is already initialized. call after reset().");

        if(signRule == null)
            throw new BadFormatException("parameter signRule could not be null.");

        // Only single-input ids are accepted here, and this overload leaves the sign mode
        // untouched.
        if(!ContextID.isSingleInput(context_id))
            throw new WrongContextIdException("context_id: "+context_id+" not supported, should be valued at [20,29] or [200,299].");

        ArrayList<SignatureObj> sigList = objectStore.getSignatures();
        int size = sigList.size();
        // A signature with the same id is replaced in place, keeping list order.
        for(int i=0;i<size;i++)
        {
            if(sigList.get(i).Cid == context_id)
            {
                sigList.set(i,new SignatureObj(context_id, signRule, title,titleSpanFromOffset,titleSpanToOffset));
                return;
            }
        }
        sigList.add(new SignatureObj(context_id, signRule, title,titleSpanFromOffset,titleSpanToOffset));
    }

    /**
     * Add signature object to Api
     * @param context_id context id, valued at [30,39] or [300,399].
     * @param signRule 签名规则
     * @param commitment 业务内容摘要
     * @throws WrongContextIdException wrong context id, value must be [30,39] or [300,399].
     * @throws BadFormatException signRule is null.
     * @throws RuntimeException when api has committed
     */
    @Override
    public void addSignatureObj(int context_id,SignRule signRule,String commitment) throws WrongContextIdException, BadFormatException,RuntimeException
    {
        if(committed)
            throw new RuntimeException("api is already initialized. call after reset().");

        if(signRule == null)
            throw new BadFormatException("parameter signRule could not be null.");

        // Only mass-input ids are accepted here, and this overload leaves the sign mode untouched.
        if(!ContextID.isMassInput(context_id))
            throw new WrongContextIdException("context_id: "+context_id+" not supported, should be valued at [30,39] or [300,399].");

        ArrayList<SignatureObj> sigList = objectStore.getSignatures();
        int size = sigList.size();
        for(int i=0;i<size;i++)
        {
            if(sigList.get(i).Cid == context_id)
            {
                sigList.set(i,new SignatureObj(context_id, signRule, commitment));
                return;
            }
        }
        sigList.add(new SignatureObj(context_id, signRule, commitment));
    }
    /**
     * 添加签名
     * @param signatureObj 签名对象
     * @throws WrongContextIdException context id is not a sign data type in config
     * @throws BadFormatException signature add as multi mode and commitment is null or empty
     * @throws RuntimeException when api has committed or when api is already in batch mode
     */
    @Override
    public void addSignatureObj(SignatureObj signatureObj) throws WrongContextIdException, BadFormatException,RuntimeException
    {
        if(committed)
            throw new RuntimeException("api is already initialized. call after reset().");

        // Batch mode throws, MODE_NONE becomes default, and default falls through unchanged.
        switch(signMode&MODE_MASK)
        {
            case MODE_BATCH:
                throw new RuntimeException("SignatureAPI is in batch sign mode, could not support default sign.");
            case MODE_NONE:
                signMode = (signMode&~MODE_MASK)|MODE_DEFAULT;
                break;
        }
        putSignatureObj(signatureObj);
    }

    /**
     * 多签
     * @param batchSignatureObj 多签对象
     * @deprecated do not use a add signature object directly, use {@link #addSignatureObj} instead
     */
    @Override
    @Deprecated
    public void addBatchSignatureObj(BatchSignatureObj batchSignatureObj) throws WrongContextIdException, BadFormatException, RuntimeException
    {
        if (committed)
        {
            throw new RuntimeException("api is already initialized. call after reset().");
        }
        // Default mode throws, MODE_NONE becomes batch, and batch falls through unchanged.
        switch(signMode&MODE_MASK)
        {
            case MODE_DEFAULT:
                throw new RuntimeException("SignatureAPI is in default sign mode, could not support batch sign.");
            case MODE_NONE:
                signMode = (signMode&~MODE_MASK)|MODE_BATCH;
                break;
        }
        putSignatureObj(batchSignatureObj);
    }

    /**
     * <P>Add a data object to the correspond context_id, replacing an existing one with the same context_id</P>
     *
     * @param dataObj data object, its context id must be a data input or a public evidence
     */
    @Override
    @Deprecated
    public void addDataObj(DataObj dataObj) throws WrongContextIdException,RuntimeException
    {
        if(committed)
            throw new RuntimeException("api is already initialized. call after reset()");

        // A null dataObj fails with NullPointerException on this read.
        if(!ContextID.isDataInput(dataObj.Cid)&&
           !ContextID.isPubEvidence(dataObj.Cid))
            throw new WrongContextIdException("context_id: "+dataObj.Cid+" not supported");

        // Keeps one data object per id, replacing in place.
        ArrayList<DataObj> objs = objectStore.getDataObjs();
        for(int i=0,size = objs.size();i<size;i++)
        {
            DataObj obj = objs.get(i);
            if(obj.Cid == dataObj.Cid)
            {
                objs.set(i,dataObj);
                return;
            }
        }
        objs.add(dataObj);
    }

    /**
     * <P>intend to display cachet in signing dialog</P><br >
     * <b>call this method BEFORE showInputDialog() </b>
     * @param cachet cachet obj
     */
    @Override
    public void addChachetObj(CachetObj cachet)
    {
        // Cachets are appended without any duplicate check.
        if(committed)
            throw new RuntimeException("api is already initialized. call after reset()");
        objectStore.getCachets().add(cachet);
    }

    /**
     * Add MediaObj data, field <b>'mediaFormat'</b> and <b>'mediaType'</b> must be set.<br>
     * <b>mediaFormat:</b> can be "3gp", "mpeg4" or "wav"<br>
     * <b>mediaType:</b> can be "audio" or "video"<br>
     *
     * @param mediaObj MediaObj instance, add into SignatureAPI to retrieve data in startMediaRecording()<br>
     * @throws WrongContextIdException context id not supported
     * @throws BadFormatException bad format in fields
     */
    @Override
    public void addMediaObj(MediaObj mediaObj) throws WrongContextIdException, BadFormatException
    {
        // Format and type are compared case-sensitively against fixed names, so "WAV" is rejected.
        if(mediaObj.mediaFormat == null)
        {
            throw new BadFormatException("addMediaObj():mediaFormat can't be null");
        }
        if(mediaObj.mediaType == null)
        {
            throw new BadFormatException("addMediaObj():mediaType can't be null");
        }
        if(!("3gp".equals(mediaObj.mediaFormat))&&
           !("mpeg4".equals(mediaObj.mediaFormat))&&
           !("wav".equals(mediaObj.mediaFormat)))
        {
            throw new BadFormatException("addMediaObj():mediaFormat not supported");
        }
        if(!("audio".equals(mediaObj.mediaType))&&
           !("video".equals(mediaObj.mediaType)))
        {
            throw new BadFormatException("addMediaObj():mediaType not supported");
        }
        if(mediaRecorder == null)
            mediaRecorder = AudioRecorderManager.getInstance();
        // The commit and context id rules of addDataObj apply only after the format checks pass.
        addDataObj(mediaObj);
    }

    /**
     * <P>add a photo object to SDK</P>
     * <P>SDK offen uses this instance to figure out how to deal with the photo </P>
     *
     * @param obj photo object
     * @throws WrongContextIdException context id not supported
     * @throws BadFormatException bad format in fields
     */
    @Override
    public void addPhotoObj(PhotoObj obj) throws WrongContextIdException, BadFormatException
    {
        // addDataObj throws first for a committed API or an unsupported id. The photo then never
        // reaches CameraHelper.
        addDataObj(obj);
        Context context = SignatureAPI.this.context;
        CameraHelper instance = CameraHelper.getInstance(context);
        if(obj != null)
            CameraHelper.putPhoto(obj.Cid, obj);
    }

    /********************************************************************************************************/

    /**
     * start recording.
     * make sure SignatureAPI has been committed.
     * @param contextId context id
     * @param isDialogShow UI shown
     * @return true if recording was requested, or false if a dialog is showing or a recording is running.
     * @throws BadFormatException Permission denied, please add Manifest.permission.RECORD_AUDIO in AndroidManifest.XML.
     * @throws ApiNotInitializedException call commit() before this method.
     */
    @Override
    public boolean startMediaRecording(int contextId,boolean isDialogShow)
            throws BadFormatException, ApiNotInitializedException,WrongContextIdException
    {
        if(!committed)
            throw new ApiNotInitializedException("call commit() first.");

        if(!PermissionRegistry
                .isPermissionGranted("android.permission.RECORD_AUDIO"))
            throw new BadFormatException("Permission denied, please add android.permission.RECORD_AUDIO in AndroidManifest.xml.");

        // While a dialog shows or a recording runs, this returns false without throwing.
        if(!recording&&!dialogShowing)
        {
            currentMedia = null;
            ArrayList<DataObj> objs = objectStore.getDataObjs();
            for(DataObj obj : objs)
            {
                // The id must belong to a MediaObj, as added by addMediaObj. A plain DataObj with
                // that id is not taken.
                if(obj.Cid == contextId&&obj instanceof MediaObj)
                {
                    currentMedia = obj;
                    break;
                }
            }
            if(currentMedia == null)
            {
                throw new WrongContextIdException("context_id: "+contextId+" not found, call addMediaObj() first.");
            }
            mediaRecorder = AudioRecorderManager.getInstance();

            mediaRecorder.setStatusListener(new RecordStatusListener()
            {
                @Override
                public void onStartRecording(int contextId)
                {
                    if(recordStatusListener != null)
                        recordStatusListener.onStartRecording(contextId);
                }

                @Override
                public void onStopRecording(int contextId)
                {
                    if(recordStatusListener != null)
                        recordStatusListener.onStopRecording(contextId);
                    byte[] rawData;
                    // The recording is read from a cache file named by the context id in decimal;
                    // id 7 reads file "7".
                    if((rawData = HttpResult.readCacheFile(context, Integer.toString(contextId), true)) != null)
                    {
                        // Data holds Base64 only when encodeToDataGram is on. Otherwise the raw
                        // bytes reach only the listener.
                        if(currentMedia.encodeToDataGram)
                        {
                            String strBase64 = new String(Base64.encode(rawData, Base64.NO_WRAP));
                            currentMedia.Data = strBase64;
                            ((MediaObj)currentMedia).updateFormat();
                        }

                        // onDataSaved is called only when the listener accepts the data through
                        // onInterceptRecordedData.
                        if((recordStatusListener != null)&&(recordStatusListener.onInterceptRecordedData(currentMedia, rawData, null)))
                        {
                            recordStatusListener.onDataSaved(contextId, rawData, null);

                        }
                    }
                    else
                    {
                        ZoomMatrix.log("onMediaStopPlaying():read media failed",true);
                    }
                    // recording is cleared by stop, data-saved and permission-denied events alike.
                    recording = false;
                }

                @Override
                public void onDataSaved(int contextId, Object data, BioType type)
                {
                    recording = false;
                }

                @Override
                public void onPermissionDenied(int contextId)
                {
                    if(recordStatusListener != null)
                        recordStatusListener.onPermissionDenied(contextId);
                    recording = false;
                }
            });
            mediaRecorder.setShowDialog(isDialogShow);
            // recording mirrors what mediaRecorder.start reports, but true is returned whenever a
            // start was requested.
            recording = mediaRecorder.start(context,(MediaObj)currentMedia);
            return true;
        }
        else
            return false;
    }

    /**
     * called after startMediaRecording(int,boolean) to stop the recording.
     * @param contextId context id
     * @return result of stopping the recorder, or false if nothing is recording.
     * @throws WrongContextIdException context id differs from the one in startMediaRecording().
     * @throws ApiNotInitializedException call commit() before this method.
     */
    @Override
    public boolean stopMediaRecording(int contextId)
            throws BadFormatException, ApiNotInitializedException,WrongContextIdException
    {
        if(!committed)
            throw new ApiNotInitializedException("call commit() first.");

        if(!recording)
            return false;
        // Only the media object picked by the last startMediaRecording can be stopped. Any other
        // id throws.
        if(currentMedia != null && currentMedia.Cid == contextId) {
            // A failed stop sends no stop event, so recording is cleared here as well.
            boolean stopped = mediaRecorder.stopRecording();
            recording = false;
            return stopped;
        }
        throw new WrongContextIdException("wrong MediaObj context_id: " + contextId + ", make sure context_id is the same as in startMediaRecording()");
    }

    /**
     * intend to take a photo for a PhotoObj.
     * @param contextId context id of the PhotoObj
     * @return true if the camera was started, or false if a dialog is showing or a recording is running.
     *          if true, SDK will call back onStartRecord() when preview starts, and call back onStopRecord() when capture finishes.
     * @throws BadFormatException Permission / Activity not found, or context is not an Activity
     * @throws WrongContextIdException could NOT find photo object according to context_id
     * @throws ApiNotInitializedException call commit() before this method.
     */
    @Override
    public boolean takePicture(int contextId)
            throws BadFormatException, WrongContextIdException, ApiNotInitializedException
    {
        if(!committed)
            throw new ApiNotInitializedException("call commit() first.");

        // While busy, this returns false before any permission or target check.
        if(dialogShowing||recording)
            return false;

        //检查权限和activity
        if(!(context instanceof Activity))
            throw new BadFormatException("Context is not instance of Activity, can not take picture.");
        // The camera needs an Activity context, a granted CAMERA permission and a declared
        // CameraActivity. Each missing one throws BadFormatException.
        if(!PermissionRegistry.isPermissionGranted("android.permission.CAMERA"))
            throw new BadFormatException("Permission denied, please add android.permission.CAMERA in AndroidManifest.xml.");
        if(!ActivityRegistry.isDeclared(CameraActivity.class.getName()))
            throw new BadFormatException(String.format("CameraActivity not found, please add <activity>%s</activity> in AndroidManifest.xml.", CameraActivity.class.getName()));

        //确认拍照目标
        currentPhoto = null;
        // The id must belong to a PhotoObj added through addPhotoObj. A plain DataObj with that id
        // throws.
        ArrayList<DataObj> dataObjs = objectStore.getDataObjs();
        for(DataObj obj : dataObjs)
        {
            if(obj.Cid == contextId)
            {
                if(!(obj instanceof PhotoObj))
                    throw new BadFormatException(String.format("DataObj %d is not instance of PhotoObj, please check if method addPhotoObj is properly called.",contextId));
                currentPhoto = (PhotoObj)obj;
                break;
            }
        }
        if(currentPhoto == null)
            throw new WrongContextIdException("context_id: "+contextId+" not found.");

        //设置回调
        ControlListener listener = new ControlListener()
        {
            @Override
            public void onPreviewStateChanged(boolean previewOK)
            {
                // A failed preview is reported as permission denied and frees the busy flag.
                if(previewOK)
                {
                    if(recordStatusListener != null)
                        recordStatusListener.onStartRecording(currentPhoto.Cid);
                }
                else
                {
                    if(recordStatusListener != null)
                        recordStatusListener.onPermissionDenied(currentPhoto.Cid);
                    dialogShowing = false;
                }
            }

            @Override
            public void onFocusResult(boolean isSuccessed)
            {
                if(isSuccessed)
                {
                    //处理照片信息
                    CameraHelper cameraHelper = CameraHelper.getInstance(SignatureAPI.this.context);
                    Bitmap bm = cameraHelper.loadBitmap(currentPhoto.Cid);
                    if(bm != null)
                    {
                        PhotoConfig config = CameraHelper.getConfig(currentPhoto.Cid);
                        byte[] data;
                        // With encodeToDataGram the photo is encoded into the object. Otherwise
                        // JPEG bytes at the configured quality go only to the listener.
                        if(currentPhoto.encodeToDataGram)
                        {
                            data = currentPhoto.encodeBitmap(bm, config);
                        }
                        else//不需要编码成Data
                        {
                            data = ImageProcessor.toJpegBytes(config.getQuality(), bm);
                        }

                        //写入信息
                        currentPhoto.Format = "image/jpeg";
                        if(recordStatusListener != null)
                        {
                            recordStatusListener.onDataSaved(currentPhoto.Cid, data, null);
                        }
                    }
                }
                // Stop is reported whether or not focus succeeded, and the busy flag is cleared.
                if(recordStatusListener != null)
                    recordStatusListener.onStopRecording(currentPhoto.Cid);
                dialogShowing = false;
            }

            @Override
            public boolean isSupported(Object rawData)
            {
                // Without a listener, captured data is always accepted.
                if(recordStatusListener != null)
                    return recordStatusListener.onInterceptRecordedData(currentPhoto, rawData, null);
                else
                    //未设置回调，默认保存
                    return true;
            }
        };

        //执行拍摄
        ControllerHolder.getInstance().setListener(listener);
        // The capture listener was just handed to the ControllerHolder singleton. Only one exists
        // at a time, so a later capture replaces it.
        CameraHelper cameraHelper = CameraHelper.getInstance(context);
        cameraHelper.startCapture((Activity)context, currentPhoto.Cid);
        // Stays busy until the camera callbacks clear this flag.
        dialogShowing = true;
        return true;
    }

    /**
     * <p>take a picture with camera and add it as evidence to a signature object.</p>
     * <p>This operation requires permission <b>android.permission.CAMERA</b>,<b>add declaration to AndroidManifest.XML</b></p>
     * <p>If camera preview fails, SDK will call back onPermissionDenied(int); call back onStartRecord() if camera allows capture,
     * and call back onStopRecord() when capture finishes.</p>
     * @param contextId context id of the signature object
     * @param photoObj Photo object info, may be null
     * @param evidenceIndex index of the photo evidence
     * @param bioType type of the photo evidence
     * @param useGPS obtain GPS signal
     * @return if open camera success
     * @throws BadFormatException Permission / Activity not found, or context is not an Activity
     * @throws WrongContextIdException Parameter contextId is not found in signatureObj, or signature is already signed.
     * @throws ApiNotInitializedException commit() must be called first.
     * @throws DocumentNotSpecifiedException setTemplate() must be called first.
     */
    @Override
    public boolean takePictureEvidence(final int contextId, final PhotoObj photoObj, final int evidenceIndex, final BioType bioType, final boolean useGPS) throws BadFormatException, WrongContextIdException, ApiNotInitializedException,DocumentNotSpecifiedException {
        if(!committed)
            throw new ApiNotInitializedException("call commit() first.");
        // Only setTemplate assigns workOrderNo. After setTemplates alone, or after a restore
        // without variables, this throws.
        if(workOrderNo == null)
            throw new DocumentNotSpecifiedException("please call setTemplate() first.");
        if(dialogShowing||recording)
            return false;

        //检查权限和activity
        if(!(context instanceof Activity))
            throw new BadFormatException("Context is not instance of Activity, can not take picture.");
        if(!PermissionRegistry.isPermissionGranted("android.permission.CAMERA"))
            throw new BadFormatException("Permission denied, please add android.permission.CAMERA in AndroidManifest.xml.");
        if(!ActivityRegistry.isDeclared(CameraActivity.class.getName()))
            throw new BadFormatException(String.format("CameraActivity not found, please add <activity>%s</activity> in AndroidManifest.xml.", CameraActivity.class.getName()));

        //确认拍照目标SignatureObject
        currentSignature = null;
        ArrayList<SignatureObj> objs = objectStore.getSignatures();
        for(SignatureObj obj : objs)
        {
            if(obj.Cid == contextId)
            {
                currentSignature = obj;
                break;
            }
        }
        if(currentSignature == null)
            throw new WrongContextIdException("context_id: "+contextId+" not found, please check if addSignatureObj is correctly called.");

        //已签名则不能再添加证据
        if(            currentSignature.Points != null
                &&currentSignature.Points.CertOID != null
                &&currentSignature.Points.CertOID.BioFeature != null
                &&currentSignature.Points.CertOID.BioFeature.Script != null)
            throw new WrongContextIdException("signature is already signed, can not add more evidences");

        //调用方可以获得拍摄时的状态
        ControlListener listener = new ControlListener()
        {
            @Override
            public boolean isSupported(Object data)
            {
                if(recordStatusListener != null)
                    return recordStatusListener.onInterceptRecordedData(photoObj, data, bioType);
                else
                    return true;
            }

            @Override
            public void onPreviewStateChanged(boolean previewOK)
            {
                if(previewOK)
                {
                    if(recordStatusListener != null)
                        recordStatusListener.onStartRecording(currentSignature.Cid);
                }
                else
                {
                    if(recordStatusListener != null)
                        recordStatusListener.onPermissionDenied(currentSignature.Cid);
                    dialogShowing = false;
                }
            }

            @Override
            public void onFocusResult(boolean isSuccessed)
            {
                if(isSuccessed)
                {
                    //处理照片信息
                    CameraHelper cameraHelper = CameraHelper.getInstance(SignatureAPI.this.context);
                    Bitmap bm = cameraHelper.loadBitmap(currentSignature.Cid);
                    if(bm != null)
                    {
                        PhotoConfig config = CameraHelper.getConfig(currentSignature.Cid);
                        // JPEG bytes are made at the configured quality and hashed with SHA-1 as
                        // 40 hex characters. The same bytes go to photoObj and to the listener, so
                        // the hash matches what is kept.
                        byte[] jpegData = ImageProcessor.toJpegBytes(config.getQuality(),bm);
                        String hash = CryptoHelper.sha1Hex(jpegData);

                        if(photoObj != null)
                        {
                            if(photoObj.encodeToDataGram)
                            {
                                photoObj.setJpegData(jpegData,false);
                            }
                            // This ties the photo object to the signature: evidence index, hash,
                            // type value 1 and the owning signature id.
                            photoObj.evidenceIndex = evidenceIndex;
                            photoObj.PointHash = hash;
                            photoObj.evidenceType = 1;
                            photoObj.OwnerCid = contextId;
                        }

                        // The evidence is recorded on the signature even when no photoObj was
                        // given.
                        currentSignature.addPhotoEvidence(evidenceIndex, hash, bioType);
                        //写入信息
                        if(recordStatusListener != null)
                        {
                            recordStatusListener.onDataSaved(currentSignature.Cid, jpegData, bioType);
                        }
                    }
                }
                if(recordStatusListener != null)
                    recordStatusListener.onStopRecording(currentSignature.Cid);
                dialogShowing = false;
            }
        };

        //执行拍照
        CameraHelper cameraHelper = CameraHelper.getInstance(context);
        // The photo object is registered under the signature's id, the id the camera captures
        // under. openFromGallary is forced off so the picture comes from the camera.
        if(photoObj != null)
        {
            photoObj.openFromGallary = false;
            CameraHelper.putPhoto(currentSignature.Cid,photoObj);
        }
        ControllerHolder.getInstance().setListener(listener);
        cameraHelper.startCapture((Activity)context, currentSignature.Cid);

        // Location is requested after the capture starts, with a timeout of 15000 ms (15 s). A fix
        // is stored per evidenceIndex on the signature captured in ref.
        if(useGPS)
        {
            final SignatureObj ref = currentSignature;
            locationHelper.requestLocation(new GpsListener()
            {
                @Override
                public void onLocation(Location location)
                {
                    //存储定位信息
                    ref.addPhotoGeo(evidenceIndex, location);

                    //接口回调
                    if(recordStatusListener != null)
                        recordStatusListener.onGeoObtained(ref.Cid, evidenceIndex, location);
                }

                @Override
                public void onComplete()
                {
                    if(recordStatusListener != null)
                        recordStatusListener.onGeoRequestTimeout(ref.Cid, evidenceIndex);
                }

                @Override
                public void onStatus(String provider)
                {
                    //接口回调
                    if(recordStatusListener != null)
                        recordStatusListener.onGeoProviderDisabled(ref.Cid, evidenceIndex, provider);
                }
            }, 15000);
        }
        dialogShowing = true;
        return true;
    }

    /**
     * <p>record media and add it as evidence to a signature object.</p>
     * <p>This operation requires permission <b>android.permission.RECORD_AUDIO</b>,<b>add declaration to AndroidManifest.XML</b></p>
     * <p>Do not call it continousely, make sure SDK is not RECORDING or DIALOG_SHOWING.</p>
     *
     * @param contextId context id of the signature object
     * @param media media object info, may be null
     * @param showDialog show the recording UI
     * @param evidenceIndex index of the media evidence
     * @param bioType type of the media evidence
     * @param useGPS obtain GPS signal
     * @return true if recording was requested, or false if a dialog is showing or a recording is running.
     * @throws BadFormatException Permission not granted
     * @throws WrongContextIdException Parameter contextId is not found in signatureObj, or signature is already signed.
     * @throws ApiNotInitializedException commit() must be called first.
     * @throws DocumentNotSpecifiedException setTemplate() must be called first.
     */
    @Override
    public boolean startMediaRecordingEvidence(final int contextId, final MediaObj media, final boolean showDialog, final int evidenceIndex, final BioType bioType, final boolean useGPS) throws BadFormatException, ApiNotInitializedException, WrongContextIdException, DocumentNotSpecifiedException {
        // Checks run in order: commit, microphone permission, template, then the busy flags. The
        // first three throw, while busy only returns false.
        if(!committed)
            throw new ApiNotInitializedException("call commit() first.");

        if(!PermissionRegistry
                .isPermissionGranted("android.permission.RECORD_AUDIO"))
            throw new BadFormatException("Permission denied, please add android.permission.RECORD_AUDIO in AndroidManifest.xml.");

        // This requires templateSet, which both setTemplate and setTemplates set.
        if(!templateSet)
            throw new DocumentNotSpecifiedException("please call setTemplate() first.");

        if(!recording&&!dialogShowing)
        {
            //确认录制目标SignatureObject
            currentSignature = null;
            currentMedia = null;
            ArrayList<SignatureObj> objs = objectStore.getSignatures();
            for(SignatureObj obj : objs)
            {
                if(obj.Cid == contextId)
                {
                    currentSignature = obj;
                    break;
                }
            }
            if(currentSignature == null)
                throw new WrongContextIdException("context_id: "+contextId+" not found, please check if addSignatureObj is correctly called.");

            //已签名则不能再添加证据
            if(currentSignature.Points != null
                    &&currentSignature.Points.CertOID != null
                    &&currentSignature.Points.CertOID.BioFeature != null
                    &&currentSignature.Points.CertOID.BioFeature.Script != null)
                throw new WrongContextIdException("signature is already signed, can not add more evidences");

            //设置回调
            mediaRecorder.setStatusListener(new RecordStatusListener()
            {
                // These callbacks read currentMedia when they fire. It is assigned further down,
                // before the recorder starts.
                @Override
                public void onStartRecording(int recordId)
                {
                    if(recordStatusListener != null)
                        recordStatusListener.onStartRecording(contextId);
                }

                @Override
                public void onStopRecording(int recordId)
                {
                    if(recordStatusListener != null)
                        recordStatusListener.onStopRecording(contextId);
                    byte[] rawData;
                    // The recording is read back from a cache file named by the recorder's id in
                    // decimal; id 7 reads file "7".
                    if((rawData = HttpResult.readCacheFile(context, Integer.toString(recordId), true)) != null)
                    {
                        byte[] recordedData = rawData;
                        String hash = CryptoHelper.sha1Hex(recordedData);
                        // Data, hash, index and owner are set on the media object only when
                        // encodeToDataGram is on. The evidence itself is always added below with
                        // the hash.
                        if(currentMedia.encodeToDataGram)
                        {
                            String strBase64 = new String(Base64.encode(recordedData, Base64.NO_WRAP));
                            currentMedia.Data = strBase64;
                            currentMedia.PointHash = hash;
                            currentMedia.evidenceIndex = evidenceIndex;
                            currentMedia.OwnerCid = contextId;

                            //更新其他字段
                            ((MediaObj)currentMedia).updateEvidenceType();
                            ((MediaObj)currentMedia).updateFormat();
                        }

                        currentSignature.addMediaEvidence(evidenceIndex, hash, bioType,(MediaObj)currentMedia);

                        // The interceptor receives the signature object, not the media object.
                        if((recordStatusListener != null)&&
                                (recordStatusListener.onInterceptRecordedData(currentSignature, recordedData, bioType)))
                        {
                            recordStatusListener.onDataSaved(contextId, recordedData, bioType);

                        }
                    }
                    else
                    {
                        ZoomMatrix.log("onMediaStopPlaying():read media failed",true);
                    }
                    recording = false;
                }

                @Override
                public void onDataSaved(int recordId, Object data, BioType type)
                {
                    recording = false;
                }

                // Location events from the recorder are dropped. Location for this evidence comes
                // from locationHelper below.
                @Override
                public void onGeoRequestTimeout(int recordId, int index)
                {
                    //DUMMY
                }

                @Override
                public void onGeoObtained(int recordId, int index, Location location)
                {
                    //DUMMY
                }

                @Override
                public void onGeoProviderDisabled(int recordId, int index, String provider)
                {
                    //DUMMY
                }

                @Override
                public void onPermissionDenied(int recordId)
                {
                    if(recordStatusListener != null)
                        recordStatusListener.onPermissionDenied(recordId);
                    recording = false;
                }

            });
            // Without a caller media object, a new MediaObj is made with the signature's id.
            if(media != null)
            {
                currentMedia = media;
            }
            else
            {
                currentMedia = new MediaObj(currentSignature.Cid, false);
            }
            //执行录音
            mediaRecorder.setShowDialog(showDialog);
            recording = mediaRecorder.start(context,(MediaObj)currentMedia);

            if(useGPS)
            {
                final SignatureObj ref = currentSignature;
                final MediaObj mediaObj = (MediaObj)currentMedia;
                locationHelper.requestLocation(new GpsListener()
                {
                    @Override
                    public void onLocation(Location location)
                    {
                        //存储定位信息
                        ref.addMediaGeo(evidenceIndex, location, mediaObj);

                        //接口回调
                        if(recordStatusListener != null)
                            recordStatusListener.onGeoObtained(ref.Cid, evidenceIndex, location);
                    }

                    @Override
                    public void onComplete()
                    {
                        if(recordStatusListener != null)
                            recordStatusListener.onGeoRequestTimeout(ref.Cid, evidenceIndex);
                    }

                    @Override
                    public void onStatus(String provider)
                    {
                        //接口回调
                        if(recordStatusListener != null)
                            recordStatusListener.onGeoProviderDisabled(ref.Cid, evidenceIndex, provider);
                    }
                }, 15000);
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Get image data of the signature.
     *
     * @param context_id the context_id for retrieving signature data in SignatureObj
     * @return Bitmap if context_id is found and singed
     */
    @Override
    public Bitmap getSignatureBitmap(int context_id)
    {
        // Before commit no bitmap is returned.
        if(!committed)
            return null;
        ArrayList<SignatureObj> signatureList = objectStore.getSignatures();

        for(SignatureObj signature : signatureList)
        {
            if(signature.Cid == context_id)
            {
                // The live bitmap is returned as an immutable copy. Otherwise the Base64 Image is
                // decoded, and null means neither exists.
                if(signature.signature == null)
                {
                    if(signature.Image == null)
                    {
                        return null;
                    }
                    else
                    {
                        byte[] bytes = Base64.decode(signature.Image, Base64.NO_WRAP);
                        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                }
                else
                {
                    //返回不可变的副本
                    return signature.signature.copy(Bitmap.Config.ARGB_8888, false);
                }
            }
        }
        return null;
    }

    /**
     * <P>Return attachments with data base64-encoded.<br>
     * <b>Notice that</b> Decode data from base64 first before using decodeByteArray method, to avoid OutOfMemoryError happens.</P>
     *
     * @return SparseArray of attachment data, type DataObj
     * @deprecated please get attachments from UploadGram instead.
     */
    @Override
    @Deprecated
    public SparseArray<String> getAttachments()
    {
        // Before commit there is nothing to return, and null is returned.
        if(!committed)
            return null;
        try
        {
            //attachment 是用来缓存 context_id 和 数据的
            SparseArray<String> attachments = new SparseArray<String>();
            ArrayList<DataObj> objs = objectStore.getDataObjs();
            for(DataObj obj : objs)
            {
                // Only attachment ids are included. Values are the stored Base64 text, or null
                // when nothing was attached.
                if(ContextID.isAttachment(obj.Cid))
                {
                    attachments.put(obj.Cid, obj.Data);
                }
            }
            return attachments;
        } catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得版本号
     * @return version string
     */
    @Override
    public String getAPIVersion(){
        return "AnySign_"+"V1.3.3"+"_MSPS_"+"1.7.0.1066";
    }

}
