package dorlania.yemoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The operations screen: its status line shows the result of the last send.
 */
public class OperationActivity extends AppCompatActivity {
    public static TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation);
        // This is static so the send screen can write the result here. It is null until this
        // screen is created.
        statusText = findViewById(R.id.txtstatus);
    }

    public void sendMoney(View v) {
        startActivity(new Intent(this, MsendActivity.class));
    }
}
