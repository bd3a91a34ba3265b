/*
 * Two-step signing screen that returns the signature to its caller as JPEG bytes. The customer
 * signs on the pad, and the first confirm shows a thank-you dialog. Its Ok moves the state to
 * DRIVER_CHECK_SIGNATURE, so the next confirm compresses the bitmap and finishes with RESULT_OK.
 * Clearing the pad sends the state back to the customer step through the pad's onClear callback.
 * Back press asks before finishing with RESULT_CANCELED.
 */
package welvorix.sboxapp.signature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;

import welvorix.sboxapp.R;

public class SignatureActivity extends Activity {

    private enum SignatureStep {CUSTOMER_SIGN_NOW, DRIVER_CHECK_SIGNATURE}

    private SignaturePad signaturePad;
    private Button clearButton;
    private Button confirmButton;
    private TextView statusText;
    /**
     * Holds the current step between clicks. It starts at CUSTOMER_SIGN_NOW in onCreate, and only
     * onDriverConfirmed and the pad's onClear change it.
     */
    private SignatureStep signState;

    private void onClearClicked(View v) {
        // Resetting the buttons and the step is left to the pad listener's onClear; this method
        // changes no state itself.
        signaturePad.clear();
    }

    /**
     * Only the Ok button advances the step. If the dialog is dismissed any other way,
     * CUSTOMER_SIGN_NOW stays, so a later confirm shows the dialog again.
     */
    private void onDriverConfirmed(DialogInterface dialog, int which) {
        signState = SignatureStep.DRIVER_CHECK_SIGNATURE;
    }

    private void onConfirmClicked(View v) {

        if (signState.equals(SignatureStep.DRIVER_CHECK_SIGNATURE)) {
            Intent result = new Intent();
            Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // The compressed bytes go into the result, not the Bitmap, so the caller receives a
            // JPEG-encoded byte array at quality 80 under the SignatureBitmap extra.
            signatureBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bs);
            byte[] byteArray = bs.toByteArray();
            Log.d("sign", "Signature Bitmap Size: " + byteArray.length);
            result.putExtra("SignatureBitmap", byteArray);
            setResult(RESULT_OK, result);
            finish();
        } else if(signState.equals(SignatureStep.CUSTOMER_SIGN_NOW)) {

            new AlertDialog.Builder(this)
                    .setTitle("Vielen Dank - Thank you")
                    .setMessage("Bitte geben Sie das Gerät an den Fahrer zurück. Please return the device to the driver.")
                    .setPositiveButton("Ok", this::onDriverConfirmed)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }

    }

    /**
     * Replaces the default back behavior: the activity finishes only if the user answers Ja. Nein
     * runs an empty handler and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Unterschrift erforderlich")
                .setMessage("Zahlung wirklich abbrechen?")
                .setPositiveButton("Ja", this::onExitConfirmed)
                .setNegativeButton("Nein", SignatureActivity::onExitCancelled)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private static void onExitCancelled(DialogInterface dialogInterface, int i) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        signaturePad = findViewById(R.id.signature_pad);
        clearButton = findViewById(R.id.clear_button);
        confirmButton = findViewById(R.id.confirm_button);
        TextView signTextView = findViewById(R.id.signAmountText);
        statusText = findViewById(R.id.statusText);

        // The amount text is optional; without the extra or the view, the layout's own text stays.
        String signatureAmount = getIntent().getStringExtra("SignatureAmount");
        if (signatureAmount != null && signTextView != null) {
            signTextView.setText(signatureAmount);
        }

        signState = SignatureStep.CUSTOMER_SIGN_NOW;

        // Same locked state as in onClear(). The empty branch keeps the layout's initial button states.
        if (!signaturePad.isEmpty()) {
        } else {
            clearButton.setEnabled(false);
            confirmButton.setEnabled(false);
            statusText.setVisibility(View.VISIBLE);
        }

        signaturePad.setOnSignedListener(new com.github.gcacace.signaturepad.views.SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
                // Only confirm is enabled here; clear was already enabled in onStartSigning.
                confirmButton.setEnabled(true);
            }

            // pad is empty again: the customer has to sign anew
            @Override
            public void onClear() {
                clearButton.setEnabled(false);
                confirmButton.setEnabled(false);
                statusText.setVisibility(View.VISIBLE);
                // Resetting here means a signature redrawn after the driver step must pass the
                // thank-you dialog again before it can be returned.
                signState = SignatureStep.CUSTOMER_SIGN_NOW;
            }

            @Override
            public void onStartSigning() {
                clearButton.setEnabled(true);
                statusText.setVisibility(View.INVISIBLE);
            }
        });

        // Click listeners are attached last, after signState is set, so a click never sees an
        // unset step.
        clearButton.setOnClickListener(this::onClearClicked);
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

}
