/*
 * Gives subclasses openBrowser, which starts BrowserActivity with the given title and URL as
 * "Title" and "Url" extras.
 */
package cn.fp917.report;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public class MainBaseActivity extends AppCompatActivity {
    public void openBrowser(String title,String url){
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("Title",title);
        intent.putExtra("Url",url);
        startActivity(intent);
    }
}
