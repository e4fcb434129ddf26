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

    public static final String TAG = "CDMessage";

    public int m_n_adresat = 0;
    public String m_adresat;

    Intent intent;

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // ok
    View.OnClickListener mBTAKListener1 = new View.OnClickListener() {

        public void onClick(View v) {
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txtview);

        String sDisplay = "nic nie ma";

        intent = getIntent();

        Bundle b = intent.getExtras();

        if (b != null && b.containsKey("display"))
            sDisplay = b.getString("display");

        // ok
        Button noButton1 = (Button) findViewById(R.id.ButtonTAK);
        noButton1.setOnClickListener(mBTAKListener1);
        Button ButtonTAK1 = (Button) findViewById(R.id.ButtonTAK);
        ButtonTAK1.getBackground().setColorFilter(0xFF00A000,
                PorterDuff.Mode.MULTIPLY);
        ButtonTAK1.setTextColor(0xFFFFFFFF);
        ButtonTAK1.setTextSize(15);

        TextView TextView011 = (TextView) findViewById(R.id.TextView01);
        TextView011.setTextColor(0xFFFFFFFF);
        TextView011.setTextSize(20);
        TextView011.setText(sDisplay);

    }

}
