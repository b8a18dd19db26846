/*
 * Lets the user type text and see it live in the picked colour and font, with fonts listed from
 * every file under assets/fonts. Done returns the choice as an OK result; Cancel finishes without
 * setting one.
 */
package ph.talrolor.instasave.grid;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.IOException;

import app.gallery.FontAdapter;
import ph.talrolor.instasave.R;

/**
 * Takes a text sticker's text, colour and font (one of the asset fonts) and returns them to the
 * grid maker as "text", "color" and "font" (the font's asset path).
 */
public class AddTextActivity extends AppCompatActivity {
    /**
     * Index into fonts; done() returns the font at this index.
     */
    public int selectedFontPosition = 0;
    String[] fonts;
    EditText textInput;
    ColorPicker colorPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);
        textInput = findViewById(R.id.txtInput);
        colorPicker = findViewById(R.id.textColorPicker);
        colorPicker.setOnColorChangedListener(color -> textInput.setTextColor(color));
        // An unreadable fonts folder leaves an empty font list rather than failing.
        try {
            fonts = getAssets().list("fonts");
        } catch (IOException e) {
            fonts = new String[0];
        }
        // Prefixes each bare asset name with fonts/, making a full asset path for createFromAsset
        // and for the result.
        for (int i = 0; i < fonts.length; i++) {
            fonts[i] = "fonts/" + fonts[i];
        }
        RecyclerView fontList = findViewById(R.id.rvFonts);
        fontList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontList.setAdapter(new FontAdapter(this, fonts));
        // Shows the first font at once, when there is one.
        applyFont(selectedFontPosition);
        findViewById(R.id.btnTextCancel).setOnClickListener(v -> finish());
        findViewById(R.id.btnTextDone).setOnClickListener(v -> done());
    }

    public void applyFont(int position) {
        // Positions at or past the end are ignored, so an empty font list is harmless here.
        if (position < fonts.length) {
            textInput.setTypeface(Typeface.createFromAsset(getAssets(), fonts[position]));
        }
    }

    void done() {
        // Whitespace-only text or an empty font list keeps the screen open with a toast.
        if (textInput.getText().toString().trim().isEmpty() || fonts.length == 0) {
            Toast.makeText(this, "Enter Your Text!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Returns the untrimmed text, the picker's colour as an int and the chosen font's asset
        // path.
        setResult(RESULT_OK, new Intent()
                .putExtra("text", textInput.getText().toString())
                .putExtra("color", colorPicker.getColor())
                .putExtra("font", fonts[selectedFontPosition]));
        finish();
    }
}
