package dorlania.yemoney;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The operations list that MsendActivity opens with the extra isserver=1.
 */
public class OpsActivity extends AppCompatActivity {
}
