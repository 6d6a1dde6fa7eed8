package dorlania.yemoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: one button for each screen, its tag naming the screen's class.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Any screen can write or read this field, since it is static; nothing here sets it.
     */
    public static String lastOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void openScreen(View v) {
        // Each button must carry a tag holding a full activity class name in this package. A
        // button without a tag throws here.
        startActivity(new Intent().setClassName(this, v.getTag().toString()));
    }
}
