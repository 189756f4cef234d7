/*
 * Checks the argument and state rules SignatureAPI enforces. These cover the channel name, which
 * context ids each call accepts, and the exclusion between single-signature and batch modes. They
 * also cover how commit both fixes the object set and must come before the upload package exists.
 * rule builds the server-configured SignRule that the other SignatureAPI tests share.
 */
package cn.org.bjca.anysign.android.R3.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import cn.org.bjca.anysign.android.R3.api.SignRule.SignRuleType;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R3.api.exceptions.SignatureNotGeneratedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules SignatureAPI checks before it takes an object or builds the package. */
@RunWith(RobolectricTestRunner.class)
public class SignatureAPIRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A rule that defers to the server's configuration and is identified only by tid, which the
     * packages carry back as SignRule.Tid.
     */
    static SignRule rule(String tid) {
        SignRule rule = SignRule.getInstance(SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
        rule.setServerConfigRule(tid);
        return rule;
    }

    @Test
    public void channelTemplateAndIdRanges() throws Exception {
        // An empty channel name is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new SignatureAPI(context, null, ""));
        SignatureAPI api = new SignatureAPI(context, null, "WS001");
        // Template id 20 is refused while 10 is accepted, and empty template bytes are a data-form
        // error.
        assertThrows(WrongContextIdException.class, () -> api.setTemplate(20, new byte[]{1}, "wo"));
        assertThrows(DataFormErrorException.class, () -> api.setTemplate(10, new byte[0], "wo"));
        api.setTemplate(10, new byte[]{1}, "wo");
        // Only one template can be set; a second setTemplate fails even with a different id.
        assertThrows(RuntimeException.class, () -> api.setTemplate(11, new byte[]{1}, "wo"));
        // The accepted id depends on the overload: the five-argument addSignatureObj refuses 30
        // and the three-argument one refuses 20. Elsewhere, other tests add 30 with three
        // arguments and 20 with five.
        assertThrows(WrongContextIdException.class, () -> api.addSignatureObj(30, rule("t"), "c", 0, 0));
        assertThrows(WrongContextIdException.class, () -> api.addSignatureObj(20, rule("t"), "c"));
        // A null rule or a null title is a format error, not an id error.
        assertThrows(BadFormatException.class, () -> api.addSignatureObj(20, null, "c", 0, 0));
        assertThrows(BadFormatException.class, () -> api.addSignatureObj(new SignatureObj(31, rule("t"), (String) null)));
        assertThrows(WrongContextIdException.class, () -> api.addDataObj(new DataObj(20, true)));
        // 10 is the template, so it cannot receive signature data.
        assertThrows(WrongContextIdException.class, () -> api.setData(10, "x"));
    }

    @Test
    public void defaultAndBatchModesExcludeEachOther() throws Exception {
        SignatureAPI api = new SignatureAPI(context, null, "WS001");
        // Adding a plain signature puts the API in default mode, after which batch objects and
        // template lists are refused.
        api.addSignatureObj(new SignatureObj(20, rule("t"), "title", 0, 1));
        ArrayList<SignRule> rules = new ArrayList<SignRule>();
        rules.add(rule("t"));
        assertThrows(RuntimeException.class, () -> api.addBatchSignatureObj(new BatchSignatureObj(21, rules, "t", 0, 0)));
        TemplateList list = new TemplateList();
        list.addTemplate(new Template(10, new byte[]{1}, "wo", null));
        assertThrows(RuntimeException.class, () -> api.setTemplates(list));
        rules.add(null);
        // BatchSignatureObj checks its own rules: a single null in the list makes the constructor
        // throw.
        assertThrows(BadFormatException.class, () -> new BatchSignatureObj(22, rules, "t", 0, 0));
    }

    @Test
    public void commitStateGuardsAddsAndUpload() throws Exception {
        SignatureAPI api = new SignatureAPI(context, null, "WS001");
        api.setTemplate(10, new byte[]{1}, "wo");
        api.addSignatureObj(30, rule("t"), "c");
        // No package exists before commit.
        assertThrows(SignatureNotGeneratedException.class, api::getUploadDataGram);
        api.commit();
        // After commit the set of objects is fixed, for signatures and data objects alike.
        assertThrows(RuntimeException.class, () -> api.addSignatureObj(31, rule("t"), "c"));
        assertThrows(RuntimeException.class, () -> api.addDataObj(new DataObj(50, true)));
        // Committed but unsigned means not ready, and the package still cannot be built.
        assertFalse(api.isReadyToUpload());
        assertThrows(SignatureNotGeneratedException.class, api::getUploadDataGram);
    }
}
