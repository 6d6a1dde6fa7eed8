package dorlania.yemoney;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page at the "url" extra, such as a transfer's print page.
 */
public class WebActivity1 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = findViewById(R.id.webview);
        // The address comes whole from the caller's url extra; this screen adds nothing to it.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
