/*
 * Hosts the main screen: three swipeable sections in a ViewPager, each mirrored by an action bar
 * tab, plus an options menu that opens help, account, message history, feedback and about screens.
 * Tabs and pages are kept in step both ways, with onTabSelected moving the pager and a page change
 * listener selecting the tab. SectionsPagerAdapter builds each section's fragment on first request
 * and reuses it afterwards. onCreate also posts the push device id with the login token on a
 * background thread, and two back presses within two seconds exit the app.
 */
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
import android.widget.TextView;
import android.widget.Toast;

import cn.fp917.common.ApiClient;
import cn.fp917.fragment.main_PhListFragment;
import cn.fp917.fragment.main_PolicyCateFragment;
import cn.fp917.fragment.main_diarylistFragment;
import cn.fp917.net.RequestBuilder;

public class MainActivity extends MainBaseActivity implements ActionBar.TabListener {

    private ViewPager viewPager;
    private SectionsPagerAdapter sectionsAdapter;
    /**
     * Time of the back press that last showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long lastBackPressTime;

    private void openHelp(){
        String url = Uri.parse(getResources().getString(R.string.helpUrl)).toString();
        openBrowser("使用说明",url);
    }

    private void goToChangeProfile(){
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, ChangeProfileActivity.class);
        startActivity(intent);
    }

    private void goToChangePassword(){
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    private void goToInformationLog(){
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, InformationLogActivity.class);
        startActivity(intent);
    }

    private void openFeedback(){
        // Appends the current ApiClient token as the token query parameter before the page opens
        // in BrowserActivity.
        String str = ApiClient.getToken().toString();
        String url = Uri.parse(getResources().getString(R.string.feedBackUrl)+ "?token="+str).toString();
        this.openBrowser("使用反馈",url);
    }

    private void openCompanySite(){
        String url = Uri.parse("http://company.example/index.php?g=Wap&m=Index&a=index&token=TOKEN_PLACEHOLDER&wecha_id=WECHAT_ID_PLACEHOLDER").toString();
        openBrowser("示例科技",url);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Tab positions and pager indexes match because onCreate adds the tabs in adapter order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * Serves the three sections; each field holds its fragment once built, so later getItem calls
     * for the same position return the same instance.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter{
        private main_PhListFragment phListFragment;
        private main_diarylistFragment diaryListFragment;
        private main_PolicyCateFragment policyCateFragment;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment frag = null;
            // Switching on i + 1 turns the zero-based position into section number 1 to 3; for
            // example position 2 gives case 3, the policy fragment. Any other position gets a
            // PlaceholderFragment with that section number.
            switch (i + 1) {
                case 1:
                    if (phListFragment == null) {
                        phListFragment = new main_PhListFragment();
                    }
                    frag = phListFragment;
                    break;
                case 2:
                    if(diaryListFragment == null){
                        diaryListFragment = new main_diarylistFragment();
                    }
                    frag = diaryListFragment;
                    break;
                case 3:
                    if(policyCateFragment == null){
                        policyCateFragment = new main_PolicyCateFragment();
                    }
                    frag = policyCateFragment;
                    break;
                default:
                    frag = PlaceholderFragment.newInstance(i + 1);
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            // Fixed at three; onCreate adds one tab per count, and getItem and getPageTitle cover
            // positions 0 to 2.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles must follow the same order as getItem; positions outside 0 to 2 leave the
            // title null.
            String title = null;
            switch (position) {
                case 0:
                    title = "帮扶对象";
                    break;
                case 1:
                    title = "帮扶日志";
                    break;
                case 2:
                    title = "政策发布";
                    break;
            }
            return title;
        }
    }

    @Override
    public void onBackPressed(){
        long curTime = System.currentTimeMillis();
        // Exits only when two presses are at most 2000 ms apart: presses at 10000 and 11500 ms
        // exit, while a second press at 12001 ms shows the hint again and restarts the window.
        if(curTime - lastBackPressTime > 2000){
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = curTime;
        }else{//退出请求
            SysApplication.getInstance().exitApp();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Create the adapter that will return a fragment Section for each of the three primary sections
        // of the app.
        this.sectionsAdapter = new SectionsPagerAdapter(this.getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        // The adapter was built on the support fragment manager, matching the support Fragment
        // classes the sections use.
        viewPager.setAdapter(this.sectionsAdapter);

        final ActionBar actionBar = this.getSupportActionBar();
        // The theme must provide an action bar, since the result is used without a null check; tab
        // mode is set before any tab is added below.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Keeps the selected tab in step when the user swipes; onTabSelected handles the opposite
        // direction.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        for (int i = 0; i < sectionsAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(sectionsAdapter.getPageTitle(i)).setTabListener(this));
        }

        //把设备号和账户绑定
        uploadDeviceId();
    }

    /**
     * Runs on a plain Thread because Android forbids network I/O on the main thread; the POST
     * sends the token and the push device id as form fields.
     */
    private void uploadDeviceId() {
        new Thread(){
            @Override
            public void run() {
                super.run();
               String url = getResources().getString(R.string.sendDeviceId);
                RequestBuilder.newPost()
                        .setUrl(url)
                        .addFormParam("token", ApiClient.getToken())
                        .addFormParam("DeviceId", SysApplication.getInstance().getPushDeviceId())
                        .execute();
            }
        }.start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Matched items return true; anything else goes to the superclass, whose result is
        // returned.
        boolean result= true;

        if (id == R.id.action_help) {//使用说明
            openHelp();
        }else if (id == R.id.action_ChangePassword) {//修改密码
            goToChangePassword();
        }else if (id == R.id.action_ChangeProfile) {//修改信息
            goToChangeProfile();
        }else if (id == R.id.action_informationLog) {//历史消息
            goToInformationLog();
        }
        else if(id == R.id.action_feedback){
            openFeedback();
        }else if(id == R.id.action_about){
            openCompanySite();
        }
        else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * A placeholder fragment containing a simple view.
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
            // The section number travels in the arguments Bundle, which onCreateView reads back,
            // so instances must come from this method rather than the bare constructor.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main_phlist, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            int tabIdx = getArguments().getInt(ARG_SECTION_NUMBER);
            // Section 1 keeps the label text from the layout; sections 2 and 3 replace it with a
            // fixed message.
            switch (tabIdx) {
                case 1:
                    break;
                case 2:
                    textView.setText("工作汇报页面正在建设！");
                    break;
                case 3:
                    textView.setText("政策查询页面正在建设！");
                    break;
            }
            return rootView;
        }
    }
}
