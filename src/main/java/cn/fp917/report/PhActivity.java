package cn.fp917.report;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.fp917.common.ApiClient;
import cn.fp917.fragment.PhBaseInfoFragment;
import cn.fp917.fragment.PhHelpDiaryFragment;
import cn.fp917.fragment.PhHelpPlanFragment;
import cn.fp917.fragment.PhImgGridFragment;
import cn.fp917.fragment.PhMeasuresFragment;

import java.util.HashMap;

/**
 * Tabbed detail screen for one item. Every tab fragment is built from the same Data map.
 */
public class PhActivity extends MainBaseActivity implements ActionBar.TabListener {
    HashMap<String,String>  data;
    private PhBaseInfoFragment baseInfoFragment;
    private PhImgGridFragment imgGridFragment;
    private PhMeasuresFragment measuresFragment;
    private PhHelpPlanFragment helpPlanFragment;
    private PhHelpDiaryFragment helpDiaryFragment;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter pagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;

    private void openHelp() {
        String url = Uri.parse(getResources().getString(R.string.helpUrl)).toString();
        String title = "使用说明";
        openBrowser(title, url);
    }

    private void openChangeProfile() {
        Intent intent = new Intent();
        intent.setClass(this, ChangeProfileActivity.class);
        startActivity(intent);
    }

    private void openChangePassword() {
        Intent intent = new Intent();
        intent.setClass(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    private void openFeedback() {
        // The token is appended to the URL as is, without encoding.
        String token = ApiClient.getToken().toString();
        String url = Uri.parse(getResources().getString(R.string.feedBackUrl) + "?token=" + token).toString();
        String title = "使用反馈";
        openBrowser(title, url);
    }

    private void openInformationLog() {
        Intent intent = new Intent();
        intent.setClass(this, InformationLogActivity.class);
        startActivity(intent);
    }

    private void openAbout() {
        String url = Uri.parse("http://about.example/index.php?g=Wap&m=Index&a=index&token=YOUR_TOKEN&wecha_id=YOUR_WECHA_ID").toString();
        String title = "示例开发团队";
        openBrowser(title, url);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ph_main);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        Bundle extras =  getIntent().getExtras(); // 获取Intent中的Bundle对象
        // Data must be a HashMap<String,String> extra, or this cast throws. It is read before any
        // fragment is created, so the fragments never receive null.
        data = (HashMap<String, String>) extras.get("Data"); // 获取Bundle中的数据，注意类型和key

        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // When swiping between different sections, select the corresponding
        // tab. We can also use ActionBar.Tab#select() to do this if we have
        // a reference to the Tab.
        viewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the selected tab in step with swipes, mirroring the tab listener
                        // above.
                        actionBar.setSelectedNavigationItem(position);
                    }
                });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the TabListener interface, as the callback (listener) for when
            // this tab is selected.
            actionBar.addTab(actionBar.newTab()
                    .setText(pagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.action_help:
                openHelp();
                break;
            case R.id.action_ChangeProfile:
                openChangeProfile();
                break;
            case R.id.action_ChangePassword:
                openChangePassword();
                break;
            case R.id.action_feedback:
                openFeedback();
                break;
            case R.id.action_informationLog:
                openInformationLog();
                break;
            case R.id.action_about:
                openAbout();
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    /**
     * A fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_ph_main, container,
                    false);
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                // Each fragment is cached in a field, so repeated getItem calls return the same
                // instance for a position.
                case 0:
                    if (baseInfoFragment == null) {
                        baseInfoFragment = PhBaseInfoFragment.newInstance(data);
                    }
                    fragment = baseInfoFragment;
                    break;
                case 1:
                    if (imgGridFragment == null) {
                        imgGridFragment = PhImgGridFragment.newInstance(data);
                    }
                    fragment = imgGridFragment;
                    break;
                case 2:
                    if (measuresFragment == null) {
                        measuresFragment = PhMeasuresFragment.newInstance(data);
                    }
                    fragment = measuresFragment;
                    break;
                case 3:
                    if (helpPlanFragment == null) {
                        helpPlanFragment = PhHelpPlanFragment.newInstance(data);
                    }
                    fragment = helpPlanFragment;
                    break;
                case 4:
                    if (helpDiaryFragment == null) {
                        helpDiaryFragment = PhHelpDiaryFragment.newInstance(data);
                    }
                    fragment = helpDiaryFragment;
                    break;
                // Only reached if getCount grows beyond 5 without a matching case here.
                default:
                    // getItem is called to instantiate the fragment for the given page.
                    // Return a PlaceholderFragment (defined as a static inner class).
                    fragment = PlaceholderFragment.newInstance(position + 1);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = "基本信息";
                    break;
                case 1:
                    title = "照片信息";
                    break;
                case 2:
                    title = "帮扶举措";
                    break;
                case 3:
                    title = "帮扶计划";
                    break;
                case 4:
                    title = "帮扶日志";
                    break;
                default:
                    title = null;
                    break;
            }
            return title;
        }
    }
}
