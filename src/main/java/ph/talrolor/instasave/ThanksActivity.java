package ph.talrolor.instasave;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The goodbye screen Home opens on a double Back; its button closes the app.
 */
public class ThanksActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks);
        findViewById(R.id.btnExit).setOnClickListener(v -> finishAffinity());
    }
}
