/*
 * Builds the command that hands the authorisation outcome to the accessory. The decision flag and
 * up to four pieces of issuer data are kept from construction. buildApduCommand packs them as TLV
 * objects into one template command and sends its serialized bytes as the APDU data.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagIssuerAuthenticationData;
import io.mpos.specs.emv.TagIssuerScriptTemplate1;
import io.mpos.specs.emv.TagIssuerScriptTemplate2;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaDecision;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.ArrayList;

public final class AuthorisationResultCommand extends MiuraCommand {
    private boolean decision;
    private TagAuthorisationResponseCode responseCode;
    private TagIssuerScriptTemplate1 scriptTemplate1;
    private TagIssuerScriptTemplate2 scriptTemplate2;
    private TagIssuerAuthenticationData authData;

    /**
     * Any of the four issuer arguments may be null and is then left out of the command. The
     * decision is a primitive, so it is always present.
     */
    public AuthorisationResultCommand(boolean bl, TagAuthorisationResponseCode tagAuthorisationResponseCode, TagIssuerScriptTemplate1 tagIssuerScriptTemplate1, TagIssuerScriptTemplate2 tagIssuerScriptTemplate2, TagIssuerAuthenticationData tagIssuerAuthenticationData) {
        this.decision = bl;
        this.responseCode = tagAuthorisationResponseCode;
        this.scriptTemplate1 = tagIssuerScriptTemplate1;
        this.scriptTemplate2 = tagIssuerScriptTemplate2;
        this.authData = tagIssuerAuthenticationData;
    }

    @Override
    public final ApduCommand buildApduCommand() {
        // The decision tag always comes first, optional issuer data follows
        ArrayList<TlvObject> list = new ArrayList<>();
        list.add(new TagMpiVipaDecision(this.decision));
        TagAuthorisationResponseCode responseCode = this.responseCode;
        // The optional tags go in a fixed order: response code, script template 1, script template
        // 2, authentication data. For example, a decision plus only a response code gives a
        // template holding two TLVs.
        if (responseCode != null) {
            list.add(responseCode);
        }
        TagIssuerScriptTemplate1 scriptTemplate1 = this.scriptTemplate1;
        if (scriptTemplate1 != null) {
            list.add(scriptTemplate1);
        }
        TagIssuerScriptTemplate2 scriptTemplate2 = this.scriptTemplate2;
        if (scriptTemplate2 != null) {
            list.add(scriptTemplate2);
        }
        TagIssuerAuthenticationData authData = this.authData;
        if (authData != null) {
            list.add(authData);
        }
        // The list is copied into an array sized to its length, so the template holds exactly the
        // tags that were added.
        return MiuraCommand.createCommand((byte) -34, (byte) -46, (byte) 0, (byte) 0,
                new TagMpiVipaTemplateCommand(list.toArray(new TlvObject[list.size()])).serialize());
    }
}
