/*
 * These Robolectric tests cover a session saved by persistBusinessSession: it can be detected,
 * restored only with its key, deleted, and its dialog opened again. They also check that a save
 * stopped part way is tagged as failed. The session helper commits one template, batch signature
 * object 30, data object 60 and a cachet, then sets data on 30 and 60. Restoring through a second
 * SignatureAPI instance shows the objects come from the store and not from the first instance.
 */
package cn.org.bjca.anysign.android.R3.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import cn.org.bjca.anysign.android.R3.api.database.RecordStore;
import cn.org.bjca.anysign.android.R3.api.database.SignatureStore;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The crash-safe session buffer in the database BJCADB. */
@RunWith(RobolectricTestRunner.class)
public class SignatureAPIBufferTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SignatureAPI session(String id) throws Exception {
        SignatureAPI api = new SignatureAPI(context, null, "WS001");
        api.setBusinessSessionID(id, "k-1");
        TemplateList list = new TemplateList();
        list.addTemplate(new Template(10, "%PDF-1.4".getBytes("UTF-8"), "WO-1", null));
        api.setTemplates(list);
        ArrayList<SignRule> rules = new ArrayList<SignRule>();
        rules.add(SignatureAPIRulesTest.rule("t1"));
        BatchSignatureObj batch = new BatchSignatureObj(30, rules, "title", 0, 1);
        batch.commitment = "本人已阅读";
        api.addBatchSignatureObj(batch);
        DataObj data = new DataObj(60, true);
        data.saveContentToRom = true;
        api.addDataObj(data);
        api.addChachetObj(new CachetObj("c1", new Signer("张三", "110101199001011234")));
        api.commit();
        api.setData(30, SignatureAPIDataGramTest.ink());
        api.setData(60, "attachment");
        return api;
    }

    /**
     * This reads the first record stored under the id plus _success_tag. The tests expect "1"
     * after a complete save and "0" after an interrupted one.
     */
    private String tag(String id) {
        return new String(SignatureStore.getInstance(context).getFirstRecord(id + "_success_tag"));
    }

    @Test
    public void restoreRebuildsTheSessionWithItsKey() throws Exception {
        SignatureAPI api = session("S1");
        assertTrue(api.persistBusinessSession());
        assertEquals("1", tag("S1"));

        SignatureAPI other = new SignatureAPI(context, null, "WS001");
        assertTrue(other.hasBufferedRecord("S1"));
        // The wrong key k-2 must fail, and k-1 must still succeed afterwards, so a failed attempt
        // leaves the buffered session usable.
        assertFalse(other.restoreBusiness("S1", "k-2"));
        assertTrue(other.restoreBusiness("S1", "k-1"));
        assertEquals(1, other.objectStore.getSignatures().size());
        assertEquals(1, other.objectStore.getTemplates().size());
        assertEquals(1, other.objectStore.getDataObjs().size());
        assertEquals(1, other.objectStore.getCachets().size());
        // The first upload datagram of the original and restored sessions must decode to equal
        // JSON, so restore rebuilds everything that reaches the upload.
        JsonObject form = SignatureAPIDataGramTest.open(((ArrayList<?>) api.getUploadDataGram()).get(0).toString());
        JsonObject restored = SignatureAPIDataGramTest.open(((ArrayList<?>) other.getUploadDataGram()).get(0).toString());
        assertEquals(form, restored);
        assertEquals("c1", restored.getAsJsonArray("CachetArray").get(0).getAsJsonObject()
                .getAsJsonObject("SignRule").get("Tid").getAsString());

        assertTrue(other.deleteBusinessSession("S1"));
        assertFalse(other.hasBufferedRecord("S1"));
        // After deletion even a brand-new instance cannot restore S1 with the right key.
        assertFalse(new SignatureAPI(context, null, "WS001").restoreBusiness("S1", "k-1"));
    }

    @Test
    public void aRestoredSessionOpensItsDialog() throws Exception {
        assertTrue(session("S3").persistBusinessSession());
        // This instance is built on a started Activity instead of the application context, because
        // showing a dialog needs an Activity window.
        SignatureAPI other = new SignatureAPI(Robolectric.buildActivity(Activity.class).setup().get(), null, "WS001");
        assertTrue(other.restoreBusiness("S3", "k-1"));
        other.showInputDialog(30);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void writeRecordReplacesTheGivenRecordFromTheOffset() {
        RecordStore store = RecordStore.open("records", context, true);
        store.appendRecord(new byte[] {1}, 0, 1);
        store.appendRecord(new byte[] {2}, 0, 1);
        // writeRecord(2, {7,8,9}, 1, 2) replaces record 2 with two bytes taken from offset 1,
        // giving {8, 9}. Record 1 stays {1}, which shows ids count from 1 in append order.
        assertTrue(store.writeRecord(2, new byte[] {7, 8, 9}, 1, 2));
        assertArrayEquals(new byte[] {1}, store.readRecord(1));
        assertArrayEquals(new byte[] {8, 9}, store.readRecord(2));
    }

    @Test
    public void anInterruptedSaveIsTaggedAsFailed() throws Exception {
        SignatureAPI api = session("S2");
        // A rule position the serializer refuses stops the save after the first records.
        api.objectStore.getSignatures().get(0).SignRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_XYZ);
        api.objectStore.getSignatures().get(0).SignRule.setXYZRule(new SignRule.XYZRule(Float.NaN, 1, 1, 0, 1));
        // A failed serialization makes persistBusinessSession return false and leaves the tag at
        // "0" rather than "1".
        assertFalse(api.persistBusinessSession());
        assertEquals("0", tag("S2"));
    }
}
