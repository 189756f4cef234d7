/*
 * Describes one signature field and collects what is captured for it: the signer, the placement
 * rule, the drawn image, evidence media with their locations, and an optional locally generated
 * key pair. The two public constructors reject a null SignRule, and the title constructor also
 * pads the highlighted title span with spaces. Evidence methods build the Points → CertOID →
 * BioFeature chain on first use and pass each item to BioFeature. encodeSignatureImage turns the
 * held bitmap into Base64 PNG text in Image and releases the bitmap, and startKeyPairGeneration
 * fills KeyPair in the background.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ImageSize;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealBioHash;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.BioFeature;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.CertOID;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.KeyPair;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.PlainData;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class SignatureObj implements Cloneable {
    /**
     * Default image size, 150 by 120, used for the initial ImageSize and for single_width and
     * single_height.
     */
    private static final int IMAGE_WIDTH = 150;
    private static final int IMAGE_HEIGHT = 120;
    /**
     * Default size of the single signing dialog, copied into single_dialog_width and
     * single_dialog_height.
     */
    private static final int DIALOG_WIDTH = 800;
    private static final int DIALOG_HEIGHT = 600;
    @Deprecated
    private static final int DEFAULT_MASS_WIDTH = 1100;
    @Deprecated
    private static final int DEFAULT_MASS_HEIGHT = 150;
    /**
     * Default per-character cell size for mass input, copied into mass_word_width and
     * mass_word_height.
     */
    protected static final int DEFAULT_MASS_WORD_WIDTH = 50;
    protected static final int DEFAULT_MASS_WORD_HEIGHT = 75;

    @Expose
    public int Cid;

    @Expose
    public Signer Signer;

    @Expose
    public SignRule SignRule;


    /**
     * Drawn signature bitmap; encodeSignatureImage recycles it and sets it to null after moving
     * its PNG bytes into Image, so it can only be used before that call.
     */
    protected Bitmap signature = null;

    protected String pointStrackString;

    @Expose
    protected String Image = null;

    @Expose
    protected ImageSize ImageSize = new ImageSize(SignatureObj.IMAGE_WIDTH, SignatureObj.IMAGE_HEIGHT);

    @Expose
    protected String ImageFMT = "image/png";

    @Expose
    public boolean IsTSS = false;


    public String name;
    public boolean nessesary = true;
    public int xoffset = 0;
    public int yoffset = 0;
    public boolean geoEnabled = false;
    public boolean antialias = false;
    public boolean enableSignatureRecording = false;

    @Expose
    protected PlainData Points = null;
    protected ArrayList<SealBioHash> evidenceHashList = null;

    public boolean useLocalKeyPair = false;

    @Expose
    protected KeyPair KeyPair;

    @Expose
    public TimeTag TimeTag;


    public String title;
    public int penColor = Color.BLACK;
    //title中的起止位置(从0开始), 需满足 titleSpanFromOffset <= titleSpanToOffset
    public int titleSpanFromOffset;
    public int titleSpanToOffset;

    public String commitment;

    public int doodleAreaWidth = 300;
    public int doodleAreaHeight = 300;

    public int  single_dialog_width=DIALOG_WIDTH;
    public int  single_dialog_height=DIALOG_HEIGHT;
    public float single_width=IMAGE_WIDTH;
    public float single_height=IMAGE_HEIGHT;

    public int mass_word_width = DEFAULT_MASS_WORD_WIDTH;
    public int mass_word_height = DEFAULT_MASS_WORD_HEIGHT;
    public MassInputType mass_dlg_type = MassInputType.Scrollable;
    public int mass_words_in_single_line = 25;

    public  ISingleInputApi customSignature;
    /**
     * Option flags whose defaults turn photos and face detection on and picture saving off; only
     * savePicture and openFaceDetection have setters here.
     */
    public static class Parameters {
        public void setSavePicture(boolean flag) {
            this.savePicture = flag;
        }
        protected boolean savePicture = false;
        public void setOpenFaceDetection(boolean flag) {
            this.openFaceDetection = flag;
        }
        protected boolean openFaceDetection = true;

        @Deprecated
        protected boolean legacyFlag = false;

        protected boolean enablePhoto = true;

        @Deprecated
        protected boolean legacyEnabled = false;
        @Deprecated
        protected boolean showPreview = true;
        @Deprecated
        protected int legacyLevel = 2;
        @Deprecated
        protected int photoInterval = 2;
        @Deprecated
        protected int photoCount = 1;
    }

    /**
     * Creates an object with no SignRule and every other field at its declared default.
     */
    protected SignatureObj() {}

    /**
     * A null rule changes nothing. Otherwise the rule's box sets the image size, and the rule is
     * also stored on SignRule when one exists.
     */
    public void onXYZRuleChangedIfExists(SignRule.XYZRule xyzRule) {
        if(xyzRule==null) return;

        // Width and height are the rounded spans of the box, with Top above Bottom; for Left 10,
        // Right 160, Top 130 and Bottom 10 the size becomes 150 by 120.
        int width = Math.round(xyzRule.Right-xyzRule.Left);
        int height = Math.round(xyzRule.Top-xyzRule.Bottom);

        if(SignRule!=null) {
            SignRule.XYZRule = xyzRule;
        }

        // This is applied even without a SignRule, as with the protected no-argument
        // constructor.
        this.ImageSize.Unit = xyzRule.Unit;
        this.ImageSize.set(width, height);

    }

    /**
     * Stores the sign type and rule, throwing BadFormatException when the rule is null, then marks
     * the field as required and pads the title span if it is valid.
     */
    public SignatureObj(int signType,  SignRule signRule,  String title,  int titleSpanFromOffset,  int titleSpanToOffset)
            throws BadFormatException {
        this.Cid = signType;
        if(signRule==null)
            throw new BadFormatException("parameter signRule could not be null.");
        this.SignRule = signRule;
        this.title = title;
        this.titleSpanFromOffset = titleSpanFromOffset;
        this.titleSpanToOffset = titleSpanToOffset;
        this.nessesary = true;
        // Pads the span with one space on each side and shifts both offsets so they still cover
        // the same characters. For title "abcdef" with offsets 1 and 3 ("bcd"), the first insert
        // gives "a bcdef", the second goes at 1+(3-1+2)=5 and gives "a bcd ef", and the offsets
        // become 2 and 4. An invalid span leaves the title and offsets unchanged.
        if(isTitleSpanValid()) {
            StringBuffer sb = new StringBuffer(this.title);
            sb.insert(this.titleSpanFromOffset, " ");
            sb.insert(this.titleSpanFromOffset+(this.titleSpanToOffset-this.titleSpanFromOffset +2), " ");
            this.title = sb.toString();
            this.titleSpanFromOffset++;
            this.titleSpanToOffset++;
        }
    }

    /**
     * Variant that takes a commitment text instead of a title; the rule must still be non-null.
     */
    public SignatureObj(int signType,  SignRule signRule,  String commitment) throws BadFormatException {
        if(signRule==null)
            throw new BadFormatException("parameter signRule could not be null.");
        this.SignRule = signRule;
        this.Cid = signType;
        this.commitment = commitment;
        this.nessesary = true;
    }

    /**
     * Builds an object around an already drawn image; unlike the public constructors it accepts a
     * null rule and lets the caller choose whether the field is required.
     */
    private SignatureObj(int signType,  SignRule signRule, Bitmap image,  String inputKey,
                        boolean notReplaceable) {
        this.Cid = signType;
        this.SignRule = signRule;
        this.signature = image;
        this.name = inputKey;
        this.nessesary = notReplaceable;
    }


    /**
     * True only for a non-null title with 0 <= from <= to < title length, so both offsets point at
     * existing characters; for a six-character title, offsets 5 and 5 pass but 5 and 6 fail.
     */
    protected final boolean isTitleSpanValid() {
        if(this.title!=null &&
                this.titleSpanFromOffset>=0 &&
                this.titleSpanFromOffset<=this.titleSpanToOffset &&
                this.titleSpanToOffset<this.title.length())
            return true;
        else
            return false;
    }

    /**
     * Does nothing without a bitmap. Otherwise it compresses the bitmap as PNG at quality 100,
     * recycles it and stores the Base64 text in Image, so a second call finds no bitmap and keeps
     * the earlier Image.
     */
    protected final void encodeSignatureImage() {
        if(this.signature==null) return;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            this.signature.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.flush();
            // After recycling, the PNG bytes already written to baos are the only copy of the
            // image left.
            this.signature.recycle();
            this.signature = null;
            this.Image = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently when any link of the evidence chain is missing; otherwise it passes start
     * and end to BioFeature to remove photo evidence.
     */
    protected final void removePhotoEvidence(int start,  int end){
        if (Points == null)
            return;
        if (Points.CertOID == null)
            return;
        if (Points.CertOID.BioFeature == null)
            return;
        Points.CertOID.BioFeature.deletePhotoEvidence(start,end);
    }

    private void removeSoundEvidence(int start, int end) {
        if (Points == null)
            return;
        if (Points.CertOID == null)
            return;
        if (Points.CertOID.BioFeature == null)
            return;
        Points.CertOID.BioFeature.deleteSoundEvidence(start, end);
    }

    private void removeVideoEvidence(int start, int end) {
        if (Points == null)
            return;
        if (Points.CertOID == null)
            return;
        if (Points.CertOID.BioFeature == null)
            return;
        Points.CertOID.BioFeature.deleteVideoEvidence(start, end);
    }

    /**
     * Each add method first creates any missing link of the Points, CertOID and BioFeature chain,
     * so it works on an object that has no evidence yet.
     */
    protected final void addPhotoEvidence( int Type,  String Content,  BioType EnumType) {
        if (Points == null)
            Points = new PlainData();
        if (Points.CertOID == null)
            Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();
        Points.CertOID.BioFeature.addPhotoEvidence(Type, Content, EnumType);
    }

    protected final void addSoundEvidence( int Type, String Content, BioType EnumType) {
        if (Points == null)
            Points = new PlainData();
        if (Points.CertOID == null)
            Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();
        // Sound added this way is always tagged with format 3gp; addMediaEvidence takes the format
        // from the MediaObj instead.
        Points.CertOID.BioFeature.addSoundEvidence(Type, Content, EnumType, "3gp");
    }

    protected final void addVideoEvidence( int Type,  String Content,  BioType EnumType) {
        if (Points == null)
            Points = new PlainData();
        if (Points.CertOID == null)
            Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();
        // Video added this way is always tagged mpeg4.
        Points.CertOID.BioFeature.addVideoEvidence(Type, Content, EnumType, "mpeg4");
    }

    /**
     * Attaches a location to the photo evidence at the given index through BioFeature.
     */
    protected final void addPhotoGeo(int index,  Location location) {
        if (Points == null)
            Points = new PlainData();
        if (Points.CertOID == null)
            Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();
        Points.CertOID.BioFeature.addPhotoGeo(index, location);
    }

    protected final void addMediaEvidence( int Type,  String Content,  BioType EnumType, MediaObj mediaObj) {
        if (Points == null)
            Points = new PlainData();
        if (Points.CertOID == null)
            Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();
        // A MediaObj that is neither audio nor video adds nothing, although the chain above has
        // already been created; a null mediaObj throws NullPointerException here.
        if(mediaObj.isAudioObj())
            Points.CertOID.BioFeature.addSoundEvidence(Type, Content, EnumType, mediaObj.mediaFormat);
        else if(mediaObj.isVideoObj())
            Points.CertOID.BioFeature.addVideoEvidence(Type, Content, EnumType, mediaObj.mediaFormat);
    }

    protected final void addMediaGeo(int index,  Location location, MediaObj mediaObj) {
        if (Points == null)
            Points = new PlainData();
        if (Points.CertOID == null)
            Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();

        // The index goes to the sound or video location list that matches the MediaObj; any other
        // kind adds nothing.
        if(mediaObj.isAudioObj())
            Points.CertOID.BioFeature.addSoundGeo(index, location);
        else if(mediaObj.isVideoObj())
            Points.CertOID.BioFeature.addVideoGeo(index, location);
    }

    protected final void setScriptGeo( Location location) {
        if (Points == null)
            Points = new PlainData();
        if (Points.CertOID == null)
            Points.CertOID = new CertOID();
        if (Points.CertOID.BioFeature == null)
            Points.CertOID.BioFeature = new BioFeature();
        // Stores a single location instead of one per index.
        Points.CertOID.BioFeature.setScriptGeo(location);
    }

    private void updateEvidenceHash( int bioIndex,  String Content,
                                    BioType EnumType) {

        synchronized (this) {
            if (evidenceHashList == null) {
                evidenceHashList = new ArrayList<SealBioHash>();
            }
            if (Content == null) {
                return;
            }

            String mediaType = null;
            switch (EnumType) {
                case PHOTO_SIGNER_IDENTITY_CARD_FRONT:
                    mediaType = "image/gif";
                    break;
                case PHOTO_SIGNER_IDENTITY_CARD_BACK:
                    mediaType = "image/gif";
                    break;
                case VIDEO_SIGNER_ACTIVE:
                    mediaType = "media/mp4";
                    break;
                case VIDEO_SIGNER_ACTIVE_OTHER:
                    mediaType = "media/mp4";
                    break;
                case SOUND_SIGNER_RETELL:
                    mediaType = "media/3gp";
                    break;
                case SOUND_SIGNER_OTHER:
                    mediaType = "media/3gp";
                    break;
                default:
                    mediaType = "image/gif";
                    break;
            }


            if (evidenceHashList.size() != 0) {
                Iterator<SealBioHash> it = evidenceHashList.iterator();
                SealBioHash item;
                while (it.hasNext()) {
                    item = it.next();
                    if (item.index == bioIndex) {
                        item.Format = mediaType;
                        item.Content = Content;
                        return;
                    }
                }
            }

            SealBioHash newitem = new SealBioHash();
            newitem.index = bioIndex;
            newitem.Format = mediaType;
            newitem.Content = Content;
            evidenceHashList.add(newitem);

        }
    }


    /**
     * Returns false when local key pairs are off, and true when a task is already running or one
     * has just been started. Because the method is synchronized, two callers cannot both see
     * keyPairGenerating as false and start two tasks. Once a task finishes the flag is cleared, so
     * a later call can start a new generation that replaces KeyPair.
     */
    protected synchronized final boolean startKeyPairGeneration(){
        if(!this.useLocalKeyPair) {
            return false;
        }
        if(this.keyPairGenerating) {
            return true;
        }
        AsyncTask<String, String, KeyPair> task = new AsyncTask<String, String, KeyPair>(){
            @Override
            protected KeyPair doInBackground(String... params) {
                // Runs on a background thread; when generate fails the result is null, and that
                // null still reaches onPostExecute.
                KeyPair keyPair = KeyPair.getInstance(AnySignBuild.keyPairType);
                if(keyPair.generate(AnySignBuild.keyPairType)) {
                    return keyPair;
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(KeyPair result) {
                super.onPostExecute(result);
                // Runs on the main thread after doInBackground, stores the result even when it is
                // null, and clears keyPairGenerating.
                storeKeyPair(result);
            }

            private void storeKeyPair(KeyPair result) {
                KeyPair = result;
                keyPairGenerating = false;
            }
        };
        // Set before execute so that a call arriving while the task runs returns true without
        // starting another task.
        this.keyPairGenerating = true;
        task.execute("");
        return true;
    }

    /**
     * True from the moment a generation task is started until its onPostExecute stores the result.
     */
    boolean keyPairGenerating = false;

}
