/*
 * Copies the app's database file "databasehisabati" to and from external storage. Export copies it
 * to a fixed backups folder under the external storage root. Import takes two steps:
 * showFileChooser opens a document picker with request code 0, onActivityResult turns the returned
 * Uri into a file path kept in dbPath, and mimport then copies that file over the app's database.
 * Both copies run only when external storage reports it is writable, and each reports its outcome
 * in a TextView and a toast.
 */
package dorlania.yemoney.hisabati;

import dorlania.yemoney.R;
import dorlania.yemoney.helper.AppUtils;
import dorlania.yemoney.hisabati.helpers.HisabatiUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class ExportImportActivity extends AppCompatActivity {
    public TextView pathView;
    public TextView exportResultView;
    /**
     * Set only by onActivityResult from the picked file, so a file must be chosen before mimport
     * has anything to copy.
     */
    public String dbPath = "";
    private void importDatabase( ) {
        try {

            // canWrite on the storage root is the only access check; when it is false nothing is
            // copied and the view asks the user to grant access.
            File sd = Environment.getExternalStorageDirectory();
            FileChannel source=null;
            FileChannel destination=null;
            if(sd.canWrite())
            {

                // The target is the app's own database file, the same file that export reads.
                File currentDB = getDatabasePath("databasehisabati");
                File backupDB = new File(dbPath);
                // FileOutputStream truncates the database file, and transferFrom from position 0
                // for source.size() bytes then replaces its whole content with the picked file.
                source = new FileInputStream(backupDB).getChannel();
                destination = new FileOutputStream(currentDB).getChannel();
                destination.transferFrom(source, 0, source.size());
                source.close();
                destination.close();
                // The toast shows the path of the database file that was overwritten.
                Toast.makeText(getBaseContext(), currentDB.toString(),Toast.LENGTH_LONG).show();
                pathView.setText("تم استيراد قاعدة البيانات بنجاح!");
            }else{
                pathView.setText("الرجاء اتاحة الصلاحيات للتطبيق لكي نتمكن من حفظ قاعدة البيانات في مجلد الملفات الخاص بالهاتف!");
            }

        } catch (Exception e) {
            // Any failure, such as a missing or unreadable file, ends here with the exception text
            // in a toast and a failure message in the view.
            Toast.makeText(getBaseContext(), e.toString(),Toast.LENGTH_LONG).show();
            pathView.setText("لم يتم استيراد قاعدة البيانات بنجاح! خطأ");
        }
    }


    private void exportDatabase( ) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            FileChannel source = null;
            FileChannel destination = null;
            if(sd.canWrite())
            {
                // The whole folder chain is created on the first export; later exports reuse it.
                File backupDir = new File( Environment.getExternalStorageDirectory() + "/DaftarHisabati/backups/databases" );
                if(!backupDir.exists() ){
                    if(!backupDir.mkdirs()){
                        exportResultView.setText("الرجاء اتاحة الصلاحيات للتطبيق لكي نتمكن من حفظ قاعدة البيانات في مجلد الملفات الخاص بالهاتف!");
                    }
                }
                // The backup name is fixed, so each export overwrites the previous backup.
                String backupDBPath = "/DaftarHisabati/backups/databases/databasehisabati";

                File currentDB = getDatabasePath("databasehisabati");
                // Resolved against the storage root, so the backup sits at the root followed by
                // this relative path.
                File backupDB = new File(sd, backupDBPath);

                source = new FileInputStream(currentDB).getChannel();
                destination = new FileOutputStream(backupDB).getChannel();
                destination.transferFrom(source, 0, source.size());
                source.close();
                destination.close();
                Toast.makeText(getBaseContext(), backupDB.toString(),Toast.LENGTH_LONG).show();
                // The message shows the path relative to the storage root, while the toast above
                // shows the full path.
                exportResultView.setText("تم تصدير قاعدة البيانات بنجاح! تستطيع ايجاد ملف قاعدة البيانت على المسار التالي: "+ backupDBPath);
            }else{
                exportResultView.setText("الرجاء اتاحة الصلاحيات للتطبيق لكي نتمكن من حفظ قاعدة البيانات في مجلد الملفات الخاص بالهاتف!");
            }
        } catch (Exception e) {
            exportResultView.setText("لم يتم تصدير قاعدة البيانات بنجاح! خطأ");
            Toast.makeText(getBaseContext(), e.toString(),Toast.LENGTH_LONG).show();
        }
    }
public void export(View v){
    // The progress text is set first; exportDatabase then replaces it with its success or error
    // message.
    exportResultView.setText("جاري تصدير قاعدة البيانات...");
    exportDatabase();
}
    public void mimport(View v){
        pathView.setText("جاري استيراد قاعدة البيانات...");
        importDatabase();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 0 is the request code passed by showFileChooser; other codes only reach the super
            // call.
            case 0:
                if (resultCode == RESULT_OK) {
                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    Toast.makeText(this, "File Uri: " + uri.toString(), Toast.LENGTH_SHORT).show();
                    try {
                        // getFilePath maps the content Uri to a file-system path that
                        // importDatabase can open with FileInputStream; if it throws, dbPath keeps
                        // its previous value.
                        dbPath = HisabatiUtils.getFilePath(this, uri);
                        Toast.makeText(this, "مسار ملف قاعدة البيانت: " + dbPath, Toast.LENGTH_SHORT).show();
                        pathView.setText("مسار ملف قاعدة البيانات: " + dbPath);
                    }catch (Exception ex){
                        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                        pathView.setText("خطأ!");
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_import);
        pathView = findViewById(R.id.pathdb);
        exportResultView = findViewById(R.id.resExport);
        AppUtils.logScreen(this,"استيراد وتصدير بيانات التطبيق المحاسبي","importandexport");
    }

    public void showFileChooser(View v){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted; CATEGORY_OPENABLE limits the choice to items that can be
        // opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "اختر قاعدة البيانات للاستيراد"), 0);
        } catch (ActivityNotFoundException ex) {
            // Thrown when no installed app can handle the chooser intent.
            Toast.makeText(this, "من فضلك قم بتثبيت تطبيق ادارة الملفات.", Toast.LENGTH_SHORT).show();
        }
    }
}
