/*
 * Shows a product point's name and a list that ItemsListTask fills for its id, and reports the
 * page view to Google App Indexing. The indexing client is built in onCreate, connected and
 * started in onStart, and ended and disconnected in onStop, in that order.
 */
package cn.fp917.report;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.TextView;

import cn.fp917.task.ItemsListTask;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public class PhPeopleInfoActivity extends ActionBarActivity {
    /**
     * Comes from the "Data" extra; it must contain "PhName" and an integer "PhId", or onCreate
     * throws.
     */
    private HashMap<String,String> data;
    private int phId;

    /**
     * Must be connected before AppIndexApi.start and stay connected until AppIndexApi.end in
     * onStop.
     */
    private GoogleApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ph_peopleinfo);
        TextView phName = (TextView) findViewById(R.id.phName);
        ListView phCyList=(ListView)findViewById(R.id.PhCyList);
        Bundle extras = getIntent().getExtras();
        data = (HashMap<String, String>) extras.get("Data");
        phName.setText(data.get("PhName"));
        phId=Integer.parseInt(data.get("PhId"));

        // The task gets the list view, the id and the name and fills the list itself.
        new ItemsListTask(PhPeopleInfoActivity.this,phCyList,phId,data.get("PhName")).execute();
        // App Indexing 所用的客户端
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onStart() {
        super.onStart();

        apiClient.connect();
        Action viewAction = Action.newAction("http://schema.org/ViewAction",
                "PhInfo Page", Uri.parse("http://host/path"),
                Uri.parse("android-app://cn.fp917.report/http/host/path"));
        AppIndex.AppIndexApi.start(apiClient, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Built the same way as in onStart, so that end refers to the same action that start
        // reported.
        Action viewAction = Action.newAction("http://schema.org/ViewAction",
                "PhInfo Page", Uri.parse("http://host/path"),
                Uri.parse("android-app://cn.fp917.report/http/host/path"));
        AppIndex.AppIndexApi.end(apiClient, viewAction);
        // Disconnects only after end has been called, so the end call still has a connected
        // client.
        apiClient.disconnect();
    }
}
