/*
 * Shows a text passed in the "display" extra of the launching intent, in white on a full-screen
 * layout, with one OK button. Pressing OK returns RESULT_OK to the caller with that same intent
 * and closes the screen.
 */
package com.rallaria.nettaxix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallaria.nettaxix000.R;

public class TxtView extends Activity {

    public static final String TAG = "TxtView";

    public int m_n_adresat = 0;
    public String m_adresat;

    Intent intent;

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // ok
    View.OnClickListener mBTAKListener1 = new View.OnClickListener() {

        // intent is the one captured in onCreate, so the caller gets its own extras back.
        public void onClick(View v) {
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txtview);

        // Placeholder text, shown when the intent has no extras or no "display" key.
        String sDisplay = "nic nie ma";

        intent = getIntent();

        Bundle b = intent.getExtras();

        if (b != null && b.containsKey("display"))
            sDisplay = b.getString("display");

        // ok
        Button buttonTAK = (Button) findViewById(R.id.ButtonTAK);
        buttonTAK.setOnClickListener(mBTAKListener1);
        // MULTIPLY tints the button's background by blending it with an opaque ARGB colour,
        // keeping its shape and shading.
        buttonTAK.getBackground().setColorFilter(0xFF00A000,
                PorterDuff.Mode.MULTIPLY);
        buttonTAK.setTextColor(0xFFFFFFFF);
        buttonTAK.setTextSize(15);

        TextView textView = (TextView) findViewById(R.id.TextView01);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(20);
        textView.setText(sDisplay);

    }

}
